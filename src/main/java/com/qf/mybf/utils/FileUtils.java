/*
 * Returns the compress folder under the external cache, or under the internal cache when no
 * external cache directory is available.
 */
package com.qf.mybf.utils;

import android.content.Context;

import java.io.File;

/**
 * 文件目录工具
 */
public class FileUtils {

    /**
     * 压缩图片的存放目录(应用缓存下的 compress, 不存在则创建), 不带结尾的 "/"
     */
    public static String getPath(Context context) {
        File root = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(root, "compress");
        // The mkdirs result is not checked, so the path is returned even if creating the folder
        // failed.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
