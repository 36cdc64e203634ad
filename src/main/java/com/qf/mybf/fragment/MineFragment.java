/*
 * Hosts a web view that shows the personal-centre page at url4, taken from the activity's intent
 * or from a type "3" bus event. On each page start the web client sends the main page URL back to
 * url4. It also posts "1" or "0" to say whether the page is one of those listed in strList. A type
 * "2" bus event, while visible, steps back through the web history and, once none is left, goes
 * through exit's press-twice check. setCreateView registers on the event bus and onDestroyView
 * undoes it.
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

/**
 * 个人中心界面
 */
public class MineFragment extends BaseWebFragment {


    private View mView;
    /**
     * While true, the next page started is added to strList. strListInit sets it back to true, so
     * the first page after each reset counts as a main page.
     */
    private boolean isFirstLoad = true;
    private String url4 = null;//个人中心路径
    /**
     * URLs treated as top-level pages; isMainUrl matches them by exact string equality.
     */
    private List<String> strList;// 需要处理的url
    /**
     * Time of the last first back press in milliseconds; 0 means there has been none yet.
     */
    private long exitTime = 0;
    @Bind(R.id.wb_view)
    WebView wbView;
    private boolean isVisible;
    @Override
    public View setCreateView(LayoutInflater inflater) {
        mView = inflater.inflate(R.layout.layout_mine, null);
        ButterKnife.bind(this, mView);
        EventBus.getDefault().register(this);
        // url4 stays null when the intent carries no "url4" extra.
        if (getActivity().getIntent() != null) {
            url4 = getActivity().getIntent().getStringExtra("url4");
        }
        strListInit();
        return mView;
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
                // Only the first page started after strListInit is recorded, for example url4
                // itself after a type "3" event.
                if (isFirstLoad) {
                    isFirstLoad = false;
                    strList.add(url);
                }
                // Loading MainNewFragment.mainUrl is turned into a load of url4 plus a type "4"
                // event, and this branch skips the superclass call.
                if (url.equals(MainNewFragment.mainUrl)) {// 如果返回到主页面路径
                    view.loadUrl(url4);
                    EventMain eventMain = new EventMain();
                    eventMain.setType("4");
                    EventBus.getDefault().post(eventMain);
                } else {
                    super.onPageStarted(view, url, favicon);
                }

                // Posted on every page start, the redirected one included, so listeners learn on
                // each navigation whether a listed page is showing.
                EventMain eventMain = new EventMain();
                if (isMainUrl(url))
                    eventMain.setType("1");
                else
                    eventMain.setType("0");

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
        return url4;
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
        // wbView is null before binding and after unbind, so the reload runs only while the view
        // exists; each time the page becomes visible it goes back to url4.
        if (isVisible && wbView != null) {
            wbView.loadUrl(url4);
        }
    }

    @Override
    public String getJSONObject() throws JSONException {
        return null;
    }

    @Override
    public void loadData() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMain eventMain) {

        // Only the visible fragment reacts, so hidden tabs ignore the shared back-key event.
        if (eventMain.getType().equals("2")) {// 返回键
            if (isVisible) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    exit();
                }
            }
        } else if (eventMain.getType().equals("3")) {// 跳转刷新
            // A type "3" event carries a UrlInfo as its entity. The new url4 is the server base
            // followed by its url4 path, and the list of main pages is reset before loading it.
            UrlInfo urlInfo = (UrlInfo) eventMain.getEntity();
            url4 = Config.URL_SERVER+urlInfo.getUrl4();
            strListInit();
            webView.loadUrl(url4);
        }
    }

    // strList赋值
    private void strListInit() {
        // Created on first use, because both setCreateView and the type "3" handler call this.
        if (strList == null)
            strList = new ArrayList<>();

        strList.clear();
        // The list always starts with the person-update page, so that page is a main page.
        strList.add(Config.URL_SERVER+"/api/weixin/personcenter/toupdatePerson");
        isFirstLoad = true;// 下次开始加载的页面也加入列表
    }

    // 判断是否加载首页
    private boolean isMainUrl(String url) {
        for (String s : strList) {
            if (url.equals(s)) {
                return true;
            }
        }
        return false;
    }
    // 退出
    public void exit() {
        // Two presses within 2000 ms quit the app. The first shows a toast and records the time. A
        // second press 1500 ms later finishes the activity and ends the process; one 2500 ms later
        // only shows the toast again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getActivity(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            getActivity().finish();
            System.exit(0);
        }
    }
}
