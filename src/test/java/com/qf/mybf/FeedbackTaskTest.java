/*
 * Drives the page bridge's openFankui and toRetask calls from a MainActivity web view, then runs
 * the FeedBackActivity and ReleaseTaskActivity they start under Robolectric against a local test
 * backend. Each test begins with setUp, which starts a fresh backend, signs in a user, grants
 * storage and camera permissions and registers a fake camera so image capture intents resolve.
 * Pictures reach the grids through pick (album, content uris from the app's FileProvider) and
 * shoot (camera, writing the screen's own temp file); both tap the last grid cell through choose.
 * The tests then check the upload the backend recorded, the toasts shown, the files left on disk
 * and the result code handed back to MainActivity, which answers by calling backFun on the page.
 */
package com.qf.mybf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import backend.Backend;

import com.google.gson.Gson;
import com.qf.mybf.activity.FeedBackActivity;
import com.qf.mybf.activity.MainActivity;
import com.qf.mybf.activity.ReleaseTaskActivity;
import com.qf.mybf.ui.model.PicShowInfo;
import com.qf.mybf.ui.model.User;
import com.qf.mybf.utils.LUserUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The bridge's openFankui / toRetask and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTaskTest {
    /**
     * Robolectric's application, used for permission grants, package manager setup and the
     * generated picture files.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;
    private MainActivity main;
    /**
     * Held as text because the upload fields it is compared with are strings.
     */
    private String userId;
    /**
     * Counter naming each generated picture; every test gets a new instance, so names start again
     * at 0.
     */
    private int shot;

    /**
     * Runs before every test, so each test sees an empty backend, the same signed-in user and a
     * freshly built MainActivity.
     */
    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        // signIn answers with JSON; appending "" turns the numeric id into text, so an id of 42
        // becomes "42".
        userId = TestSupport.signIn(backend, "u8", "小八").getInt("id") + "";
        // Granted up front so the screens reach the camera and album chooser without stopping at a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // A made-up camera activity registered for ACTION_IMAGE_CAPTURE so the shadow package
        // manager resolves the camera intent.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "test.camera";
        camera.activityInfo.name = "test.camera.Shoot";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // MainActivity loads this page; its web view holds the "qifu" object that bridge calls
        // into.
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("url", backend.url() + "/weixin/antAssist/index")).setup().get();
    }

    @After
    public void tearDown() {
        // Stops this test's backend so the next test's startBackend begins with no recorded
        // uploads.
        backend.stop();
    }

    /**
     * One shot plus two picks, deletion through the cell dialog, an empty-text rejection, then a
     * successful upload and the result handed back to the page.
     */
    @Test
    public void feedbackFromPageUploadsTextAndPictures() throws Exception {
        ShadowActivity.IntentForResult req = bridge("openFankui", "页面里的反馈", "t21");
        ActivityController<FeedBackActivity> screen = Robolectric.buildActivity(FeedBackActivity.class, req.intent).setup();
        FeedBackActivity fb = screen.get();
        EditText content = fb.findViewById(R.id.et_content);
        GridView grid = fb.findViewById(R.id.gv_pic);
        assertEquals("页面里的反馈", content.getText().toString());
        // Feedback copies pictures into the "feedback" folder under the documents external files
        // dir, and the camera temp file feedTemp.jpg lives in the same folder.
        File dir = new File(fb.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "feedback");
        shoot(fb, grid, new File(dir, "feedTemp.jpg"));
        pick(fb, grid, image(300, 200), image(2000, 3000));
        // One shot and two picks give 3 pictures, plus the trailing "+" cell: 4.
        assertEquals(4, grid.getCount());
        File gone = new File(cell(grid, 0).getFilePath());
        // Tapping a filled cell opens a dialog whose first item deletes the picture together with
        // its file.
        grid.performItemClick(null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertFalse(gone.exists());
        assertEquals(3, grid.getCount());
        File f1 = new File(cell(grid, 0).getFilePath()), f2 = new File(cell(grid, 1).getFilePath());
        // The cells hold copies inside the feedback folder, not the original files under the
        // cache's shots folder.
        assertEquals(dir, f1.getParentFile());
        // After the delete cell 2 is the unbound "+" placeholder.
        assertFalse(cell(grid, 2).isBind());

        // Whitespace-only content is refused with a toast before anything is uploaded.
        content.setText("  ");
        fb.findViewById(R.id.tv_commit).performClick();
        assertEquals("请输入反馈内容!", ShadowToast.getTextOfLatestToast());
        content.setText(" 图片看不清 ");
        fb.findViewById(R.id.tv_commit).performClick();
        // waitFor polls until the screen finishes, which only happens once the upload has gone
        // through.
        TestSupport.waitFor(fb::isFinishing);
        Backend.Upload up = backend.uploads().get(0);
        assertEquals("/api/weixin/user/addfeed", up.path);
        assertEquals("t21", up.fields.get("task_id"));
        assertEquals(userId, up.fields.get("user_id"));
        // The content is sent trimmed, so " 图片看不清 " arrives without its surrounding spaces.
        assertEquals("图片看不清", up.fields.get("content"));
        // Parts are named file1, file2 in grid order and the backend records each by its size, so
        // the copies' lengths show which files went where.
        assertEquals(Map.of("file1", f1.length(), "file2", f2.length()), up.files);
        assertEquals(FeedBackActivity.RESULT_CODE_FEED, shadowOf(fb).getResultCode());
        // Feeds the feedback result back to MainActivity, which then loads the backFun call into
        // its web view.
        shadowOf(main).receiveResult(req.intent, shadowOf(fb).getResultCode(), null);
        assertEquals("javascript:backFun()", shadowOf(main.initWebView()).getLastLoadedUrl());
        // Destroying the screen removes every copy, leaving the feedback folder empty.
        screen.destroy();
        assertEquals(0, dir.listFiles().length);
    }

    @Test
    public void releaseTaskFromPageUploadsRemarkAndPictures() throws Exception {
        // Arguments are positional: uid, task number, type, price, verify prompt, remark, then
        // user task id and the picture limit "3"; the "undefined" verify prompt hides the verify
        // field.
        ShadowActivity.IntentForResult req = bridge("toRetask", "", "U100", "T-22", "关注", "1.5", "undefined", " 看完点赞 ",
                "undefined", "R-9", "3");
        ReleaseTaskActivity rt = Robolectric.buildActivity(ReleaseTaskActivity.class, req.intent).setup().get();
        // The price gets 元 appended, the remark is shown trimmed and the limit of 3 appears in the
        // note.
        assertEquals("U100|T-22|关注|1.5元|看完点赞|注: 最多可上传3张图片", text(rt, R.id.tv_uid) + "|" + text(rt, R.id.tv_task_num) + "|"
                + text(rt, R.id.tv_type) + "|" + text(rt, R.id.tv_price) + "|" + text(rt, R.id.tv_remark) + "|" + text(rt, R.id.tv_max_pic_count));
        assertEquals(View.GONE, rt.findViewById(R.id.et_verify_content).getVisibility());
        GridView grid = rt.findViewById(R.id.gv_release);
        pick(rt, grid, image(400, 400), image(500, 300));
        // This screen copies into the "releaseTask" folder of the external cache dir, where its
        // camera temp file reTaskTemp.jpg also sits.
        File dir = new File(rt.getExternalCacheDir(), "releaseTask");
        shoot(rt, grid, new File(dir, "reTaskTemp.jpg"));
        // Two picks and one shot reach the limit of 3, so no "+" cell is left and the count is 3.
        assertEquals(3, grid.getCount());
        File shotCopy = new File(cell(grid, 2).getFilePath());
        // Here deletion uses the cell's iv_del button; getView builds a fresh view for position 2
        // so that button can be clicked.
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.iv_del).performClick();
        assertFalse(shotCopy.exists());
        // Still 3: the deleted picture's place goes to the "+" cell at the end.
        assertEquals(3, grid.getCount());
        File f1 = new File(cell(grid, 0).getFilePath()), f2 = new File(cell(grid, 1).getFilePath());
        ((EditText) rt.findViewById(R.id.et_remark)).setText("已完成");
        rt.findViewById(R.id.tv_sure).performClick();
        TestSupport.waitFor(rt::isFinishing);
        Backend.Upload up = backend.uploads().get(0);
        assertEquals("/weixin/antAssist/submitTask", up.path);
        // The field map must match exactly, so no check_text_content is sent when the prompt is
        // "undefined".
        assertEquals(Map.of("task_id", "T-22", "user_task_id", "R-9", "user_id", userId, "task_remark", "已完成"), up.fields);
        assertEquals(Map.of("file1", f1.length(), "file2", f2.length()), up.files);
        assertEquals(ReleaseTaskActivity.RESULT_CODE_RELEASE, shadowOf(rt).getResultCode());
        shadowOf(main).receiveResult(req.intent, shadowOf(rt).getResultCode(), null);
        assertEquals("javascript:backFun()", shadowOf(main.initWebView()).getLastLoadedUrl());
    }

    /** Both screens: no "+" cell once the limit is reached, and it comes back last after a delete. */
    @Test
    public void placeholderAtLimit() throws Exception {
        // Feedback's limit is 9; picking 10 pictures must stop there.
        FeedBackActivity fb = Robolectric.buildActivity(FeedBackActivity.class, bridge("openFankui", "x", "t").intent).setup().get();
        GridView grid = fb.findViewById(R.id.gv_pic);
        File[] ten = new File[10];
        for (int i = 0; i < ten.length; i++) {
            ten[i] = image(100 + i, 100);
        }
        pick(fb, grid, ten);
        // Nine pictures, all bound, and no room for a "+" cell.
        assertEquals(9, grid.getCount());
        assertTrue(cell(grid, 8).isBind());
        // Deleting cell 3 leaves 8 pictures, so the "+" returns as cell 8.
        grid.performItemClick(null, 3, 3);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(9, grid.getCount());
        assertFalse(cell(grid, 8).isBind());

        // With a limit of "2", one pick leaves the "+" in cell 1 and a shot then fills it.
        ReleaseTaskActivity rt = releaseTask("undefined", "2");
        grid = rt.findViewById(R.id.gv_release);
        pick(rt, grid, image(10, 10));
        assertFalse(cell(grid, 1).isBind());
        shoot(rt, grid, new File(rt.getExternalCacheDir(), "releaseTask/reTaskTemp.jpg"));
        assertEquals(2, grid.getCount());
        assertTrue(cell(grid, 1).isBind());
        // Deleting cell 0 moves the shot to cell 0 and brings the "+" back at cell 1.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_del).performClick();
        assertEquals(2, grid.getCount());
        assertFalse(cell(grid, 1).isBind());
    }

    /** "at least one image", "path missing", and parts numbered over the files that still exist. */
    @Test
    public void imageChecksAndPartNumbering() throws Exception {
        // A limit of 5 keeps the "+" cell available through four pictures.
        ReleaseTaskActivity rt = releaseTask("undefined", "5");
        GridView grid = rt.findViewById(R.id.gv_release);
        // An empty grid is refused before any path check.
        rt.findViewById(R.id.tv_sure).performClick();
        assertEquals("请至少上传一张验证图!", ShadowToast.getTextOfLatestToast());
        pick(rt, grid, image(20, 20), image(30, 30));
        // Both copies are removed on disk while the grid still lists them, so the submit stops
        // with the missing-path toast.
        new File(cell(grid, 0).getFilePath()).delete();
        new File(cell(grid, 1).getFilePath()).delete();
        rt.findViewById(R.id.tv_sure).performClick();
        assertEquals("图片路径不存在,请重新选择!", ShadowToast.getTextOfLatestToast());
        // Cells 0 to 2 now point at removed files and only cell 3 exists; it is sent as file1, so
        // part numbers count only existing files.
        pick(rt, grid, image(40, 40));
        new File(cell(grid, 2).getFilePath()).delete();
        pick(rt, grid, image(50, 50));
        long size4 = new File(cell(grid, 3).getFilePath()).length();
        rt.findViewById(R.id.tv_sure).performClick();
        // Exactly one upload: the refused attempts above sent nothing.
        TestSupport.waitFor(() -> backend.uploads().size() == 1);
        assertEquals(Map.of("file1", size4), backend.uploads().get(0).files);
    }

    /** The verify text is asked and sent only when a prompt is set and is not "undefined". */
    @Test
    public void verifyTextRule() throws Exception {
        // A real prompt makes the verify field visible and puts the prompt in its label, with the
        // field left empty.
        ReleaseTaskActivity rt = releaseTask("截图里的昵称", "1");
        EditText verify = rt.findViewById(R.id.et_verify_content);
        assertEquals(View.VISIBLE, verify.getVisibility());
        assertEquals("截图里的昵称", text(rt, R.id.tv_verify));
        assertEquals("", verify.getText().toString());
        pick(rt, rt.findViewById(R.id.gv_release), image(60, 60));
        rt.findViewById(R.id.tv_sure).performClick();
        assertEquals("请输入文字验证!", ShadowToast.getTextOfLatestToast());
        // The verify text is sent trimmed, " 小八 " arriving as "小八".
        verify.setText(" 小八 ");
        rt.findViewById(R.id.tv_sure).performClick();
        TestSupport.waitFor(() -> backend.uploads().size() == 1);
        assertEquals("小八", backend.uploads().get(0).fields.get("check_text_content"));

        // A second screen with an "undefined" prompt; its upload is the second one recorded, at
        // index 1.
        rt = releaseTask("undefined", "1");
        pick(rt, rt.findViewById(R.id.gv_release), image(60, 60));
        rt.findViewById(R.id.tv_sure).performClick();
        TestSupport.waitFor(() -> backend.uploads().size() == 2);
        assertFalse(backend.uploads().get(1).fields.containsKey("check_text_content"));
    }

    /** A refused upload: feedback shows the message and stays; the task screen shows it and closes without 666. */
    @Test
    public void resultCodeBranches() throws Exception {
        ShadowActivity.IntentForResult req = bridge("openFankui", "反馈", "t");
        // The user_id extra is replaced with 999, an id the backend answers with the message
        // "用户不存在".
        FeedBackActivity fb = Robolectric.buildActivity(FeedBackActivity.class,
                new Intent(req.intent).putExtra("user_id", "999")).setup().get();
        fb.findViewById(R.id.tv_commit).performClick();
        TestSupport.waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The feedback screen stays open after a refused upload.
        assertFalse(fb.isFinishing());
        String page = shadowOf(main.initWebView()).getLastLoadedUrl();
        // A canceled result must not touch the page: the last loaded url stays the same, so
        // backFun is not called.
        shadowOf(main).receiveResult(req.intent, Activity.RESULT_CANCELED, null);
        assertEquals(page, shadowOf(main.initWebView()).getLastLoadedUrl());

        // The task screen gets the unknown id through the stored user.
        LUserUtil.getInstance().setUser(app, new Gson().fromJson("{\"id\":999}", User.class));
        ReleaseTaskActivity rt = releaseTask("undefined", "1");
        pick(rt, rt.findViewById(R.id.gv_release), image(70, 70));
        // Cleared so the toast read below can only come from this submit.
        ShadowToast.reset();
        rt.findViewById(R.id.tv_sure).performClick();
        TestSupport.waitFor(rt::isFinishing);
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        assertNotEquals(ReleaseTaskActivity.RESULT_CODE_RELEASE, shadowOf(rt).getResultCode());
        // Neither refused request was recorded as an upload.
        assertTrue(backend.uploads().isEmpty());
    }

    /**
     * Fixed task values; only the verify prompt and the picture limit vary between callers.
     */
    private ReleaseTaskActivity releaseTask(String verify, String max) throws Exception {
        Intent intent = bridge("toRetask", "", "U1", "T-1", "关注", "2", verify, "备注", "undefined", "R-1", max).intent;
        return Robolectric.buildActivity(ReleaseTaskActivity.class, intent).setup().get();
    }

    /** Calls a method of the page's "qifu" object and returns the screen it started for a result. */
    private ShadowActivity.IntentForResult bridge(String name, Object... args) throws Exception {
        // Every public method with the given name is invoked with the same arguments.
        Object qifu = shadowOf(main.initWebView()).getJavascriptInterface("qifu");
        for (Method m : qifu.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                m.invoke(qifu, args);
            }
        }
        // The next activity started for a result; its intent is what receiveResult must later be
        // given to match the request.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private static PicShowInfo cell(AdapterView<?> grid, int i) {
        // Grid items are PicShowInfo; isBind false marks the "+" placeholder.
        return (PicShowInfo) grid.getAdapter().getItem(i);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private File image(int w, int h) throws Exception {
        // shot++ gives each file its own name within a test, such as 0.jpg then 1.jpg.
        return image(w, h, new File(app.getCacheDir(), "shots/" + (shot++) + ".jpg"));
    }

    private static File image(int w, int h, File out) throws Exception {
        // Creates the shots folder or the screen's folder on first use.
        out.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The colour comes from the sizes, so pictures of different sizes also differ in content.
        bitmap.eraseColor(Color.rgb(w % 256, h % 256, 90));
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, os);
        }
        return out;
    }

    /** Taps the last ("+") cell, chooses the album and returns the files as the system picker does: content: uris. */
    private static void pick(Activity a, GridView grid, File... files) {
        // The chooser's second item, index 1, is the album, which must start ACTION_GET_CONTENT.
        ShadowActivity.IntentForResult req = choose(a, grid, 1);
        assertEquals(Intent.ACTION_GET_CONTENT, req.intent.getAction());
        // The first uri opens the ClipData and the rest are added as items, each a content uri
        // from the app's FileProvider authority, as a system picker would return.
        ClipData clip = ClipData.newRawUri("", FileProvider.getUriForFile(a, "com.qf.mybf.fileprovider", files[0]));
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(FileProvider.getUriForFile(a, "com.qf.mybf.fileprovider", files[i])));
        }
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, data);
    }

    /** Taps the "+" cell, chooses the camera and plays the camera: writes its picture to the screen's temp file. */
    private static void shoot(Activity a, GridView grid, File temp) throws Exception {
        // The chooser's first item, index 0, is the camera.
        ShadowActivity.IntentForResult req = choose(a, grid, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, req.intent.getAction());
        // EXTRA_OUTPUT must name the temp file the screen reads after the camera returns.
        assertTrue(req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString().endsWith(temp.getName()));
        // Writes a 1600x1200 picture in the camera's place, then returns OK without data, since
        // the screen reads its own temp file.
        image(1600, 1200, temp);
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, null);
    }

    private static ShadowActivity.IntentForResult choose(Activity a, GridView grid, int item) {
        // The "+" cell is always the last one, at getCount() - 1.
        grid.performItemClick(null, grid.getCount() - 1, grid.getCount() - 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return shadowOf(a).getNextStartedActivityForResult();
    }
}
