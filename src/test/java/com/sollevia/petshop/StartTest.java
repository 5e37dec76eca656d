package com.sollevia.petshop;

import static com.sollevia.petshop.Driver.launch;
import static com.sollevia.petshop.Driver.next;
import static com.sollevia.petshop.Driver.tap;
import static com.sollevia.petshop.Driver.type;
import static com.sollevia.petshop.Driver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sollevia.petshop.view.activity.MainActivity;
import com.sollevia.petshop.view.activity.SplashActivity;
import com.sollevia.petshop.view.activity.login.LoginActivity;
import com.sollevia.petshop.view.custom.tabhost.XFragmentTabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * The start: the launcher screen opens the login without a stored token; a code login on the
 * stand-in stores one, and from then on the app opens on the main screen with its five tabs.
 * With -Dscreens=DIR it is also the app's start example (README): each screen's class is printed
 * and its picture written to DIR.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static final String PHONE = "13900000077";
    private static final Logger REQUEST_LOG = Logger.getLogger("OkGo"); // the app's request log (held, so that it stays the one the app gets)

    @Test
    public void splashOpensLoginThenMainWithItsFiveTabs() {
        List<URI> asked = Collections.synchronizedList(new ArrayList<>()); // by the pictures' own connections (Glide)
        ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                asked.add(uri);
                return system.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                system.connectFailed(uri, address, e);
            }
        });
        List<LogRecord> logged = Collections.synchronizedList(new ArrayList<>()); // what the request log writes
        REQUEST_LOG.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                logged.add(record);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        Activity login = next(launch(SplashActivity.class));
        assertEquals(LoginActivity.class, login.getClass());

        type(login, R.id.edit_phone, PHONE);
        tap(login.findViewById(R.id.text_get_code));
        waitUntil(() -> Driver.server().smsCode(PHONE, 1) != null);
        type(login, R.id.edit_code, Driver.server().smsCode(PHONE, 1));
        tap(login.findViewById(R.id.protocol_layout));
        tap(login.findViewById(R.id.btn_login));
        showsFiveTabs(next(login));

        showsFiveTabs(next(launch(SplashActivity.class)));

        // banner, type icons and avatar come from the stand-in on this machine, and nothing from elsewhere
        waitUntil(() -> asked.toString().contains("http://127.0.0.1:3303/img/banner") && asked.toString().contains("/img/type-food.png")
                && asked.toString().contains("/img/head"));
        assertTrue(asked.toString(), asked.stream().allMatch(uri -> "127.0.0.1".equals(uri.getHost())));
        // the release build writes no request or answer, with their tokens and data, to the log
        assertTrue(logged.isEmpty());
    }

    private static void showsFiveTabs(Activity main) {
        assertEquals(MainActivity.class, main.getClass());
        XFragmentTabHost tabs = main.findViewById(R.id.main_tabHost);
        String[] titles = {"首页", "频道", "消息", "购物车", "我的"};
        for (int i = 0; i < titles.length; i++) {
            tabs.setCurrentTab(i); // a tap on the tab (Robolectric's TabHost keeps no tab views)
            String title = titles[i];
            waitUntil(() -> {
                Fragment tab = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(title);
                return tab != null && tab.isResumed();
            });
            assertTrue(tabs.getCurrentTabTag().equals(title));
            Driver.settle(); // the tab's content has come from the stand-in
            Driver.shot(main);
        }
    }
}
