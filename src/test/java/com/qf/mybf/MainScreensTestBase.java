package com.qf.mybf;

import static com.qf.mybf.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import backend.Backend;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;

import com.qf.mybf.activity.MainActivity;
import com.qf.mybf.activity.MainNewActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Backend, opened screens and helpers shared by MainScreenTest and MessageTest. */
public abstract class MainScreensTestBase {

    Backend b;
    final Context ctx = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        b = TestSupport.startBackend();
    }

    /** Lets requests in flight answer, closes the screens (EventBus and looper outlive a test). */
    @After
    public void closeAll() throws Exception {
        try {
            settle();
            for (ActivityController<?> c : opened) {
                if (!c.get().isDestroyed()) {
                    c.destroy();
                }
            }
            settle();
        } finally {
            b.stop();
        }
    }

    /** Waits until no FinalHttp request is in flight and the looper has run what they posted. */
    static void settle() throws Exception {
        Field f = FinalHttp.class.getDeclaredField("BASE_CLIENT");
        f.setAccessible(true);
        Dispatcher d = ((OkHttpClient) f.get(null)).dispatcher();
        waitFor(() -> d.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    <T extends Activity> ActivityController<T> open(Class<T> cls, Intent in) {
        ActivityController<T> c = Robolectric.buildActivity(cls, in);
        opened.add(c);
        return c;
    }

    /** TestSupport.signIn with the unionid as nickname; returns the user's id. */
    int signIn(String unionid) throws Exception {
        return TestSupport.signIn(b, unionid, unionid).getInt("id");
    }

    /** The IM stand-in keeps its state across tests: zero the user's unread counts. */
    static void clearImUnread(int user) {
        JMessageClient.login(user + "", user + "", null);
        for (Conversation c : JMessageClient.getConversationList()) {
            c.resetUnreadCount();
        }
    }

    static boolean imSignedIn(int user) {
        return JMessageClient.getMyInfo() != null && JMessageClient.getMyInfo().getUserName().equals(user + "");
    }

    ActivityController<MainActivity> main() {
        return open(MainActivity.class, new Intent(ctx, MainActivity.class).putExtra("url", b.url() + "/p"));
    }

    /** MainNewActivity as the sign-in starts it (url1..url4 under the backend, pointCount). */
    ActivityController<MainNewActivity> mainNew(int pointCount) {
        Intent in = new Intent(ctx, MainNewActivity.class).putExtra("pointCount", pointCount);
        for (int i = 1; i <= 4; i++) {
            in.putExtra("url" + i, b.url() + "/p" + i);
        }
        return open(MainNewActivity.class, in).setup();
    }

    static String badge(MainNewActivity a) {
        TextView tv = a.findViewById(R.id.tv_point);
        return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "";
    }
}
