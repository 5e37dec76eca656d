/*
 * Drives the goods detail, its reviews, the report screen, the shop home, promotions and
 * fixed-content screens under Robolectric on a phone-sized screen. Most tests log in a new user,
 * launch MainActivity and open a detail through openGoods, which goes from home pager page to list
 * row to the next screen. From there they tap through sheets taken from
 * ShadowDialog.getLatestDialog and check toasts, texts and started intents. Set-up that no app
 * screen offers goes straight to the server: get issues GETs, Driver.api issues POSTs, and setUser
 * writes a user's field by reflection. The helpers at the end find pager pages through the adapter
 * and find rows by the text they show.
 */
package com.sollevia.petshop;

import static com.sollevia.petshop.BrowseJobsTest.find;
import static com.sollevia.petshop.BrowseJobsTest.logInNew;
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
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sollevia.petshop.utils.ComMethod;
import com.sollevia.petshop.view.activity.ChatActivity;
import com.sollevia.petshop.view.activity.ConfirmOrderActivity;
import com.sollevia.petshop.view.activity.MainActivity;
import com.sollevia.petshop.view.activity.VideoViewActivity;
import com.sollevia.petshop.view.activity.first.ActivityGoodsActivity;
import com.sollevia.petshop.view.activity.first.ClinicActivity;
import com.sollevia.petshop.view.activity.first.ConfirmShareActivity;
import com.sollevia.petshop.view.activity.first.GroupBookingActivity;
import com.sollevia.petshop.view.activity.first.GroupBookingInfoActivity;
import com.sollevia.petshop.view.activity.first.LivingBodyInfoActivity;
import com.sollevia.petshop.view.activity.first.SeckillInfoActivity;
import com.sollevia.petshop.view.activity.first.ShareClockInfoActivity;
import com.sollevia.petshop.view.activity.first.ShopInfoActivity;
import com.sollevia.petshop.view.activity.first.SingleConfirmOrderActivity;
import com.sollevia.petshop.view.activity.first.GoodsInfoActivity;
import com.sollevia.petshop.view.activity.first.MoreEvaluateActivity;
import com.sollevia.petshop.view.activity.first.PhotoViewActivity;
import com.sollevia.petshop.view.activity.first.ReportActivity;
import com.sollevia.petshop.view.custom.tabhost.XFragmentTabHost;
import com.youth.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import shopserver.Shop;

