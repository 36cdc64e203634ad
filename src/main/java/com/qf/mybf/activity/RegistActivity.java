/*
 * Drives the phone-number registration screen: it checks the form, requests an SMS code, refreshes
 * the server address, and then submits the account. Tapping send-code runs getCode, which stores
 * the code from the reply in currentCode and starts a countdown. Tapping register checks
 * permissions on Android M and later, then validates every field, including the typed code against
 * currentCode. It then calls getDNS, which may replace Config.URL_SERVER and BASE_URL and always
 * chains into getRegist. getRegist saves the user and opens a main screen chosen by the reply's
 * result and nativeFlag. All three requests share one progress dialog, which each path must
 * dismiss.
 */
package com.qf.mybf.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.qf.mybf.R;
import com.qf.mybf.common.MyApplication;
import com.qf.mybf.ui.BaseFragmentActivity;
import com.qf.mybf.ui.model.Config;
import com.qf.mybf.ui.model.DnsInfoModel;
import com.qf.mybf.ui.model.RegistModel;
import com.qf.mybf.ui.model.UserModel;
import com.qf.mybf.utils.LConfigInfoUtil;
import com.qf.mybf.utils.LFormat;
import com.qf.mybf.utils.LUserUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseFragmentActivity implements View.OnClickListener {
    @Bind(R.id.et_nickname)
    EditText etNickname;
    @Bind(R.id.et_phone)
    EditText etPhone;
    @Bind(R.id.tv_send_code)
    TextView tvSendCode;
    @Bind(R.id.et_code)
    EditText etCode;
    @Bind(R.id.et_pwd)
    EditText etPwd;
    @Bind(R.id.et_pwd_again)
    EditText etPwdAgain;
    @Bind(R.id.et_perfect_code)
    EditText etPerfectCode;
    @Bind(R.id.tv_regist)
    TextView tvRegist;
    @Bind(R.id.tv_go_login)
    TextView tvGoLogin;

    /**
     * The timer is non-null only while a countdown is running. startTime and stopTime both rely on
     * this to decide whether to create or cancel it.
     */
    private Timer timer = null;
    /**
     * The starting value of 30 is never shown, because startTime sets the count to 60 before the
     * first tick.
     */
    private int timeCount = 30;

    /**
     * Holds the verification code returned by a successful send-code reply. It stays null until
     * then, and while it is null registration is refused with the wrong-code message.
     */
    private String currentCode;

    @Override
    protected boolean isTitleView() {
        return true;
    }

    @Override
    public void setContentView() {
        //输入法弹出时平移窗口
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_regist);
        // Adds this screen to the application's activity list as part of creating the layout.
        MyApplication.getInstance().addActivity(this);
    }

    @Override
    public void findViewById() {
        // The @Bind fields stay null until this runs, so it must come before any use of them,
        // including the setText just below.
        ButterKnife.bind(this);
        setLeftBtn(this);
        setViewTitle("注册");
        // The HTML gives the prompt and the underlined login word two different colours within a
        // single TextView.
        tvGoLogin.setText(Html.fromHtml("<font color=\"#3d2b32\">已有帐号?</font><u><font color=\"#f66460\">登录</font></u>"));
    }

    @Override
    public void setListener() {
        // layout_back is not registered here, but onClick still handles it.
        tvSendCode.setOnClickListener(this);
        tvRegist.setOnClickListener(this);
        tvGoLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back view and the go-to-login link both replace this screen with PwdLoginActivity.
        switch (v.getId()) {
            case R.id.layout_back:
                jumpActivityAndFinish(PwdLoginActivity.class);//返回
                break;
            case R.id.tv_send_code:
                // The phone number is checked before any request is sent: first for emptiness,
                // then with LFormat.isMobileNum.
                if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
                    Toast.makeText(this, "请输入手机号码!", Toast.LENGTH_SHORT).show();
                } else if (!LFormat.isMobileNum(etPhone.getText().toString().trim())) {
                    Toast.makeText(this, "请输入正确的手机号码!", Toast.LENGTH_SHORT).show();
                } else {
                    getCode();
                }
                break;
            case R.id.tv_go_login:
                jumpActivityAndFinish(PwdLoginActivity.class);//前往登录
                break;
            case R.id.tv_regist:
                //先获取权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // If either permission is missing, both are requested under code 12 and
                    // nothing else happens. The user must tap register again after granting them.
                    if (PackageManager.PERMISSION_GRANTED != checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                            || PackageManager.PERMISSION_GRANTED != checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);
                    } else {
                        // The checks run in order and stop at the first failure. The order is:
                        // nickname empty, sensitive words, emoji, phone empty, phone format, code
                        // empty, password empty, password shorter than 6, passwords differ, code
                        // differs from currentCode. This chain is repeated in the pre-M branch
                        // below, so any change must be made in both places.
                        if (TextUtils.isEmpty(etNickname.getText().toString().trim())) {
                            Toast.makeText(this, "请输入昵称!", Toast.LENGTH_SHORT).show();
                        } else if (LFormat.isHaveSensit(this, etNickname.getText().toString().trim())) {
                            Toast.makeText(this, "昵称不可存在敏感词汇!", Toast.LENGTH_SHORT).show();
                        } else if (LFormat.containsEmoji(etNickname.getText().toString().trim())) {
                            Toast.makeText(this, "昵称不可传入表情文字!", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
                            Toast.makeText(this, "请输入手机号码!", Toast.LENGTH_SHORT).show();
                        } else if (!LFormat.isMobileNum(etPhone.getText().toString().trim())) {
                            Toast.makeText(this, "请输入正确的手机号码!", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.isEmpty(etCode.getText().toString().trim())) {
                            Toast.makeText(this, "请输入验证码!", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.isEmpty(etPwd.getText().toString().trim())) {
                            Toast.makeText(this, "请填写登录密码!", Toast.LENGTH_SHORT).show();
                        } else if (etPwd.getText().toString().trim().length() < 6) {
                            Toast.makeText(this, "密码不能少于六位!", Toast.LENGTH_SHORT).show();
                        } else if (!etPwd.getText().toString().trim().equals(etPwdAgain.getText().toString().trim())) {
                            Toast.makeText(this, "密码和确认密码不一致!", Toast.LENGTH_SHORT).show();
                        } else if (currentCode == null || !currentCode.equals(etCode.getText().toString().trim())) {
                            Toast.makeText(this, "输入的验证码有误!", Toast.LENGTH_SHORT).show();
                        } else {
                            getDNS();//获取DNS后注册
                        }
                    }
                } else {
                    // Below Android M no permission check runs, and validation starts straight
                    // away.
                    if (TextUtils.isEmpty(etNickname.getText().toString().trim())) {
                        Toast.makeText(this, "请输入昵称!", Toast.LENGTH_SHORT).show();
                    } else if (LFormat.isHaveSensit(this, etNickname.getText().toString().trim())) {
                        Toast.makeText(this, "昵称不可存在敏感词汇!", Toast.LENGTH_SHORT).show();
                    } else if (LFormat.containsEmoji(etNickname.getText().toString().trim())) {
                        Toast.makeText(this, "昵称不可传入表情文字!", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
                        Toast.makeText(this, "请输入手机号码!", Toast.LENGTH_SHORT).show();
                    } else if (!LFormat.isMobileNum(etPhone.getText().toString().trim())) {
                        Toast.makeText(this, "请输入正确的手机号码!", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(etCode.getText().toString().trim())) {
                        Toast.makeText(this, "请输入验证码!", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(etPwd.getText().toString().trim())) {
                        Toast.makeText(this, "请填写登录密码!", Toast.LENGTH_SHORT).show();
                    } else if (etPwd.getText().toString().trim().length() < 6) {
                        Toast.makeText(this, "密码不能少于六位!", Toast.LENGTH_SHORT).show();
                    } else if (!etPwd.getText().toString().trim().equals(etPwdAgain.getText().toString().trim())) {
                        Toast.makeText(this, "密码和确认密码不一致!", Toast.LENGTH_SHORT).show();
                    } else if (currentCode == null || !currentCode.equals(etCode.getText().toString().trim())) {
                        Toast.makeText(this, "输入的验证码有误!", Toast.LENGTH_SHORT).show();
                    } else {
                        getDNS();//获取DNS后注册
                    }
                }

                break;
        }
    }

    /**
     * 注册接口json
     */
    public String getRegistJSONObject() throws JSONException {
        // percode is sent as typed, trimmed, and may be empty, since onClick never checks it.
        final JSONObject data = new JSONObject();// 数据对象
        data.put("action", "/api/weixin/user/appPhoneRegister");
        data.put("nickname", etNickname.getText().toString().trim());
        data.put("phone", etPhone.getText().toString().trim());
        data.put("password", etPwd.getText().toString().trim());
        data.put("percode", etPerfectCode.getText().toString().trim());
        //读取手机信息
        data.put("configInfo", LConfigInfoUtil.getInstance().getPhoneInfo(this, true));
        return data.toString();
    }

    /**
     * 注册
     */
    private void getRegist() {
        // Every branch below dismisses this dialog. On success it is dismissed after the try, so a
        // parse exception does not leave it showing.
        customProDialog.showProDialog("加载中...");
        try {
            postDataTask(getRegistJSONObject(), new AjaxCallBack<String>() {
                @Override
                public void onFailure(Throwable t, int errorNo,
                                      String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    onBaseFailure(null);
                    customProDialog.dismiss();
                }

                @Override
                public void onSuccess(String t) {
                    try {
                        UserModel model = fromJosn(t, null, UserModel.class);
                        // With result 1 the user is saved locally, and nativeFlag picks the next
                        // screen: 0 opens MainActivity with one url, 1 opens MainNewActivity with
                        // four urls and a message count. Any other flag saves the user but opens
                        // nothing.
                        if (model.result == 1) {
                            LUserUtil.getInstance().setUser(RegistActivity.this, model.getUser());

                            Map<String, Object> param2 = new HashMap<>();
                            if (model.getNativeFlag() == 0) {
                                // Config.URL_SERVER may just have been replaced by getDNS, so
                                // these links are built against the refreshed server.
                                param2.put("url", Config.URL_SERVER + model.getSendUrl());
                                jumpActivity(MainActivity.class, true, param2);
                            } else if (model.getNativeFlag() == 1) {
                                param2.put("url1", Config.URL_SERVER + model.getUrl1());
                                param2.put("url2", Config.URL_SERVER + model.getUrl2());
                                param2.put("url3", Config.URL_SERVER + model.getUrl3());
                                param2.put("url4", Config.URL_SERVER + model.getUrl4());
                                param2.put("pointCount", model.getMsgCount());
                                jumpActivity(MainNewActivity.class, true, param2);
                            }
                        } else if (model.result == 0) {
                            Toast.makeText(RegistActivity.this, model.msg, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(RegistActivity.this, model.msg, Toast.LENGTH_LONG).show();
                            Map<String, Object> param2 = new HashMap<>();
                            if (model.getNativeFlag() == 0) {
                                param2.put("url", Config.URL_SERVER + model.getSendUrl());
                            } else if (model.getNativeFlag() == 1) {
                                param2.put("url", Config.URL_SERVER + model.getSendUrl() + "&newversion=1");
                            }
                            param2.put("user_id", "" + model.getUser().getId());
                            param2.put("union_id", model.getUser().getUnionid());
                            param2.put("user_name", model.getUser().getUser_name());
                            param2.put("user_icon", model.getUser().getUser_img());
                            jumpActivity(MainActivity.class, true, param2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    customProDialog.dismiss();
                }
            });
        } catch (Exception e) {
            customProDialog.dismiss();
            e.printStackTrace();
        }
    }


    /**
     * The base class declares this method. Here it builds the send-code request, with the phone
     * number as its only field.
     */
    @Override
    public String getJSONObject() throws JSONException {
        final JSONObject data = new JSONObject();// 数据对象
        data.put("action", "/api/weixin/user/sendRegisterCode");
        data.put("phoneNum", etPhone.getText().toString().trim());
        return data.toString();
    }

    /**
     * 验证码
     */
    private void getCode() {
        customProDialog.showProDialog("加载中...");
        try {
            postDataTask(getJSONObject(), new AjaxCallBack<String>() {

                @Override
                public void onFailure(Throwable t, int errorNo,
                                      String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    onBaseFailure(null);
                    customProDialog.dismiss();
                }

                @Override
                public void onSuccess(String t) {
                    try {
                        RegistModel model = fromJosn(t, null, RegistModel.class);
                        // Only result 1 stores the code and starts the countdown. The server
                        // message is shown whatever the result.
                        if (model.result == 1) {
                            currentCode = model.getCode();
                            startTime();
                        }
                        Toast.makeText(RegistActivity.this, model.msg, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    customProDialog.dismiss();
                }
            });
        } catch (Exception e) {
            customProDialog.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * dns接口json
     *
     * @throws JSONException
     */
    public String getDnsJSONObject() throws JSONException {
        final JSONObject data = new JSONObject();// 数据对象
        data.put("action", "/api/weixin/user/getDNSInfo");
        return data.toString();
    }

    /**
     * A dialog opened here on success is not dismissed directly. getRegist opens it again and
     * dismisses it when registration ends.
     */
    private void getDNS() {
        customProDialog.showProDialog("加载中...");
        try {
            postDataTask(getDnsJSONObject(), new AjaxCallBack<String>() {

                @Override
                public void onFailure(Throwable t, int errorNo,
                                      String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    onBaseFailure(null);
                    customProDialog.dismiss();
                }

                @Override
                public void onSuccess(String t) {
                    try {
                        DnsInfoModel model = fromJosn(t, null, DnsInfoModel.class);
                        // The dns info is split into a list that replaces the shared address list.
                        // Its first entry becomes URL_SERVER, and BASE_URL is derived from it; for
                        // example, a first entry S gives BASE_URL "S/appRoute/route". The raw
                        // string is also saved through LUserUtil.
                        if (model.result == 1) {
                            MyApplication.getConfigAdr().clear();
                            MyApplication.getConfigAdr().addAll(LFormat.stringToList(model.getDns_info()));
                            // An empty list makes get(0) throw. The catch below then dismisses the
                            // dialog, and registration does not run.
                            Config.URL_SERVER = MyApplication.getConfigAdr().get(0);
                            Config.BASE_URL = Config.URL_SERVER + "/appRoute/route";
                            LUserUtil.getInstance().setDnsInfo(RegistActivity.this, model.getDns_info());
                        }
                        // Registration goes ahead even when result is not 1, using the server
                        // address that was already set.
                        getRegist();
                    } catch (Exception e) {
                        e.printStackTrace();
                        customProDialog.dismiss();
                    }

                }
            });
        } catch (Exception e) {
            customProDialog.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * This locks the send button and the phone field, so the number cannot be changed while a code
     * is pending.
     */
    private void startTime() {
        this.timeCount = 60;
        tvSendCode.setClickable(false);
        etPhone.setFocusable(false);
        etPhone.setFocusableInTouchMode(false);
        // When a countdown is already running, only the count is reset to 60, and no second timer
        // is created.
        if (timer == null) {
            timer = new Timer();
            // The first tick comes at once and then one every second. The view changes are posted
            // to the UI thread because TimerTask runs on its own thread. The label goes 60秒, 59秒,
            // and so on down to 1秒, and the 61st tick, seeing 0, calls stopTime.
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (timeCount == 0) {
                                stopTime();
                            } else {
                                tvSendCode.setText(timeCount + "秒");
                                timeCount--;
                            }
                        }
                    });
                }
            }, 0, 1000);
        }
    }

    private void stopTime() {
        if (timer != null) {
            timer.cancel();
            // Clearing the field lets the next startTime create a new Timer, because a cancelled
            // Timer cannot be scheduled again.
            timer = null;
        }
        // This guard skips the view reset when the bound views have been cleared, for example by
        // an unbind.
        if (tvSendCode != null) {
            tvSendCode.setClickable(true);
            tvSendCode.setText("发送验证码");
            etPhone.setFocusable(true);
            etPhone.setFocusableInTouchMode(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the timer here means no tick can touch the views after the screen is destroyed.
        stopTime();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to the login screen instead of simply finishing, and returning true
        // consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            jumpActivityAndFinish(PwdLoginActivity.class);//返回
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 12 matches the request made in onClick.
            case 12:
                // An empty result array, which happens when the request is cancelled, is skipped.
                // Index 0 is READ_PHONE_STATE and index 1 is WRITE_EXTERNAL_STORAGE, in the order
                // they were requested.
                if (grantResults.length != 0) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED
                            || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                        String notice = "在设置-应用-" + getResources().getString(R.string.app_name) + "-权限中开启读取手机状态权限和读写手机存储权限，以正常使用内部功能";
                        // Denying either permission shows a dialog that points to the app's
                        // permission settings. Registration is not retried automatically.
                        LFormat.showPermisDialog(this, notice);
                    }
                }
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
