/*
 * Test helpers: wav writes a silent WAV file of a given length, and waitFor and advance step the
 * main looper's virtual clock while short real sleeps let background threads keep up.
 */
package cn.zenrevik.player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.function.BooleanSupplier;

/**
 * 测试共用：生成WAV歌曲，等后台线程
 */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * 8kHz单声道16位的静音WAV
     */
    public static File wav(File file, int millis) throws IOException {
        // At 8000 samples a second and 2 bytes each, that is 16 bytes per millisecond, so 30000 ms
        // gives 480000 data bytes.
        int dataLen = 16 * millis;
        ByteBuffer b = ByteBuffer.allocate(44 + dataLen).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the 36 remaining header bytes plus the data, followed by PCM format 1,
        // mono, 8000 Hz, 16000 bytes per second, block align 2 and 16 bits; the zero-filled data
        // is silence.
        b.put("RIFF".getBytes()).putInt(36 + dataLen).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(dataLen);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }

    /**
     * 让主线程和后台线程跑、时钟走，直到条件成立（最多约4秒）
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // This runs at most 200 rounds of 20 ms, about 4 seconds, and the final assert fails the
        // test if the condition never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    public static void waitFor(BooleanSupplier done, Object state) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        assertTrue(String.valueOf(state), done.getAsBoolean());
    }

    /**
     * 时钟前进ms，期间让后台线程跟上
     */
    public static void advance(long ms) throws InterruptedException {
        // The clock moves in 100 ms steps, so 250 runs three steps and moves it 300 ms; idle()
        // then runs whatever is due.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
