/*
 * Wraps a string in a new SpannableString carrying a single style span over the character range
 * start to end, one helper per span kind. Every span uses SPAN_EXCLUSIVE_EXCLUSIVE, so text later
 * inserted at either edge stays unstyled. Each call returns a fresh object, which callers can join
 * with the builder from getSpannableStringBuilder. Indices outside the content make setSpan throw
 * IndexOutOfBoundsException.
 */
package com.dranonex.framework.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.ScaleXSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;

/**
 * 部分样式
 */

public class TextViewUtil {
    public SpannableStringBuilder getSpannableStringBuilder() {
        // A new empty builder for appending several returned SpannableStrings into one styled
        // text.
        return new SpannableStringBuilder();
    }

    /**
     * 使用像素px设置文本大小
     */
    public SpannableString getSizeSpanUsePx(Context context, String content, int start, int end, int sizes) {
        SpannableString spannableString = new SpannableString(content);
        // The one-argument constructor treats sizes as raw pixels, so the rendered size does not
        // adapt to screen density.
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(sizes);
        // The range is half-open: with content "Hello", start 0 and end 2 style only "He".
        spannableString.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 使用像素dp设置文本大小
     */
    public SpannableString getSizeSpanUseDip(Context context, String content, int start, int end, int sizes) {
        SpannableString spannableString = new SpannableString(content);
        // true makes the size count in dip, so the platform scales it by density when drawing.
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(sizes,true);
        spannableString.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 将sp值转换成像素值设置大小
     */
    public SpannableString getSizeSpanSpToPx(Context context, String content, int start, int end, int sizes) {
        SpannableString spannableString = new SpannableString(content);
        // Converted up front, so the resulting px size follows the user's font scale as it is when
        // the call is made.
        int size = sp2px(context, sizes);
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(size);
        spannableString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 相对与原来的字体大小放大多少倍字体大小
     */
    public SpannableString getRelativeSizeSpan(Context context, String content, int start, int end, float proportion) {
        SpannableString spannableString = new SpannableString(content);
        // The multiplier applies to the surrounding text size; for example, 1.5f draws the range
        // at 150%.
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(proportion);
        spannableString.setSpan(relativeSizeSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 设置字体样式
     */
    public SpannableString getTypeFaceSpan(Context context, String content, int start, int end, String family) {
        SpannableString spannableString = new SpannableString(content);
        // The family is a font family name such as "monospace" or "serif".
        TypefaceSpan typefaceSpan = new TypefaceSpan(family);
        spannableString.setSpan(typefaceSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 风格样式的文本
     */
    public SpannableString getStyleSpan(Context context, String content, int start, int end, int style) {
        SpannableString spannableString = new SpannableString(content);
        // style takes android.graphics.Typeface constants such as BOLD or ITALIC.
        StyleSpan styleSpan = new StyleSpan(style);
        spannableString.setSpan(styleSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 下划线样式
     */
    public SpannableString getUnderLineSpan(Context context, String content, int start, int end) {
        SpannableString spannableString = new SpannableString(content);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        spannableString.setSpan(underlineSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 删除线
     */
    public SpannableString getDeleteLineSpan(Context context, String content, int start, int end) {
        SpannableString spannableString = new SpannableString(content);
        StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
        spannableString.setSpan(strikethroughSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 设置上标
     */
    public SpannableString getSuperscriptSpan(Context context, String content, int start, int end) {
        SpannableString spannableString = new SpannableString(content);
        SuperscriptSpan superscriptSpan = new SuperscriptSpan();
        spannableString.setSpan(superscriptSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 横向缩放文本，以字符为单位进行缩放
     *
     * @param proportion 缩放几倍
     */
    public SpannableString getScaleSpan(Context context, String content, int start, int end, float proportion) {
        SpannableString spannableString = new SpannableString(content);
        // Only the width is scaled; 2.0f draws each glyph twice as wide at the same height.
        ScaleXSpan scaleXSpan = new ScaleXSpan(proportion);
        spannableString.setSpan(scaleXSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 下标设置
     */
    public SpannableString getSubscriptSpan(Context context, String content, int start, int end) {
        SpannableString spannableString = new SpannableString(content);
        SubscriptSpan subscriptSpan = new SubscriptSpan();
        spannableString.setSpan(subscriptSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 设置背景颜色
     *
     * @param color   颜色
     */
    public SpannableString getBackGroundColorSpan(Context context, String content, int start, int end, int color) {
        SpannableString spannableString = new SpannableString(content);
        // color is a packed ARGB int; an alpha byte of 0 makes the background invisible.
        BackgroundColorSpan colorSpan = new BackgroundColorSpan(color);
        spannableString.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public SpannableString getBackGroundColorSpan(Context context, String content, int start, int end, String color) {
        SpannableString spannableString = new SpannableString(content);
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException for unknown strings.
        BackgroundColorSpan colorSpan = new BackgroundColorSpan(Color.parseColor(color));
        spannableString.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 设置前景颜色
     */
    public SpannableString getForegroundColorSpan(Context context, String content, int start, int end, int color) {
        SpannableString spannableString = new SpannableString(content);
        // As with the background overload, color is a packed ARGB int.
        ForegroundColorSpan foreColor = new ForegroundColorSpan(color);
        spannableString.setSpan(foreColor, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public SpannableString getForegroundColorSpan(Context context, String content, int start, int end, String color) {
        SpannableString spannableString = new SpannableString(content);
        // Same parsing rules, and the same exception on a bad string, as the String background
        // overload.
        ForegroundColorSpan foreColor = new ForegroundColorSpan(Color.parseColor(color));
        spannableString.setSpan(foreColor, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public int sp2px(Context context, float spValue) {
        // applyDimension multiplies spValue by the display's scaled density, which includes the
        // user's font scale, and the int cast truncates. For example, 10.5 px becomes 10.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.getResources().getDisplayMetrics());
    }

}
