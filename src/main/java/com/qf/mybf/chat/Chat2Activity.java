/*
 * Chat screen for a single conversation with the targetId user. initView opens the conversation,
 * loads its existing text messages into msgs, and registers for EventBus. send() and onEventBean()
 * both add rows through append(), and MsgAdapter renders msgs by index, aligning by sender and
 * showing send status for own messages. onResume and onPause tell the IM client which conversation
 * is in the foreground.
 */
package com.qf.mybf.chat;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.api.BasicCallback;

import com.qf.mybf.R;
import com.qf.mybf.chat.bean.EventBean;
import com.qf.mybf.chat.bean.MsgSendStatus;
import com.qf.mybf.chat.network.DateUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 单聊界面(goChat 的 targetId / taskId / nickname / avatarFile):列出与 targetId 的单聊里的文字消息,
 * 发送输入的文字并显示发送状态,EventBus 收到的该会话新消息(EventBean tag 100001)追加到末尾。
 */
public class Chat2Activity extends BaseActivity {
    private String targetId;
    private String myName;
    /**
     * Stays null when the screen closes early, which onResume and onPause check.
     */
    private Conversation conversation;
    private final List<Message> msgs = new ArrayList<>();
    private RecyclerView rvMsg;
    private EditText etInput;
    private MsgAdapter adapter;

    @Override
    protected int layoutXml() {
        return R.layout.activity_chat2;
    }

    @Override
    protected boolean initTitleView() {
        return true;
    }

    @Override
    protected void initView() {
        targetId = getIntent().getStringExtra("targetId");
        String nickname = getIntent().getStringExtra("nickname");
        setViewTitle(TextUtils.isEmpty(nickname) ? targetId : nickname);
        setLeftBtn(v -> finishActivity());
        // 未登录 IM 时没有会话可开
        conversation = TextUtils.isEmpty(targetId) ? null : Conversation.createSingleConversation(targetId);
        // Returns right after finish() so nothing else is set up, including the EventBus
        // registration.
        if (conversation == null) {
            Toast.makeText(this, "聊天服务未登录,请稍后再试", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        myName = JMessageClient.getMyInfo().getUserName();
        // Only text messages are kept, which the adapter relies on when it casts content to
        // TextContent.
        for (Message m : conversation.getAllMessage()) {
            if (m.getContentType() == ContentType.text) msgs.add(m);
        }
        // Opening the screen marks all of this conversation's messages as read.
        conversation.resetUnreadCount();
        etInput = findViewById(R.id.et_chat2_input);
        rvMsg = findViewById(R.id.rv_chat2);
        rvMsg.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MsgAdapter();
        rvMsg.setAdapter(adapter);
        if (!msgs.isEmpty()) rvMsg.scrollToPosition(msgs.size() - 1);
        findViewById(R.id.btn_chat2_send).setOnClickListener(v -> send());
        // Registered last, so incoming events never arrive before the adapter and list exist.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Entered on every resume and exited on every pause, so the IM client only treats this
        // conversation as open while the screen is visible.
        if (conversation != null) JMessageClient.enterSingleConversation(targetId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (conversation != null) JMessageClient.exitConversation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRegistered check covers the early-finish path, which never registered.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    private void send() {
        String text = etInput.getText().toString().trim();
        // Whitespace-only input is ignored.
        if (TextUtils.isEmpty(text)) return;
        final Message m = conversation.createSendTextMessage(text);
        m.setOnSendCompleteCallback(new BasicCallback() {
            @Override
            public void gotResult(int code, String s) {
                // Finds the message's current row so its status label is redrawn; the toast shows
                // the IM error text when code is non-zero.
                int i = msgs.indexOf(m);
                if (i >= 0) adapter.notifyItemChanged(i);
                if (code != 0) Toast.makeText(Chat2Activity.this, "发送失败:" + s, Toast.LENGTH_SHORT).show();
            }
        });
        JMessageClient.sendMessage(m);
        etInput.setText("");
        // Added to the list right after sending, before the completion callback, so the row first
        // shows the status the message has at that moment.
        append(m);
    }

    private void append(Message m) {
        msgs.add(m);
        adapter.notifyItemInserted(msgs.size() - 1);
        rvMsg.scrollToPosition(msgs.size() - 1);
    }

    /** 只收本会话(对方发来)的文字消息 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBean(EventBean<?> bean) {
        // Handles only tag 100001 events whose payload is a MessageEvent.
        if (bean.getTag() != 100001 || !(bean.getMsg() instanceof MessageEvent)) return;
        Message m = ((MessageEvent) bean.getMsg()).getMessage();
        // Skips non-text messages, messages already listed, and messages from anyone other than
        // targetId, so one's own messages sent elsewhere are not added.
        if (m == null || m.getContentType() != ContentType.text || msgs.contains(m)
                || !targetId.equals(m.getFromUser().getUserName())) return;
        append(m);
    }

    /**
     * Any status other than the three send states maps to DEFAULT, which hides the status label.
     */
    private static MsgSendStatus statusOf(Message m) {
        switch (m.getStatus()) {
            case send_going:
                return MsgSendStatus.SENDING;
            case send_fail:
                return MsgSendStatus.FAILED;
            case send_success:
                return MsgSendStatus.SENT;
            default:
                return MsgSendStatus.DEFAULT;
        }
    }

    private class MsgAdapter extends RecyclerView.Adapter<MsgAdapter.VH> {
        class VH extends RecyclerView.ViewHolder {
            final LinearLayout llItem;
            final TextView tvTime, tvContent, tvStatus;

            VH(View v) {
                super(v);
                llItem = v.findViewById(R.id.ll_chat2_item);
                tvTime = v.findViewById(R.id.tv_chat2_time);
                tvContent = v.findViewById(R.id.tv_chat2_content);
                tvStatus = v.findViewById(R.id.tv_chat2_status);
            }
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(Chat2Activity.this).inflate(R.layout.item_chat2_msg, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            Message m = msgs.get(position);
            // 自己发的靠右(绿底,带发送状态),对方发的靠左
            boolean mine = myName.equals(m.getFromUser().getUserName());
            holder.llItem.setGravity(mine ? Gravity.END : Gravity.START);
            holder.tvTime.setText(DateUtils.formatTime2MDHM(m.getCreateTime()));
            holder.tvContent.setText(((TextContent) m.getContent()).getText());
            // Green background for own messages, white for the other user's.
            holder.tvContent.setBackgroundColor(mine ? 0xFF9EEA6A : 0xFFFFFFFF);
            MsgSendStatus status = statusOf(m);
            // The label shows only for own messages with a send state; SENT reads "已发送".
            holder.tvStatus.setVisibility(mine && status != MsgSendStatus.DEFAULT ? View.VISIBLE : View.GONE);
            holder.tvStatus.setText(status == MsgSendStatus.SENDING ? "发送中…" : status == MsgSendStatus.FAILED ? "发送失败" : "已发送");
        }

        @Override
        public int getItemCount() {
            return msgs.size();
        }
    }
}
