package com.ixdedex.hyim.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.ixdedex.hyim.constants.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Keeps the picture that PicSrcPickerActivity got (the gallery's uri or the camera's bitmap) as a
 * file under Constants.SAVE_IMG_PATH and, with isAutoSend, hands back its name, path and base64
 * text.
 */
public class CropImageActivity extends Activity {
    public static boolean isAutoSend = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            byte[] bytes = readPicture(getIntent());
            String imgName = "IMG_" + System.currentTimeMillis() + ".jpg";
            File file = new File(Constants.SAVE_IMG_PATH, imgName);
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            out.write(bytes);
            out.close();
            if (isAutoSend) {
                Intent result = new Intent();
                result.putExtra("imgName", imgName);
                result.putExtra("imgPath", file.getAbsolutePath());
                result.putExtra("base64String", Base64.encodeToString(bytes, Base64.DEFAULT));
                setResult(RESULT_OK, result);
            }
        } catch (IOException e) {
            Log.e("CropImageActivity", "图片保存失败" + e);
        }
        finish();
    }

    private byte[] readPicture(Intent data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (data.getData() != null) {
            InputStream in = getContentResolver().openInputStream(data.getData());
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
        } else {
            Bitmap bitmap = data.getParcelableExtra("data");
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        }
        return bytes.toByteArray();
    }
}
