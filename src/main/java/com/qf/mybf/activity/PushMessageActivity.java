/*
 * Shows the signed-in user's push messages as a paged list with pull-to-refresh and load-more, and
 * hands a tapped message's link back to the calling activity. findViewById builds the list, its
 * adapter and its spacing, then fires the first request; setListener attaches the refresh,
 * load-more and item listeners. getMessage posts the body from getJSONObject and appends each
 * non-empty page to pushMessageList, the list the adapter was built on. pageNo is the shared
 * cursor: it advances only after a non-empty page, and dataInit resets it with the list before a
 * refresh reloads.
 */
package com.qf.mybf.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.qf.mybf.R;
import com.qf.mybf.adapter.MessageInfoAdapter;
import com.qf.mybf.common.MyApplication;
import com.qf.mybf.ui.BaseFragmentActivity;
import com.qf.mybf.ui.model.MessageInfo;
import com.qf.mybf.ui.model.PushMessageModel;
import com.qf.mybf.utils.LFormat;
import com.qf.mybf.utils.LUserUtil;
import com.qf.mybf.utils.MyLinearLayoutManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListener,OnLoadMoreListener {

    @Bind(R.id.recyclerview)
    RecyclerView recyclerview;
    @Bind(R.id.smart_refresh_layout)
    SmartRefreshLayout smartRefreshLayout;
    /**
     * The adapter is built on this list, and the code only changes it with addAll and clear, each
     * followed by notifyDataSetChanged.
     */
    private List<PushMessageModel.PushMessage> pushMessageList;
    private MessageInfoAdapter messageInfoAdapter;
    /**
     * Next page to request. It starts at 0, so the first call asks for page 0, and a non-empty
     * reply moves it to 1.
     */
    private int pageNo = 0;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_push_message);
        MyApplication.getInstance().addActivity(this);
    }

    @Override
    public void findViewById() {
        ButterKnife.bind(this);

        setLeftBtn(this);
        setViewTitle("消息中心");
        pushMessageList = new ArrayList<>();
        messageInfoAdapter = new MessageInfoAdapter(this, pushMessageList);

        LinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(linearLayoutManager);
        recyclerview.setNestedScrollingEnabled(false);
        recyclerview.setHasFixedSize(true);
        recyclerview.setFocusable(false);

        recyclerview.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every row gets a bottom gap of the y1 dimension except the last. For example,
                // with 5 messages rows 0 to 3 get the gap and row 4 gets 0, so no gap trails the
                // list.
                outRect.bottom = (int) getResources().getDimension(R.dimen.y1);
                if (parent.getChildLayoutPosition(view) == pushMessageList.size() - 1) {
                    outRect.bottom = 0;
                }
            }
        });

        recyclerview.setAdapter(messageInfoAdapter);

        // The first page is requested only after the adapter is attached, so the reply has a list
        // to fill.
        getMessage();
    }

    @Override
    public void setListener() {
        smartRefreshLayout.setOnRefreshListener(this);
        smartRefreshLayout.setOnLoadMoreListener(this);
        messageInfoAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 点击消息: 把消息的链接交回网页打开
        String url = gson.fromJson(pushMessageList.get(position).getMsg_info(), MessageInfo.class).getUrl();
        if (!LFormat.isEmpty(url)) {
            // Result code 111 with the url extra is what the caller receives when this activity
            // finishes.
            setResult(111, new Intent().putExtra("url", url));
            finishActivity();
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Asks for the current pageNo. After an empty page it was not advanced, so the next
        // load-more asks for the same page again.
        getMessage();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // The reset must come before the request, so the reply fills an empty list starting from
        // page 0.
        dataInit();
        getMessage();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finishActivity();
                break;
            default:
                break;
        }
    }

    @Override
    public String getJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("action", "/weixin/antAssist/getUserMsgList");
        // Both values are sent as strings, and user_id is read from the stored logged-in user.
        jsonObject.put("pageNo", "" + pageNo);
        jsonObject.put("user_id", "" + LUserUtil.getInstance().getUser(this).getId());
        return jsonObject.toString();
    }

    private void getMessage() {
        customProDialog.showProDialog("加载中...");
        try {
            postDataTask(getJSONObject(), new AjaxCallBack<String>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    onBaseFailure(null);
                    customProDialog.dismiss();
                    // The dialog and both finish calls run in every outcome, so whichever gesture
                    // started the request stops its spinner.
                    smartRefreshLayout.finishRefresh();
                    smartRefreshLayout.finishLoadMore();
                }

                @Override
                public void onSuccess(String t) {
                    try {
                        PushMessageModel baseModel = fromJosn(t, null, PushMessageModel.class);
                        // A result other than 1 changes neither the list nor pageNo; the dialog
                        // and spinners are still closed below.
                        if (baseModel.result == 1) {
                            if(baseModel.getList()!=null&&baseModel.getList().size()>0){
                                pushMessageList.addAll(baseModel.getList());
                                messageInfoAdapter.notifyDataSetChanged();
                                pageNo++;
                            }else{
                                // An empty or missing list only shows a toast and leaves pageNo
                                // where it was.
                                Toast.makeText(PushMessageActivity.this, "无数据!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        // A parse error is only logged; the list stays as it was and the progress
                        // UI is still closed below.
                        e.printStackTrace();
                    }
                    customProDialog.dismiss();
                    smartRefreshLayout.finishRefresh();
                    smartRefreshLayout.finishLoadMore();
                }
            });
        } catch (Exception e) {
            // If building the body or posting throws, the same progress UI the callbacks close is
            // closed here.
            customProDialog.dismiss();
            smartRefreshLayout.finishRefresh();
            smartRefreshLayout.finishLoadMore();
            e.printStackTrace();
        }
    }


    private void dataInit() {
        pageNo = 0;
        pushMessageList.clear();
        // Notifies right after clearing, so the old rows vanish before the reloaded page arrives.
        messageInfoAdapter.notifyDataSetChanged();
    }

    @Override
    protected boolean isTitleView() {
        return true;
    }
}
