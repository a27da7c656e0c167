package com.ixdedex.hyim.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * Asks the camera (type 1) or the gallery (type 2) for a picture and hands it to
 * CropImageActivity, whose result goes straight back to the chat that asked.
 */
public class PicSrcPickerActivity extends Activity {
    private static final int REQUEST_PICTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        if (getIntent().getIntExtra("type", 2) == 1) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            data.setClass(this, CropImageActivity.class);
            data.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(data);
        }
        finish();
    }
}
