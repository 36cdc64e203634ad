/*
 * List reply whose items hold only the raw msg_info text; that text is still JSON and needs a
 * second parse.
 */
package com.qf.mybf.ui.model;

import java.util.List;

/**
 * 消息列表接口的返回, 每条的内容是 msg_info 中的 JSON 文本(见 MessageInfo)
 */
public class PushMessageModel extends BaseModel {
    private List<PushMessage> list;

    public List<PushMessage> getList() {
        return list;
    }

    /**
     * This nested type shares its simple name with the top-level PushMessage model, so refer to it
     * as PushMessageModel.PushMessage.
     */
    public static class PushMessage {
        private String msg_info;

        public String getMsg_info() {
            return msg_info;
        }
    }
}
