/*
 * Shows a web page inside wbView. findViewById binds the view and reads the "url" intent extra.
 * The BaseWebViewActivity overrides then hand that WebView to the base class through initWebView
 * and the address through setLoadUrl. The payment callbacks do nothing, and the title back button
 * walks back through page history before closing.
 */
package com.qf.mybf.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.qf.mybf.R;
import com.qf.mybf.common.MyApplication;
import com.qf.mybf.ui.BaseWebViewActivity;

import org.json.JSONException;

/**
 * 银联跳转页
 */
public class UnionPayActivity extends BaseWebViewActivity implements View.OnClickListener {

    @Bind(R.id.wb_view)
    WebView wbView;

    @Override
    protected boolean isTitleView() {
        return true;
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_unionpay);
        MyApplication.getInstance().addActivity(this);
    }

    private String url;

    @Override
    public void findViewById() {
        setLeftBtn(this);
        // Binding must come before wbView is used; until it runs, initWebView returns null.
        ButterKnife.bind(this);

        if (getIntent() != null){
            url = getIntent().getStringExtra("url");
        }
    }

    @Override
    public void setListener() {

    }

    @Override
    public WebView initWebView() {
        return wbView;
    }

    @Override
    public String setLoadUrl() {
        // Null when the intent has no "url" extra or findViewById has not yet run.
        return url;
    }

    @Override
    public String getJSONObject() throws JSONException {
        return null;
    }

    @Override
    public void onAlipay() {

    }

    @Override
    public void onWxpay() {

    }

    @Override
    public void logutInterface() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_back) {
            if (wbView.canGoBack()) {
                wbView.goBack();
            } else {
                finishActivity();
            }
        }
    }
}
