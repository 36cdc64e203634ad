/*
 * Shows a page in a WebView, with the title, URL and optional access token taken from the intent.
 * findViewById does all setup in order: it binds the view, reads the extras, sets the title,
 * configures the settings, clears stored state, installs a client that shows a loading dialog
 * while pages load, and starts the load. The back key steps back through page history before
 * closing, while the title back button closes at once. Long presses on the page are swallowed.
 */
package com.qf.mybf.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.qf.mybf.R;
import com.qf.mybf.common.MyApplication;
import com.qf.mybf.ui.BaseFragmentActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 加载网页行为协议
 */
public class WebAgreeActivity extends BaseFragmentActivity implements View.OnClickListener {

    @Bind(R.id.webview)
    WebView webview;

    private WebSettings webSetting;

    private String title;
    private String url;
    private String accessToken;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_web_agree);
        MyApplication.getInstance().addActivity(this);
    }


    @Override
    public void findViewById() {
        // Must run before webview.getSettings below, since the field is null until bound.
        ButterKnife.bind(this);
        // With no intent, all three fields stay null, so the title is set to null and the load
        // uses a null url.
        if (getIntent() != null) {
            title = getIntent().getStringExtra("title");
            url = getIntent().getStringExtra("url");
            accessToken = getIntent().getStringExtra("accessToken");
        }
        setLeftBtn(this);
        setViewTitle(title);

        webSetting = webview.getSettings();
        webSetting.setJavaScriptEnabled(true);//启用js
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setSupportZoom(true);//设置可以支持缩放
        webSetting.setBuiltInZoomControls(true);//设置出现缩放工具
        webSetting.setUseWideViewPort(true);//扩大比例的缩放
        webSetting.setDisplayZoomControls(false); //隐藏webview缩放按钮
        // On API 17 and below this turns the wide viewport set just above back off and disables
        // overview mode. Newer versions get both on, so pages fit the screen width.
        if (Build.VERSION.SDK_INT <= 17) {
            webSetting.setUseWideViewPort(false);
            webSetting.setLoadWithOverviewMode(false);
        } else {
            webSetting.setUseWideViewPort(true);
            webSetting.setLoadWithOverviewMode(true);
        }

        // Only API 22 and above take this branch. Compatibility mode lets an HTTPS page load some
        // HTTP subresources.
        if (Build.VERSION.SDK_INT > 21) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            webSetting.setBlockNetworkImage(false);
        }

        // A fixed 100% text zoom keeps the system font size from scaling page text. No-cache mode
        // plus the clears below make each visit fetch the page fresh.
        webSetting.setTextZoom(100);
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setDomStorageEnabled(true);
        webview.clearHistory();
        webview.clearFormData();
        webview.clearCache(true);
        webview.setWebViewClient(new WebViewClient() {
            @SuppressLint("NewApi")
            @Override
            public void onPageStarted(WebView v, String url, Bitmap icon) {
                super.onPageStarted(v, url, icon);
                // Shown on every page start, including redirects and link navigation, and hidden
                // in onPageFinished. The error overrides only call super and never touch the
                // dialog.
                customProDialog.showProDialog("正在加载");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                customProDialog.dismiss();
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);

            }
        });

        // A null or empty token loads the url plainly. Otherwise the token is sent as an
        // "accessToken" HTTP request header, not as a query parameter.
        if (TextUtils.isEmpty(accessToken)) {
            webview.loadUrl(url);
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("accessToken", accessToken);
            webview.loadUrl(url, params);
        }
    }

    @Override
    public void setListener() {
        webview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so the WebView's default long-press
                // handling never runs.
                return true;
            }
        });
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

        if (v.getId() == R.id.layout_back) {
            // Closes immediately, without stepping back through the WebView history as the back
            // key does.
            finishActivity();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true stops the default back handling, so the activity finishes only when
            // checkBack finds no history left.
            checkBack();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    public void checkBack() {
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            finishActivity();
        }
    }
}
