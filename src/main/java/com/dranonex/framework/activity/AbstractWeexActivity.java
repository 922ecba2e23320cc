/*
 * Hosts one Weex page in a fragment inside a shareable activity. The page comes from the url
 * extra. Without that extra the activity is the home page, which alone keeps the styled play bar
 * and loads the stored home_page value, falling back to the home_page string resource.
 */
package com.dranonex.framework.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dranonex.framework.R;
import com.dranonex.framework.extend.module.PlayBarStyle;
import com.dranonex.framework.fragment.MainWeexFragment;
import com.dranonex.framework.manager.impl.ModalManager;
import com.dranonex.framework.view.CustomerPlayBarView;
import com.tencent.mmkv.MMKV;

/**
 * 承载Weex页面的界面（能分享）：页面由Intent的url给出，没有时是首页（设置home_page）
 */
public abstract class AbstractWeexActivity extends ShareActivity {
    public static final String PAGE_URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        CustomerPlayBarView bar = findViewById(R.id.play_bar);
        if (isHomePage()) {
            PlayBarStyle.ButtonOption button = new PlayBarStyle.ButtonOption();
            button.activeColor = getString(R.string.play_bar_active_color);
            button.color = getString(R.string.play_bar_color);
            // One ButtonOption serves both play button arguments and the play list button.
            bar.initPlayButton(button, button);
            bar.initPlayList(button);
            bar.initPage(getString(R.string.play_bar_title_color), getString(R.string.play_bar_subtitle_color));
        } else {
            // 播放条只在首页（每个播放条都会计听歌时长）
            ((ViewGroup) bar.getParent()).removeView(bar);
        }
        // Only on first creation: after recreation the fragment manager restores the existing
        // fragment, and replacing it again would reload the page.
        if (savedInstanceState == null) {
            String url = isHomePage() ? MMKV.defaultMMKV().decodeString("home_page") : getIntent().getStringExtra(PAGE_URL);
            getSupportFragmentManager().beginTransaction().replace(R.id.weex_container,
                    MainWeexFragment.newInstance(url != null ? url : getString(R.string.home_page))).commitNow();
        }
    }

    public View getRootView() {
        return findViewById(R.id.activity_main);
    }

    public boolean isHomePage() {
        // Any url extra, even an empty string, makes the activity a non-home page.
        return getIntent().getStringExtra(PAGE_URL) == null;
    }

    public void showLoading(boolean show) {
        if (show) {
            ModalManager.BmLoading.showLoading(this, null);
        } else {
            ModalManager.BmLoading.dismissLoading();
        }
    }
}
