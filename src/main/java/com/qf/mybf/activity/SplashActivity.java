/*
 * Shows the splash screen: the inflated layout fades in from 30% to full opacity over one second,
 * a message goes to hand, and about a second later the login screen opens and this screen
 * finishes. It also holds a two-step account flow. getCheckAccount posts a check request carrying
 * the stored user's unionid and, when the reply's result is 1, hands off to getLogin. getLogin
 * posts a login-or-register request and chooses the next screen from the reply's result and
 * nativeFlag. The loading dialog opened by getCheckAccount stays up through getLogin, which
 * dismisses it on every path.
 */
package com.qf.mybf.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qf.mybf.R;
import com.qf.mybf.common.MyApplication;
import com.qf.mybf.ui.BaseFragmentActivity;
import com.qf.mybf.ui.model.BaseModel;
import com.qf.mybf.ui.model.Config;
import com.qf.mybf.ui.model.User;
import com.qf.mybf.ui.model.UserModel;
import com.qf.mybf.utils.LConfigInfoUtil;
import com.qf.mybf.utils.LImageLoaderUtils;
import com.qf.mybf.utils.LUserUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪屏页
 */
public class SplashActivity extends BaseFragmentActivity {


    /**
     * Root of the inflated layout, kept so findViewById can animate the same view that
     * setContentView installed.
     */
    private View view;
    RelativeLayout layoutSplash;

    @Override
    public void setContentView() {
        // Inflating by hand instead of passing the layout id keeps a reference to the root, which
        // is used for the layoutSplash lookup and the fade.
        view = View.inflate(this, R.layout.activity_splash, null);
        setContentView(view);

        MyApplication.getInstance().addActivity(this);
        layoutSplash = (RelativeLayout) view.findViewById(R.id.layout_splash);
    }

    @Override
    public void findViewById() {
        LImageLoaderUtils.getInstance().displayFillView(this, "drawable://2131231011", layoutSplash);
        // Alpha runs from 0.3 to 1.0 over 1000 ms, so the fade ends at about the same time as the
        // one-second delayed jump scheduled through hand.
        AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
        animation.setDuration(1000);
        view.startAnimation(animation);
        // Assigned to the static field in Config before the screen is left, so it reads "1" for
        // the rest of the process unless reassigned.
        Config.newAppVer = "1";
        // The handler ignores the message code; every message it receives schedules one jump, so
        // sending twice would open the login screen twice.
        hand.sendEmptyMessage(0);
    }

    @Override
    protected boolean isTitleView() {
        return false;
    }

    @Override
    public void setListener() {

    }

