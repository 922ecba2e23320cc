/*
 * Single entry point for image loads. Each load starts a Glide request bound to the given
 * context's lifecycle and returns the builder, which the caller still has to send into a target.
 */
package com.dranonex.framework.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

/**
 * 图片都经这里交给Glide
 */
public final class BMHookGlide {
    private BMHookGlide() {
    }

    public static RequestBuilder<Drawable> load(Context context, String url) {
        return Glide.with(context).load(url);
    }

    public static RequestBuilder<Drawable> load(Context context, int resId) {
        return Glide.with(context).load(resId);
    }
}
