/*
 * Shows a web page whose address comes from the host activity's intent extra "url3", or later from
 * a type "3" event, and reports over EventBus whether each started page is a listed page. strList
 * holds four fixed campaign addresses plus the first page started after each reset. A page start
 * posts type "1" for a listed URL and "0" otherwise. When the view starts loading
 * MainNewFragment.mainUrl, it loads url3 instead and posts type "4". Type "2" events go back or
 * run the two-press exit, but only while the fragment is visible.
 */
package com.qf.mybf.fragment;

import android.graphics.Bitmap;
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

public class JmaFragment extends BaseWebFragment {

    @Bind(R.id.wb_view)
    WebView wbView;
    private View mView;
    private String url3;
    private boolean isVisible;
    private List<String> strList;
    private boolean isFirstLoad = true;

    private long exitTime = 0;

    @Override
    public View setCreateView(LayoutInflater inflater) {
        mView = inflater.inflate(R.layout.layout_jma, null);
        ButterKnife.bind(this, mView);
        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this);

        if (getActivity().getIntent() != null) {
            url3 = getActivity().getIntent().getStringExtra("url3");
        }
        strListInit();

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
    public void webViewSetting() {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                // The first start after strListInit is added after the four fixed campaign
                // addresses. Later starts are only compared against the list.
                if (isFirstLoad) {
                    isFirstLoad = false;
                    strList.add(url);
                }

                //加载首页时，改为加载url3内容
                if (url.equals(MainNewFragment.mainUrl)) {
                    // Reached only once MainNewFragment.setCreateView has set mainUrl, because
                    // equals with a null argument is false. super.onPageStarted is skipped for the
                    // replaced page.
                    view.loadUrl(url3);
                    EventMain event2MainEvent = new EventMain<>();
                    event2MainEvent.setType("4");
                    EventBus.getDefault().post(event2MainEvent);
                } else {
                    super.onPageStarted(view, url, favicon);
                }

                // The type "1" or "0" event is still posted for the replaced address, after the
                // type "4" event.
                EventMain eventMain = new EventMain<>();
                if (isMainUrl(url)) {
                    eventMain.setType("1");
                } else {
                    eventMain.setType("0");
                }
                EventBus.getDefault().post(eventMain);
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
    public String setLoadUrl() {
        return url3;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        isVisible = isVisibleToUser;
        // Reloads url3 each time the fragment becomes visible. wbView is null until ButterKnife
        // binds it.
        if (isVisible && wbView != null) {
            wbView.loadUrl(url3);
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
            // The event must carry a UrlInfo, or this cast throws. The reset restores the four
            // fixed addresses and re-arms recording of the first page before url3 loads.
            UrlInfo urlInfo = (UrlInfo) eventMain.getEntity();
            url3 = Config.URL_SERVER + urlInfo.getUrl3();
            strListInit();
            webView.loadUrl(url3);
        }
    }

    private void strListInit() {
        if (strList == null) {
            strList = new ArrayList<>();
        }
        strList.clear();
        // These four addresses always produce a type "1" event, whatever page loaded first.
        strList.add(Config.URL_SERVER + "/weixin/antAssist/campaignJd");
        strList.add(Config.URL_SERVER + "/weixin/antAssist/campaignZq");
        strList.add(Config.URL_SERVER + "/weixin/antAssist/campaignFd");
        strList.add(Config.URL_SERVER + "/weixin/antAssist/campaignZd");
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
        // The test is strictly greater than 2000 ms. A second press 1500 ms after the toast
        // therefore finishes the activity and ends the process.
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
