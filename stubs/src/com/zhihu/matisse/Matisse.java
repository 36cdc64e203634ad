// Stand-in for the Matisse image picker (com.zhihu.matisse, not served by any registry): forResult
// opens the system picker (ACTION_GET_CONTENT, image/*, multiple); obtainPathResult turns the
// returned uris into file paths (file: as is, content: via MediaStore DATA, else copied to the
// cache dir). The system picker draws its own grid, so the look settings are accepted unused.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {
    private static final String TAG = "Matisse";
    // 最近一次 forResult 的上限与 Context，obtainPathResult 用
    private static int sMaxSelectable = Integer.MAX_VALUE;
    private static Context sAppContext;

    private final Activity mActivity;
    private Set<MimeType> mMimeTypes = MimeType.ofImage();
    private int mMaxSelectable = 1;

    private Matisse(Activity activity) {
        mActivity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    /**
     * Matisse's own choose returns a SelectionCreator that carries the rest of the chain, while
     * here every setter returns this same Matisse.
     */
    public Matisse choose(Set<MimeType> mimeTypes) {
        mMimeTypes = mimeTypes;
        return this;
    }

    public Matisse countable(boolean countable) {
        return this;
    }

    /**
     * The flag is ignored, so no camera entry is offered, unlike Matisse, whose capture(true) adds
     * one to its grid.
     */
    public Matisse capture(boolean enable) {
        return this;
    }

    public Matisse captureStrategy(CaptureStrategy captureStrategy) {
        return this;
    }

    public Matisse maxSelectable(int maxSelectable) {
        mMaxSelectable = maxSelectable;
        return this;
    }

    public Matisse gridExpectedSize(int size) {
        return this;
    }

    public Matisse restrictOrientation(int orientation) {
        return this;
    }

    public Matisse thumbnailScale(float scale) {
        return this;
    }

    public Matisse imageEngine(ImageEngine imageEngine) {
        return this;
    }

    public void forResult(int requestCode) {
        sMaxSelectable = Math.max(1, mMaxSelectable);
        sAppContext = mActivity.getApplicationContext();
        String[] types = new String[mMimeTypes.size()];
        int i = 0;
        for (MimeType type : mMimeTypes) {
            types[i++] = type.mimeTypeName;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, sMaxSelectable > 1);
        try {
            mActivity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no picker", e);
            Toast.makeText(mActivity, "没有可用的相册", Toast.LENGTH_SHORT).show();
        }
    }

    /** 选中图片的文件路径，最多 maxSelectable 个 */
    public static List<String> obtainPathResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    if (clip.getItemAt(i).getUri() != null) uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        List<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            // Matisse stops selection in its grid at maxSelectable. The system picker sets no such
            // limit, so the surplus uris are dropped here.
            if (paths.size() >= sMaxSelectable) break;
            String path = toPath(uri, paths.size());
            if (path != null) paths.add(path);
        }
        return paths;
    }

    private static String toPath(Uri uri, int index) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (sAppContext == null || !ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        ContentResolver resolver = sAppContext.getContentResolver();
        String data = column(resolver, uri, MediaStore.MediaColumns.DATA);
        if (data != null && new File(data).canRead()) {
            return data;
        }
        // 读不到真实路径：复制到缓存目录，文件名保留扩展名
        String name = column(resolver, uri, OpenableColumns.DISPLAY_NAME);
        if (TextUtils.isEmpty(name) || name.lastIndexOf('.') < 0) {
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
            name = "image." + (ext != null ? ext : "jpg");
        }
        File dir = new File(sAppContext.getCacheDir(), "matisse");
        File out = new File(dir, System.currentTimeMillis() + "_" + index + "_" + name.replace('/', '_'));
        dir.mkdirs();
        try (InputStream in = resolver.openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            if (in == null) return null;
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                os.write(buf, 0, n);
            }
            return out.getPath();
        } catch (Exception e) {
            Log.w(TAG, "copy " + uri, e);
            out.delete();
            return null;
        }
    }

    private static String column(ContentResolver resolver, Uri uri, String column) {
        try (Cursor c = resolver.query(uri, new String[]{column}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                int i = c.getColumnIndex(column);
                return i >= 0 ? c.getString(i) : null;
            }
        } catch (Exception e) {
            Log.d(TAG, column + " not readable for " + uri);
        }
        return null;
    }
}
