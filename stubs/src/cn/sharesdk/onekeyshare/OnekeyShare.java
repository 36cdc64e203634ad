// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk, not served by any registry): show opens
// Android's share chooser (ACTION_SEND) with the text, link or image set, and reports to the
// callback on the main thread: onComplete once the chooser is open, onError if it can't be.
// A bitmap is shared as a PNG under the external cache dir "share/" through the app's FileProvider
// (<package>.fileprovider). Every call is logged.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * Unlike ShareSDK, whose OnekeyShare shows its own panel of platforms and reports onComplete after
 * the chosen platform finishes sharing, this stub opens Android's system chooser and reports
 * onComplete as soon as the chooser starts, so success here does not mean anything was shared.
 */
public class OnekeyShare {
    private static final String TAG = "ShareSDK";
    private static final int ACTION_SHARE = 9;

    private String title, titleUrl, text, imageUrl, url, site;
    private Bitmap imageData;
    private PlatformActionListener callback;

    /**
     * Only logs here, while ShareSDK uses this call to skip client single sign-on when
     * authorizing.
     */
    public void disableSSOWhenAuthorize() {
        Log.i(TAG, "OnekeyShare disableSSOWhenAuthorize");
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setImageData(Bitmap imageData) {
        this.imageData = imageData;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        Log.i(TAG, "OnekeyShare show title=" + title + " text=" + text + " url=" + url + " image=" + (imageData != null ? "bitmap" : imageUrl));
        final Platform platform = ShareSDK.getPlatform("SystemShare");
        Throwable error = null;
        try {
            Intent send = new Intent(Intent.ACTION_SEND);
            if (imageData != null) {
                File file = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(),
                        "share/share_" + System.currentTimeMillis() + ".png");
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    if (!imageData.compress(Bitmap.CompressFormat.PNG, 100, out)) throw new IOException("bitmap not written");
                }
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                send.setType("image/png");
                send.putExtra(Intent.EXTRA_STREAM, uri);
                send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                send.setType("text/plain");
            }
            // 文本 + 链接；都没有且无图片时分享图片地址
            String link = !TextUtils.isEmpty(url) ? url : titleUrl;
            String body = TextUtils.isEmpty(text) ? link : TextUtils.isEmpty(link) ? text : text + "\n" + link;
            if (TextUtils.isEmpty(body) && imageData == null) body = imageUrl;
            if (!TextUtils.isEmpty(body)) send.putExtra(Intent.EXTRA_TEXT, body);
            if (!TextUtils.isEmpty(title)) send.putExtra(Intent.EXTRA_SUBJECT, title);
            Intent chooser = Intent.createChooser(send, site);
            if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        } catch (Exception e) {
            Log.w(TAG, "OnekeyShare show failed", e);
            error = e;
        }
        final Throwable t = error;
        final PlatformActionListener cb = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "OnekeyShare -> " + (t == null ? "onComplete" : "onError"));
                if (cb == null) return;
                if (t == null) cb.onComplete(platform, ACTION_SHARE, new HashMap<String, Object>());
                else cb.onError(platform, ACTION_SHARE, t);
            }
        });
    }
}
