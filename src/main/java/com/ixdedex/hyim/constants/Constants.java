/*
 * Holds the app-wide connection settings, storage paths, login fields and chat-type codes as
 * static fields. The server host comes from the "hyim.server.host" system property and falls back
 * to a built-in default.
 */
package com.ixdedex.hyim.constants;

import com.ixdedex.hyim.utils.Util;

public class Constants {
    public final static boolean IS_DEBUG = true;
    public static String SERVER_HOST = System.getProperty("hyim.server.host", "203.0.113.10");
    public static String MUCCHAT = "demouser";// 聊天室前缀
    public static String TO = "demouser@xmpp.example";// openfire服务器名字
    public static String SERVER_NAME = "xmpp.example";
    public final static int SERVER_PORT = 5222;// openfire服务器端口号
    /**
     * Built once when the class loads, so a later change to SERVER_HOST does not change this URL.
     */
    public final static String SERVER_URL = "http://" + SERVER_HOST + ":9090/plugins/xmppservice/";
    /**
     * Computed at class load from Util's external path, so the image folder below is fixed from
     * then on.
     */
    public final static String PATH = Util.getInstance().getExtPath() + "/xmpp";
    public final static String SAVE_IMG_PATH = PATH + "/images";
    /**
     * These login and profile fields start empty and are not final, so other code can assign them
     * at run time.
     */
    public static String ACCOUNT = "";
    public static String USER_NAME = "";
    public static String PWD = "";
    public static String MY_NICK_NAME = "";
    public static String HEAD_VIEW_URL = "";
    public static final String CHAT = "0";// 单聊
    public static final String GROUPCHAT = "1";// 群组
}
