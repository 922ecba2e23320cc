/*
 * Opens the play list from the play bar's list key and checks it against the play queue. Rows
 * mirror the queue: the playing row is drawn in the app colour, queue rows have a delete icon, and
 * a tapped row plays. For the playing row, a like found in the stub's likes file shows a filled
 * heart, and the page's collectionResult answer clears it. Each test starts with
 * HomeSupport.openHome; close() tears the home down and saves an empty user so the login does not
 * carry over.
 */
package com.dranonex.framework.activity;

import static cn.zenrevik.player.TestSupport.advance;
import static cn.zenrevik.player.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.zenrevik.player.bean.MusicList;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.modulemgr.temporary.TemporaryRadioPlayListManager;
import cn.zenrevik.player.playcontrol.PlayControlImpl;
import cn.zenrevik.service.PlayProxy;

import com.dranonex.framework.HomeSupport;
import com.dranonex.framework.R;
import com.dranonex.framework.extend.module.KwToolModule;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import kuwo.cn.login.info.UserInfoManager;

import org.junit.After;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 播放条的列表键打开的播放列表：行就是播放队列，正在播放的一行标出，点一行播放，删除移出队列
 */
@RunWith(RobolectricTestRunner.class)
public class PlayListActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity home;

    @After
    public void close() throws Exception {
        HomeSupport.close();
        UserInfoManager.getInstance().saveUserInfo("{}");
    }

    private RecyclerView openList() throws Exception {
        // Takes the intent the list key started and shows it through HomeSupport, so close() tears
        // it down too.
        home.findViewById(R.id.play_bar).findViewById(R.id.tv_play_list).performClick();
        Intent started = shadowOf(home.getApplication()).getNextStartedActivity();
        return HomeSupport.show(PlayListActivity.class, started).findViewById(R.id.rv_play_list);
    }

    // 第i行的心是实心的（已收藏）
    private static boolean liked(RecyclerView rv, int i) {
        View like = rv.getChildAt(i).findViewById(R.id.iv_list_like);
        // Reads the drawable for the background's current state, since the heart's background can
        // change with view state.
        Drawable heart = like.getBackground() == null ? null : like.getBackground().getCurrent();
        return like.getVisibility() == View.VISIBLE && heart != null
                && shadowOf(heart).getCreatedFromResId() == R.drawable.playlist_like_pitch;
    }

    // 每行 "歌名 歌手 [标出] [删除] [喜欢]"
    private List<String> rows(RecyclerView rv) throws Exception {
        // Advances first so adapter changes are laid out before the children are read.
        advance(100);
        List<String> rows = new ArrayList<>();
        int playing = home.getColor(R.color.app_color);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView name = rv.getChildAt(i).findViewById(R.id.tv_list_name);
            TextView artist = rv.getChildAt(i).findViewById(R.id.tv_list_artist);
            // The name text and artist text are joined with nothing between them; the dash in "s0
            // — a" comes from the artist view's text.
            rows.add(name.getText() + "" + artist.getText() + (name.getCurrentTextColor() == playing ? " 标出" : "")
                    + (rv.getChildAt(i).findViewById(R.id.iv_list_close).getVisibility() == View.VISIBLE ? " 删除" : "")
                    + (liked(rv, i) ? " 喜欢" : ""));
        }
        return rows;
    }

    @Test
    public void rowsAreTheQueueAndATappedRowPlays() throws Exception {
        File data = tmp.newFolder();
        home = HomeSupport.openHome(data);
        PlayControlImpl pc = ModMgr.getPlayControl();
        MusicList list = HomeSupport.queue(60000, 60000, 60000);
        // Three one-minute songs, starting at index 1, so s1 is the row that gets marked.
        pc.play(list, 1);
        waitFor(() -> pc.getStatus() == PlayProxy.Status.PLAYING);
        RecyclerView rv = openList();
        assertEquals("[s0 — a 删除, s1 — a 标出 删除, s2 — a 删除]", rows(rv).toString());

        // Deleting row 0 removes s0 from the queue itself (size 2); the mark stays on s1, which is
        // now row 0.
        rv.getChildAt(0).findViewById(R.id.iv_list_close).performClick();
        assertEquals("[s1 — a 标出 删除, s2 — a 删除]", rows(rv).toString());
        assertEquals(2, list.size());
        // Row 1 is now s2, so tapping it makes index 1 the playing song.
        rv.getChildAt(1).performClick();
        waitFor(() -> pc.getStatus() == PlayProxy.Status.PLAYING && pc.getNowPlayMusicIndex() == 1);
        assertEquals("[s1 — a 删除, s2 — a 标出 删除]", rows(rv).toString());

        // 电台队列（不给删除）里的歌放不了：没有正在播放的歌，行照样显示
        list = HomeSupport.queue(60000);
        // Deleting the only wav makes the song impossible to play; radio rows have no delete icon
        // and still show with no row marked.
        new File(data, "0.wav").delete();
        TemporaryRadioPlayListManager.getInstance().clearAndInsert(list.toList());
        pc.play(TemporaryRadioPlayListManager.getInstance().getTemporaryPlayList(), 0);
        waitFor(() -> pc.getNowPlayingMusic() == null);
        assertEquals("[s0 — a]", rows(openList()).toString());
    }

    @Test
    public void playingRowShowsTheLikeOfTheServiceAndOfThePage() throws Exception {
        File data = tmp.newFolder();
        home = HomeSupport.openHome(data);
        UserInfoManager.getInstance().saveUserInfo("{\"uid\":7,\"token\":\"t\"}");
        PlayControlImpl pc = ModMgr.getPlayControl();
        MusicList list = HomeSupport.queue(60000, 60000);
        long s1 = list.get(1).getMid();
        // Each likes row is uid, a tab and a mid; both songs are liked by user 7, yet only the
        // playing row shows a heart.
        Files.write(new File(data, "likes").toPath(), ("7\t" + list.get(0).getMid() + "\n7\t" + s1 + "\n").getBytes(StandardCharsets.UTF_8));
        pc.play(list, 1);
        waitFor(() -> pc.getStatus() == PlayProxy.Status.PLAYING);
        RecyclerView rv = openList();
        // The heart shows once the service has answered, so the test waits for it.
        waitFor(() -> liked(rv, 1));
        assertEquals("[s0 — a 删除, s1 — a 标出 删除 喜欢]", rows(rv).toString());

        // 点心交给页面；页面取消收藏后回答collectionResult
        WXSDKInstance page = WXSDKManager.getInstance().getAllInstanceMap().values().iterator().next();
        rv.getChildAt(1).findViewById(R.id.iv_list_like).performClick();
        // The click is handed to the page as global event tempListCollection, with type 0 and the
        // song's mid.
        assertTrue(page.getOutput().toString(), page.getOutput().get(0).startsWith(
                "global tempListCollection {\"msg\":\"\",\"data\":{\"type\":0,\"data\":{\"mid\":" + s1 + ","));
        // The page's answer isLike false clears the heart on the playing row.
        new KwToolModule().collectionResult("{\"rid\":" + s1 + ",\"isLike\":false}");
        assertEquals("[s0 — a 删除, s1 — a 标出 删除]", rows(rv).toString());
        // 换了一首歌：问服务这一首
        pc.play(list, 0);
        // Switching songs asks the service about s0, which the likes file marks as liked.
        waitFor(() -> pc.getNowPlayMusicIndex() == 0 && liked(rv, 0));
    }
}