/** Browse and buy, second half: goods detail, reviews, report, shop home, viewers, fixed screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp") // a phone-sized screen: the shop page leaves its goods pager no room on the default one
public class GoodsJobsTest {

    /** B8: a plain goods item from the home tab: spec and quantity, add to cart, buy now. */
    @Test
    public void goodsDetailCartAndBuy() {
        // Each test logs in its own phone number, so carts, collects and groups are kept apart per
        // test.
        logInNew("13900030001");
        MainActivity main = launch(MainActivity.class);
        GoodsInfoActivity info = (GoodsInfoActivity) openGoods(main, "成犬全价狗粮");
        // Waits for the first review to be shown before the review count is read.
        waitUntil(() -> MineJobsTest.shows(info, R.id.comment_content, "狗狗很爱吃"));
        assertEquals("商品评价(1)", text(info, R.id.text_comment_num));

        tap(info.findViewById(R.id.size_layout));
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Child 1 of the flow layout is the second spec, and btn_add raises the quantity from 1 to
        // 2. That gives the spec line "10kg  数量x2" and the price 199.0.
        tap(((ViewGroup) sheet.findViewById(R.id.tab_flow_layout)).getChildAt(1));
        tap(sheet.findViewById(R.id.btn_add));
        tap(sheet.findViewById(R.id.btn_ok));
        assertEquals("10kg  数量x2", text(info, R.id.text_spec));
        assertEquals("199.0", text(info, R.id.text_price));

        // Add-to-cart opens the spec sheet again, and its ok button confirms the choice already
        // made.
        tap(info.findViewById(R.id.text_add_car));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        waitForToast("加入购物车成功");
        // The cart button starts MainActivity and the main screen moves to tab 3. The cart
        // fragment is found by its title tag and polled until it shows the spec and the quantity.
        tap(info.findViewById(R.id.btn_shopping_car));
        assertEquals(MainActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        waitUntil(() -> main.<XFragmentTabHost>findViewById(R.id.main_tabHost).getCurrentTab() == 3);
        Fragment cart = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("购物车");
        waitUntil(() -> cart.getView() != null && shows(cart.getView(), "规格：10kg") && shows(cart.getView(), "x2"));

        // Buy-now goes through the same sheet and starts ConfirmOrderActivity, which must show
        // quantity 2 and a total of 199.0.
        tap(info.findViewById(R.id.text_go_buy));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        Activity confirm = next(info);
        assertEquals(ConfirmOrderActivity.class, confirm.getClass());
        waitUntil(() -> shows(confirm.getWindow().getDecorView(), "数量：2") && shows(confirm.getWindow().getDecorView(), "￥199.0"));
    }

    /** B8: collect (kept by the server), claim a coupon, the share sheet from the menu, chat with the shop. */
    @Test
    public void goodsDetailCollectCouponShareChat() {
        logInNew("13900030008");
        GoodsInfoActivity info = (GoodsInfoActivity) openGoods(launch(MainActivity.class), "成犬全价狗粮");
        // The collect view can be missing until the detail has loaded, so the test waits for it to
        // be found.
        waitUntil(() -> info.findViewById(R.id.text_collect) != null);
        tap(info.findViewById(R.id.text_collect));
        waitForToast("收藏成功");
        assertEquals("已收藏", text(info, R.id.text_collect));
        // A second detail launched with the same intent reads the collect state from the server.
        // Cancelling it there shows that the server keeps the state in both directions.
        GoodsInfoActivity again = launch(GoodsInfoActivity.class, info.getIntent());
        waitUntil(() -> MineJobsTest.shows(again, R.id.text_collect, "已收藏"));
        tap(again.findViewById(R.id.text_collect));
        waitForToast("取消收藏");
        assertEquals("收藏", text(again, R.id.text_collect));

        // In the coupon sheet, tapChild waits for the row showing "满减券" and taps that row's claim
        // button.
        tap(info.findViewById(R.id.coupon_layout));
        RecyclerView coupons = ShadowDialog.getLatestDialog().findViewById(R.id.rv_list);
        tapChild(coupons, "满减券", R.id.btn_layout);
        waitForToast("领取成功");
        waitUntil(() -> info.getMCouponList().get(0).getReceive()); // the list is loaded again
        tap(info.findViewById(R.id.coupon_layout));
        // Reopening the sheet shows the refetched list, where the claimed coupon's btn_text3 reads
        // "使".
        RecyclerView held = ShadowDialog.getLatestDialog().findViewById(R.id.rv_list);
        waitUntil(() -> row(held, "满减券") != null);
        assertEquals("使", ((TextView) row(held, "满减券").findViewById(R.id.btn_text3)).getText().toString());

        // The title menu's popup item tv_1 opens the share sheet. The text_wx target ends in the
        // "请安装微信" toast, and after reopening the sheet the text_qq target succeeds and records one
        // share day.
        tap(info.findViewById(R.id.title_menu));
        tap(info.getMPopupWindow().getContentView().findViewById(R.id.tv_1));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.text_wx));
        waitForToast("请安装微信");
        tap(info.findViewById(R.id.title_menu));
        tap(info.getMPopupWindow().getContentView().findViewById(R.id.tv_1));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.text_qq));
        waitForToast("分享成功，已连续分享1天");

        // The shop chat from the detail only starts an intent. Its targetId 901 and its resolution
        // to ChatActivity are checked without launching it.
        tap(info.findViewById(R.id.text_msg));
        Intent chat = shadowOf(info).getNextStartedActivity();
        assertEquals("901", chat.getData().getQueryParameter("targetId"));
        assertEquals(ChatActivity.class.getName(), info.getPackageManager().resolveActivity(chat, 0).activityInfo.name);
    }

    /** B8 rules: a joined group buy refuses a second join and can be cancelled; promotion specs are fixed; quantity stays >= 1. */
    @Test
    public void groupGoodsRules() throws Exception {
        // Goods 110's group needs two members. If buyNumber is already above 0, this extra account
        // joins to fill the waiting group, so the next join starts a new one at 1 of 2.
        String other = "13900030012", otherToken = logInNew(other);
        if (get("/api/goods/getGoodsInfoById?goodsId=110", otherToken).getAsJsonObject()
                .getAsJsonObject("activityInfo").get("buyNumber").getAsInt() > 0) {
            joinGroup(other, otherToken); // another test's group waits for its second member: complete it
        }
        // This user joins and pays, leaving one group at "(1/2)" for the detail to show.
        joinGroup("13900030002", logInNew("13900030002"));

        MainActivity main = launch(MainActivity.class);
        waitUntil(() -> main.findViewById(R.id.layout_group_booking2).getVisibility() == View.INVISIBLE); // one group on
        tap(main.findViewById(R.id.layout_group_booking1));
        GoodsInfoActivity info = (GoodsInfoActivity) next(main);
        waitUntil(() -> MineJobsTest.shows(info, R.id.btn_bottom_right, "(1/2)拼团中"));
        assertEquals("拼团价", text(info, R.id.text_activity_type));
        // A second join by the same user is refused with a toast.
        tap(info.findViewById(R.id.btn_bottom_right));
        waitForToast("您已参加了该拼团");

        tap(info.findViewById(R.id.size_layout));
        Dialog sheet = ShadowDialog.getLatestDialog();
        // At quantity 1, btn_sub leaves it at 1, which is the lower bound.
        tap(sheet.findViewById(R.id.btn_sub));
        assertEquals("1", textIn(sheet, R.id.text_num));
        // Picking spec 0 on a promotion item is refused. The sheet is dismissed so that the next
        // getLatestDialog returns the cancel prompt.
        tap(((ViewGroup) sheet.findViewById(R.id.tab_flow_layout)).getChildAt(0));
        waitForToast("活动商品不能选择其他规格哦~");
        sheet.dismiss();

        // Confirming the cancel prompt refunds to the balance. The right button then reads "去拼团"
        // again and the left button is gone.
        tap(info.findViewById(R.id.btn_bottom_left));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您确定要取消拼团吗？", shadowOf(ask).getMessage().toString());
        tap(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        waitForToast("已取消拼团，款项已退回余额");
        waitUntil(() -> MineJobsTest.shows(info, R.id.btn_bottom_right, "去拼团"));
        assertEquals(View.GONE, info.findViewById(R.id.btn_bottom_left).getVisibility());
    }

    /** B8, share-clock goods from the home teaser: share from the bottom button (QQ zone) clocks in, then "get goods". */
    @Test
    public void shareClockGoods() {
        // The token is kept for the address set-up that follows once the confirm screen is open.
        String token = logInNew("13900030007");
        MainActivity main = launch(MainActivity.class);
        waitUntil(() -> main.findViewById(R.id.layout_share_clock2).getVisibility() == View.INVISIBLE); // one share goods on
        tap(main.findViewById(R.id.layout_share_clock1));
        GoodsInfoActivity info = (GoodsInfoActivity) next(main);
        waitUntil(() -> MineJobsTest.shows(info, R.id.btn_bottom, "去分享"));
        assertEquals("连续分享1天获得", text(info, R.id.text_all_share));
        // The bottom button opens the share sheet. The text_kj target clocks the first day, after
        // which the button turns into "获取商品".
        tap(info.findViewById(R.id.btn_bottom));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.text_kj));
        waitForToast("分享成功，已连续分享1天");
        waitUntil(() -> MineJobsTest.shows(info, R.id.btn_bottom, "获取商品"));
        tap(info.findViewById(R.id.btn_bottom));
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The claim sheet hides num_layout, so no quantity can be chosen for share-clock goods.
        assertEquals(View.GONE, sheet.findViewById(R.id.num_layout).getVisibility());
        tap(sheet.findViewById(R.id.btn_ok));
        Activity confirm = next(info);
        assertEquals(ConfirmShareActivity.class, confirm.getClass());
        waitUntil(() -> MineJobsTest.shows(confirm, R.id.text_store_name, "汪星人宠物店"));
        // no default address: the prompt opens the address choice, and the chosen address claims the goods
        waitUntil(() -> confirm.findViewById(R.id.empty_address).getVisibility() == View.VISIBLE);
        // The address is created on the server only after the empty state has shown. The address
        // list opened next therefore has it as row 0.
        CartJobsTest.address(token, "钱七", "13900030007", false);
        tap(confirm.findViewById(R.id.empty_address));
        Activity addresses = next(confirm);
        // Picking row 0 and going back must fill the confirm screen with that address's name.
        tap(CartJobsTest.row(addresses.findViewById(R.id.recyclerView), 0));
        CartJobsTest.backTo(confirm, addresses);
        assertEquals("钱七", text(confirm, R.id.text_name));
        tap(confirm.findViewById(R.id.btn_commit));
        waitForToast("领取成功，等待商家发货");
    }

    /** A new user with money and an address joins the group buy of goods 110 and pays (set-up). */
    static void joinGroup(String phone, String token) throws Exception {
        // Balance 100 and the pay password are written by reflection, since the server has no path
        // for them.
        setUser(phone, "balance", 100);
        setUser(phone, "payPassword", ComMethod.stringToMd5("123456"));
        JsonObject address = new JsonObject();
        // Every address field is set to the same sample text, except userPhone, which is the
        // user's phone.
        for (String k : new String[]{"address", "addressDetails", "userName", "userPhone"}) {
            address.addProperty(k, k.equals("userPhone") ? phone : "北京市 示例路");
        }
        api("/api/userAddress/editorAddress", token, address);
        // The order must come after the address, because getPayOrderInfo needs the address id.
        // Payment comes last, by balance with the MD5 of the same password.
        String addressId = get("/api/userAddress/getUserAddressList", token).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString();
        String order = get("/api/groupBuy/getPayOrderInfo?goodsId=110&remark=&specification=3&userAddressId=" + addressId, token)
                .getAsJsonObject().get("id").getAsString();
        get("/api/order/payOrderByBalance?orderId=" + order + "&payPwd=" + ComMethod.stringToMd5("123456"), token);
    }

    /** B9 and the photo viewer (B12): all reviews by type from the detail; a review's picture opens full screen. */
    @Test
    public void reviewsByTypeAndPhoto() {
        logInNew("13900030003");
        Activity info = openGoods(launch(MainActivity.class), "成犬全价狗粮");
        waitUntil(() -> info.findViewById(R.id.text_query_evaluate) != null);
        tap(info.findViewById(R.id.text_query_evaluate));
        Activity reviews = next(info);
        assertEquals(MoreEvaluateActivity.class, reviews.getClass());
        View root = reviews.getWindow().getDecorView();
        // The tab titles carry counts once the reviews have loaded, for example "全部(1)" and
        // "差评(0)".
        waitUntil(() -> find(root, "全部(1)") != null && find(root, "差评(0)") != null);
        assertTrue(find(root, "好评(1)") != null && find(root, "有图(1)") != null);
        ViewPager pager = reviews.findViewById(R.id.viewPager);
        RecyclerView all = list(pager, 0);
        tapChild(all, "狗狗很爱吃", 0);
        // tapChild with id 0 waits for the row and taps it. Its score must then read "5分".
        assertEquals("5分", textIn(row(all, "狗狗很爱吃"), R.id.text_score));

        // Tapping the "差评(0)" title moves the pager to item 2. settle lets its load finish, so a
        // count of 0 means it really is empty.
        tap(find(root, "差评(0)"));
        assertEquals(2, pager.getCurrentItem());
        waitUntil(() -> list(pager, 2) != null);
        Driver.settle();
        assertEquals(0, list(pager, 2).getAdapter().getItemCount());

        tap(find(root, "有图(1)"));
        // Page 3 holds the reviews with pictures. The review's image grid has one cell, and
        // tapping it opens the photo viewer with the picture's URL.
        RecyclerView pictures = list(pager, 3);
        waitUntil(() -> row(pictures, "狗狗很爱吃") != null);
        RecyclerView grid = row(pictures, "狗狗很爱吃").findViewById(R.id.rv_image);
        waitUntil(() -> grid.getChildCount() == 1);
        tap(grid.getChildAt(0));
        Activity photo = next(reviews);
        assertEquals(PhotoViewActivity.class, photo.getClass());
        assertEquals("http://127.0.0.1:3303/img/r1.png", photo.getIntent().getStringExtra("path"));
        // Tapping the full-screen photo closes the viewer.
        tap(photo.findViewById(R.id.image_photo));
        assertTrue(photo.isFinishing());
    }

    /** B10: report a goods item with a picture from the picker; the picture goes to storage, the report to the server. */
    @Test
    public void reportWithPicture() throws Exception {
        logInNew("13900030004");
        GoodsInfoActivity info = (GoodsInfoActivity) openGoods(launch(MainActivity.class), "风干牛肉粒");
        waitUntil(() -> info.findViewById(R.id.title_menu) != null);
        tap(info.findViewById(R.id.title_menu));
        tap(info.getMPopupWindow().getContentView().findViewById(R.id.tv_2));
        Activity report = next(info);
        assertEquals(ReportActivity.class, report.getClass());
        // An empty report is refused before anything is sent.
        tap(report.findViewById(R.id.tv_submit));
        waitForToast("请输入举报内容");

        Driver.type(report, R.id.et_content, "图片与实物不符");
        Driver.tapWithoutNetwork(report, R.id.tv_submit, "服务器异常"); // the report can't go, and can be sent again
        // The image list has one child before the pick and two after it.
        RecyclerView images = report.findViewById(R.id.rv_img);
        waitUntil(() -> images.getChildCount() == 1);
        tap(images.getChildAt(0).findViewById(R.id.imageView));
        OrderJobsTest.pickPicture();
        waitUntil(() -> images.getChildCount() == 2);
        Driver.tapWithoutNetwork(report, R.id.tv_submit, "图片上传失败"); // nor its picture

        // The wait of just over a second lets rxClick accept another tap on the same submit
        // button.
        Thread.sleep(1100);
        tap(report.findViewById(R.id.tv_submit));
        waitForToast("举报成功");
        assertTrue(report.isFinishing());
        // The last report in the server's list is this one. Its image URL must point to an
        // uploaded PNG under the server's image path.
        JsonObject kept = Driver.server().shop.reports.get(Driver.server().shop.reports.size() - 1);
        assertEquals("图片与实物不符", kept.get("content").getAsString());
        assertEquals("102", kept.get("goodsId").getAsString());
        String image = kept.get("images").getAsString();
        assertTrue(image, image.startsWith("http://127.0.0.1:3303/petshop/image/") && image.endsWith(".png"));
    }

    /** B11: shop home from a detail: info, goods per type with sort, collect kept, call; its promotions in four tabs. */
    @Test
    public void shopHomeAndPromotions() throws Exception {
        logInNew("13900030005");
        Activity info = openGoods(launch(MainActivity.class), "成犬全价狗粮");
        waitUntil(() -> info.findViewById(R.id.btn_go_shop) != null);
        tap(info.findViewById(R.id.btn_go_shop));
        Activity shop = next(info);
        assertEquals(ShopInfoActivity.class, shop.getClass());
        waitUntil(() -> MineJobsTest.shows(shop, R.id.text_name, "汪星人宠物店"));
        assertEquals("汪星人宠物店", text(shop, R.id.title_title));
        assertEquals("5分", text(shop, R.id.text_score));
        ViewPager pager = shop.findViewById(R.id.viewPager);
        View tabs = shop.findViewById(R.id.tabLayout);
        waitUntil(() -> find(tabs, "全部") != null && find(tabs, "零食用品") != null);
        // Page 0 must have all 4 goods and at least one laid-out row before child 0 is read.
        waitUntil(() -> list(pager, 0) != null && list(pager, 0).getAdapter().getItemCount() == 4 && list(pager, 0).getChildCount() > 0);
        assertEquals("幼犬奶糕粮", textIn(list(pager, 0).getChildAt(0), R.id.text_title));
        View sorts = page(pager, 0);
        // The first price tap puts "柯基幼犬" first, and a second tap after the rxClick pause flips
        // the order so that "风干牛肉粒" leads.
        tap(sorts.findViewById(R.id.layout_price));
        waitUntil(() -> textIn(list(pager, 0).getChildAt(0), R.id.text_title).equals("柯基幼犬"));
        Thread.sleep(1100);
        tap(sorts.findViewById(R.id.layout_price));
        waitUntil(() -> textIn(list(pager, 0).getChildAt(0), R.id.text_title).equals("风干牛肉粒"));
        // The "狗狗" title selects page 3, which holds only "柯基幼犬".
        tap(find(tabs, "狗狗"));
        waitUntil(() -> list(pager, 3) != null && row(list(pager, 3), "柯基幼犬") != null);
        assertEquals(1, list(pager, 3).getAdapter().getItemCount());

        tap(shop.findViewById(R.id.text_collect));
        waitForToast("收藏成功");
        // A fresh shop screen must show the collect the server kept.
        Activity again = launch(ShopInfoActivity.class, shop.getIntent());
        waitUntil(() -> MineJobsTest.shows(again, R.id.text_collect, "已收藏"));
        Activity offline = Driver.launchWithoutNetwork(ShopInfoActivity.class, shop.getIntent()); // its buttons wait for the shop
        for (int button : new int[]{R.id.text_collect, R.id.text_msg, R.id.image_activity_goods}) {
            tap(offline.findViewById(button));
        }
        // None of the three taps on the offline screen started anything.
        assertEquals(null, shadowOf(offline).getNextStartedActivity());

        // "No" on the call prompt starts nothing. "Yes", after the rxClick pause, starts
        // ACTION_DIAL with the shop's number.
        tap(shop.findViewById(R.id.text_call_phone));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否拨打商家电话？", shadowOf(ask).getMessage().toString());
        tap(ask.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(null, shadowOf(shop).getNextStartedActivity());
        Thread.sleep(1100);
        tap(shop.findViewById(R.id.text_call_phone));
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        Intent dial = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01080000001", dial.getDataString());

        // The promotions screen has four tabs. Page 0 (group buy) is empty for this shop, "分享打卡"
        // is page 3 and "限时秒杀" is page 1.
        tap(shop.findViewById(R.id.image_activity_goods));
        Activity promotions = next(shop);
        assertEquals(ActivityGoodsActivity.class, promotions.getClass());
        ViewPager kinds = promotions.findViewById(R.id.viewPager);
        View titles = promotions.findViewById(R.id.tabLayout);
        waitUntil(() -> list(kinds, 0) != null);
        Driver.settle();
        assertEquals(0, list(kinds, 0).getAdapter().getItemCount()); // this shop has no group buy
        tap(find(titles, "分享打卡"));
        waitUntil(() -> list(kinds, 3) != null && row(list(kinds, 3), "幼犬奶糕粮") != null);
        tap(find(titles, "限时秒杀"));
        // The flash-sale item opens a detail at 19.9, and buying from it starts
        // ConfirmOrderActivity with that price.
        tapChild(list(kinds, 1), "风干牛肉粒", 0);
        Activity seckill = next(promotions);
        waitUntil(() -> MineJobsTest.shows(seckill, R.id.text_activity_type, "秒杀价"));
        assertEquals("19.9", text(seckill, R.id.text_price));
        tap(seckill.findViewById(R.id.btn_bottom_right));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        Activity confirm = next(seckill);
        assertEquals(ConfirmOrderActivity.class, confirm.getClass());
        waitUntil(() -> shows(confirm.getWindow().getDecorView(), "￥19.9"));
    }

    /** B12: the video of a service item's banner plays full screen from its path. */
    @Test
    public void goodsVideo() {
        logInNew("13900030006");
        // openGoods with tab 1 opens the service item from the second goods type on the home
        // pager.
        Activity info = openGoods(launch(MainActivity.class), 1, "宠物洗澡");
        waitUntil(() -> info.findViewById(R.id.goods_banner) != null);
        Banner<?, ?> banner = info.findViewById(R.id.goods_banner);
        // The banner's ViewPager2 has a RecyclerView as its first child, which holds the slides.
        RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
        waitUntil(() -> pages.getChildCount() > 0);
        View shown = null;
        // The slide whose left edge is 0 is the one on screen. If several have that left edge, the
        // last one wins.
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getLeft() == 0) {
                shown = pages.getChildAt(i);
            }
        }
        View cover = ((ViewGroup) shown).getChildAt(0); // the slide's picture fills it
        // Width and height are compared as "WxH" text, so a mismatch shows both sizes in the
        // failure.
        assertEquals(shown.getWidth() + "x" + shown.getHeight(), cover.getWidth() + "x" + cover.getHeight());
        tap(shown);
        Activity video = next(info);
        assertEquals(VideoViewActivity.class, video.getClass());
        VideoView view = video.findViewById(R.id.video_view);
        assertEquals("http://127.0.0.1:3303/files/g105.mp4", shadowOf(view).getVideoURIString());
        assertTrue(view.isPlaying());
    }

    /** B13: the screens that open with fixed content show it when started. */
    @Test
    public void fixedContentScreens() {
        Activity groups = launch(GroupBookingActivity.class);
        // The tab layout must hold six tab texts that read exactly "2级分类", and page 0's list is
        // empty.
        assertEquals(6, count(groups.findViewById(R.id.tabLayout), "2级分类"));
        RecyclerView empty = list(groups.findViewById(R.id.viewPager), 0);
        assertEquals(0, empty.getAdapter().getItemCount());

        // Each of these four screens opens a spec sheet that lists the same two spec texts. The
        // class name is the assertion message, so a failure names the screen.
        for (Class<? extends Activity> mock : Arrays.asList(GroupBookingInfoActivity.class, LivingBodyInfoActivity.class,
                SeckillInfoActivity.class, ShareClockInfoActivity.class)) {
            Activity screen = launch(mock);
            tap(screen.findViewById(R.id.size_layout));
            View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.tab_flow_layout);
            assertTrue(mock.getSimpleName(), shows(sheet, "咖啡色(公）") && shows(sheet, "金色两个月(母）"));
        }

        // The clinic screen shows its title with an empty list, and the integral tap on the
        // single-order screen shows a dialog.
        Activity clinic = launch(ClinicActivity.class);
        assertEquals("示例地址...", text(clinic, R.id.title_title));
        assertEquals(0, clinic.<RecyclerView>findViewById(R.id.recyclerView).getAdapter().getItemCount());

        Activity single = launch(SingleConfirmOrderActivity.class);
        assertEquals("确认订单", text(single, R.id.title_title));
        tap(single.findViewById(R.id.text_integral));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A GET on the stand-in (set-up), answering its "data". */
    static JsonElement get(String path, String token) {
        // Builds a GET on the server's port. The token header is added only when a token is given.
        Request.Builder request = new Request.Builder().url("http://127.0.0.1:" + Driver.PORT + path);
        if (token != null) {
            request.header("token", token);
        }
        try (okhttp3.Response r = new OkHttpClient().newCall(request.build()).execute()) {
            JsonObject envelope = new Gson().fromJson(r.body().string(), JsonObject.class);
            // The whole envelope is the failure message when code is not 0. The data element is
            // returned as it is, which can be an object, an array or null when the field is
            // absent.
            assertEquals(envelope.toString(), 0, envelope.get("code").getAsInt());
            return envelope.get("data");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Sets a field of a user the test made (set-up the stand-in has no path for). */
    @SuppressWarnings("unchecked")
    static void setUser(String phone, String key, Object value) throws Exception {
        // users is a private field of Shop, read by reflection.
        Field users = Shop.class.getDeclaredField("users");
        users.setAccessible(true);
        for (JsonObject u : (List<JsonObject>) users.get(Driver.server().shop)) {
            // Every user whose phone equals the given one is updated. toJsonTree turns the value
            // into JSON, for example 100 into the number 100.
            if (new JsonPrimitive(phone).equals(u.get("phone"))) {
                u.add(key, new Gson().toJsonTree(value));
            }
        }
    }

    /** The list of the pager's page at this index, once its fragment is there. */
    static RecyclerView list(View pager, int index) {
        // Returns null while the page's fragment has no view. Otherwise it looks up the page's
        // recyclerView.
        return page(pager, index) == null ? null : page(pager, index).findViewById(R.id.recyclerView);
    }

    /** The view of the pager's page at this index, or null before its fragment has one. */
    static View page(View pager, int index) {
        // The adapter's instantiateItem supplies the fragment at this index. getView is null until
        // that fragment has made its view.
        return ((Fragment) ((ViewPager) pager).getAdapter().instantiateItem((ViewPager) pager, index)).getView();
    }

    static String textIn(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String textIn(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Home tab, first goods type: taps the item named so and opens its detail. */
    static Activity openGoods(MainActivity main, String name) {
        // Tab 0 is the first goods type on the home pager.
        return openGoods(main, 0, name);
    }

    /** Home tab, goods type tab at this index: taps the item named so and opens its detail. */
    static Activity openGoods(MainActivity main, int tab, String name) {
        ViewPager[] pager = {null};
        // Polls until the home fragment tagged "首页" has a view whose pager has an adapter. Before
        // then, pager[0] stays null.
        waitUntil(() -> {
            Fragment home = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("首页");
            pager[0] = home == null || home.getView() == null ? null : home.getView().findViewById(R.id.viewPager);
            return pager[0] != null && pager[0].getAdapter() != null;
        });
        // The type page is selected before its list is awaited, then the named row is tapped and
        // next launches the screen it started.
        pager[0].setCurrentItem(tab);
        waitUntil(() -> list(pager[0], tab) != null);
        tapChild(list(pager[0], tab), name, 0);
        return next(main);
    }

    /** The list row showing this text, or null. */
    static View row(RecyclerView list, String text) {
        // Only rows currently laid out are searched, so a row scrolled out of view returns null.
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
        // id 0 means the row itself. Otherwise the row's child with that id is tapped.
        tap(id == 0 ? row(list, text) : row(list, text).findViewById(id));
    }

    /** The view with this id is there and shows this text. */
    static boolean shows(View view, String text) {
        // Delegates to find over the view's whole tree and is true when find returns a view.
        return find(view, text) != null;
    }

    static int count(View root, String text) {
        // Counts TextViews whose full text equals the given text, recursing into every ViewGroup.
        // For example, six tabs reading "2级分类" give 6.
        int n = root instanceof TextView && text.equals(((TextView) root).getText().toString()) ? 1 : 0;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            n += count(((ViewGroup) root).getChildAt(i), text);
        }
        return n;
    }
}
