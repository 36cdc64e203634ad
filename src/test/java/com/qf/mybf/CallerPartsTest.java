/*
 * Robolectric tests that drive app parts the way their callers do: the crash handler MainActivity
 * installs, LoadNet's version call against a local Backend, ImageCompress's listener flow, the
 * SPUtils and LUserUtil stores, and the conversation and push message adapters fed from
 * JMessageClient. Tests using a Backend start it through TestSupport and stop it in finally.
 * Background work is awaited with TestSupport.waitFor. GraphicsMode NATIVE makes Bitmap encoding
 * and decoding real, which the compression test needs for its byte sizes and output dimensions.
 */
package com.qf.mybf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

import com.google.gson.Gson;
import com.qf.mybf.activity.MainActivity;
import com.qf.mybf.adapter.ConversationAdapter;
import com.qf.mybf.adapter.PushMessageAdapter;
import com.qf.mybf.chat.UserInfoBean;
import com.qf.mybf.chat.compress.ImageCompress;
import com.qf.mybf.chat.compress.OnCompressListener;
import com.qf.mybf.chat.network.LoadNet;
import com.qf.mybf.ui.model.PushMessage;
import com.qf.mybf.ui.model.User;
import com.qf.mybf.utils.CrashHandler;
import com.qf.mybf.utils.FileUtils;
import com.qf.mybf.utils.LUserUtil;
import com.qf.mybf.utils.SPUtils;

import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.ConnectException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import retrofit2.HttpException;

