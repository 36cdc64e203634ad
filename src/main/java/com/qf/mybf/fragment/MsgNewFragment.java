/*
 * Shows a two-tab message screen: a pager holding the notice list (MessageFragment) and chat
 * messages (ChatMsgFragment), switched by the left and right labels. A tab click recolours the
 * labels, moves the pager and records the selected index. When this fragment becomes visible with
 * the first tab selected, it posts a type "8" event, which the notice list answers by reloading.
 * While visible, the back-key event "2" goes to a press-twice-to-quit check.
 */
package com.qf.mybf.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.qf.mybf.R;
import com.qf.mybf.adapter.MyFragmentPageAdapter;
import com.qf.mybf.custom.view.MyViewPager;
import com.qf.mybf.ui.BaseFragment;
import com.qf.mybf.ui.model.EventMain;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

/**
 * 消息界面
 */

public class MsgNewFragment extends BaseFragment implements View.OnClickListener {
    private View mView;
    @Bind(R.id.tv_left)
    TextView tvLeft;
    @Bind(R.id.tv_right)
    TextView tvRight;
    @Bind(R.id.myViewpage)
    MyViewPager myViewpage;
    private List<Fragment> mFragmentList;
    private long exitTime = 0;
    /**
     * 0 for the notice tab and 1 for chat; onClick keeps it in step with the pager.
     */
    private int currentIndex = 0;
    private boolean isVisible;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.layout_msg_new, null);
        viewInit();
        return mView;
    }

    @Override
    public void loadData() {

    }

    private void viewInit(){
        ButterKnife.bind(this, mView);
        EventBus.getDefault().register(this);
        tvLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        //ViewPage初始化
        mFragmentList = new ArrayList<>();
        // Page order matches the indices used in onClick: 0 is notices and 1 is chat.
        mFragmentList.add(new MessageFragment());
        mFragmentList.add(new ChatMsgFragment());

        myViewpage.setScanScroll(false);
        // The child fragment manager nests the pages inside this fragment.
        myViewpage.setAdapter(new MyFragmentPageAdapter(getChildFragmentManager(), mFragmentList));
        myViewpage.setOffscreenPageLimit(0);
        currentIndex = 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                // The selected label turns red and the other dark grey; passing false to
                // setCurrentItem switches pages without animation.
                tvLeft.setTextColor(Color.parseColor("#f66460"));
                tvRight.setTextColor(Color.parseColor("#333333"));
                myViewpage.setCurrentItem(0,false);
                currentIndex = 0;
                break;
            case R.id.tv_right:
                tvLeft.setTextColor(Color.parseColor("#333333"));
                tvRight.setTextColor(Color.parseColor("#f66460"));
                myViewpage.setCurrentItem(1,false);
                currentIndex = 1;
                break;
        }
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
        // Only fires when the notice tab is current, so coming back with chat selected does not
        // reload notices; MessageFragment replies with a reload and a type "7" event.
        if (isVisible && currentIndex == 0) {
            EventMain eventMain = new EventMain();
            eventMain.setType("8");
            EventBus.getDefault().post(eventMain);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMain eventMain) {

        // Only the visible fragment reacts, so hidden tabs ignore the shared back-key event.
        if (eventMain.getType().equals("2")) {// 返回键
            if (isVisible) {
                    exit();
            }
        }
    }

    // 退出
    public void exit() {
        // Same 2000 ms rule as MineFragment.exit: the first press shows a toast and records the
        // time, and a second press inside the window finishes the activity and ends the process.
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
