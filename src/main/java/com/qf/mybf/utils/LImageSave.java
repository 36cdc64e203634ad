package com.qf.mybf.utils;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 保存图片到系统相册(Pictures 目录): 网址先下载, 本地路径直接复制; 在子线程执行, 结果以 Toast 提示
 */
public class LImageSave {

    /**
     * Created on first use; it holds no state, so one instance serves every call.
     */
    private static LImageSave instance = null;

    public static LImageSave getInstance() {
        if (instance == null) {
            instance = new LImageSave();
        }
        return instance;
    }

    private LImageSave() {
    }

    public void saveImage(Context context, final String url) {
        // The application context is used so the worker thread does not keep the calling Activity
        // alive, and so the Toast can still show after that Activity is gone.
        final Context app = context.getApplicationContext();
        // The worker thread has no looper, so the Toast is posted to the main looper through this
        // handler.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String saved = null;
                try {
                    // Any exception leaves saved null, which produces the failure message.
                    saved = save(app, url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On Q and later the location shown is relative, e.g. "Pictures/IMG_<millis>.jpg";
                // below Q it is the absolute file path.
                final String msg = saved != null ? "图片已保存至" + saved : "图片保存失败";
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(app, msg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }).start();
    }

    /**
     * @return 保存位置
     */
    private String save(Context context, String url) throws Exception {
        // The file name comes from the current time in milliseconds, with a .jpg suffix.
        String name = "IMG_" + System.currentTimeMillis() + ".jpg";
        HttpURLConnection conn = null;
        InputStream is;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            // Network source: 10 s to connect and 20 s per read. Opening the input stream sends
            // the request, so an HTTP or connect error throws here, before the try.
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            is = conn.getInputStream();
        } else {
            is = new FileInputStream(url.startsWith("file://") ? Uri.parse(url).getPath() : url);
        }
        // Everything after the stream is opened is inside try/finally, so a failed write still
        // closes the stream and disconnects.
        try {
            // From API 29 the image is written through a MediaStore row instead of a file path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                // RELATIVE_PATH places the new row in the Pictures folder of shared storage.
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // The bytes are written through the content resolver's stream for the inserted
                // uri.
                try (OutputStream os = context.getContentResolver().openOutputStream(uri)) {
                    copy(is, os);
                }
                return Environment.DIRECTORY_PICTURES + "/" + name;
            }
            // Below Q the file goes straight into the public Pictures directory. The mkdirs result
            // is not checked; a missing directory surfaces as an exception from FileOutputStream.
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            File file = new File(dir, name);
            try (OutputStream os = new FileOutputStream(file)) {
                copy(is, os);
            }
            // The scan makes the new file visible to gallery apps; no callback is requested.
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
            return file.getAbsolutePath();
        } finally {
            is.close();
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void copy(InputStream is, OutputStream os) throws Exception {
        // Copies in 8 KB chunks until read returns -1. Neither stream is closed here; save's try
        // blocks do that.
        byte[] buf = new byte[8192];
        int len;
        while ((len = is.read(buf)) != -1) {
            os.write(buf, 0, len);
        }
    }
}
