/*
 * Image loader for the Matisse picker that uses Glide to load the picked image into the given
 * ImageView.
 */
package com.qf.mybf.chat;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zhihu.matisse.engine.ImageEngine;

/**
 * 图片选择器的加载引擎：用 Glide 4 按给定尺寸加载图片
 */
public class Glide4Engine implements ImageEngine {

    @Override
    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        // Scales the decode to resizeX by resizeY and then fits it inside the view without
        // cropping.
        Glide.with(context)
                .load(uri)
                .apply(new RequestOptions().override(resizeX, resizeY).fitCenter())
                .into(imageView);
    }
}
