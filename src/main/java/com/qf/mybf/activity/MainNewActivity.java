/*
 * Runs the app's main screen: a five-page MyViewPager with a bottom tab bar, an unread badge and
 * several start-up tasks. findViewById builds the fragments, highlights the first tab and
 * refreshes the badge. It then starts the version check, push and chat registration, the
 * permission check, the first-run agreement dialog and the device check. Tab clicks and EventBus
 * EventMain messages both go through bottomColorInit, which resets every tab before one is
 * highlighted and the pager is moved. The device check decides when isCanKan is set, after which
 * onResume reads the clipboard for a marked order key and opens a page for it.
 */
package com.qf.mybf.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.api.BasicCallback;

import com.qf.mybf.R;
import com.qf.mybf.adapter.MyFragmentPageAdapter;
import com.qf.mybf.common.MyApplication;
import com.qf.mybf.custom.view.MyViewPager;
import com.qf.mybf.fragment.FindFragment;
import com.qf.mybf.fragment.JmaFragment;
import com.qf.mybf.fragment.MainNewFragment;
import com.qf.mybf.fragment.MineFragment;
import com.qf.mybf.fragment.MsgNewFragment;
import com.qf.mybf.ui.BaseFragmentActivity;
import com.qf.mybf.ui.model.BaseModel;
import com.qf.mybf.ui.model.EventMain;
import com.qf.mybf.ui.model.VersionInfo;
import com.qf.mybf.utils.LConfigInfoUtil;
import com.qf.mybf.utils.LFormat;
import com.qf.mybf.utils.LPermissionUtil;
import com.qf.mybf.utils.LUserUtil;
import com.qf.mybf.utils.MiitHelper;
import com.qf.mybf.utils.aes.MD5;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MainNewActivity extends BaseFragmentActivity implements View.OnClickListener {
    @Bind(R.id.id_viewpager)
    MyViewPager idViewpager;
    @Bind(R.id.iv_main)
    ImageView ivMain;
    @Bind(R.id.tv_main)
    TextView tvMain;
    @Bind(R.id.layout_main)
    RelativeLayout layoutMain;
    @Bind(R.id.iv_msg)
    ImageView ivMsg;
    @Bind(R.id.tv_msg)
    TextView tvMsg;
    @Bind(R.id.layout_msg)
    RelativeLayout layoutMsg;
    @Bind(R.id.iv_find)
    ImageView ivFind;
    @Bind(R.id.tv_find)
    TextView tvFind;
    @Bind(R.id.layout_find)
    RelativeLayout layoutFind;
    @Bind(R.id.iv_jmj)
    ImageView ivJmj;
    @Bind(R.id.tv_jmj)
    TextView tvJmj;
    @Bind(R.id.layout_jmj)
    RelativeLayout layoutJmj;
    @Bind(R.id.iv_mine)
    ImageView ivMine;
    @Bind(R.id.tv_mine)
    TextView tvMine;
    @Bind(R.id.layout_mine)
    RelativeLayout layoutMine;
    @Bind(R.id.main_bottom)
    LinearLayout mainBottom;
    /**
     * Holds the five pages in tab order; the indexes here are the ones onClick and onMessageEvent
     * pass to setCurrentItem.
     */
    private List<Fragment> mFragmentList;
    /**
     * Badge count kept on top of the chat unread total. It is seeded from the launching intent,
     * raised by event "5" and reset to 0 by the message tab or event "7".
     */
    private int pointCount = 0;
    @Bind(R.id.tv_point)
    TextView tvPoint;
    /**
     * Set by showUpdataVer and read by its button listeners when they are clicked, not when they
     * are created.
     */
    private boolean isForceUpdate = false;
    private String openUrl;
    /**
     * Stays false until the device check passes or no identifier is available. Until then onResume
     * does not read the clipboard.
     */
    private boolean isCanKan = false;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_main_new);
        MyApplication.getInstance().addActivity(this);
    }

    @Override
    public void findViewById() {
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        if (getIntent() != null) {
            // A missing extra leaves pointCount at 0 and openUrl null, and a null openUrl means
            // the main fragment gets no arguments.
            pointCount = getIntent().getIntExtra("pointCount", 0);
            openUrl = getIntent().getStringExtra("openUrl");
        }
        MainNewFragment mainFragment = new MainNewFragment();
        if (!TextUtils.isEmpty(openUrl)) {
            Bundle bundle = new Bundle();
            bundle.putString("openUrl", openUrl);
            mainFragment.setArguments(bundle);
        }
        mFragmentList = new ArrayList<>();
        // Index 0 must stay the main page, because the initial highlight below and event "4" both
        // treat item 0 as the home tab.
        mFragmentList.add(0, mainFragment);
        mFragmentList.add(1, new MsgNewFragment());
        mFragmentList.add(2, new FindFragment());
        mFragmentList.add(3, new JmaFragment());
        mFragmentList.add(4, new MineFragment());
        idViewpager.setAdapter(new MyFragmentPageAdapter(getSupportFragmentManager(), mFragmentList));
        // The limit equals the page count, so the pager keeps all five fragments alive instead of
        // recreating them when the user switches tabs.
        idViewpager.setOffscreenPageLimit(mFragmentList.size());
        bottomColorInit();
        ivMain.setImageResource(R.drawable.tab_sy_pre);
        tvMain.setTextColor(getResources().getColor(R.color.tab_pre));
        // The first refresh shows the intent's pointCount plus any unread chat messages already
        // present.
        refreshPoint();
        checkVersion2();
        loginXgPush();
        LPermissionUtil.getInstance().checkPermission(this, LPermissionUtil.authBaseArr);
        // Uses the user id as both the name and the password. The login below runs only when
        // registration returns result code 0 or 898001, so any other code leaves the chat client
        // logged out.
        JMessageClient.register(LUserUtil.getInstance().getUser(this).getId() + "", LUserUtil.getInstance().getUser(this).getId() + "", new BasicCallback() {
            @Override
            public void gotResult(int i, String s) {
                if (i == 0 || i == 898001) {
                    JMessageClient.login(LUserUtil.getInstance().getUser(MainNewActivity.this).getId() + "", LUserUtil.getInstance().getUser(MainNewActivity.this).getId() + "", new BasicCallback() {
                        @Override
                        public void gotResult(int i, String s) {

                        }
                    });
                }
            }
        });

        SharedPreferences sp = this.getSharedPreferences("mybf_share", Context.MODE_PRIVATE);
        // The key defaults to true, so a fresh install shows the dialog, and it keeps showing on
        // every start until 同意 writes false.
        boolean isFirstRun = sp.getBoolean("isFirstRun", true);
        final SharedPreferences.Editor spEdit = sp.edit();
        if (isFirstRun) {
            TextView contentTV = new TextView(this);
            contentTV.setText(Html.fromHtml(LFormat.ToDBC("请务必审慎阅读,充分理解\"服务协议\"和\"隐私政策\"各条款,包括但不限于:为了向你提供账号安全登录,上传验证图,保存图片等服务.我们需要收集你的设备信息,读写本地文件等个人信息,你可以在\"设置\"中查看," +
                    "变更,删除个人信息并管理你的授权.\n你可阅读" + "<u><font color=\"#00aaff\">《服务协议》</font></u>" + "和" + "<u><font color=\"#00aaff\">《隐私政策》</font></u>了解详细信息.如你同意,请点击\"同意\"开始接受我们的服务.")));
            // Padding and text size come from dimension resources, and setTextSize uses
            // COMPLEX_UNIT_PX because getDimension already returns pixels.
            contentTV.setPadding((int) getResources().getDimension(R.dimen.x45), (int) getResources().getDimension(R.dimen.y35), (int) getResources().getDimension(R.dimen.x45), 0);
            contentTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.y45));
            AlertDialog.Builder customBuilder = new AlertDialog.Builder(this);
            customBuilder.setTitle("服务协议和隐私政策");
            customBuilder.setView(contentTV);
            customBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            customBuilder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Only agreeing is recorded; after 取消 the dialog shows again on the next start.
                    spEdit.putBoolean("isFirstRun", false);
                    // commit writes synchronously, so the flag is stored before the dialog closes.
                    spEdit.commit();
                    dialog.dismiss();
                }
            });
            customBuilder.create().show();
            // Tapping anywhere in the agreement text opens HideAboutActivity. The underlined
            // titles are only styled, so they are not separate links.
            contentTV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpActivity(HideAboutActivity.class);
                }
            });
        }
        // Runs last in setup, so the clipboard handling it may enable comes after the agreement
        // dialog is already showing.
        checkImei();
    }

    @Override
    public void setListener() {
        layoutMain.setOnClickListener(this);
        layoutMsg.setOnClickListener(this);
        layoutFind.setOnClickListener(this);
        layoutJmj.setOnClickListener(this);
        layoutMine.setOnClickListener(this);
    }

    /**
     * Each case resets all five tabs, highlights the tapped one and moves the pager without
     * animation.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_main:
                bottomColorInit();
                ivMain.setImageResource(R.drawable.tab_sy_pre);
                tvMain.setTextColor(getResources().getColor(R.color.tab_pre));
                idViewpager.setCurrentItem(0, false);
                break;
            case R.id.layout_msg:
                bottomColorInit();
                ivMsg.setImageResource(R.drawable.tab_xx_pre);
                tvMsg.setTextColor(getResources().getColor(R.color.tab_pre));
                idViewpager.setCurrentItem(1, false);
                // Opening the message tab clears only the local count. refreshPoint still adds the
                // chat unread totals, so the badge can remain visible.
                pointCount = 0;
                refreshPoint();
                break;
            case R.id.layout_find:
                bottomColorInit();
                ivFind.setImageResource(R.drawable.tab_fx_pre);
                tvFind.setTextColor(getResources().getColor(R.color.tab_pre));
                idViewpager.setCurrentItem(2, false);
                break;
            case R.id.layout_jmj:
                bottomColorInit();
                ivJmj.setImageResource(R.drawable.tab_jmj_pre);
                tvJmj.setTextColor(getResources().getColor(R.color.tab_pre));
                idViewpager.setCurrentItem(3, false);
                break;
            case R.id.layout_mine:
                bottomColorInit();
                ivMine.setImageResource(R.drawable.tab_wd_pre);
                tvMine.setTextColor(getResources().getColor(R.color.tab_pre));
                idViewpager.setCurrentItem(4, false);
                break;
        }
    }

    /**
     * Request body for the version check; postDataTask in checkVersion2 sends this string.
     */
    @Override
    public String getJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("action", "/api/weixin/user/getVersionInfo");
        return jsonObject.toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once the device check has passed, every return to the screen checks the clipboard again,
        // not just the first one.
        if (isCanKan)
            openClipboard();
    }

    private void checkVersion2() {
        try {
            // A failed request only reaches the base callback, so no update prompt appears.
            postDataTask(getJSONObject(), new AjaxCallBack<String>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                }

                @Override
                public void onSuccess(String t) {
                    try {
                        System.out.println("t=========" + fromJosn(t));
                        VersionInfo model = fromJosn(t, null, VersionInfo.class);
                        if (model != null && model.getData() != null) {
                            final VersionInfo.Version version = model.getData();
                            int mVersion = LFormat.getVersion(MainNewActivity.this);
                            // Prompts only when the server's versionCode is strictly greater. For
                            // example, server 12 against installed 11 shows the dialog, while 11
                            // against 11 does nothing.
                            if (model.getData().getVersionCode() > mVersion) {
                                showUpdataVer(version.getVersionName(), version.getVersionDesc(), version.getLoadUrl(), version.getIsImportant());

                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets all five tabs to their unselected icon and colour. Callers then apply the selected look
     * to exactly one tab, so at most one tab is ever highlighted.
     */
    private void bottomColorInit() {
        ivMain.setImageResource(R.drawable.tab_sy_n);
        tvMain.setTextColor(getResources().getColor(R.color.tab_n));
        ivMsg.setImageResource(R.drawable.tab_xx_n);
        tvMsg.setTextColor(getResources().getColor(R.color.tab_n));
        ivFind.setImageResource(R.drawable.tab_fx_n);
        tvFind.setTextColor(getResources().getColor(R.color.tab_n));
        ivJmj.setImageResource(R.drawable.tab_jmj_n);
        tvJmj.setTextColor(getResources().getColor(R.color.tab_n));
        ivMine.setImageResource(R.drawable.tab_wd_n);
        tvMine.setTextColor(getResources().getColor(R.color.tab_n));
    }

    /**
     * Runs on the main thread because every branch changes views. Any type not listed, including
     * the "2" that onKeyDown posts, is ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMain eventMain) {
        if (eventMain.getType().equals("0")) {   // 隐藏底部
            showBottom(false);
        } else if (eventMain.getType().equals("1")) {  // 显示底部
            showBottom(true);
        } else if (eventMain.getType().equals("4")) {
            bottomColorInit();
            ivMain.setImageResource(R.drawable.tab_sy_pre);
            tvMain.setTextColor(getResources().getColor(R.color.tab_pre));
            idViewpager.setCurrentItem(0, false);
        } else if (eventMain.getType().equals("5")) {  //角标加一
            pointCount++;
            refreshPoint();
        } else if (eventMain.getType().equals("6")) {  //刷新角标
            refreshPoint();
        } else if (eventMain.getType().equals("7")) {  //消息未读清0
            pointCount = 0;
            refreshPoint();
        }
    }

    private void showBottom(boolean isBottom) {
        if (isBottom) {
            mainBottom.setVisibility(View.VISIBLE);
            // While the bar is shown the pager is laid out above main_bottom so the bar does not
            // cover page content; hiding drops that rule so the pager fills the parent.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ABOVE, R.id.main_bottom);
            idViewpager.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            idViewpager.setLayoutParams(params);
            mainBottom.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in findViewById so events are no longer delivered to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    private void refreshPoint() {
        int unreadCount = 0;
        // With no conversations, unreadCount stays 0 and only pointCount counts.
        if (JMessageClient.getConversationList() != null && JMessageClient.getConversationList().size() > 0) {
            for (Conversation c : JMessageClient.getConversationList()) {
                unreadCount += c.getUnReadMsgCnt();
            }
        }
        int allCount = pointCount + unreadCount;
        if (allCount == 0) {
            tvPoint.setVisibility(View.GONE);
        } else {
            tvPoint.setVisibility(View.VISIBLE);
            // The badge is capped at "99". For example, pointCount 3 with 5 unread shows "8", and
            // a total of 120 shows "99".
            tvPoint.setText(allCount > 99 ? "99" : allCount + "");
        }
    }

    @Override
    protected boolean isTitleView() {
        return false;
    }


    /**
     * Back is always consumed: it posts an EventMain of type "2" and returns true, so the activity
     * is not finished by the default back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            EventMain eventMain = new EventMain();
            eventMain.setType("2");
            EventBus.getDefault().post(eventMain);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * isImportant 0 gives an optional update with 下次再说. Any other value forces the update: 确认更新
     * opens loadUrl without dismissing the dialog, and 退出 calls finishActivity.
     */
    private void showUpdataVer(final String versionName, String versionDesc, final String loadUrl, int isImportant) {
        if (isImportant == 0) {
            isForceUpdate = false;
            customDialog.showDialog2("提示", "当前有最新版本v" + versionName + "\n" + versionDesc, "确认更新", "下次再说", true, isForceUpdate);
        } else {
            isForceUpdate = true;
            customDialog.showDialog2("提示", "当前有最新版本v" + versionName + "\n" + versionDesc, "确认更新", "退出", true, isForceUpdate);
        }
        customDialog.getSureBtn().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isForceUpdate)
                    customDialog.dismiss();
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(loadUrl));
                startActivity(intent);
            }
        });
        customDialog.getCancelBtn().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isForceUpdate) {
                    finishActivity();
                } else {
                    customDialog.dismiss();
                }
            }
        });
        return;
    }

    /**
     * Works like showUpdataVer, but the parameter isForceUpdate shadows the field, 确认更新 always
     * dismisses the dialog, and it opens a fixed page rather than a server-given URL.
     */
    private void initVersion(String versionName, String versionDesc, final String downloadUrl, final boolean isForceUpdate) {
        if (isForceUpdate) {
            customDialog.showDialog2("提示", "当前有最新版本" + versionName + "\n" + versionDesc, "确认更新", "退出", true, isForceUpdate);
        } else {
            customDialog.showDialog2("提示", "当前有最新版本" + versionName + "\n" + versionDesc, "确认更新", "下次再说", true, isForceUpdate);
        }
        customDialog.getSureBtn().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();

                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri url = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.qf.mybf");
                intent.setData(url);
                startActivity(intent);
            }
        });
        customDialog.getCancelBtn().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isForceUpdate) {
                    finishActivity();
                } else {
                    customDialog.dismiss();
                }
            }
        });
        return;
    }

    /**
     * Returns the installed versionCode, or -1 if the package lookup throws.
     */
    public int getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    private void loginXgPush() {
        try {
            //注册信鸽推送
            XGPushManager.registerPush(getApplicationContext(), LUserUtil.getInstance().getUser(MainNewActivity.this).getId() + "", new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int flag) {
                }

                @Override
                public void onFail(Object data, int errCode, String msg) {
                }
            });
        } catch (Exception e) {
        }

    }



    /**
     * Request body for getAlipayWord's request.
     */
    public String getAlipayJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("action", "/api/weixin/user/getAlipayCode");
        return jsonObject.toString();
    }

    private void getAlipayWord(){
        try {
            postDataTask(getAlipayJSONObject(), new AjaxCallBack<String>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                }

                @Override
                public void onSuccess(String t) {
                    try {
                        JSONObject jsonObject = new JSONObject(fromJosn(t));
                        // Copies code_src to the clipboard only when it is non-empty. A missing
                        // key throws inside the try, so the clipboard is left unchanged.
                        String code = jsonObject.getString("code_src");
                        if (!TextUtils.isEmpty(code)){
                            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setText(code);
                        }
                    }catch (Exception e){

                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the current user id together with the device identifier that checkImei found, either
     * an OAID or an IMEI.
     */
    public String getCheckImeiJSONObject(String imei) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("action", "/api/weixin/user/userEquipment");
        jsonObject.put("user_id", LUserUtil.getInstance().getUser(this).getId() + "");
        jsonObject.put("equipment_identification", imei);
        return jsonObject.toString();
    }

    private void getCheckImei(String imei) {
        try {
            postDataTask(getCheckImeiJSONObject(imei), new AjaxCallBack<String>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                }

                @Override
                public void onSuccess(String t) {
                    try {
                        BaseModel model = fromJosn(t, null, BaseModel.class);
                        // Result 1 shows the server message with a single button that clears the
                        // stored user and push data and replaces this screen with LoginActivity.
                        // Result 0 enables clipboard checks and runs one immediately; any other
                        // result does nothing.
                        if (model.result == 1) {
                            customDialog.showDialog2("提示", model.msg, "确定", "", false, true);
                            customDialog.getSureBtn().setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    customDialog.dismiss();
                                    LUserUtil.getInstance().clearUser(MainNewActivity.this);
                                    LUserUtil.getInstance().clearPushMsg(MainNewActivity.this);
                                    jumpActivityAndFinish(LoginActivity.class);
                                }
                            });
                        }else if (model.result == 0){
                            isCanKan = true;
                            openClipboard();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openClipboard() {
        // Posting to the decor view defers the clipboard read until the main thread's queue runs
        // it, after the current callback returns.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                try {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (cmb != null) {
                        if (cmb.hasPrimaryClip()){
                            if (cmb.getPrimaryClip() != null && cmb.getPrimaryClip().getItemCount() >0){
                                String copeText = cmb.getPrimaryClip().getItemAt(0).getText() + "";
                                // Accepts only text longer than 4 characters that starts with "@#"
                                // and ends with "#@", and the order key is what lies between the
                                // markers. For example, "@#abc#@" has length 7 and gives order_key
                                // "abc"; "@##@" is rejected.
                                if (copeText.length() > 4 && copeText.substring(0, 2).equals("@#") && copeText.substring(copeText.length()-2).equals("#@")){
                                    String order_key = copeText.substring(2,copeText.length()-2);
                                    // The order key is URL-encoded for the query. The sign is the
                                    // MD5 of a separate string that repeats app id, user id and
                                    // the raw order key plus a key field.
                                    String url = "https://bargain.example/show/kanjia?order_key="+Uri.encode(order_key)+"&app_id=bf&userId=" + LUserUtil.getInstance().getUser(MainNewActivity.this).getId() + "&" +
                                            "sign=" + MD5.encoding("app_id=bf&userId="+ LUserUtil.getInstance().getUser(MainNewActivity.this).getId()+"&order_key=" + order_key +"&key=YOUR_SIGN_KEY");
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("url", url);
                                    map.put("title", "砍价");
                                    jumpActivity(MessageInfoActivity.class, false, map);
                                    // Ends by replacing the clip with empty plain text, so the
                                    // next onResume finds no markers and does not open the same
                                    // page again.
                                    cmb.setPrimaryClip(cmb.getPrimaryClip());
                                    cmb.setPrimaryClip(ClipData.newPlainText("",""));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void checkImei(){
        // OnIdsAvalid passes the OAID to getCheckImei on the main thread, whatever thread the
        // callback arrives on.
        MiitHelper miitHelper = new MiitHelper(new MiitHelper.AppIdsUpdater() {
            @Override
            public void OnIdsAvalid(boolean isSupported, final String oaid) {
                MainNewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getCheckImei(oaid);
                    }
                });
            }
        });

        // Above API 28 the OAID lookup is tried first. If it returns anything other than 0 or
        // 1008614, the IMEI is used instead. For those two codes nothing more happens here, and
        // the check runs only if OnIdsAvalid is called.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
            int nres = miitHelper.CallFromReflect(MainNewActivity.this);
            if (nres != 0 && nres != 1008614){
                String imei = LConfigInfoUtil.getIMEI(this);
                if (!TextUtils.isEmpty(imei))
                    getCheckImei(imei);
                else {
                    isCanKan = true;
                    openClipboard();
                }
            }
        }else {
            String imei = LConfigInfoUtil.getIMEI(this);
            if (!TextUtils.isEmpty(imei))
                getCheckImei(imei);
            else {
                isCanKan = true;
                openClipboard();
            }
        }
    }
}
