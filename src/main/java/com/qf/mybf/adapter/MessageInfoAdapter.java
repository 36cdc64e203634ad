/*
 * Binds push notices whose content is stored as a JSON string. Each bind parses the notice's
 * msg_info with Gson into a MessageInfo and copies its fields into the row. One added time is
 * written twice, in minute and day formats. The optional keyword, remark and link fields each hide
 * their view when empty.
 */
package com.qf.mybf.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qf.mybf.R;
import com.qf.mybf.ui.model.MessageInfo;
import com.qf.mybf.ui.model.PushMessageModel;
import com.qf.mybf.utils.LFormat;

import java.util.List;

public class MessageInfoAdapter extends BaseRecyclerAdapter<PushMessageModel.PushMessage> {

    public MessageInfoAdapter(Context context, List<PushMessageModel.PushMessage> datas) {
        super(context, datas);
    }

    @Override
    public int getLayoutId() {
        return R.layout.listitem_push_message;
    }

    @Override
    public void convert(VH holder, PushMessageModel.PushMessage pushMessage, int position) {
        TextView tv_time = (TextView) holder.getView(R.id.tv_time);
        TextView tv_title = (TextView) holder.getView(R.id.tv_title);
        TextView tv_time_info = (TextView) holder.getView(R.id.tv_time_info);
        TextView tv_first = (TextView) holder.getView(R.id.tv_first);
        TextView tv_keyword1 = (TextView) holder.getView(R.id.tv_keyword1);
        TextView tv_keyword2 = (TextView) holder.getView(R.id.tv_keyword2);
        TextView tv_remark = (TextView) holder.getView(R.id.tv_remark);
        RelativeLayout layout_msg_info = (RelativeLayout) holder.getView(R.id.layout_msg_info);

        // msg_info must hold a JSON object matching MessageInfo; it is parsed again on every bind
        // and nothing is cached on the notice.
        String msgInfo=pushMessage.getMsg_info();
        Gson gson=new Gson();
        MessageInfo messageInfo=gson.fromJson(msgInfo,MessageInfo.class);

        // The same add time feeds two views through different LFormat formatters.
        tv_time.setText(LFormat.getReceiveMinFormat(messageInfo.getAddTime()));
        tv_title.setText(messageInfo.getTitle());
        tv_time_info.setText(LFormat.getReceiveDayFormat(messageInfo.getAddTime()));
        tv_first.setText(messageInfo.getFirst());
        // TextUtils.isEmpty treats null and "" alike, so a missing field and a blank one both hide
        // the view. Setting VISIBLE in the other branch undoes a hide left by an earlier binding
        // of the row.
        if (TextUtils.isEmpty(messageInfo.getKeyword1())) {
            tv_keyword1.setVisibility(View.GONE);
        } else {
            tv_keyword1.setVisibility(View.VISIBLE);
            tv_keyword1.setText(messageInfo.getKeyword1());
        }
        if (TextUtils.isEmpty(messageInfo.getKeyword2())) {
            tv_keyword2.setVisibility(View.GONE);
        } else {
            tv_keyword2.setVisibility(View.VISIBLE);
            tv_keyword2.setText(messageInfo.getKeyword2());
        }
        if (TextUtils.isEmpty(messageInfo.getRemark())) {
            tv_remark.setVisibility(View.GONE);
        } else {
            tv_remark.setVisibility(View.VISIBLE);
            tv_remark.setText(messageInfo.getRemark());
        }
        // Only the presence of a url is checked here; the row just shows or hides layout_msg_info
        // and sets no click handling.
        if (TextUtils.isEmpty(messageInfo.getUrl())) {
            layout_msg_info.setVisibility(View.GONE);
        } else {
            layout_msg_info.setVisibility(View.VISIBLE);
        }
    }
}
