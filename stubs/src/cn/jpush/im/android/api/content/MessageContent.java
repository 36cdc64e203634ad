// Stand-in for JMessage's MessageContent (cn.jpush, not served by any registry): base of a
// message's content.
package cn.jpush.im.android.api.content;

public abstract class MessageContent {
}
