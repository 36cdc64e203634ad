package com.qf.mybf.ui.model;

/**
 * 推送消息(推送内容的 JSON 与服务端 msg_info 同键), 由 LUserUtil 保存, isRead 为本地已读标记
 */
public class PushMessage extends MessageInfo {
    private boolean isRead;

    public boolean isRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }
}
