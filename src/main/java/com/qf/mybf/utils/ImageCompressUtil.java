/*
 * Makes a downscaled JPEG copy of an image. A bounds-only decode first picks a power-of-two sample
 * size. The sampled bitmap is then scaled so that its long side is at most MAX_SIDE and written at
 * QUALITY. The source file is never changed, and each call writes a new file named from the
 * current time and a random number.
 */
package com.qf.mybf.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片压缩: 把原图缩放后另存为 JPEG 副本, 原图不动
 */
public class ImageCompressUtil {

    private static final int MAX_SIDE = 1280; // 长边最大像素
    private static final int QUALITY = 80;

    /**
     * @param dirName 副本目录名: feedback 在 Documents 下(FeedBackActivity 拍照与清理的目录),
     *                其余(如 releaseTask)在应用外部缓存目录下
     * @param path    原图路径
     * @return 副本文件; 原图无法解码时为原样复制的副本
     */
    public static File getimage(Context context, String dirName, String path) {
        // These external directory calls return null when external storage is unavailable, which
        // is why the internal cache is the fallback.
        File root = "feedback".equals(dirName) ? context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) : context.getExternalCacheDir();
        if (root == null) {
            root = context.getCacheDir();
        }
        File dir = new File(root, dirName);
        dir.mkdirs();
        File out = new File(dir, "img_" + System.currentTimeMillis() + "_" + (int) (Math.random() * 10000) + ".jpg");

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // Doubles the sample while one more halving would still leave the long side at MAX_SIDE or
        // more. A 5000 px side gives 2500 at sample 1, so the sample becomes 2; 5000/4 = 1250 is
        // below 1280, so decoding happens at 2500. If the bounds decode fails, outWidth is -1 and
        // the sample stays 1.
        while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        try (OutputStream os = new FileOutputStream(out)) {
            if (bitmap != null) {
                int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
                if (side > MAX_SIDE) {
                    // A 2500x1875 bitmap gives a scale of 0.512 and comes out at 1280x960.
                    float scale = (float) MAX_SIDE / side;
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                            Math.round(bitmap.getHeight() * scale), true);
                    // createScaledBitmap may return the same object when the size is unchanged, so
                    // the source is recycled only when it is a different bitmap.
                    if (scaled != bitmap) {
                        bitmap.recycle();
                        bitmap = scaled;
                    }
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os);
                bitmap.recycle();
            } else {
                // Input that cannot be decoded is copied byte for byte, so the .jpg name may not
                // match the content.
                try (InputStream is = new FileInputStream(path)) {
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        os.write(buf, 0, len);
                    }
                }
            }
        } catch (Exception e) {
            // Only the trace is printed here, and out is still returned, possibly empty or
            // missing.
            e.printStackTrace();
        }
        return out;
    }
}
