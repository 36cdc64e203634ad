/*
 * Resolves a picker Uri to a readable file path in steps. File Uris give their path directly.
 * Document Uris from external storage or the media provider are mapped to a path or looked up in
 * MediaStore, and other content Uris query the data column. When no readable path results, the
 * content is copied into the app cache. Schemes other than file and content return null.
 */
package com.qf.mybf.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把选择器返回的 Uri 转为本地文件路径
 */
public class ImageFilePath {

    /**
     * @return 文件路径; 内容不在本地文件中时复制到缓存目录再返回; 失败为 null
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        String path = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // Document ids have the form type:id, so image:42 splits into image and 42.
            String[] split = docId.split(":");
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority) && split.length > 1
                    && "primary".equalsIgnoreCase(split[0])) {
                // Only the primary volume is mapped; other volumes fall through to copying.
                path = Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
                // video and audio choose their own tables, and every other type, including image,
                // uses the images table.
                Uri contentUri = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                path = getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
        } else {
            path = getDataColumn(context, uri, null, null);
        }
        // The data column can name a file this app may not open, so a path that cannot be read
        // falls back to copying.
        if (path != null && new File(path).canRead()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Column 0 is the only column requested. A missing row or any exception yields
                // null.
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        // The fallback name is used when the provider gives no display name.
        String name = "pick_" + System.currentTimeMillis();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME},
                null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        File dir = new File(context.getCacheDir(), "pick");
        dir.mkdirs();
        // getName strips any directory part of the display name, so the copy stays inside pick. An
        // existing file with the same name is overwritten.
        File out = new File(dir, new File(name).getName());
        try (InputStream is = context.getContentResolver().openInputStream(uri)) {
            // openInputStream can return null for some providers, and that case returns null.
            if (is == null) {
                return null;
            }
            try (OutputStream os = new FileOutputStream(out)) {
                byte[] buf = new byte[8192];
                int len;
                while ((len = is.read(buf)) != -1) {
                    os.write(buf, 0, len);
                }
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
