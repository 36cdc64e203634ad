/*
 * Gson-filled list of already pushed articles. Each entry carries only its url, and list stays
 * null when the reply has no such key.
 */
package com.qf.mybf.ui.model;

import java.util.List;

/**
 * 网页 appUrlArr() 返回的已推送文章列表
 */
public class FlashPushInfo {
    private List<FlashPush> list;

    public List<FlashPush> getList() {
        return list;
    }

    public static class FlashPush {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
