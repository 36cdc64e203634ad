// Stand-in for JMessage's JMessageClient (cn.jpush IM SDK, not served by any registry): an IM
// that runs inside the app's process. It keeps the registered users, each user's single
// conversations and their text messages; sendMessage delivers into the target's conversation and
// hands a MessageEvent to every registered receiver's public onEventMainThread(MessageEvent) on
// the main thread. Nothing is kept across a process restart.
// For tests, sendTextAs and getConversationOf act as / look at any other registered user.
package cn.jpush.im.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JMessageClient {
    private static final String TAG = "JMessageClient";
    public static final int ERR_USER_EXIST = 898001;
    public static final int ERR_USER_NOT_EXIST = 801003;
    public static final int ERR_WRONG_PASSWORD = 801004;
    public static final int ERR_TARGET_NOT_EXIST = 898002;

    private static final Map<String, String> passwords = new HashMap<>();
    private static final Map<String, Map<String, Conversation>> conversations = new HashMap<>();
    private static final Map<String, List<Message>> offline = new HashMap<>();
    private static final List<Object> receivers = new ArrayList<>();
    private static Handler handler;
    private static String me, entered;
    private static long nextServerMessageId = 1;

    private static synchronized Handler main() {
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        return handler;
    }

    private static void answer(final BasicCallback callback, final int code, final String msg) {
        if (callback != null) main().post(() -> callback.gotResult(code, msg));
    }

    public static void init(Context context) {
        main();
        Log.i(TAG, "init " + context.getPackageName());
    }

    public static void register(String username, String password, BasicCallback callback) {
        int code;
        synchronized (JMessageClient.class) {
            code = passwords.containsKey(username) ? ERR_USER_EXIST : 0;
            if (code == 0) passwords.put(username, password);
        }
        Log.i(TAG, "register " + username + ": " + code);
        answer(callback, code, code == 0 ? "Success" : "user exist");
    }

    public static void login(final String username, String password, BasicCallback callback) {
        int code;
        List<Message> missed = null;
        synchronized (JMessageClient.class) {
            String saved = passwords.get(username);
            code = saved == null ? ERR_USER_NOT_EXIST : TextUtils.equals(saved, password) ? 0 : ERR_WRONG_PASSWORD;
            if (code == 0) {
                me = username;
                entered = null;
                missed = offline.remove(username);
            }
        }
        Log.i(TAG, "login " + username + ": " + code);
        answer(callback, code, code == 0 ? "Success" : code == ERR_USER_NOT_EXIST ? "user not exist" : "invalid password");
        if (missed == null) return;
        // 登出期间收到的消息:按会话各发一个 OfflineMessageEvent
        final Map<String, List<Message>> bySender = new LinkedHashMap<>();
        for (Message m : missed) {
            String from = m.getFromUser().getUserName();
            if (!bySender.containsKey(from)) bySender.put(from, new ArrayList<>());
            bySender.get(from).add(m);
        }
        main().post(() -> {
            for (Map.Entry<String, List<Message>> e : bySender.entrySet())
                dispatch(new OfflineMessageEvent(getConversationOf(username, e.getKey()), e.getValue()));
        });
    }

    /** 已登录的用户;未登录时为 null */
    public static synchronized UserInfo getMyInfo() {
        return me == null ? null : new UserInfo(me);
    }

    /** receiver 的 public onEventMainThread(事件类型) 方法会在主线程收到 MessageEvent / OfflineMessageEvent */
    public static void registerEventReceiver(Object receiver) {
        synchronized (receivers) {
            if (!receivers.contains(receiver)) receivers.add(receiver);
        }
    }

    /** 已登录用户的单聊会话,最新消息在前;未登录时为空表 */
    public static synchronized List<Conversation> getConversationList() {
        List<Conversation> list = new ArrayList<>();
        if (me != null && conversations.containsKey(me)) list.addAll(conversations.get(me).values());
        Collections.sort(list, (a, b) -> Long.compare(latestTime(b), latestTime(a)));
        return list;
    }

    private static long latestTime(Conversation c) {
        Message m = c.getLatestMessage();
        return m == null ? 0 : m.getCreateTime();
    }

    /** 进入与 username 的单聊:清未读,停留期间收到的消息不计未读 */
    public static synchronized void enterSingleConversation(String username) {
        entered = username;
        if (me != null && conversations.containsKey(me)) {
            Conversation c = conversations.get(me).get(username);
            if (c != null) c.resetUnreadCount();
        }
    }

    public static synchronized void exitConversation() {
        entered = null;
    }

    /** 发出消息:状态先为 send_going,主线程上投递后为 send_success(对方未注册时 send_fail),再回调 setOnSendCompleteCallback */
    public static void sendMessage(final Message message) {
        message.setStatus(MessageStatus.send_going);
        main().post(() -> deliver(message));
    }

    private static void deliver(Message message) {
        String from = message.getFromUser().getUserName(), to = message.getTargetID();
        Message copy = null;
        boolean online = false;
        synchronized (JMessageClient.class) {
            if (passwords.containsKey(to)) {
                message.setServerMessageId(nextServerMessageId++);
                message.setStatus(MessageStatus.send_success);
                copy = new Message(message.getFromUser(), to, message.getContentType(), message.getContent(),
                        message.getCreateTime(), message.getServerMessageId(), MessageStatus.receive_success);
                online = to.equals(me);
                getConversationOf(to, from).addMessage(copy, !(online && from.equals(entered)));
                if (!online) {
                    if (!offline.containsKey(to)) offline.put(to, new ArrayList<>());
                    offline.get(to).add(copy);
                }
            } else {
                message.setStatus(MessageStatus.send_fail);
            }
        }
        Log.i(TAG, "send " + from + " -> " + to + ": " + message.getStatus());
        BasicCallback callback = message.getOnSendCompleteCallback();
        if (callback != null)
            callback.gotResult(copy != null ? 0 : ERR_TARGET_NOT_EXIST, copy != null ? "Success" : "target user not exist");
        if (online) dispatch(new MessageEvent(copy));
    }

    /** 在主线程上调用:交给每个已注册对象的、参数类型相符的 public onEventMainThread */
    private static void dispatch(Object event) {
        Object[] all;
        synchronized (receivers) {
            all = receivers.toArray();
        }
        for (Object receiver : all) {
            for (Method method : receiver.getClass().getMethods()) {
                if (!method.getName().equals("onEventMainThread") || method.getParameterTypes().length != 1
                        || !method.getParameterTypes()[0].isInstance(event)) continue;
                try {
                    method.setAccessible(true);
                    method.invoke(receiver, event);
                } catch (Exception e) {
                    Log.e(TAG, "onEventMainThread of " + receiver, e);
                }
            }
        }
    }

    /** 测试用,也供 Conversation.createSingleConversation:owner 与 target 的单聊,没有就建;owner 未注册时为 null */
    public static synchronized Conversation getConversationOf(String owner, String target) {
        if (!passwords.containsKey(owner)) return null;
        if (!conversations.containsKey(owner)) conversations.put(owner, new LinkedHashMap<>());
        Map<String, Conversation> map = conversations.get(owner);
        if (!map.containsKey(target)) map.put(target, new Conversation(owner, target));
        return map.get(target);
    }

    /** 测试用:以已注册的 fromUser 身份给 toUser 发一条文字消息(同 sendMessage);fromUser 未注册时回调 801003 并返回 null */
    public static Message sendTextAs(String fromUser, String toUser, String text, BasicCallback callback) {
        Conversation conversation = getConversationOf(fromUser, toUser);
        if (conversation == null) {
            answer(callback, ERR_USER_NOT_EXIST, "user not exist");
            return null;
        }
        Message message = conversation.createSendTextMessage(text);
        message.setOnSendCompleteCallback(callback);
        sendMessage(message);
        return message;
    }
}
