/*
 * Opens a web page from the urlPrefix extra after appending a device id, app id, user id and an
 * MD5 keycode, and shows it in the bound WebView that initWebView hands to the base class.
 * setContentView asks for phone-state permission and reads the prefix. findViewById chooses where
 * the device id comes from by API level and loads the page, either at once or later from the
 * MiitHelper callback.
 */
package com.qf.mybf.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.qf.mybf.R;
import com.qf.mybf.common.MyApplication;
import com.qf.mybf.ui.BaseWebView2Activity;
import com.qf.mybf.utils.LConfigInfoUtil;
import com.qf.mybf.utils.LUserUtil;
import com.qf.mybf.utils.MiitHelper;
import com.qf.mybf.utils.aes.MD5;

import org.json.JSONException;

/**
 * 闲玩
 */
public class GamePlayActivity extends BaseWebView2Activity{

    @Bind(R.id.wb_view)
    WebView wbView;

    private String appid = "YOUR_APP_ID";
    private String appSecret = "YOUR_APP_SECRET";
    private String url = "";
    private String imei = "";

    private static final int authBaseRequestCode = 1;
    private static final String[] authBaseArr = new String[]{
            Manifest.permission.READ_PHONE_STATE,
    };

    @Override
    public WebView initWebView() {
        return wbView;
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_game_play);
        MyApplication.getInstance().addActivity(this);
        // Runtime permissions exist only from API 23, so older devices skip the check.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!hasBasePhoneAuth(this)) {
                requestPermissions(authBaseArr,authBaseRequestCode);
            }
        }

        if (getIntent() != null){
            url = getIntent().getStringExtra("urlPrefix");
        }
    }

    @Override
    public void findViewById() {
        ButterKnife.bind(this);
        setViewTitle("闲玩");
        // Back walks the WebView history first and closes the screen only when there is nothing
        // left to go back to.
        setLeftBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(wbView.canGoBack()){
                    wbView.goBack();
                }else {
                    finishActivity();
                }
            }
        });

        MiitHelper miitHelper = new MiitHelper(new MiitHelper.AppIdsUpdater() {
            @Override
            public void OnIdsAvalid(boolean supported, @NonNull String oaid) {
                if (supported) {
                    imei = oaid;
                    // The query is appended directly, so the prefix must already end in ? or &.
                    // keycode is the MD5 of appid + oaid + "2" + user id + appSecret, where "2" is
                    // the same value sent as ptype.
                    url += "ptype=2&deviceid=" + imei + "&appid=" + appid
                            +"&appsign=" + LUserUtil.getInstance().getUser(GamePlayActivity.this).getId() + "&keycode="
                            + MD5.encoding(appid + imei +
                            "2" + LUserUtil.getInstance().getUser(GamePlayActivity.this).getId() + appSecret);
                    // runOnUiThread makes the load happen on the main thread, whatever thread
                    // delivers this callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wbView.loadUrl(url);
                        }
                    });
                } else {
                    Toast.makeText(GamePlayActivity.this,"不支持设备！",Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Above API 28 the id comes from the OAID lookup and the load waits for its callback;
        // older devices use the IMEI and load right away.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            miitHelper.CallFromReflect(this);

        } else {
            url += "ptype=2&deviceid=" + LConfigInfoUtil.getIMEI(this) + "&appid=" + appid
                    +"&appsign=" + LUserUtil.getInstance().getUser(this).getId() + "&keycode="
                    + MD5.encoding(appid + LConfigInfoUtil.getIMEI(this) +
                    "2" + LUserUtil.getInstance().getUser(this).getId() + appSecret);
            wbView.loadUrl(url);
        }

    }

    /**
     * Returns false at the first permission in authBaseArr that the package lacks, and true only
     * when every one is granted.
     */
    private boolean hasBasePhoneAuth(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        for (String auth : authBaseArr) {
            if (pm.checkPermission(auth, activity.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    @Override
    public void setListener() {

    }

    @Override
    public String setLoadUrl() {
        return "";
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
