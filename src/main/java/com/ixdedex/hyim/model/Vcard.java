/*
 * Holds a user's profile fields as strings and moves them between three forms: a Smack VCard, this
 * object, and one "~"-joined string. The VCard constructor reads the fields and fillValueIfNotNull
 * writes them back. toString and fromString convert to and from the joined string, which equals
 * also compares. The avatar is kept as Base64 text, set from an image file and decoded to a Bitmap
 * on request.
 */
package com.ixdedex.hyim.model;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import com.ixdedex.hyim.utils.ImageUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;

import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.VCard;

/**
 * vCard for user
 */
public class Vcard implements Serializable {

    /**
     * Separator used by toString and fromString. A field that contains "~" itself adds parts, so
     * fromString no longer finds exactly 8 and returns null.
     */
    private static String STRING_SPLIT = "~";
    private static String STRING_NULL="";

    public String nickname;
    public String truename;
    public String email;
    public String intro;
    public String mobile;
    public String sex;
    public String adr;
    public String avatar;

    /**
     * latAndlon is left out of toString, fromString, equals and both fill methods.
     */
    public String latAndlon;

    public Vcard()
    {
    }

    /**
     * getNotNull turns every missing entry into "", so fields built here are never null and a
     * later fillValueIfNull will not replace them.
     */
    public Vcard(VCard vc)
    {
        nickname = getNotNull(vc.getField("nickName"));
        truename = getNotNull(vc.getField("truename"));
        email = getNotNull(vc.getField("email"));
        intro = getNotNull(vc.getField("intro"));
        sex = getNotNull(vc.getField("sex"));
        mobile = getNotNull(vc.getField("mobile"));
        adr = getNotNull(vc.getField("adr"));
        avatar = getNotNull(vc.getField("avatar"));
    }

    /**
     * Copies from vc only into fields that are still null, and a null vc leaves this unchanged;
     * returns this. Example: nickname null with vc.nickname "a" becomes "a", while a nickname of
     * "" stays "".
     */
    public Vcard fillValueIfNull(Vcard vc)
    {
        if(vc!=null)
        {
            if(nickname == null)
                nickname = vc.nickname;
            if(truename == null)
                truename = vc.truename;
            if(email == null)
                email = vc.email;
            if(intro == null)
                intro = vc.intro;
            if(mobile == null)
                mobile = vc.mobile;
            if(sex == null)
                sex = vc.sex;
            if(adr == null)
                adr = vc.adr;
            if(avatar == null)
                avatar = vc.avatar;
        }
        return this;
    }

    /**
     * Writes only the non-null fields into vc and returns that same VCard, so empty strings
     * overwrite values there while nulls leave them as they are. vc must be non-null whenever any
     * field is set.
     */
    public VCard fillValueIfNotNull(VCard vc)
    {
        if(nickname!=null)
            vc.setField("nickName", nickname);
        if(truename!=null)
            vc.setField("truename", truename);
        if(email!=null)
            vc.setField("email", email);
        if(intro!=null)
            vc.setField("intro", intro);
        if(mobile!=null)
            vc.setField("mobile", mobile);
        if(sex!=null)
            vc.setField("sex", sex);
        if(adr!=null)
            vc.setField("adr", adr);
        if(avatar!=null)
            vc.setField("avatar", avatar);

        return vc;

    }

    public void setAvatarFromFile(File file) throws IOException
    {
        // Reads the whole file into memory, then encodes it as Base64 with Smack's StringUtils.
        this.avatar = StringUtils.encodeBase64(getFileBytes(file));
    }

    private byte[] getFileBytes(File file) throws IOException {
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            // The file length is cast to int, and the buffer is sized from the length at this
            // moment.
            int bytes = (int) file.length();
            byte[] buffer = new byte[bytes];
            // One read must fill the buffer, otherwise the method throws instead of returning
            // partial bytes. An empty file gives a zero-length buffer and passes the check.
            int readBytes = bis.read(buffer);
            if (readBytes != buffer.length) {
                throw new IOException("Entire file not read");
            }
            return buffer;
        } finally {
            if (bis != null) {
                bis.close();
            }
        }
    }

    @SuppressLint("NewApi")
    public Bitmap getAvatarAsBitmap()
    {
        // Returns null for a missing or empty avatar without calling the decoder.
        if(avatar == null || avatar.isEmpty())
            return null;
        return ImageUtil.getBitmapFromBase64String(avatar);
    }

    /**
     * Returns null for null input, or when the split gives anything other than 8 parts. Empty
     * parts count, so an empty avatar (e.g. "a~b~c~d~e~f~g~") reads back as "".
     */
    public static Vcard fromString(String str)
    {
        Vcard vc = null;
        if(str !=null)
        {
            String[]  sp = str.split(STRING_SPLIT, -1);
            if(sp.length == 8) {
                vc = new Vcard();
                vc.nickname = sp[0];
                vc.truename = sp[1];
                vc.email = sp[2];
                vc.intro = sp[3];
                // Indices follow the order of toString, where mobile comes before sex, so index 4
                // is mobile and index 5 is sex.
                vc.sex = sp[5];
                vc.mobile = sp[4];
                vc.adr = sp[6];
                vc.avatar = sp[7];
            }
        }
        return vc;
    }

    private String getNotNull(String str)
    {
        return (str==null)?STRING_NULL:str;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result;
        if(obj instanceof Vcard) {
            Vcard t = (Vcard)obj;
            // Two Vcards are equal when their joined strings match, so latAndlon is ignored and a
            // null field equals the literal text "null" in the other.
            result = this.toString().equals(t.toString());
        }else{
            result = super.equals(obj);
        }
        return result;
    }

    @Override
    public String toString() {
        // Null fields print as "null", and fromString reads them back as that four-letter string,
        // not as null.
        return nickname + STRING_SPLIT + truename + STRING_SPLIT + email + STRING_SPLIT + intro + STRING_SPLIT + mobile + STRING_SPLIT + sex + STRING_SPLIT + adr + STRING_SPLIT + avatar;
    }
}
