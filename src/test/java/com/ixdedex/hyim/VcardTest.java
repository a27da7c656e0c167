/*
 * Tests a contact card model against Smack's VCard and a tilde-separated string form. It covers
 * filling values in either direction and storing an avatar read from an image file.
 */
package com.ixdedex.hyim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.ixdedex.hyim.model.Vcard;

import java.io.File;
import java.io.FileOutputStream;

import org.jivesoftware.smackx.packet.VCard;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class VcardTest extends AppTestBase {

    @Test
    public void readsSmacksVcardWithMissingFieldsAsEmpty() {
        VCard smack = new VCard();
        smack.setField("nickName", "Ann");
        smack.setField("mobile", "123");
        // Only nickName and mobile are set; email stays unset.
        Vcard vcard = new Vcard(smack);
        assertEquals("Ann", vcard.nickname);
        assertEquals("123", vcard.mobile);
        // An unset field reads as an empty string, not null.
        assertEquals("", vcard.email);
    }

    @Test
    public void stringRoundTripKeepsAllEightPartsEvenEmptyOnes() {
        // The string has eight parts in fixed order; the fifth is mobile and the sixth is sex.
        Vcard vcard = Vcard.fromString("n~t~e~i~m~s~a~av");
        assertEquals("m", vcard.mobile);
        assertEquals("s", vcard.sex);
        // Equality compares contents, so the rebuilt card must match field for field.
        assertEquals(vcard, Vcard.fromString(vcard.toString()));
        Vcard noAvatar = new Vcard(new VCard());
        // A card with every field empty must still round-trip, so empty parts between separators
        // are kept.
        assertEquals(noAvatar, Vcard.fromString(noAvatar.toString()));
        // Null input yields null rather than failing.
        assertNull(Vcard.fromString(null));
    }

    @Test
    public void fillsOnlyMissingValuesEachWay() {
        Vcard mine = new Vcard();
        mine.nickname = "Me";
        // Only missing fields are copied in, so the nickname already set survives.
        mine.fillValueIfNull(Vcard.fromString("n~t~e~i~m~s~a~av"));
        assertEquals("Me", mine.nickname);
        assertEquals("t", mine.truename);

        VCard smack = new VCard();
        smack.setField("email", "kept@x");
        Vcard partial = new Vcard();
        partial.nickname = "Nick";
        // This is the reverse direction: set values go into the Smack card, while its email is not
        // replaced by the partial card's empty one.
        partial.fillValueIfNotNull(smack);
        assertEquals("Nick", smack.getField("nickName"));
        assertEquals("kept@x", smack.getField("email"));
    }

    @Test
    public void avatarFromFileComesBackAsBitmap() throws Exception {
        Bitmap picture = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Vcard vcard = new Vcard();
        // A new card has no avatar, so this returns null.
        assertNull(vcard.getAvatarAsBitmap());
        vcard.setAvatarFromFile(file);
        // A width of 30 shows the file's picture came back unscaled.
        assertEquals(30, vcard.getAvatarAsBitmap().getWidth());
    }
}
