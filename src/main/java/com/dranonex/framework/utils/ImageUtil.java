/*
 * Saves a bitmap as a new JPEG in the shared Pictures/cover album through MediaStore.
 */
package com.dranonex.framework.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片保存
 */
public class ImageUtil {
    /**
     * 以JPEG存入相册（Pictures/cover）
     */
    public static void addBitmapToAlbum(Context context, Bitmap bitmap) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "cover_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // RELATIVE_PATH needs Android 10 (API 29) or later.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/cover");
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            // insert returns null when the provider refuses the row; that case is reported as an
            // IOException.
            throw new IOException("album refused the image");
        }
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            // Quality 100 of 100; try-with-resources closes the stream after writing or on an
            // exception.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }
}
