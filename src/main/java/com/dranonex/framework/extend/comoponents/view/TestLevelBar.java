/*
 * Static test helpers for a level bar, a blurred image and a spinning view; most do nothing unless
 * isTest is set. testAnim inserts a KwLevelBarView into the activity_main layout, feeds it a
 * LevelUpgradeBean built with Gson, and wires its level-head click to startTestAnim. startTestAnim
 * reloads the data and increments clickCount. testBlurImage reads the parity of clickCount to
 * choose between a blurred and a plain image load, so head clicks change what it shows. testStart
 * spins any view and ignores the flag.
 */
package com.dranonex.framework.extend.comoponents.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dranonex.framework.R;
import com.dranonex.framework.bean.LevelUpgradeBean;
import com.dranonex.framework.utils.BMHookGlide;
import com.dranonex.framework.utils.BackGroundUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taobao.weex.utils.WXViewUtils;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class TestLevelBar{
	
	/**
	 * Checked by testAnim, its click listener and testBlurImage; testStart does not check it. It
	 * defaults to false, so those methods return at once until it is set.
	 */
	public static boolean isTest;

	public static void testAnim(final View view) {
		if (!isTest) return;
		
		RelativeLayout main = view.findViewById(R.id.activity_main);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.topMargin = WXViewUtils.dip2px(150);
		final KwLevelBarView levelBarView = new KwLevelBarView(view.getContext());
		
		// Index 1 makes the bar the second child, so it draws above the child at index 0 and below
		// any later children.
		main.addView(levelBarView, 1,params);

		levelBarView.setVisibility(View.VISIBLE);
		view.findViewById(R.id.level_progressbar);
		levelBarView.setVisibility(View.VISIBLE);
		
		JsonParser parser = new JsonParser();
		JsonObject json = (JsonObject) parser.parse((String) null);
		
		Gson gson = new Gson();
		LevelUpgradeBean levelUpgradeBean = gson.fromJson(json, LevelUpgradeBean.class);
		levelBarView.setData(levelUpgradeBean,null,null);
		levelBarView.setLevelHeadOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//点击启动更新动画
				if (!isTest) return;
				startTestAnim(levelBarView);
			}
		});
	}

	public static void testStart(View source){
		// The 0.5 self-relative pivots spin the view about its centre; a repeat count of 1000
		// gives 1001 runs in total.
		RotateAnimation rotate = new RotateAnimation(0.0f, 360.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setRepeatCount(1000);//设置动画执行的次数 
		
		if (source != null) {
			source.startAnimation(rotate);
		}
		
	}

	/**
	 * Starts odd, so testBlurImage takes the plain branch until the first head click raises it to
	 * 2.
	 */
	static int clickCount = 1;
	private static void startTestAnim(KwLevelBarView levelBarView) {
		JsonParser parser = new JsonParser();
		JsonObject json = (JsonObject) parser.parse("");
		
		Gson gson = new Gson();
		LevelUpgradeBean levelUpgradeBean = gson.fromJson(json, LevelUpgradeBean.class);
		levelBarView.setData(levelUpgradeBean,null, null);
		
		// Each click flips the parity that testBlurImage reads.
		clickCount ++;
	}

	public static void testBlurImage(Context context,ImageView imageView,View view1,View view2){

		if (!isTest) return;
		
	    // The 8dp radius is converted to pixels and shared by both backgrounds.
	    int radius = WXViewUtils.dip2px(8);
	    
	    int demo_card_white_bg = R.drawable.demo_card_white_bg;
		// An even count means blur: after one click clickCount is 2 and 2 % 2 == 0 gives the
		// blurred load; after two clicks it is 3 and gives the plain load.
		if (clickCount % 2 == 0) {
			
			// In the wasabeef library the arguments are blur radius 100 and sampling 2, which
			// downscales the bitmap by half before blurring.
			MultiTransformation multi = new MultiTransformation<>(
				new BlurTransformation(100, 2)
			);
			
			RequestOptions options = RequestOptions.bitmapTransform(multi)
			 .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
			 .placeholder(demo_card_white_bg);
		
			BMHookGlide.load(context,R.drawable.pic_demo).apply(options).into(imageView);
		}else{
			
			RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(demo_card_white_bg);

			
			BMHookGlide.load(context, R.drawable.pic_demo).apply(options).into(imageView);
			
			// Only odd counts reach this branch, for example 1 gives case 1, 3 gives 0 and falls
			// to default, and 5 gives case 2.
			switch (clickCount % 3){
				case 2:
					view1.setBackground(BackGroundUtil.getThirdHTopToBottomRectDrawable(radius, 0x1264F1, 0xFF1264F1));
					break;
				case 1:
				default:
					view1.setBackground(BackGroundUtil.getThirdHTopToBottomRectDrawable(radius, 0x1264F1, 0xFF1264F1));
				break;
			}
		}
		
		// Runs on every call after either branch, with the same colour at both ends of the
		// gradient.
		view2.setBackground(BackGroundUtil.getRectTopToBottomDrawable(radius, context.getResources().getColor(R.color.kw_common_cl_black_alpha_5), context.getResources().getColor(R.color.kw_common_cl_black_alpha_5)));
	}
}
