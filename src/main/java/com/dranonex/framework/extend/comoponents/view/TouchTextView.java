/*
 * A TextView whose touch result comes from a TouchViewProxy that every constructor builds and
 * initialises; tap settings are forwarded to that proxy, and hide() fades the view out.
 */
package com.dranonex.framework.extend.comoponents.view;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class TouchTextView extends TextView {

	TouchViewProxy proxy;
	public TouchTextView(Context context) {
		super(context);
		init();
	}

	public TouchTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TouchTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	private void init() {
		proxy = new TouchViewProxy(this);
		proxy.init();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Super still runs so TextView's own handling happens, but its result is dropped whenever
		// a proxy exists.
		boolean eventOri =  super.onTouchEvent(event);
		if (proxy != null) {
			return this.proxy.onTouchEvent(event);
		}
		return eventOri;
	}
	
	public void setEnableTap(boolean b) {
		if (proxy != null)
			proxy.setEnableTap(b);
	}
	

	public void setITap(TouchViewProxy.ITap iTap) {
		if (proxy != null)
			proxy.setITap(iTap);
	}

	public void hide(){
		// Fades from opaque to transparent over 250 ms; visibility is unchanged, so the view still
		// takes touches.
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
		objectAnimator.setDuration(250);
		objectAnimator.start();
	}
}
