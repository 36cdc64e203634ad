package com.qf.mybf;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import backend.Backend;

import com.google.gson.Gson;
import com.qf.mybf.common.MyApplication;
import com.qf.mybf.ui.model.Config;
import com.qf.mybf.ui.model.User;
import com.qf.mybf.utils.LUserUtil;
import com.qf.mybf.utils.aes.AES;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the stand-in backend and points the app at it (with a fresh EventBus and FileProvider roots); calls it as the
 * app does; waits on the main looper with a bound.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static Backend startBackend() throws Exception {
        // screens left open by an earlier test stay subscribed to the shared EventBus: start a new one
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // FileProvider caches its roots statically; each Robolectric test has new storage dirs
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Backend backend = new Backend().start();
        Config.URL_SERVER = backend.url();
        Config.BASE_URL = Config.URL_SERVER + "/appRoute/route";
        MyApplication.getConfigAdr().clear();
        MyApplication.getConfigAdr().add(backend.url());
        MyApplication.configIndex = 0;
        return backend;
    }

    /** Posts to the backend's route as the app does (para = AES(json)) and decrypts its answer. */
    public static JSONObject route(Backend backend, JSONObject req) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "/appRoute/route").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("para=" + URLEncoder.encode(AES.encrypt(req.toString()), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        return new JSONObject(AES.decrypt(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)));
    }

    /** appLoginOrRegister on the backend; stores the user as the app's and returns it. */
    public static JSONObject signIn(Backend backend, String unionid, String nickname) throws Exception {
        JSONObject user = route(backend, new JSONObject().put("action", "/api/weixin/user/appLoginOrRegister")
                .put("unionid", unionid).put("nickname", nickname)).getJSONObject("user");
        LUserUtil.getInstance().setUser(RuntimeEnvironment.getApplication(), new Gson().fromJson(user.toString(), User.class));
        return user;
    }

    /** Idles the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
