/*
 * Shows an advert page in a WebView under a title bar with a back button. setContentView reads the
 * target address from the intent, and setLoadUrl returns it, so the first must run before the
 * second.
 */
package com.qf.mybf.activity;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.qf.mybf.R;
import com.qf.mybf.common.MyApplication;
import com.qf.mybf.ui.BaseWebView2Activity;

import org.json.JSONException;

/**
 * 广告页: 打开 click_url, 为空时打开 errorUrl
 */
public class AdvertWebActivity extends BaseWebView2Activity implements View.OnClickListener {

    WebView wbView;

    private String url;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_game_play);
        MyApplication.getInstance().addActivity(this);
        url = getIntent().getStringExtra("click_url");
        // Falls back to errorUrl when click_url is null or empty; if both are missing, url stays
        // null.
        if (TextUtils.isEmpty(url)) {
            url = getIntent().getStringExtra("errorUrl");
        }
    }

    @Override
    public void findViewById() {
        wbView = (WebView) findViewById(R.id.wb_view);
        setViewTitle("广告");
        setLeftBtn(this);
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
        return url;
    }

    @Override
    public String getJSONObject() throws JSONException {
        return null;
    }

    @Override
    protected boolean isTitleView() {
        return true;
    }

    /**
     * The left title button walks back through WebView history first and closes the screen only
     * when there is no page to return to.
     */
    @Override
    public void onClick(View v) {
        if (wbView.canGoBack()) {
            wbView.goBack();
        } else {
            finishActivity();
        }
    }
}
