/*
 * Plain holder for a chat user's id, nickname and avatar, with a getter and setter for each field,
 * so it can be saved and restored as JSON.
 */
package com.qf.mybf.chat;

/**
 * 聊天用户信息缓存(SPUtils.setUserInfo/getUserInfo 以 JSON 保存)。
 */
public class UserInfoBean {
    private String userId;
    private String nickname;
    private String avatar;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
}
