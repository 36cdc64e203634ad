/*
 * Drives the JavaScript object that the app's web screens register as "qifu", both on
 * MainActivity's WebView and on the tab fragments of MainNewActivity. Each test invokes bridge
 * methods by reflection, then checks the resulting intents, dialogs, toasts, clipboard, saved
 * files and loaded URLs. setUp starts a fresh backend through TestSupport, signs a user in so that
 * one push message exists, and starts a local file host. tearDown releases any held download,
 * destroys the tab host, and stops both servers. Asynchronous work is awaited with waitFor, which
 * idles the main looper, and PaidPayTask shadows the payment SDK so a round can be forced to
 * answer paid.
 */
package com.qf.mybf;

import static com.qf.mybf.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.*;
import android.content.pm.*;
import android.graphics.*;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.*;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import backend.Backend;

import com.alipay.pay.Config_Alipay;
import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.qf.mybf.activity.*;
import com.qf.mybf.fragment.*;
import com.qf.mybf.ui.BaseWebFragment;
import com.qf.mybf.ui.model.*;
import com.qf.mybf.utils.LUserUtil;
import com.qf.mybf.utils.aes.AES;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.lang.reflect.Method;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.*;

/**
 * The pages' calls through the "qifu" bridge, on MainActivity
 * (BaseWebViewActivity.JsObject) and on the MainNewActivity tabs (BaseWebFragment.JsObject).
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {

    /**
     * Every /f/ download writes this payload twice, so a complete file is 2 × 14 = 28 bytes; the
     * download checks compare sizes against APK.length * 2L.
     */
    static final byte[] APK = "fake apk bytes".getBytes(StandardCharsets.UTF_8);
    /**
     * The slow download's second half waits on this latch, for at most 10 s. The cancel step and
     * tearDown both count it down, so the handler thread finishes before the server stops.
     */
    final CountDownLatch hold = new CountDownLatch(1);
    /**
     * The user's index page, set by signIn. MainActivity and the first tab open with it, and the
     * sessionCon reload is checked against it.
     */
    String userUrl;
    Backend backend;
    HttpServer files;
    /**
     * Set only by tabs(). tearDown destroys it so its fragments unsubscribe before the next test
     * builds a new EventBus.
     */
    ActivityController<MainNewActivity> host;
    /**
     * The backend's id for the signed-in user; bridge calls such as rechargeCon and openAdvertUrl
     * receive it as a string.
     */
    int id;

    @Before
    public void setUp() throws Exception {
        // The backend has to run first: sign-in posts to it, and startBackend points the app's
        // server URLs at it.
        backend = TestSupport.startBackend();
        id = signIn();
        files = files();
    }

    @After
    public void tearDown() {
        // The flag is static, so it is cleared here; otherwise a later test with the shadow active
        // would start out paid.
        PaidPayTask.paid = false;
        // Frees a slow download handler that may still be waiting, so files.stop(0) does not leave
        // it blocked.
        hold.countDown();
        if (host != null) host.pause().stop().destroy(); // its tabs leave the EventBus
        files.stop(0);
        backend.stop();
    }

    /** What sign-in leaves behind: the server's user (with one message) stored on the device. */
    int signIn() throws Exception {
        // The user is stored as the app's own. The message added next is the single unread push
        // message that main() waits to see fetched.
        JSONObject user = TestSupport.signIn(backend, "wx-web", "Web");
        backend.addMessage(user.getInt("id"), "任务通知", "你有新任务", "k1", "k2", "备注", backend.url() + "/msg/1");
        userUrl = backend.url() + "/weixin/antAssist/index?user_id=" + user.getInt("id");
        return user.getInt("id");
    }

    /** A download host on 127.0.0.1: /f/app.apk is served, /f/slow.apk waits for hold, the rest is 404. */
    HttpServer files() throws Exception {
        // Port 0 makes the system choose a free port, which url() reads back from the server
        // address.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            String p = ex.getRequestURI().getPath();
            if (p.startsWith("/f/")) {
                // The header announces the full 28 bytes while only the first 14 are written and
                // flushed, so a client sees a partial body until the second write.
                ex.sendResponseHeaders(200, APK.length * 2L);
                OutputStream os = ex.getResponseBody();
                os.write(APK);
                os.flush();
                try {
                    // On slow paths the second half waits for hold. If the client has cancelled
                    // and closed the connection, the failed write is swallowed so the handler can
                    // still close the exchange.
                    if (p.contains("slow")) hold.await(10, TimeUnit.SECONDS);
                    os.write(APK);
                } catch (Exception ignored) {
                }
            } else {
                // A 404 with length -1 sends no body; downloadUrl reports this as "下载失败!".
                ex.sendResponseHeaders(404, -1);
            }
            ex.close();
        });
        s.start();
        return s;
    }

    String url(HttpServer s, String path) {
        return "http://127.0.0.1:" + s.getAddress().getPort() + path;
    }

    /** Calls the page's bridge method on the WebView's "qifu" object. */
    void call(WebView wv, String name, Object... args) {
        // ShadowWebView keeps the objects passed to addJavascriptInterface. A public method of
        // that object is matched by name and argument count only, so String arguments must be
        // passed in the page's order.
        Object js = shadowOf(wv).getJavascriptInterface("qifu");
        try {
            for (Method m : js.getClass().getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    // Lets the invoke succeed even when the declaring bridge class itself is not
                    // public.
                    m.invoke(js, args);
                    return;
                }
            }
        } catch (Exception e) {
            // Any reflection failure fails the test, including an exception thrown inside the
            // bridge method (wrapped in InvocationTargetException).
            throw new AssertionError(e);
        }
        // Reached only when no public method has this name and argument count.
        throw new AssertionError("no bridge method " + name);
    }

    String last(WebView wv) {
        return shadowOf(wv).getLastLoadedUrl();
    }

    Intent next(Activity a) {
        // Removes the intent from the shadow's queue, so each call consumes one started activity
        // and a second call sees the next one.
        return shadowOf(a).getNextStartedActivity();
    }

    String started(Activity a) {
        // Works only for explicit intents; an implicit intent has a null component.
        return next(a).getComponent().getClassName();
    }

    String toast() {
        // Returns null when no toast has appeared since the last ShadowToast.reset(). Tests reset
        // before waiting, so an older toast cannot satisfy the wait.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Tests only: payV2 answers paid ("9000") while paid is set; else the billing stand-in answers. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        /**
         * Written by the test thread and read by whichever thread calls payV2, hence volatile.
         */
        static volatile boolean paid;
        /**
         * The instrumented PayTask behind this shadow; the unpaid branch needs it to call through.
         */
        @RealObject PayTask real;

        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
            // When the flag is unset, the call goes to the real payV2 through the reflector. That
            // is why the pay tests also list com.alipay.sdk.app in instrumentedPackages.
            return paid ? Map.of("resultStatus", "9000", "result", "", "memo", "")
                    : reflector(PayTaskReflector.class, real).payV2(orderInfo, isShowPayLoading);
        }

        @ForType(PayTask.class)
        interface PayTaskReflector {
            @Direct
            Map<String, String> payV2(String orderInfo, boolean isShowPayLoading);
        }
    }

    /** Chooses Alipay in the pay chooser; the stand-in answers unpaid, then (through PaidPayTask) paid. */
    void pay(Supplier<Dialog> success, Runnable recharge) {
        // Two rounds on the same screen: null runs unpaid and expects "支付失败", then "9000" runs
        // paid and expects "支付成功".
        for (String status : new String[]{null, "9000"}) {
            PaidPayTask.paid = status != null;
            // Clears the previous round's toast so the wait below sees only this round's answer.
            ShadowToast.reset();
            recharge.run();
            // The chooser opens only after the order has been checked, so the test waits for the
            // popup before clicking the Alipay row.
            waitFor(() -> latestPopup() != null && latestPopup().isShowing());
            latestPopup().getContentView().findViewById(R.id.layout_pay_alipay).performClick();
            waitFor(() -> toast() != null);
            assertEquals(status == null ? "支付失败" : "支付成功", toast());
        }
        // Only the paid round leaves the screen's customDialog showing, with a message that starts
        // with "支付成功".
        waitFor(() -> success.get().isShowing());
        assertTrue(((TextView) success.get().findViewById(R.id.tv_dialog_msg)).getText().toString().startsWith("支付成功"));
    }

    PopupWindow latestPopup() {
        // The most recent popup shown anywhere in the application, which is the pay chooser in
        // these tests.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** MainActivity on the user's page, after its start-up requests (push messages fetched). */
    MainActivity main() {
        // setup() runs create, start and resume, which sends the screen's start-up requests.
        // Waiting for an unread count of 1 ensures the message from signIn has arrived before any
        // bridge call.
        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("url", userUrl)).setup().get();
        waitFor(() -> LUserUtil.getInstance().getUnReadPushMsgCount(a) == 1);
        return a;
    }

    /** The url a web screen opened with (before onResume asks the page to show its unread dot). */
    String opened(Class<? extends Activity> screen, Intent i) {
        // Only create() runs here. Each later load replaces getLastLoadedUrl, so reading it right
        // after create returns the screen's starting URL.
        return last(web(Robolectric.buildActivity(screen, i).create().get()));
    }

    WebView web(Activity a) {
        return a.findViewById(R.id.wb_view);
    }

    @Test
    public void backAndLogout() throws Exception {
        MainActivity a = main();
        // back finishes the activity at once, so no wait is needed.
        call(web(a), "back");
        assertTrue(a.isFinishing());

        MainActivity b = main();
        call(web(b), "logout");
        // logout completes asynchronously; peekNextStartedActivity waits without consuming the
        // intent that started() reads next.
        waitFor(() -> shadowOf(b).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), started(b));
        assertTrue(b.isFinishing());
        assertNull(LUserUtil.getInstance().getUser(b));
        assertEquals(0, LUserUtil.getInstance().getUnReadPushMsgCount(b));
        // The push service's unregistration shows up only as a log line under its tag.
        assertTrue(ShadowLog.getLogsForTag("XGPushManager").stream().anyMatch(l -> l.msg.startsWith("unregisterPush")));
    }

    @Test
    public void sessionConReloadsPage() throws Exception {
        MainActivity a = main();
        WebView wv = web(a);
        // Loads another page first, so the wait can tell sessionCon's reload of userUrl apart from
        // the first load.
        wv.loadUrl("about:blank");
        call(wv, "sessionCon");
        waitFor(() -> userUrl.equals(last(wv)));
    }

    @Test
    @org.robolectric.annotation.Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk.app")
    public void rechargeConPaysThroughChooser() throws Exception {
        MainActivity a = main();
        // The backend must know the order for rechargeCon's order check to pass. The page sends
        // the order number AES-encrypted, as the line below does.
        backend.addOrder(id, "ORD-1");
        String order = AES.encrypt("ORD-1");
        // The bridge arguments follow the page's order: user id, amount, a flag, the encrypted
        // order, and two empty strings.
        pay(() -> a.customDialog, () -> call(web(a), "rechargeCon", "" + id, "10", "1", order, "", ""));
    }

    @Test
    public void getOrderMoneyRules() throws Exception {
        MainActivity a = main();
        backend.addOrder(id, "ORD-2");
        // The amount 12.5 is kept in PayInfoSave as "12.50", with two decimals.
        call(web(a), "rechargeCon", "" + id, "12.5", "1", AES.encrypt("ORD-2"), "", "");
        waitFor(() -> latestPopup() != null);
        assertEquals("12.50", PayInfoSave.getInstance().getMoney());
        assertEquals("ORD-2", PayInfoSave.getInstance().getApp_order_no());
        assertTrue(PayInfoSave.getInstance().isRsa2());
        // The same call also leaves the payment SDK's static Config_Alipay filled with these
        // values.
        assertEquals("2021000000000000", Config_Alipay.APPID);
        assertFalse(Config_Alipay.RSA_PRIVATE.isEmpty());
        // Each row holds an amount, an order value and the expected toast: a non-numeric amount,
        // an order the backend does not know (encrypted "NONE"), and a plain, unencrypted order
        // number.
        String[][] bad = {{"abc", AES.encrypt("ORD-2"), "金额错误"}, {"5", AES.encrypt("NONE"), "订单不存在"},
                {"5", "ORD-2", "网络异常,请重试!"}};
        for (String[] c : bad) {
            ShadowToast.reset();
            call(web(a), "rechargeCon", "" + id, c[0], "1", c[1], "", "");
            waitFor(() -> toast() != null);
            assertEquals(c[2], toast());
        }
    }

    @Test
    public void shareApplicationOpensChooser() throws Exception {
        MainActivity a = main();
        // The image URL does not appear in the shared text, which is the content and the link
        // joined by a newline.
        call(web(a), "shareApplication", "标题", "内容", "http://img/x.png", "http://share/y");
        // The started activity is a chooser; the ACTION_SEND intent sits inside it as
        // EXTRA_INTENT.
        Intent send = next(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("内容\nhttp://share/y", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void openPushMsgAndCopyMessage() throws Exception {
        MainActivity a = main();
        call(web(a), "openPushMsg");
        // The message list is started for a result. Clicking an item sets result code 111, and
        // handing that result back to MainActivity makes it load the message's URL.
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(PushMessageActivity.class.getName(), i.getComponent().getClassName());
        PushMessageActivity list = Robolectric.buildActivity(PushMessageActivity.class, i).setup().get();
        androidx.recyclerview.widget.RecyclerView rv = list.findViewById(R.id.recyclerview);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        // Without a measure and layout pass the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition would return null.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(111, shadowOf(list).getResultCode());
        // Passes the list's result to MainActivity's onActivityResult, as the system would on
        // return.
        shadowOf(a).receiveResult(i, 111, shadowOf(list).getResultIntent());
        assertEquals(backend.url() + "/msg/1", last(web(a)));

        call(web(a), "copyMessage", "邀请码 42");
        assertEquals("邀请码 42", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals("已复制到剪贴板!", toast());
    }

    @Test
    public void saveImgDecodesQrAndSaves() throws Exception {
        MainActivity a = main();
        // Draws the 200×200 ZXing matrix into a bitmap, one black or white pixel per cell, then
        // saves it as a PNG for saveImg to read.
        BitMatrix m = new QRCodeWriter().encode("http://qr.example/task/7", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) for (int y = 0; y < 200; y++) bmp.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        File img = new File(a.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(img)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        call(web(a), "saveImg", img.getPath(), "任务7");
        // saveImg shows a three-item list. Item 2 decodes the QR code and opens
        // MessageInfoActivity with the decoded URL; item 1 saves the image.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getAdapter().getCount() == 3);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent open = next(a);
        assertEquals(MessageInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://qr.example/task/7", open.getStringExtra("url"));

        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The shadow resolver hands this stream to the first image insert, row 1. Its byte count
        // must equal the PNG file's length, so the file is copied unchanged.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved); // the first insert
        call(web(a), "saveImg", img.getPath(), "任务7");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> toast() != null && toast().startsWith("图片已保存至Pictures/IMG_"));
        assertEquals(img.length(), saved.size());
    }

    /**
     * A minimal request; only isForMainFrame varies, which decides whether an error swaps in the
     * error page.
     */
    static WebResourceRequest request(boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("http://127.0.0.1/x.png"); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    @Test
    public void onlyAFailedPageShowsTheErrorPageAndAnEmptyCameraAnswerGivesThePhoto() throws Exception {
        MainActivity a = main();
        WebView wv = web(a);
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        // An error on a sub-resource must neither show the dialog nor load the error page.
        shadowOf(wv).getWebViewClient().onReceivedError(wv, request(false), error);
        assertFalse(a.customDialog.isShowing() || "file:///android_asset/errorLoad.html".equals(last(wv)));
        shadowOf(wv).getWebViewClient().onReceivedError(wv, request(true), error);
        assertEquals("file:///android_asset/errorLoad.html", last(wv));
        assertTrue(a.customDialog.isShowing());

        // <input type=file>: the camera answers RESULT_OK with an intent that holds no data
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "test.camera";
        camera.activityInfo.name = "test.camera.Shoot";
        // Registers a camera app so the file chooser offers the image-capture intent as its first
        // initial intent.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Uri[][] picked = new Uri[1][];
        // The callback stores the Uris the page would receive from <input type=file>.
        shadowOf(wv).getWebChromeClient().onShowFileChooser(wv, v -> picked[0] = v, null);
        Intent chooser = next(a);
        Intent shoot = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        // An OK result whose intent has no data makes the app answer with the capture file named
        // in EXTRA_OUTPUT.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        assertEquals(((Uri) shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), picked[0][0].getPath());
    }

    @Test
    public void openUrlAndGoAlPayOpenWebScreens() throws Exception {
        MainActivity a = main();
        call(web(a), "openUrl", backend.url() + "/news/1", "新闻");
        Intent i = next(a);
        assertEquals("新闻", i.getStringExtra("title"));
        assertEquals(backend.url() + "/news/1", opened(MessageInfoActivity.class, i));
        call(web(a), "goAlPay", backend.url() + "/union/pay");
        i = next(a);
        assertEquals(backend.url() + "/union/pay", opened(UnionPayActivity.class, i));
    }

    @Test
    public void openAdvertUrlByType() throws Exception {
        MainActivity a = main();
        // Type "0" opens AdvertWebActivity inside the app and passes "30" as browse_time. Type
        // "1", below, wraps an intent whose data is the ad URL in a chooser.
        call(web(a), "openAdvertUrl", "0", "" + id, "t", "http://ad.example/1", "1", "0.5", "30", "");
        Intent i = next(a);
        assertEquals(AdvertWebActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("30", i.getStringExtra("browse_time"));
        assertEquals("http://ad.example/1", opened(AdvertWebActivity.class, i));
        call(web(a), "openAdvertUrl", "1", "" + id, "t", "http://ad.example/2", "1", "0.5", "30", "");
        i = next(a);
        assertEquals(Intent.ACTION_CHOOSER, i.getAction());
        assertEquals("http://ad.example/2", ((Intent) i.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    /** Installs another app with a launcher activity. */
    void install(Context c, String pkg) {
        // Registers the package and a launcher activity restricted to it, so a lookup of the
        // package's launch activity finds pkg + ".Main".
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        shadowOf(c.getPackageManager()).installPackage(p);
        ResolveInfo r = new ResolveInfo();
        r.activityInfo = new ActivityInfo();
        r.activityInfo.packageName = pkg;
        r.activityInfo.name = pkg + ".Main";
        shadowOf(c.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), r);
    }

    @Test
    public void openUrlBrowserAndGivenAppWhenInstalledOrNot() throws Exception {
        MainActivity a = main();
        call(web(a), "openUrlBrowser", "http://bf.example/h5");
        assertEquals("http://bf.example/h5", next(a).getDataString());
        // Before the app is installed, openGivenApp opens the fallback URL; after install it
        // starts the app's launcher activity.
        call(web(a), "openGivenApp", "com.other.app", "http://get.example/app");
        assertEquals("http://get.example/app", next(a).getDataString());
        install(a, "com.other.app");
        call(web(a), "openGivenApp", "com.other.app", "http://get.example/app");
        assertEquals("com.other.app.Main", started(a));
    }

    @Test
    public void downloadUrlSucceedsFailsAndCancels() throws Exception {
        MainActivity a = main();
        call(web(a), "downloadUrl", url(files, "/f/app.apk"));
        // The progress dialog appears synchronously; the wait ends when it is replaced by the
        // dialog that shows the file's location.
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("正在下载", shadowOf(progress).getTitle());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != progress);
        File f = new File(android.os.Environment.getExternalStorageDirectory(), "mayi_file/app.apk");
        assertEquals("文件位置:" + f.getAbsolutePath(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // 28 bytes: both halves arrived before the file was closed.
        assertEquals(APK.length * 2L, f.length());
        assertFalse(progress.isShowing());

        // /missing.apk falls outside /f/, so the server answers 404 and the app shows its failure
        // toast.
        call(web(a), "downloadUrl", url(files, "/missing.apk"));
        waitFor(() -> "下载失败!".equals(toast()));

        ShadowToast.reset();
        call(web(a), "downloadUrl", url(files, "/f/slow.apk"));
        AlertDialog slow = ShadowAlertDialog.getLatestAlertDialog();
        // Cancels while the server holds back the second half; the app reports failure, and the
        // latch is then released so the handler ends.
        slow.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> "下载失败!".equals(toast()));
        hold.countDown();
        assertFalse(slow.isShowing());
    }

    @Test
    public void backKeyFollowsCheckBack() throws Exception {
        MainActivity a = main();
        WebView wv = web(a);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Two history entries make one goBack possible.
        shadowOf(wv).pushEntryToHistory(userUrl);
        shadowOf(wv).pushEntryToHistory(userUrl + "&p=2");
        // After loadUrlTrue, Back asks the page through javascript:onCloseJisiBz() instead of
        // going back.
        call(wv, "loadUrlTrue");
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(0, shadowOf(wv).getGoBackInvocations());
        assertEquals("javascript:onCloseJisiBz()", last(wv));
        call(wv, "loadUrlFalse");
        // After loadUrlFalse, the first Back goes back from entry 2 to entry 1. With no history
        // left, the second Back finishes the activity.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(wv).getGoBackInvocations());
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(a.isFinishing());
    }

    @Test
    public void messageShowTogglesUnreadDot() throws Exception {
        MainActivity a = main();
        WebView wv = web(a);
        // Unread count 1 gives msgShow; after clearUnReadPushMsg it is 0, which gives msgHide.
        wv.loadUrl("about:blank");
        call(wv, "messageShow");
        waitFor(() -> "javascript:msgShow()".equals(last(wv)));
        LUserUtil.getInstance().clearUnReadPushMsg(a);
        call(wv, "messageShow");
        waitFor(() -> "javascript:msgHide()".equals(last(wv)));
        // a tab page (BaseWebFragment) asks the same
        WebView tab = web(tab(tabs(), MainNewFragment.class));
        tab.loadUrl("about:blank");
        call(tab, "messageShow");
        waitFor(() -> "javascript:msgHide()".equals(last(tab)));
        LUserUtil.getInstance().addPushMsg(a, new Gson().fromJson("{\"addTime\":1}", PushMessage.class));
        call(tab, "messageShow");
        waitFor(() -> "javascript:msgShow()".equals(last(tab)));
    }

    // ---- MainNewActivity tabs (BaseWebFragment) ----

    MainNewActivity tabs() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainNewActivity.class).putExtra("url1", userUrl);
        // Tabs 2 to 4 start on /old2 to /old4, so sessionCon's change to the user's pages can be
        // seen.
        for (int n = 2; n <= 4; n++) i.putExtra("url" + n, backend.url() + "/old" + n);
        host = Robolectric.buildActivity(MainNewActivity.class, i).setup();
        return host.get();
    }

    <T extends Fragment> T tab(MainNewActivity a, Class<T> c) {
        // Returns the first fragment of the given class that the manager holds; fails when none is
        // there.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return c.cast(f);
        throw new AssertionError(c.getName());
    }

    WebView web(Fragment f) {
        return f.getView().findViewById(R.id.wb_view);
    }

    View withText(View v, String text) {
        // Depth-first search returning the first TextView whose text contains the given text, or
        // null when there is none.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void tabsLogoutAndSessionCon() {
        MainNewActivity a = tabs();
        ViewPager pager = a.findViewById(R.id.id_viewpager);
        // The mine button selects pager item 4.
        a.findViewById(R.id.layout_mine).performClick();
        assertEquals(4, pager.getCurrentItem());
        // sessionCon from the mine tab returns the pager to item 0 and reloads the find, mine and
        // index tabs with the user's id, replacing the /old URLs.
        call(web(tab(a, MineFragment.class)), "sessionCon");
        String base = Config.URL_SERVER + "/weixin/antAssist/";
        waitFor(() -> pager.getCurrentItem() == 0);
        assertEquals(base + "find?user_id=" + id, last(web(tab(a, FindFragment.class))));
        assertEquals(base + "mine?user_id=" + id, last(web(tab(a, MineFragment.class))));
        assertEquals(base + "index?user_id=" + id, last(web(tab(a, MainNewFragment.class))));

        // Unlike MainActivity's logout, the tab's logout is checked right away, without a wait.
        call(web(tab(a, MainNewFragment.class)), "logout");
        assertEquals(LoginActivity.class.getName(), started(a));
        assertTrue(a.isFinishing());
        assertNull(LUserUtil.getInstance().getUser(a));
        assertEquals(0, LUserUtil.getInstance().getUnReadPushMsgCount(a));
    }

    @Test
    @org.robolectric.annotation.Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk.app")
    public void tabRechargeConPaysThroughChooser() throws Exception {
        BaseWebFragment main = tab(tabs(), MainNewFragment.class);
        backend.addOrder(id, "ORD-T");
        String order = AES.encrypt("ORD-T");
        pay(() -> main.customDialog, () -> call(web(main), "rechargeCon", "" + id, "8", "1", order, "", ""));
    }

    @Test
    public void shareImageUrlTellsPage() {
        MainNewActivity a = tabs();
        WebView wv = web(tab(a, MainNewFragment.class));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 40×40 PNG, Base64-encoded the way the page would send it.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String base64 = Base64.encodeToString(png.toByteArray(), Base64.DEFAULT);
        call(wv, "shareImageUrl", base64);
        Intent send = next(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        // When a share chooser starts, the page is told shareSuccess('1'). With
        // checkActivities(true) no activity resolves, the start fails, and the page gets
        // shareSuccess('0').
        waitFor(() -> "javascript:shareSuccess('1')".equals(last(wv)));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app can take the share
        call(wv, "shareImageUrl", base64);
        waitFor(() -> "javascript:shareSuccess('0')".equals(last(wv)));
    }

    @Test
    public void flashPushActionCopiesArticle() {
        MainNewActivity a = tabs();
        call(web(tab(a, MainNewFragment.class)), "FlashPushAction", backend.url() + "/flash/list");
        FlashPushActivity flash = Robolectric.buildActivity(FlashPushActivity.class, next(a)).setup().get();
        WebView wv = flash.findViewById(R.id.wb_view);
        assertEquals(backend.url() + "/flash/list", last(wv));
        // Before any article has loaded, copy only shows the "加载中" toast.
        flash.findViewById(R.id.tv_copy).performClick();
        assertEquals("加载中", toast());
        // the page finishes loading an article and tells its article service through implUrl()
        shadowOf(wv).getWebViewClient().onPageFinished(wv, "http://news.example/a1");
        // The page answers the implUrl() script with a JSON string, so the URL arrives in quotes.
        // The next copy records the article on that service and loads its show page for article 1.
        shadowOf(wv).getLastEvaluatedJavascriptCallback().onReceiveValue("\"" + backend.url() + "/\"");
        flash.findViewById(R.id.tv_copy).performClick();
        waitFor(() -> (backend.url() + "/api/third/article/show/1").equals(last(wv)));
        assertEquals("http://news.example/a1", backend.articles().get(0).targetUrl);
        assertEquals("" + id, backend.articles().get(0).userId);
    }

    @Test
    public void openAgreementLeadsToBothAgreements() {
        MainNewActivity a = tabs();
        call(web(tab(a, MainNewFragment.class)), "openAgreement");
        // Clicks the TextView in the agreement dialog whose text contains 《服务协议》.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "《服务协议》").performClick();
        HideAboutActivity about = Robolectric.buildActivity(HideAboutActivity.class, next(a)).setup().get();
        // Each row holds a button id (as a string), the expected title and the expected page path
        // under URL_SERVER.
        String[][] pages = {{"" + R.id.layout_service, "服务协议", "/antAssist/xieyi_fuwu.html"},
                {"" + R.id.layout_hide, "隐私政策", "/antAssist/xieyi_yinsi.html"}};
        for (String[] p : pages) {
            about.findViewById(Integer.parseInt(p[0])).performClick();
            WebAgreeActivity agree = Robolectric.buildActivity(WebAgreeActivity.class, next(about)).setup().get();
            assertEquals(p[1], ((TextView) agree.findViewById(R.id.tv_title)).getText().toString());
            // The agreement screen uses R.id.webview, not wb_view.
            assertEquals(Config.URL_SERVER + p[2], last(agree.findViewById(R.id.webview)));
        }
    }

    @Test
    public void openAppWhenInstalledOrNot() {
        MainNewActivity a = tabs();
        WebView wv = web(tab(a, MainNewFragment.class));
        call(wv, "openApp", "com.other.game", "http://get.example/game");
        assertEquals("http://get.example/game", next(a).getDataString());
        install(a, "com.other.game");
        call(wv, "openApp", "com.other.game", "http://get.example/game");
        assertEquals("com.other.game.Main", started(a));
    }

    @Test
    public void downZipSavesAndShowsPath() {
        MainNewActivity a = tabs();
        // pack.zip is served by the same /f/ handler, so 28 bytes are expected in mayi_zip under
        // the app's external Documents directory.
        call(web(tab(a, MainNewFragment.class)), "downZip", url(files, "/f/pack.zip"));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(withText(progress.getWindow().getDecorView(), "正在下载") != null);
        waitFor(() -> ShadowDialog.getLatestDialog() != progress);
        File zip = new File(a.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "mayi_zip/pack.zip");
        assertTrue(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "文件位置:" + zip.getAbsolutePath()) != null);
        assertEquals(APK.length * 2L, zip.length());
    }
}
