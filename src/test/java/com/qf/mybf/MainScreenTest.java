/*
 * Drives MainActivity and MainNewActivity under Robolectric against the local backend started by
 * MainScreensTestBase. Each test first calls signIn, may set backend data, and opens a screen
 * through main() or mainNew(), which register it for teardown. Then it waits with waitFor until
 * the screen's background requests have come back before asserting on views, dialogs, started
 * intents, the clipboard and stored user data. The static helpers reach into the ViewPager's
 * fragments, read dialog text, post EventBus events and close screens only after settle().
 */
package com.qf.mybf;

import static com.qf.mybf.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.jpush.im.android.api.JMessageClient;

import com.google.gson.reflect.TypeToken;
import com.qf.mybf.activity.LoginActivity;
import com.qf.mybf.activity.MainActivity;
import com.qf.mybf.activity.MainNewActivity;
import com.qf.mybf.activity.MessageInfoActivity;
import com.qf.mybf.chat.Chat2Activity;
import com.qf.mybf.custom.view.CustomDialog;
import com.qf.mybf.fragment.ChatMsgFragment;
import com.qf.mybf.fragment.FindFragment;
import com.qf.mybf.fragment.JmaFragment;
import com.qf.mybf.fragment.MineFragment;
import com.qf.mybf.ui.model.Config;
import com.qf.mybf.ui.model.EventMain;
import com.qf.mybf.ui.model.PushMessage;
import com.qf.mybf.utils.LUserUtil;
import com.qf.mybf.utils.aes.AES;
import com.qf.mybf.utils.aes.MD5;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends MainScreensTestBase {

    /**
     * Returns whatever the adapter's getItem gives for index i. web() calls getView() on that
     * result, so getItem must return the fragment the pager has attached; a fresh instance would
     * have no view.
     */
    static Fragment page(ViewPager vp, int i) {
        return ((FragmentPagerAdapter) vp.getAdapter()).getItem(i);
    }

    /**
     * Finds the WebView with id wb_view inside the view of the pager's page at index tab.
     */
    static WebView web(MainNewActivity a, int tab) {
        return page(a.findViewById(R.id.id_viewpager), tab).getView().findViewById(R.id.wb_view);
    }

    static String msg(CustomDialog d) {
        return ((TextView) d.findViewById(R.id.tv_dialog_msg)).getText().toString();
    }

    /**
     * Posts an EventMain with only its type set, then idles the main looper so that any work the
     * subscribers posted has run before the caller asserts.
     */
    static void post(String type) {
        EventMain<Object> e = new EventMain<>();
        e.setType(type);
        EventBus.getDefault().post(e);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * settle() comes first so that callbacks of requests still in flight run while the activity is
     * alive, not after it is destroyed.
     */
    static void destroy(ActivityController<?> c) throws Exception {
        settle();
        c.destroy();
    }

    @Test
    public void mainActivityLoadsPageChecksVersionFetchesMessagesAndCopiesAlipayCode() throws Exception {
        // The backend is given a newer optional version (last argument 0), a clipboard code and
        // two push messages with add times 1000 and 2000.
        int id = signIn("wx-main");
        b.setLatestVersion(2, "2.0", "fixes", "http://127.0.0.1/app.apk", 0);
        b.setAlipayCode("ALI-8866");
        b.addMessage(id, "t1", "f", "", "", "r", "", 1000);
        b.addMessage(id, "t2", "f", "", "", "r", "", 2000);
        ActivityController<MainActivity> c = main();
        // Holding the backend's monitor during create() keeps the check on the first URL loaded
        // (/p) apart from the later "javascript:msgShow()" load that follows a backend answer.
        synchronized (b) { // backend held: the page loads first
            assertEquals(b.url() + "/p", shadowOf((WebView) c.create().get().findViewById(R.id.wb_view)).getLastLoadedUrl());
        }
        MainActivity a = c.start().resume().visible().get();
        WebView w = a.findViewById(R.id.wb_view);
        // The page is given a JavaScript bridge under the name "qifu".
        assertNotNull(shadowOf(w).getJavascriptInterface("qifu"));
        ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        // Every condition here depends on a background answer: two stored push messages, the
        // clipboard code copied, the version dialog shown, and msgShow() run in the page.
        waitFor(() -> LUserUtil.getInstance().getUnReadPushMsgCount(ctx) == 2 && cm.hasPrimaryClip()
                && a.customDialog.isShowing() && "javascript:msgShow()".equals(shadowOf(w).getLastLoadedUrl()));
        // The largest add time of the two stored messages (1000 and 2000) is 2000.
        assertEquals(2000, LUserUtil.getInstance().getMaxAddTimePushMsh(ctx));
        assertEquals("ALI-8866", cm.getPrimaryClip().getItemAt(0).getText().toString());
        // The first line logged under the tag XGPushManager must name this user's id as the
        // account.
        assertTrue(ShadowLog.getLogsForTag("XGPushManager").get(0).msg.contains("account=" + id));
        // optional update: cancel ("下次再说") closes the dialog and leaves the screen open
        assertEquals("当前有最新版本v2.0\nfixes", msg(a.customDialog));
        assertTrue(shadowOf(a.customDialog).isCancelable());
        a.customDialog.getCancelBtn().performClick();
        assertFalse(a.customDialog.isShowing() || a.isFinishing());
    }

    @Test
    public void mainNewActivitySwitchesTabsShowsBadgeAsksPrivacyOnceAndSignsIntoIm() throws Exception {
        int id = signIn("wx-new");
        // IM unread counts carry over between tests, so they are set to zero first; the badge then
        // shows only pointCount.
        clearImUnread(id);
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
        ActivityController<MainNewActivity> c = mainNew(3);
        MainNewActivity a = c.get();
        waitFor(() -> imSignedIn(id) && b.equipmentBindings().containsValue(id));
        // Counts AlertDialogs shown so far; the privacy question is the only one, so the expected
        // count is 1.
        long privacy = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count();
        // Badge "3" comes from pointCount 3 plus zero IM unread.
        assertEquals("1 3", privacy + " " + badge(a));
        ViewPager vp = a.findViewById(R.id.id_viewpager);
        // Index 1 is skipped because the message tab does not load a URL; the 0 in the id array is
        // only a placeholder for it.
        for (int i : new int[] {2, 3, 4, 0}) {
            WebView w = web(a, i);
            // Blanking the page first proves that the tab click itself reloads it: tab 0 loads
            // /p1, and tab i from 2 to 4 loads /p + i.
            w.loadUrl("about:blank");
            a.findViewById(new int[] {R.id.layout_main, 0, R.id.layout_find, R.id.layout_jmj, R.id.layout_mine}[i]).performClick();
            assertEquals(i, vp.getCurrentItem());
            assertEquals(b.url() + "/p" + Math.max(i, 1), shadowOf(w).getLastLoadedUrl());
        }
        a.findViewById(R.id.layout_msg).performClick();
        // The message tab is page 1, and selecting it empties the badge.
        assertEquals("1 ", vp.getCurrentItem() + " " + badge(a));
        // 取消 records no consent: the next start asks again; after 同意 it asks no more
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            ((AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog)
                    .reduce((x, y) -> y).get()).getButton(button).performClick();
            destroy(c);
            c = mainNew(0);
        }
        // After 取消 the next start shows the question once more (+1); after 同意 the third start adds
        // none.
        assertEquals(privacy + 1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count());
    }

    @Test
    public void tabPagesMarkedShownBeforeTheirViewsExistWaitForThem() {
        // Each tab fragment is marked visible before it has a view; the test passes as long as no
        // call throws.
        for (Fragment f : new Fragment[] {new ChatMsgFragment(), new FindFragment(), new JmaFragment(), new MineFragment()}) {
            f.setUserVisibleHint(true);
        }
    }

    @Test
    public void encryptedAnswersParseTheSameWithATypeAsWithAClass() throws Exception {
        signIn("wx-type");
        MainNewActivity a = mainNew(0).get();
        ViewPager vp = a.findViewById(R.id.id_viewpager);
        // The answer is the JSON list ["a","b"] encrypted with AES, in the form a backend answer
        // takes.
        String answer = AES.encrypt("[\"a\",\"b\"]");
        Type list = new TypeToken<List<String>>() {}.getType();
        // the screen, a web tab (BaseWebFragment), the message tab (BaseFragment) and the chat screen
        for (Object part : new Object[] {a, page(vp, 0), page(vp, 1), new Chat2Activity()}) {
            Class<?> c = part.getClass();
            // getDeclaredMethods lists only a class's own methods, so the loop climbs superclasses
            // until one declares a three-argument fromJosn; parts that inherit it are checked
            // against that ancestor's method.
            while (Arrays.stream(c.getDeclaredMethods()).noneMatch(m -> m.getName().equals("fromJosn") && m.getParameterCount() == 3)) {
                c = c.getSuperclass();
            }
            Method m = c.getDeclaredMethod("fromJosn", String.class, Type.class, Class.class);
            m.setAccessible(true);
            // Passing a Type with a null Class must decode and parse to the same list as parsing
            // with a class.
            assertEquals(Arrays.asList("a", "b"), m.invoke(part, answer, list, null));
        }
    }

    @Test
    public void chatTabLoadsSignedImUrlWhenShown() throws Exception {
        int id = signIn("wx-chat");
        MainNewActivity a = mainNew(0).get();
        a.findViewById(R.id.layout_msg).performClick();
        // the message tab's view is built again: its two pages come back inside the new pager
        FragmentManager fm = a.getSupportFragmentManager();
        Fragment msg = page(a.findViewById(R.id.id_viewpager), 1);
        // Detaching and attaching rebuilds the message tab's view; commitNow applies each step at
        // once.
        fm.beginTransaction().detach(msg).commitNow();
        fm.beginTransaction().attach(msg).commitNow();
        shadowOf(Looper.getMainLooper()).idle(); // laid out
        View msgTab = msg.getView();
        // ChatMsgFragment may be held by the activity's or the message tab's own fragment manager,
        // so both lists are searched.
        Fragment chat = Stream.concat(fm.getFragments().stream(), msg.getChildFragmentManager().getFragments().stream())
                .filter(f -> f instanceof ChatMsgFragment).findFirst().get();
        // The chat page's view must sit directly in the rebuilt tab's myViewpage pager, not in a
        // leftover pager.
        assertSame(msgTab.findViewById(R.id.myViewpage), chat.getView().getParent());
        WebView w = chat.getView().findViewById(R.id.wb_view);
        w.loadUrl("about:blank");
        // Clicking tv_right reloads the chat page with a signed URL: unionId is the user id, and
        // the sign is the MD5 of id, salt and timestamp.
        msgTab.findViewById(R.id.tv_right).performClick();
        Uri u = Uri.parse(shadowOf(w).getLastLoadedUrl());
        assertTrue(u.toString().startsWith(Config.IM_SERVER + "/api/p/chat?unionId=" + id + "&"));
        assertEquals(MD5.encoding(id + "SIGN_SALT_PLACEHOLDER" + u.getQueryParameter("timestamp")), u.getQueryParameter("sign"));
    }

    @Test
    public void versionIsOfferedOnlyWhenNewerAndForcedUpdateCannotBeSkipped() throws Exception {
        signIn("wx-ver");
        // A version code of 1 is not newer than the app, so no dialog appears even though the last
        // argument of 1 marks the update as forced.
        b.setLatestVersion(1, "1.0", "", "http://127.0.0.1/v1.apk", 1);
        ActivityController<MainNewActivity> c = mainNew(0);
        settle();
        assertFalse(c.get().customDialog.isShowing());
        destroy(c);
        b.setLatestVersion(3, "3.0", "", "http://127.0.0.1/v3.apk", 1);
        MainNewActivity a = mainNew(0).get();
        waitFor(() -> a.customDialog.isShowing());
        // A forced update cannot be dismissed: the dialog is not cancelable and its cancel button
        // reads 退出.
        assertFalse(shadowOf(a.customDialog).isCancelable());
        assertEquals("退出", a.customDialog.getCancelBtn().getText().toString());
        a.customDialog.getSureBtn().performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        // The confirm button opens the APK link with ACTION_VIEW and leaves the dialog showing.
        assertEquals(Intent.ACTION_VIEW + " http://127.0.0.1/v3.apk", view.getAction() + " " + view.getDataString());
        assertTrue(a.customDialog.isShowing());
        a.customDialog.getCancelBtn().performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void badgeAddsPushAndImUnreadCapsAt99AndFollowsEventTypes() throws Exception {
        int id = signIn("wx-badge");
        clearImUnread(id);
        // pointCount 97 plus one IM message from "peer" brings the badge to 98.
        MainNewActivity a = mainNew(97).get();
        waitFor(() -> imSignedIn(id));
        JMessageClient.register("peer", "peer", null);
        JMessageClient.sendTextAs("peer", id + "", "hi", null);
        waitFor(() -> "98".equals(badge(a)));
        // Event "5" adds one to the badge; a second "5" leaves it at the 99 cap.
        post("5");
        String at99 = badge(a);
        post("5");
        assertEquals("99 99", at99 + " " + badge(a));
        a.findViewById(R.id.layout_msg).performClick();
        // After the message tab is opened the badge shows "1", the IM message still unread.
        assertEquals("1", badge(a));
        JMessageClient.getConversationOf(id + "", "peer").resetUnreadCount();
        // Once the conversation's unread count is reset, event "6" empties the badge, and "5"
        // followed by "7" leaves it empty.
        post("6");
        assertEquals("", badge(a));
        post("5");
        post("7");
        assertEquals("", badge(a));
        // "0"/"1": a tab's other pages hide the bottom bar, its first page shows it
        WebView w = web(a, 0);
        // Runs the page-load client callbacks so that the WebView's client reports later loads to
        // the screen.
        shadowOf(w).performSuccessfulPageLoadClientCallbacks();
        a.findViewById(R.id.layout_main).performClick();
        for (String page : new String[] {"/p1/detail", "/p1"}) {
            w.loadUrl(b.url() + page);
            shadowOf(Looper.getMainLooper()).idle();
            // A deeper page (/p1/detail) hides main_bottom, and the tab's own URL (/p1) shows it
            // again.
            assertEquals(page.equals("/p1") ? View.VISIBLE : View.GONE, a.findViewById(R.id.main_bottom).getVisibility());
        }
        // "4" selects the main tab
        a.findViewById(R.id.layout_find).performClick();
        post("4");
        assertEquals(0, ((ViewPager) a.findViewById(R.id.id_viewpager)).getCurrentItem());
    }

    @Test
    public void backKeyGoesBackInWebHistoryThenAsksBeforeExit() throws Exception {
        signIn("wx-back");
        MainNewActivity a = mainNew(0).get();
        a.findViewById(R.id.layout_find).performClick();
        WebView w = web(a, 2);
        // Two history entries let exactly one goBack happen before the back key falls through to
        // the exit prompt.
        shadowOf(w).pushEntryToHistory(b.url() + "/p2");
        shadowOf(w).pushEntryToHistory(b.url() + "/p2/detail");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(w).getGoBackInvocations());
        assertNull(ShadowToast.getTextOfLatestToast());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // after 2 s it asks again (a press within 2 s calls System.exit: not run here)
        Thread.sleep(2100);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(a.isFinishing());
        // other keys, such as volume, are left to the system
        assertFalse(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void deviceCheckLogsOutOnAnotherAccountElseOpensBargainCodeFromClipboard() throws Exception {
        int first = signIn("wx-dev1");
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-9");
        ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds a key between "@#" and "#@"; the space in "K 1" is URL-encoded as
        // %20 but signed unencoded.
        cm.setText("@#K 1#@");
        ActivityController<MainNewActivity> c = mainNew(0);
        MainNewActivity a = c.get();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(MessageInfoActivity.class.getName() + " 砍价", open.getComponent().getClassName() + " " + open.getStringExtra("title"));
        assertEquals("https://bargain.example/show/kanjia?order_key=K%201&app_id=bf&userId=" + first + "&sign="
                + MD5.encoding("app_id=bf&userId=" + first + "&order_key=K 1&key=YOUR_SIGN_KEY"), open.getStringExtra("url"));
        // After the code is used the clipboard is set to empty text, so it is not picked up again.
        assertEquals("", cm.getPrimaryClip().getItemAt(0).getText().toString());
        // only "@#key#@" with a key counts; the clipboard is read again on resume
        for (String text : new String[] {"@##@", "x@#K#@", "@#K#", "K", "@#K2#@"}) {
            cm.setText(text);
            c.pause().resume();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(text, text.equals("@#K2#@") ? "K2" : null,
                    next == null ? null : Uri.parse(next.getStringExtra("url")).getQueryParameter("order_key"));
        }
        destroy(c);
        // the device under another account: signed out to LoginActivity
        signIn("wx-dev2");
        // A stored push message shows that confirming clears push messages as well as the user.
        LUserUtil.getInstance().addPushMsg(ctx, new PushMessage());
        MainNewActivity a2 = mainNew(0).get();
        waitFor(() -> a2.customDialog.isShowing());
        assertTrue(msg(a2.customDialog).contains("已绑定"));
        assertFalse(shadowOf(a2.customDialog).isCancelable());
        a2.customDialog.getSureBtn().performClick();
        assertNull(LUserUtil.getInstance().getUser(ctx));
        assertNull(LUserUtil.getInstance().getPushMsg(ctx));
        assertEquals(LoginActivity.class.getName(), shadowOf(a2).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a2.isFinishing());
    }
}
