package com.dranonex.framework.activity;

import static cn.zenrevik.player.TestSupport.advance;
import static cn.zenrevik.player.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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
    }

    private RecyclerView openList() throws Exception {
        home.findViewById(R.id.play_bar).findViewById(R.id.tv_play_list).performClick();
        Intent started = shadowOf(home.getApplication()).getNextStartedActivity();
        return HomeSupport.show(PlayListActivity.class, started).findViewById(R.id.rv_play_list);
    }

    // 每行 "歌名 歌手 [标出] [删除]"
    private List<String> rows(RecyclerView rv) throws Exception {
        advance(100);
        List<String> rows = new ArrayList<>();
        int playing = home.getColor(R.color.app_color);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView name = rv.getChildAt(i).findViewById(R.id.tv_list_name);
            TextView artist = rv.getChildAt(i).findViewById(R.id.tv_list_artist);
            rows.add(name.getText() + "" + artist.getText() + (name.getCurrentTextColor() == playing ? " 标出" : "")
                    + (rv.getChildAt(i).findViewById(R.id.iv_list_close).getVisibility() == View.VISIBLE ? " 删除" : ""));
        }
        return rows;
    }

    @Test
    public void rowsAreTheQueueAndATappedRowPlays() throws Exception {
        File data = tmp.newFolder();
        home = HomeSupport.openHome(data);
        PlayControlImpl pc = ModMgr.getPlayControl();
        MusicList list = HomeSupport.queue(60000, 60000, 60000);
        pc.play(list, 1);
        waitFor(() -> pc.getStatus() == PlayProxy.Status.PLAYING);
        RecyclerView rv = openList();
        assertEquals("[s0 — a 删除, s1 — a 标出 删除, s2 — a 删除]", rows(rv).toString());

        rv.getChildAt(0).findViewById(R.id.iv_list_close).performClick();
        assertEquals("[s1 — a 标出 删除, s2 — a 删除]", rows(rv).toString());
        assertEquals(2, list.size());
        rv.getChildAt(1).performClick();
        waitFor(() -> pc.getStatus() == PlayProxy.Status.PLAYING && pc.getNowPlayMusicIndex() == 1);
        assertEquals("[s1 — a 删除, s2 — a 标出 删除]", rows(rv).toString());

        // 电台队列（不给删除）里的歌放不了：没有正在播放的歌，行照样显示
        list = HomeSupport.queue(60000);
        new File(data, "0.wav").delete();
        TemporaryRadioPlayListManager.getInstance().clearAndInsert(list.toList());
        pc.play(TemporaryRadioPlayListManager.getInstance().getTemporaryPlayList(), 0);
        waitFor(() -> pc.getNowPlayingMusic() == null);
        assertEquals("[s0 — a]", rows(openList()).toString());
    }
}
