package com.sollevia.petshop;

import static com.sollevia.petshop.CartJobsTest.account;
import static com.sollevia.petshop.CartJobsTest.address;
import static com.sollevia.petshop.CartJobsTest.answer;
import static com.sollevia.petshop.CartJobsTest.get;
import static com.sollevia.petshop.CartJobsTest.inDialog;
import static com.sollevia.petshop.CartJobsTest.map;
import static com.sollevia.petshop.CartJobsTest.pause;
import static com.sollevia.petshop.CartJobsTest.row;
import static com.sollevia.petshop.CartJobsTest.textOf;
import static com.sollevia.petshop.CartJobsTest.user;
import static com.sollevia.petshop.Driver.launch;
import static com.sollevia.petshop.Driver.next;
import static com.sollevia.petshop.Driver.tap;
import static com.sollevia.petshop.Driver.text;
import static com.sollevia.petshop.Driver.waitForToast;
import static com.sollevia.petshop.Driver.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.sollevia.petshop.view.activity.first.PayActivity;
import com.sollevia.petshop.view.activity.mine.order.OrderActivity;
import com.sollevia.petshop.view.activity.mine.order.OrderInfoActivity;
import com.sollevia.petshop.view.adapter.FragmentVPAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** Jobs D: orders and after-sale, run through the app's screens on the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tencent.mm.opensdk") // its classes lack stack map frames; instrumenting computes them
public class OrderJobsTest {

    /** An account with balance 500, pay password 123456 and a default address. */
    private static String buyer(String phone) {
        String token = account(phone, true);
        user(phone).addProperty("balance", 500);
        address(token, "郑一", phone, true);
        return token;
    }

    /**
     * Set-up: an order of one goods line made on the stand-in and taken to a stage (1 unpaid,
     * 2 paid, 3 shipped, 4 received); answers its record (id, subOrderNo).
     */
    private static JsonObject order(String token, int goodsId, String spec, double price, int storeId, int stage) {
        JsonObject line = map("price", String.valueOf(price), "goodsId", String.valueOf(goodsId), "num", 1, "specification", spec);
        JsonObject store = map("freight", 0, "remark", "", "storeId", storeId, "goodsList", Collections.singletonList(line));
        int payId = Driver.api("/api/order/createOrder", token, map("integral", 0, "integralMoney", 0, "money", price,
                "userAddressId", get("/api/userAddress/getDefaultAddress", token).get("id").getAsInt(),
                "storeList", Collections.singletonList(store))).get("id").getAsInt();
        JsonObject made = get("/api/order/getOrderList", token, "status", "1").getAsJsonArray("records").get(0).getAsJsonObject();
        String id = made.get("id").getAsString();
        if (stage > 1) get("/api/order/payOrderByBalance", token, "orderId", String.valueOf(payId), "payPwd", "e10adc3949ba59abbe56e057f20f883e");
        if (stage > 2) get("/api/order/remindDelivery", token, "orderId", id);
        if (stage > 3) get("/api/order/confirmOrder", token, "orderId", id);
        return made;
    }

    /** OrderInfoActivity as the order list opens it. */
    private static Activity detail(JsonObject order) {
        Activity info = launch(OrderInfoActivity.class, intent(OrderInfoActivity.class).putExtra("orderNo", order.get("subOrderNo").getAsString()));
        waitUntil(() -> info.findViewById(R.id.text_status) != null && !text(info, R.id.text_order_no).isEmpty());
        return info;
    }

    /** Pays on the pay screen by balance with the pay password. */
    private static void payByBalance(Activity pay) {
        tap(pay.findViewById(R.id.text_pay_ye));
        tap(pay.findViewById(R.id.btn_pay));
        ((TextView) inDialog(R.id.inputCodeView)).setText("123456");
        waitForToast("支付成功");
    }

