package com.sollevia.petshop;

import static com.sollevia.petshop.Driver.api;
import static com.sollevia.petshop.Driver.launch;
import static com.sollevia.petshop.Driver.next;
import static com.sollevia.petshop.Driver.tap;
import static com.sollevia.petshop.Driver.text;
import static com.sollevia.petshop.Driver.waitForToast;
import static com.sollevia.petshop.Driver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.sollevia.petshop.utils.ComMethod;
import com.sollevia.petshop.view.activity.ChatActivity;
import com.sollevia.petshop.view.activity.ConfirmOrderActivity;
import com.sollevia.petshop.view.activity.MainActivity;
import com.sollevia.petshop.view.activity.first.GoodsInfoActivity;
import com.sollevia.petshop.view.custom.tabhost.XFragmentTabHost;
import com.sollevia.petshop.view.fragment.first.FirstRecommendFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Browse and buy, second half: goods detail, reviews, report, shop home, viewers, fixed screens. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tencent.mm.opensdk") // its classes carry no stack map frames: rewritten, they load
public class GoodsJobsTest {

    /** B8: a plain goods item from the home tab: spec and quantity, cart, buy now, collect, coupon, share, chat. */
    @Test
    public void goodsDetail() {
        logInNew("13900030001");
        MainActivity main = launch(MainActivity.class);
        GoodsInfoActivity info = (GoodsInfoActivity) openGoods(main, "成犬全价狗粮");
        waitUntil(() -> has(info, R.id.comment_content, "狗狗很爱吃"));
        assertEquals("商品评价(1)", text(info, R.id.text_comment_num));

        tap(info.findViewById(R.id.size_layout));
        Dialog sheet = ShadowDialog.getLatestDialog();
        tap(((ViewGroup) sheet.findViewById(R.id.tab_flow_layout)).getChildAt(1));
        tap(sheet.findViewById(R.id.btn_add));
        tap(sheet.findViewById(R.id.btn_ok));
        assertEquals("10kg  数量x2", text(info, R.id.text_spec));
        assertEquals("199.0", text(info, R.id.text_price));

        tap(info.findViewById(R.id.text_add_car));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        waitForToast("加入购物车成功");
        tap(info.findViewById(R.id.btn_shopping_car));
        assertEquals(MainActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        waitUntil(() -> main.<XFragmentTabHost>findViewById(R.id.main_tabHost).getCurrentTab() == 3);
        Fragment cart = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("购物车");
        waitUntil(() -> cart.getView() != null && shows(cart.getView(), "规格：10kg") && shows(cart.getView(), "x2"));

        tap(info.findViewById(R.id.text_go_buy));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        Activity confirm = next(info);
        assertEquals(ConfirmOrderActivity.class, confirm.getClass());
        waitUntil(() -> shows(confirm.getWindow().getDecorView(), "数量：2") && shows(confirm.getWindow().getDecorView(), "￥199.0"));

        tap(info.findViewById(R.id.text_collect));
        waitForToast("收藏成功");
        assertEquals("已收藏", text(info, R.id.text_collect));
        GoodsInfoActivity again = launch(GoodsInfoActivity.class, info.getIntent());
        waitUntil(() -> has(again, R.id.text_collect, "已收藏"));
        tap(again.findViewById(R.id.text_collect));
        waitForToast("取消收藏");
        assertEquals("收藏", text(again, R.id.text_collect));

        tap(info.findViewById(R.id.coupon_layout));
        RecyclerView coupons = ShadowDialog.getLatestDialog().findViewById(R.id.rv_list);
        tapChild(coupons, "满减券", R.id.btn_layout);
        waitForToast("领取成功");
        tap(info.findViewById(R.id.coupon_layout));
        RecyclerView held = ShadowDialog.getLatestDialog().findViewById(R.id.rv_list);
        waitUntil(() -> row(held, "满减券") != null);
        assertEquals("使", ((TextView) row(held, "满减券").findViewById(R.id.btn_text3)).getText().toString());

        tap(info.findViewById(R.id.title_menu));
        tap(info.getMPopupWindow().getContentView().findViewById(R.id.tv_1));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.text_wx));
        waitForToast("请安装微信");
        tap(info.findViewById(R.id.title_menu));
        tap(info.getMPopupWindow().getContentView().findViewById(R.id.tv_1));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.text_qq));
        waitForToast("分享成功，已连续分享1天");

        tap(info.findViewById(R.id.text_msg));
        Intent chat = shadowOf(info).getNextStartedActivity();
        assertEquals("901", chat.getData().getQueryParameter("targetId"));
        assertEquals(ChatActivity.class.getName(), info.getPackageManager().resolveActivity(chat, 0).activityInfo.name);
    }

    /** Registers a new user on the stand-in and logs in as it (set-up). */
    static String logInNew(String phone) {
        Driver.server();
        get("/api/sms/getSmsCode?type=1&phone=" + phone);
        JsonObject map = new JsonObject();
        map.addProperty("phone", phone);
        map.addProperty("code", Driver.server().smsCode(phone, 1));
        map.addProperty("password", ComMethod.stringToMd5("abc12345"));
        api("/api/user/register", null, map);
        return Driver.logIn(phone, "abc12345");
    }

    static void get(String path) {
        try (okhttp3.Response r = new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:" + Driver.PORT + path).build()).execute()) {
            assertEquals(200, r.code());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Home tab, first goods type: taps the item named so and opens its detail. */
    static Activity openGoods(MainActivity main, String name) {
        RecyclerView[] list = {null};
        waitUntil(() -> {
            Fragment home = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("首页");
            for (Fragment f : home.getChildFragmentManager().getFragments()) {
                if (f instanceof FirstRecommendFragment && f.isResumed() && f.getView() != null) {
                    list[0] = f.getView().findViewById(R.id.recyclerView);
                    return true;
                }
            }
            return false;
        });
        tapChild(list[0], name, 0);
        return next(main);
    }

    /** The list row showing this text, or null. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the list row showing this text, or its child view with this id (0: the row). */
    static void tapChild(RecyclerView list, String text, int id) {
        waitUntil(() -> row(list, text) != null);
        tap(id == 0 ? row(list, text) : row(list, text).findViewById(id));
    }

    /** The view with this id is there and shows this text. */
    static boolean has(Activity activity, int id, String text) {
        return activity.findViewById(id) != null && text(activity, id).equals(text);
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
