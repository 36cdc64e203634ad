// Stand-in for Tencent XG push's XGPushTextMessage (not served by any registry): a pushed text
// message (title and content of the push broadcast).
package com.tencent.android.tpush;

public class XGPushTextMessage {
    private final String title;
    private final String content;

    public XGPushTextMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
