/*
 * Plain holder for one group-chat room and the service it belongs to, with every value kept as a
 * public string. Fields are filled either by the ten-argument constructor or by direct assignment
 * after the empty one. toString prints every field.
 */
package com.ixdedex.hyim.model;

/**
 * 群组类
 */
public class MyRoom {

    /**
     * Arguments are assigned in the same order as the fields below, so swapping two String
     * arguments still compiles but stores the values in the wrong fields.
     */
    public MyRoom(String domain, String serviceID, String serviceSubdomain, String serviceDescription, String roomID
            , String roomName, String naturalName, String description, String creationDate, String subject) {
        this.domain = domain;
        this.serviceID = serviceID;
        this.serviceSubdomain = serviceSubdomain;
        this.serviceDescription = serviceDescription;
        this.roomID = roomID;
        this.roomName = roomName;
        this.naturalName = naturalName;
        this.description = description;
        this.creationDate = creationDate;
        this.subject = subject;
    }

    public MyRoom() {

    }

    public String domain;
    public String serviceID;
    public String serviceSubdomain;
    public String serviceDescription;
    public String roomID;
    public String roomName;
    public String naturalName;
    public String description;
    public String creationDate;
    public String subject;




    @Override
    public String toString() {
        // Each value is wrapped in single quotes, and a null field prints as 'null', for example
        // roomName='null'.
        return "MyRoom{" +
                "domain='" + domain + '\'' +
                ", serviceID='" + serviceID + '\'' +
                ", serviceSubdomain='" + serviceSubdomain + '\'' +
                ", serviceDescription='" + serviceDescription + '\'' +
                ", roomID='" + roomID + '\'' +
                ", roomName='" + roomName + '\'' +
                ", naturalName='" + naturalName + '\'' +
                ", description='" + description + '\'' +
                ", creationDate='" + creationDate + '\'' +
                ", subject='" + subject + '\'' +
                '}';
    }
}
