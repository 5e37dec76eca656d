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

/**
 * The start: the launcher screen opens the login without a stored token; a code login on the
 * stand-in stores one, and from then on the app opens on the main screen with its five tabs.
 * With -Dscreens=DIR it is also the app's start example (README): each screen's class is printed
 * and its picture written to DIR.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static final String PHONE = "13900000077";

    @Test
    public void splashOpensLoginThenMainWithItsFiveTabs() {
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
