/*
 * Drives the picture flow of the one-to-one chat end to end. When sending, the chat asks the
 * picker for a result with request code 3, and the picker starts a gallery pick. A PNG written to
 * the cache directory answers that pick. The crop screen stores the image under SAVE_IMG_PATH and
 * returns its path and name, and the chat sends bob a chat message. That message's body is the
 * image name and its imgData property holds the Base64 bytes. The thumbnail then opens a
 * full-image screen that closes on a tap. When receiving, bob's image message ends up as a file of
 * the same size under SAVE_IMG_PATH.
 */
package com.ixdedex.hyim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixdedex.R;
import com.ixdedex.hyim.activity.ChatActivity;
import com.ixdedex.hyim.activity.CropImageActivity;
import com.ixdedex.hyim.activity.PicSrcPickerActivity;
import com.ixdedex.hyim.activity.SpaceImageDetailActivity;
import com.ixdedex.hyim.constants.Constants;
import com.ixdedex.hyim.provider.SmsProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class PictureTest extends AppTestBase {

    /**
     * Draws a 60 by 40 single-colour bitmap and encodes it as lossless PNG. Its byte length is the
     * reference size that sent, received and stored images are compared against, so each call must
     * give the same length.
     */
    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff43a047);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void sendsGalleryPictureShowsThumbnailOpensItWhole_receivesPicture() throws Exception {
        loginApp("alice");
        XMPPConnection bob = peer("bob");
        // The collector is created before anything is sent, so no chat message reaching bob is
        // missed.
        PacketCollector bobInbox = bob.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra(ChatActivity.CLICKACCOUNT, BOB)).setup().get();
        shadowOf(chat).setCurrentFocus(chat.findViewById(R.id.et_body));
        chat.findViewById(R.id.btn_send_pic).performClick();
        chat.findViewById(R.id.chosePicBtn).performClick();

        // the gallery, as the host would answer it
        ShadowActivity.IntentForResult toPicker = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(3, toPicker.requestCode);
        PicSrcPickerActivity picker = Robolectric.buildActivity(PicSrcPickerActivity.class, toPicker.intent).setup().get();
        ShadowActivity.IntentForResult toGallery = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, toGallery.intent.getAction());
        File picture = new File(chat.getCacheDir(), "gallery.png");
        FileOutputStream out = new FileOutputStream(picture);
        out.write(png());
        out.close();
        // The picker gets the file URI as the gallery's answer. It then starts the crop screen
        // with a plain start, and that intent is what the crop screen is built from.
        shadowOf(picker).receiveResult(toGallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();
        // By the end of setup, the crop screen has already set RESULT_OK. Its result intent goes
        // back to the chat as the answer to request 3.
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent result = shadowOf(crop).getResultIntent();
        assertTrue(result.getStringExtra("imgPath").startsWith(Constants.SAVE_IMG_PATH));
        shadowOf(chat).receiveResult(toPicker.intent, Activity.RESULT_OK, result);

        // Waits up to five seconds for bob's copy. The body must equal the image name, and the
        // decoded imgData must be as long as the PNG.
        Message sent = (Message) bobInbox.nextResult(5000);
        assertEquals(result.getStringExtra("imgName"), sent.getBody());
        assertEquals(png().length, Base64.decode((String) sent.getProperty("imgData"), Base64.DEFAULT).length);
        ListView list = (ListView) chat.findViewById(R.id.listView);
        // The message list fills asynchronously, so the check polls until the list holds the one
        // sent picture.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        ImageView thumbnail = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.imageview);
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        assertNotNull(thumbnail.getDrawable());
        thumbnail.performClick();
        // The thumbnail tap starts the detail screen with the saved path in its "url" extra.
        Intent whole = shadowOf(chat).getNextStartedActivity();
        assertEquals(result.getStringExtra("imgPath"), whole.getStringExtra("url"));
        SpaceImageDetailActivity detail = Robolectric.buildActivity(SpaceImageDetailActivity.class, whole).setup().get();
        // The first child of the detail screen's content is the image. It must have a drawable,
        // and a tap on it finishes the screen.
        View image = detail.getWindow().getDecorView().findViewById(android.R.id.content);
        assertNotNull(((ImageView) ((android.view.ViewGroup) image).getChildAt(0)).getDrawable());
        ((android.view.ViewGroup) image).getChildAt(0).performClick();
        assertTrue(detail.isFinishing());

        // The incoming body is used as the file name, so the expected path is SAVE_IMG_PATH +
        // "/bob.png". The stored message row holds that full path as its body.
        Message incoming = new Message(ALICE, Message.Type.chat);
        incoming.setBody("bob.png");
        incoming.setProperty("imgData", Base64.encodeToString(png(), Base64.DEFAULT));
        bob.sendPacket(incoming);
        String path = Constants.SAVE_IMG_PATH + "/bob.png";
        waitFor(() -> first(SmsProvider.URI_SMS, "body", "body=?", path) != null);
        assertEquals(png().length, new File(path).length());
    }

    @Test
    public void cameraPictureIsKeptAsFileAndHandedBackOnlyWithAutoSend() throws Exception {
        // A camera result carries a bitmap in "data". With auto-send on, the crop screen writes a
        // non-empty file and returns Base64 of exactly those bytes, plus an imgPath ending in
        // imgName.
        Intent fromCamera = new Intent().putExtra("data", Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
        CropImageActivity.isAutoSend = true;
        Intent result = shadowOf(Robolectric.buildActivity(CropImageActivity.class, fromCamera).setup().get()).getResultIntent();
        byte[] saved = java.nio.file.Files.readAllBytes(new File(result.getStringExtra("imgPath")).toPath());
        assertTrue(saved.length > 0);
        assertEquals(saved.length, Base64.decode(result.getStringExtra("base64String"), Base64.DEFAULT).length);
        assertTrue(result.getStringExtra("imgPath").endsWith(result.getStringExtra("imgName")));

        // With auto-send off, the same input finishes with RESULT_CANCELED. The static flag is
        // left false afterwards.
        CropImageActivity.isAutoSend = false;
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, fromCamera).setup().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
    }
}
