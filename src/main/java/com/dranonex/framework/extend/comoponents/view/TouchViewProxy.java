/*
 * Gives a target view press feedback: it shrinks to 90% over 50ms, springs back over 50ms and
 * reports each stage to an ITap. Both onClick and onTouchEvent start the shrink and post a delayed
 * restore, 200ms on the click path and 500ms on the touch path. tapIntercapt makes sure the
 * restore starts once per press, whichever of the timer, ACTION_UP or leaving the view comes
 * first. init must run before either entry point, because both start inAnim without a null check.
 * The Handler is built on the constructing thread's Looper.
 */
package com.dranonex.framework.extend.comoponents.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class TouchViewProxy {

	public interface ITap {
		void up(View view);
		void onPressed(View view);
		void onUpspring(View view);
	}
	
	/**
	 * Set to true once the restore for the current press has started. Each new press resets it.
	 */
	private boolean tapIntercapt = false;
	private boolean enableTap = true;
	public View targetView;
	ITap iTap;
	ObjectAnimator inAnim;
	ObjectAnimator outAnim;
	
	
	public TouchViewProxy(View view) {
		targetView = view;
	}

	public void setEnableTap(boolean b) {
		enableTap = b;
	}

	public void setITap(ITap iTap) {
		this.iTap = iTap;
	}

	public void init() {
		// Both axes go from 1 to 0.9, shrinking the view about its pivot.
		inAnim = ObjectAnimator.ofPropertyValuesHolder(targetView,
				PropertyValuesHolder.ofFloat("scaleX", 1f, 0.9f),PropertyValuesHolder.ofFloat("scaleY", 1f, 0.9f));
		inAnim.setDuration(50);
		inAnim.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		
		
		outAnim = ObjectAnimator.ofPropertyValuesHolder(targetView,
				PropertyValuesHolder.ofFloat("scaleX", 0.9f, 1f),PropertyValuesHolder.ofFloat("scaleY", 0.9f, 1f));
		outAnim.setDuration(50);
		outAnim.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Reported at the end of the restore, when the view is back at full scale.
				if (iTap != null) {
					iTap.onUpspring(targetView);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		
		
	}
	
	
	public void onClick(){
		if (!enableTap) {
			return;
		}
		tapIntercapt = false;
		if (iTap != null) {
			iTap.onPressed(targetView);
		}
		targetView.getLocationOnScreen(loc);
		inAnim.start();
		// mHandler is set at declaration, so this clears any restore still pending from an earlier
		// press and only the newest timer fires.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler.postDelayed(new Runnable() {
			public void run() {
				// Skipped if ACTION_UP or a move off the view already started the restore.
				if (!tapIntercapt) {
					tapIntercapt = true;
					if (outAnim != null) {
						outAnim.start();
					}
				}
			}
		}, 200);
	}
	public boolean onTouchEvent(MotionEvent event) {
		if (enableTap) { 
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				tapIntercapt = false;
				if (iTap != null) {
					iTap.onPressed(targetView);
				}
				targetView.getLocationOnScreen(loc);
				inAnim.start();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
				}
				mHandler.postDelayed(new Runnable() {
					public void run() {
						if (!tapIntercapt) {
							tapIntercapt = true;
							if (outAnim != null) {
								outAnim.start();
							}
						}
					}
				}, 500);
				break;
				
			// Lifting the finger restores at once unless the timer got there first.
			case MotionEvent.ACTION_UP:

				if (iTap != null) {
					iTap.up(targetView);
				}
				
				if (!tapIntercapt) {
					tapIntercapt = true;
					if (outAnim != null) {
						outAnim.start();
					}
				}
				break;
				
			case MotionEvent.ACTION_MOVE:
				if(tapIntercapt)
					break;

				// Coordinates are relative to the view, so for example x = -5 on a view 200 wide
				// means the finger has left it and the restore starts early.
				if(event.getX() < 0 || event.getX() > targetView.getWidth() || event.getY() < 0 || event.getY() > targetView.getHeight()){
					tapIntercapt = true;
					if (outAnim != null) {
						outAnim.start();
					}
				}
			}	
		}

		// Always consumes the event, even when taps are disabled, so the caller keeps getting MOVE
		// and UP for the gesture.
		return true;
	}
	
	int loc[] = new int[2];

	private Handler mHandler = new Handler();

	/**
	 * Each animator is null-checked, so this can be called before init.
	 */
	public void cancelAllAnim() {
		if (inAnim != null)
			inAnim.cancel();
		if (outAnim != null)
			outAnim.cancel();
	}
}
