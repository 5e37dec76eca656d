/*
 * Robolectric tests that drive the shop app's cart, checkout, payment and address screens against
 * a local shop server on Driver.PORT, then check the prices, toasts, dialogs and server records
 * that result. Each test first sets up state through HTTP calls: an account, cart rows, addresses,
 * and sometimes balance or points written straight into the server's records. It then launches a
 * screen, taps through it with Driver's helpers, and follows each screen opened in turn with
 * next(). The static helpers are shared with other test classes, and closeAll runs before and
 * after every test so screens from one test cannot answer events posted in the next.
 */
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
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitor;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sollevia.petshop.bean.OrderGoodsItemParams;
import com.sollevia.petshop.bean.OrderGoodsParams;
import com.sollevia.petshop.utils.ComMethod;
import com.sollevia.petshop.view.activity.ConfirmOrderActivity;
import com.sollevia.petshop.view.activity.ConfirmGroupOrderActivity;
import com.sollevia.petshop.view.activity.MainActivity;
import com.sollevia.petshop.view.activity.first.AddressManagerActivity;
import com.sollevia.petshop.view.activity.first.ConfirmShareActivity;
import com.sollevia.petshop.view.activity.first.GoodsInfoActivity;
import com.sollevia.petshop.view.activity.first.PayActivity;
import com.sollevia.petshop.view.activity.mine.setup.EditPayPwdActivity;
import com.sollevia.petshop.view.custom.tabhost.XFragmentTabHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import shopserver.Shop;

