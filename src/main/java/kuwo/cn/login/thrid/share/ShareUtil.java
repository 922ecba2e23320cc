/*
 * Turns images and raw data into byte arrays and bitmaps for sharing. Bitmaps are JPEG-compressed
 * and shrunk below a thumbnail size cap, URLs and streams are read fully into memory, and file
 * regions are read by offset. Image files are decoded into a sampled, scaled and optionally
 * center-cropped bitmap. All methods are static and keep no state; resize builds on
 * bmpToByteArray, and getHtmlByteArray builds on inputStreamToByte. Apart from the two methods
 * that declare IOException, failures end in a null return after the stack trace is printed.
 */
package kuwo.cn.login.thrid.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.zenrevik.player.util.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ShareUtil {

    private static final String TAG = "ShareUtil";
    public static final int THUMB_SIZE = 100;
    /**
     * Exclusive upper bound on the JPEG byte count that resize returns.
     */
    public static final int MAX_THUMBDATA_SIZE = 32 * 1024;
    /**
     * Pixel budget that the sampling loop in extractThumbNail keeps the decoded image under.
     */
    private static final int MAX_DECODE_PICTURE_SIZE = 2764800;


    /**
     * Compresses to JPEG at the given quality, then recycles the source only when asked. Recycling
     * comes after compress, so the pixels are still valid while encoding. Callers that pass true
     * must not touch the bitmap afterwards.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp,
                                        final int quality,
                                        final boolean needRecycle) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        output.close();

        return result;
    }


    /**
     * Scales to a fixed 100x100 square, ignoring the source aspect ratio. It then re-encodes with
     * JPEG quality starting at 100 and lowered by one per pass until the output is below
     * MAX_THUMBDATA_SIZE. Only the intermediate thumbnail is recycled, so the caller's bitmap
     * stays usable.
     */
    public static byte[] resize(Bitmap bmp) throws IOException {
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
                THUMB_SIZE, true);
        int quality = 100;
        byte[] result = bmpToByteArray(thumbBmp, quality, false);
        while (result.length >= MAX_THUMBDATA_SIZE) {
            quality -= 1;
            result = bmpToByteArray(thumbBmp, quality, false);
        }

        if (thumbBmp != null && !thumbBmp.isRecycled()) {
            thumbBmp.recycle();
        }

        return result;
    }

    /**
     * Returns the whole response body, or null on a bad URL, an I/O error or a non-200 status. On
     * a non-200 status inStream stays null, the read inside inputStreamToByte throws, and that
     * method returns null.
     */
    public static byte[] getHtmlByteArray(final String url) {
        URL htmlUrl = null;
        InputStream inStream = null;
        byte[] data = null;
        HttpURLConnection urlConnection = null;
        try {
            htmlUrl = new URL(url);
            urlConnection = (HttpURLConnection) htmlUrl.openConnection();
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inStream = urlConnection.getInputStream();
            }
            data = inputStreamToByte(inStream);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, so the stream is closed and the connection released even when
            // reading fails.
            IOUtils.closeIoStream(inStream);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }

    /**
     * Copies the stream one byte at a time until read reports -1, and leaves closing the stream to
     * the caller. Any exception, including one from a null stream, yields null.
     */
    public static byte[] inputStreamToByte(InputStream is) {
        try {
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            int ch;
            while ((ch = is.read()) != -1) {
                bytestream.write(ch);
            }

            byte imgdata[] = bytestream.toByteArray();
            bytestream.close();

            return imgdata;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads len bytes starting at offset, where a len of -1 means the file length. Returns null
     * for a null name, a missing file, a negative offset, a non-positive length, a range past the
     * end, or a read error. Example: for a 10-byte file, offset 4 with len -1 becomes len 10, and
     * 4 + 10 > 10 returns null, so -1 only succeeds with offset 0.
     */
    public static byte[] readFromFile(String fileName, int offset,
                                      int len) {
        if (fileName == null) {
            return null;
        }

        File file = new File(fileName);
        if (!file.exists()) {
            return null;
        }

        len = (len == -1 ? (int) file.length() : len);

        // validate
        if (offset < 0) {
            return null;
        } else if (len <= 0) {
            return null;
        } else if (offset + len > (int) file.length()) {
            return null;
        }

        byte[] b = null;
        RandomAccessFile in = null;
        try {
            in = new RandomAccessFile(fileName, "r");
            b = new byte[len];
            in.seek(offset);
            in.readFully(b);
        } catch (Exception e) {
            e.printStackTrace();
            b = null;
        } finally {
            IOUtils.closeIoStream(in);
        }
        return b;
    }

    /**
     * Decodes only the bounds first, then picks a sample size from the height and width ratios.
     * With crop it uses the smaller ratio so the image covers the target; without crop it uses the
     * larger so the image fits inside. Example: an 800 wide, 400 high source with a 100x100 target
     * and crop gives ratios 4 and 8, so the sample is 4. It is scaled to 200x100 and the crop
     * takes 100x100 from x 50, y 0. Without crop the sample is 8 and the result is 100x50. Returns
     * null if decoding fails or memory runs out.
     */
    public static Bitmap extractThumbNail(final String path, final int height,
                                          final int width, final boolean crop) {

        BitmapFactory.Options options;
        Bitmap bitmap = null;
        try {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap != null) {
                bitmap.recycle();
            }
            double scale_h = options.outHeight * 1.0 / height;
            double scale_w = options.outWidth * 1.0 / width;
            options.inSampleSize = (int) (crop ? (scale_h > scale_w ? scale_w : scale_h) : (scale_h < scale_w ? scale_w : scale_h));
            // Ratios below 1, for a source smaller than the target, truncate to 0; this clamps the
            // sample to at least 1.
            if (options.inSampleSize <= 1) {
                options.inSampleSize = 1;
            }

            // NOTE: out of memory error
            while (options.outHeight * options.outWidth / options.inSampleSize > MAX_DECODE_PICTURE_SIZE) {
                options.inSampleSize++;
            }

            int newHeight = height;
            int newWidth = width;
            if (crop) {
                if (scale_h > scale_w) {
                    newHeight = (int) (newWidth * 1.0 * options.outHeight / options.outWidth);
                } else {
                    newWidth = (int) (newHeight * 1.0 * options.outWidth / options.outHeight);
                }
            } else {
                if (scale_h < scale_w) {
                    newHeight = (int) (newWidth * 1.0 * options.outHeight / options.outWidth);
                } else {
                    newWidth = (int) (newHeight * 1.0 * options.outWidth / options.outHeight);
                }
            }

            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                return null;
            }

            Bitmap tempBm = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
            if (tempBm != null) {
                bitmap.recycle();
                bitmap = tempBm;
            }

            if (crop) {
                // Shifting the size difference right by one halves it, which centers the crop
                // window.
                tempBm = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) >> 1,
                        (bitmap.getHeight() - height) >> 1, width, height);
                if (tempBm != null) {
                    bitmap.recycle();
                    bitmap = tempBm;
                }
            }
        } catch (OutOfMemoryError e) {
            bitmap = null;
        }
        return bitmap;

    }
}
