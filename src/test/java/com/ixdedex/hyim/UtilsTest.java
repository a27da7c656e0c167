/*
 * Pins down the date, string and image helpers by asserting on their outputs. It checks a
 * timestamp format, conversion of backslash-u escapes into characters, and downscaling of a saved
 * PNG to a pixel budget. It also checks that the same PNG decodes back from Base64. Each test
 * builds its own input, so none depends on another.
 */
package com.ixdedex.hyim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.util.Base64;

import com.ixdedex.hyim.utils.DateUtil;
import com.ixdedex.hyim.utils.ImageUtil;
import com.ixdedex.hyim.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UtilsTest extends AppTestBase {

    @Test
    public void chatTimeSortsAsTextAndGivesItsDay() {
        String now = DateUtil.now_MM_dd_HH_mm_ss();
        // Zero-padded, fixed-width fields with the month first make text order match time order
        // within one year; the actual string is the failure message.
        assertTrue(now, now.matches("\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("12-16", DateUtil.getRecentTimeMM_dd("12-16 23:59:59"));
        // Times at either end of one day must give the same day, whatever its exact form.
        assertEquals(DateUtil.getRecentTimeMM_dd("01-02 00:00:00"), DateUtil.getRecentTimeMM_dd("01-02 23:00:00"));
    }

    @Test
    public void unicodeEscapesBecomeCharacters() {
        // Both lower- and upper-case hex digits decode, and bracketed text passes through
        // unchanged.
        assertEquals("你好[/f001]", StringUtil.Unicode2GBK("\\u4f60\\u597D[/f001]"));
        // An escape with only two hex digits is left as written.
        assertEquals("plain \\u12", StringUtil.Unicode2GBK("plain \\u12"));
    }

    @Test
    public void thumbnailStaysUnderThePixelLimit() throws Exception {
        Bitmap big = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        big.compress(Bitmap.CompressFormat.PNG, 100, png);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.png");
        FileOutputStream out = new FileOutputStream(file);
        out.write(png.toByteArray());
        out.close();
        // The image is 800x600, or 480000 pixels. Shrinking by 2 gives 400x300, or 120000, still
        // over 90000, so the expected width 200 is a factor of 4: 200x150, or 30000.
        Bitmap thumbnail = ImageUtil.createImageThumbnail(file.getPath(), 90000);
        assertEquals(200, thumbnail.getWidth());
        // A limit equal to the exact pixel count keeps full size.
        assertEquals(800, ImageUtil.createImageThumbnail(file.getPath(), 480000).getWidth());
        // Decoding from Base64 applies no shrinking.
        assertEquals(600, ImageUtil.getBitmapFromBase64String(
                Base64.encodeToString(png.toByteArray(), Base64.DEFAULT)).getHeight());
    }
}
