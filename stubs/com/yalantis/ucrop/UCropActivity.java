// Stand-in for the uCrop library (com.yalantis.ucrop; not served by any registry): a small working replacement.
// Crops the input image to the centred largest area of the asked aspect ratio (or copies it unchanged when no
// ratio was asked), writes it to the output Uri as JPEG and finishes with the output extras uCrop returns.
// Needs an <activity android:name="com.yalantis.ucrop.UCropActivity"/> entry in the app manifest.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri input = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        float ratioX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f);
        float ratioY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f);
        new Thread(() -> {
            Intent result;
            int resultCode;
            try {
                result = crop(input, output, ratioX, ratioY);
                resultCode = RESULT_OK;
            } catch (Exception e) {
                result = new Intent().putExtra(UCrop.EXTRA_ERROR, e);
                resultCode = UCrop.RESULT_ERROR;
            }
            Intent data = result;
            int code = resultCode;
            runOnUiThread(() -> {
                setResult(code, data);
                finish();
            });
        }).start();
    }

    private Intent crop(Uri input, Uri output, float ratioX, float ratioY) throws IOException {
        Bitmap source;
        // uCrop turns the loaded image by its EXIF orientation before cropping. BitmapFactory here
        // does not, so a photo stored sideways with a rotation tag is cropped and saved sideways.
        try (InputStream in = getContentResolver().openInputStream(input)) {
            source = BitmapFactory.decodeStream(in);
        }
        if (source == null) {
            throw new IOException("Cannot decode " + input);
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int offsetX = 0;
        int offsetY = 0;
        if (ratioX > 0 && ratioY > 0) {
            float ratio = ratioX / ratioY;
            if (width > height * ratio) {
                int cropped = Math.round(height * ratio);
                offsetX = (width - cropped) / 2;
                width = cropped;
            } else {
                int cropped = Math.round(width / ratio);
                offsetY = (height - cropped) / 2;
                height = cropped;
            }
            Bitmap croppedBitmap = Bitmap.createBitmap(source, offsetX, offsetY, width, height);
            try (OutputStream out = getContentResolver().openOutputStream(output)) {
                croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } else {
            try (InputStream in = getContentResolver().openInputStream(input);
                 OutputStream out = getContentResolver().openOutputStream(output)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        }
        return new Intent()
                .putExtra(UCrop.EXTRA_OUTPUT_URI, output)
                .putExtra(UCrop.EXTRA_OUTPUT_CROP_ASPECT_RATIO, width / (float) height)
                .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, width)
                .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, height)
                .putExtra(UCrop.EXTRA_OUTPUT_OFFSET_X, offsetX)
                .putExtra(UCrop.EXTRA_OUTPUT_OFFSET_Y, offsetY);
    }
}