    /** The stand-in's record of an order (read, or aged in set-up). */
    @SuppressWarnings("unchecked")
    private static JsonObject kept(JsonObject order) {
        try {
            java.lang.reflect.Field orders = shopserver.Shop.class.getDeclaredField("orders");
            orders.setAccessible(true);
            for (JsonObject o : (java.util.List<JsonObject>) orders.get(Driver.server().shop)) {
                if (o.get("id").getAsInt() == order.get("id").getAsInt()) return o;
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no order " + order);
    }

    /** The list of the order tab showing (a tap on the tab title moves the pager). */
    private static RecyclerView orderTab(Activity orders, int tab) {
        ViewPager pager = orders.findViewById(R.id.viewPager);
        pager.setCurrentItem(tab);
        Driver.idle();
        return ((FragmentVPAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.recyclerView);
    }

    /** A pull-down on the list's refresh layout. */
    private static void pull(RecyclerView list) {
        View layout = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        layout.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        layout.onTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 600, 0));
        Driver.idle();
    }

    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    // ---------------------------------------------------------------- D1 my orders

    @Test
    public void ordersByStatusAreCancelledPaidRemindedReceivedAndDeleted() {
        String token = buyer("13900040101");
        order(token, 101, "5kg", 99, 1, 1);
        order(token, 102, "200g", 29.9, 1, 1);
        Activity orders = launch(OrderActivity.class, intent(OrderActivity.class).putExtra("page", 1)); // the Me tab's 待付款
        RecyclerView unpaid = orderTab(orders, 1);
        waitUntil(() -> unpaid.getAdapter().getItemCount() == 2); // newest first

        tap(row(unpaid, 1).findViewById(R.id.text_btn_left));
        answer("您确定要取消该订单吗？", AlertDialog.BUTTON_NEGATIVE); // changes one's mind: 取消
        tap(row(unpaid, 1).findViewById(R.id.text_btn_left));
        answer("您确定要取消该订单吗？", AlertDialog.BUTTON_POSITIVE);
        waitForToast("订单已取消");
        waitUntil(() -> unpaid.getAdapter().getItemCount() == 1);

        tap(row(unpaid, 0).findViewById(R.id.text_btn_right)); // 付款
        Activity pay = next(orders);
        assertEquals(PayActivity.class, pay.getClass());
        assertEquals("￥29.9", text(pay, R.id.text_price));
        payByBalance(pay);
        waitUntil(() -> unpaid.getAdapter().getItemCount() == 0);

        RecyclerView toShip = orderTab(orders, 2);
        waitUntil(() -> toShip.getAdapter().getItemCount() == 1);
        assertEquals("提醒发货", textOf(row(toShip, 0), R.id.text_btn_right));
        tap(row(toShip, 0).findViewById(R.id.text_btn_right));
        waitForToast("已提醒商家发货");

        RecyclerView toReceive = orderTab(orders, 3);
        pull(toReceive);
        waitUntil(() -> toReceive.getAdapter().getItemCount() == 1);
        tap(row(toReceive, 0).findViewById(R.id.text_btn_right));
        answer("您确定已经收到货了吗？", AlertDialog.BUTTON_POSITIVE);
        waitForToast("确认收货成功");
        waitUntil(() -> toReceive.getAdapter().getItemCount() == 0);

        RecyclerView all = orderTab(orders, 0);
        pull(all);
        waitUntil(() -> all.getAdapter().getItemCount() == 2 && "已取消".equals(textOf(row(all, 1), R.id.text_status)));
        assertEquals("待评价", textOf(row(all, 0), R.id.text_status));
        tap(row(all, 1).findViewById(R.id.text_btn_right));
        answer("您确定要删除该订单吗？", AlertDialog.BUTTON_POSITIVE);
        waitForToast("订单已删除");
        waitUntil(() -> all.getAdapter().getItemCount() == 1);
        assertEquals(0, get("/api/order/getOrderList", token, "status", "7").get("total").getAsInt());
    }

    // ---------------------------------------------------------------- D2 order detail

    @Test
    public void orderDetailCountsDownAndPaysWithPointsThenRemindsDelivery() {
        String phone = "13900040102", token = buyer(phone);
        user(phone).addProperty("integral", 300);
        JsonObject late = order(token, 102, "200g", 29.9, 1, 1);
        kept(late).addProperty("addTime", System.currentTimeMillis() - 8 * 3600_000L - 1000); // ordered over 8 h ago
        JsonObject order = order(token, 101, "5kg", 99, 1, 1);
        Activity info = detail(order);
        assertEquals("待支付 取消订单 付款 ￥99.0", text(info, R.id.text_status) + " " + text(info, R.id.bottom_btn_left)
                + " " + text(info, R.id.bottom_btn_right) + " " + text(info, R.id.text_total_price));
        waitUntil(() -> text(info, R.id.text_content).startsWith("支付剩余时间：07:59:"));

        tap(info.findViewById(R.id.integral_layout)); // 300 points = 3 yuan, under 10% of 99
        assertEquals("已使用积分300, 可以抵扣3元 ￥96.0", text(info, R.id.text_integral) + " " + text(info, R.id.text_total_price));
        tap(info.findViewById(R.id.integral_layout));
        assertEquals("￥99.0", text(info, R.id.text_total_price));
        tap(info.findViewById(R.id.bottom_btn_right));
        Activity pay = next(info);
        assertEquals("￥99.0", text(pay, R.id.text_price)); // points turned off are not used
        pay.finish();
        tap(info.findViewById(R.id.integral_layout));
        tap(info.findViewById(R.id.bottom_btn_right));
        Activity payLess = next(info);
        assertEquals("￥96.0", text(payLess, R.id.text_price));
        payByBalance(payLess);
        waitUntil(() -> "待发货".equals(text(info, R.id.text_status)));
        assertEquals(404, user(phone).get("balance").getAsDouble(), 0.001);
        assertEquals(96, user(phone).get("integral").getAsInt()); // 300 used, 96 earned
        tap(info.findViewById(R.id.bottom_btn_right));
        waitForToast("已提醒商家发货");

        Activity old = detail(late);
        tap(old.findViewById(R.id.integral_layout));
        waitForToast("不满足积分抵扣条件"); // 96 points: under one yuan
        tap(old.findViewById(R.id.bottom_btn_right));
        waitForToast("该订单购买已超时，请重新下单");
    }
}
