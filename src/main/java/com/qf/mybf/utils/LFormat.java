/*
 * Static helpers used across the app: string checks (blank, mobile number, image extension, emoji,
 * sensitive words), width and date formatting, parsing the server address list, and reading
 * bitmaps from files or URLs. It also builds intents for app settings, browser choice and
 * installed-app checks. The only state is the sensitive word list, which is read from assets on
 * first use and cached for all later calls. Intents started from a non-Activity context get
 * FLAG_ACTIVITY_NEW_TASK, which the platform requires when there is no calling Activity task.
 */
package com.qf.mybf.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 格式校验、格式转换及常用跳转工具
 */
public class LFormat {

    /**
     * 敏感词表(assets 中每行一个词), 首次使用时读入
     */
    private static final String SENSIT_FILE = "sensitive_words.txt";
    /**
     * Stays null until the first getSensitWords call. After that it holds trimmed lowercase words,
     * possibly an empty or partial list if the asset failed to read, and it is never reloaded.
     */
    private static List<String> sensitWords;

    public static boolean isEmpty(String str) {
        // null, "" and whitespace-only text such as "  " all count as empty. trim drops every char
        // up to U+0020 at both ends.
        return str == null || str.trim().length() == 0;
    }

    /**
     * 权限被拒时的提示框, 可跳转到应用设置
     */
    public static void showPermisDialog(final Context context, String content) {
        // The positive button closes the dialog before opening the settings page. The negative
        // button has a null listener, so it only closes.
        new AlertDialog.Builder(context)
                .setTitle("权限申请")
                .setMessage(content)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        goIntentSetting(context);
                    }
                })
                .setNegativeButton("确定", null)
                .show();
    }

    /**
     * 打开本应用的系统设置页
     */
    public static void goIntentSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // A non-Activity context has no task to start into, so the new task flag is needed there.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 用户选择浏览器打开网址
     */
    public static void openUrlToChooseBrowser(Context context, String url) {
        // Uri.parse does not check the text. Wrapping the intent in createChooser shows the picker
        // even when a default browser is set.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Intent chooser = Intent.createChooser(intent, "请选择浏览器");
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /**
     * 中国大陆手机号: 1 开头的 11 位数字, 第二位 3-9
     */
    public static boolean isMobileNum(String mobile) {
        // The pattern is anchored and needs exactly 11 digits. "13800138000" matches.
        // "12800138000" fails on the second digit, and a 10- or 12-digit string fails on length.
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 服务器地址列表 dns_info: JSON 数组, 每项为完整地址(如 "http://host:port", 不带结尾 "/")
     * 空文本或格式不对时为空列表
     */
    public static List<String> stringToList(String dnsInfo) {
        // A new list is returned on every path; it is empty for blank text or text Gson cannot
        // parse.
        List<String> list = new ArrayList<>();
        if (isEmpty(dnsInfo)) {
            return list;
        }
        try {
            // JSON text "null" makes parsed null, so the loop throws and the catch leaves the list
            // empty. A parse failure likewise yields an empty list.
            List<String> parsed = new Gson().fromJson(dnsInfo, new TypeToken<List<String>>() {
            }.getType());
            for (String adr : parsed) {
                if (!isEmpty(adr)) {
                    list.add(adr.trim());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 按扩展名判断是否图片
     */
    public static boolean isImage(String path) {
        // The path is lowercased first, so "A.JPG" matches. ".+" needs at least one char before
        // the dot, so ".png" alone does not.
        return path != null && path.toLowerCase(Locale.ROOT).matches(".+\\.(jpg|jpeg|png|gif|bmp|webp)$");
    }

    /**
     * 是否含敏感词(不区分大小写)
     */
    public static boolean isHaveSensit(Context context, String text) {
        // Blank text returns before the word list is loaded, so no asset read happens for it.
        if (isEmpty(text)) {
            return false;
        }
        // Both text and words are lowercased with Locale.ROOT. Matching is by substring, so a word
        // found inside a longer word also counts.
        String lower = text.toLowerCase(Locale.ROOT);
        for (String word : getSensitWords(context)) {
            if (lower.contains(word)) {
                return true;
            }
        }
        return false;
    }

    /**
     * synchronized, so concurrent first calls read the asset only once. On a read error the words
     * read so far are still cached, and the read is never retried.
     */
    private static synchronized List<String> getSensitWords(Context context) {
        if (sensitWords == null) {
            List<String> words = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open(SENSIT_FILE), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (!isEmpty(line)) {
                        words.add(line.trim().toLowerCase(Locale.ROOT));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            sensitWords = words;
        }
        return sensitWords;
    }

    /**
     * 是否含表情符号
     */
    public static boolean containsEmoji(String text) {
        if (text == null) {
            return false;
        }
        // The loop walks code points, not chars, because most emoji lie outside the BMP and take
        // two chars. i advances by charCount, which is 2 for such a surrogate pair.
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            // Besides the symbol blocks, U+FE0F (variation selector-16) and U+200D (zero-width
            // joiner) also count, so a joined or emoji-styled sequence is caught even through its
            // joining chars.
            if ((cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF) || (cp >= 0x2300 && cp <= 0x23FF)
                    || (cp >= 0x2B00 && cp <= 0x2BFF) || cp == 0xFE0F || cp == 0x200D) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    /**
     * 当前应用的 versionCode
     */
    @SuppressWarnings("deprecation")
    public static int getVersion(Context context) {
        try {
            // Any failure is logged and reported as 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 消息时间(毫秒) -> "yyyy-MM-dd HH:mm"
     */
    public static String getReceiveMinFormat(long time) {
        // A new SimpleDateFormat is built per call because the class is not thread-safe. It uses
        // the default time zone; e.g. a time of 14:07 local renders its minute part as "14:07".
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    /**
     * 消息时间(毫秒) -> "yyyy年MM月dd日"
     */
    public static String getReceiveDayFormat(long time) {
        return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(new Date(time));
    }

    /**
     * 读取图片: 本地路径(可带 file://)或 http(s) 网址(需在子线程调用); 失败为 null
     */
    public static Bitmap getBitmap(String path) {
        // Blank path gives null without touching the network or disk.
        if (isEmpty(path)) {
            return null;
        }
        // This network branch blocks the calling thread until the download ends or times out.
        if (path.startsWith("http://") || path.startsWith("https://")) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(path).openConnection();
                // A 10 second limit on each of connecting and reading. A timeout lands in the
                // catch and returns null.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                try (InputStream is = conn.getInputStream()) {
                    // decodeStream returns null when the bytes are not an image. The finally below
                    // disconnects on both success and failure.
                    return BitmapFactory.decodeStream(is);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return BitmapFactory.decodeFile(path.startsWith("file://") ? Uri.parse(path).getPath() : path);
    }

    public static int getAndroidOSVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 压缩图片到应用缓存下的 dirName 目录, 返回副本路径
     */
    public static String compress(Context context, String dirName, String path) {
        // Returns the path of the File that ImageCompressUtil.getimage hands back.
        return ImageCompressUtil.getimage(context, dirName, path).getPath();
    }

    /**
     * 全角转半角(全角空格及全角 ASCII 字符), 使文本排版整齐
     */
    public static String ToDBC(String input) {
        // input must not be null, since toCharArray would throw. Full-width U+FF01..U+FF5E map to
        // ASCII U+0021..U+007E by subtracting 0xFEE0; e.g. 'Ａ' (U+FF21) becomes 'A' (U+0041).
        // U+3000 becomes a plain space, and every other char is kept.
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] >= '\uFF01' && c[i] <= '\uFF5E') {
                c[i] = (char) (c[i] - 0xFEE0);
            }
        }
        return new String(c);
    }

    /**
     * 是否安装了微信
     */
    public static boolean isWechatAvilible(Context context) {
        // Delegates to SystemUtil.isInstalled with a fixed package name.
        return SystemUtil.isInstalled(context, "com.tencent.mm");
    }
}