/** Jobs C: cart, checkout, pay and addresses, run through the app's screens on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CartJobsTest {

    // -- set-up helpers (shared with OrderJobsTest)

    /**
     * Closes every screen still open from earlier tests: the sandbox keeps them, and their
     * LiveEventBus observers would still answer the events a later test's screens post.
     */
    @Before
    @After
    public void closeScreens() {
        closeAll();
    }

    static void closeAll() {
        // The settle comes first so that no pending callback reaches an activity after it has been
        // destroyed.
        Driver.settle(); // answers still under way reach their screens first
        ActivityLifecycleMonitor monitor = ActivityLifecycleMonitorRegistry.getInstance();
        // Stages are walked from most to least active, so each activity gets the same pause, stop
        // and destroy calls a real teardown would make, and only the calls its stage still needs.
        for (Stage stage : new Stage[]{Stage.RESUMED, Stage.PAUSED, Stage.STARTED, Stage.STOPPED, Stage.CREATED}) {
            // The stage list is copied before the lifecycle calls move activities out of it, so
            // the loop never iterates a collection that is changing.
            for (Activity open : new ArrayList<>(monitor.getActivitiesInStage(stage))) {
                Instrumentation screen = InstrumentationRegistry.getInstrumentation();
                if (stage == Stage.RESUMED) screen.callActivityOnPause(open);
                if (stage == Stage.RESUMED || stage == Stage.PAUSED || stage == Stage.STARTED) screen.callActivityOnStop(open);
                screen.callActivityOnDestroy(open);
            }
        }
        // Idling afterwards lets the main looper run any work the destroy calls posted before the
        // next test starts.
        Driver.idle();
    }

    /** A GET on the stand-in (Driver.api posts), for set-up: answers "data" (or the envelope). */
    static JsonObject get(String path, String token, String... kv) {
        // server() is called before the URL is built on Driver.PORT.
        server();
        HttpUrl.Builder url = HttpUrl.parse("http://127.0.0.1:" + Driver.PORT + path).newBuilder();
        // kv holds alternating name and value pairs, added as query parameters in order.
        for (int i = 0; i < kv.length; i += 2) url.addQueryParameter(kv[i], kv[i + 1]);
        okhttp3.Request.Builder request = new okhttp3.Request.Builder().url(url.build());
        if (token != null) request.header("token", token);
        try (okhttp3.Response response = new OkHttpClient().newCall(request.build()).execute()) {
            JsonObject envelope = new Gson().fromJson(response.body().string(), JsonObject.class);
            // Any envelope code other than 0 fails the test, and the whole envelope is the failure
            // message, so set-up errors show the server's answer.
            assertEquals(envelope.toString(), 0, envelope.get("code").getAsInt());
            // Callers get the inner object when "data" is a JSON object. When "data" is an array,
            // a primitive or absent, they get the whole envelope, which is why getOrderList
            // callers read "records" and "total" from what comes back.
            return envelope.has("data") && envelope.get("data").isJsonObject() ? envelope.getAsJsonObject("data") : envelope;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Keys sit at even indices and must be Strings; each value is turned into a JSON tree by Gson,
     * so ints stay numbers and Strings stay strings in the request body.
     */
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
        // The code passed here is the one the server recorded for this phone under type 1, read
        // back rather than typed by a user. The password goes as an MD5 string, in the same form
        // the app sends.
        Driver.api("/api/user/register", null, map("phone", phone, "code", server().smsCode(phone, 1),
                "password", ComMethod.stringToMd5("123456")));
        // The second SMS code (type 3) and updatePwd with type "2" set the pay password. Accounts
        // built without it are used to reach the "no pay password" dialog.
        if (payPassword) {
            get("/api/sms/getSmsCode", null, "phone", phone, "type", "3");
            Driver.api("/api/user/updatePwd", null, map("type", "2", "phone", phone, "code", server().smsCode(phone, 3),
                    "password", ComMethod.stringToMd5("123456")));
        }
        // The login password matches the one registered above.
        return Driver.logIn(phone, "123456");
    }

    /** The stand-in's record of a user (read, or changed in set-up where no screen gives money or points). */
    static JsonObject user(String phone) {
        // The returned object is the server's own record, so addProperty on it changes what the
        // server serves next. Tests use this to give an account balance or points.
        return record("users", "phone", phone);
    }

    /** The record in one of the stand-in's lists whose key has this value. */
    @SuppressWarnings("unchecked")
    static JsonObject record(String list, String key, String value) {
        try {
            // The list name must match a declared field of Shop. A wrong name throws
            // NoSuchFieldException, which becomes an AssertionError.
            Field records = Shop.class.getDeclaredField(list);
            records.setAccessible(true);
            for (JsonObject r : (List<JsonObject>) records.get(server().shop)) {
                // Records whose key is missing or JSON null are skipped. Values are compared as
                // strings, so a numeric id must be passed in its string form.
                if (r.has(key) && !r.get(key).isJsonNull() && value.equals(r.get(key).getAsString())) return r;
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Reached only when no record matched; set-up never silently gets null.
        throw new AssertionError("no " + key + " " + value + " in " + list);
    }

    static void addToCart(String token, int goodsId, int specId, int num) {
        // The request sends specificationId, the second argument, alongside goodsId and num.
        Driver.api("/api/goods/addGoodsCar", token, map("goodsId", goodsId, "specificationId", specId, "num", num));
    }

    static void address(String token, String name, String phone, boolean isDefault) {
        // Every address made here has the same region and street. Only the name, phone and default
        // flag vary, and the flag is sent as the string "true" or "false".
        Driver.api("/api/userAddress/editorAddress", token, map("address", "广东省广州市天河区", "addressDetails", "体育西路1号",
                "userName", name, "userPhone", phone, "isDefault", String.valueOf(isDefault)));
    }

    /** The row at this position, once the list has laid it out. */
    static View row(RecyclerView list, int position) {
        // The position must exist in the adapter. The holder is null until the list has laid that
        // row out, so the wait covers asynchronous fills.
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a button of the last AlertDialog (ComMethod.openYesOrNoDialog: left = negative, right = positive). */
    static void answer(String message, int which) {
        // Only an AlertDialog that is still showing counts, so a dialog already dismissed from an
        // earlier step is not tapped.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is checked before tapping so a wrong dialog fails the test instead of being
        // answered.
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        tap(dialog.getButton(which));
    }

    /** The view with this id in the dialog showing last (past the loading dialogs of requests). */
    static <T extends View> T inDialog(int id) {
        // A one-element array holds the result, because the lambda can only write to an
        // effectively final variable.
        Dialog[] shown = {null};
        waitUntil(() -> {
            // Every shown dialog is scanned and the last showing match wins, which passes over
            // loading dialogs that lack the id.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.findViewById(id) != null) {
                    shown[0] = dialog;
                }
            }
            return shown[0] != null;
        });
        return shown[0].findViewById(id);
    }

    static String textOf(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Hands the result of a screen that finished back to the screen that started it for one. */
    static void backTo(Activity caller, Activity finished) {
        // The result is only read once the finishing screen has called finish, so the result code
        // and intent are final.
        waitUntil(finished::isFinishing);
        // receiveResult hands the finished screen's result code and data to the caller, as when
        // the caller's request comes back. Idling afterwards lets the caller's handling of it run.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        Driver.idle();
    }

    /** waitUntil for slow outside code (up to 30 s). */
    static void waitLong(java.util.concurrent.Callable<Boolean> condition) {
        // The loop makes up to three waitUntil attempts. The first two timeouts are swallowed and
        // the third is rethrown.
        for (int i = 0; ; i++) {
            try {
                waitUntil(condition);
                return;
            } catch (AssertionError e) {
                if (i == 2) throw e;
            }
        }
    }

    static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** The main screen from the start, on the tab with this title (a tap on the tab). */
    static Activity mainOn(String title) {
        Activity main = launch(MainActivity.class);
        // The settle lets the home tab finish loading before the tab is switched, so its answers
        // do not land after the switch.
        Driver.settle(); // the home tab has loaded
        XFragmentTabHost tabs = main.findViewById(R.id.main_tabHost);
        // Tabs are addressed by their tag, which these tests pass as the tab's title.
        tabs.setCurrentTabByTag(title);
        // Switching tabs commits the fragment asynchronously, so the wait holds until the tab's
        // fragment is resumed.
        waitUntil(() -> tab(main, title) != null);
        return main;
    }

    static View tab(Activity main, String title) {
        Fragment f = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(title);
        // A fragment that exists but is not resumed counts as absent, so callers wait for the tab
        // actually shown.
        return f != null && f.isResumed() ? f.getView() : null;
    }

    // -- C1 cart

    private static RecyclerView goodsOf(View storeRow) {
        return storeRow.findViewById(R.id.recyclerView);
    }

    @Test
    public void cartSelectsByGoodsStoreAndAllDeletesClearsAndChecksOut() {
        String token = account("13900040001", false);
        // Three rows in two stores. Goods 101 and 102 sit in store 1 at 99 + 2 × 29.9 = 158.8, and
        // goods 103 in store 2 at 69.
        addToCart(token, 101, 1011, 1); // store 1, 99
        addToCart(token, 102, 1021, 2); // store 1, 2 x 29.9
        addToCart(token, 103, 1031, 1); // store 2, 69
        Activity main = mainOn("购物车");
        View cart = tab(main, "购物车");
        RecyclerView stores = cart.findViewById(R.id.recyclerView);
        waitUntil(() -> stores.getAdapter().getItemCount() == 2);

        // Checkout with nothing selected is refused with a toast and opens no screen.
        tap(cart.findViewById(R.id.btn_commit));
        waitForToast("您没有选中任何商品");

        // newest first: row 0 is store 2 (goods 103), row 1 store 1 (goods 102, then 101)
        tap(row(stores, 1).findViewById(R.id.image_selected));
        // Selecting store 1 selects both its goods: 99 + 59.8 = 158.8.
        assertEquals("￥158.8", textOf(cart, R.id.text_all_price));
        tap(row(goodsOf(row(stores, 0)), 0).findViewById(R.id.image_flag));
        // Adding goods 103 from store 2 gives 158.8 + 69 = 227.8.
        assertEquals("￥227.8", textOf(cart, R.id.text_all_price));
        // This row is the newest goods in store 1, which is 102. Deselecting it leaves 227.8 −
        // 59.8 = 168.0.
        tap(row(goodsOf(row(stores, 1)), 0).findViewById(R.id.image_flag));
        assertEquals("￥168.0", textOf(cart, R.id.text_all_price));
        stores.getAdapter().notifyDataSetChanged(); // drawn again, as after a scroll: store 1 has one of its two goods selected
        // The check waits until the rebind has been applied and laid out, so the row read next
        // holds the redrawn state.
        waitUntil(() -> !stores.hasPendingAdapterUpdates() && !stores.isLayoutRequested());
        // After the rebind, the store row's check image is expected to be built from icon_option1
        // while only one of its two goods is selected.
        assertEquals(R.mipmap.icon_option1, shadowOf(((ImageView) row(stores, 1).findViewById(R.id.image_selected)).getDrawable()).getCreatedFromResId());
        // Three taps on select-all: the first selects everything (227.8), the second clears it
        // (0.0), and the third selects all again for checkout.
        tap(cart.findViewById(R.id.text_all_selected));
        assertEquals("￥227.8", textOf(cart, R.id.text_all_price));
        tap(cart.findViewById(R.id.text_all_selected));
        assertEquals("￥0.0", textOf(cart, R.id.text_all_price));
        tap(cart.findViewById(R.id.text_all_selected));

        MineJobsTest.sleep();
        tap(cart.findViewById(R.id.btn_commit));
        Activity confirm = next(main);
        assertEquals(ConfirmOrderActivity.class, confirm.getClass());
        // The confirm screen adds freight: 227.8 + 6 = 233.8, shown without the currency sign.
        assertEquals("233.8", text(confirm, R.id.text_all_price)); // goods 227.8 + freight 6

        // In edit mode the same select-all then deselect leaves goods 102 out, so everything but
        // 102 is chosen for deletion.
        tap(cart.findViewById(R.id.title_edit));
        tap(cart.findViewById(R.id.text_all_selected));
        tap(row(goodsOf(row(stores, 1)), 0).findViewById(R.id.image_flag));
        tap(cart.findViewById(R.id.btn_remove));
        // BUTTON_NEGATIVE is the right-hand button per answer's note, which here goes ahead with
        // the deletion.
        answer("是否删除选中商品？", AlertDialog.BUTTON_NEGATIVE);
        waitForToast("删除成功");
        // After goods 101 and 103 are removed, store 1 still holds goods 102. Store 2 is still
        // counted, so the store list stays at two rows.
        waitUntil(() -> stores.getAdapter().getItemCount() == 2 && goodsOf(row(stores, 1)).getAdapter().getItemCount() == 1);

        tap(cart.findViewById(R.id.btn_clear));
        answer("是否清空购物车？", AlertDialog.BUTTON_NEGATIVE);
        waitForToast("购物车已清空");
        waitUntil(() -> stores.getAdapter().getItemCount() == 0);
        // Select-all on an empty cart gives its own toast.
        tap(cart.findViewById(R.id.text_all_selected));
        waitForToast("购物车为空");
        MineJobsTest.sleep();
        // A second clear on an empty cart is refused with a different toast from the first clear.
        tap(cart.findViewById(R.id.btn_clear));
        waitForToast("您的购物车已经清空了哦~");
    }

    /** The user leaves the cart tab before its list comes back: no answer reaches the gone view; back on it, it fills. */
    @Test
    public void cartTabLeftBeforeItsListComesBack() throws InterruptedException {
        addToCart(account("13900040008", false), 101, 1011, 1);
        Activity main = mainOn("首页");
        XFragmentTabHost tabs = main.findViewById(R.id.main_tabHost);
        // The cart tab is opened and its transaction committed at once, so its list request starts
        // on the next main-looper tasks.
        tabs.setCurrentTabByTag("购物车");
        ((FragmentActivity) main).getSupportFragmentManager().executePendingTransactions();
        java.util.Set<okhttp3.Call> sent = com.lzy.okgo.OkGo.getInstance().pending;
        // The main looper runs one task at a time, up to 100, until OkGo holds a pending call. The
        // cart's request is then known to have been sent.
        for (int i = 0; i < 100 && sent.isEmpty(); i++) shadowOf(Looper.getMainLooper()).runOneTask(); // the cart asks
        okhttp3.Dispatcher calls = com.lzy.okgo.OkGo.getInstance().getOkHttpClient().dispatcher();
        // The test then waits up to 500 × 20 ms = 10 s for OkHttp's dispatcher to finish the call.
        // The response has arrived, but its main-thread callback has not yet run.
        for (int i = 0; i < 500 && calls.runningCallsCount() > 0; i++) Thread.sleep(20); // answered, not yet handled
        // The test leaves for another tab before that callback runs. The settle then delivers it
        // while the cart view is gone, and any answer reaching the old view would show up there.
        tabs.setCurrentTabByTag("频道");
        ((FragmentActivity) main).getSupportFragmentManager().executePendingTransactions();
        Driver.settle();
        tabs.setCurrentTabByTag("购物车");
        waitUntil(() -> tab(main, "购物车") != null);
        RecyclerView stores = tab(main, "购物车").findViewById(R.id.recyclerView);
        // On return the cart reloads and shows its single store.
        waitUntil(() -> stores.getAdapter().getItemCount() == 1);
    }

    /** Goods (1) and live pets (3) are one kind and check out together; services (2) go alone. */
    @Test
    public void checkoutRefusesServicesWithGoodsButTakesPetsTogether() {
        String token = account("13900040002", false);
        // Goods 107 and 108 are pets in stores 1 and 2, and goods 105 is a service in store 3,
        // giving three store rows.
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

        // Row 0 is the newest store, the service's, so this tap deselects the service. The two
        // pets remain, totalling 5499.0.
        tap(row(stores, 0).findViewById(R.id.image_selected)); // the service's store, newest first
        assertEquals("￥5499.0", textOf(cart, R.id.text_all_price));
        MineJobsTest.sleep();
        tap(cart.findViewById(R.id.btn_commit));
        assertEquals(ConfirmOrderActivity.class, next(main).getClass());

        // All, then none, clears the selection so the next tap picks only the service store.
        tap(cart.findViewById(R.id.text_all_selected)); // all, then none
        tap(cart.findViewById(R.id.text_all_selected));
        tap(row(stores, 0).findViewById(R.id.image_selected)); // now the service alone
        // The service alone costs 68.0.
        assertEquals("￥68.0", textOf(cart, R.id.text_all_price));
        MineJobsTest.sleep();
        // With the network cut, the confirm screen opens without its store rows. Its commit is
        // still expected to reach PayActivity, because a service order needs no address.
        Driver.networkLost(); // its confirm screen opens without the network: the store rows don't come
        tap(cart.findViewById(R.id.btn_commit));
        Activity confirm = next(main);
        assertEquals(ConfirmOrderActivity.class, confirm.getClass());
        Driver.settle();
        Driver.networkBack();
        tap(confirm.findViewById(R.id.btn_commit)); // a service needs no address: on to the payment
        assertEquals(PayActivity.class, next(confirm).getClass());
    }

    // -- C2 confirm, C4 pay by balance

    /** The cart's goods, all selected and checked out: the confirm screen. */
    private static Activity checkOutAll(int stores) {
        Activity main = mainOn("购物车");
        View cart = tab(main, "购物车");
        // The wait holds until the cart lists the expected number of store rows, since select-all
        // only covers rows already loaded.
        waitUntil(() -> ((RecyclerView) cart.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == stores);
        tap(cart.findViewById(R.id.text_all_selected));
        tap(cart.findViewById(R.id.btn_commit));
        return next(main);
    }

    private static RecyclerView coupons() {
        // The coupon list is found in whichever shown dialog contains rv_list, not by its position
        // in the dialog stack.
        return inDialog(R.id.rv_list);
    }

    @Test
    public void confirmWithChosenAddressCouponPointsAndRemarkThenPayByBalance() {
        String phone = "13900040003", token = account(phone, true);
        // Balance and points are written straight into the server's user record.
        user(phone).addProperty("balance", 500);
        user(phone).addProperty("integral", 300);
        address(token, "张三", "13900040003", true);
        address(token, "李四", "13900040013", false);
        addToCart(token, 101, 1011, 1); // 99
        // Both goods are in store 1, so the cart shows one store row: 99 + 29.9 + freight 6 =
        // 134.9.
        addToCart(token, 102, 1021, 1); // 29.9 + freight 6
        Activity confirm = checkOutAll(1);
        // The default address is filled in first, then the settle lets the remaining
        // confirm-screen requests finish before the total is read.
        waitUntil(() -> "张三".equals(text(confirm, R.id.text_name)));
        Driver.settle();
        assertEquals("134.9", text(confirm, R.id.text_all_price));

        tap(confirm.findViewById(R.id.address_layout));
        Activity addresses = next(confirm);
        RecyclerView list = addresses.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        tap(row(list, 1));
        // Picking the second row finishes the address list, and backTo carries its result into the
        // confirm screen.
        backTo(confirm, addresses);
        assertEquals("李四", text(confirm, R.id.text_name));

        RecyclerView stores = confirm.findViewById(R.id.recyclerView);
        tap(row(stores, 0).findViewById(R.id.btn_coupon));
        // The first tap on the coupon row claims it and closes the choice. A second open and tap
        // is needed to apply it, which drops the total by 10 to 124.9.
        tap(row(coupons(), 0).findViewById(R.id.btn_layout)); // 满100减10, not yet claimed
        waitForToast("领取成功，请再次选择使用");
        MineJobsTest.sleep();
        tap(row(stores, 0).findViewById(R.id.btn_coupon));
        tap(row(coupons(), 0).findViewById(R.id.btn_layout));
        waitUntil(() -> "满100元减10元".equals(textOf(row(stores, 0), R.id.btn_coupon)));
        assertEquals("124.9", text(confirm, R.id.text_all_price));

        // 300 points at 100 per yuan take 3 off the total, 134.9 − 10 − 3 = 121.9.
        tap(confirm.findViewById(R.id.integral_layout)); // 300 points = 3 yuan, under the 10% ceiling
        assertEquals("已使用积分300, 可以抵扣3元", text(confirm, R.id.text_integral));
        assertEquals("121.9", text(confirm, R.id.text_all_price));
        ((TextView) row(stores, 0).findViewById(R.id.message_text_content)).setText("下午送");
        tap(confirm.findViewById(R.id.btn_commit));
        Activity pay = next(confirm);
        assertEquals("￥121.9", text(pay, R.id.text_price));

        tap(pay.findViewById(R.id.text_pay_ye));
        tap(pay.findViewById(R.id.btn_pay));
        ((TextView) inDialog(R.id.inputCodeView)).setText("123456");
        waitForToast("支付成功");
        waitUntil(pay::isFinishing);
        // The balance drops 500 − 121.9 = 378.1, checked against the server record with a
        // tolerance for floating point.
        assertEquals(378.1, user(phone).get("balance").getAsDouble(), 0.001);
        // Status "2" lists paid orders. The newest holds the remark, the chosen second address and
        // the final money.
        JsonObject order = get("/api/order/getOrderList", token, "status", "2").getAsJsonArray("records").get(0).getAsJsonObject();
        assertEquals("下午送 李四 121.9", order.get("remark").getAsString() + " " + order.get("userName").getAsString()
                + " " + order.get("money").getAsDouble());
    }

    /** PayActivity as ConfirmOrderActivity opens it: the order JSON it builds, and the price. */
    static Activity payFor(String token, int goodsId, String spec, double price) {
        // The default address's id is read from the server, so the account must already have a
        // default address.
        int addressId = get("/api/userAddress/getDefaultAddress", token).get("id").getAsInt();
        Map<String, Object> order = new HashMap<>();
        order.put("integral", 0);
        order.put("integralMoney", 0);
        order.put("money", price);
        order.put("userAddressId", addressId);
        // The order holds one store list with one item. The price is sent both as the order money
        // and as the item's string price, with no points.
        order.put("storeList", Collections.singletonList(new OrderGoodsParams(null, 0.0, "", 1,
                Collections.singletonList(new OrderGoodsItemParams(String.valueOf(price), String.valueOf(goodsId), 1, spec)))));
        // The order JSON goes in the "data" extra and the display price as a string in "price",
        // matching what the pay screen reads.
        return launch(PayActivity.class, intent(PayActivity.class)
                .putExtra("data", new Gson().toJson(order)).putExtra("price", String.valueOf(price)));
    }

    @Test
    public void payWalletsAnswerUnpaidBalanceAsksForAPayPasswordAndRefusesAWrongOne() {
        String phone = "13900040004", token = account(phone, false);
        user(phone).addProperty("balance", 500);
        address(token, "王五", phone, true);
        Activity pay = payFor(token, 101, "5kg", 99.0);

        // The default wallet is refused with a toast, since WeChat is not installed in the test
        // environment.
        tap(pay.findViewById(R.id.btn_pay)); // WeChat Pay, the default: no WeChat on this device
        waitForToast("你没有安装微信");

        tap(pay.findViewById(R.id.text_pay_zfb));
        MineJobsTest.sleep();
        // Alipay's SDK takes a call within 3 s of the device's start for a repeat (5000): the phone has been on a while
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        tap(pay.findViewById(R.id.btn_pay));
        // waitLong allows for the slower SDK callback before the failure toast appears.
        waitLong(() -> "支付失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))); // the SDK's answer: 4000, no service reached

        tap(pay.findViewById(R.id.text_pay_ye));
        MineJobsTest.sleep();
        tap(pay.findViewById(R.id.btn_pay));
        ((TextView) inDialog(R.id.inputCodeView)).setText("123456");
        answer("您还没有设置支付密码\n设置密码之后才能完成支付", AlertDialog.BUTTON_POSITIVE);
        assertEquals(EditPayPwdActivity.class, next(pay).getClass());

        get("/api/sms/getSmsCode", null, "phone", phone, "type", "3");
        // The pay password is set through the server rather than the opened screen, and the pay
        // screen is reused.
        Driver.api("/api/user/updatePwd", null, map("type", "2", "phone", phone, "code", server().smsCode(phone, 3),
                "password", ComMethod.stringToMd5("123456")));
        MineJobsTest.sleep();
        tap(pay.findViewById(R.id.btn_pay));
        ((TextView) inDialog(R.id.inputCodeView)).setText("654321");
        waitForToast("支付密码错误");
        assertEquals(500, user(phone).get("balance").getAsDouble(), 0.001);
        assertEquals(1, get("/api/order/getOrderList", token, "status", "1").get("total").getAsInt());
    }

    /** Points, coupon threshold and address checks; points turned off again are not sent. */
    @Test
    public void confirmRefusesTooFewPointsUnmetCouponsAndNoAddress() {
        String phone = "13900040005", token = account(phone, false);
        // 50 points are below the 100 needed for one yuan, so taking points is refused.
        user(phone).addProperty("integral", 50); // under one yuan's worth (100)
        // Goods 102 costs 29.9, plus freight 6, for a total of 35.9.
        addToCart(token, 102, 1021, 1); // 29.9 + freight 6
        Activity main = mainOn("购物车");
        View cart = tab(main, "购物车");
        waitUntil(() -> ((RecyclerView) cart.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 1);
        tap(cart.findViewById(R.id.text_all_selected));
        tap(cart.findViewById(R.id.btn_commit));
        Activity confirm = next(main);
        // A visible empty_address shows the account has no address. Checkout with it is later
        // refused with a toast.
        waitUntil(() -> confirm.findViewById(R.id.empty_address).getVisibility() == View.VISIBLE);
        Driver.settle(); // the points rule has come too
        assertEquals("35.9", text(confirm, R.id.text_all_price));

        tap(confirm.findViewById(R.id.integral_layout));
        waitForToast("不满足积分抵扣条件");
        RecyclerView stores = confirm.findViewById(R.id.recyclerView);
        tap(row(stores, 0).findViewById(R.id.btn_coupon));
        // The coupon is claimed, but a 100-yuan threshold is not met by 35.9, so applying it is
        // refused.
        tap(row(coupons(), 0).findViewById(R.id.btn_layout)); // claims 满100减10
        waitForToast("领取成功，请再次选择使用");
        MineJobsTest.sleep();
        tap(row(stores, 0).findViewById(R.id.btn_coupon));
        tap(row(coupons(), 0).findViewById(R.id.btn_layout));
        waitForToast("尚未达到使用要求哦~");
        tap(confirm.findViewById(R.id.btn_commit));
        waitForToast("请先选择收货地址");

        // Points and a default address are added on the server, then the cart's commit opens a
        // fresh confirm screen that loads them.
        user(phone).addProperty("integral", 300);
        address(token, "钱七", phone, true);
        tap(cart.findViewById(R.id.btn_commit));
        Activity again = next(main);
        waitUntil(() -> "钱七".equals(text(again, R.id.text_name)));
        Driver.settle();
        tap(again.findViewById(R.id.integral_layout));
        // Points are capped at 10% of 35.9, which is 3.59, taken as whole yuan: 3. The total is
        // 35.9 − 3 = 32.9, though the account holds 300 points.
        assertEquals("32.9", text(again, R.id.text_all_price)); // 10% of 35.9, whole yuan
        // A second tap turns points off and restores 35.9. The order handed to the pay screen then
        // carries zero points and zero points money.
        tap(again.findViewById(R.id.integral_layout));
        assertEquals("35.9", text(again, R.id.text_all_price));
        tap(again.findViewById(R.id.btn_commit));
        Activity pay = next(again);
        JsonObject order = new Gson().fromJson(pay.getIntent().getStringExtra("data"), JsonObject.class);
        assertEquals(0, order.get("integral").getAsInt());
        assertEquals(0, order.get("integralMoney").getAsInt());
    }

    // -- C3 group buy, share reward

    private static Activity goodsPage(String goodsId) {
        // The goods id is passed as a String extra.
        return launch(GoodsInfoActivity.class, intent(GoodsInfoActivity.class).putExtra("goodsId", goodsId));
    }

    @Test
    public void groupBuyIsPaidAndWaitsForItsGroupAndAShareRewardIsRecorded() {
        String phone = "13900040006", token = account(phone, true);
        user(phone).addProperty("balance", 100);
        address(token, "赵六", phone, true);
        address(token, "孙八", "13900040016", false);
        // Goods 110 sells at a group price of 12, with two buyers to a group.
        Activity goods = goodsPage("110"); // group price 12, two to a group
        waitUntil(() -> MineJobsTest.shows(goods, R.id.btn_bottom_right, "去拼团")); // the layout comes with the goods
        tap(goods.findViewById(R.id.btn_bottom_right));
        // btn_ok in the dialog that opens confirms the group purchase and leads to
        // ConfirmGroupOrderActivity.
        tap(inDialog(R.id.btn_ok));
        Activity confirm = next(goods);
        assertEquals(ConfirmGroupOrderActivity.class, confirm.getClass());
        waitUntil(() -> "赵六".equals(text(confirm, R.id.text_name)));
        assertEquals("12.0", text(confirm, R.id.text_all_price));
        ((TextView) row(confirm.findViewById(R.id.recyclerView), 0).findViewById(R.id.text_remark)).setText("拼团留言");
        tap(confirm.findViewById(R.id.btn_commit));
        Activity pay = next(confirm);
        assertEquals("￥12.0", text(pay, R.id.text_price));
        tap(pay.findViewById(R.id.text_pay_ye));
        tap(pay.findViewById(R.id.btn_pay));
        ((TextView) inDialog(R.id.inputCodeView)).setText("123456");
        waitForToast("支付成功");
        // The paid group order is listed under status "10", and paying by balance leaves 100 − 12
        // = 88.
        JsonObject group = get("/api/order/getOrderList", token, "status", "10").getAsJsonArray("records").get(0).getAsJsonObject();
        assertEquals("拼团留言", group.get("remark").getAsString());
        assertEquals(88, user(phone).get("balance").getAsDouble(), 0.001);

        get("/api/clockIn/clockInGoods", token, "type", "1", "goodsId", "109"); // shared today: one day earns goods 109
        Activity reward = goodsPage("109");
        waitUntil(() -> MineJobsTest.shows(reward, R.id.btn_bottom, "获取商品"));
        tap(reward.findViewById(R.id.btn_bottom));
        tap(inDialog(R.id.btn_ok));
        Activity share = next(reward);
        assertEquals(ConfirmShareActivity.class, share.getClass());
        waitUntil(() -> "赵六".equals(text(share, R.id.text_name)));
        tap(share.findViewById(R.id.address_layout));
        Activity addresses = next(share);
        RecyclerView list = addresses.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        tap(row(list, 1));
        backTo(share, addresses);
        assertEquals("孙八", text(share, R.id.text_name));
        Driver.type(share, R.id.edit_remark, "周末送");
        tap(share.findViewById(R.id.btn_commit));
        // The reward order is listed among status "2" orders with the second address, the remark
        // and money 0.0.
        waitForToast("领取成功，等待商家发货");
        JsonObject order = get("/api/order/getOrderList", token, "status", "2").getAsJsonArray("records").get(0).getAsJsonObject();
        assertEquals("孙八 周末送 0.0", order.get("userName").getAsString() + " " + order.get("remark").getAsString()
                + " " + order.get("money").getAsDouble());
    }

    // -- C5 addresses

    /** Turns a picker wheel as a user's flick would (NumberPicker tells its listener). */
    private static void turn(View wheel, int value) {
        // setValueInternal is NumberPicker's private setter. Its second argument, true, makes it
        // tell the value-change listener, so the linked wheels refill as after a flick.
        ReflectionHelpers.callInstanceMethod(android.widget.NumberPicker.class, wheel, "setValueInternal",
                ReflectionHelpers.ClassParameter.from(int.class, value), ReflectionHelpers.ClassParameter.from(boolean.class, true));
    }

    @Test
    public void addressesAreAddedWithThePickerEditedMadeDefaultAndDeleted() {
        String phone = "13900040007";
        account(phone, false);
        Activity manager = launch(AddressManagerActivity.class); // as the Me tab opens it
        RecyclerView list = manager.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 0);

        tap(manager.findViewById(R.id.layout_add_address));
        Activity add = next(manager);
        Driver.type(add, R.id.edit_name, "周九");
        // A seven-digit phone is refused before any request is sent.
        Driver.type(add, R.id.edit_phone, "1390004");
        tap(add.findViewById(R.id.btn_save));
        waitForToast("请输入正确的手机号");
        Driver.type(add, R.id.edit_phone, "13900040017");
        tap(add.findViewById(R.id.area_layout));
        View picker = add.findViewById(R.id.optionspicker);
        // Turning the first wheel to index 1 refills the third wheel, and its first entry is then
        // checked.
        turn(picker.findViewById(R.id.options1), 1);
        assertEquals("天河区", ((android.widget.NumberPicker) picker.findViewById(R.id.options3)).getDisplayedValues()[0]);
        tap(add.findViewById(R.id.btnSubmit));
        assertEquals("广东省广州市天河区", text(add, R.id.text_choice_address));
        Driver.type(add, R.id.edit_detail_address, "体育东路2号");
        MineJobsTest.sleep();
        tap(add.findViewById(R.id.btn_save));
        waitForToast("保存成功");
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        // The first address saved becomes the default by itself, so its row shows the default
        // mark.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.text_def).getVisibility());

        MineJobsTest.sleep();
        tap(manager.findViewById(R.id.layout_add_address));
        Activity second = next(manager);
        Driver.type(second, R.id.edit_name, "吴十");
        Driver.type(second, R.id.edit_phone, "13900040027");
        tap(second.findViewById(R.id.area_layout));
        // Here the picker is submitted untouched, so its first entries make up the region.
        tap(second.findViewById(R.id.btnSubmit));
        Driver.type(second, R.id.edit_detail_address, "长安街1号");
        // A tap on text_default turns the default off. The new row then sorts after the existing
        // default with its mark hidden.
        tap(second.findViewById(R.id.text_default)); // not the default
        tap(second.findViewById(R.id.btn_save));
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("吴十 北京市北京市东城区长安街1号 " + View.GONE, textOf(row(list, 1), R.id.text_name) + " "
                + textOf(row(list, 1), R.id.text_address) + " " + row(list, 1).findViewById(R.id.text_def).getVisibility());

        tap(row(list, 1).findViewById(R.id.image_edit));
        Activity edit = next(manager);
        assertEquals("编辑收货地址", text(edit, R.id.title_title));
        Driver.type(edit, R.id.edit_detail_address, "长安街2号");
        // Tapping text_default on the edit screen makes this address the default, which moves it
        // to row 0.
        tap(edit.findViewById(R.id.text_default));
        tap(edit.findViewById(R.id.btn_save));
        waitUntil(() -> "吴十".equals(textOf(row(list, 0), R.id.text_name))); // the default comes first
        assertEquals("北京市北京市东城区长安街2号 " + View.VISIBLE, textOf(row(list, 0), R.id.text_address) + " "
                + row(list, 0).findViewById(R.id.text_def).getVisibility());

        // Tapping the other row opens it for editing. title_right there deletes it after
        // confirmation, leaving one address.
        tap(row(list, 1));
        Activity old = next(manager);
        tap(old.findViewById(R.id.title_right));
        answer("确定删除该地址？", AlertDialog.BUTTON_POSITIVE);
        waitForToast("删除成功");
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
    }
}
