// Stand-in for JMessage's ContentType (cn.jpush, not served by any registry): the kind of a
// message's content. The in-process IM's own helpers send text; a Message built with another kind
// (image, voice, file) is carried the same way.
package cn.jpush.im.android.api.enums;

public enum ContentType {
    text, image, voice, file
}
