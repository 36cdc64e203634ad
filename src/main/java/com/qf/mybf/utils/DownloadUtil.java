/*
 * Lazily created singleton around one OkHttpClient. download queues an asynchronous GET, streams
 * the body to saveDir/name in 8 KB chunks and reports progress from 0 to 100, success or failure
 * through OnDownloadListener. Only the most recent Call is remembered, so getDownCall reaches the
 * last download started. Every callback except a bad-url failure runs on the OkHttp worker thread.
 */
package com.qf.mybf.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 文件下载: 写入 saveDir/name, 回调在下载线程(调用方自行切回主线程)
 */
public class DownloadUtil {

    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient = new OkHttpClient();
    private Call downCall;

    /**
     * Synchronized so that two threads calling get for the first time receive the same instance.
     */
    public static synchronized DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    private DownloadUtil() {
    }

    /**
     * 当前下载, 用于取消
     */
    public Call getDownCall() {
        return downCall;
    }

    public void download(String url, String saveDir, String name, final OnDownloadListener listener) {
        final File dir = new File(saveDir);
        final File file = new File(dir, name);
        Request request;
        try {
            // A malformed or unsupported url makes the builder throw IllegalArgumentException.
            // That failure is reported at once on the calling thread, before any request is made.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            listener.onDownloadFailed(e);
            return;
        }
        // Overwritten by every call, so an earlier download that is still running can no longer be
        // reached for cancelling.
        downCall = okHttpClient.newCall(request);
        downCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Also reached when the call is cancelled before a response arrives.
                listener.onDownloadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                try {
                    // A non-2xx status goes to the catch like any other error; a 404, for example,
                    // reports HTTP 404.
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    if (!dir.exists() && !dir.mkdirs()) {
                        throw new IOException("can not create " + dir);
                    }
                    // contentLength is -1 when the server sends no length, and progress then stays
                    // at 0 until the final 100.
                    long total = body.contentLength();
                    long sum = 0;
                    int last = -1;
                    byte[] buf = new byte[8192];
                    try (InputStream is = body.byteStream(); OutputStream fos = new FileOutputStream(file)) {
                        int len;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            // sum * 100 is computed in long, so large files do not overflow. With
                            // total 1000, after 250 bytes progress is 25.
                            int progress = total > 0 ? (int) (sum * 100 / total) : 0;
                            if (progress != last) { // 进度变化时才通知
                                last = progress;
                                listener.onDownloading(progress);
                            }
                        }
                    }
                    // Sends a final 100 when the length was unknown or the last chunk never
                    // reached exactly 100.
                    if (last != 100) {
                        listener.onDownloading(100);
                    }
                    listener.onDownloadSuccess(file);
                } catch (Exception e) {
                    // The partial file is removed, so a failed download leaves no truncated file
                    // behind.
                    file.delete();
                    listener.onDownloadFailed(e);
                } finally {
                    // Runs on every path and releases the connection.
                    response.close();
                }
            }
        });
    }

    public interface OnDownloadListener {
        /**
         * 下载成功
         */
        void onDownloadSuccess(File file);

        /**
         * @param progress 下载进度 0-100
         */
        void onDownloading(int progress);

        /**
         * 下载失败(含取消)
         */
        void onDownloadFailed(Exception e);
    }
}
