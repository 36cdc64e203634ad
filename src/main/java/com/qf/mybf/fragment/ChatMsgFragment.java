/*
 * Builds a signed chat page address from the current user's id and the current time, and hands it
 * with its WebView to BaseWebFragment for loading. setCreateView computes the address once.
 * setLoadUrl and setUserVisibleHint both reuse it, so the timestamp and sign stay those from view
 * creation for the life of the view. The page client shows a progress dialog at each page start
 * and dismisses it at each page finish.
 */
package com.qf.mybf.fragment;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qf.mybf.R;
import com.qf.mybf.ui.BaseWebFragment;
import com.qf.mybf.ui.model.Config;
import com.qf.mybf.utils.LUserUtil;
import com.qf.mybf.utils.aes.MD5;

import org.json.JSONException;

public class ChatMsgFragment extends BaseWebFragment {

    private WebView wbView;
    private View mView;
    private String url;

    @Override
    public View setCreateView(LayoutInflater inflater) {
        mView = inflater.inflate(R.layout.layout_chat_msg, null);
        viewInit();
        return mView;
    }

    /**
     * Must run after the layout is inflated, because it looks up wb_view inside mView.
     */
    private void viewInit() {
        wbView = (WebView) mView.findViewById(R.id.wb_view);

        // Concatenation turns the id into its decimal text, so an id of 42 becomes "42".
        String unionId = LUserUtil.getInstance().getUser(getActivity()).getId() + "";
        String timestamp = System.currentTimeMillis() + "";
        // The sign is the MD5 of the id, a fixed salt and the timestamp, joined in that order. The
        // query carries the id and the timestamp beside it.
        String sign= MD5.encoding(unionId+"SIGN_SALT_PLACEHOLDER"+timestamp);
        url=Config.IM_SERVER + "/api/p/chat?unionId="+unionId+"&timestamp="+timestamp+"&sign="+sign;
        System.out.println("url111==="+url);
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
        return url;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // wbView stays null until setCreateView runs, so a visibility hint that arrives earlier
        // loads nothing.
        if (isVisibleToUser && wbView != null) {
            wbView.loadUrl(url);
        }
    }

    @Override
    public void webViewSetting() {
        // webView is the field held by BaseWebFragment, not wbView from this class.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // The dialog opens on every page start, including redirects, and each page finish
                // closes it.
                customProDialog.showProDialog("加载中...");
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                customProDialog.dismiss();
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
    public String getJSONObject() throws JSONException {
        return null;
    }
}