/** Crash handler, LoadNet, image compression, stores and adapters, as callers use them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallerPartsTest {
    /**
     * The Robolectric application; its files directory and preferences are the ones the code under
     * test writes to.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final Gson gson = new Gson();

    // ---------- CrashHandler ----------

    @Test
    public void mainActivityCrashHandlerRecordsThenHandsOn() throws Exception {
        // The default handler is process-wide and MainActivity replaces it, so the previous one is
        // saved and restored in finally.
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        File dir = new File(ctx.getFilesDir(), "crash");
        List<String> handedOn = new ArrayList<>();
        // This handler stands for whatever was installed before. It records the message and the
        // number of crash log files at the moment it is called, which shows whether the log was
        // written before the exception was handed on.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e.getMessage() + " logs=" + dir.list().length));
        Backend backend = TestSupport.startBackend();
        try {
            // A stored user exists before MainActivity starts.
            LUserUtil.getInstance().setUser(ctx, gson.fromJson("{\"id\":29}", User.class));
            Robolectric.buildActivity(MainActivity.class, new Intent(ctx, MainActivity.class)
                    .putExtra("url", backend.url() + "/page")).setup();
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            // Activity setup must have made the CrashHandler singleton the default handler.
            assertSame(CrashHandler.getInstance(), handler);
            // The handler is called directly with an unstarted thread, so nothing really crashes.
            // The thread name is what the log is expected to record.
            handler.uncaughtException(new Thread("worker-29"), new IllegalStateException("boom-29"));
            // "logs=1" means exactly one log file already existed when the crash was handed on.
            assertEquals(Arrays.asList("boom-29 logs=1"), handedOn);
            String log = new String(Files.readAllBytes(dir.listFiles()[0].toPath()), StandardCharsets.UTF_8);
            // The log names the thread and the exception class with its message.
            assertTrue(log, log.contains("thread: worker-29") && log.contains("IllegalStateException: boom-29"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
            backend.stop();
        }
    }

    // ---------- LoadNet ----------

    /** Observer recording what reached it and whether on the main thread. */
    private static class Recorder extends DisposableObserver<ResponseBody> {
        /**
         * The fields are volatile because the callbacks run on another thread than the one that
         * waits and asserts.
         */
        volatile String body;
        volatile Throwable error;
        volatile boolean onMain;

        @Override
        public void onNext(ResponseBody b) {
            // Records which thread delivered the result, before the body is read.
            onMain = Looper.myLooper() == Looper.getMainLooper();
            try {
                // string() reads the body once; a read failure is kept as the error.
                body = b.string();
            } catch (IOException e) {
                error = e;
            }
        }

        @Override
        public void onError(Throwable e) {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            error = e;
        }

        @Override
        public void onComplete() {
        }
    }

    /**
     * Starts the version call and waits until either a body or an error has arrived.
     */
    private static Recorder updateVersion() {
        Recorder r = new Recorder();
        LoadNet.updateVersion(r);
        TestSupport.waitFor(() -> r.body != null || r.error != null);
        return r;
    }

    @Test
    public void updateVersionRawBodyReachesObserverOnMainThread() throws Exception {
        Backend backend = TestSupport.startBackend();
        try {
            // The server is set to report version code 12, name 1.2.0, a note, a download link and
            // isImportant 1.
            backend.setLatestVersion(12, "1.2.0", "修复问题", "http://127.0.0.1/app.apk", 1);
            Recorder r = updateVersion();
            assertNull(r.error);
            // The observer must be called on the main thread.
            assertTrue(r.onMain);
            // The body reaches the observer as plain JSON with the fields set above.
            JSONObject v = new JSONObject(r.body);
            assertEquals(12, v.getInt("versionCode"));
            assertEquals("1.2.0", v.getString("versionName"));
            assertEquals(1, v.getInt("isImportant"));
        } finally {
            backend.stop();
        }
    }

    @Test
    public void refusedCallsReachOnError() throws Exception {
        Backend backend = TestSupport.startBackend();
        Recorder down, dead;
        try {
            // While down, the server answers with status 500, which reaches onError as an
            // HttpException.
            backend.setDown(true);
            down = updateVersion();
        } finally {
            backend.stop();
        }
        // With the server stopped, the connection is refused, giving a ConnectException.
        dead = updateVersion(); // nothing listens on the port any more
        assertEquals(500, ((HttpException) down.error).code());
        assertTrue(String.valueOf(dead.error), dead.error instanceof ConnectException);
        // Both kinds of failure are delivered on the main thread and carry no body.
        assertTrue(down.onMain && dead.onMain);
        assertNull(down.body);
        assertNull(dead.body);
    }

    // ---------- ImageCompress / Qifu ----------

    private List<String> compress(String path) {
        // Exactly two events are expected: "start", then either "success:<path>" or "error".
        List<String> events = new ArrayList<>();
        // The request is set up with a path and a listener, and launch starts it.
        ImageCompress.getInstance().compress(ctx, path).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onSuccess(File file) {
                events.add("success:" + file.getPath());
            }

            @Override
            public void onError(Throwable e) {
                events.add("error");
            }
        }).launch();
        // Waits until the second event arrives.
        TestSupport.waitFor(() -> events.size() == 2);
        return events;
    }

    /**
     * Writes raw bytes to a file in the app's files directory and returns that file.
     */
    private File file(String name, byte[] data) throws IOException {
        File f = new File(ctx.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    @Test
    public void largeImageIsCompressedIntoTargetDirUnderRenamedName() throws Exception {
        // Random colours make a noisy image that JPEG compresses poorly, so the source stays
        // large. The fixed seed 31 keeps it the same on each run.
        Bitmap bitmap = Bitmap.createBitmap(1600, 1000, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[1600 * 1000];
        Random random = new Random(31);
        // Alpha 0xff keeps every pixel opaque.
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xff000000 | random.nextInt(0xffffff);
        bitmap.setPixels(pixels, 0, 1600, 0, 0, 1600, 1000);
        File src = new File(ctx.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(src)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The source must exceed 100 KB, or compression would be skipped.
        assertTrue(src.length() > 100 * 1024);

        List<String> events = compress(src.getPath());
        assertEquals("start", events.get(0));
        File out = new File(events.get(1).replace("success:", ""));
        // The expected output name is the MD5 of the source path as an unsigned number in base 32,
        // plus ".jpg", placed in FileUtils.getPath.
        String name = new BigInteger(1, MessageDigest.getInstance("MD5").digest(src.getPath().getBytes())).toString(32) + ".jpg";
        assertEquals(new File(FileUtils.getPath(ctx), name), out);
        assertTrue(out.length() < src.length());
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(out)) {
            BitmapFactory.decodeStream(in, null, o);
        }
        assertEquals("image/jpeg", o.outMimeType);
        // 1600x1000 is expected to become 800x500: each side halved, with the 16:10 ratio kept.
        assertEquals(800, o.outWidth);
        assertEquals(500, o.outHeight);
    }

    @Test
    public void gifsEmptyPathsAndFilesUpToIgnoreByPassThroughLargerUnreadableFails() throws Exception {
        // Three pass-through cases are built: a 200 KB zero-filled file named .gif, a 200 KB file
        // named .jpg that starts with the GIF89a header, and a file of exactly 100 KB. Each is
        // expected to succeed with its own path unchanged.
        byte[] gif = new byte[200 * 1024];
        System.arraycopy("GIF89a".getBytes(), 0, gif, 0, 6);
        for (File f : new File[]{file("anim.gif", new byte[200 * 1024]), file("anim.jpg", gif), file("at-limit.jpg", new byte[100 * 1024])})
            assertEquals(Arrays.asList("start", "success:" + f.getPath()), compress(f.getPath()));
        // An empty path succeeds with an empty path.
        assertEquals(Arrays.asList("start", "success:"), compress(""));
        // one byte over ignoreBy (100 KB): compression is tried, and the bytes are no image
        assertEquals(Arrays.asList("start", "error"), compress(file("over.jpg", new byte[100 * 1024 + 1]).getPath()));
        // Neither the pass-through nor the failed case leaves any file in the output directory.
        assertEquals(0, new File(FileUtils.getPath(ctx)).list().length);
    }

    // ---------- SPUtils, LUserUtil ----------

    @Test
    public void settingsUserInfoUserAndDnsRoundTrip() {
        // Values of each type are written, then read back with defaults that would differ if they
        // were missing.
        SPUtils.setBoolean(ctx, "agree", true);
        SPUtils.setString(ctx, "phone", "13800138000");
        SPUtils.setFloat(ctx, "scale", 1.5f);
        UserInfoBean bean = new UserInfoBean();
        bean.setUserId("42");
        bean.setNickname("小明");
        bean.setAvatar("http://127.0.0.1/a.png");
        // User info is stored under the id "42"; a lookup with any other id returns null.
        SPUtils.setUserInfo(ctx, bean, "42");
        assertTrue(SPUtils.getBoolean(ctx, "agree", false));
        assertEquals("13800138000", SPUtils.getString(ctx, "phone", ""));
        assertEquals(1.5f, SPUtils.getFloat(ctx, "scale", 0f), 0f);
        UserInfoBean read = SPUtils.getUserInfo(ctx, "42");
        assertEquals("小明", read.getNickname());
        assertEquals("http://127.0.0.1/a.png", read.getAvatar());
        assertNull(SPUtils.getUserInfo(ctx, "43"));
        // clearCache removes both the plain settings and the stored user info.
        SPUtils.clearCache(ctx);
        assertFalse(SPUtils.getBoolean(ctx, "agree", false));
        assertEquals("none", SPUtils.getString(ctx, "phone", "none"));
        assertNull(SPUtils.getUserInfo(ctx, "42"));

        LUserUtil users = LUserUtil.getInstance();
        // The user is built from JSON with the field names the server uses.
        users.setUser(ctx, gson.fromJson("{\"id\":7,\"user_name\":\"amy\",\"unionid\":\"u7\"}", User.class));
        assertEquals(7, users.getUser(ctx).getId());
        assertEquals("amy", users.getUser(ctx).getUser_name());
        users.clearUser(ctx);
        assertNull(users.getUser(ctx));
        users.setDnsInfo(ctx, "[\"http://127.0.0.1:1\",\"http://127.0.0.1:2\"]");
        assertEquals("[\"http://127.0.0.1:1\",\"http://127.0.0.1:2\"]", users.getDnsInfo(ctx));
        // Setting an empty address list makes the stored value read back as null.
        users.setDnsInfo(ctx, "");
        assertNull(users.getDnsInfo(ctx));
    }

    /**
     * The message is built through a JSON round trip, so Gson fills PushMessage's fields directly.
     * The "first" field is derived from the title so rows can be told apart.
     */
    private PushMessage push(String title, String keyword1, String keyword2, String remark, String url, long addTime, boolean read) {
        Map<String, Object> m = new HashMap<>();
        m.put("title", title);
        m.put("first", "first of " + title);
        m.put("keyword1", keyword1);
        m.put("keyword2", keyword2);
        m.put("remark", remark);
        m.put("url", url);
        m.put("addTime", addTime);
        m.put("isRead", read);
        return gson.fromJson(gson.toJson(m), PushMessage.class);
    }

    @Test
    public void storedPushMessagesGiveUnreadCountAndLatestAddTime() {
        LUserUtil u = LUserUtil.getInstance();
        // An empty store gives a null list and zero for both the unread count and the latest time.
        assertNull(u.getPushMsg(ctx));
        assertEquals(0, u.getUnReadPushMsgCount(ctx));
        assertEquals(0, u.getMaxAddTimePushMsh(ctx));
        u.addPushMsg(ctx, push("a", null, null, null, null, 5000, false));
        u.addPushMsg(ctx, push("b", null, null, null, null, 9000, true));
        u.addPushMsg(ctx, push("c", null, null, null, null, 7000, false));
        assertEquals(3, u.getPushMsg(ctx).size());
        // Messages are kept in insertion order, so c, added third, is at index 2.
        assertEquals("c", u.getPushMsg(ctx).get(2).getTitle());
        // a and c are unread, so the count is 2.
        assertEquals(2, u.getUnReadPushMsgCount(ctx));
        // The latest time is the maximum, 9000 from b, not the time of the last message added.
        assertEquals(9000, u.getMaxAddTimePushMsh(ctx));
        // Clearing unread marks the stored messages read but keeps them.
        u.clearUnReadPushMsg(ctx);
        assertEquals(0, u.getUnReadPushMsgCount(ctx));
        u.addPushMsg(ctx, push("d", null, null, null, null, 8000, false));
        assertEquals(1, u.getUnReadPushMsgCount(ctx));
        // d (8000, unread) raises the count to 1, while the maximum stays 9000.
        assertEquals(9000, u.getMaxAddTimePushMsh(ctx));
        u.clearPushMsg(ctx);
        assertNull(u.getPushMsg(ctx));
        // After clearPushMsg the list is gone and the latest time falls back to 0.
        assertEquals(0, u.getMaxAddTimePushMsh(ctx));
    }

    // ---------- ConversationAdapter, PushMessageAdapter ----------

    private static final long TIME = at(2024, 3, 5, 14, 7);

    /**
     * Calendar months are zero-based, hence mo - 1. clear() zeroes the seconds and milliseconds.
     * The default time zone is used, as the formatters do, so the rendered text matches the values
     * set here.
     */
    private static long at(int y, int mo, int d, int h, int mi) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, mo - 1, d, h, mi);
        return c.getTimeInMillis();
    }

    /**
     * nanoTime gives each test instance its own user name, so registrations do not collide across
     * tests.
     */
    private final String me = "me" + System.nanoTime();

    /** Registers the users, lets each peer send its messages to me while I am offline, then logs me in. */
    private List<Conversation> conversationsFrom(Map<String, List<Message>> sent) {
        // Every user is registered and each peer's messages are sent while "me" is logged out. The
        // main looper is idled so pending callbacks run, then "me" logs in and the conversation
        // list is read.
        JMessageClient.register(me, "pw", null);
        for (Map.Entry<String, List<Message>> e : sent.entrySet()) {
            JMessageClient.register(e.getKey(), "pw", null);
            for (Message m : e.getValue()) JMessageClient.sendMessage(m);
        }
        shadowOf(Looper.getMainLooper()).idle();
        JMessageClient.login(me, "pw", null);
        shadowOf(Looper.getMainLooper()).idle();
        return JMessageClient.getConversationList();
    }

    private Message msg(String from, ContentType type, MessageContent content) {
        // A message from the named peer to "me", dated TIME, in the created state.
        return new Message(new UserInfo(from), me, type, content, TIME, 0, MessageStatus.created);
    }

    /** The adapter on a RecyclerView as a screen shows it; the rows by title. */
    private static Map<String, View> rows(Activity activity, ConversationAdapter adapter) {
        // The adapter is bound in a RecyclerView inside a real activity, measured exactly
        // 1080x4000 and laid out. 4000 px is tall enough for every row to be bound, so
        // findViewHolderForAdapterPosition finds each one. Rows are keyed by their name text.
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        Map<String, View> rows = new HashMap<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.put(text(row, R.id.text_name), row);
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void conversationAndPushMessageRowsShowTheirData() {
        // A unique peer name keeps this conversation apart from those made by other tests.
        String peer = "peer" + System.nanoTime();
        Map<String, List<Message>> sent = new HashMap<>();
        sent.put(peer, Arrays.asList(msg(peer, ContentType.text, new TextContent("在吗"))));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View row = rows(activity, new ConversationAdapter(activity, conversationsFrom(sent))).get(peer);
        // One unread message gives a badge showing "1".
        assertEquals("1", text(row, R.id.text_point));
        assertTrue(shown(row, R.id.text_point));
        assertEquals("在吗", text(row, R.id.tv_content));
        // Conversation rows show month, day and time without the year.
        assertEquals("03-05 14:07", text(row, R.id.tv_time));
        ImageView head = row.findViewById(R.id.image_head);
        Drawable before = head.getDrawable();
        shadowOf(Looper.getMainLooper()).idle(); // avatar answer: none, so Glide shows ico_user
        // After idling, the head image must hold a different drawable from before.
        assertNotSame(before, head.getDrawable());

        ListView listView = new ListView(activity);
        // A null convertView makes the adapter inflate a new row.
        View pushRow = new PushMessageAdapter(activity, Arrays.asList(push("任务通过", "任务A", "5元", "请查收", "http://127.0.0.1/m", TIME, false)))
                .getView(0, null, listView);
        assertEquals("任务通过", text(pushRow, R.id.tv_title));
        assertEquals("first of 任务通过", text(pushRow, R.id.tv_first));
        // Push rows use the same two patterns as LFormat's minute and day formats.
        assertEquals("2024-03-05 14:07", text(pushRow, R.id.tv_time));
        assertEquals("2024年03月05日", text(pushRow, R.id.tv_time_info));
        assertEquals("任务A 5元 请查收", text(pushRow, R.id.tv_keyword1) + " " + text(pushRow, R.id.tv_keyword2) + " " + text(pushRow, R.id.tv_remark));
        assertTrue(shown(pushRow, R.id.layout_msg_info));
    }

    @Test
    public void badgeCapPreviewPerContentTypeAndOptionalFieldsHidden() {
        // Each name is made unique per run with nanoTime.
        String many = "many" + System.nanoTime(), hundred = "hundred" + System.nanoTime(), image = "image" + System.nanoTime(),
                voice = "voice" + System.nanoTime(), other = "other" + System.nanoTime();
        Map<String, List<Message>> sent = new HashMap<>();
        sent.put(many, new ArrayList<>());
        sent.put(hundred, new ArrayList<>());
        // 101 unread messages exceed the cap, so the badge shows "..." and the preview is the last
        // text, t100.
        for (int i = 0; i < 101; i++) sent.get(many).add(msg(many, ContentType.text, new TextContent("t" + i)));
        // 99 texts plus one voice make exactly 100 unread, which is still shown as the number
        // "100".
        for (int i = 0; i < 99; i++) sent.get(hundred).add(msg(hundred, ContentType.text, new TextContent("t" + i)));
        // Non-text types only need an empty MessageContent; the row preview depends on the content
        // type alone.
        sent.get(hundred).add(msg(hundred, ContentType.voice, new MessageContent() { }));
        sent.put(image, Arrays.asList(msg(image, ContentType.image, new MessageContent() { })));
        sent.put(voice, Arrays.asList(msg(voice, ContentType.voice, new MessageContent() { })));
        sent.put(other, Arrays.asList(msg(other, ContentType.file, new MessageContent() { })));
        List<Conversation> conversations = conversationsFrom(sent);
        // Entering and leaving a conversation marks it read, so its badge is hidden.
        JMessageClient.enterSingleConversation(image); // read: unread count back to 0
        JMessageClient.exitConversation();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, View> rows = rows(activity, new ConversationAdapter(activity, conversations));
        assertEquals("...", text(rows.get(many), R.id.text_point));
        assertEquals("t100", text(rows.get(many), R.id.tv_content));
        assertEquals("100", text(rows.get(hundred), R.id.text_point));
        assertFalse(shown(rows.get(image), R.id.text_point));
        assertEquals("[图片]", text(rows.get(image), R.id.tv_content));
        assertEquals("[语音]", text(rows.get(voice), R.id.tv_content));
        assertEquals("[其他]", text(rows.get(other), R.id.tv_content));

        // a row recycled from a full message hides what the next message lacks, and shows it again
        PushMessageAdapter adapter = new PushMessageAdapter(activity, Arrays.asList(
                push("full", "k1", "k2", "r", "http://127.0.0.1/m", TIME, false), push("bare", "", null, "", "", TIME, false)));
        // A full message is bound first; then the same row is reused for a message whose optional
        // fields are empty or null.
        ListView listView = new ListView(activity);
        View row = adapter.getView(0, null, listView);
        // The adapter must reuse the given convertView and not inflate a new one.
        assertSame(row, adapter.getView(1, row, listView));
        assertEquals("bare", text(row, R.id.tv_title));
        for (int id : new int[]{R.id.tv_keyword1, R.id.tv_keyword2, R.id.tv_remark, R.id.layout_msg_info})
            assertFalse(shown(row, id));
        // Binding the full message again on the same row must make the hidden fields visible
        // again.
        adapter.getView(0, row, listView);
        for (int id : new int[]{R.id.tv_keyword1, R.id.tv_keyword2, R.id.tv_remark, R.id.layout_msg_info})
            assertTrue(shown(row, id));
    }
}
