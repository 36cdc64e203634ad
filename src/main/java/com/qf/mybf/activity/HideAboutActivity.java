/*
 * Shows the agreement-and-policy screen: two rows that each open WebAgreeActivity on a
 * server-hosted page. Views are bound in findViewById and click handling is attached in
 * setListener. onClick picks the page by the clicked row's id and passes a map with a title and a
 * url built from Config.URL_SERVER.
 */
package com.qf.mybf.activity;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.qf.mybf.R;
import com.qf.mybf.common.MyApplication;
import com.qf.mybf.ui.BaseFragmentActivity;
import com.qf.mybf.ui.model.Config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 协议与政策
 */
public class HideAboutActivity extends BaseFragmentActivity implements View.OnClickListener{

    @Bind(R.id.layout_service)
    RelativeLayout layoutService;
    @Bind(R.id.layout_hide)
    RelativeLayout layoutHide;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_hide_about);
        MyApplication.getInstance().addActivity(this);
    }

    @Override
    public void findViewById() {
        ButterKnife.bind(this);
        setLeftBtn(this);
        setViewTitle("协议与政策");
    }

    @Override
    public void setListener() {
        layoutService.setOnClickListener(this);
        layoutHide.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // layout_back is the back button wired by setLeftBtn(this), and here it only closes
            // this screen. The two rows differ only in their title and in the html path appended
            // to the server root.
            case R.id.layout_back:
                finishActivity();
                break;
            case R.id.layout_service:
                Map service = new HashMap();
                service.put("title","服务协议");
                service.put("url", Config.URL_SERVER + "/antAssist/xieyi_fuwu.html");
                jumpActivity(WebAgreeActivity.class,false,service);
                break;
            case R.id.layout_hide:
                Map hide = new HashMap();
                hide.put("title","隐私政策");
                hide.put("url", Config.URL_SERVER + "/antAssist/xieyi_yinsi.html");
                jumpActivity(WebAgreeActivity.class,false,hide);
                break;

        }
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
