/*
 * Shows a web page from the url extra and lets the user save it through a server call behind the
 * copy button. initWebSetting installs a page client that, after each load, reads a URL list and a
 * base URL from the page's own JavaScript. Those two values decide whether the copy button shows
 * and where getCopy posts. The page can call back into the app through the qifu object to close,
 * share, copy text or open a browser. File inputs are served by a chooser whose result
 * onActivityResult returns to the waiting WebView callback, and back walks the WebView history
 * before closing.
 */
package com.qf.mybf.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.qf.mybf.R;
import com.qf.mybf.common.MyApplication;
import com.qf.mybf.ui.BaseFragmentActivity;
import com.qf.mybf.ui.model.FlashPushInfo;
import com.qf.mybf.ui.model.FlashUrl;
import com.qf.mybf.utils.ImageFilePath;
import com.qf.mybf.utils.LUserUtil;
import com.qf.mybf.utils.aes.MD5;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;

public class FlashPushActivity extends BaseFragmentActivity implements View.OnClickListener{

    @Bind(R.id.wb_view)
    WebView wbView;
    @Bind(R.id.tv_copy)
    TextView tvCopy;

    /**
     * Start address from the url extra; it stays null when there is no intent, and it is loaded
     * once in findViewById.
     */
    private String url;


    @Override
    public void setContentView() {
        setContentView(R.layout.activity_flash_push);
        MyApplication.getInstance().addActivity(this);
    }

    @Override
    public void findViewById() {
        ButterKnife.bind(this);
        setLeftBtn(this);
        if (getIntent() != null){
            url = getIntent().getStringExtra("url");
        }
        // The list and the API level must be set before initWebSetting, because the page client
        // reads the list on every load and the settings branch on the level.
        flashPushList = new ArrayList<FlashPushInfo.FlashPush>();
        currentapiVersion = android.os.Build.VERSION.SDK_INT;
        initWebSetting();
        // Loading last means the client installed by initWebSetting already sees this first page.
        wbView.loadUrl(url);
    }

