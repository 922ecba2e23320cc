/*
 * Checks ShareUtil's WeChat thumbnail: resize must bring a noisy image under MAX_THUMBDATA_SIZE as
 * a 100-pixel-wide JPEG, and must leave a plain image at the size of its full-quality encoding.
 */
package kuwo.cn.login.thrid.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {
    /**
     * 微信的缩略图：100x100，小于32KB；放不下时降低质量（JPEG：Android的PNG不管质量，永远放不下）
     */
    @Test
    public void thumbnailIs100PxAndUnderTheWeChatLimit() throws Exception {
        // Seeded, random opaque colours give a 400x400 image that compresses badly, so the size
        // limit forces a lower quality.
        int[] colors = new int[400 * 400];
        Random random = new Random(1);
        for (int i = 0; i < colors.length; i++) {
            colors[i] = 0xff000000 | random.nextInt();
        }
        byte[] noisy = ShareUtil.resize(Bitmap.createBitmap(colors, 400, 400, Bitmap.Config.ARGB_8888));
        assertTrue(String.valueOf(noisy.length), noisy.length < ShareUtil.MAX_THUMBDATA_SIZE);
        // The first two bytes must form the JPEG start-of-image marker 0xFFD8.
        assertEquals(0xffd8, (noisy[0] & 0xff) << 8 | noisy[1] & 0xff);
        assertEquals(100, BitmapFactory.decodeByteArray(noisy, 0, noisy.length).getWidth());
        Bitmap plain = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        byte[] full = ShareUtil.bmpToByteArray(plain, 100, false);
        // A blank image already fits at quality 100, so resize returns the same number of bytes.
        assertEquals(full.length, ShareUtil.resize(plain).length);
    }
}
