/*
 * Holds an image file path and a bound flag. Note that the setter is named setIsBind while the
 * getter is isBind.
 */
package com.qf.mybf.ui.model;

public class PicShowInfo {

    // 图片的地址
    private String filePath;

    // 是否已绑定
    private boolean isBind;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isBind() {
        return isBind;
    }

    public void setIsBind(boolean isBind) {
        this.isBind = isBind;
    }
}
