/*
 * Plain holder for two strings, a share user id and a task URL. Its getters and setters keep the
 * underscored field names exactly as they are.
 */
package com.qf.mybf.ui.model;

public class ClipOpenUrl {

    /// <summary>
    /// 用户ID
    /// </summary>
    private String bf_share_user_id;

    /// <summary>
    /// 会员的任务地址
    /// </summary>
    private String bf_task_url;

    public String getBf_share_user_id() {
        return bf_share_user_id;
    }

    public void setBf_share_user_id(String bf_share_user_id) {
        this.bf_share_user_id = bf_share_user_id;
    }

    public String getBf_task_url() {
        return bf_task_url;
    }

    public void setBf_task_url(String bf_task_url) {
        this.bf_task_url = bf_task_url;
    }
}
