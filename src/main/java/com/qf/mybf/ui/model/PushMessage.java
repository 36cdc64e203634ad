package com.qf.mybf.ui.model;

/**
 * 推送消息(推送内容的 JSON 与服务端 msg_info 同键), 由 LUserUtil 保存, isRead 为本地已读标记
 */
public class PushMessage {
    private String title;
    private String first;
    private String keyword1;
    private String keyword2;
    private String remark;
    private String url;
    private long addTime; // 毫秒
    private boolean isRead;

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

    public boolean isRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }
}
