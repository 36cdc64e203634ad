/*
 * Thin singleton over Glide that loads a drawable resource or a local file into an ImageView, with
 * a circle crop for the round variant. Each call starts a new Glide request tied to the given
 * context, and the object itself keeps no state.
 */
package com.qf.mybf.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Glide 图片显示
 */
public class LGlideUtils {

    /**
     * Created on the first getInstance call; it only serves as the holder of the methods.
     */
    private static LGlideUtils instance = null;

    public static LGlideUtils getInstance() {
        if (instance == null) {
            instance = new LGlideUtils();
        }
        return instance;
    }

    private LGlideUtils() {
    }

    /**
     * 显示资源图片
     */
    public void displayImage(Context context, int resId, ImageView imageView) {
        Glide.with(context).load(resId).into(imageView);
    }

    /**
     * 显示本地文件图片
     */
    public void displayFileImage(Context context, String path, ImageView imageView) {
        // path must not be null, because the File constructor throws on null.
        Glide.with(context).load(new File(path)).into(imageView);
    }

    /**
     * 显示圆形的资源图片
     */
    public void displayCirImage(Context context, int resId, ImageView imageView) {
        // circleCropTransform scales the image to fill the view and crops it to a circle.
        Glide.with(context).load(resId).apply(RequestOptions.circleCropTransform()).into(imageView);
    }
}
