// Stand-in for JMessage's ContentType (cn.jpush, not served by any registry): the kind of a
// message's content. The in-process IM only carries text.
package cn.jpush.im.android.api.enums;

public enum ContentType {
    text, image, voice
}
