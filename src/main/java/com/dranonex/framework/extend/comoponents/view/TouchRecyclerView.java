/*
 * A RecyclerView that shuts out touch input while disabled: dispatch reports each event as
 * unhandled, and interception and touch handling claim it without acting on it. When enabled,
 * every call falls through to RecyclerView.
 */
package com.dranonex.framework.extend.comoponents.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class TouchRecyclerView extends RecyclerView {
	public TouchRecyclerView(Context context) {
		super(context);
	}
	
	public TouchRecyclerView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TouchRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Returning false before super means neither children nor this list see the event, and the
		// parent treats it as unhandled.
		if (!isEnabled()){
			return false;
		}
		
		return super.dispatchTouchEvent(event);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (!isEnabled()){
			// True keeps the event from child views.
			return true;
		}
		
		return super.onInterceptTouchEvent(e);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (!isEnabled()){
			return true;
		}
		
		return super.onTouchEvent(e);
	}
}
