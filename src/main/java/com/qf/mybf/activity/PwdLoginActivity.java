/*
 * Logs a user in with a phone number or ID and a password, first refreshing the list of server
 * addresses. A tap on the commit text checks permissions and non-empty fields. getDNS then asks
 * the current server for its address list and steps through MyApplication's configured addresses
 * when a request fails. A successful reply leads to getPwdLogin, which posts the credentials from
 * getJSONObject and opens the main screen the reply selects. Config.URL_SERVER and Config.BASE_URL
 * are static state that getDNS rewrites on failure and getPwdLogin reads to build URLs; the back
 * button and back key both go to LoginActivity.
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
import com.qf.mybf.ui.model.UserModel;
import com.qf.mybf.utils.LFormat;
import com.qf.mybf.utils.LUserUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class PwdLoginActivity extends BaseFragmentActivity implements View.OnClickListener {

    @Bind(R.id.et_phone_id)
    EditText etPhoneId;
    @Bind(R.id.et_pwd)
    EditText etPwd;
    @Bind(R.id.tv_commit)
    TextView tvCommit;
    @Bind(R.id.tv_forget)
    TextView tvForget;
    @Bind(R.id.tv_regist)
    TextView tvRegist;

    @Override
    public void setContentView() {
        // ADJUST_PAN makes the window pan instead of resize when the keyboard opens, so the
        // focused input stays in view.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_pwd_login);
        MyApplication.getInstance().addActivity(this);
    }

    @Override
    public void findViewById() {
        ButterKnife.bind(this);

        setLeftBtn(this);
        setViewTitle("登录");

        // Html.fromHtml turns the tags into spans: a dark prompt followed by an underlined,
        // differently coloured register word.
        tvRegist.setText(Html.fromHtml("<font color=\"#3d2b32\">还没有帐号?</font><u><font color=\"#f66460\">注册</font></u>"));
    }

    @Override
    public void setListener() {
        tvCommit.setOnClickListener(this);
        tvForget.setOnClickListener(this);
        tvRegist.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                // The back button opens LoginActivity and finishes this one instead of only
                // closing.
                jumpActivityAndFinish(LoginActivity.class);
                break;
            case R.id.tv_commit:
                // Runtime permissions exist only from API 23 (M); below that the fields are
                // checked directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // If either permission is missing, both are requested with code 12 and login
                    // stops, so the user has to tap again after granting.
                    if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED||
                            checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
                        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);
                    else{
                        // Both fields are trimmed before the empty check, so whitespace-only input
                        // counts as empty. The phone/ID field is checked first, so with both empty
                        // only its toast shows.
                        if (TextUtils.isEmpty(etPhoneId.getText().toString().trim())) {
                            Toast.makeText(PwdLoginActivity.this, "请输入手机号或ID!", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (TextUtils.isEmpty(etPwd.getText().toString().trim())) {
                            Toast.makeText(PwdLoginActivity.this, "请输入登录密码!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Login does not post directly: getDNS runs first and calls getPwdLogin
                        // once the address request succeeds.
                        getDNS();
                    }
                }else{
                    // Same checks as above, for devices below M, where no runtime request is made.
                    if (TextUtils.isEmpty(etPhoneId.getText().toString().trim())) {
                        Toast.makeText(PwdLoginActivity.this, "请输入手机号或ID!", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (TextUtils.isEmpty(etPwd.getText().toString().trim())) {
                        Toast.makeText(PwdLoginActivity.this, "请输入登录密码!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    getDNS();
                }
                break;
            case R.id.tv_forget:
                jumpActivityAndFinish(PhoneLoginActivity.class);
                break;
            case R.id.tv_regist:
                jumpActivityAndFinish(RegistActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public String getJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("action", "/api/weixin/user/appLoginByPsw");
        // Values are trimmed the same way as in onClick's checks, so what was validated is what is
        // sent.
        jsonObject.put("account", etPhoneId.getText().toString().trim());
        jsonObject.put("psw", etPwd.getText().toString().trim());
        return jsonObject.toString();
    }

    /**
     * Result 1 stores the user and opens MainActivity for nativeFlag 0, or MainNewActivity with
     * four URLs and the message count for nativeFlag 1. Any other flag stores the user but opens
     * nothing. Result 0 only shows the server message. Any other result shows the message and
     * opens MainActivity with the user's details.
     */
    private void getPwdLogin() {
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
                public void onSuccess(String t) {
                    try {
                        UserModel baseModel = fromJosn(t, null, UserModel.class);
                        if (baseModel.result == 1) {
                            LUserUtil.getInstance().setUser(PwdLoginActivity.this, baseModel.getUser());
                            Map<String, Object> params = new HashMap<>();
                            if (baseModel.getNativeFlag() == 0) {
                                // Each URL is the current Config.URL_SERVER with the reply's value
                                // appended, so it follows whichever server getDNS left selected.
                                params.put("url", Config.URL_SERVER + baseModel.getSendUrl());
                                jumpActivity(MainActivity.class, true, params);
                            } else if (baseModel.getNativeFlag() == 1) {
                                params.put("url1", Config.URL_SERVER + baseModel.getUrl1());
                                params.put("url2", Config.URL_SERVER + baseModel.getUrl2());
                                params.put("url3", Config.URL_SERVER + baseModel.getUrl3());
                                params.put("url4", Config.URL_SERVER + baseModel.getUrl4());
                                params.put("pointCount", baseModel.getMsgCount());
                                jumpActivity(MainNewActivity.class, true, params);
                            }
                        } else if (baseModel.result == 0) {
                            Toast.makeText(PwdLoginActivity.this, baseModel.msg, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(PwdLoginActivity.this, baseModel.msg, Toast.LENGTH_LONG).show();
                            Map<String, Object> params = new HashMap<>();
                            if (baseModel.getNativeFlag() == 0) {
                                params.put("url", Config.URL_SERVER + baseModel.getSendUrl() );
                            } else if (baseModel.getNativeFlag() == 1) {
                                // For nativeFlag 1 the url gets "&newversion=1"; for any other
                                // flag no url entry is added at all.
                                params.put("url", Config.URL_SERVER + baseModel.getSendUrl()+"&newversion=1");
                            }
                            // These four user fields travel as extras to MainActivity; an
                            // exception while reading them is caught below, logged, and no screen
                            // opens.
                            params.put("user_id", "" + baseModel.getUser().getId());
                            params.put("union_id", baseModel.getUser().getUnionid());
                            params.put("user_name", baseModel.getUser().getUser_name());
                            params.put("user_icon", baseModel.getUser().getUser_img());
                            jumpActivity(MainActivity.class, true, params);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The dialog is closed after every reply, including one whose parsing threw.
                    customProDialog.dismiss();
                }
            });
        } catch (Exception e) {
            customProDialog.dismiss();
            e.printStackTrace();
        }
    }


    /**
     * Body of the address-list request; it carries only the action and no user fields.
     */
    public String getDnsJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("action", "/api/weixin/user/getDNSInfo");
        return jsonObject.toString();
    }

    private void getDNS() {
        customProDialog.showProDialog("加载中...");
        try {
            postDataTask(getDnsJSONObject(), new AjaxCallBack<String>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    // try the next configured server address, stop after the last one and go back
                    // to the first for the next tap
                    MyApplication.configIndex++;
                    // Worked example with three addresses: a failure at index 0 moves to 1 and
                    // retries, and at 1 moves to 2 and retries. At 2 the index becomes 3, past the
                    // last index 2, so it resets to 0, restores the first address and stops.
                    if (MyApplication.configIndex > MyApplication.getConfigAdr().size() - 1) {
                        MyApplication.configIndex = 0;
                        Config.URL_SERVER = MyApplication.getConfigAdr().get(0);
                        // BASE_URL is rebuilt together with URL_SERVER so both point at the same
                        // server.
                        Config.BASE_URL = Config.URL_SERVER + "/appRoute/route";
                        customProDialog.dismiss();
                        return;
                    }
                    Config.URL_SERVER = MyApplication.getConfigAdr().get(MyApplication.configIndex);
                    Config.BASE_URL = Config.URL_SERVER + "/appRoute/route";
                    // Each retry is a fresh request through this same method, and the dialog stays
                    // up across retries, since it is dismissed only on the wrap-around.
                    getDNS();
                }

                @Override
                public void onSuccess(String t) {
                    try {
                        DnsInfoModel baseModel = fromJosn(t, null, DnsInfoModel.class);
                        if (baseModel.result == 1) {
                            // Clears the application's address list and refills it from dns_info,
                            // then also stores the raw dns_info string for the user.
                            MyApplication.getConfigAdr().clear();
                            MyApplication.getConfigAdr().addAll(LFormat.stringToList(baseModel.getDns_info()));
                            LUserUtil.getInstance().setDnsInfo(PwdLoginActivity.this, baseModel.getDns_info());
                        }
                        // Runs whatever the result was, so login continues with the current
                        // addresses even when no list came back. The dialog is still open, and
                        // getPwdLogin shows it again.
                        getPwdLogin();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse error ends the chain here: the dialog closes and no login
                        // request is sent.
                        customProDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            customProDialog.dismiss();
            e.printStackTrace();
        }
    }

    @Override
    protected boolean isTitleView() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning true consumes the back key, so the default back handling does not also
                // finish the activity.
                jumpActivityAndFinish(LoginActivity.class);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode==12){
            // Code 12 comes from the commit tap, which asked for phone state then storage, so
            // index 0 and 1 are those two. If either is denied, a dialog points to the app's
            // permission settings; an empty result array shows nothing.
            if(grantResults.length != 0 && (grantResults[0] !=PackageManager.PERMISSION_GRANTED||grantResults[1] !=PackageManager.PERMISSION_GRANTED))
                LFormat.showPermisDialog(this,("在设置-应用-"+getResources().getString(R.string.app_name)+"-权限中开启读取手机状态权限和读写手机存储权限，以正常使用内部功能"));
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
