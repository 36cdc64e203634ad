/*
 * Holds one lazily created Retrofit API over a shared OkHttp client with 15-second timeouts.
 * getInstance() rebuilds the API whenever Config.URL_SERVER differs from the base URL last used,
 * and toSubscribe() runs requests on the IO scheduler and delivers results on the main thread.
 */
package com.qf.mybf.chat.network;

import com.qf.mybf.ui.model.Config;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit + RxJava 网络请求入口(单例)。BASE_URL 取自 Config.URL_SERVER(Retrofit 要求以 "/" 结尾),
 * 服务器地址切换后下次 getInstance() 时跟随。
 */
public class HttpMethods {
    /**
     * Set when the class loads and updated only by getInstance when the server changes.
     */
    public static String BASE_URL = withSlash(Config.URL_SERVER);
    private static final int DEFAULT_TIMEOUT = 15;
    /**
     * volatile so the double-checked creation in getInstance publishes a fully built instance.
     */
    private static volatile HttpMethods instance;
    private final OkHttpClient client;
    private HttpApi httpApi;

    private HttpMethods() {
        client = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .build();
        changeBaseUrl(BASE_URL);
    }

    public static HttpMethods getInstance() {
        if (instance == null) {
            synchronized (HttpMethods.class) {
                if (instance == null)
                    instance = new HttpMethods();
            }
        }
        //服务器地址已切换(备用地址)时跟随
        String server = withSlash(Config.URL_SERVER);
        if (!server.equals(BASE_URL)) {
            BASE_URL = server;
            instance.changeBaseUrl(server);
        }
        return instance;
    }

    public HttpApi getHttpApi() {
        return httpApi;
    }

    /**
     * 用新的根地址重建 HttpApi(如微信接口),用完后调用方再切回 BASE_URL。
     */
    public void changeBaseUrl(String baseUrl) {
        httpApi = new Retrofit.Builder()
                .client(client)
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(HttpApi.class);
    }

    /**
     * 在 io 线程请求,结果回到主线程交给 observer。
     */
    public <T> void toSubscribe(Observable<T> observable, Observer<T> observer) {
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    private static String withSlash(String url) {
        // Retrofit rejects a base URL without a trailing slash, so one is added when missing.
        return url.endsWith("/") ? url : url + "/";
    }
}
