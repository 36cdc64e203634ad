/*
 * Binds chat conversations into list rows. convert fills each row's name, an unread badge, a
 * preview of the latest message and its time, then asks the conversation's target user for an
 * avatar bitmap. The avatar arrives through a callback, which hands the bitmap to loadChatImage so
 * Glide can draw it as a circle. A tag on the row's image ties each callback to the conversation
 * it was started for.
 */
package com.qf.mybf.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.im.android.api.callback.GetAvatarBitmapCallback;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.qf.mybf.R;
import com.qf.mybf.chat.network.DateUtils;

import java.util.List;

public class ConversationAdapter extends BaseRecyclerAdapter<Conversation> {
    public ConversationAdapter(Context context, List<Conversation> datas) {
        super(context, datas);
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_conversation;
    }

    @Override
    public void convert(VH holder, Conversation conversation, int position) {
        ImageView image_head = (ImageView) holder.getView(R.id.image_head);
        TextView text_name = (TextView) holder.getView(R.id.text_name);
        TextView text_point = (TextView) holder.getView(R.id.text_point);
        TextView tv_content = (TextView) holder.getView(R.id.tv_content);
        TextView tv_time = (TextView) holder.getView(R.id.tv_time);

        // The cast assumes the conversation's target is a single user; the result is used only for
        // the avatar request below.
        UserInfo userInfo = (UserInfo) conversation.getTargetInfo();

        text_name.setText(conversation.getTitle());
        // Example: 3 unread shows "3", 100 shows "100", and 101 or more shows "...". At 0 the
        // badge is hidden and its text cleared, so a reused row carries no stale count.
        if (conversation.getUnReadMsgCnt() > 0) {
            text_point.setVisibility(View.VISIBLE);
            text_point.setText(conversation.getUnReadMsgCnt() > 100 ? "..." : conversation.getUnReadMsgCnt() + "");
        } else {
            text_point.setVisibility(View.GONE);
            text_point.setText("");
        }

        // A conversation with no messages yet has no latest message, so both the preview and the
        // time are cleared instead of keeping a previous row's values.
        Message message = conversation.getLatestMessage();
        if (message != null) {
            ContentType contentType = message.getContentType();
            // Only text messages show their words; images, voice and every other content type show
            // a fixed bracketed label.
            switch (contentType) {
                case text:
                    //处理文字消息
                    TextContent textContent = (TextContent) message.getContent();
                    tv_content.setText(textContent.getText());

                    break;
                case image:
                    //图片
                    tv_content.setText("[图片]");
                    break;
                case voice:
                    tv_content.setText("[语音]");
                    break;
                default:
                    tv_content.setText("[其他]");
            }

            if (!TextUtils.isEmpty(message.getCreateTime() + "")) {
                tv_time.setText(DateUtils.formatTime2MDHM(message.getCreateTime()));
            } else {
                tv_time.setText("");
            }
        } else {
            tv_content.setText("");
            tv_time.setText("");
        }


        // The avatar arrives asynchronously; the callback loads it into this row's image_head,
        // unless the row has been bound to another conversation meanwhile.
        image_head.setTag(R.id.image_head, conversation);
        userInfo.getAvatarBitmap(new GetAvatarBitmapCallback() {
            @Override
            public void gotResult(int i, String s, Bitmap bitmap) {
                // The check compares by reference, so a callback from an earlier binding of this
                // view does nothing once the tag points at a different conversation object.
                if (image_head.getTag(R.id.image_head) != conversation) return;
                loadChatImage(mContext, bitmap, image_head);
            }
        });
    }

    /**
     * Static, so any caller with a Context can use it. The default user icon is shown while the
     * bitmap loads and again if the load fails.
     */
    public static void loadChatImage(Context ctx, Bitmap avatar, ImageView imageView) {
        RequestOptions options = new RequestOptions()
                .optionalCircleCrop()
                .error(R.drawable.ico_user)
                .placeholder(R.drawable.ico_user);

        Glide.with(ctx).load(avatar).apply(options).into(imageView);
    }
}
