/*
 * Runs the main WebView screen on top of BaseWebViewActivity and does its startup work in
 * findViewById: crash handling, a version check, push registration and fetch, an unread-message
 * receiver, a permission check and a clipboard code. Server calls go through postDataTask with
 * JSON bodies whose action field names the endpoint. Unread state flows from LUserUtil through
 * getUnreadCount to msgHandle, which calls msgShow or msgHide in the page. Alipay payment signs an
 * order from PayInfoSave, runs PayTask on a worker thread and returns through mHandler, which on
 * success asks the server for the result.
 */
package com.qf.mybf.activity;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alipay.pay.Config_Alipay;
import com.alipay.pay.OrderInfoUtil2_0;
import com.alipay.pay.PayResult;
import com.alipay.sdk.app.PayTask;
import com.qf.mybf.R;
import com.qf.mybf.common.MyApplication;
import com.qf.mybf.ui.BaseWebViewActivity;
import com.qf.mybf.ui.model.BaseModel;
import com.qf.mybf.ui.model.PayInfoSave;
import com.qf.mybf.ui.model.PushMessage;
import com.qf.mybf.ui.model.PushMessageModel;
import com.qf.mybf.ui.model.VersionInfo;
import com.qf.mybf.utils.CrashHandler;
import com.qf.mybf.utils.LFormat;
import com.qf.mybf.utils.LPermissionUtil;
import com.qf.mybf.utils.LUserUtil;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseWebViewActivity {

    @Bind(R.id.wb_view)
    WebView wbView;

    /**
     * Static reference to the live activity, set in setContentView and cleared in onDestroy;
     * getInstance returns null before the first one exists and after it is destroyed.
     */
    private static MainActivity instance;

    public static MainActivity getInstance(){
        return instance;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one rather than the
        // launching intent; url is read from the intent only in findViewById.
        setIntent(intent);
    }

    @Override
    public void logutInterface() {
        customProDialog.showProDialog("加载中...");
        // Local user data and stored push messages are cleared before unregistering, and both
        // callbacks open LoginActivity and finish this screen, so logout completes even when
        // unregistering fails.
        LUserUtil.getInstance().clearUser(MainActivity.this);
        LUserUtil.getInstance().clearPushMsg(MainActivity.this);
        XGPushManager.unregisterPush(MainActivity.this, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object o, int i) {
                jumpActivityAndFinish(LoginActivity.class);
            }
            @Override
            public void onFail(Object o, int i, String s) {
                jumpActivityAndFinish(LoginActivity.class);
            }
        });
    }

    @Override
    public WebView initWebView() {
        return wbView;
    }

    /**
     * Page address taken from the launching intent's url extra in findViewById and handed to the
     * base class through setLoadUrl; null when the extra is absent.
     */
    private String url;

    @Override
    public String setLoadUrl() {
        return url;
    }

    @Override
    protected boolean isTitleView() {
        return true;
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_main);
        MyApplication.getInstance().addActivity(this);
        // Published once the layout is set, so getInstance callers can reach this activity until
        // onDestroy clears it.
        instance = this;
    }

    @Override
    public void setListener() {

    }

    @Override
    public void findViewById() {
        // Must run before anything touches wbView, since binding is what assigns it.
        ButterKnife.bind(this);
        if(getIntent() != null){
            url = getIntent().getStringExtra("url");
        }

        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        checkVersion2();

        loginXgPush();

        // Registered here and unregistered in onDestroy; a broadcast carrying
        // MainReceiver.mainAction makes the activity recount unread messages.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MainReceiver.mainAction);
        registerReceiver(mMainReceiver, intentFilter);
        getPushInfo();//获取当前推送的消息

        LPermissionUtil.getInstance().checkPermission(this, LPermissionUtil.authBaseArr);

        getAlipayWord();

    }

    private void loginXgPush(){
        try {
            // The stored user's id, converted to a string, is the push account; any exception
            // while reading the user or registering is caught and ignored, so startup carries on.
            XGPushManager.registerPush(getApplicationContext(), LUserUtil.getInstance().getUser(MainActivity.this).getId() + "", new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int flag) {
                }
                @Override
                public void onFail(Object data, int errCode, String msg) {
                }
            });
        }catch (Exception e){

        }
    }

    @Override
    public void onWxpay() {

    }

    @Override
    public void onAlipay() {
        // Marks the shared PayInfoSave singleton with from_model 2 before paying; PayInfoSave must
        // already hold the order number, amount and RSA2 flag read below.
        PayInfoSave.getInstance().setFrom_model("2");
        Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap(Config_Alipay.APPID, PayInfoSave.getInstance().getApp_order_no(), PayInfoSave.getInstance().getMoney(), PayInfoSave.getInstance().isRsa2());
        String orderParam = OrderInfoUtil2_0.buildOrderParam(params);

        String sign = OrderInfoUtil2_0.getSign(params, Config_Alipay.RSA_PRIVATE, PayInfoSave.getInstance().isRsa2());
        // The encoded order parameters and the signature computed over the same map with the same
        // RSA2 flag are joined with an ampersand into the single string PayTask expects.
        final String orderInfo = orderParam + "&" + sign;

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // PayTask.payV2 blocks until the payment flow returns, so it runs on this worker
                // thread, and the result map is posted to mHandler, which handles it on the main
                // thread.
                PayTask alipay = new PayTask(MainActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public String getJSONObject() throws JSONException {
        // Request body for the payment-result call made by getPayResult; the user id is sent as a
        // string.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("action", "/weixin/antAssist/appPayResult");
        jsonObject.put("userId", LUserUtil.getInstance().getUser(this).getId() + "");
        return jsonObject.toString();
    }

    private void getPayResult() {
        try {
            postDataTask(getJSONObject(), new AjaxCallBack<String>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    onBaseFailure(null);
                }

                @Override
                public void onSuccess(String s) {
                    try {
                        BaseModel baseModel = fromJosn(s, null, BaseModel.class);
                        // Only a result of 1 shows the confirmation dialog; any other result, or a
                        // parse failure caught below, leaves the screen as it is apart from the
                        // earlier toast.
                        if(baseModel.result == 1){
                            customDialog.showDialog("提示","支付成功,到账时间可能会有延迟,请稍加等待.如有疑问,请联系客服!","确定","", false);
                            // Both buttons only cancel the dialog; they are set after showDialog,
                            // replacing whatever listeners the shared customDialog held.
                            customDialog.getSureBtn().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    customDialog.cancel();
                                }
                            });
                            customDialog.getCancelBtn().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    customDialog.cancel();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public String getPushJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("action", "/weixin/antAssist/getUserMsg");
        jsonObject.put("user_id", LUserUtil.getInstance().getUser(this).getId() + "");
        // Alongside the user id, sends the largest add_time among the locally stored push
        // messages.
        jsonObject.put("add_time", LUserUtil.getInstance().getMaxAddTimePushMsh(this));

        return jsonObject.toString();
    }

    private void getPushInfo() {
        try {
            postDataTask(getPushJSONObject(), new AjaxCallBack<String>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    onBaseFailure(null);
                }

                @Override
                public void onSuccess(String s) {
                    try {
                        PushMessageModel model = fromJosn(s, null, PushMessageModel.class);
                        if (model.result == 1 && model.getList() != null) {
                            // Each item's msg_info is itself a JSON string, parsed again with gson
                            // into a PushMessage before being stored through LUserUtil.
                            for (PushMessageModel.PushMessage item : model.getList()) {
                                LUserUtil.getInstance().addPushMsg(MainActivity.this, gson.fromJson(item.getMsg_info(), PushMessage.class));
                            }
                        }
                        // Runs after any response that parses, even when result is not 1, so the
                        // unread dot reflects what is stored; a parse exception skips it.
                        getUnreadCount();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    //获取支付宝口令
    public String getAlipayJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("action", "/api/weixin/user/getAlipayCode");
        return jsonObject.toString();
    }

    //获取支付宝口令并复制到剪贴板
    private void getAlipayWord() {
        try {
            postDataTask(getAlipayJSONObject(), new AjaxCallBack<String>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                }

                @Override
                public void onSuccess(String s) {
                    try {
                        // fromJosn(s) yields a JSON string that is parsed here; getString throws
                        // when code_src is absent, and that exception is swallowed, so nothing is
                        // copied.
                        JSONObject jsonObject = new JSONObject(fromJosn(s));
                        String word = jsonObject.getString("code_src");
                        // An empty or null code leaves the clipboard untouched.
                        if(!TextUtils.isEmpty(word)){
                            // 得到剪贴板管理器
                            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setText(word);
                        }

                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getCheckJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("action", "/api/weixin/user/getVersionInfo");
        return jsonObject.toString();
    }

    private void checkVersion2() {
        try {
            postDataTask(getCheckJSONObject(), new AjaxCallBack<String>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                }

                @Override
                public void onSuccess(String s) {
                    try {
                        System.out.println("t=========" + fromJosn(s));
                        VersionInfo versionInfo = fromJosn(s, null, VersionInfo.class);
                        if (versionInfo != null && versionInfo.getData() != null) {
                            VersionInfo.Version tmpModel = versionInfo.getData();
                            // Compares integer version codes: with a local code of 5, a server
                            // code of 6 shows the update dialog, while 5 or lower shows nothing.
                            int version = LFormat.getVersion(MainActivity.this);
                            //当前版本小于最新版本
                            if (versionInfo.getData().getVersionCode() > version) {
                                // getIsImportant becomes version_flag in showUpdataVer, where 0
                                // means an optional update and any other value forces it.
                                showUpdataVer(tmpModel.getVersionName(), tmpModel.getVersionDesc(), tmpModel.getLoadUrl(), tmpModel.getIsImportant());
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private MainReceiver mMainReceiver = new MainReceiver();

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cleared so getInstance stops returning a destroyed activity.
        instance = null;

        if (mMainReceiver != null) {
            unregisterReceiver(mMainReceiver);
        }

    }

    /**
     * The what value mHandler uses to recognise the payment result posted from the pay thread.
     */
    private static final int SDK_PAY_FLAG = 1;

    public Handler getHandler() {
        return handler;
    }

    /**
     * Exposed through getHandler so other code can post payment outcomes with what codes 0, -1 and
     * -2; returning false lets Handler's own handleMessage run afterwards, which does nothing for
     * a plain Handler.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    // 支付成功
                    Toast.makeText(MainActivity.this,"支付成功",Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    // 支付失败
                    Toast.makeText(MainActivity.this,"支付失败",Toast.LENGTH_SHORT).show();
                    break;
                case -2:
                    // 支付取消
                    Toast.makeText(MainActivity.this,"取消支付",Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }
    });

    /**
     * Created on the main thread while the activity is built, so it is bound to the main Looper
     * and its toasts and network call run there even though the message comes from the pay thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    // Only resultStatus decides the outcome; a toast is shown either way, and only
                    // the 9000 branch asks the server for the payment result through getPayResult.
                    payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(MainActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        getPayResult();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(MainActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Inner non-static receiver so it can call the activity's getUnreadCount; registered for
     * mainAction in findViewById.
     */
    public class MainReceiver extends BroadcastReceiver {
        public static final String mainAction = "main_action";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(mainAction)) {
                getUnreadCount();
            }
        }
    }

    /**
     * Calls the page's msgShow or msgHide JavaScript functions through webView; posting through
     * this main-thread Handler keeps those WebView calls on the UI thread whichever thread
     * getUnreadCount runs on.
     */
    private Handler msgHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_POINT:
                    webView.loadUrl("javascript:msgShow()");
                    break;
                case HIDE_POINT:
                    webView.loadUrl("javascript:msgHide()");
                    break;
            }
        }
    };

    private void getUnreadCount() {
        // A count of zero hides the dot; any positive count, for example 3, shows it.
        if (LUserUtil.getInstance().getUnReadPushMsgCount(MainActivity.this) == 0) {
            msgHandle.sendEmptyMessage(HIDE_POINT);
        } else {
            msgHandle.sendEmptyMessage(SHOW_POINT);
        }
    }

    /**
     * Set by showUpdataVer and read by its cancel listener at click time, so the latest dialog's
     * mode decides whether cancelling exits.
     */
    private boolean isForceUpdate = false;

    private void initVersion(String version, String note, final String urlApk, final boolean canUpdate) {
        if (canUpdate) {
            customDialog.showDialog2("提示",
                    "当前有最新版本" + version + "\n" + note,
                    "确认更新", "退出", true, canUpdate);
        } else {
            customDialog.showDialog2("提示",
                    "当前有最新版本" + version + "\n" + note,
                    "确认更新", "下次再说", true, canUpdate);
        }
        customDialog.getSureBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW"); // 看到Intent.ACTION_VIEW肯定就知道是启动已有的活动了 action: 动作
                Uri content_url = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.qf.mybf");
                intent.setData(content_url);
                startActivity(intent);
            }
        });
        customDialog.getCancelBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canUpdate) {
                    finishActivity();
                } else {
                    customDialog.dismiss();
                }
            }
        });
    }

    /**
     * @param version_flag 0 可选更新,其他为强制更新
     */
    private void showUpdataVer(String version, String updataMsg, final String urlApk, int version_flag) {
        // version_flag 0 gives an optional update whose cancel button dismisses the dialog; any
        // other value, for example 1, labels cancel as exit and finishes the activity on click.
        if (version_flag == 0) {
            isForceUpdate = false;
            customDialog.showDialog2("提示",
                    "当前有最新版本v" + version + "\n" + updataMsg,
                    "确认更新", "下次再说", true, isForceUpdate);
        } else {
            isForceUpdate = true;
            customDialog.showDialog2("提示",
                    "当前有最新版本v" + version + "\n" + updataMsg,
                    "确认更新", "退出", true, isForceUpdate);
        }
        customDialog.getSureBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW"); // 看到Intent.ACTION_VIEW肯定就知道是启动已有的活动了 action: 动作
                // Opens the server-provided download address with ACTION_VIEW, letting the system
                // choose the app that handles it.
                Uri content_url = Uri.parse(urlApk);
                intent.setData(content_url);
                startActivity(intent);
            }
        });
        customDialog.getCancelBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isForceUpdate) {
                    finishActivity();
                } else {
                    customDialog.dismiss();
                }
            }
        });
    }

    /**
     * @Description 获取当前版本号
     */
    public int getVersion() {
        try {
            // Reads this package's versionCode from the PackageManager; returns -1 if the lookup
            // throws.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

}
