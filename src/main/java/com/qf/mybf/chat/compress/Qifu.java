/*
 * Compresses images off the main thread through a fluent Builder. load() queues paths, other
 * setters configure the job, and launch() processes the queue on one background thread. Each image
 * is either returned unchanged or decoded at a reduced sample size and written as a JPEG file.
 * Every step reports to the compress listener on the main thread.
 */
package com.qf.mybf.chat.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片压缩:Qifu.with(context).load(path)...setCompressListener(l).launch()。
 * 在子线程逐张压缩,回调在主线程。GIF、空路径、小于 ignoreBy(KB) 的图片以及 filter 不接受的图片原样返回;
 * 其余按采样率缩小后以 JPEG 写入 targetDir,文件名取自 OnRenameListener。
 */
public class Qifu {
    /** 压缩后长边不超过此像素 */
    private static final int MAX_SIDE = 1280;
    /**
     * JPEG quality on the 0–100 scale used for every written file.
     */
    private static final int JPEG_QUALITY = 60;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final List<InputStreamProvider> providers = new ArrayList<>();
        /**
         * Threshold in KB: with the default 100, files of 102400 bytes or less are returned
         * unchanged.
         */
        private int leastCompressSize = 100;
        private String targetDir;
        private CompressionPredicate predicate;
        private OnRenameListener renameListener;
        private OnCompressListener compressListener;
        /**
         * Bound to the main looper so every listener call runs on the UI thread.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        Builder(Context context) {
            this.context = context;
        }

        /**
         * Each call appends a path, and launch handles paths in the order they were added.
         */
        public Builder load(final String path) {
            providers.add(new InputStreamProvider() {
                @Override
                public InputStream open() throws IOException {
                    return new FileInputStream(path);
                }

                @Override
                public String getPath() {
                    return path;
                }
            });
            return this;
        }

        public Builder ignoreBy(int sizeKb) {
            this.leastCompressSize = sizeKb;
            return this;
        }

        public Builder setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        public Builder filter(CompressionPredicate predicate) {
            this.predicate = predicate;
            return this;
        }

        public Builder setRenameListener(OnRenameListener listener) {
            this.renameListener = listener;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.compressListener = listener;
            return this;
        }

        /**
         * A single thread works through providers one by one; for each it posts onStart and then
         * either onSuccess or onError, and all posts go through the same Handler, so callbacks
         * arrive in that order. A failure on one image does not stop the rest.
         */
        public void launch() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (final InputStreamProvider provider : providers) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (compressListener != null) compressListener.onStart();
                            }
                        });
                        try {
                            final File result = compress(provider);
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    if (compressListener != null) compressListener.onSuccess(result);
                                }
                            });
                        } catch (final Exception e) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    if (compressListener != null) compressListener.onError(e);
                                }
                            });
                        }
                    }
                }
            }).start();
        }

        private void post(Runnable r) {
            mainHandler.post(r);
        }

        private File compress(InputStreamProvider provider) throws IOException {
            String path = provider.getPath();
            // An empty path yields an empty File without reporting an error.
            if (TextUtils.isEmpty(path))
                return new File("");
            File source = new File(path);
            // isGif runs first and opens the file unless the name ends in ".gif", so a missing
            // file fails here with an IOException, which is reported through onError.
            if (isGif(provider) || source.length() <= leastCompressSize * 1024L
                    || (predicate != null && !predicate.apply(path)))
                return source;

            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass reads only the dimensions and allocates no pixels.
            options.inJustDecodeBounds = true;
            try (InputStream in = provider.open()) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // A stream BitmapFactory cannot read leaves the sizes at -1 and ends in an error here.
            if (options.outWidth <= 0 || options.outHeight <= 0)
                throw new IOException("无法识别的图片: " + path);
            // Doubles the sample until the long side fits MAX_SIDE; 4000x3000 goes 4000 → 2000 →
            // 1000, giving sample 4 and about 1000x750.
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE)
                sample *= 2;
            // Fresh options so inJustDecodeBounds from the first pass is cleared.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap;
            try (InputStream in = provider.open()) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null)
                throw new IOException("图片解码失败: " + path);

            // Without a target dir, output goes to the app cache under "qifu".
            File dir = TextUtils.isEmpty(targetDir) ? new File(context.getCacheDir(), "qifu") : new File(targetDir);
            if (!dir.exists() && !dir.mkdirs())
                throw new IOException("无法创建目录: " + dir);
            String name = renameListener == null ? null : renameListener.rename(path);
            if (TextUtils.isEmpty(name))
                name = System.currentTimeMillis() + "_" + (int) (Math.random() * 1000) + ".jpg";
            File out = new File(dir, name);
            try (FileOutputStream fos = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, fos);
            } finally {
                // The bitmap is freed even when writing fails.
                bitmap.recycle();
            }
            return out;
        }

        /**
         * Matches a ".gif" suffix in any case, otherwise checks whether the first three bytes are
         * the GIF signature "GIF".
         */
        private boolean isGif(InputStreamProvider provider) throws IOException {
            if (provider.getPath().toLowerCase().endsWith(".gif"))
                return true;
            byte[] head = new byte[3];
            try (InputStream in = provider.open()) {
                return in.read(head) == 3 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F';
            }
        }
    }
}
