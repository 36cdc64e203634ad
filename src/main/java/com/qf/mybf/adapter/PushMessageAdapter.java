/*
 * Binds already parsed PushMessage objects into the push-notice row layout for a ListView-style
 * adapter. getView reuses or inflates a row, fetches its views through LViewHolder.get, then
 * copies the message's times and text into them. Each optional field whose value is empty is
 * hidden. The caller's list is held rather than copied, so getCount and getView read its current
 * contents.
 */
package com.qf.mybf.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qf.mybf.R;
import com.qf.mybf.ui.model.PushMessage;
import com.qf.mybf.utils.LFormat;
import com.qf.mybf.utils.LViewHolder;

import java.util.List;

public class PushMessageAdapter extends BaseAdapter{


    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * The caller's list backs every adapter method here.
     */
    private List<PushMessage> pushMessageList;

    public PushMessageAdapter(Context context, List<PushMessage> pushMessageList){
        this.context=context;
        this.pushMessageList=pushMessageList;
        this.layoutInflater= LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return pushMessageList.size();
    }

    @Override
    public Object getItem(int position) {
        return pushMessageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so they are not stable when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflation happens only for a new row. Otherwise convertView is a reused row, which is
        // why every view below is set on each call.
        if (convertView==null){
            convertView=layoutInflater.inflate(R.layout.listitem_push_message,null);
        }
        TextView tv_time= (TextView) LViewHolder.get(convertView,R.id.tv_time);
        TextView tv_title= (TextView) LViewHolder.get(convertView,R.id.tv_title);
        TextView tv_time_info= (TextView) LViewHolder.get(convertView,R.id.tv_time_info);
        TextView tv_first= (TextView) LViewHolder.get(convertView,R.id.tv_first);
        TextView tv_keyword1= (TextView) LViewHolder.get(convertView,R.id.tv_keyword1);
        TextView tv_keyword2= (TextView) LViewHolder.get(convertView,R.id.tv_keyword2);
        TextView tv_remark= (TextView) LViewHolder.get(convertView,R.id.tv_remark);
        RelativeLayout layout_msg_info= (RelativeLayout) LViewHolder.get(convertView,R.id.layout_msg_info);

        PushMessage pushMessage=pushMessageList.get(position);

        // getAddTime is formatted twice: once by minute for the header and once by day for the
        // detail line.
        tv_time.setText(LFormat.getReceiveMinFormat(pushMessage.getAddTime()));
        tv_title.setText(pushMessage.getTitle());
        tv_time_info.setText(LFormat.getReceiveDayFormat(pushMessage.getAddTime()));
        tv_first.setText(pushMessage.getFirst());
        // Each optional field sets VISIBLE as well as GONE, because a reused row may arrive with
        // the field hidden by an earlier message. Null and "" both count as empty.
        if (TextUtils.isEmpty(pushMessage.getKeyword1())){
            tv_keyword1.setVisibility(View.GONE);
        }else {
            tv_keyword1.setVisibility(View.VISIBLE);
            tv_keyword1.setText(pushMessage.getKeyword1());
        }
        if (TextUtils.isEmpty(pushMessage.getKeyword2())){
            tv_keyword2.setVisibility(View.GONE);
        }else {
            tv_keyword2.setVisibility(View.VISIBLE);
            tv_keyword2.setText(pushMessage.getKeyword2());
        }
        if (TextUtils.isEmpty(pushMessage.getRemark())){
            tv_remark.setVisibility(View.GONE);
        }else {
            tv_remark.setVisibility(View.VISIBLE);
            tv_remark.setText(pushMessage.getRemark());
        }
        // A message with a url shows layout_msg_info; this adapter sets no click handler on it.
        if (TextUtils.isEmpty(pushMessage.getUrl())){
            layout_msg_info.setVisibility(View.GONE);
        }else {
            layout_msg_info.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
