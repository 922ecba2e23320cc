/*
 * An ImageView that hands its press feedback to a TouchViewProxy. Every constructor builds the
 * proxy. Each click sends a lottery click log and then runs the proxy's shrink-and-restore
 * animation. The two setters forward to the proxy.
 */
package com.dranonex.framework.extend.comoponents.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dranonex.framework.log.LogHelper;

@SuppressLint("AppCompatCustomView")
public class TouchCardView extends ImageView {

	TouchViewProxy proxy;

	public TouchCardView(Context context) {
		super(context);
		init();
	}

	public TouchCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TouchCardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * Called from every constructor, so the proxy's animators exist before any click arrives.
	 */
	private void init() {
		proxy = new TouchViewProxy(this);
		proxy.init();
		setOnClickListener((v)->{
			LogHelper.sendLotteryLog(LogHelper.LotteryType.CLICK);
			proxy.onClick();
		});
	}

	public void setEnableTap(boolean b) {
		if (proxy != null)
			proxy.setEnableTap(b);
	}
	

	public void setITap(TouchViewProxy.ITap iTap) {
		if (proxy != null)
			proxy.setITap(iTap);
	}

}
