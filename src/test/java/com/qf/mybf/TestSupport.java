package com.qf.mybf;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import backend.Backend;

import com.qf.mybf.common.MyApplication;
import com.qf.mybf.ui.model.Config;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;

/**
 * Starts the stand-in backend and points the app at it (with a fresh EventBus and FileProvider roots); waits on the main
 * looper with a bound.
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
