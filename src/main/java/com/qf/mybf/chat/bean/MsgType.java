/*
 * Kinds of chat message payload: text, audio, image, file, location or custom.
 */
package com.qf.mybf.chat.bean;

public enum MsgType {
    TEXT,
    AUDIO,
    IMAGE,
    FILE,
    LOCATION,
    CUSTOM
}
