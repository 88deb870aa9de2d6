package com.drasano.emojipop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.provider.Settings;

import com.drasano.emojipop.notification.NotifyService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Random;

/**
 * What Android does to start the game: the device has its id, the hint service is there to bind,
 * then GameActivity starts.
 */
public class Host {
    private static TestServer server;
    /** The hint service the last started game bound. */
    public static NotifyService notifyService;

    /** Points the game at a SWaves server for the tests. */
    public static TestServer server() {
        if (server == null) {
            try {
                server = new TestServer();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        Config.SWAVES_REST_API_URL = server.url("/api/event");
        Config.XSELL_APPS_URL = server.url("/xsell/apps.json");
        return server;
    }

    public static ActivityController<GameActivity> startGame() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
        notifyService = Robolectric.setupService(NotifyService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, NotifyService.class), notifyService.onBind(null));
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Runs the main looper until the condition holds or ten seconds pass. */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
