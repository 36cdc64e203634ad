// Stand-in for JMessage's MessageEvent (cn.jpush, not served by any registry): a message that
// reached the logged-in user, handed to the receivers' onEventMainThread.
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Message;

public class MessageEvent {
    private final Message message;

    public MessageEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
