/*
 * Shows a web page whose address comes from the host activity's intent extra "url1", or later from
 * a type "3" event, and publishes mainUrl, which JmaFragment checks page starts against. strList
 * holds mainUrl plus the first page started after each reset. Every page start posts type "1" for
 * a listed URL and "0" otherwise. An "openUrl" fragment argument is loaded once, after the first
 * page finishes. Type "2" events go back or run the two-press exit, but only while this fragment
 * is visible.
 */
package com.qf.mybf.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.qf.mybf.R;
import com.qf.mybf.ui.BaseWebFragment;
import com.qf.mybf.ui.model.Config;
import com.qf.mybf.ui.model.EventMain;
import com.qf.mybf.ui.model.UrlInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class MainNewFragment extends BaseWebFragment {

    @Bind(R.id.wb_view)
    WebView wbView;
    /**
     * Public and static so JmaFragment can compare page starts against it. It stays null until the
     * first setCreateView of this class runs.
     */
    public static String mainUrl;
    private View mView;
    private String url1;
    private boolean isVisible;
    private List<String> strList;
    private boolean isFirstLoad = true;
    private long exitTime = 0;
    /**
     * Read from the fragment arguments. isFirstOpenUrl lets it load only once per fragment
     * instance.
     */
    private String openUrl;
    private boolean isFirstOpenUrl = true;

    @Override
    public View setCreateView(LayoutInflater inflater) {
        mView = inflater.inflate(R.layout.layout_main_new, null);
        // Set before strListInit, which adds mainUrl to the list.
        mainUrl = Config.URL_SERVER + "/weixin/antAssist/index";

        ButterKnife.bind(this, mView);
        EventBus.getDefault().register(this);

        if (getActivity().getIntent() != null) {
            url1 = getActivity().getIntent().getStringExtra("url1");
        }
        strListInit();

        // Arguments are read only while the fragment is attached. With no arguments, openUrl stays
        // null and nothing extra loads.
        if (isAdded()) {
            Bundle bundleArguments = getArguments();
            if (bundleArguments != null) {
                openUrl = bundleArguments.getString("openUrl");
            }
        }

        return mView;
    }

    @Override
    public void loadData() {

    }

    @Override
    public WebView initWebView() {
        return wbView;
    }

    @Override
    public String setLoadUrl() {
        return url1;
    }

    @Override
    public void webViewSetting() {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                System.out.println("onPageStarted====" + url);

                if (isFirstLoad) {
                    isFirstLoad = false;
                    // The first started page is added after mainUrl. For example, if url1
                    // redirects, both mainUrl and the first reported URL post type "1".
                    strList.add(url);
                }

                EventMain eventMain = new EventMain<>();
                if (isMainUrl(url)) {
                    eventMain.setType("1");
                } else {
                    eventMain.setType("0");
                }
                EventBus.getDefault().post(eventMain);
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // The flag is cleared before loading, so the finish of openUrl itself does not
                // reload it. The flag is never set back, so a later type "3" reset does not reopen
                // it.
                if (!TextUtils.isEmpty(openUrl) && isFirstOpenUrl) {
                    isFirstOpenUrl = false;
                    webView.loadUrl(openUrl);
                }

            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        // Unregistering here stops events from reaching a fragment whose view is gone.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        isVisible = isVisibleToUser;
        if (isVisible) {
            if (wbView != null) {
                // Reloads url1 each time the fragment becomes visible. wbView is null until
                // ButterKnife binds it.
                wbView.loadUrl(url1);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMain eventMain) {
        if (eventMain.getType().equals("2")) {
            if (isVisible) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    exit();
                }
            }
        } else if (eventMain.getType().equals("3")) {
            // The event must carry a UrlInfo, or this cast throws. The new address is the server
            // base plus the relative url1, and it is loaded after the list is reset.
            UrlInfo urlInfo = (UrlInfo) eventMain.getEntity();
            url1 = Config.URL_SERVER + urlInfo.getUrl1();
            strListInit();
            webView.loadUrl(url1);
        }
    }

    private void strListInit() {
        if (strList == null) {
            strList = new ArrayList<>();
        }
        strList.clear();
        // mainUrl is added before any first page. It is null if this runs before mainUrl is set,
        // and equals never matches null.
        strList.add(mainUrl);
        isFirstLoad = true;
    }

    private boolean isMainUrl(String url) {
        for (String s : strList) {
            if (url.equals(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 退出事件
     */
    public void exit() {
        // Example: with exitTime 0, a press at 10000 ms shows the toast and stores 10000. A second
        // press at 11000 ms is within 2000 ms, so the process ends.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getActivity(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            getActivity().finish();
            System.exit(0);
        }
    }

    @Override
    public String getJSONObject() throws JSONException {
        return null;
    }
}
