/*
 * Generic EventBus payload: an int tag says what the event is, and msg carries its data of type T.
 */
package com.qf.mybf.chat.bean;

/**
 * EventBus 事件:tag 区分事件类型(100001 在线消息,100003 离线消息),msg 为携带的数据。
 */
public class EventBean<T> {
    private int tag;
    private T msg;

    /**
     * Leaves tag at 0 and msg null until the setters are called.
     */
    public EventBean() {
    }

    public EventBean(int tag) {
        this.tag = tag;
    }

    public int getTag() { return tag; }
    public void setTag(int tag) { this.tag = tag; }
    public T getMsg() { return msg; }
    public void setMsg(T msg) { this.msg = msg; }
}
