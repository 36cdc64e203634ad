/*
 * Read-only message fields parsed from msg_info JSON. Gson fills the private fields directly, so
 * the field names must match the JSON keys.
 */
package com.qf.mybf.ui.model;

/**
 * msg_info 中的消息内容
 */
public class MessageInfo {
    private String title;
    private String first;
    private String keyword1;
    private String keyword2;
    private String remark;
    private String url;
    /**
     * Milliseconds, so it can go straight into new Date(addTime).
     */
    private long addTime; // 毫秒

    public String getTitle() {
        return title;
    }

    public String getFirst() {
        return first;
    }

    public String getKeyword1() {
        return keyword1;
    }

    public String getKeyword2() {
        return keyword2;
    }

    public String getRemark() {
        return remark;
    }

    public String getUrl() {
        return url;
    }

    public long getAddTime() {
        return addTime;
    }
}
