/*
 * Phone-number login screen that pairs a locally drawn image captcha with an SMS code. The captcha
 * text from IdentifyingCode is kept lowercased in realCode and checked before either request is
 * sent. Sending the SMS code posts sendMsgCode; on success a Timer-driven countdown locks the send
 * link and the phone field until stopTime restores them. Submitting checks runtime permissions and
 * every input, then calls getDNS, which refreshes the server address list and always continues
 * into getPhoneLogin, so the login goes to the freshly chosen server. Back navigation, by key or
 * title button, returns to PwdLoginActivity.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.qf.mybf.R;
import com.qf.mybf.common.MyApplication;
import com.qf.mybf.custom.view.IdentifyingCode;
import com.qf.mybf.ui.BaseFragmentActivity;
import com.qf.mybf.ui.model.BaseModel;
import com.qf.mybf.ui.model.Config;
import com.qf.mybf.ui.model.DnsInfoModel;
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

public class PhoneLoginActivity extends BaseFragmentActivity implements View.OnClickListener {

    @Bind(R.id.et_phone)
    EditText etPhone;
    @Bind(R.id.tv_send_code)
    TextView tvSendCode;
    @Bind(R.id.et_code)
    EditText etCode;
    @Bind(R.id.tv_commit)
    TextView tvCommit;
    @Bind(R.id.tv_send_code_img)
    ImageView tvSendCodeImg;
    @Bind(R.id.et_code_img)
    EditText etCodeImg;

    //计时器
    private Timer timer = null;
    //计时时间
    private int timeCount = 30;
    /**
     * Lowercased text of the captcha now shown. Input is lowercased too before comparing, so a
     * captcha drawn as Ab3x accepts ab3x or AB3X. It is replaced each time the image is
     * regenerated.
     */
    private String realCode;

    @Override
    public void setContentView() {
        // ADJUST_PAN pans the window instead of resizing it when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_phone_login);
        MyApplication.getInstance().addActivity(this);
    }

    @Override
    public void findViewById() {
        ButterKnife.bind(this);
        setLeftBtn(this);

        setViewTitle("忘记密码");

        // Html.fromHtml renders the u tag so the send link appears underlined.
        tvSendCode.setText(Html.fromHtml("<u>发送验证码</u>"));
        // Draws a captcha into the ImageView and keeps its code, lowercased, for the checks in
        // onClick.
        tvSendCodeImg.setImageBitmap(IdentifyingCode.getInstance().createBitmap(this));
        realCode = IdentifyingCode.getInstance().getCode().toLowerCase();
    }

    @Override
    public void setListener() {
        tvCommit.setOnClickListener(this);
        etCode.setOnClickListener(this);
        tvSendCode.setOnClickListener(this);
        tvSendCodeImg.setOnClickListener(this);
    }

    @Override
    protected boolean isTitleView() {
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_back:
                // Same destination as the back key in onKeyDown.
                jumpActivityAndFinish(PwdLoginActivity.class);
                break;
            case R.id.tv_commit:
                // On API 23 and above both permissions must already be granted. If not, they are
                // requested with code 12 and the click ends, so the user has to tap submit again
                // after granting.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                            || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);
                        return;
                    }
                }
                // Checks run in order and stop at the first failure, each with its own toast:
                // phone present, phone format, captcha present, captcha match, then SMS code
                // present.
                if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
                    Toast.makeText(this, "请输入手机号码!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!LFormat.isMobileNum(etPhone.getText().toString().trim())) {
                    Toast.makeText(this, "请输入正确的手机号码!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(etCodeImg.getText().toString().trim())) {
                    Toast.makeText(this, "请输入验证码!", Toast.LENGTH_SHORT).show();
                    return;
                } else if (!realCode.equals(etCodeImg.getText().toString().trim().toLowerCase())) {
                    Toast.makeText(this, "输入的验证码有误!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(etCode.getText().toString().trim())) {
                    Toast.makeText(this, "请输入短信验证码!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // getDNS runs first and calls getPhoneLogin itself once it has a response.
                getDNS();
                break;
            // Requesting the SMS code repeats the phone and captcha checks but needs neither the
            // SMS field nor the permissions.
            case R.id.tv_send_code:
                if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
                    Toast.makeText(this, "请输入手机号码!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!LFormat.isMobileNum(etPhone.getText().toString().trim())) {
                    Toast.makeText(this, "请输入正确的手机号码!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(etCodeImg.getText().toString().trim())) {
                    Toast.makeText(this, "请输入验证码!", Toast.LENGTH_SHORT).show();
                    return;
                } else if (!realCode.equals(etCodeImg.getText().toString().trim().toLowerCase())) {
                    Toast.makeText(this, "输入的验证码有误!", Toast.LENGTH_SHORT).show();
                    return;
                }
                getCode();
                break;
            // Regenerates the captcha on tap; a previously typed captcha now has to match the new
            // code.
            case R.id.tv_send_code_img:
                tvSendCodeImg.setImageBitmap(IdentifyingCode.getInstance().createBitmap(this));
                realCode = IdentifyingCode.getInstance().getCode().toLowerCase();
                break;
        }

    }

    /**
     * Body for appLoginByPhone: the trimmed phone and SMS code plus getPhoneInfo called with true,
     * where the invitation-code screen passes false.
     */
    public String getPhoneLoginJSONObject() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("action", "/api/weixin/user/appLoginByPhone");
        object.put("phoneNum",etPhone.getText().toString().trim());
        object.put("sendCode",etCode.getText().toString().trim());
        object.put("configInfo", LConfigInfoUtil.getInstance().getPhoneInfo(this,true));
        return object.toString();
    }
    /**
     * result 1 stores the user and opens a main screen chosen by nativeFlag. 0 only shows the
     * message. Any other result opens MainActivity without storing the user.
     */
    private void getPhoneLogin() {
        customProDialog.showProDialog("加载中...");
        try {
            postDataTask(getPhoneLoginJSONObject(), new AjaxCallBack<String>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    onBaseFailure(null);
                    customProDialog.dismiss();
                }

                @Override
                public void onSuccess(String strMsg) {
                    try {
                        UserModel baseModel = fromJosn(strMsg, null, UserModel.class);
                        if (baseModel.result == 1) {
                            // Unlike the invitation-code screen, the user is stored exactly as
                            // returned, with no intent data added.
                            LUserUtil.getInstance().setUser(PhoneLoginActivity.this, baseModel.getUser());
                            Map<String, Object> params = new HashMap<>();
                            if (baseModel.getNativeFlag() == 0){
                                params.put("url", Config.URL_SERVER + baseModel.getSendUrl());
                                jumpActivity(MainActivity.class, true, params);
                            }else if (baseModel.getNativeFlag() == 1){
                                params.put("url1", Config.URL_SERVER + baseModel.getUrl1());
                                params.put("url2", Config.URL_SERVER + baseModel.getUrl2());
                                params.put("url3", Config.URL_SERVER + baseModel.getUrl3());
                                params.put("url4", Config.URL_SERVER + baseModel.getUrl4());
                                params.put("pointCount",baseModel.getMsgCount());
                                jumpActivity(MainNewActivity.class, true, params);
                            }
                        } else if (baseModel.result == 0) {
                            Toast.makeText(PhoneLoginActivity.this, baseModel.msg, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(PhoneLoginActivity.this, baseModel.msg, Toast.LENGTH_LONG).show();
                            Map<String, Object> params = new HashMap<>();
                            if (baseModel.getNativeFlag() == 0) {
                                params.put("url", Config.URL_SERVER + baseModel.getSendUrl());
                            }else if (baseModel.getNativeFlag() == 1) {
                                params.put("url", Config.URL_SERVER + baseModel.getSendUrl() + "&newversion=1");
                            }
                            // These user fields travel as extras to MainActivity instead of being
                            // saved through LUserUtil.
                            params.put("user_id",baseModel.getUser().getId()+"");
                            params.put("union_id",baseModel.getUser().getUnionid());
                            params.put("user_name",baseModel.getUser().getUser_name());
                            params.put("user_icon",baseModel.getUser().getUser_img());
                            jumpActivity(MainActivity.class, true, params);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Placed after the try so the dialog closes for every result and after any
                    // exception in handling the response.
                    customProDialog.dismiss();
                }
            });
        } catch (Exception e) {
            customProDialog.dismiss();
            e.printStackTrace();
        }
    }

    @Override
    public String getJSONObject() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("action", "/api/weixin/user/sendMsgCode");
        object.put("phoneNum",etPhone.getText().toString().trim());
        return object.toString();
    }
    private void getCode() {
        customProDialog.showProDialog("加载中...");
        try {
            postDataTask(getJSONObject(), new AjaxCallBack<String>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    onBaseFailure(null);
                    customProDialog.dismiss();
                }

                @Override
                public void onSuccess(String strMsg) {
                    try {
                        BaseModel baseModel = fromJosn(strMsg, null, BaseModel.class);
                        // Only result 1 starts the countdown; the server message is shown either
                        // way.
                        if (baseModel.result == 1) {
                            startTime();
                        }
                        Toast.makeText(PhoneLoginActivity.this, baseModel.msg, Toast.LENGTH_SHORT).show();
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
     * getDNSInfo request carrying nothing but the action.
     */
    public String getDnsJSONObject() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("action", "/api/weixin/user/getDNSInfo");
        return object.toString();
    }
    private void getDNS() {
        customProDialog.showProDialog("加载中...");
        try {
            postDataTask(getDnsJSONObject(), new AjaxCallBack<String>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    onBaseFailure(null);
                    customProDialog.dismiss();
                }

                @Override
                public void onSuccess(String strMsg) {
                    try {
                        DnsInfoModel baseModel = fromJosn(strMsg, null, DnsInfoModel.class);
                        // Result 1 replaces the shared address list with the parsed dns_info and
                        // makes its first entry URL_SERVER. BASE_URL is rebuilt from it, so a
                        // first entry S gives S + /appRoute/route, and the raw string is saved
                        // through LUserUtil. If the parsed list is empty, get(0) throws, the catch
                        // closes the dialog and no login is attempted.
                        if (baseModel.result == 1) {
                            MyApplication.getConfigAdr().clear();
                            MyApplication.getConfigAdr().addAll(LFormat.stringToList(baseModel.getDns_info()));
                            Config.URL_SERVER = MyApplication.getConfigAdr().get(0);
                            Config.BASE_URL = Config.URL_SERVER + "/appRoute/route";
                            LUserUtil.getInstance().setDnsInfo(PhoneLoginActivity.this,baseModel.getDns_info());
                        }
                        // Called for any result, so a failed lookup still logs in against the
                        // previous server. The dialog stays open into the login request, which
                        // dismisses it.
                        getPhoneLogin();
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

    //开启定时器
    private void startTime() {
        // Starts at 60 each time. The first tick, with no delay, shows 60秒, each later tick one
        // second apart counts down, and the tick that finds 0 calls stopTime about 60 seconds
        // later.
        timeCount = 60;
        // Locking the send link and the phone field keeps the number from changing while the code
        // is pending.
        tvSendCode.setClickable(false);
        etPhone.setFocusable(false);
        etPhone.setFocusableInTouchMode(false);
        // With a timer already running only the count is reset, so no second timer is started.
        if (timer == null) {

            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Timer ticks run on a background thread, so the view update and the timeCount
                    // change are moved to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (timeCount == 0) {
                                stopTime();
                                return;
                            }
                            tvSendCode.setText(timeCount + "秒");
                            timeCount--;
                        }
                    });
                }
            }, 0, 1000);

        }
    }

    //关闭定时器
    private void stopTime() {
        if (timer != null) {
            // A cancelled java.util.Timer cannot be scheduled again, so the field is cleared and
            // the next startTime creates a fresh one.
            timer.cancel();
            timer = null;
        }
        // Restores the send link's text and clickability and the phone field's focus that
        // startTime took away.
        if (tvSendCode != null) {
            tvSendCode.setClickable(true);
            tvSendCode.setText("获取验证码");
        }
        if (etPhone != null) {
            etPhone.setFocusableInTouchMode(true);
            etPhone.setFocusable(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so the timer does not keep posting updates after the activity is
        // destroyed.
        stopTime();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true and replaced by a jump to PwdLoginActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            jumpActivityAndFinish(PwdLoginActivity.class);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 12 matches the request made in the submit handler. If either permission was denied,
        // a dialog points the user to the app's permission settings. An empty result array, which
        // Android delivers when the request is interrupted, shows nothing.
        if (requestCode == 12) {
            if (grantResults.length != 0 && (grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED)) {
                LFormat.showPermisDialog(this, "在设置-应用-" + getResources().getString(R.string.app_name) + "-权限中开启读取手机状态权限和读写手机存储权限，以正常使用内部功能");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
