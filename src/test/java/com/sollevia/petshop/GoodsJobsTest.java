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
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.sollevia.petshop.utils.ComMethod;
import com.sollevia.petshop.view.activity.ChatActivity;
import com.sollevia.petshop.view.activity.ConfirmOrderActivity;
import com.sollevia.petshop.view.activity.MainActivity;
import com.sollevia.petshop.view.activity.first.GoodsInfoActivity;
import com.sollevia.petshop.view.activity.first.MoreEvaluateActivity;
import com.sollevia.petshop.view.activity.first.PhotoViewActivity;
import com.sollevia.petshop.view.activity.first.ReportActivity;
import com.sollevia.petshop.view.custom.tabhost.XFragmentTabHost;
import com.sollevia.petshop.view.fragment.first.FirstRecommendFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import shopserver.Shop;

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

    /** B8 rules: a joined group buy refuses a second join and can be cancelled; promotion specs are fixed; quantity stays >= 1. */
    @Test
    public void groupGoodsRules() throws Exception {
        String phone = "13900030002";
        String token = logInNew(phone);
        setUser(phone, "balance", 100);
        setUser(phone, "payPassword", ComMethod.stringToMd5("123456"));
        JsonObject address = new JsonObject();
        for (String k : new String[]{"address", "addressDetails", "userName", "userPhone"}) {
            address.addProperty(k, k.equals("userPhone") ? phone : "北京市 示例路");
        }
        api("/api/userAddress/editorAddress", token, address);
        String addressId = get("/api/userAddress/getUserAddressList", token).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString();
        String order = get("/api/groupBuy/getPayOrderInfo?goodsId=110&remark=&specification=3&userAddressId=" + addressId, token)
                .getAsJsonObject().get("id").getAsString();
        get("/api/order/payOrderByBalance?orderId=" + order + "&payPwd=" + ComMethod.stringToMd5("123456"), token);

        MainActivity main = launch(MainActivity.class);
        waitUntil(() -> main.findViewById(R.id.layout_group_booking2).getVisibility() == View.INVISIBLE); // one group on
        tap(main.findViewById(R.id.layout_group_booking1));
        GoodsInfoActivity info = (GoodsInfoActivity) next(main);
        waitUntil(() -> has(info, R.id.btn_bottom_right, "(1/2)拼团中"));
        assertEquals("拼团价", text(info, R.id.text_activity_type));
        tap(info.findViewById(R.id.btn_bottom_right));
        waitForToast("您已参加了该拼团");

        tap(info.findViewById(R.id.size_layout));
        Dialog sheet = ShadowDialog.getLatestDialog();
        tap(sheet.findViewById(R.id.btn_sub));
        assertEquals("1", textIn(sheet, R.id.text_num));
        tap(((ViewGroup) sheet.findViewById(R.id.tab_flow_layout)).getChildAt(0));
        waitForToast("活动商品不能选择其他规格哦~");
        sheet.dismiss();

        tap(info.findViewById(R.id.btn_bottom_left));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您确定要取消拼团吗？", shadowOf(ask).getMessage().toString());
        tap(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        waitForToast("已取消拼团，款项已退回余额");
        waitUntil(() -> has(info, R.id.btn_bottom_right, "去拼团"));
        assertEquals(View.GONE, info.findViewById(R.id.btn_bottom_left).getVisibility());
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
        waitUntil(() -> find(root, "全部(1)") != null && find(root, "差评(0)") != null);
        assertTrue(find(root, "好评(1)") != null && find(root, "有图(1)") != null);
        ViewPager pager = reviews.findViewById(R.id.viewPager);
        RecyclerView all = list(pager, 0);
        tapChild(all, "狗狗很爱吃", 0);
        assertEquals("5分", textIn(row(all, "狗狗很爱吃"), R.id.text_score));

        tap(find(root, "差评(0)"));
        assertEquals(2, pager.getCurrentItem());
        waitUntil(() -> list(pager, 2) != null);
        Driver.idle();
        assertEquals(0, list(pager, 2).getAdapter().getItemCount());

        tap(find(root, "有图(1)"));
        RecyclerView pictures = list(pager, 3);
        waitUntil(() -> row(pictures, "狗狗很爱吃") != null);
        RecyclerView grid = row(pictures, "狗狗很爱吃").findViewById(R.id.rv_image);
        waitUntil(() -> grid.getChildCount() == 1);
        tap(grid.getChildAt(0));
        Activity photo = next(reviews);
        assertEquals(PhotoViewActivity.class, photo.getClass());
        assertEquals("http://203.0.113.10:3303/img/r1.png", photo.getIntent().getStringExtra("path"));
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
        tap(report.findViewById(R.id.tv_submit));
        waitForToast("请输入举报内容");

        Driver.type(report, R.id.et_content, "图片与实物不符");
        RecyclerView images = report.findViewById(R.id.rv_img);
        waitUntil(() -> images.getChildCount() == 1);
        tap(images.getChildAt(0).findViewById(R.id.imageView));
        waitUntil(() -> PictureSelectionConfig.listener != null);
        File picture = File.createTempFile("report", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(picture.getPath());
        media.setCompressPath(picture.getPath());
        PictureSelectionConfig.listener.onResult(new ArrayList<>(Collections.singletonList(media)));
        waitUntil(() -> images.getChildCount() == 2);

        Thread.sleep(1100);
        tap(report.findViewById(R.id.tv_submit));
        waitForToast("举报成功");
        assertTrue(report.isFinishing());
        JsonObject kept = Driver.server().shop.reports.get(Driver.server().shop.reports.size() - 1);
        assertEquals("图片与实物不符", kept.get("content").getAsString());
        assertEquals("102", kept.get("goodsId").getAsString());
        String image = kept.get("images").getAsString();
        assertTrue(image, image.startsWith("http://127.0.0.1:3303/petshop/image/") && image.endsWith(".png"));
    }

    /** Registers a new user on the stand-in and logs in as it (set-up). */
    static String logInNew(String phone) {
        Driver.server();
        get("/api/sms/getSmsCode?type=1&phone=" + phone, null);
        JsonObject map = new JsonObject();
        map.addProperty("phone", phone);
        map.addProperty("code", Driver.server().smsCode(phone, 1));
        map.addProperty("password", ComMethod.stringToMd5("abc12345"));
        api("/api/user/register", null, map);
        return Driver.logIn(phone, "abc12345");
    }

    /** A GET on the stand-in (set-up), answering its "data". */
    static JsonElement get(String path, String token) {
        Request.Builder request = new Request.Builder().url("http://127.0.0.1:" + Driver.PORT + path);
        if (token != null) {
            request.header("token", token);
        }
        try (okhttp3.Response r = new OkHttpClient().newCall(request.build()).execute()) {
            JsonObject envelope = new Gson().fromJson(r.body().string(), JsonObject.class);
            assertEquals(envelope.toString(), 0, envelope.get("code").getAsInt());
            return envelope.get("data");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Sets a field of a user the test made (set-up the stand-in has no path for). */
    @SuppressWarnings("unchecked")
    static void setUser(String phone, String key, Object value) throws Exception {
        Field users = Shop.class.getDeclaredField("users");
        users.setAccessible(true);
        for (JsonObject u : (List<JsonObject>) users.get(Driver.server().shop)) {
            if (phone.equals(u.get("phone").getAsString())) {
                u.add(key, new Gson().toJsonTree(value));
            }
        }
    }

    /** The list of the pager's page at this index, once its fragment is there. */
    static RecyclerView list(ViewPager pager, int index) {
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, index);
        return page.getView() == null ? null : page.getView().findViewById(R.id.recyclerView);
    }

    static String textIn(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String textIn(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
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
        return find(view, text) != null;
    }

    /** The text view under root showing this text, or null. */
    static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
