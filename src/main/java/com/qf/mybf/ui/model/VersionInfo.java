/*
 * Version-check reply; data holds the newest release and is null when the reply has no data key.
 */
package com.qf.mybf.ui.model;

/**
 * 版本检查接口的返回, data 为服务端最新版本
 */
public class VersionInfo extends BaseModel {
    private Version data;

    public Version getData() {
        return data;
    }

    public static class Version {
        private int versionCode;
        private String versionName;
        private String versionDesc;
        private String loadUrl;
        /**
         * A missing key gives 0, which is not the forcing value 1.
         */
        private int isImportant; // 1 强制更新

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getVersionDesc() {
            return versionDesc;
        }

        public String getLoadUrl() {
            return loadUrl;
        }

        public int getIsImportant() {
            return isImportant;
        }
    }
}
