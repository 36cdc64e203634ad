// Stand-in for JMessage's MessageStatus (cn.jpush, not served by any registry): where a message
// stands, from created through sending to sent / failed, or received.
package cn.jpush.im.android.api.enums;

public enum MessageStatus {
    created, send_going, send_success, send_fail, receive_success
}
