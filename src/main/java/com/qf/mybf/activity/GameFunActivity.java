/*
 * Shows a game trial wall in a WebView under a title bar. setContentView builds the address from
 * intent extras, the current user id and the device IMEI, and setLoadUrl later returns it. The
 * back button steps back through WebView history before closing the screen.
 */
package com.qf.mybf.activity;

import android.view.View;
import android.webkit.WebView;

import com.qf.mybf.R;
import com.qf.mybf.common.MyApplication;
import com.qf.mybf.ui.BaseWebView2Activity;
import com.qf.mybf.utils.LConfigInfoUtil;
import com.qf.mybf.utils.LUserUtil;

import org.json.JSONException;

/**
 * 游戏试玩墙: url + pid + appkey + 用户id + 设备id
 */
public class GameFunActivity extends BaseWebView2Activity implements View.OnClickListener {

    WebView wbView;

    private String url = "";

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_game_play);
        MyApplication.getInstance().addActivity(this);
        // The "url" extra is joined directly with "pid=", so it must already end in "?" or "&";
        // for example "…/wall?" gives "…/wall?pid=1&appkey=k&userid=7&deviceid=…". A missing extra
        // becomes the text "null".
        url = getIntent().getStringExtra("url") + "pid=" + getIntent().getStringExtra("pid")
                + "&appkey=" + getIntent().getStringExtra("appkey")
                + "&userid=" + LUserUtil.getInstance().getUser(this).getId()
                + "&deviceid=" + LConfigInfoUtil.getIMEI(this);
    }

    @Override
    public void findViewById() {
        wbView = (WebView) findViewById(R.id.wb_view);
        setViewTitle("游戏");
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

    @Override
    public void onClick(View v) {
        if (wbView.canGoBack()) {
            wbView.goBack();
        } else {
            finishActivity();
        }
    }
}
