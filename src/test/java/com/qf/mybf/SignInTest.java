/*
 * Exercises the sign-in screens (stored-account login, WeChat and QQ buttons, password and
 * SMS-code login, registration and invite codes) under Robolectric against a Backend that
 * TestSupport starts before each test. Accounts are seeded by sending the app's own AES-wrapped
 * JSON requests straight to that Backend through call. Tests then type into fields, click views,
 * and wait for either a toast text or the next activity the screen starts. State shared between
 * steps includes the user stored in LUserUtil, the clipboard, the "sharesdk.*" system properties
 * and the static server address list and Config URLs, which some tests rewrite to force failover.
 */
package com.qf.mybf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import backend.Backend;

import com.qf.mybf.activity.HideAboutActivity;
import com.qf.mybf.activity.LoginActivity;
import com.qf.mybf.activity.MainActivity;
import com.qf.mybf.activity.MainNewActivity;
import com.qf.mybf.activity.PerfectCodeActivity;
import com.qf.mybf.activity.PhoneLoginActivity;
import com.qf.mybf.activity.PwdLoginActivity;
import com.qf.mybf.activity.RegistActivity;
import com.qf.mybf.common.MyApplication;
import com.qf.mybf.custom.view.IdentifyingCode;
import com.qf.mybf.ui.model.Config;
import com.qf.mybf.ui.model.User;
import com.qf.mybf.utils.LFormat;
import com.qf.mybf.utils.LPermissionUtil;
import com.qf.mybf.utils.LUserUtil;
import com.qf.mybf.utils.aes.AES;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** 登录相关的界面与流程, 对着替身后台跑 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Replaced with a fresh Backend in setUp and stopped in tearDown, so seeded accounts never
     * carry over from one test to the next.
     */
    private Backend b;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ClipboardManager clip = app.getSystemService(ClipboardManager.class);

    @Before
    public void setUp() throws Exception {
        b = TestSupport.startBackend();
        // With these two granted, the base permission set counts as held, as
        // permissionCheckCoversThePermissionsAskedFor shows, so the screens proceed without asking
        // for permissions.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        b.stop();
        // These properties are set by wechatAndQqButtons before it clicks the buttons; clearing
        // them keeps a later test in the same JVM from finding a ready-made sign-in result.
        for (String key : new String[]{"Wechat.unionid", "QQ.unionid", "QQ.nickname"}) {
            System.clearProperty("sharesdk." + key);
        }
    }

    /** 按 app 的协议(para = AES(json), 答复 AES(json))直接请求后台, 用来造数据 */
    private JSONObject call(String json) throws Exception {
        return TestSupport.route(b, new JSONObject(json));
    }

    private int wechatUser(String unionid) throws Exception {
        // Creates the account when the unionid is new, and returns the id of the user in the
        // answer.
        return call("{\"action\":\"/api/weixin/user/appLoginOrRegister\",\"unionid\":\"" + unionid + "\",\"nickname\":\"老用户\"}")
                .getJSONObject("user").getInt("id");
    }

    private int phoneUser(String phone, String psw) throws Exception {
        // Creates a phone account with the given password; the returned id is what the login
        // screens should then pass on in the user_id parameters.
        return call("{\"action\":\"/api/weixin/user/appPhoneRegister\",\"nickname\":\"小红\",\"phone\":\"" + phone
                + "\",\"password\":\"" + psw + "\"}").getJSONObject("user").getInt("id");
    }

    private void storeUser(String unionid) {
        // LoginActivity started after this finds the saved account and logs it in without any
        // clicks, which the tests below rely on.
        User u = new User();
        u.setUnionid(unionid);
        u.setUser_name("小明");
        LUserUtil.getInstance().setUser(app, u);
    }

    private static <T extends Activity> T build(Class<T> cls) {
        // setup() brings the activity to resumed, so requests made on start are already sent when
        // it returns.
        return Robolectric.buildActivity(cls).setup().get();
    }

    /** 等到页面打开下一个页面, 并核对是哪个 */
    private static Intent next(Activity a, Class<?> expected) {
        // The one-slot array lets the polling lambda hand the found intent back out, since a local
        // it captures must be effectively final.
        Intent[] n = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call sees only activities
        // started after the previous check, which the null assertion after a login relies on.
        TestSupport.waitFor(() -> (n[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), n[0].getComponent().getClassName());
        return n[0];
    }

    /**
     * Only sets the text; no check runs until one of the screen's buttons is clicked.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void toast(String text) {
        // Matches the latest toast, so a previous toast with the same text would pass at once;
        // tests call ShadowToast.reset before repeating a text.
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private String clipText() {
        // String.valueOf turns missing text into "null"; an asserted "" therefore means the screen
        // replaced the clip with empty text.
        return String.valueOf(clip.getPrimaryClip().getItemAt(0).getText());
    }

    private void assertMainNew(Intent i, int userId) {
        String[] pages = {"index", "find", "jmj", "mine"};
        // The four tab URLs are built from the Backend address, "/weixin/antAssist/<page>" and the
        // user id; for example url3 ends in "/weixin/antAssist/jmj?user_id=" followed by the id.
        for (int k = 0; k < 4; k++) {
            assertEquals(b.url() + "/weixin/antAssist/" + pages[k] + "?user_id=" + userId, i.getStringExtra("url" + (k + 1)));
        }
    }

    @Test
    public void storedAccountLogsInToTheScreenItsNativeFlagNames() throws Exception {
        int id = wechatUser("u1");
        b.addMessage(id, "t", "f", "k1", "k2", "r", "/m");
        b.setDnsList(b.url(), b.url() + "/backup");
        storeUser("u1");
        Intent i = next(build(LoginActivity.class), MainNewActivity.class);
        assertMainNew(i, id);
        // One message was added for this user, and it shows up as a count of 1 in the intent.
        assertEquals(1, i.getIntExtra("pointCount", 0));
        assertEquals(Arrays.asList(b.url(), b.url() + "/backup"), MyApplication.getConfigAdr());
        // The address list from the login answer is both installed as the live list and saved to
        // preferences.
        assertEquals(Arrays.asList(b.url(), b.url() + "/backup"), LFormat.stringToList(LUserUtil.getInstance().getDnsInfo(app)));

        // 已有账号 + 剪切板分享链接: 只登录一次, 带上链接
        clip.setPrimaryClip(ClipData.newPlainText("", "{\"bf_share_user_id\":\"1\",\"bf_task_url\":\"/task/7\"}"));
        LoginActivity a = build(LoginActivity.class);
        // The share JSON's task path is joined to the server URL to form the link the main screen
        // opens.
        assertEquals(b.url() + "/task/7", next(a, MainNewActivity.class).getStringExtra("openUrl"));
        // Two seconds of main-looper time pass with no second start, so the share link does not
        // trigger a second login.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertNull(shadowOf(a).getNextStartedActivity());
        // share text that is not JSON: logged in without a link
        clip.setPrimaryClip(ClipData.newPlainText("", "bf_share_user_id=1"));
        assertNull(next(build(LoginActivity.class), MainNewActivity.class).getStringExtra("openUrl"));

        b.setNativeFlag(0);
        // With the native flag cleared, the same account goes to the web-based MainActivity and
        // gets a single url extra instead of four.
        i = next(build(LoginActivity.class), MainActivity.class);
        assertEquals(b.url() + "/weixin/antAssist/index?user_id=" + id, i.getStringExtra("url"));
    }

    @Test
    public void unknownAccountReadsTheClipboardInvite() throws Exception {
        int inviter = wechatUser("inv");
        // 无邀请信息(含只有前缀、没有 ID 的, 和不是 JSON 的分享文字): 去填写邀请码
        for (String text : new String[]{"hello", "bf_user_qrcodeImg:", "bf_share_user_id=" + inviter}) {
            clip.setPrimaryClip(ClipData.newPlainText("", text));
            storeUser("new1");
            Intent i = next(build(LoginActivity.class), PerfectCodeActivity.class);
            assertEquals("new1", i.getStringExtra("union_id"));
            assertEquals("小明", i.getStringExtra("user_name"));
            assertNull(b.userByUnionid("new1"));
        }
        // The prefix followed by the inviter's id registers the stored account with that inviter
        // and goes straight to the main screen.
        clip.setPrimaryClip(ClipData.newPlainText("", "bf_user_qrcodeImg:" + inviter));
        storeUser("new2");
        assertMainNew(next(build(LoginActivity.class), MainNewActivity.class), b.userByUnionid("new2").id);
        assertEquals(inviter, b.userByUnionid("new2").inviter);
        // The invite is consumed: the clipboard is overwritten with empty text so it cannot be
        // used twice.
        assertEquals("", clipText());

        clip.setPrimaryClip(ClipData.newPlainText("", "{\"bf_share_user_id\":\"" + inviter + "\",\"bf_task_url\":\"/task/7\"}"));
        storeUser("new3");
        Intent i = next(build(LoginActivity.class), MainNewActivity.class);
        assertEquals(b.url() + "/task/7", i.getStringExtra("openUrl"));
        assertEquals(inviter, b.userByUnionid("new3").inviter);
        assertEquals("", clipText());
    }

    @Test
    public void wechatAndQqButtons() throws Exception {
        int id = wechatUser("wx1");
        LoginActivity a = build(LoginActivity.class);
        ImageView tick = a.findViewById(R.id.iv_select);
        // The agreement tick starts out selected; this click clears it so both buttons can be
        // shown to refuse.
        click(a, R.id.iv_select);
        assertEquals(R.drawable.no_selected, shadowOf(tick.getDrawable()).getCreatedFromResId());
        click(a, R.id.weixin_login);
        toast("您未同意用户服务协议，无法使用本平台服务!");
        // Both buttons give the same refusal toast, so it is cleared between them to make the
        // second wait prove a new toast.
        ShadowToast.reset();
        click(a, R.id.qq_login);
        toast("您未同意用户服务协议，无法使用本平台服务!");
        click(a, R.id.iv_select);
        assertEquals(R.drawable.selected, shadowOf(tick.getDrawable()).getCreatedFromResId());
        click(a, R.id.weixin_login);
        // WeChat sign-in first checks that the WeChat package is installed.
        toast("未安装微信客户端!");
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wx);
        click(a, R.id.weixin_login);
        // With the package present but no sign-in result set, the attempt fails with the timeout
        // toast.
        toast("连接超时,请重试");
        // the sign-in SDK may answer on a worker thread
        ShadowToast.reset();
        LoginActivity failed = a;
        // Calls the failure callback from a plain thread; the toast still appears, so the activity
        // must move the work onto the main thread itself.
        Thread worker = new Thread(() -> failed.onError(null, 8, new Exception("timeout")));
        worker.start();
        worker.join();
        toast("连接超时,请重试");
        System.setProperty("sharesdk.Wechat.unionid", "wx1");
        click(a, R.id.weixin_login);
        // With the unionid property set, the WeChat sign-in succeeds for the account seeded as
        // wx1, and the unionid is saved to the stored user.
        assertMainNew(next(a, MainNewActivity.class), id);
        assertEquals("wx1", LUserUtil.getInstance().getUser(app).getUnionid());

        LUserUtil.getInstance().clearUser(app);
        a = build(LoginActivity.class);
        System.setProperty("sharesdk.QQ.unionid", "qq1");
        System.setProperty("sharesdk.QQ.nickname", "企鹅");
        click(a, R.id.qq_login);
        // The QQ unionid has no account, so the screen asks for an invite code and passes along
        // the QQ id and nickname.
        Intent i = next(a, PerfectCodeActivity.class);
        assertEquals("qq1", i.getStringExtra("union_id"));
        assertEquals("企鹅", i.getStringExtra("user_name"));
        click(a, R.id.tv_agreement);
        next(a, HideAboutActivity.class);
    }

    @Test
    public void permissionCheckCoversThePermissionsAskedFor() {
        // the base set is held; one outside it is still asked for
        LoginActivity a = build(LoginActivity.class);
        // False means nothing is missing: both base permissions were granted in setUp.
        assertFalse(LPermissionUtil.getInstance().checkPermission(a, LPermissionUtil.authBaseArr));
        assertTrue(LPermissionUtil.getInstance().checkPermission(a, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}));
        // Only the missing location permission is requested, not the whole array that was passed
        // in.
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void passwordLogin() throws Exception {
        int id = phoneUser("13800138000", "123456");
        PwdLoginActivity a = build(PwdLoginActivity.class);
        // The checks run in order: empty account field, then empty password, then the server's
        // rejection of a wrong password.
        click(a, R.id.tv_commit);
        toast("请输入手机号或ID!");
        type(a, R.id.et_phone_id, "13800138000");
        click(a, R.id.tv_commit);
        toast("请输入登录密码!");
        type(a, R.id.et_pwd, "654321");
        click(a, R.id.tv_commit);
        toast("账号或密码错误");
        // The spaces around the correct password are accepted, so the field is trimmed before it
        // is sent.
        type(a, R.id.et_pwd, " 123456 ");
        click(a, R.id.tv_commit);
        assertMainNew(next(a, MainNewActivity.class), id);
        assertEquals(id, LUserUtil.getInstance().getUser(app).getId());
        // The activity stays open after starting the main screen, so its other links can still be
        // clicked and checked one by one.
        click(a, R.id.tv_forget);
        next(a, PhoneLoginActivity.class);
        click(a, R.id.tv_regist);
        next(a, RegistActivity.class);
        click(a, R.id.layout_back);
        next(a, LoginActivity.class);
    }

    @Test
    public void phoneCodeLogin() throws Exception {
        int id = phoneUser("13900139000", "123456");
        ActivityController<PhoneLoginActivity> c = Robolectric.buildActivity(PhoneLoginActivity.class).setup();
        PhoneLoginActivity a = c.get();
        type(a, R.id.et_phone, "13900139000");
        // The captcha comparison ignores case (see captchaIgnoresCaseAndRedrawReplacesIt), so the
        // upper-cased code passes.
        type(a, R.id.et_code_img, IdentifyingCode.getInstance().getCode().toUpperCase());
        click(a, R.id.tv_send_code);
        toast("验证码已发送");
        TextView send = a.findViewById(R.id.tv_send_code);
        // After sending, the button turns into a countdown that starts at 59 seconds and stops
        // taking clicks.
        TestSupport.waitFor(() -> "59秒".equals(send.getText().toString()));
        assertFalse(send.isClickable());
        // The Backend records the SMS code it issued for the number, so the test can type the real
        // code.
        type(a, R.id.et_code, b.lastSmsCode("13900139000"));
        click(a, R.id.tv_commit);
        assertMainNew(next(a, MainNewActivity.class), id);
        // Destroyed through the controller so the activity's onDestroy runs before the test ends.
        c.destroy();
    }

    @Test
    public void captchaIgnoresCaseAndRedrawReplacesIt() {
        PhoneLoginActivity a = build(PhoneLoginActivity.class);
        type(a, R.id.et_phone, "13900139000");
        click(a, R.id.tv_send_code);
        toast("请输入验证码!");
        // Whatever code IdentifyingCode currently holds is the one the screen checks against;
        // adding a character makes it wrong.
        String old = IdentifyingCode.getInstance().getCode();
        type(a, R.id.et_code_img, old + "x");
        click(a, R.id.tv_send_code);
        toast("输入的验证码有误!");
        type(a, R.id.et_code_img, old.toUpperCase());
        // With the captcha right, committing still needs the SMS code.
        click(a, R.id.tv_commit);
        toast("请输入短信验证码!");
        click(a, R.id.tv_send_code);
        // The captcha passes, but the number has no account, so no code is sent.
        toast("该手机号未注册");
        // Redrawing the captcha replaces the code, so the old value typed in the field is now
        // rejected.
        click(a, R.id.tv_send_code_img);
        click(a, R.id.tv_send_code);
        toast("输入的验证码有误!");
        type(a, R.id.et_code_img, IdentifyingCode.getInstance().getCode().toLowerCase());
        click(a, R.id.tv_send_code);
        toast("该手机号未注册");
    }

    @Test
    public void registration() throws Exception {
        int inviter = wechatUser("inv");
        phoneUser("13600136000", "123456");
        ActivityController<RegistActivity> c = Robolectric.buildActivity(RegistActivity.class).setup();
        RegistActivity a = c.get();
        type(a, R.id.et_phone, "13600136000");
        click(a, R.id.tv_send_code);
        // Sending a code to a number that already has an account is refused before anything else
        // is checked.
        toast("该手机号已注册");
        type(a, R.id.et_nickname, "小明");
        type(a, R.id.et_phone, "13700137000");
        click(a, R.id.tv_send_code);
        toast("验证码已发送");
        type(a, R.id.et_code, b.lastSmsCode("13700137000"));
        type(a, R.id.et_pwd, "abc123");
        type(a, R.id.et_pwd_again, "abc123");
        type(a, R.id.et_perfect_code, "" + inviter);
        click(a, R.id.tv_regist);
        Intent i = next(a, MainNewActivity.class);
        // The third account, created after the inviter and the phone user seeded above.
        Backend.User u = b.users().get(2);
        assertMainNew(i, u.id);
        // Nickname, phone, password and inviter code all reach the Backend unchanged.
        assertEquals(Arrays.asList("小明", "13700137000", "abc123", inviter),
                Arrays.asList(u.name, u.phone, u.psw, u.inviter));
        c.destroy();
    }

    @Test
    public void registerChecksRunInOrder() {
        RegistActivity a = build(RegistActivity.class);
        // Each step fixes the field that the previous toast complained about and expects the toast
        // of the next check, so the rows follow the order in which the screen checks them:
        // nickname (empty, blocked word, emoji), phone (empty, format), code, password (empty,
        // length, match), and finally the code itself, which fails because none was sent.
        Object[][] steps = {
                {R.id.et_nickname, "", "请输入昵称!"},
                {R.id.et_nickname, "我是FUCK😀", "昵称不可存在敏感词汇!"},
                {R.id.et_nickname, "小明😀", "昵称不可传入表情文字!"},
                {R.id.et_nickname, "小明", "请输入手机号码!"},
                {R.id.et_phone, "1380013800", "请输入正确的手机号码!"},
                {R.id.et_phone, "13800138000", "请输入验证码!"},
                {R.id.et_code, "123456", "请填写登录密码!"},
                {R.id.et_pwd, "12345", "密码不能少于六位!"},
                {R.id.et_pwd, "123456", "密码和确认密码不一致!"},
                {R.id.et_pwd_again, "123456", "输入的验证码有误!"}};
        for (Object[] s : steps) {
            type(a, (int) s[0], (String) s[1]);
            click(a, R.id.tv_regist);
            assertEquals(s[2], ShadowToast.getTextOfLatestToast());
        }
        // No step got as far as creating an account.
        assertTrue(b.users().isEmpty());
    }

    @Test
    public void phoneFormatAndNicknameRules() {
        for (String ok : new String[]{"13800138000", "19912345678"}) {
            // Eleven digits starting with 13 or 19 are accepted.
            assertTrue(ok, LFormat.isMobileNum(ok));
        }
        // Rejected: a 12 prefix, 10 or 12 digits, a letter, a +86 prefix, and empty input.
        for (String bad : new String[]{"12800138000", "1380013800", "138001380001", "1380013800a", "+8613800138000", ""}) {
            assertFalse(bad, LFormat.isMobileNum(bad));
        }
        // Sensitive words are matched without regard to case.
        assertTrue(LFormat.isHaveSensit(app, "ShiT小明"));
        assertTrue(LFormat.isHaveSensit(app, "我是管理员"));
        assertFalse(LFormat.isHaveSensit(app, "小明abc"));
        // A plain emoji, one with a skin-tone modifier, and a single symbol all count as emoji.
        for (String emoji : new String[]{"a😀", "👍🏻", "❤"}) {
            assertTrue(emoji, LFormat.containsEmoji(emoji));
        }
        // Chinese full-width punctuation does not count as emoji.
        assertFalse(LFormat.containsEmoji("小明abc123，。"));
    }

    /** 中文、引号和表单/Base64 用到的符号: 经 AES 往返后应原样到达后台 */
    private static final String NAME = "新人 \"A&B=+/%\"";

    private PerfectCodeActivity perfect(String unionid) {
        // Supplies the same union_id and user_name extras that LoginActivity sends, plus an icon
        // path.
        Intent in = new Intent(app, PerfectCodeActivity.class).putExtra("union_id", unionid)
                .putExtra("user_name", NAME).putExtra("user_icon", "/img/1.png");
        return Robolectric.buildActivity(PerfectCodeActivity.class, in).setup().get();
    }

    @Test
    public void inviteCodeConfirmAndSkip() throws Exception {
        int inviter = wechatUser("inv");
        PerfectCodeActivity a = perfect("pc1");
        // The surrounding spaces are trimmed before the code is used as the inviter id.
        type(a, R.id.et_code, " " + inviter + " ");
        click(a, R.id.tv_make_sure);
        assertMainNew(next(a, MainNewActivity.class), b.userByUnionid("pc1").id);
        assertEquals(inviter, b.userByUnionid("pc1").inviter);
        assertEquals(NAME, b.userByUnionid("pc1").name);
        User u = LUserUtil.getInstance().getUser(app);
        // The new account is saved as the signed-in user with its unionid, name and icon.
        assertEquals(Arrays.asList("pc1", NAME, "/img/1.png"), Arrays.asList(u.getUnionid(), u.getUser_name(), u.getUser_img()));

        a = perfect("pc2");
        type(a, R.id.et_code, "" + inviter);
        // Skipping creates the account without an inviter even though a code is typed, so inviter
        // reads 0.
        click(a, R.id.tv_right);
        next(a, MainNewActivity.class);
        assertEquals(0, b.userByUnionid("pc2").inviter);
    }

    @Test
    public void failedRequestsMoveToTheBackupAddress() throws Exception {
        int id = wechatUser("u1");
        phoneUser("13900139000", "123456");
        String dead = b.url() + "/dead";
        // 登录页 getDNS 失败: 换下一个地址重试
        MyApplication.getConfigAdr().add(0, dead);
        Config.URL_SERVER = dead;
        Config.BASE_URL = dead + "/appRoute/route";
        storeUser("u1");
        assertMainNew(next(build(LoginActivity.class), MainNewActivity.class), id);
        // After the retry, both Config URLs point at the next address in the list, the working
        // Backend.
        assertEquals(b.url() + "/appRoute/route", Config.BASE_URL);
        // 其他请求失败(onBaseFailure): 提示备用地址的序号, 再点一次即发往备用地址
        MyApplication.getConfigAdr().add(0, dead);
        // The failover index is reset too, so the next failure moves to position 1, which the
        // toast reports as 2 (counting from 1).
        MyApplication.configIndex = 0;
        Config.URL_SERVER = dead;
        Config.BASE_URL = dead + "/appRoute/route";
        ActivityController<PhoneLoginActivity> c = Robolectric.buildActivity(PhoneLoginActivity.class).setup();
        PhoneLoginActivity a = c.get();
        type(a, R.id.et_phone, "13900139000");
        type(a, R.id.et_code_img, IdentifyingCode.getInstance().getCode());
        click(a, R.id.tv_send_code);
        toast("网络连接失败，切换备用地址:2");
        assertEquals(b.url() + "/appRoute/route", Config.BASE_URL);
        // The second click goes to the address the failure switched to, and the code is sent.
        click(a, R.id.tv_send_code);
        toast("验证码已发送");
        c.destroy();
    }

    @Test
    public void addressRotationWrapsAround() {
        // With the Backend refusing every request, each click fails and moves to the next address.
        b.setDown(true);
        List<String> adr = MyApplication.getConfigAdr();
        adr.addAll(Arrays.asList(b.url() + "/2", b.url() + "/3"));
        RegistActivity r = build(RegistActivity.class);
        type(r, R.id.et_phone, "13700137000");
        // The list is the starting address plus /2 and /3; the toasts count from 1 and wrap after
        // the third, so three failures give 2, 3, 1, with Config pointing at adr.get(n - 1) each
        // time.
        for (int n : new int[]{2, 3, 1}) {
            ShadowToast.reset();
            click(r, R.id.tv_send_code);
            toast("网络连接失败，切换备用地址:" + n);
            assertEquals(adr.get(n - 1), Config.URL_SERVER);
            assertEquals(adr.get(n - 1) + "/appRoute/route", Config.BASE_URL);
        }
        // 登录页 getDNS: 每个地址各试一次, 全部失败则下标回到 0 并停下
        storeUser("u1");
        LoginActivity a = build(LoginActivity.class);
        // Waiting for the progress dialog to close shows the getDNS retries have finished.
        TestSupport.waitFor(() -> !a.customProDialog.isShowing());
        assertEquals(0, MyApplication.configIndex);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void otherLoginResultOpensTheWebScreen() throws Exception {
        // 替身后台只答 0/1: 这里用一个只答给定结果的服务器
        String[] answer = new String[1];
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            try {
                // Every request, whatever its path, gets the current answer AES-encrypted; the
                // length header is the UTF-8 byte count of that text.
                byte[] out = AES.encrypt(answer[0]).getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, out.length);
                ex.getResponseBody().write(out);
            } catch (Exception e) {
                throw new IOException(e);
            } finally {
                ex.close();
            }
        });
        s.start();
        try {
            String url = "http://127.0.0.1:" + s.getAddress().getPort();
            Config.URL_SERVER = url;
            Config.BASE_URL = url + "/appRoute/route";
            PwdLoginActivity a = build(PwdLoginActivity.class);
            type(a, R.id.et_phone_id, "7");
            type(a, R.id.et_pwd, "123456");
            for (int flag = 0; flag < 2; flag++) {
                // Result 2 sends the user to the web screen; the loop checks both values of
                // nativeFlag.
                answer[0] = "{\"result\":2,\"msg\":\"请到网页完成\",\"nativeFlag\":" + flag
                        + ",\"sendUrl\":\"/page?x=1\",\"user\":{\"id\":7,\"unionid\":\"w7\"}}";
                click(a, R.id.tv_commit);
                Intent i = next(a, MainActivity.class);
                // sendUrl is joined to the server URL, and "&newversion=1" is appended only when
                // nativeFlag is 1.
                assertEquals(url + "/page?x=1" + (flag == 1 ? "&newversion=1" : ""), i.getStringExtra("url"));
                assertEquals(Arrays.asList("7", "w7"), Arrays.asList(i.getStringExtra("user_id"), i.getStringExtra("union_id")));
                // The msg field from the answer is also shown as a toast.
                assertEquals("请到网页完成", ShadowToast.getTextOfLatestToast());
            }
        } finally {
            // Stops the server even if an assertion fails, so its port is freed.
            s.stop(0);
        }
    }
}