    // Opens the login screen one second after the message arrives
    private Handler hand = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The runnable is posted to a new Handler on the thread that runs handleMessage, so
            // the jump also happens on that thread, one second later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    jumpActivityAndFinish(LoginActivity.class);
                }
            }, 1000);
        }
    };

    @Override
    public String getJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Request body example: {"action":"/api/weixin/user/checkAccount","unionid":<stored
        // unionid>}.
        jsonObject.put("action", "/api/weixin/user/checkAccount");
        jsonObject.put("unionid", LUserUtil.getInstance().getUser(this).getUnionid());

        return jsonObject.toString();
    }

    private void getCheckAccount() {
        // The dialog opened here is also closed by getLogin, which never opens one itself.
        customProDialog.showProDialog("加载中...");
        try {
            postDataTask(getJSONObject(), new AjaxCallBack<String>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    onBaseFailure(null);
                    customProDialog.dismiss();
                }

                @Override
                public void onSuccess(String t) {
                    try {
                        BaseModel model = fromJosn(t, null, BaseModel.class);
                        // Result 1 chains into getLogin with the dialog still showing. Any other
                        // value closes the dialog and opens PerfectCodeActivity with union_id,
                        // user_name and user_icon from the stored user.
                        if (model.result == 1) {
                            getLogin();
                        } else {
                            customProDialog.dismiss();

                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("union_id", LUserUtil.getInstance().getUser(SplashActivity.this).getUnionid());
                            map.put("user_name", LUserUtil.getInstance().getUser(SplashActivity.this).getUser_name());
                            map.put("user_icon", LUserUtil.getInstance().getUser(SplashActivity.this).getUser_img());
                            jumpActivity(PerfectCodeActivity.class, true, map);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        customProDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            customProDialog.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * Builds the login-or-register body: the action path, unionid, nickname and headimgurl from
     * the stored user, an empty upuserid, and the phone info from LConfigInfoUtil.
     */
    public String getLoginJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("action", "/api/weixin/user/appLoginOrRegister");
        jsonObject.put("unionid", LUserUtil.getInstance().getUser(this).getUnionid());
        jsonObject.put("nickname", LUserUtil.getInstance().getUser(this).getUser_name());
        jsonObject.put("headimgurl", LUserUtil.getInstance().getUser(this).getUser_img());
        jsonObject.put("upuserid", "");
        jsonObject.put("configInfo", LConfigInfoUtil.getInstance().getPhoneInfo(this, false));

        return jsonObject.toString();
    }

    private void getLogin() {
        try {
            postDataTask(getLoginJSONObject(), new AjaxCallBack<String>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    onBaseFailure(null);
                    customProDialog.dismiss();
                }

                @Override
                public void onSuccess(String t) {
                    try {
                        UserModel model = fromJosn(t, null, UserModel.class);
                        if (model.result == 1) {
                            User user = model.getUser();
                            // The server's user gets the unionid this request was sent with before
                            // it replaces the stored user, so the saved user still carries it.
                            user.setUnionid(LUserUtil.getInstance().getUser(SplashActivity.this).getUnionid());
                            LUserUtil.getInstance().setUser(SplashActivity.this, user);

                            Map<String, Object> map = new HashMap<String, Object>();
                            // nativeFlag 0 opens MainActivity with one url built as URL_SERVER +
                            // sendUrl. A flag of 1 opens MainNewActivity with four urls and the
                            // message count. Any other flag opens nothing and only closes the
                            // dialog.
                            if (model.getNativeFlag() == 0) {
                                map.put("url", Config.URL_SERVER + model.getSendUrl());
                                jumpActivity(MainActivity.class, true, map);
                            } else if (model.getNativeFlag() == 1) {
                                map.put("url1", Config.URL_SERVER + model.getUrl1());
                                map.put("url2", Config.URL_SERVER + model.getUrl2());
                                map.put("url3", Config.URL_SERVER + model.getUrl3());
                                map.put("url4", Config.URL_SERVER + model.getUrl4());
                                map.put("pointCount", model.getMsgCount());
                                jumpActivity(MainNewActivity.class, true, map);
                            }
                            customProDialog.dismiss();

                        } else if (model.result == 0) {
                            Toast.makeText(SplashActivity.this, model.msg, Toast.LENGTH_LONG).show();
                            customProDialog.dismiss();
                        } else {
                            // Any other result still saves the user and opens MainActivity. With
                            // nativeFlag 1, "&newversion=1" is appended, so a sendUrl of "/x?a=1"
                            // becomes URL_SERVER + "/x?a=1&newversion=1". Any other flag sends an
                            // empty map.
                            Toast.makeText(SplashActivity.this, model.msg, Toast.LENGTH_LONG).show();
                            User user = model.getUser();
                            user.setUnionid(LUserUtil.getInstance().getUser(SplashActivity.this).getUnionid());
                            LUserUtil.getInstance().setUser(SplashActivity.this, user);

                            Map<String, Object> map = new HashMap<String, Object>();
                            if (model.getNativeFlag() == 0) {
                                map.put("url", Config.URL_SERVER + model.getSendUrl());
                            } else if (model.getNativeFlag() == 1) {
                                map.put("url", Config.URL_SERVER + model.getSendUrl() + "&newversion=1");
                            }
                            jumpActivity(MainActivity.class, true, map);

                            customProDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        customProDialog.dismiss();
                    }
                }

            });
        } catch (Exception e) {
            customProDialog.dismiss();
            e.printStackTrace();
        }

    }

    /**
     * Returns the installed package's versionCode, or -1 if the lookup throws.
     */
    public int getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
