package com.qf.mybf.chat.bean;

/**
 * Send state of a chat message, one of four fixed values.
 */
public enum MsgSendStatus {
    //默认
    DEFAULT,
    //发送中
    SENDING,
    //发送失败
    FAILED,
    //已发送
    SENT
}
