/*
 * Static entry points for every HttpApi call. Each one asks the HttpMethods singleton for its
 * HttpApi, builds the request Observable from the caller's parameters, and passes it with the
 * caller's DisposableObserver to toSubscribe. Nothing is returned, so the observer is the caller's
 * only handle on the reply and can be disposed to drop it. The two WeChat methods also change the
 * shared base URL before the call and reset it afterwards.
 */
package com.qf.mybf.chat.network;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

public class LoadNet {

    /**
     * The Observable is raw-typed, so the ResponseBody type argument is lost and the compiler
     * accepts the call with only an unchecked warning; the subscriber must still handle
     * ResponseBody.
     */
    public static void getVerificationCode(Map<String, String> map, DisposableObserver<ResponseBody> subscriber) {
        Observable observable = HttpMethods.getInstance().getHttpApi().getVerificationCode(map);
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    public static void checkPhone(Map<String, String> map, DisposableObserver<ResponseBody> subscriber) {
        Observable observable = HttpMethods.getInstance().getHttpApi().chcekPhone(map);
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    public static void register(Map<String, String> map, DisposableObserver<ResponseBody> subscriber) {
        Observable observable = HttpMethods.getInstance().getHttpApi().register(map);
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    public static void login(Map<String, String> map, DisposableObserver<ResponseBody> subscriber) {
        Observable observable = HttpMethods.getInstance().getHttpApi().login(map);
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    public static void feedbackMessage(Map<String, String> map, DisposableObserver<ResponseBody> subscriber) {
        Observable observable = HttpMethods.getInstance().getHttpApi().feedbackMessage(map);
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * Files go as multipart parts; the two-argument feedback overload below posts to the same path
     * with parameters only.
     */
    public static void feedback(Map<String, String> map, List<MultipartBody.Part> files, DisposableObserver<ResponseBody> subscriber) {
        Observable observable = HttpMethods.getInstance().getHttpApi().feedback(map,files);
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    public static void appeal(Map<String, String> map, List<MultipartBody.Part> files, DisposableObserver<ResponseBody> subscriber) {
        Observable observable = HttpMethods.getInstance().getHttpApi().appeal(map,files);
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    public static void feedback(Map<String, String> map, DisposableObserver<ResponseBody> subscriber) {
        Observable observable = HttpMethods.getInstance().getHttpApi().feedback(map);
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 微信获取access_token
     */
    public static void weChat(Map<String, String> map, DisposableObserver<ResponseBody> subscriber) {
        // Order matters. The base URL is switched to the WeChat OAuth address before getHttpApi()
        // builds the call, because HttpApi's access_token path is relative and needs that base. It
        // is reset to HttpMethods.BASE_URL only after toSubscribe, so later calls through LoadNet
        // go to the app server again.
        HttpMethods.getInstance().changeBaseUrl("https://api.weixin.qq.com/sns/oauth2/");
        Observable observable = HttpMethods.getInstance().getHttpApi().weChat(map);
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
        HttpMethods.getInstance().changeBaseUrl(HttpMethods.BASE_URL);
    }

    /**
     * 微信获取用户信息
     */
    public static void weChatGetUserInfo(Map<String, String> map, DisposableObserver<ResponseBody> subscriber) {
        // Same switch-and-reset as weChat, but the base stops at the parent sns address, so the
        // relative userinfo path lands beside oauth2 rather than inside it.
        HttpMethods.getInstance().changeBaseUrl("https://api.weixin.qq.com/sns/");
        Observable observable = HttpMethods.getInstance().getHttpApi().weChatGetUserInfo(map);
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
        HttpMethods.getInstance().changeBaseUrl(HttpMethods.BASE_URL);
    }

    /**
     * 提交任务
     */
    public static void upLoad(Map<String, Object> map, List<MultipartBody.Part> files, DisposableObserver<ResponseBody> subscriber) {
        Observable observable = HttpMethods.getInstance().getHttpApi().upLoad(map, files);
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 第三方登录
     */
    public static void wechatLogin(Map<String, Object> map, DisposableObserver<ResponseBody> subscriber) {
        // Takes a Map<String, Object>, unlike the String maps of login and register; Retrofit
        // turns each value into a string query parameter.
        Observable observable = HttpMethods.getInstance().getHttpApi().wechatLogin(map);
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 绑定手机
     */
    public static void binding(Map<String, Object> map, DisposableObserver<ResponseBody> subscriber) {
        Observable observable = HttpMethods.getInstance().getHttpApi().binding(map);
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 邀请
     */
    public static void getInvite(Map<String, String> map, DisposableObserver<ResponseBody> subscriber) {
        // Posts to the same endpoint as checkPhone; only the method name differs.
        Observable observable = HttpMethods.getInstance().getHttpApi().invite(map);
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 修改密码
     */
    public static void changePwd(Map<String, String> map, DisposableObserver<ResponseBody> subscriber) {
        Observable observable = HttpMethods.getInstance().getHttpApi().changePwd(map);
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 消息通知
     */
    public static void getNotification(Map<String, Object> map, DisposableObserver<ResponseBody> subscriber) {
        Observable observable = HttpMethods.getInstance().getHttpApi().getNotification(map);
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 更新个人信息
     */
    public static void updateUserInfo(Map<String, Object> obj, MultipartBody.Part files, DisposableObserver<ResponseBody> subscriber) {
        // Single-part overload for the personal info update; the two-argument version below sends
        // the same path without a file.
        Observable observable = HttpMethods.getInstance().getHttpApi().uptateUserInfo(obj, files);
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 更新个人信息
     */
    public static void updateUserInfo(Map<String, Object> obj, DisposableObserver<ResponseBody> subscriber) {
        Observable observable = HttpMethods.getInstance().getHttpApi().uptateUserInfo(obj);
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 保存最新的消息
     */
    public static void savemessage(Map<String, Object> map, MultipartBody.Part files, DisposableObserver<ResponseBody> subscriber) {
        Observable observable = HttpMethods.getInstance().getHttpApi().savemessage(map, files);
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 保存最新的消息
     */
    public static void savemessage(Map<String, Object> map, DisposableObserver<ResponseBody> subscriber) {
        Observable observable = HttpMethods.getInstance().getHttpApi().savemessage(map);
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 获取订单金额
     */
    public static void ali(String param, DisposableObserver<ResponseBody> subscriber) {
        // The whole payload is one string sent as the param query value, not a map.
        Observable observable = HttpMethods.getInstance().getHttpApi().ali(param);
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 查询任务状态
     */
    public static void relation(Map<String, Object> param, DisposableObserver<ResponseBody> subscriber) {
        Observable observable = HttpMethods.getInstance().getHttpApi().relation(param);
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 检查版本更新
     */
    public static void updateVersion(DisposableObserver<ResponseBody> subscribe) {
        // No parameters at all; the endpoint is fixed and the caller supplies only the observer.
        Observable observable = HttpMethods.getInstance().getHttpApi().updateVersion();
        HttpMethods.getInstance().toSubscribe(observable, subscribe);
    }
}
