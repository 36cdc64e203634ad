/*
 * Invitation-code step of a login or registration. The screen reads a union id, name and icon from
 * its intent, then sends them to appLoginOrRegister with either the typed code or, through the
 * skip action, an empty code. getLogin shows a progress dialog, posts the JSON built by
 * getJSONObject and reads the response's result and nativeFlag. From those it stores the user and
 * opens MainActivity or MainNewActivity, or only shows the server message. union_id, user_name,
 * user_icon and upuserid are shared between the intent reading, the click handler, the request
 * body and the response handler.
 */
package com.qf.mybf.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.qf.mybf.R;
import com.qf.mybf.common.MyApplication;
import com.qf.mybf.ui.BaseFragmentActivity;
import com.qf.mybf.ui.model.Config;
import com.qf.mybf.ui.model.User;
import com.qf.mybf.ui.model.UserModel;
import com.qf.mybf.utils.LConfigInfoUtil;
import com.qf.mybf.utils.LUserUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class PerfectCodeActivity extends BaseFragmentActivity implements View.OnClickListener {

    @Bind(R.id.et_code)
    EditText etCode;
    @Bind(R.id.tv_make_sure)
    TextView tvMakeSure;

    /**
     * Set from intent extras in findViewById; each stays null if its extra is missing.
     */
    private String union_id;
    /**
     * Invitation code sent as upuserid. onClick writes it just before each getLogin call, so the
     * request carries the latest choice.
     */
    private String upuserid;
    private String user_name;
    private String user_icon;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_perfect_code);
        MyApplication.getInstance().addActivity(this);
    }

    @Override
    public void findViewById() {
        ButterKnife.bind(this);

        setViewTitle("填写邀请码");
        // The listener passed here is this activity. onClick's tv_right case is the skip path,
        // which logs in with an empty invitation code.
        setRightText("跳过", this);

        if (getIntent() != null) {
            union_id = getIntent().getStringExtra("union_id");
            user_name = getIntent().getStringExtra("user_name");
            user_icon = getIntent().getStringExtra("user_icon");
        }
    }

    @Override
    public void setListener() {
        tvMakeSure.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_back:
                finishActivity();
                break;
            case R.id.tv_make_sure:
                // Trimmed so surrounding spaces are not sent. An empty field sends an empty code,
                // the same as skipping.
                upuserid = etCode.getText().toString().trim();
                getLogin();
                break;
            case R.id.tv_right:
                upuserid = "";
                getLogin();
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean isTitleView() {
        return true;
    }

    @Override
    public String getJSONObject() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("action", "/api/weixin/user/appLoginOrRegister");
        object.put("unionid", union_id);
        object.put("nickname", user_name);
        object.put("headimgurl", user_icon);
        object.put("upuserid", upuserid);
        object.put("configInfo", LConfigInfoUtil.getInstance().getPhoneInfo(this,false));
        return object.toString();
    }

    private void getLogin() {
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
                        UserModel userModel = fromJosn(strMsg, null, UserModel.class);
                        // On result 1 the returned user gets the union id, name and icon from the
                        // intent before it is stored. nativeFlag 0 or 1 picks the screen to open;
                        // any other flag opens nothing but still closes the dialog.
                        if (userModel.result == 1) {
                            User user = userModel.getUser();
                            user.setUnionid(union_id);
                            user.setUser_name(user_name);
                            user.setUser_img(user_icon);
                            LUserUtil.getInstance().setUser(PerfectCodeActivity.this, user);
                            Map<String, Object> params = new HashMap<>();
                            if (userModel.getNativeFlag() == 0){
                                params.put("url", Config.URL_SERVER + userModel.getSendUrl());
                                jumpActivity(MainActivity.class, true, params);
                            }else if (userModel.getNativeFlag() == 1){
                                params.put("url1", Config.URL_SERVER + userModel.getUrl1());
                                params.put("url2", Config.URL_SERVER + userModel.getUrl2());
                                params.put("url3", Config.URL_SERVER + userModel.getUrl3());
                                params.put("url4", Config.URL_SERVER + userModel.getUrl4());
                                params.put("pointCount",userModel.getMsgCount());
                                jumpActivity(MainNewActivity.class, true, params);
                            }
                            customProDialog.dismiss();
                        } else if(userModel.result == 0){
                            Toast.makeText(PerfectCodeActivity.this, userModel.msg, Toast.LENGTH_LONG).show();
                            customProDialog.dismiss();
                        }else {
                            Toast.makeText(PerfectCodeActivity.this, userModel.msg, Toast.LENGTH_LONG).show();
                            User user = userModel.getUser();
                            user.setUnionid(union_id);
                            LUserUtil.getInstance().setUser(PerfectCodeActivity.this, user);
                            Map<String, Object> params = new HashMap<>();
                            if (userModel.getNativeFlag() == 0) {
                                params.put("url", Config.URL_SERVER + userModel.getSendUrl());
                            }else if (userModel.getNativeFlag() == 1) {
                                params.put("url", Config.URL_SERVER + userModel.getSendUrl() + "&newversion=1");
                            }
                            jumpActivity(MainActivity.class, true, params);
                            customProDialog.dismiss();
                        }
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
}
