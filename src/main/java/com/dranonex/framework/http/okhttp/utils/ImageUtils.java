/*
 * Reads an image's pixel dimensions from a stream without decoding its pixels, and turns a source
 * size and a wanted size into a BitmapFactory sample-size factor for downscaled decoding.
 * ImageSize carries the width and height between the two steps: getImageSize produces the source
 * size, and calculateInSampleSize compares it with the target. A reflection helper reads a
 * positive int field declared on ImageView from a given object.
 */
package com.dranonex.framework.http.okhttp.utils;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.reflect.Field;

/**
 * Description: 图片压缩处理
 */
public class ImageUtils {

    public static class ImageSize {
        int width;
        int height;

        public ImageSize() {
        }

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            return "ImageSize{" +
                    "width=" + width +
                    ", height=" + height +
                    '}';
        }
    }

    public static ImageSize getImageSize(InputStream in) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeStream fills only outWidth and outHeight and returns
        // no bitmap; it still reads from the stream, so a later full decode needs a fresh or reset
        // stream.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        int width = options.outWidth;
        int height = options.outHeight;
        return new ImageSize(width, height);
    }

    public static int calculateInSampleSize(ImageSize srcSize, ImageSize targetSize) {
        // Raw height and width of image
        final int width = srcSize.width;
        final int height = srcSize.height;
        int inSampleSize = 1;

        final int reqWidth = targetSize.width;
        final int reqHeight = targetSize.height;

        // Scaling applies only when both sides exceed the target; e.g. 4000x3000 toward 1000x1000
        // gives round(4.0)=4 and round(3.0)=3, so 4. If either side already fits, the result stays
        // 1.
        if (width > reqWidth && height > reqHeight) {
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            inSampleSize = Math.max(widthRatio, heightRatio);
        }
        return inSampleSize;
    }


    /**
     * Looks up fieldName among fields declared directly on ImageView and reads it as an int from
     * object. Any exception is swallowed, and values that are zero, negative or Integer.MAX_VALUE
     * also yield 0.
     */
    private static int getImageViewFieldValue(Object object, String fieldName) {
        int value = 0;
        try {
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int fieldValue = field.getInt(object);
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                value = fieldValue;
            }
        } catch (Exception e) {

        }
        return value;

    }
}
