/*
 * Exercises the "qifu" bridge of the MainNewActivity tab page and of the MainActivity web page:
 * game, ad and chat calls, the phone permission asked before them, the game box's balance popup
 * and charge, and the single chat screen. Each test starts a fresh backend and signs in a new user
 * whose numeric id must show up in logged ad calls, signed game urls and chat user names. Outside
 * calls are checked through ShadowLog entries under their tags, started intents and
 * GameBoxImpl.lastRewardAnswer, the last answer the game box received. The backend's balances and
 * play money are set directly, and each charge is read back from its user record.
 */
package com.qf.mybf;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.qf.mybf.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;

import cn.jpush.im.android.api.JMessageClient;

import com.google.gson.Gson;
import com.qf.mybf.activity.GameFunActivity;
import com.qf.mybf.activity.GamePlayActivity;
import com.qf.mybf.activity.MainActivity;
import com.qf.mybf.activity.MainNewActivity;
import com.qf.mybf.chat.Chat2Activity;
import com.qf.mybf.fragment.MainNewFragment;
import com.qf.mybf.ui.model.Config;
import com.qf.mybf.ui.model.User;
import com.qf.mybf.utils.LUserUtil;
import com.qf.mybf.utils.aes.MD5;
import com.xiaowanzi.gamelibrary.GameBoxImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Game, ad and QQ calls of the pages, the game box's reward charge, the single chat. */
@RunWith(RobolectricTestRunner.class)
public class GameChatTest {
    /**
     * Prefix of the framework's permission request action and extras, so refuse can build their
     * full names.
     */
    private static final String PERMS = "android.content.pm.";
    private Backend backend;
    private Application app;
    private int userId;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        app = RuntimeEnvironment.getApplication();
        // nanoTime makes each sign-in name unique, so every test works with a new user.
        userId = TestSupport.signIn(backend, "wx-" + System.nanoTime(), "玩家").getInt("id");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void gameAdAndQqCallsOpenTheirTargets() throws Exception {
        // A fixed android id, which assertGameFun expects as the deviceid parameter.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // Both granted so the tab calls run without a permission prompt.
        shadowOf(app).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE);
        // 首页标签页: OAID 经 MiitHelper 交给闲玩 / 多游
        MainNewActivity main = mainNew();
        Object tab = qifu(tabWebView(main));
        js(tab, "openGameurl", "g1", "1");
        String xw = lastLog("XWADPage");
        // The oaid is not known beforehand: it is cut from the logged call between "oaid=" and the
        // closing bracket, then expected in the later calls.
        String oaid = xw.substring(xw.indexOf("oaid=") + 5, xw.length() - 1);
        assertEquals("jumpToAD(user=" + userId + ", pageType=0, oaid=" + oaid + ")", xw);
        assertFalse(oaid.isEmpty());
        js(tab, "openDyAdvert", "dy-app", "dy-secret");
        // The tab call logs three steps in this order: the OAID, init with the app id, then the ad
        // list for the user.
        assertEquals(Arrays.asList("setOAID(" + oaid + ")", "init(dy-app)", "jumpAdList(user=" + userId + ", type=0)"), logs("DyAdApi"));
        js(tab, "openGameFunurl", "p1", "k1");
        assertGameFun(shadowOf(main).getNextStartedActivity());
        js(tab, "openQQChat", "12345");
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=12345", shadowOf(main).getNextStartedActivity().getDataString());

