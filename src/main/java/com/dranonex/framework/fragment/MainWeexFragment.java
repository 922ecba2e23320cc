/*
 * Renders one Weex page inside a fragment and passes the host's lifecycle on to it. newInstance
 * stores the page reference in the arguments. onCreateView reads it back, loads the page source
 * and renders it into a vertical LinearLayout placed under a centered, hidden ProgressBar in a
 * FrameLayout. The WXSDKInstance is created only in onCreateView, so showLoading and the lifecycle
 * overrides rely on the view having been created first. Each change in the page container's height
 * is posted as a sticky ScreenHeiBean carrying the instance id.
 */
package com.dranonex.framework.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.dranonex.framework.manager.impl.dispatcher.bean.ScreenHeiBean;
import com.taobao.weex.WXSDKInstance;

import org.greenrobot.eventbus.EventBus;

/**
 * 渲染一个页面：url是assets/pages下的页面名或页面文件的路径；把界面的生命周期转给页面
 */
public class MainWeexFragment extends Fragment {
    /**
     * Created in onCreateView; every lifecycle override below dereferences it.
     */
    private WXSDKInstance mWXSDKInstance;
    private View mLoading;

    public static MainWeexFragment newInstance(String url) {
        MainWeexFragment fragment = new MainWeexFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(requireContext());
        LinearLayout page = new LinearLayout(requireContext());
        page.setOrientation(LinearLayout.VERTICAL);
        root.addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mLoading = new ProgressBar(requireContext());
        mLoading.setVisibility(View.GONE);
        root.addView(mLoading, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        String url = requireArguments().getString("url");
        // A leading '/' means an absolute file path; anything else is a page name, e.g. "home"
        // reads assets/pages/home.page.
        String bundle = url.startsWith("/") ? FileIOUtils.readFile2String(url)
                : ResourceUtils.readAssets2String("pages/" + url + ".page");
        mWXSDKInstance = new WXSDKInstance(requireActivity());
        mWXSDKInstance.setFragment(this);
        // A source that could not be read arrives here as null and is rendered as an empty string.
        mWXSDKInstance.render(bundle == null ? "" : bundle, page);
        // 页面容器排好或高度变了：告诉页面（KwToolModule.getContainerHei）
        page.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // Only a changed height is posted. On the first layout the old height is 0, so any
            // non-zero height counts as a change.
            if (bottom - top != oldBottom - oldTop) {
                // Sticky, so a subscriber that registers after the layout still gets the most
                // recent height.
                EventBus.getDefault().postSticky(new ScreenHeiBean(mWXSDKInstance.getInstanceId(), bottom - top));
            }
        });
        return root;
    }

    public void showLoading(boolean show) {
        mLoading.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        mWXSDKInstance.onActivityResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mWXSDKInstance.onActivityPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mWXSDKInstance.onActivityStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The page is destroyed together with the view, and a recreated view gets a fresh instance
        // from onCreateView.
        mWXSDKInstance.onActivityDestroy();
    }
}
