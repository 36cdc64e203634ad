/*
 * Serializable bag of task details that travels in an Intent extra from the web page handler to
 * the release screen. Each field keeps the exact text the page sent, so any number among them has
 * to be parsed by the reader.
 */
package com.qf.mybf.ui.model;

import java.io.Serializable;

/**
 * 网页 toRetask 传给 ReleaseTaskActivity 的任务信息(均为网页传来的文本)
 */
public class ReleaseTask implements Serializable {
    /**
     * A fixed version id, so an instance written by one build of this class can be read back by
     * another while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Each field stays null until it is set, and the getters return null rather than empty text.
     */
    private String photoUrl;
    private String uid;
    private String taskNum;
    private String type;
    private String price;
    private String verify;
    private String remark;
    private String verifyContent;
    private String receiveId;
    private String maxPiccountid;

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTaskNum() {
        return taskNum;
    }

    public void setTaskNum(String taskNum) {
        this.taskNum = taskNum;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getVerify() {
        return verify;
    }

    public void setVerify(String verify) {
        this.verify = verify;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getVerifyContent() {
        return verifyContent;
    }

    public void setVerifyContent(String verifyContent) {
        this.verifyContent = verifyContent;
    }

    public String getReceiveId() {
        return receiveId;
    }

    public void setReceiveId(String receiveId) {
        this.receiveId = receiveId;
    }

    public String getMaxPiccountid() {
        return maxPiccountid;
    }

    public void setMaxPiccountid(String maxPiccountid) {
        this.maxPiccountid = maxPiccountid;
    }
}
