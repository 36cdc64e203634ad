// Stand-in for JMessage's Message (cn.jpush, not served by any registry): a message of the
// in-process IM (sender, target user, content kind and content, create time, server message id,
// status); text unless built with another ContentType.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.api.BasicCallback;

/**
 * Unlike JMessage, where messages come only from Conversation or JMessageClient factory methods,
 * this stub has public constructors and public status and server-id setters, which the in-process
 * client uses to move a message along.
 */
public class Message {
    private final UserInfo fromUser;
    private final String targetId;
    private final ContentType contentType;
    private final MessageContent content;
    private final long createTime;
    private volatile long serverMessageId;
    private volatile MessageStatus status;
    private volatile BasicCallback sendCompleteCallback;

    public Message(UserInfo fromUser, String targetId, TextContent content, long createTime,
                   long serverMessageId, MessageStatus status) {
        this(fromUser, targetId, ContentType.text, content, createTime, serverMessageId, status);
    }

    public Message(UserInfo fromUser, String targetId, ContentType contentType, MessageContent content,
                   long createTime, long serverMessageId, MessageStatus status) {
        this.fromUser = fromUser;
        this.targetId = targetId;
        this.contentType = contentType;
        this.content = content;
        this.createTime = createTime;
        this.serverMessageId = serverMessageId;
        this.status = status;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public MessageContent getContent() {
        return content;
    }

    public UserInfo getFromUser() {
        return fromUser;
    }

    /** 接收方的用户名 */
    public String getTargetID() {
        return targetId;
    }

    public long getCreateTime() {
        return createTime;
    }

    /** 发送成功后才有(0 表示尚未发出) */
    public long getServerMessageId() {
        return serverMessageId;
    }

    public void setServerMessageId(long serverMessageId) {
        this.serverMessageId = serverMessageId;
    }

    public MessageStatus getStatus() {
        return status;
    }

    public void setStatus(MessageStatus status) {
        this.status = status;
    }

    /** JMessageClient.sendMessage 的结果回调(主线程) */
    public void setOnSendCompleteCallback(BasicCallback callback) {
        this.sendCompleteCallback = callback;
    }

    public BasicCallback getOnSendCompleteCallback() {
        return sendCompleteCallback;
    }
}
