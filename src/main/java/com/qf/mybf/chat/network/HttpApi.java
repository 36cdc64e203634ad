/*
 * Declares the app's HTTP endpoints for Retrofit, each returning an RxJava Observable of the raw
 * ResponseBody so the caller parses the reply. Form values are sent as query parameters through
 * @QueryMap, even on POST, and Map<String, Object> values are turned into strings by Retrofit's
 * default conversion. The @Multipart overloads add file parts to the body, while their plain twins
 * post to the same path without files. LoadNet wraps every method in a static helper that builds
 * the call and subscribes the caller's observer.
 */
package com.qf.mybf.chat.network;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Retrofit's path rules matter here. A path starting with / resolves from the host root and
 * ignores any path in the base URL. A relative path such as app/sms/sendSecurityCode, access_token
 * or userinfo is appended to the base URL's path, which is how the two WeChat calls reach the
 * OAuth endpoints once LoadNet switches the base URL. invite and chcekPhone post to the same path,
 * updateVersion sends no parameters, and ali sends a single param query value.
 */
public interface HttpApi {
    /**
     * 获取验证码
     */
    @POST("app/sms/sendSecurityCode")
    Observable<ResponseBody> getVerificationCode(@QueryMap Map<String, String> map);

    /**
     * 校验手机号
     */
    @POST("/api/check/user/phone")
    Observable<ResponseBody> chcekPhone(@QueryMap Map<String, String> map);

    /**
     * 注册
     */
    @POST("/app/user/register")
    Observable<ResponseBody> register(@QueryMap Map<String, String> map);

    /**
     * 登录
     */
    @POST("/app/user/login")
    Observable<ResponseBody> login(@QueryMap Map<String, String> map);

    /**
     * 反馈-消息列表
     */
    @POST("/api/user/feedback/message")
    Observable<ResponseBody> feedbackMessage(@QueryMap Map<String, String> map);

    /**
     * 反馈
     */
    @Multipart
    @POST("/app/user/feedback")
    Observable<ResponseBody> feedback(@QueryMap Map<String, String> map,
                                      @Part List<MultipartBody.Part> files);

    /**
     * 申述
     */
    @Multipart
    @POST("/app/user/appeal")
    Observable<ResponseBody> appeal(@QueryMap Map<String, String> map,
                                    @Part List<MultipartBody.Part> files);

    /**
     * 反馈
     */
    @POST("/app/user/feedback")
    Observable<ResponseBody> feedback(@QueryMap Map<String, String> map);

    /**
     * 微信获取access_token
     */
    @GET("access_token")
    Observable<ResponseBody> weChat(@QueryMap Map<String, String> map);

    /**
     * 微信获取用户信息
     */
    @GET("userinfo")
    Observable<ResponseBody> weChatGetUserInfo(@QueryMap Map<String, String> map);

    /**
     * 提交任务
     */
    @Multipart
    @POST("/app/task/submitTask")
    Observable<ResponseBody> upLoad(@QueryMap Map<String, Object> map,
                                    @Part List<MultipartBody.Part> files);

    /**
     * 第三方登录
     */
    @POST("/app/user/thirdPartyLogin")
    Observable<ResponseBody> wechatLogin(@QueryMap Map<String, Object> map);

    /**
     * 绑定手机
     */
    @POST("/app/user/thirdPartyBindPhone")
    Observable<ResponseBody> binding(@QueryMap Map<String, Object> map);

    /**
     * 邀请
     */
    @POST("/api/check/user/phone")
    Observable<ResponseBody> invite(@QueryMap Map<String, String> map);

    /**
     * 修改密码
     */
    @POST("/api/change/password")
    Observable<ResponseBody> changePwd(@QueryMap Map<String, String> map);

    /**
     * 消息通知
     */
    @POST("/app/home/push/list")
    Observable<ResponseBody> getNotification(@QueryMap Map<String, Object> map);

    /**
     * 更新个人信息
     */
    @Multipart
    @POST("/app/user/info/update")
    Observable<ResponseBody> uptateUserInfo(@QueryMap Map<String, Object> param,
                                            @Part MultipartBody.Part fileList);

    /**
     * 更新个人信息
     */
    @POST("/app/user/info/update")
    Observable<ResponseBody> uptateUserInfo(@QueryMap Map<String, Object> param);

    /**
     * 保存最新的消息
     */
    @Multipart
    @POST("/app/user/savemessage")
    Observable<ResponseBody> savemessage(@QueryMap Map<String, Object> param,
                                         @Part MultipartBody.Part fileList);

    /**
     * 保存最新的消息
     */
    @POST("/app/user/savemessage")
    Observable<ResponseBody> savemessage(@QueryMap Map<String, Object> param);

    /**
     * 检查版本更新
     */
    @POST("/app/home/app/version/check")
    Observable<ResponseBody> updateVersion();

    /**
     * 获取订单金额
     */
    @POST("/app/pay/getOrderMoney")
    Observable<ResponseBody> ali(@Query("param") String param);

    /**
     * 查询任务状态
     */
    @POST("/app/task/tasktalkstate")
    Observable<ResponseBody> relation(@QueryMap Map<String, Object> param);
}
