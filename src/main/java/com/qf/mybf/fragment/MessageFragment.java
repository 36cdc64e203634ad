/*
 * Shows a paged list of push messages fetched from the server. onCreateView builds the list and
 * registers on the event bus. loadData, becoming visible, pull-to-refresh and a type "8" bus event
 * all reset the page counter and the list and then call getMessage. Load-more calls getMessage
 * without a reset, so the next page is appended. getMessage posts the JSON from getJSONObject with
 * the current pageNo, appends a non-empty result and advances pageNo. onDestroyView releases the
 * views and the bus registration.
 */
package com.qf.mybf.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.qf.mybf.R;
import com.qf.mybf.adapter.MessageInfoAdapter;
import com.qf.mybf.ui.BaseFragment;
import com.qf.mybf.ui.model.EventMain;
import com.qf.mybf.ui.model.PushMessageModel;
import com.qf.mybf.utils.LUserUtil;
import com.qf.mybf.utils.MyLinearLayoutManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息通知界面
 */
public class MessageFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener {


    private View mView;
    @Bind(R.id.recyclerview)
    RecyclerView recyclerview;
    @Bind(R.id.smart_refresh_layout)
    SmartRefreshLayout smartRefreshLayout;

    /**
     * Zero-based page to ask for next. It grows only after a page comes back with result 1 and at
     * least one row, so an empty or failed page is asked for again on the next load-more.
     */
    private int pageNo = 0;
    /**
     * Shared with the adapter by reference; it is changed in place and the adapter is then
     * notified, never replaced.
     */
    private List<PushMessageModel.PushMessage> pushMessageList;
    private MessageInfoAdapter messageInfoAdapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.layout_message, null);
        viewInit();
        return mView;
    }

    @Override
    public void loadData() {
        dataInit();
        getMessage();// 第一加载这个界面或者刷新
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Both are null until onCreateView runs, so a visibility hint that comes before the view
        // exists is ignored. After that, each time the page becomes visible it reloads from page 0
        // and posts a type "7" event.
        if(isVisibleToUser && pushMessageList != null && messageInfoAdapter != null){
            dataInit();
            getMessage();// 第一加载这个界面或者刷新
            EventMain eventMain = new EventMain();
            eventMain.setType("7");
            EventBus.getDefault().post(eventMain);
        }
    }

    private void viewInit() {
        ButterKnife.bind(this, mView);
        // Registered here and unregistered in onDestroyView, so bus events reach this fragment
        // only while its view exists.
        EventBus.getDefault().register(this);


        pushMessageList = new ArrayList<>();
        messageInfoAdapter = new MessageInfoAdapter(getActivity(),pushMessageList);
        MyLinearLayoutManager myLinearLayoutManager = new MyLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(myLinearLayoutManager);
        recyclerview.setNestedScrollingEnabled(false);
        recyclerview.setHasFixedSize(true);
        recyclerview.setFocusable(false);
        recyclerview.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every row gets a bottom gap of dimension y1 except the last, found against the
                // list size at layout time; with 5 messages, position 4 gets 0.
                outRect.bottom = (int) getResources().getDimension(R.dimen.y1);
                if (parent.getChildLayoutPosition(view) == pushMessageList.size() - 1) {
                    outRect.bottom = 0;
                }
            }
        });
        recyclerview.setAdapter(messageInfoAdapter);

        smartRefreshLayout.setOnRefreshListener(this);
        smartRefreshLayout.setOnLoadMoreListener(this);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // No reset here: pageNo already holds the next page, so the new rows go below the current
        // ones.
        getMessage();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        dataInit();
        getMessage();// 刷新
    }

    @Override
    public String getJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("action", "/weixin/antAssist/getUserMsgList");
        // The page number is sent as a string; after two successful pages it is "2".
        jsonObject.put("pageNo", "" + pageNo);
        jsonObject.put("user_id",""+ LUserUtil.getInstance().getUser(getActivity()).getId());
        return jsonObject.toString();
    }

    private void getMessage(){
        // The dialog is dismissed on every path below: failure, success, and an exception while
        // building or sending the request.
        customProDialog.showProDialog("加载中...");
        try {
            postDataTask(getJSONObject(), new AjaxCallBack<String>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    onBaseFailure(null);
                    customProDialog.dismiss();
                    // The views are unbound when the page was left while the request ran.
                    if (smartRefreshLayout == null) return;
                    smartRefreshLayout.finishRefresh();
                    smartRefreshLayout.finishLoadMore();
                }

                @Override
                public void onSuccess(String s) {
                    PushMessageModel pushMessageModel;
                    try {
                        pushMessageModel = fromJosn(s, null, PushMessageModel.class);
                        // Rows are added only when result is 1 and the list is non-empty;
                        // otherwise the list stays as it was, so a failed first page after
                        // dataInit leaves it empty.
                        if (pushMessageModel.result == 1 && pushMessageModel.getList() != null && pushMessageModel.getList().size() > 0) {
                            pushMessageList.addAll(pushMessageModel.getList());
                            messageInfoAdapter.notifyDataSetChanged();
                            pageNo++;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    customProDialog.dismiss();
                    // Same guard as in onFailure, since the views are null once unbound.
                    if (smartRefreshLayout == null) return;
                    smartRefreshLayout.finishRefresh();
                    smartRefreshLayout.finishLoadMore();
                }
            });
        } catch (Exception e1) {
            // Reached when getJSONObject or postDataTask throws before any callback runs; both
            // indicators are stopped so the layout does not keep spinning.
            customProDialog.dismiss();
            smartRefreshLayout.finishRefresh();
            smartRefreshLayout.finishLoadMore();
            e1.printStackTrace();
        }
    }


    // 数据从新初始化
    private void dataInit(){
        // The list is cleared and the adapter told before the next request, so the first page
        // replaces the rows instead of being appended to them.
        pageNo = 0;
        pushMessageList.clear();
        messageInfoAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMain eventMain) {
        // MsgNewFragment posts type "8" when it becomes visible with the message tab selected; the
        // null checks skip the event before the view is built. The reload and the type "7" reply
        // match setUserVisibleHint.
        if (eventMain.getType().equals("8") && pushMessageList != null && messageInfoAdapter != null) {
            dataInit();
            getMessage();// 第一加载这个界面或者刷新
            EventMain eventMain2 = new EventMain();
            eventMain2.setType("7");
            EventBus.getDefault().post(eventMain2);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls recyclerview and smartRefreshLayout, which the request callbacks test
        // before touching them.
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
    }
}
