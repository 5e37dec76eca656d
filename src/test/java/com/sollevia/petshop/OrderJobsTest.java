/*
 * Runs order, payment, review, after-sale and "Me" list scenarios end to end through the app's
 * real activities under Robolectric, seeding and checking data with HTTP calls to the local shop
 * server through the Driver and CartJobsTest helpers. Each test makes a funded buyer with buyer()
 * and builds orders at a chosen stage with order(). It then opens screens with launch, detail or
 * tabList, acts on them with tap, answer and type, and waits on toasts, list counts or server
 * records. Accounts, orders and favourites persist on the shared server, so each test uses its own
 * phone number to keep its data apart.
 */
package com.sollevia.petshop;

import static com.sollevia.petshop.CartJobsTest.account;
import static com.sollevia.petshop.CartJobsTest.address;
import static com.sollevia.petshop.CartJobsTest.answer;
import static com.sollevia.petshop.CartJobsTest.get;
import static com.sollevia.petshop.CartJobsTest.inDialog;
import static com.sollevia.petshop.CartJobsTest.intent;
import static com.sollevia.petshop.CartJobsTest.map;
import static com.sollevia.petshop.MineJobsTest.sleep;
import static com.sollevia.petshop.CartJobsTest.record;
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
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.sollevia.petshop.view.activity.first.MoreEvaluateActivity;
import com.sollevia.petshop.view.activity.first.PayActivity;
import com.sollevia.petshop.view.activity.mine.AttentionActivity;
import com.sollevia.petshop.view.activity.mine.CouponListActivity;
import com.sollevia.petshop.view.activity.mine.MyCollectActivity;
import com.sollevia.petshop.view.activity.mine.MyEvaluateActivity;
import com.sollevia.petshop.view.activity.mine.MyShareActivity;
import com.sollevia.petshop.view.activity.mine.order.AfterSaleActivity;
import com.sollevia.petshop.view.activity.mine.order.OrderActivity;
import com.sollevia.petshop.view.activity.mine.order.OrderInfoActivity;
import com.sollevia.petshop.view.adapter.FragmentVPAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/** Jobs D: orders and after-sale, run through the app's screens on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    @Before
    @After
    public void closeScreens() {
        CartJobsTest.closeAll(); // screens left open answer later tests' events
    }

    /** An account with balance 500, pay password 123456 and a default address. */
    private static String buyer(String phone) {
        // The returned token authenticates every later API call made for this buyer.
        String token = account(phone, true);
        // The balance is written straight onto the server's user record, so tests can assert the
        // exact amount left after paying, e.g. 500 − 96 = 404 in D2.
        user(phone).addProperty("balance", 500);
        // The address must be the default one, because order() reads the id of the default address
        // when it builds the order.
        address(token, "郑一", phone, true);
        return token;
    }

    /**
     * Set-up: an order of one goods line made on the stand-in and taken to a stage (1 unpaid,
     * 2 paid, 3 shipped, 4 received); answers its record (id, subOrderNo).
     */
    private static JsonObject order(String token, int goodsId, String spec, double price, int storeId, int stage, String... coupon) {
        // The price and goodsId go as strings and num is fixed at 1, so each order has exactly one
        // unit of one goods line.
        JsonObject line = map("price", String.valueOf(price), "goodsId", String.valueOf(goodsId), "num", 1, "specification", spec);
        // Freight is 0 here, so the order money equals the price. Only the first optional coupon
        // is used, and an empty couponId means no coupon.
        JsonObject store = map("freight", 0, "remark", "", "storeId", storeId, "goodsList", Collections.singletonList(line),
                "couponId", coupon.length > 0 ? coupon[0] : "");
        // createOrder answers a payment id that is separate from the listed order's id. Balance
        // payment uses this payId, while remind and confirm use the id read from the list.
        int payId = Driver.api("/api/order/createOrder", token, map("integral", 0, "integralMoney", 0, "money", price,
                "userAddressId", get("/api/userAddress/getDefaultAddress", token).get("id").getAsInt(),
                "storeList", Collections.singletonList(store))).get("id").getAsInt();
        // Taking the first record of the status "1" list relies on the server listing newest
        // first, so this is the order just made.
        JsonObject made = get("/api/order/getOrderList", token, "status", "1").getAsJsonArray("records").get(0).getAsJsonObject();
        String id = made.get("id").getAsString();
        // The stages add up: stage 4 runs all three calls, stage 2 only the payment. The payPwd
        // value is sent exactly as the server's payment check receives it.
        if (stage > 1) get("/api/order/payOrderByBalance", token, "orderId", String.valueOf(payId), "payPwd", "e10adc3949ba59abbe56e057f20f883e");
        // After this reminder the server shows the order as awaiting receipt, which is the state
        // D3 asserts for stage 3.
        if (stage > 2) get("/api/order/remindDelivery", token, "orderId", id);
        if (stage > 3) get("/api/order/confirmOrder", token, "orderId", id);
        // The record was read before any stage call, so its status fields reflect an unpaid order.
        // Callers use only its id and subOrderNo.
        return made;
    }

    /** OrderInfoActivity as the order list opens it. */
    private static Activity detail(JsonObject order) {
        // The detail screen is keyed by subOrderNo rather than by the order id.
        Activity info = launch(OrderInfoActivity.class, intent(OrderInfoActivity.class).putExtra("orderNo", order.get("subOrderNo").getAsString()));
        // Waits until the layout is inflated and the order number is filled in, which means the
        // detail request has been answered.
        waitUntil(() -> info.findViewById(R.id.text_status) != null && !text(info, R.id.text_order_no).isEmpty());
        // A second request loads the points rule. Settling lets it answer before a test taps the
        // points row, which would otherwise read an unset rule.
        Driver.settle(); // and the points rule
        return info;
    }

    /** Pays on the pay screen by balance with the pay password. */
    private static void payByBalance(Activity pay) {
        // The balance method must be selected before the pay button, which then opens the password
        // dialog.
        tap(pay.findViewById(R.id.text_pay_ye));
        tap(pay.findViewById(R.id.btn_pay));
        ((TextView) inDialog(R.id.inputCodeView)).setText("123456");
        // Waiting for the success toast ensures the server has recorded the payment before callers
        // check balances or statuses.
        waitForToast("支付成功");
    }

    /** Picks a real small image as the picture picker hands it back, once the app has opened the picker. */
    static void pickPicture() throws java.io.IOException {
        // The picker hands results to a static listener that the app sets when it opens the
        // picker, so a non-null listener shows the picker has been opened.
        waitUntil(() -> PictureSelectionConfig.listener != null);
        File picture = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 8×8 bitmap compressed as PNG gives the upload real image bytes, which is why D5
            // can expect a stored name ending in .png.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(picture.getPath());
        // The path and the compressed path point at the same file, so the image exists whichever
        // one the app reads.
        media.setCompressPath(picture.getPath());
        PictureSelectionConfig.listener.onResult(new ArrayList<>(Collections.singletonList(media)));
        // Clearing the listener makes the next pickPicture call wait for a fresh opening of the
        // picker instead of reusing this one.
        PictureSelectionConfig.listener = null;
        Driver.idle();
    }

    /** The list of the tab showing (a tap on the tab title moves the pager). */
    private static RecyclerView tabList(Activity tabs, int tab) {
        ViewPager pager = tabs.findViewById(R.id.viewPager);
        // Settling first lets every page's load finish before the pager moves.
        Driver.settle(); // the user waits for the lists to load (a page's answer after its view is gone would crash it)
        pager.setCurrentItem(tab);
        Driver.idle();
        // After idling, the chosen fragment's view is expected to exist. FragmentVPAdapter.getItem
        // returns the fragment, and its list has the shared recyclerView id.
        return ((FragmentVPAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.recyclerView);
    }

    /** A pull-down on the list's refresh layout. */
    private static void pull(RecyclerView list) {
        // The list's direct parent is taken to be the pull-to-refresh layout.
        View layout = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        // A down at y 100 followed 300 ms later by an up at y 600 is a 500-pixel downward drag,
        // which triggers the refresh.
        layout.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        layout.onTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 600, 0));
        Driver.idle();
    }

    // -- D1 my orders

    @Test
    public void ordersByStatusAreCancelledPaidRemindedReceivedAndDeleted() {
        // Two unpaid orders are made in turn, 99 first and 29.9 second. Tab 1 of the order screen
        // lists unpaid orders.
        String token = buyer("13900040101");
        order(token, 101, "5kg", 99, 1, 1);
        order(token, 102, "200g", 29.9, 1, 1);
        Activity orders = launch(OrderActivity.class, intent(OrderActivity.class).putExtra("page", 1)); // the Me tab's 待付款
        RecyclerView unpaid = tabList(orders, 1);
        // Because the list is newest first, row 0 is the 29.9 order and row 1 is the 99 order.
        waitUntil(() -> unpaid.getAdapter().getItemCount() == 2); // newest first

        // The first attempt is declined to show that dismissing the question leaves the order in
        // place. The second confirms and cancels the 99 order in row 1.
        tap(row(unpaid, 1).findViewById(R.id.text_btn_left));
        answer("您确定要取消该订单吗？", AlertDialog.BUTTON_NEGATIVE); // changes one's mind: 取消
        tap(row(unpaid, 1).findViewById(R.id.text_btn_left));
        answer("您确定要取消该订单吗？", AlertDialog.BUTTON_POSITIVE);
        waitForToast("订单已取消");
        waitUntil(() -> unpaid.getAdapter().getItemCount() == 1);

        tap(row(unpaid, 0).findViewById(R.id.text_btn_right)); // 付款
        Activity pay = next(orders);
        assertEquals(PayActivity.class, pay.getClass());
        // After the cancel only the 29.9 order remains unpaid, so the pay screen shows its price.
        assertEquals("￥29.9", text(pay, R.id.text_price));
        payByBalance(pay);
        // Once paid, the order leaves the unpaid tab without a manual refresh.
        waitUntil(() -> unpaid.getAdapter().getItemCount() == 0);

        RecyclerView toShip = tabList(orders, 2);
        waitUntil(() -> toShip.getAdapter().getItemCount() == 1);
        assertEquals("提醒发货", textOf(row(toShip, 0), R.id.text_btn_right));
        tap(row(toShip, 0).findViewById(R.id.text_btn_right));
        waitForToast("已提醒商家发货");

        RecyclerView toReceive = tabList(orders, 3);
        // This tab's list may hold an answer from before the reminder, so a pull reloads it.
        pull(toReceive);
        waitUntil(() -> toReceive.getAdapter().getItemCount() == 1);
        tap(row(toReceive, 0).findViewById(R.id.text_btn_right));
        answer("您确定已经收到货了吗？", AlertDialog.BUTTON_POSITIVE);
        waitForToast("确认收货成功");
        waitUntil(() -> toReceive.getAdapter().getItemCount() == 0);

        RecyclerView all = tabList(orders, 0);
        pull(all);
        // Both orders appear here: the cancelled one is older and sits in row 1, while the
        // received order shows as awaiting review in row 0.
        waitUntil(() -> all.getAdapter().getItemCount() == 2 && "已取消".equals(textOf(row(all, 1), R.id.text_status)));
        assertEquals("待评价", textOf(row(all, 0), R.id.text_status));
        // On a cancelled row the right button deletes the order.
        tap(row(all, 1).findViewById(R.id.text_btn_right));
        answer("您确定要删除该订单吗？", AlertDialog.BUTTON_POSITIVE);
        waitForToast("订单已删除");
        waitUntil(() -> all.getAdapter().getItemCount() == 1);
        // The server's status "7" list must also report no orders, which checks the delete on the
        // server side as well as on screen.
        assertEquals(0, get("/api/order/getOrderList", token, "status", "7").get("total").getAsInt());
    }

    // -- D2 order detail

    @Test
    public void orderDetailCountsDownAndPaysWithPointsThenRemindsDelivery() {
        String phone = "13900040102", token = buyer(phone);
        user(phone).addProperty("integral", 300);
        JsonObject late = order(token, 102, "200g", 29.9, 1, 1);
        // Backdating by 8 h plus 1 s, i.e. 28,801,000 ms, puts this order just past the pay window
        // that the countdown below starts from.
        record("orders", "id", late.get("id").getAsString()).addProperty("addTime", System.currentTimeMillis() - 8 * 3600_000L - 1000); // ordered over 8 h ago
        // With freight 6 this order totals 29.9 + 6 = 35.9.
        record("orders", "id", late.get("id").getAsString()).addProperty("freight", 6); // goods 102's freight
        JsonObject order = order(token, 101, "5kg", 99, 1, 1);
        Activity info = detail(order);
        // Joining four texts lets one assertion check status, both buttons and the total together.
        assertEquals("待支付 取消订单 付款 ￥99.0", text(info, R.id.text_status) + " " + text(info, R.id.bottom_btn_left)
                + " " + text(info, R.id.bottom_btn_right) + " " + text(info, R.id.text_total_price));
        // A countdown starting at 07:59 means an 8-hour window from an order made just now. Only
        // the prefix is checked because the seconds keep moving.
        waitUntil(() -> text(info, R.id.text_content).startsWith("支付剩余时间：07:59:"));

        tap(info.findViewById(R.id.integral_layout)); // 300 points = 3 yuan, under 10% of 99
        // The total is traced as 99 − 3 = 96 once the points are applied.
        assertEquals("已使用积分300, 可以抵扣3元 ￥96.0", text(info, R.id.text_integral) + " " + text(info, R.id.text_total_price));
        // A second tap turns the points off again, restoring the full total.
        tap(info.findViewById(R.id.integral_layout));
        assertEquals("￥99.0", text(info, R.id.text_total_price));
        tap(info.findViewById(R.id.bottom_btn_right));
        Activity pay = next(info);
        assertEquals("￥99.0", text(pay, R.id.text_price)); // points turned off are not used
        // Closing the pay screen returns to the detail so the points can be turned back on.
        pay.finish();
        tap(info.findViewById(R.id.integral_layout));
        tap(info.findViewById(R.id.bottom_btn_right));
        Activity payLess = next(info);
        assertEquals("￥96.0", text(payLess, R.id.text_price));
        payByBalance(payLess);
        waitUntil(() -> "待发货".equals(text(info, R.id.text_status)));
        assertEquals(404, user(phone).get("balance").getAsDouble(), 0.001);
        // The balance is traced as 300 − 300 + 96: all the points are spent, then one point is
        // earned per yuan paid.
        assertEquals(96, user(phone).get("integral").getAsInt()); // 300 used, 96 earned
        // The order is now paid, so the same right button has become the delivery reminder.
        tap(info.findViewById(R.id.bottom_btn_right));
        waitForToast("已提醒商家发货");

        Activity old = detail(late);
        assertEquals("￥35.9", text(old, R.id.text_total_price)); // 29.9 and the freight, no coupon
        tap(old.findViewById(R.id.integral_layout));
        waitForToast("不满足积分抵扣条件"); // 96 points: under one yuan
        tap(old.findViewById(R.id.bottom_btn_right));
        // The backdated order is past its pay window, so payment is refused before any pay screen
        // opens.
        waitForToast("该订单购买已超时，请重新下单");
    }

    // -- D3 logistics, service voucher

    @Test
    public void shippedOrderShowsItsTrackAndAServiceOrderItsVoucher() {
        String token = buyer("13900040103");
        // Store 2 at stage 3 gives a goods order that is awaiting receipt.
        Activity info = detail(order(token, 104, "20支", 35, 2, 3));
        assertEquals("待收货 查看物流", text(info, R.id.text_status) + " " + text(info, R.id.bottom_btn_left));
        tap(info.findViewById(R.id.bottom_btn_left));
        Activity track = next(info);
        RecyclerView steps = track.findViewById(R.id.recyclerView);
        // The track screen loads two steps, and row 0 holds the latest one.
        waitUntil(() -> steps.getAdapter().getItemCount() == 2);
        assertEquals("快件已发出，运输中", textOf(row(steps, 0), R.id.content_tv));
        // The buttons on the detail screen stay usable while the track screen is open. Confirming
        // receipt moves the order to awaiting review.
        tap(info.findViewById(R.id.bottom_btn_right));
        answer("您确定已经收到货了吗？", AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> "待评价".equals(text(info, R.id.text_status)));

        // The order from store 3 is a service order, so after payment it shows as awaiting use
        // rather than awaiting shipment.
        Activity service = detail(order(token, 105, "小型犬", 68, 3, 2));
        assertEquals("待使用", text(service, R.id.text_status));
        View goods = row(service.findViewById(R.id.recyclerView), 0);
        assertEquals("去使用", textOf(goods, R.id.text_btn_right));
        tap(goods.findViewById(R.id.text_btn_right));
        Activity voucher = next(service);
        // The voucher code loads asynchronously and must be exactly eight digits.
        waitUntil(() -> text(voucher, R.id.text_code).matches("\\d{8}"));
        assertEquals("待使用 余额支付", text(voucher, R.id.text_status) + " " + text(voucher, R.id.text_pay_type));
        tap(voucher.findViewById(R.id.text_copy));
        waitForToast("复制成功");
        ClipboardManager clipboard = (ClipboardManager) voucher.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button must put exactly the shown code on the clipboard.
        assertEquals(text(voucher, R.id.text_code), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    // -- D4 review

    @Test
    public void aReviewWithStarsTextAndPictureShowsOnTheGoodsAndInMyReviews() throws Exception {
        String token = buyer("13900040104");
        // At stage 4 the order is received, so the detail offers a review.
        Activity info = detail(order(token, 110, "3个装", 19, 2, 4));
        assertEquals("去评价", text(info, R.id.bottom_btn_right));
        tap(info.findViewById(R.id.bottom_btn_right));
        Activity remain = next(info);
        RecyclerView goods = remain.findViewById(R.id.recyclerView);
        // Tapping the goods row opens the screen for writing its review.
        tap(row(goods, 0));
        Activity write = next(remain);
        // Submitting with no text is rejected before any request is sent.
        tap(write.findViewById(R.id.btn_commit));
        waitForToast("请输入评价内容");

        View stars = write.findViewById(R.id.ratingBar);
        long t = SystemClock.uptimeMillis();
        // With five stars, 0.7 of the bar's width falls in the fourth fifth. A single up event is
        // enough for the bar to set the rating.
        stars.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, stars.getWidth() * 0.7f, 1, 0)); // the fourth star
        assertEquals("4.0分", text(write, R.id.text_score));
        Driver.type(write, R.id.et_content, "小猫很喜欢");
        // A submit that fails without a network must leave the form filled so it can be sent
        // again.
        Driver.tapWithoutNetwork(write, R.id.btn_commit, "服务器异常"); // the review can't go, and can be sent again
        RecyclerView images = write.findViewById(R.id.rv_img);
        // Row 0 of the image grid is the add tile. After a picture is picked, the grid holds the
        // picture plus that tile.
        tap(row(images, 0).findViewById(R.id.imageView));
        pickPicture();
        waitUntil(() -> images.getAdapter().getItemCount() == 2);
        Driver.tapWithoutNetwork(write, R.id.btn_commit, "图片上传失败"); // nor its picture
        sleep();
        tap(write.findViewById(R.id.btn_commit));
        waitForToast("评价成功");
        // A successful review closes both the write screen and the list of remaining goods, and
        // the detail screen updates to completed.
        waitUntil(() -> write.isFinishing() && remain.isFinishing() && "已完成".equals(text(info, R.id.text_status)));

        Activity mine = launch(MyEvaluateActivity.class); // as the Me tab opens it
        RecyclerView reviews = mine.findViewById(R.id.recyclerView);
        waitUntil(() -> reviews.getAdapter().getItemCount() == 1);
        // The review's score is shown as a whole number, "4分", even though the write screen showed
        // "4.0分".
        assertEquals("小猫很喜欢 4分 逗猫玩具球", textOf(row(reviews, 0), R.id.text_content) + " "
                + textOf(row(reviews, 0), R.id.text_score) + " " + textOf(row(reviews, 0), R.id.text_goods_name));
        // The nested list inside the review row holds the one uploaded picture.
        assertEquals(1, ((RecyclerView) row(reviews, 0).findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        Activity all = launch(MoreEvaluateActivity.class, intent(MoreEvaluateActivity.class).putExtra("goodsId", "110"));
        ViewPager pager = all.findViewById(R.id.viewPager);
        waitUntil(() -> pager.getAdapter() != null);
        // Tab 3 is the with-pictures tab. The review is expected there because it carries a
        // picture.
        RecyclerView withPictures = tabList(all, 3); // 有图
        waitUntil(() -> withPictures.getAdapter().getItemCount() > 0);
        assertEquals("小猫很喜欢", textOf(row(withPictures, 0), R.id.text_content));
    }

    // -- D5 after-sale

    @Test
    public void aRefundRequestWithReasonContactAndPictureShowsOnTheOrder() throws Exception {
        String token = buyer("13900040105");
        // A paid order, at stage 2, offers after-sale on its goods row.
        Activity info = detail(order(token, 101, "5kg", 99, 1, 2));
        View goods = row(info.findViewById(R.id.recyclerView), 0);
        assertEquals("申请售后", textOf(goods, R.id.text_btn_right));
        tap(goods.findViewById(R.id.text_btn_right));
        tap(inDialog(R.id.text_btn1)); // refund
        Activity apply = next(info);
        assertEquals(AfterSaleActivity.class, apply.getClass());
        tap(apply.findViewById(R.id.btn_commit));
        // Submitting with no reason selected is rejected with a prompt.
        waitForToast("请选择退款理由");

        // The fourth tag in the flow layout is chosen as the reason.
        tap(((ViewGroup) apply.findViewById(R.id.tagFlowLayout)).getChildAt(3)); // 不想买
        Driver.type(apply, R.id.edit_content, "买重复了");
        Driver.type(apply, R.id.edit_username, "郑一");
        Driver.type(apply, R.id.edit_phone, "13900040105");
        Driver.tapWithoutNetwork(apply, R.id.btn_commit, "服务器异常"); // the request can't go, and can be sent again
        RecyclerView images = apply.findViewById(R.id.image_recycler);
        tap(row(images, 0).findViewById(R.id.imageView));
        pickPicture();
        waitUntil(() -> images.getAdapter().getItemCount() == 2);
        Driver.tapWithoutNetwork(apply, R.id.btn_commit, "图片上传失败"); // nor its picture
        sleep();
        tap(apply.findViewById(R.id.btn_commit));
        waitForToast("提交成功，等待商家处理");
        waitUntil(() -> apply.isFinishing() && "处理中".equals(text(info, R.id.text_status)));
        // The last deal the server holds is the request just sent.
        JsonObject deal = Driver.server().shop.deals.get(Driver.server().shop.deals.size() - 1);
        // Reason, note, type and contact are checked together. Type "1" is what the refund choice
        // in the dialog sends.
        assertEquals("不想买 买重复了 1 郑一", deal.get("reason").getAsString() + " " + deal.get("labels").getAsString()
                + " " + deal.get("type").getAsString() + " " + deal.get("userName").getAsString());
        String image = deal.get("img").getAsString();
        // The stored image must lie under the server's image path and keep the .png extension of
        // the picked file.
        assertTrue(image, image.startsWith("http://127.0.0.1:3303/petshop/image/") && image.endsWith(".png"));
    }

    // -- D6 my coupons, favourites, shares, follows

    private static String coupon(View row) {
        // A coupon's state text is split across three views, so they are joined for one
        // comparison.
        return textOf(row, R.id.btn_text2) + textOf(row, R.id.btn_text3) + textOf(row, R.id.btn_text4);
    }

    @Test
    public void myCouponsByStateFavouritesInSixTabsShareRecordsAndFollows() {
        String token = buyer("13900040106");
        get("/api/coupon/receive", token, "couponId", "1");
        get("/api/coupon/receive", token, "couponId", "2");
        // Coupon 2 is applied to this paid order, which moves it to the used list, while coupon 1
        // stays unused.
        order(token, 101, "5kg", 99, 1, 2, "2"); // the 5 yuan coupon is used
        // Three goods, one store and two graphics are collected, and one goods clock-in is
        // recorded, giving every favourites tab and the share list data.
        for (String goods : new String[]{"101", "107", "105"}) get("/api/goods/collectGoods", token, "goodsId", goods, "type", "1");
        get("/api/store/collectStore", token, "storeId", "1", "type", "1");
        get("/api/graphic/collectGraphic", token, "graphicId", "1", "type", "1"); // an article
        get("/api/graphic/collectGraphic", token, "graphicId", "3", "type", "1"); // a video
        get("/api/clockIn/clockInGoods", token, "type", "1", "goodsId", "109");

        Activity coupons = launch(CouponListActivity.class); // each screen as the Me tab opens it
        RecyclerView unused = tabList(coupons, 0);
        // Only coupon 1 remains unused.
        waitUntil(() -> unused.getAdapter().getItemCount() == 1);
        assertEquals("已领取", coupon(row(unused, 0)));
        RecyclerView used = tabList(coupons, 1);
        waitUntil(() -> used.getAdapter().getItemCount() == 1);
        assertEquals("已使用", coupon(row(used, 0)));
        RecyclerView expired = tabList(coupons, 2);
        // The adapter may still be null while the expired tab loads, so it is checked before the
        // empty count.
        waitUntil(() -> expired.getAdapter() != null && ((RecyclerView.Adapter<?>) expired.getAdapter()).getItemCount() == 0);

        Activity favourites = launch(MyCollectActivity.class);
        // Each of the six favourites tabs must hold exactly one entry. They are visited from last
        // to first so every page gets loaded.
        for (int tab = 5; tab >= 0; tab--) {
            RecyclerView kind = tabList(favourites, tab);
            waitUntil(() -> kind.getAdapter().getItemCount() == 1);
        }
        // Tab 0's single entry opens the goods screen for goods 101.
        tap(row(tabList(favourites, 0), 0));
        Activity goods = next(favourites);
        assertEquals("101", goods.getIntent().getStringExtra("goodsId"));

        Activity shares = launch(MyShareActivity.class);
        RecyclerView records = shares.findViewById(R.id.recyclerView);
        waitUntil(() -> records.getAdapter().getItemCount() == 1);
        // The clock-in for goods 109 shows as one record of one day.
        assertEquals("幼犬奶糕粮 1", textOf(row(records, 0), R.id.text_name) + " " + textOf(row(records, 0), R.id.text_days));
        tap(row(records, 0));
        assertEquals("109", next(shares).getIntent().getStringExtra("goodsId"));

        get("/api/graphic/graphicFocusOn", token, "storeId", "2", "type", "1"); // 关注 on one of its articles
        // Following store 2 through one of its articles makes it the only shop listed here.
        Activity follows = launch(AttentionActivity.class);
        RecyclerView shops = follows.findViewById(R.id.rv_user);
        waitUntil(() -> shops.getAdapter().getItemCount() == 1);
        assertEquals("喵喵生活馆", textOf(row(shops, 0), R.id.text_name));
        // A search for "汪星" matches no followed name, while the two words "生活" and "喵喵" both
        // appear in the followed shop's name, so it stays listed.
        for (String words : new String[]{"汪星", "生活 喵喵"}) { // the search keeps names holding every word
            Driver.type(follows, R.id.et_search, words);
            ((TextView) follows.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            // The loop variable is a fresh final per iteration, so the lambda reads this round's
            // words.
            waitUntil(() -> shops.getAdapter().getItemCount() == (words.startsWith("汪") ? 0 : 1));
        }
        get("/api/graphic/graphicFocusOn", token, "storeId", "2", "type", "2"); // 取消关注
        // A fresh screen is launched after the unfollow so its list comes from a new request.
        RecyclerView none = launch(AttentionActivity.class).findViewById(R.id.rv_user);
        // The list is settled first and then checked with a plain assertion, because a wait for
        // zero could pass before the list has loaded.
        Driver.settle();
        assertEquals(0, none.getAdapter().getItemCount());
    }
}
