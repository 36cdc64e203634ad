package com.qf.mybf.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * 按 "drawable://资源id" 显示资源图片: ImageView 设为图片, 其他控件设为铺满的背景
 */
public class LImageLoaderUtils {

    private static final String DRAWABLE_PREFIX = "drawable://";
    private static LImageLoaderUtils instance = null;

    public static LImageLoaderUtils getInstance() {
        if (instance == null) {
            instance = new LImageLoaderUtils();
        }
        return instance;
    }

    private LImageLoaderUtils() {
    }

    public void displayFillView(Context context, String uri, View view) {
        if (uri == null || !uri.startsWith(DRAWABLE_PREFIX)) {
            throw new IllegalArgumentException("not a drawable uri: " + uri);
        }
        int resId = Integer.parseInt(uri.substring(DRAWABLE_PREFIX.length()));
        // FIT_XY stretches the image to the view without keeping its aspect ratio, matching how a
        // background fills a plain view.
        if (view instanceof ImageView) {
            ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
            ((ImageView) view).setImageResource(resId);
        } else {
            view.setBackgroundResource(resId);
        }
    }
}
