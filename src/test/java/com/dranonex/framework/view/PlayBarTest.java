/*
 * Drives the home screen's play bar under Robolectric against the real play control. Each test
 * opens the home activity on a fresh temporary folder and closes it afterwards. It then queues
 * songs through HomeSupport, starts them on the PlayControlImpl, and polls with waitFor until the
 * player's index, its status and the page shown by the swipe pager all agree. The tests cover the
 * empty-list toast, pause and resume, swiping with wrap-around, the playlist screen, and the plain
 * bar's skip, pause and mode buttons.
 */
package com.dranonex.framework.view;

import static cn.zenrevik.player.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.zenrevik.player.bean.MusicList;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.observers.ext.PlayControlObserver;
import cn.zenrevik.player.playcontrol.PlayControlImpl;
import cn.zenrevik.service.PlayProxy;

import com.dranonex.framework.HomeSupport;
import com.dranonex.framework.R;
import com.dranonex.framework.activity.MainActivity;
import com.dranonex.framework.activity.PlayListActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 首页下方的播放条：显示正在播放的歌，按钮暂停/继续、打开播放列表，左右滑换歌；普通样式的播放条
 */
@RunWith(RobolectricTestRunner.class)
public class PlayBarTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity home;
    private PlayControlImpl pc;
    private MusicList list;

    @Before
    public void open() throws Exception {
        home = HomeSupport.openHome(tmp.newFolder());
        pc = ModMgr.getPlayControl();
    }

    @After
    public void close() throws Exception {
        HomeSupport.close();
    }

    /**
     * Searches only inside the play_bar view, so every id resolves to the bar's own widget.
     */
    private View bar(int id) {
        return home.findViewById(R.id.play_bar).findViewById(id);
    }

    // 播放条上看得见的那一页的歌名（屏幕每画一帧，翻页的滚动走一步）
    private String shownSong() {
        ViewPager pager = (ViewPager) bar(R.id.vp_singer);
        // Each call advances the pager's scroll by one step, so repeated polling from waitFor
        // carries a page change through to its end.
        pager.computeScroll();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Only a page whose left edge equals the scroll offset is fully in view.
            if (page.getLeft() == pager.getScrollX()) {
                return ((TextView) page.findViewById(R.id.tv_song_name)).getText().toString();
            }
        }
        // While a scroll is between two pages no child matches, and the caller simply keeps
        // waiting.
        return null;
    }

    private void playing(int index, String shown) throws Exception {
        // Shown is the expected name, so a null from shownSong in mid-scroll only fails this round
        // of polling.
        waitFor(() -> pc.getNowPlayMusicIndex() == index && pc.getStatus() == PlayProxy.Status.PLAYING
                && shown.equals(shownSong()));
    }

    @Test
    public void barShowsThePlayingSongAndItsButtonsDriveThePlayer() throws Exception {
        // With an empty queue, the playlist button only shows a toast.
        HomeSupport.queue();
        bar(R.id.tv_play_list).performClick();
        assertEquals("当前播放列表为空", ShadowToast.getTextOfLatestToast());

        // Three songs, whose shown names are s0 to s2 by index, as the later checks show.
        list = HomeSupport.queue(60000, 60000, 60000);
        pc.play(list, 1);
        playing(1, "s1");
        // 封面经 GlideApp 的 OkHttp 去取（替身没有这张图）
        waitFor(() -> HomeSupport.requests().stream().anyMatch(l -> l.startsWith("GET img.example ") && l.endsWith("-> 404")));
        TextView state = (TextView) bar(R.id.tv_play_state);
        assertEquals("暂停", state.getText().toString());
        state.performClick();
        waitFor(() -> pc.isPause() && "播放".contentEquals(state.getText()));
        state.performClick();
        waitFor(() -> pc.getStatus() == PlayProxy.Status.PLAYING && "暂停".contentEquals(state.getText()));

        // 左滑到下一页
        ((ViewPager) bar(R.id.vp_singer)).setCurrentItem(3);
        // Pages are shifted by one against song indexes: song 1 sits on page 2, so page 3 plays
        // song 2.
        playing(2, "s2");
        // With a non-empty list, the same button starts PlayListActivity instead of showing the
        // toast.
        bar(R.id.tv_play_list).performClick();
        assertEquals(PlayListActivity.class.getName(),
                shadowOf(home.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // 圆形封面的布局只装一次：封面和暂停层
        assertEquals(2, ((ViewGroup) bar(R.id.pv_round)).getChildCount());
        // 列表里空的一项：那一页没有歌名、歌手
        List<View> pages = new ArrayList<>();
        pages.add(View.inflate(home, R.layout.play_bar_pager_layout, null));
        PlayPageAdapter adapter = new PlayPageAdapter(home, pages, Collections.singletonList(null), null, 0, 0);
        // Binds the page for position 0, which holds the null entry.
        adapter.instantiateItem(new FrameLayout(home), 0);
        assertEquals("", ((TextView) pages.get(0).findViewById(R.id.tv_song_name)).getText().toString());
        assertEquals(View.GONE, pages.get(0).findViewById(R.id.tv_singer_name).getVisibility());
    }

    @Test
    public void swipeBarWrapsAroundAtBothEnds() throws Exception {
        list = HomeSupport.queue(60000, 60000, 60000);
        pc.play(list, 0);
        playing(0, "s0");
        ViewPager pager = (ViewPager) bar(R.id.vp_singer);
        // 第一首往右滑：前面一页是最后一首
        pager.setCurrentItem(0);
        // Page 0 is the extra copy of the last song, so moving to it plays song 2, and page 1
        // brings song 0 back.
        playing(2, "s2");
        pager.setCurrentItem(1);
        playing(0, "s0");

        pc.play(list, 2);
        playing(2, "s2");
        // Song 2 of three sits on page 3, one more than its index.
        assertEquals(3, pager.getCurrentItem());
        // 最后一首往左滑：后面一页是第一首
        pager.setCurrentItem(4);
        playing(0, "s0");
    }

    @Test
    public void plainBarSkipsPausesAndSwitchesLoopMode() throws Exception {
        list = HomeSupport.queue(60000, 60000, 60000);
        // The player starts in mode 2, and the two mode clicks at the end must cycle it back to 2.
        pc.setPlayMode(2);
        NormalPlayBarView plain = new NormalPlayBarView(home);
        ((ViewGroup) home.getRootView()).addView(plain);
        // 布局只装一次
        assertEquals(1, plain.getChildCount());
        List<Integer> started = Collections.synchronizedList(new ArrayList<>());
        // Records the index each time playback really starts, so each skip is checked by the song
        // it starts.
        PlayControlObserver observer = new PlayControlObserver() {
            @Override
            public void IPlayControlObserver_RealPlay() {
                started.add(pc.getNowPlayMusicIndex());
            }
        };
        MsgMgr.attachMessage(MsgID.OBSERVER_PLAYCONTROL, observer);
        pc.play(list, 0);
        waitFor(() -> started.contains(0));
        plain.findViewById(R.id.iv_play_next).performClick();
        waitFor(() -> started.contains(1));
        // Cleared so that the earlier start of song 0 cannot satisfy the next wait.
        started.clear();
        plain.findViewById(R.id.iv_play_pre).performClick();
        waitFor(() -> started.contains(0));
        // Previous from song 0 wraps around to the last song, 2.
        plain.findViewById(R.id.iv_play_pre).performClick();
        waitFor(() -> started.contains(2));
        plain.findViewById(R.id.iv_play_state).performClick();
        waitFor(() -> pc.isPause());
        MsgMgr.detachMessage(MsgID.OBSERVER_PLAYCONTROL, observer);

        // The mode is asserted right after each click with no waiting, so the change must happen
        // synchronously: 2 goes to 0 and then back to 2.
        plain.findViewById(R.id.iv_play_mode).performClick();
        assertEquals(0, pc.getPlayMode());
        plain.findViewById(R.id.iv_play_mode).performClick();
        assertEquals(2, pc.getPlayMode());
    }
}
