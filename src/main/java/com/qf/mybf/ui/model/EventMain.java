/*
 * Plain holder for a message passed between screens: a type string that receivers compare to pick
 * the action, and a payload of any type.
 */
package com.qf.mybf.ui.model;

/**
 * EventBus 页面间消息: type 区分事件("0".."8"), entity 携带数据(如 UrlInfo)
 */
public class EventMain<T> {
    private String type;
    private T entity;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public T getEntity() {
        return entity;
    }

    public void setEntity(T entity) {
        this.entity = entity;
    }
}
