package com.dranonex.framework.extend.comoponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.ViewGroup;

import cn.zenrevik.player.TestSupport;
import cn.zenrevik.sing.media.FileLogic;

import com.dranonex.framework.HomeSupport;
import com.dranonex.framework.record.RecordHelper;
import com.taobao.weex.WXSDKInstance;
import com.warkiz.widget.IndicatorSeekBar;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * 录音波形画出录音机交来的数据；录音进度条跟着录音播放，松手处接着播
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class RecordViewsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private WXSDKInstance instance;

    /**
     * 打开应用，首页是给定的页面；返回页面收到的内容
     */
    private List<String> openHomePage(String... lines) throws Exception {
        instance = HomeSupport.openPage(tmp.getRoot(), lines);
        return instance.getOutput();
    }

    @After
    public void close() {
        HomeSupport.closePages();
    }

    private static short[] samples(int peak) {
        return new short[]{0, (short) peak, (short) (-peak / 2), 0};
    }

    @Test
    public void waveDrawsCellsOfRecordData() throws Exception {
        List<String> out = openHomePage(
                "component w recordwaveview {\"option\":{\"cellColor\":\"rgba(255,0,0,1)\",\"cellMargin\":2,\"cellWidth\":3},\"style\":{\"width\":20,\"height\":24}}",
                "wait 100", "draw w", "wait 100", "draw w");
        // 录音机线程交来五段：满格、一半、四分之一、满格、静音；排得下四格，第一段移出
        Thread recorder = new Thread(() -> {
            for (int peak : new int[]{32767, 16384, 8192, 32767, 0}) {
                RecordHelper.getInstance().getRecordDataCall().onDataCall(samples(peak), false);
            }
        });
        recorder.start();
        recorder.join();
        TestSupport.advance(100);
        RecordHelper.getInstance().getRecordDataCall().onDataCall(samples(32767), true);
        TestSupport.advance(100);
        String empty = "  ....................";
        assertEquals(String.join("\n", "draw w",
                "  ..........###.......",
                "  ..........###.......",
                "  ..........###.......",
                "  ###.......###.......",
                "  ###..###..###.......",
                "  ###..###..###..###..",
                "  ###..###..###..###..",
                "  ###..###..###.......",
                "  ###.......###.......",
                "  ..........###.......",
                "  ..........###.......",
                "  ..........###.......",
                "draw w", empty, empty, empty, empty, empty, empty, empty, empty, empty, empty, empty, empty),
                String.join("\n", out));
        // 格子是页面给的颜色
        RecordHelper.getInstance().getRecordDataCall().onDataCall(samples(32767), false);
        Bitmap drawn = Bitmap.createBitmap(20, 24, Bitmap.Config.ARGB_8888);
        instance.getComponent("w").getHostView().draw(new Canvas(drawn));
        assertEquals(Color.RED, drawn.getPixel(0, 12));
        // 页面关掉，数据回调跟着注销
        HomeSupport.closePages();
        assertNull(RecordHelper.getInstance().getRecordDataCall());
    }

    @Test
    public void seekFollowsTakeAndSeeksOnRelease() throws Exception {
        File take = FileLogic.getRecordFile();
        take.getParentFile().mkdirs();
        Files.write(take.toPath(), new byte[44100 * 2 * 10]);
        // 10秒的录音；2.5秒后拖到轨道（400px）中间右边120px处，即8秒，松手后从那里接着播到完
        List<String> out = openHomePage("component s recordseek {\"style\":{\"width\":410,\"height\":40}}",
                "wait 100", "dump s", "wait 2500", "dump s", "swipe s 120 0", "wait 1600", "dump s", "wait 9000", "dump s");
        TestSupport.advance(14000);
        assertEquals("[dump s,   LinearLayout,     IndicatorSeekBar [0/10],"
                + " dump s,   LinearLayout,     IndicatorSeekBar [2/10],"
                + " dump s,   LinearLayout,     IndicatorSeekBar [9/10],"
                + " dump s,   LinearLayout,     IndicatorSeekBar [10/10]]", out.toString());
        // 页面关掉再打开：关掉的进度条不再跟着播放
        IndicatorSeekBar closed = (IndicatorSeekBar) ((ViewGroup) instance.getComponent("s").getHostView()).getChildAt(0);
        HomeSupport.closePages();
        openHomePage("component s recordseek {\"style\":{\"width\":410,\"height\":40}}");
        TestSupport.advance(2000);
        assertEquals(10, closed.getProgress());
        TestSupport.advance(9000);
    }
}
