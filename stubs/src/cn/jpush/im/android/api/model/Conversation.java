// Stand-in for JMessage's Conversation (cn.jpush, not served by any registry): one user's single
// chat with a target user in the in-process IM: its messages and unread count.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.MessageStatus;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
    private final String owner;
    private final UserInfo target;
    private final List<Message> messages = new ArrayList<>();
    private int unread;

    /** 由 JMessageClient 建立:owner 的与 targetId 的单聊 */
    public Conversation(String owner, String targetId) {
        this.owner = owner;
        this.target = new UserInfo(targetId);
    }

    /** 已登录用户与 username 的单聊,没有就建;未登录时为 null */
    public static Conversation createSingleConversation(String username) {
        UserInfo me = JMessageClient.getMyInfo();
        return me == null ? null : JMessageClient.getConversationOf(me.getUserName(), username);
    }

    /** 单聊的对方(UserInfo) */
    public Object getTargetInfo() {
        return target;
    }

    public String getTitle() {
        return target.getUserName();
    }

    public synchronized int getUnReadMsgCnt() {
        return unread;
    }

    public synchronized boolean resetUnreadCount() {
        unread = 0;
        return true;
    }

    public synchronized Message getLatestMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized List<Message> getAllMessage() {
        return new ArrayList<>(messages);
    }

    /** 建一条发给对方的文字消息(存进本会话,状态 created),由 JMessageClient.sendMessage 发出 */
    public Message createSendTextMessage(String text) {
        Message message = new Message(new UserInfo(owner), target.getUserName(), new TextContent(text),
                System.currentTimeMillis(), 0, MessageStatus.created);
        addMessage(message, false);
        return message;
    }

    /** 由 JMessageClient 投递时调用;countUnread 为 true 时未读数加一 */
    public synchronized void addMessage(Message message, boolean countUnread) {
        messages.add(message);
        if (countUnread) unread++;
    }
}
