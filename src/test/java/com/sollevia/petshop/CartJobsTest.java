package com.sollevia.petshop;

import static com.sollevia.petshop.Driver.launch;
import static com.sollevia.petshop.Driver.next;
import static com.sollevia.petshop.Driver.server;
import static com.sollevia.petshop.Driver.tap;
import static com.sollevia.petshop.Driver.text;
import static com.sollevia.petshop.Driver.waitForToast;
import static com.sollevia.petshop.Driver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sollevia.petshop.utils.ComMethod;
import com.sollevia.petshop.view.activity.ConfirmOrderActivity;
import com.sollevia.petshop.view.activity.MainActivity;
import com.sollevia.petshop.view.custom.tabhost.XFragmentTabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import shopserver.Shop;

/** Jobs C: cart, checkout, pay and addresses, run through the app's screens on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CartJobsTest {

    // ---------------------------------------------------------------- set-up helpers (shared with OrderJobsTest)

    /** A GET on the stand-in (Driver.api posts), for set-up: answers "data" (or the envelope). */
    static JsonObject get(String path, String token, String... kv) {
        server();
        HttpUrl.Builder url = HttpUrl.parse("http://127.0.0.1:" + Driver.PORT + path).newBuilder();
        for (int i = 0; i < kv.length; i += 2) url.addQueryParameter(kv[i], kv[i + 1]);
        okhttp3.Request.Builder request = new okhttp3.Request.Builder().url(url.build());
        if (token != null) request.header("token", token);
        try (okhttp3.Response response = new OkHttpClient().newCall(request.build()).execute()) {
            JsonObject envelope = new Gson().fromJson(response.body().string(), JsonObject.class);
            assertEquals(envelope.toString(), 0, envelope.get("code").getAsInt());
            return envelope.has("data") && envelope.get("data").isJsonObject() ? envelope.getAsJsonObject("data") : envelope;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    static JsonObject map(Object... kv) {
        JsonObject m = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) m.add((String) kv[i], new Gson().toJsonTree(kv[i + 1]));
        return m;
    }

    /**
     * Registers a new account on the stand-in (password 123456), optionally with pay password
     * 123456, logs it in as the app would and answers its token.
     */
    static String account(String phone, boolean payPassword) {
        get("/api/sms/getSmsCode", null, "phone", phone, "type", "1");
        Driver.api("/api/user/register", null, map("phone", phone, "code", server().smsCode(phone, 1),
                "password", ComMethod.stringToMd5("123456")));
        if (payPassword) {
            get("/api/sms/getSmsCode", null, "phone", phone, "type", "3");
            Driver.api("/api/user/updatePwd", null, map("type", "2", "phone", phone, "code", server().smsCode(phone, 3),
                    "password", ComMethod.stringToMd5("123456")));
        }
        return Driver.logIn(phone, "123456");
    }

    /** The stand-in's record of a user (read, or changed in set-up where no screen gives money or points). */
    @SuppressWarnings("unchecked")
    static JsonObject user(String phone) {
        try {
            Field users = Shop.class.getDeclaredField("users");
            users.setAccessible(true);
            for (JsonObject u : (List<JsonObject>) users.get(server().shop)) {
                if (u.has("phone") && phone.equals(u.get("phone").getAsString())) return u;
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no user " + phone);
    }

    static void addToCart(String token, int goodsId, int specId, int num) {
        Driver.api("/api/goods/addGoodsCar", token, map("goodsId", goodsId, "specificationId", specId, "num", num));
    }

    static void address(String token, String name, String phone, boolean isDefault) {
        Driver.api("/api/userAddress/editorAddress", token, map("address", "广东省广州市天河区", "addressDetails", "体育西路1号",
                "userName", name, "userPhone", phone, "isDefault", String.valueOf(isDefault)));
    }

    /** The row at this position, once the list has laid it out. */
    static View row(RecyclerView list, int position) {
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a button of the last AlertDialog (ComMethod.openYesOrNoDialog: left = negative, right = positive). */
    static void answer(String message, int which) {
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        tap(dialog.getButton(which));
    }

    static Dialog latestDialog() {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static String textOf(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** rxClick lets one click a second through per view. */
    static void pause() {
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The main screen from the start, on the tab with this title (a tap on the tab). */
    static Activity mainOn(String title) {
        Activity main = launch(MainActivity.class);
        XFragmentTabHost tabs = main.findViewById(R.id.main_tabHost);
        tabs.setCurrentTabByTag(title);
        waitUntil(() -> tab(main, title) != null);
        return main;
    }

    static View tab(Activity main, String title) {
        Fragment f = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(title);
        return f != null && f.isResumed() ? f.getView() : null;
    }

    // ---------------------------------------------------------------- C1 cart

    private static RecyclerView goodsOf(View storeRow) {
        return storeRow.findViewById(R.id.recyclerView);
    }

    @Test
    public void cartSelectsByGoodsStoreAndAllDeletesClearsAndChecksOut() {
        String token = account("13900040001", false);
        addToCart(token, 101, 1011, 1); // store 1, 99
        addToCart(token, 102, 1021, 2); // store 1, 2 x 29.9
        addToCart(token, 103, 1031, 1); // store 2, 69
        Activity main = mainOn("购物车");
        View cart = tab(main, "购物车");
        RecyclerView stores = cart.findViewById(R.id.recyclerView);
        waitUntil(() -> stores.getAdapter().getItemCount() == 2);

        tap(cart.findViewById(R.id.btn_commit));
        waitForToast("您没有选中任何商品");

        // newest first: row 0 is store 2 (goods 103), row 1 store 1 (goods 102, then 101)
        tap(row(stores, 1).findViewById(R.id.image_selected));
        assertEquals("￥158.8", textOf(cart, R.id.text_all_price));
        tap(row(goodsOf(row(stores, 0)), 0).findViewById(R.id.image_flag));
        assertEquals("￥227.8", textOf(cart, R.id.text_all_price));
        tap(row(goodsOf(row(stores, 1)), 0).findViewById(R.id.image_flag));
        assertEquals("￥168.0", textOf(cart, R.id.text_all_price));
        tap(cart.findViewById(R.id.text_all_selected));
        assertEquals("￥227.8", textOf(cart, R.id.text_all_price));
        tap(cart.findViewById(R.id.text_all_selected));
        assertEquals("￥0.0", textOf(cart, R.id.text_all_price));
        tap(cart.findViewById(R.id.text_all_selected));

        pause();
        tap(cart.findViewById(R.id.btn_commit));
        Activity confirm = next(main);
        assertEquals(ConfirmOrderActivity.class, confirm.getClass());
        assertEquals("233.8", text(confirm, R.id.text_all_price)); // goods 227.8 + freight 6

        tap(cart.findViewById(R.id.title_edit));
        tap(cart.findViewById(R.id.text_all_selected));
        tap(row(goodsOf(row(stores, 1)), 0).findViewById(R.id.image_flag));
        tap(cart.findViewById(R.id.btn_remove));
        answer("是否删除选中商品？", AlertDialog.BUTTON_NEGATIVE);
        waitForToast("删除成功");
        waitUntil(() -> stores.getAdapter().getItemCount() == 2 && goodsOf(row(stores, 1)).getAdapter().getItemCount() == 1);

        tap(cart.findViewById(R.id.btn_clear));
        answer("是否清空购物车？", AlertDialog.BUTTON_NEGATIVE);
        waitForToast("购物车已清空");
        waitUntil(() -> stores.getAdapter().getItemCount() == 0);
        tap(cart.findViewById(R.id.text_all_selected));
        waitForToast("购物车为空");
        pause();
        tap(cart.findViewById(R.id.btn_clear));
        waitForToast("您的购物车已经清空了哦~");
    }

    /** Goods (1) and live pets (3) are one kind and check out together; services (2) go alone. */
    @Test
    public void checkoutRefusesServicesWithGoodsButTakesPetsTogether() {
        String token = account("13900040002", false);
        addToCart(token, 107, 1071, 1); // pet, store 1
        addToCart(token, 108, 1081, 1); // pet, store 2
        addToCart(token, 105, 1051, 1); // service, store 3
        Activity main = mainOn("购物车");
        View cart = tab(main, "购物车");
        RecyclerView stores = cart.findViewById(R.id.recyclerView);
        waitUntil(() -> stores.getAdapter().getItemCount() == 3);

        tap(cart.findViewById(R.id.text_all_selected));
        tap(cart.findViewById(R.id.btn_commit));
        waitForToast("服务商品和普通商品不能一起下单哦~");

        tap(row(stores, 0).findViewById(R.id.image_selected)); // the service's store, newest first
        assertEquals("￥5499.0", textOf(cart, R.id.text_all_price));
        pause();
        tap(cart.findViewById(R.id.btn_commit));
        assertEquals(ConfirmOrderActivity.class, next(main).getClass());
    }
}