    @Override
    public void setListener() {
        tvCopy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_back:
                checkBack();
                break;
            case R.id.tv_copy:
                // Saving needs baseUrl, which only arrives after a page has finished and implUrl()
                // has answered; until then a toast is shown and nothing is sent.
                if (TextUtils.isEmpty(baseUrl)){
                    Toast.makeText(FlashPushActivity.this,"加载中",Toast.LENGTH_SHORT).show();
                    return;
                }
                getCopy();

                break;
        }
    }



    /**
     * Starts at 1 and is overwritten with Build.VERSION.SDK_INT in findViewById before
     * initWebSetting reads it.
     */
    private int currentapiVersion = 1;
    protected WebSettings webSetting;
    /**
     * URL entries returned by the page's appUrlArr(). They are fetched again on each finished load
     * while the list is still empty, and showCopy matches against them exactly.
     */
    private List<FlashPushInfo.FlashPush> flashPushList;
    /**
     * Server root from implUrl(); it is empty until then. getCopy appends
     * "api/third/article/save/article" with no separator, so the value is expected to end in a
     * slash.
     */
    private String baseUrl;
    /**
     * Last URL reported by onPageFinished, sent as targetUrl when saving.
     */
    private String currentUrl;


    private void initWebSetting() {
        webSetting = wbView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(false);
        // Up to API 17 the page is laid out at the WebView's own width; later versions honour the
        // page's viewport and zoom out to fit it on screen.
        if (currentapiVersion <= 17) {
            webSetting.setUseWideViewPort(false);
            webSetting.setLoadWithOverviewMode(false);
        } else {
            webSetting.setUseWideViewPort(true);
            webSetting.setLoadWithOverviewMode(true);
        }
        // A fixed 100% text zoom keeps the page's text size independent of the system font scale.
        webSetting.setTextZoom(100);
        // No cache, together with the clears below, makes every open fetch the page fresh, with no
        // earlier history or form data.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setDomStorageEnabled(true);
        wbView.clearHistory();
        wbView.clearFormData();
        wbView.clearCache(true);
        wbView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                customProDialog.showProDialog("正在加载..");
            }

            @Override
            public void onPageFinished(WebView view, final String url) {
                currentUrl = url;
                if (flashPushList.size() == 0) {
                    // evaluateJavascript answers asynchronously, so showCopy runs inside this
                    // callback once the list is known; when the list is already filled it runs
                    // straight away in the else branch.
                    wbView.evaluateJavascript("javascript:appUrlArr()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            if (!TextUtils.isEmpty(value) && !value.equals("null")) {
                                // evaluateJavascript hands back the result JSON-encoded, so a
                                // string result arrives wrapped in quotes with its inner quotes
                                // escaped. The outer quotes are cut off and \" is turned back into
                                // " before parsing; for example the raw value "{\"a\":1}" becomes
                                // {"a":1}.
                                String json = value.substring(1,value.length() -1).replace("\\\"","\"");
                                try {
                                    FlashPushInfo info = gson.fromJson(json,FlashPushInfo.class);
                                    // A null or empty list adds nothing, but showCopy still runs;
                                    // a parse failure is only printed and leaves the button as it
                                    // was.
                                    if (info.getList() != null && info.getList().size() >0){
                                        flashPushList.addAll(info.getList());
                                    }
                                    showCopy(url);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                } else {
                    showCopy(url);
                }

                // baseUrl is asked for on every finished load until one non-null answer has been
                // stored.
                if (TextUtils.isEmpty(baseUrl)) {
                    wbView.evaluateJavascript("javascript:implUrl()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            System.out.println("valuevaluevaluevalue=========" + value);
                            if (!TextUtils.isEmpty(value) && !value.equals("null")) {
                                // Only the surrounding quotes are removed here; any escapes are
                                // kept as returned.
                                baseUrl = value.substring(1,value.length() -1);
                            }
                        }
                    });

                }
                customProDialog.dismiss();

            }

        });
        wbView.setWebChromeClient(new chromeClient());
        // Exposes JsObject to page scripts as window.qifu; only its @JavascriptInterface methods
        // are reachable from the page.
        wbView.addJavascriptInterface(new JsObject(), "qifu");
    }

    protected class chromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            FlashPushActivity.this.setViewTitle(title);
        }

        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            // A previous request that was never answered is first closed with null, since the
            // WebView expects each callback to receive one value.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;

            Intent takePictureIntent;
            takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera option is offered only if some app handles image capture and the output
            // file could be made; otherwise the chooser lists only the content picker.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    // At this point mCameraPhotoPath holds the plain path set by createImageFile.
                    // Below, it is replaced with the file: URI string that onActivityResult
                    // parses.
                    takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                } catch (Exception ex) {
                    // Error occurred while creating the File
                    Log.e("WebViewSetting", "Unable to create Image File", ex);
                }

                // Continue only if the File was successfully created
                if (photoFile != null) {
                    mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile));
                } else {
                    takePictureIntent = null;
                }
            }

            Intent contentSelectionIntent;
            contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");

            Intent[] intentArray;
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
            } else {
                intentArray = new Intent[0];
            }
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "图片选择");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
            // Returning true tells the WebView that this activity now holds filePathCallback and
            // will answer it from onActivityResult.
            startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
            return true;
        }

        /**
         * These overloads take the single-Uri callback and offer only the content picker; their
         * answer comes back under FILECHOOSER_RESULTCODE.
         */
        public void openFileChooser(ValueCallback uploadMsg,String acceptType) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT); // 选择图片
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "图片选择"),FILECHOOSER_RESULTCODE);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String captur) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "图片选择"),FILECHOOSER_RESULTCODE);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT); // 选择图片
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "图片选择"),FILECHOOSER_RESULTCODE);
        }

    }
    /**
     * Pending WebView file callbacks, one per request code. Each is set when a chooser opens and
     * nulled after it is answered.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mFilePathCallback;
    private String mCameraPhotoPath;
    private final static int FILECHOOSER_RESULTCODE = 2;
    public static final int INPUT_FILE_REQUEST_CODE = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage)
                return;
            // A cancel, a failed result or a missing intent all yield null, and that null still
            // answers the callback.
            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();
            if (result != null) {
                // A picked content URI is turned into a file URI when ImageFilePath can resolve
                // its path; otherwise the original URI is passed on.
                String path = ImageFilePath.getPath(this, result);
                if (!TextUtils.isEmpty(path)) {
                    result = Uri.parse("file:///" + path);
                }
            }
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == INPUT_FILE_REQUEST_CODE && mFilePathCallback != null) {
            Uri[] results = null;

            // Check that the response is a good one
            if (resultCode == RESULT_OK) {
                // The camera writes to EXTRA_OUTPUT and returns no data, so an OK result without a
                // data URI is treated as the photo at mCameraPhotoPath.
                if (intent == null || intent.getData() == null) {
                    // If there is not data, then we may have taken a photo
                    if (mCameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                } else {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }

            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }
    /**
     * Every capture reuses the same tmp.png in the external storage root and creates it if it is
     * absent; a failed create is only printed, and the File is still returned.
     */
    private File createImageFile() {
        File imageStorageDir = new File(Environment.getExternalStorageDirectory() + "/", "tmp.png");
        mCameraPhotoPath = imageStorageDir.getAbsolutePath();
        if (!imageStorageDir.exists()) {
            try {
                imageStorageDir.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return imageStorageDir;
    }

    class JsObject {
        @JavascriptInterface
        public void back() {
            finishActivity();
        }

        @JavascriptInterface
        public void shareApplication(String title, String content, String imageUrl,String shareUrl){
            showShare(title,content,imageUrl,shareUrl);
        }

        @JavascriptInterface
        public void copyMessage(String content){
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(content);
            Toast.makeText(FlashPushActivity.this, "已复制到剪贴板!", Toast.LENGTH_LONG).show();
        }

        @JavascriptInterface
        public void openUrlBrowser(String shareUrl){
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(shareUrl));
            intent.setComponent(null);
            intent.setSelector(null);
            startActivity(intent);
        }

    }

    /**
     * 图文分享
     */
    private void showShare(String title,String content,String imageUrl,String shareUrl){
        OnekeyShare shareUtils = new OnekeyShare();

        shareUtils.disableSSOWhenAuthorize();
        shareUtils.setTitle(title);
        // The title URL and the link both take shareUrl; the site name is the app's name from
        // resources.
        shareUtils.setTitleUrl(shareUrl);
        shareUtils.setText(content);
        shareUtils.setImageUrl(imageUrl);
        shareUtils.setUrl(shareUrl);
        shareUtils.setSite(getString(R.string.app_name));

        // 启动分享GUI
        shareUtils.show(this);
    }

    private void showCopy(String url){
        for (FlashPushInfo.FlashPush flashPush : flashPushList){
            // An exact match with any URL from appUrlArr() hides the button. Otherwise it is
            // hidden only when the URL contains /api/third/article/, so a page at
            // .../api/third/article/9 hides it and any other page shows it.
            if (url.equals(flashPush.getUrl())) {
                tvCopy.setVisibility(View.GONE);
                return;
            }
        }

        tvCopy.setVisibility(url.contains("/api/third/article/") ? View.GONE : View.VISIBLE);
    }

    private void getCopy(){
        customProDialog.showProDialog("加载中...");
        AjaxParams params = new AjaxParams();
        // An exception while filling params is only printed; the request is still posted with
        // whatever params were added before it.
        try {
            params.put("targetUrl",currentUrl);
            params.put("user_id", LUserUtil.getInstance().getUser(this).getId() + "");
            String appID = "YOUR_APP_ID";
            String key = "YOUR_SIGN_KEY";
            params.put("app_id", appID);
            // sign is the MD5 of app_id=<app id>&user_id=<user id>&key=<key>; for user 42 the
            // hashed text is app_id=<app id>&user_id=42&key=<key>.
            params.put("sign", MD5.encoding("app_id=" + appID + "&user_id=" + LUserUtil.getInstance().getUser(this).getId() + "&key=" + key));
        }catch (Exception e){
            e.printStackTrace();
        }
        fh.post(baseUrl + "api/third/article/save/article", params, new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                onBaseFailure(null);
                customProDialog.dismiss();
            }

            @Override
            public void onSuccess(String json) {
                FlashUrl flashUrl = gson.fromJson(json,FlashUrl.class);
                // code is compared as the string "200", and any other code leaves the current
                // page. Loading the returned URL runs onPageFinished again, which re-checks the
                // copy button.
                if (flashUrl.getCode().equals("200")){
                    wbView.loadUrl(flashUrl.getUrl());
                }
                customProDialog.dismiss();
            }
        });
    }

    public void checkBack() {
        if(wbView.canGoBack()){
            wbView.goBack();
        }else {
            finishActivity();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 为true时，表示拦截了事件
            checkBack();
            // Consuming the back key here means the default finish never runs; checkBack decides
            // instead.
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }

    @Override
    public String getJSONObject() throws JSONException {
        return null;
    }

    @Override
    protected boolean isTitleView() {
        return true;
    }
}
