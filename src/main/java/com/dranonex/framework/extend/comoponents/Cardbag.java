/*
 * A Weex component whose host view is a Lottie animation of the card bag. It sets up a SoundPool
 * when the host view is created. Other code uses getCardBagIconPosition as the target for a flying
 * card, then calls playLottiesMusic when it arrives. Both methods and destroy need
 * initComponentHostView to have run first, because that is where mSoundPool and the host view are
 * created.
 */
package com.dranonex.framework.extend.comoponents;

import android.content.Context;
import android.media.SoundPool;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.dranonex.framework.R;
import com.dranonex.framework.utils.DataHelper;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

/**
 * 卡包图标：翻到的卡飞进这里，到时播放卡包动画和声音
 */
public class Cardbag extends WXComponent<LottieAnimationView> {
    SoundPool mSoundPool;
    private int mSoundId;

    public Cardbag(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
        // Stores this component's ref in the shared DataHelper instance; a newer Cardbag replaces
        // it there.
        DataHelper.sInstance.setRef(getRef());
    }

    @Override
    protected LottieAnimationView initComponentHostView(@NonNull Context context) {
        LottieAnimationView view = new LottieAnimationView(context);
        view.setAnimation("lottie/card/card_bag.json");
        mSoundPool = new SoundPool.Builder().build();
        // SoundPool.load works asynchronously, so a play call made before loading finishes
        // produces no sound.
        mSoundId = mSoundPool.load(context, R.raw.card_bag, 1);
        return view;
    }

    /**
     * 卡包图标中心在屏幕上的位置
     */
    public int[] getCardBagIconPosition() {
        // getLocationOnScreen gives the top-left corner, and half the size is added to get the
        // centre. For example, a view at (100, 400) that is 80 by 60 gives (140, 430). Before
        // layout the width and height are 0, so the result is just the corner.
        int[] position = new int[2];
        getHostView().getLocationOnScreen(position);
        position[0] += getHostView().getWidth() / 2;
        position[1] += getHostView().getHeight() / 2;
        return position;
    }

    public void playLottiesMusic() {
        getHostView().playAnimation();
        // Plays at full left and right volume, priority 1, no repeat (loop 0) and normal rate.
        mSoundPool.play(mSoundId, 1, 1, 1, 0, 1);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Releasing frees the native sound resources, and mSoundPool cannot be played after this.
        mSoundPool.release();
    }
}
