package com.sollevia.petshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sollevia.petshop.app.PreferencesManger;
import com.sollevia.petshop.utils.ComMethod;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import shopserver.ShopServer;

/**
 * Runs the app as a user would under Robolectric: the shop server stand-in on the address that
 * res/values/server.xml names, activities started the way the app starts them, the clock and the
 * main looper run until what a user waits for is on the screen.
 */
public final class Driver {
    public static final int PORT = 3303;
    private static ShopServer server;
    private static boolean lost;
    private static int shots;

    private Driver() {
    }

    private static android.app.Application app;
    private static final java.util.List<ActivityController<?>> screens = new java.util.ArrayList<>();

    /** The in-process shop server stand-in, started once per test run. */
    public static synchronized ShopServer server() {
        android.app.Application now = org.robolectric.RuntimeEnvironment.getApplication();
        if (app != now) { // a new test: the last test's screens take their answers, then close
            if (app != null && server != null) {
                settle();
                for (ActivityController<?> screen : screens) {
                    try {
                        screen.pause().stop().destroy();
                    } catch (RuntimeException alreadyGone) {
                        // finished by the app itself
                    }
                }
                idle();
            }
            screens.clear();
            app = now;
            if (lost) { // the last test ended without the network: this one starts with it
                networkBack();
            }
        }
        if (server == null) {
            try {
                server = ShopServer.start(PORT);
            } catch (BindException e) {
                throw new IllegalStateException("port " + PORT + " is taken: stop the running stand-in", e);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** The network goes (the stand-in stops answering) until {@link #networkBack()}. */
    public static void networkLost() {
        shopserver.Outage.down(server());
        lost = true;
    }

    public static void networkBack() {
        try {
            server = shopserver.Outage.up(server, PORT);
            lost = false;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A tap on the screen's submit button while the network is gone: the user is told, and the screen stays for another try. */
    public static void tapWithoutNetwork(Activity screen, int submit, String told) {
        networkLost();
        MineJobsTest.sleep(); // rxClick's pause between taps
        tap(screen.findViewById(submit));
        waitForToast(told);
        assertFalse(screen.isFinishing());
        networkBack();
    }

    /** A screen opened while the network is gone: its requests have failed when it comes back. */
    public static <T extends Activity> T launchWithoutNetwork(Class<T> activity, Intent intent) {
        networkLost();
        T screen = launch(activity, intent);
        settle();
        networkBack();
        return screen;
    }

    /** Starts an activity through its whole start-up, as the launcher or another screen would. */
    public static <T extends Activity> T launch(Class<T> activity) {
        return launch(activity, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), activity));
    }

    public static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        server();
        // the user has granted what the app asks for (the host runs no permission dialog)
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        screens.add(controller);
        idle();
        shot(controller.get());
        return controller.get();
    }

    /** The screen that `from` started next (waiting for it), started in turn. */
    public static Activity next(Activity from) {
        Intent[] intent = {null};
        waitUntil(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent[0].getComponent().getClassName());
            return launch(cls, intent[0]);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, letting its clock go on, until the condition holds (10 s at most). */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10_000;
        try {
            while (true) {
                idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
                }
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the app has no server call under way and has handled every answer. */
    public static void settle() {
        okhttp3.Dispatcher calls = com.lzy.okgo.OkGo.getInstance().getOkHttpClient().dispatcher();
        waitUntil(() -> calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A tap. rxClick lets one click a second through per view: before tapping the same view
     * again, wait a second of real time. A crash of the tap's handler, which ends the app on a
     * device, fails the test.
     */
    public static void tap(View view) {
        assertNotNull(view);
        Throwable[] crash = {null};
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler before = main.getUncaughtExceptionHandler();
        main.setUncaughtExceptionHandler((thread, e) -> crash[0] = e); // where RxJava hands an rxClick handler's crash
        try {
            view.performClick();
        } finally {
            main.setUncaughtExceptionHandler(before);
        }
        if (crash[0] != null) {
            throw new AssertionError("the app crashed", crash[0]);
        }
        idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void waitForToast(String text) {
        waitUntil(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** Calls the stand-in directly (not through the app) and answers its "data". */
    public static JsonObject api(String path, String token, Object body) {
        try {
            okhttp3.Request.Builder request = new okhttp3.Request.Builder().url("http://127.0.0.1:" + PORT + path)
                    .post(RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(body)));
            if (token != null) {
                request.header("token", token);
            }
            try (okhttp3.Response response = new OkHttpClient().newCall(request.build()).execute()) {
                JsonObject envelope = new Gson().fromJson(response.body().string(), JsonObject.class);
                assertEquals(envelope.toString(), 0, envelope.get("code").getAsInt());
                return envelope.has("data") && envelope.get("data").isJsonObject() ? envelope.getAsJsonObject("data") : envelope;
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs the seeded user in on the stand-in and stores the token the way LoginActivity does. */
    public static String logIn(String phone, String password) {
        server();
        JsonObject map = new JsonObject();
        map.addProperty("phone", phone);
        map.addProperty("password", ComMethod.stringToMd5(password));
        map.addProperty("type", "1");
        JsonObject token = api("/api/user/login", null, map);
        PreferencesManger.saveToken(token.get("jwtToken").getAsString(), token.get("rongToken").getAsString());
        return token.get("jwtToken").getAsString();
    }

    /**
     * With -Dscreens=DIR, prints the screen's class and writes its picture to DIR (the start; run
     * it with -Drobolectric.graphicsMode=NATIVE so that views are drawn).
     */
    public static void shot(Activity activity) {
        String dir = System.getProperty("screens");
        if (dir == null) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        new File(dir).mkdirs();
        String name = String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName());
        System.out.println("screen: " + activity.getClass().getName() + " -> " + new File(dir, name));
        if (root.getWidth() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
