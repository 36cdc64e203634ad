// Stand-in for afinal's FinalHttp (net.tsz.afinal, not served by any registry): posts AjaxParams
// through OkHttp 3 and answers the AjaxCallBack on the Android main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Only post and configTimeout exist in this stub, while afinal's FinalHttp also offers get,
 * download and addHeader.
 */
public class FinalHttp {
    private static final OkHttpClient BASE_CLIENT = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OkHttpClient client = BASE_CLIENT;

    /** 连接、读、写超时，单位毫秒 */
    public void configTimeout(int timeout) {
        client = BASE_CLIENT.newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
    }

    public void post(String url, AjaxParams params, final AjaxCallBack<String> callBack) {
        Request request;
        try {
            request = new Request.Builder().url(url)
                    .post((params != null ? params : new AjaxParams()).toRequestBody()).build();
        } catch (IllegalArgumentException e) {   // 地址不合法
            failure(callBack, e, 0, e.getMessage());
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failure(callBack, e, 0, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                final String body;
                try (ResponseBody rb = response.body()) {
                    body = rb != null ? rb.string() : "";
                } catch (IOException e) {
                    failure(callBack, e, response.code(), e.getMessage());
                    return;
                }
                if (!response.isSuccessful()) {
                    failure(callBack, new IOException("HTTP " + response.code()), response.code(), response.message());
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) callBack.onSuccess(body);
                    }
                });
            }
        });
    }

    private void failure(final AjaxCallBack<String> callBack, final Throwable t, final int code, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) callBack.onFailure(t, code, msg);
            }
        });
    }
}
