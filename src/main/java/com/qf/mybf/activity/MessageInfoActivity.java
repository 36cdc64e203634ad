/*
 * Shows a web page in wbView, handed to BaseWebViewActivity, whose address and title come from the
 * launching intent's url and title extras. findViewById binds the view, installs this activity as
 * the left button's click listener and sets the title. Pressing back steps through the WebView's
 * history and finishes the screen only when no earlier page remains. The payment and logout hooks
 * from the base class are left empty here.
 */
package com.qf.mybf.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.qf.mybf.R;
import com.qf.mybf.common.MyApplication;
import com.qf.mybf.ui.BaseWebViewActivity;
import com.qf.mybf.ui.model.BaseModel;
import com.qf.mybf.utils.LUserUtil;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageInfoActivity extends BaseWebViewActivity implements View.OnClickListener {

    @Bind(R.id.wb_view)
    WebView wbView;

    /**
     * Title shown in the header, read from the title extra; null when the intent has none.
     */
    private String title;

    @Override
    public WebView initWebView() {
        return wbView;
    }

    /**
     * Page address from the url extra, returned to the base class by setLoadUrl.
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
        setContentView(R.layout.activity_message_info);
        MyApplication.getInstance().addActivity(this);
    }

    @Override
    public void setListener() {

    }

    @Override
    public void findViewById() {
        ButterKnife.bind(this);
        // Registers this activity as the left button's listener; onClick reacts only to the
        // layout_back id and uses wbView, so this follows ButterKnife.bind.
        setLeftBtn(this);

        if (getIntent() != null) {
            title = getIntent().getStringExtra("title");
            url = getIntent().getStringExtra("url");
        }

        // Called after the extras are read so the header shows the passed title.
        setViewTitle(title);
    }

    @Override
    public void onWxpay() {

    }

    @Override
    public void onAlipay() {

    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view id are ignored.
        if (v.getId() == R.id.layout_back) {
            // With history A then B, the first back press returns to A and the next one finishes
            // the activity.
            if (wbView.canGoBack()) {
                wbView.goBack();
            } else {
                finishActivity();
            }
        }
    }

    public String getCheckImeiJSONObject(String equipment_identification) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("action", "/api/weixin/user/userEquipment");
        jsonObject.put("user_id", LUserUtil.getInstance().getUser(this).getId() + "");
        jsonObject.put("equipment_identification", equipment_identification);
        return jsonObject.toString();
    }

    private void getCheckImei(String equipment_identification) {
        try {
            postDataTask(getCheckImeiJSONObject(equipment_identification), new AjaxCallBack<String>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                }

                @Override
                public void onSuccess(String s) {
                    try {
                        BaseModel baseModel = fromJosn(s, null, BaseModel.class);

                        if (baseModel.result == 1) {
                            customDialog.showDialog2("提示", baseModel.msg, "确定", "", false, true);
                            customDialog.getSureBtn().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    customDialog.dismiss();
                                    LUserUtil.getInstance().clearUser(MessageInfoActivity.this);
                                    LUserUtil.getInstance().clearPushMsg(MessageInfoActivity.this);
                                    MyApplication.getInstance().exit();
                                    jumpActivity(LoginActivity.class);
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

    @Override
    public String getJSONObject() throws JSONException {
        return null;
    }

    @Override
    public void logutInterface() {

    }
}
