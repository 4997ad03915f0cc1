// Stand-in for Multiple-Image-Select's AlbumSelectActivity (not served by any registry); only what this app calls.
package com.darsh.multipleimageselect.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import com.darsh.multipleimageselect.models.Image;

import java.util.ArrayList;

/**
 * A picker without a screen: it takes the device's newest images, up to the "limit" extra, and
 * returns them at once as the "images" extra. With no images (or no permission to read them)
 * the result is RESULT_CANCELED.
 */
public class AlbumSelectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int limit = getIntent().getIntExtra("limit", Integer.MAX_VALUE);
        ArrayList<Image> images = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && images.size() < limit && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null) {
                    images.add(new Image(path));
                }
            }
        } catch (SecurityException e) {
            // no permission to read the images: nothing is returned
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (images.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("images", images));
        }
        finish();
    }
}