        // 网页界面: 闲玩为带签名的 GamePlayActivity
        MainActivity web = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("url", Config.URL_SERVER + "/weixin/antAssist/index")).setup().get();
        Object page = qifu(web.findViewById(R.id.wb_view));
        js(page, "openGameurl", "g1", "1");
        Intent game = shadowOf(web).getNextStartedActivity();
        // create alone is enough for the signed url to be loaded.
        GamePlayActivity play = Robolectric.buildActivity(GamePlayActivity.class, game).create().get();
        // appid and appSecret are private fields, read by reflection to rebuild the expected
        // signature.
        String appid = field(play, "appid"), secret = field(play, "appSecret");
        // keycode is the MD5 of appid, oaid, "2", user id and secret joined in that order; the
        // same "2" appears as ptype.
        assertEquals("https://h5.51xianwan.com/try/try_list_plus.aspx?ptype=2&deviceid=" + oaid + "&appid=" + appid
                        + "&appsign=" + userId + "&keycode=" + MD5.encoding(appid + oaid + "2" + userId + secret),
                shadowOf((WebView) play.findViewById(R.id.wb_view)).getLastLoadedUrl());
        js(page, "openGameFunurl", "p1", "k1");
        assertGameFun(shadowOf(web).getNextStartedActivity());
        js(page, "openDyAdvert", "dy-web", "s");
        // On the web page the last DyAdApi entry is the ad list call.
        assertEquals("jumpAdList(user=" + userId + ", type=0)", lastLog("DyAdApi"));
        js(page, "openQQChat", "678");
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=678", shadowOf(web).getNextStartedActivity().getDataString());
    }

    @Test
    public void missingPhonePermissionIsAskedForAndItsRefusalExplained() throws Exception {
        // No phone permission is granted here, so each of the three calls must ask for it and
        // explain a refusal.
        MainNewActivity main = mainNew();
        Object tab = qifu(tabWebView(main));
        for (String call : new String[]{"openGameurl", "openDyAdvert", "openGameFunurl"}) {
            js(tab, call, "a", "1");
            assertEquals(Arrays.asList(READ_PHONE_STATE), refuse(main));
            assertTrue(dialogText().contains("开启读取手机状态权限"));
        }
        // The refused calls reach neither ad log.
        assertTrue(logs("XWADPage").isEmpty() && logs("DyAdApi").isEmpty());

        // With phone state granted but storage not, openGameFunurl on MainActivity asks for both.
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        MainActivity web = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        js(qifu(web.findViewById(R.id.wb_view)), "openGameFunurl", "p", "k");
        assertEquals(Arrays.asList(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE), refuse(web));
        assertTrue(dialogText().contains("开启读取手机状态和读写手机存储权限"));
    }

    @Test
    public void wzGameRewardIsChargedToTheOfferedAccount() throws Exception {
        // Account 5, balance 0 and a price of 2 for game "1": only the account is offered, and
        // confirming charges it 5 - 2 = 3 and closes the popup.
        backend.setBalances(userId, 5, 0);
        backend.setPlayMoney("1", 2);
        View pop = startGame(mainNew());
        assertEquals("只需2.0元，轻松继续", text(pop, R.id.tv_play_money));
        assertEquals("5.0元", text(pop, R.id.tv_account_money_show));
        assertEquals("0.0元", text(pop, R.id.tv_rmb_balance_show));
        assertEquals(Arrays.asList(true, false), offered(pop));
        pop.findViewById(R.id.tv_make_sure).performClick();
        // The answer arrives asynchronously; error code 0 means the charge was accepted.
        waitFor(() -> GameBoxImpl.lastRewardAnswer != null);
        assertEquals(0, GameBoxImpl.lastRewardAnswer.getErrorCode());
        assertEquals(3.0, backend.user(userId).accountMoney, 0);
        assertFalse(popup().isShowing());
    }

    @Test
    public void balanceOfferedAndChargedFollowsTheAmounts() throws Exception {
        backend.setPlayMoney("1", 2);
        MainNewActivity main = mainNew();
        // 两者都够(等于也算): 默认扣账户金额; 点余额则改扣余额
        backend.setBalances(userId, 2, 2);
        View pop = startGame(main);
        assertEquals(Arrays.asList(true, true), offered(pop));
        // The default charges the account, 2 - 2 = 0, and leaves the balance at 2.
        assertEquals(0.0, charge(pop)[0], 0);
        assertEquals(2.0, backend.user(userId).rmbBalance, 0);
        // Reset because the previous charge used up the account.
        backend.setBalances(userId, 2, 2);
        pop = startGame(main);
        pop.findViewById(R.id.layout_rmb_balance).performClick();
        assertEquals(0.0, charge(pop)[1], 0);
        assertEquals(2.0, backend.user(userId).accountMoney, 0);
        // 只有余额够: 点账户金额无效, 扣余额
        backend.setBalances(userId, 1.5, 3);
        pop = startGame(main);
        assertEquals(Arrays.asList(false, true), offered(pop));
        pop.findViewById(R.id.layout_account_money).performClick();
        assertEquals(1.0, charge(pop)[1], 0);
        assertEquals(1.5, backend.user(userId).accountMoney, 0);
        // 都不够: 只显示提示, 没有确定
        backend.setBalances(userId, 1.9, 1.9);
        pop = startGame(main);
        assertEquals(Arrays.asList(false, false), offered(pop));
        assertEquals(View.VISIBLE, pop.findViewById(R.id.tv_hint_red).getVisibility());
        assertEquals(View.GONE, pop.findViewById(R.id.tv_make_sure).getVisibility());
    }

    @Test
    public void refusedChargeAnswersMinusOneAndUnknownUserShowsServerMessage() throws Exception {
        backend.setPlayMoney("1", 2);
        backend.setBalances(userId, 5, 0);
        MainNewActivity main = mainNew();
        View pop = startGame(main);
        backend.setBalances(userId, 1, 0);  // 弹窗打开后账户金额已花掉
        pop.findViewById(R.id.tv_make_sure).performClick();
        waitFor(() -> GameBoxImpl.lastRewardAnswer != null);
        // The backend refuses since 1 is below 2: the game gets -1, the popup stays open and the
        // account keeps its 1.
        assertEquals(-1, GameBoxImpl.lastRewardAnswer.getErrorCode());
        assertTrue(popup().isShowing());
        assertEquals(1.0, backend.user(userId).accountMoney, 0);

        // An id the backend does not know: goWzGame shows the server's message and opens no new
        // popup.
        LUserUtil.getInstance().setUser(app, new Gson().fromJson("{\"id\":99999}", User.class));
        Dialog before = popup();
        js(qifu(tabWebView(main)), "goWzGame");
        waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        // Compared by identity: the latest popup is still the one from before.
        assertTrue(popup() == before);
    }

    @Test
    public void chatListsSendsAndReceivesWithTarget() throws Exception {
        String me = String.valueOf(userId), target = "t" + System.nanoTime();
        // The chat partner gets a unique name so earlier runs leave no messages in its
        // conversation.
        JMessageClient.register(target, "pw", null);
        MainNewActivity main = mainNew();
        // Opening the main screen signs the app user into chat; wait until the logged-in name
        // equals the user id.
        waitFor(() -> JMessageClient.getMyInfo() != null && me.equals(JMessageClient.getMyInfo().getUserName()));
        // A message from the target to the app user, giving one unread message.
        JMessageClient.sendTextAs(target, me, "早上好", null);
        waitFor(() -> JMessageClient.getConversationOf(me, target).getUnReadMsgCnt() == 1);

        Chat2Activity chat = openChat(main, target);
        assertEquals("小王", text(chat.getWindow().getDecorView(), R.id.tv_title));
        RecyclerView rv = chat.findViewById(R.id.rv_chat2);
        assertEquals("早上好", text(row(rv, 0), R.id.tv_chat2_content));
        // Opening the chat marks the message as read.
        assertEquals(0, JMessageClient.getConversationOf(me, target).getUnReadMsgCnt());

        ((EditText) chat.findViewById(R.id.et_chat2_input)).setText("你好");
        chat.findViewById(R.id.btn_chat2_send).performClick();
        // The outgoing row first shows the sending status, then the sent status once the send
        // completes.
        assertEquals("发送中…", text(row(rv, 1), R.id.tv_chat2_status));
        waitFor(() -> "已发送".equals(text(row(rv, 1), R.id.tv_chat2_status)));
        // The text arrived in the target's own conversation.
        assertEquals("你好", lastText(target, me));

        JMessageClient.sendTextAs(target, me, "收到", null);
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals("收到", text(row(rv, 2), R.id.tv_chat2_content));
        // Incoming rows hide the status line.
        assertEquals(View.GONE, row(rv, 2).findViewById(R.id.tv_chat2_status).getVisibility());
    }

    @Test
    public void chatLeavesOutOtherConversationsAndShowsFailedSend() throws Exception {
        String me = String.valueOf(userId), other = "o" + System.nanoTime();
        JMessageClient.register(other, "pw", null);
        MainNewActivity main = mainNew();
        waitFor(() -> JMessageClient.getMyInfo() != null && me.equals(JMessageClient.getMyInfo().getUserName()));
        // The partner was never registered, so every send to it fails.
        Chat2Activity chat = openChat(main, "ghost" + System.nanoTime());  // 对方未注册
        RecyclerView rv = chat.findViewById(R.id.rv_chat2);
        JMessageClient.sendTextAs(other, me, "别的会话", null);
        waitFor(() -> JMessageClient.getConversationOf(me, other).getUnReadMsgCnt() == 1);
        // Messages of another conversation stay out of this list.
        assertEquals(0, rv.getAdapter().getItemCount());

        ((EditText) chat.findViewById(R.id.et_chat2_input)).setText("在吗");
        chat.findViewById(R.id.btn_chat2_send).performClick();
        waitFor(() -> "发送失败".equals(text(row(rv, 0), R.id.tv_chat2_status)));
        // The toast carries the failure text after its prefix.
        assertEquals("发送失败:target user not exist", ShadowToast.getTextOfLatestToast());
    }

    // ---------- helpers ----------

    private MainNewActivity mainNew() {
        // The tab page reads its url from the url1 extra.
        return Robolectric.buildActivity(MainNewActivity.class, new Intent(app, MainNewActivity.class)
                .putExtra("url1", Config.URL_SERVER + "/weixin/antAssist/index")).setup().get();
    }

    private static WebView tabWebView(MainNewActivity main) {
        // The web view belongs to the MainNewFragment's view, not to the activity's own layout.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof MainNewFragment) return f.getView().findViewById(R.id.wb_view);
        throw new AssertionError("no MainNewFragment");
    }

    private static Object qifu(View webView) {
        return shadowOf((WebView) webView).getJavascriptInterface("qifu");
    }

    private static void js(Object bridge, String name, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        // Looks up the overload with exactly args.length String parameters, so a call with no
        // arguments finds the no-argument method.
        Method m = bridge.getClass().getMethod(name, types);
        m.setAccessible(true);
        m.invoke(bridge, (Object[]) args);
    }

    private static List<String> logs(String tag) {
        List<String> out = new java.util.ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) out.add(item.msg);
        return out;
    }

    private static String lastLog(String tag) {
        List<String> l = logs(tag);
        // Fails with an index error when nothing was logged under the tag.
        return l.get(l.size() - 1);
    }

    private static String field(Object o, String name) throws Exception {
        // getDeclaredField only searches the object's own class, not its superclasses.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (String) f.get(o);
    }

    private void assertGameFun(Intent intent) {
        assertEquals(GameFunActivity.class.getName(), intent.getComponent().getClassName());
        GameFunActivity fun = Robolectric.buildActivity(GameFunActivity.class, intent).create().get();  // 页面地址在 onCreate 载入
        assertEquals("http://ifsapp.pceggs.com/Pages/IntegralWall/IW_Awall_adList.aspx?pid=p1&appkey=k1&userid="
                + userId + "&deviceid=a1b2c3d4", shadowOf((WebView) fun.findViewById(R.id.wb_view)).getLastLoadedUrl());
    }

    /** 用户在系统权限框里拒绝最近一次申请(此前没有开别的界面); 返回申请的权限 */
    private static List<String> refuse(Activity activity) {
        Intent req = null;
        // Drains every started intent, asserting each is a permission request, and keeps the last;
        // at least one request is expected.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; req = i)
            assertEquals(PERMS + "action.REQUEST_PERMISSIONS", i.getAction());
        String[] names = req.getStringArrayExtra(PERMS + "extra.REQUEST_PERMISSIONS_NAMES");
        // Every requested permission is answered as denied.
        int[] denied = new int[names.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        shadowOf(activity).receiveResult(req, Activity.RESULT_OK, new Intent()
                .putExtra(PERMS + "extra.REQUEST_PERMISSIONS_NAMES", names).putExtra(PERMS + "extra.REQUEST_PERMISSIONS_RESULTS", denied));
        return Arrays.asList(names);
    }

    /** 最近弹出的对话框的文字; 看过即关 */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog must still be showing; dismissing it lets the next call read only its own
        // dialog.
        assertTrue(d.isShowing());
        d.dismiss();
        return text(d.getWindow().getDecorView(), android.R.id.message);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** 余额弹窗(最近显示的、含确定按钮的对话框) */
    private static Dialog popup() {
        Dialog found = null;
        // Scans every shown dialog and keeps the last one with a confirm button; null when there
        // is none.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.findViewById(R.id.tv_make_sure) != null) found = d;
        return found;
    }

    private View startGame(MainNewActivity main) throws Exception {
        Dialog before = popup();
        js(qifu(tabWebView(main)), "goWzGame");
        // Waits for a popup that is new and showing, so an older popup cannot satisfy the wait.
        waitFor(() -> popup() != null && popup() != before && popup().isShowing());
        // getRootView from the confirm button gives the popup's content root, which the other
        // helpers search.
        return popup().findViewById(R.id.tv_make_sure).getRootView();
    }

    /** 账户金额 / 余额 是否可选 */
    private static List<Boolean> offered(View pop) {
        // A visible check mark means that source is offered.
        return Arrays.asList(pop.findViewById(R.id.iv_account_money).getVisibility() == View.VISIBLE,
                pop.findViewById(R.id.iv_rmb_balance).getVisibility() == View.VISIBLE);
    }

    /** 点确定, 等游戏收到答复; 返回 {账户金额, 余额} */
    private double[] charge(View pop) {
        // Confirms, waits for the game's answer and requires success before reading the backend's
        // amounts.
        pop.findViewById(R.id.tv_make_sure).performClick();
        waitFor(() -> GameBoxImpl.lastRewardAnswer != null);
        assertEquals(0, GameBoxImpl.lastRewardAnswer.getErrorCode());
        return new double[]{backend.user(userId).accountMoney, backend.user(userId).rmbBalance};
    }

    private Chat2Activity openChat(MainNewActivity main, String target) throws Exception {
        // goChat with task "task7", the target and the title "小王" that the chat screen shows.
        js(qifu(tabWebView(main)), "goChat", "task7", target, "小王", "");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Chat2Activity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Chat2Activity.class, intent).setup().get();
    }

    private static View row(RecyclerView rv, int pos) {
        RecyclerView.Adapter<?> ad = rv.getAdapter();
        // Builds a detached holder of the row's view type and binds it, so rows are read without
        // any layout pass.
        RecyclerView.ViewHolder vh = ad.createViewHolder(rv, ad.getItemViewType(pos));
        bind(ad, vh, pos);
        return vh.itemView;
    }

    @SuppressWarnings("unchecked")
    private static <VH extends RecyclerView.ViewHolder> void bind(RecyclerView.Adapter<?> ad, RecyclerView.ViewHolder vh, int pos) {
        ((RecyclerView.Adapter<VH>) ad).bindViewHolder((VH) vh, pos);
    }

    private static String lastText(String owner, String with) {
        // The last message of the owner's conversation with the given user, read as text.
        List<cn.jpush.im.android.api.model.Message> all = JMessageClient.getConversationOf(owner, with).getAllMessage();
        return ((cn.jpush.im.android.api.content.TextContent) all.get(all.size() - 1).getContent()).getText();
    }
}
