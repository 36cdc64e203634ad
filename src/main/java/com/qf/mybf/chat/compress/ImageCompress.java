/*
 * Process-wide singleton that configures a Qifu builder for one image. Output goes to
 * FileUtils.getPath(context), GIFs are filtered out, and each output is named from the MD5 of its
 * source path. Nothing runs here; the builder is returned for the caller to complete.
 */
package com.qf.mybf.chat.compress;

import android.content.Context;
import android.text.TextUtils;

import com.qf.mybf.utils.FileUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ImageCompress {
    /**
     * volatile makes the double-checked lock in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile ImageCompress mSingleton = null;

    private ImageCompress() {
    }

    public static ImageCompress getInstance() {
        if (mSingleton == null) {
            synchronized (ImageCompress.class) {
                if (mSingleton == null) {
                    mSingleton = new ImageCompress();
                }
            }
        }
        return mSingleton;
    }

    public Qifu.Builder compress(Context context, String filePath) {
        return Qifu.with(context)
                .load(filePath)
                .ignoreBy(100)
                .setTargetDir(FileUtils.getPath(context))
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // The check is case-insensitive: "a.GIF" lowercases to "a.gif" and yields
                        // false, as does a null or empty path.
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setRenameListener(new OnRenameListener() {
                    @Override
                    public String rename(String filePath) {
                        try {
                            MessageDigest md = MessageDigest.getInstance("MD5");
                            md.update(filePath.getBytes());
                            // Signum 1 keeps the 16-byte digest non-negative. Radix 32 then gives
                            // at most 26 characters, with leading zeros dropped, before .jpg is
                            // added, so the same source path always maps to the same name.
                            return new BigInteger(1, md.digest()).toString(32) + ".jpg";
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        }
                        return "";
                    }
                });

    }
}
