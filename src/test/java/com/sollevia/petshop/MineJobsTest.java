/*
 * End-to-end Robolectric tests that drive the Me tab and the screens it opens by tapping real
 * views while a local shop server, reached through Driver, answers the app's requests. The screens
 * covered are profile, account centre, pay password, feedback and service staff, settings, wallet
 * cash-out, points, invitations and the merchant application. Static helpers register accounts
 * over HTTP and store their tokens as login does. They also edit the server's Shop lists by
 * reflection for set-up the API lacks, and poll for rows, dialogs and started intents. Each test
 * registers its own account under a distinct phone number, and many taps are preceded by sleep()
 * so a repeated tap on a view gets past the click throttle.
 */
package com.sollevia.petshop;

import static com.sollevia.petshop.Driver.launch;
import static com.sollevia.petshop.Driver.next;
import static com.sollevia.petshop.Driver.tap;
import static com.sollevia.petshop.Driver.text;
import static com.sollevia.petshop.Driver.type;
import static com.sollevia.petshop.Driver.waitForToast;
import static com.sollevia.petshop.Driver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.sollevia.petshop.app.ComNum;
import com.sollevia.petshop.app.PreferencesManger;
import com.sollevia.petshop.utils.ComMethod;
import com.sollevia.petshop.view.activity.MainActivity;
import com.sollevia.petshop.view.activity.SplashActivity;
import com.sollevia.petshop.view.activity.first.PayActivity;
import com.sollevia.petshop.view.activity.login.LoginActivity;
import com.sollevia.petshop.view.activity.mine.merchants.DepositActivity;
import com.sollevia.petshop.view.activity.mine.merchants.MerchantsActivity;
import com.sollevia.petshop.view.activity.mine.merchants.MerchantsApplyActivity;
import com.sollevia.petshop.view.activity.mine.merchants.MerchantsCheckActivity;
import com.sollevia.petshop.view.activity.mine.order.AfterSaleSuccessActivity;
import com.sollevia.petshop.view.activity.HtmlActivity;
import com.sollevia.petshop.view.activity.first.AddressManagerActivity;
import com.sollevia.petshop.view.activity.mine.AttentionActivity;
import com.sollevia.petshop.view.activity.mine.CouponListActivity;
import com.sollevia.petshop.view.activity.mine.MyCollectActivity;
import com.sollevia.petshop.view.activity.mine.MyEvaluateActivity;
import com.sollevia.petshop.view.activity.mine.MyShareActivity;
import com.sollevia.petshop.view.activity.mine.order.OrderActivity;
import com.sollevia.petshop.view.activity.mine.setup.CenterActivity;
import com.sollevia.petshop.view.activity.mine.setup.ServiceActivity;
import com.sollevia.petshop.view.activity.mine.setup.SetupActivity;
import com.sollevia.petshop.view.activity.mine.wallet.WalletActivity;
import com.sollevia.petshop.view.custom.tabhost.XFragmentTabHost;
import com.sollevia.petshop.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import io.rong.imkit.userInfoCache.RongUserInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import shopserver.Shop;

/** Jobs E1-E8: the Me tab and the screens it opens, run as a user runs them against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tencent.mm.opensdk") // its classes carry no stack maps; instrumenting adds them
public class MineJobsTest {

    @Before
    @After
    public void closeScreens() {
        Driver.settle(); // answers still coming to screens about to close
        CartJobsTest.closeAll(); // screens left open answer later tests' events
    }

    /** Registers a new account on the stand-in and stores its token as the app does on login. */
    static JsonObject newAccount(String phone) {
        // Calling server() first makes sure the server is listening on Driver.PORT before the raw
        // OkHttp request below is sent to it.
        Driver.server();
        // The SMS request with type=1 makes the server issue a registration code, which
        // smsCode(phone, 1) reads back below; the response body is never read, and
        // try-with-resources closes it.
        Request sms = new Request.Builder().url("http://127.0.0.1:" + Driver.PORT + "/api/sms/getSmsCode?type=1&phone=" + phone).build();
        try (okhttp3.Response ignored = new OkHttpClient().newCall(sms).execute()) {
            Map<String, String> body = new HashMap<>();
            body.put("phone", phone);
            body.put("code", Driver.server().smsCode(phone, 1));
            // The password goes over as the MD5 of "abc12345"; the tests later type the plain
            // "abc12345" on the app's screens, for example when rebinding the phone.
            body.put("password", ComMethod.stringToMd5("abc12345"));
            JsonObject user = Driver.api("/api/user/register", null, body);
            // Storing both tokens logs the app in for the next launched screen; each call
            // overwrites them, so the account registered last is the one the app runs as.
            PreferencesManger.saveToken(user.get("jwtToken").getAsString(), user.get("rongToken").getAsString());
            return user;
        } catch (java.io.IOException e) {
            // The IOException becomes an AssertionError, so callers need not declare it and the
            // test fails at this point.
            throw new AssertionError(e);
        }
    }

    /** The stand-in's state list of that name, for set-up the API offers no way to (balance, invitations, points). */
    @SuppressWarnings("unchecked")
    static List<JsonObject> shop(String list) {
        try {
            // The name must match a field of Shop exactly, such as "users", "points", "earnings"
            // or "withdrawals"; an unknown name fails the test. The cast list is the server's own
            // field, so adding to it or editing its objects changes what the server answers next.
            java.lang.reflect.Field field = Shop.class.getDeclaredField(list);
            field.setAccessible(true);
            return (List<JsonObject>) field.get(Driver.server().shop);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Finds the server's own record of a registered account by comparing the "id" elements, so
     * tests can edit fields such as balance or inviterId in place; throws with the account when no
     * record matches.
     */
    static JsonObject user(JsonObject account) {
        for (JsonObject u : shop("users")) {
            if (u.get("id").equals(account.get("id"))) {
                return u;
            }
        }
        throw new AssertionError(account);
    }

    /** The app from its launcher with the stored token, on the Me tab once its profile is shown. */
    static Activity meTab() {
        // next() follows the splash screen to the activity it starts, which is the main screen
        // when a token is stored.
        Activity main = next(launch(SplashActivity.class));
        Driver.settle(); // the home tab's answers come to a view that a tab switch has taken away
        ((XFragmentTabHost) main.findViewById(R.id.main_tabHost)).setCurrentTab(4);
        // A resumed fragment alone is not enough: the non-empty name proves the profile answer has
        // reached the view.
        waitUntil(() -> {
            Fragment me = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("我的");
            return me != null && me.isResumed() && text(main, R.id.text_name).length() > 0;
        });
        return main;
    }

    /** The view is there (screens built once their data came) and shows this text. */
    static boolean shows(Activity activity, int id, String value) {
        // Some views exist only after their data arrives, so the null check comes first and text()
        // is never called on a missing view.
        return activity.findViewById(id) != null && text(activity, id).equals(value);
    }

    /** rxClick lets one click a second through per view. */
    static void sleep() {
        try {
            // 1100 ms is slightly more than one second, so the next tap on the same view is not
            // swallowed by the throttle.
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Polls because the start often follows an asynchronous answer. getNextStartedActivity removes
     * the intent from Robolectric's queue, so each call returns a different start. The one-element
     * array lets the lambda store its result.
     */
    static Intent started(Activity activity) {
        Intent[] intent = {null};
        waitUntil(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** A real small picture file, as the picker hands one out. */
    static ArrayList<LocalMedia> picture() throws Exception {
        // A real temporary file is used, so upload code that reads the path finds bytes on disk;
        // it carries a .png suffix.
        File file = File.createTempFile("pick", ".png");
        Files.write(file.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        // Both the original and the compressed path point at the same file, with compressed set to
        // true, so code reading either path gets the file.
        media.setCompressPath(file.getPath());
        media.setCompressed(true);
        return new ArrayList<>(Collections.singletonList(media));
    }

    /** Taps the "add" cell of an image grid and answers the picker it opens with one picture. */
    static void pickOnePicture(Activity activity, int grid) throws Exception {
        RecyclerView list = activity.findViewById(grid);
        // The last adapter position is the grid's add cell; row() scrolls to it first, so a grid
        // whose add cell is off screen still works.
        tap(row(list, list.getAdapter().getItemCount() - 1).findViewById(R.id.imageView));
        // Only the intent is checked; the picker screen itself is not run, and its answer is given
        // on the next line.
        assertEquals("com.luck.picture.lib.PictureSelectorActivity", started(activity).getComponent().getClassName());
        // The result goes through the static PictureSelectionConfig.listener, which the screen set
        // when it opened the picker; idle() then lets the grid redraw with the new picture.
        PictureSelectionConfig.listener.onResult(picture());
        Driver.idle();
    }

    /** Taps the right-hand (or with BUTTON_NEGATIVE the left) button of the two-button dialog showing this message. */
    static void answerYes(String message) {
        answer(message, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Generalises answerYes to any button constant, as the settings test does with
     * BUTTON_NEGATIVE.
     */
    static void answer(String message, int button) {
        // The exact message is matched, so an older dialog still reported as latest is not tapped;
        // String.valueOf keeps a null message from throwing.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(button));
    }

    /** The row at this position, scrolled into view and laid out. */
    static View row(RecyclerView list, int position) {
        // A RecyclerView has view holders only for laid-out rows, so the position is scrolled to
        // first; otherwise findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(position);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /**
     * Waits for an exact count, so a list that passes the count waits until Driver's timeout fails
     * the test.
     */
    static void items(RecyclerView list, int count) {
        waitUntil(() -> list.getAdapter().getItemCount() == count);
    }

    @Test
    public void meTabShowsProfileAndBadgesAndRoutesTheMerchantStatus() {
        // serviceOrder gives the account one unpaid order, which is why the to-pay badge below
        // reads "1" while the to-ship badge stays hidden.
        String token = newAccount("13900050001").get("jwtToken").getAsString();
        serviceOrder(token);
        Activity main = meTab();
        // The default name is "用户" plus the last four digits of the phone, so 13900050001 gives
        // 用户0001, as 13900050011 gives 用户0011 later.
        assertEquals("用户0001", text(main, R.id.text_name));
        assertEquals("会员成长值：0", text(main, R.id.text_czz));
        assertEquals(View.VISIBLE, main.findViewById(R.id.text_dfk_num).getVisibility());
        assertEquals("1", text(main, R.id.text_dfk_num));
        assertEquals(View.GONE, main.findViewById(R.id.text_dfh_num).getVisibility());
        // An account with no application is routed to the apply screen; the merchant test covers
        // the deposit and review routes.
        tap(main.findViewById(R.id.tv_merchants));
        assertEquals(MerchantsApplyActivity.class, next(main).getClass());

        // Each row holds a view id, the expected activity and the expected "page" extra. The value
        // -1 is getIntExtra's default below, meaning no page is sent; the order links send pages
        // 1, 2, 3, 5 and 7.
        Object[][] links = {{R.id.mine_layout, CenterActivity.class, -1}, {R.id.iv_setup, SetupActivity.class, -1},
                {R.id.tv_address, AddressManagerActivity.class, -1}, {R.id.text_all_order, OrderActivity.class, -1},
                {R.id.text_dfk, OrderActivity.class, 1}, {R.id.text_dfh, OrderActivity.class, 2}, {R.id.text_dsh, OrderActivity.class, 3},
                {R.id.text_dpj, OrderActivity.class, 5}, {R.id.text_sh, OrderActivity.class, 7}, {R.id.tv_coupon, CouponListActivity.class, -1},
                {R.id.tv_evaluate, MyEvaluateActivity.class, -1}, {R.id.tv_collect, MyCollectActivity.class, -1},
                {R.id.tv_share, MyShareActivity.class, -1}, {R.id.tv_attention, AttentionActivity.class, -1},
                {R.id.tv_service, ServiceActivity.class, -1}, {R.id.text_hygz, HtmlActivity.class, -1}};
        for (Object[] link : links) {
            tap(main.findViewById((Integer) link[0]));
            // Each loop reads only the intent started by its own tap, because started() removes it
            // from the queue.
            Intent opened = started(main);
            assertEquals(((Class<?>) link[1]).getName(), opened.getComponent().getClassName());
            assertEquals(link[2], opened.getIntExtra("page", -1));
        }
    }

    @Test
    public void accountCentreChangesAvatarNameAndIntro() throws Exception {
        // The id is kept to look the account up in RongIM's user cache after the avatar changes.
        String id = newAccount("13900050011").get("id").getAsString();
        Activity main = meTab();
        tap(main.findViewById(R.id.mine_layout));
        Activity centre = next(main);
        tap(centre.findViewById(R.id.layout_head));
        // receiveResult hands the picture, packed by PictureSelector.putIntentResult, straight
        // back to the centre as the picker's OK answer to the intent the tap started.
        shadowOf(centre).receiveResult(started(centre), Activity.RESULT_OK, PictureSelector.putIntentResult(picture()));
        waitForToast("修改成功");
        // The cached portrait URI changes only once the upload's address, which contains
        // "/portrait/", has come back from the server.
        waitUntil(() -> String.valueOf(RongUserInfoManager.getInstance().getUserInfo(id).getPortraitUri()).contains("/portrait/"));

        tap(centre.findViewById(R.id.tv_user_info));
        Activity info = next(centre);
        assertEquals("用户0011", text(info, R.id.et_nickname));
        // title_right is tapped twice: once before the fields are typed and again, after sleep()
        // clears the throttle, to save, after which the screen finishes.
        tap(info.findViewById(R.id.title_right));
        type(info, R.id.et_nickname, "阿黄");
        type(info, R.id.et_intro, "爱狗人士");
        sleep();
        tap(info.findViewById(R.id.title_right));
        waitUntil(info::isFinishing);
        // The main screen shows the new name and sign without being relaunched.
        waitUntil(() -> shows(main, R.id.text_name, "阿黄") && shows(main, R.id.text_sign, "爱狗人士"));
    }

    /** Taps OK on the forced re-login dialog, then logs in with phone and password on the app's screens. */
    static void logInAgain(Activity shown, String phone, String password) {
        // The re-login dialog is a custom Dialog carrying dialog_ok_btn rather than an
        // AlertDialog, so ShadowDialog is polled instead of ShadowAlertDialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn) != null);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn));
        // Confirms that the OK button cleared the stored token before the login screen opened.
        assertEquals("", PreferencesManger.getToken());
        Activity login = next(shown);
        assertEquals(LoginActivity.class, login.getClass());
        tap(login.findViewById(R.id.text_pwd_login));
        Activity pwd = next(login);
        type(pwd, R.id.edit_phone, phone);
        type(pwd, R.id.edit_pwd, password);
        tap(pwd.findViewById(R.id.protocol_layout));
        tap(pwd.findViewById(R.id.btn_login));
        assertEquals(MainActivity.class, next(pwd).getClass());
    }

    @Test
    public void accountCentreRebindsThePhoneAndChangesTheLoginPassword() {
        newAccount("13900050021");
        // Without network the profile never arrives, so taps on entries that need it must start
        // nothing, as the assertion below checks.
        Activity offline = Driver.launchWithoutNetwork(CenterActivity.class, CartJobsTest.intent(CenterActivity.class));
        tap(offline.findViewById(R.id.tv_user_info)); // the profile's entries wait for the profile
        tap(offline.findViewById(R.id.tv_edit_login_pwd));
        assertNull(shadowOf(offline).getNextStartedActivity());
        Activity centre = launch(CenterActivity.class);
        tap(centre.findViewById(R.id.tv_mobile));
        Activity bind = next(centre);
        // Ten digits, one short of a mobile number, are refused by the screen before any request
        // is made.
        type(bind, R.id.et_mobile_new, "1390005002");
        tap(bind.findViewById(R.id.tv_get_code));
        waitForToast("请输入正确的新手机号码");
        type(bind, R.id.et_mobile_new, "13900050022");
        sleep();
        tap(bind.findViewById(R.id.tv_get_code));
        waitForToast("短信发送成功，请注意查收！");
        // Type 2 is the code the server issued for rebinding, read for the new number.
        type(bind, R.id.et_code, Driver.server().smsCode("13900050022", 2));
        type(bind, R.id.et_mobile_old, "13900050021");
        type(bind, R.id.et_login_pwd, "abc12345");
        tap(bind.findViewById(R.id.tv_confirm));
        waitForToast("手机号已修改，请重新登录");
        // Logging in with the new number and the old password proves the server moved the account
        // to 13900050022.
        logInAgain(bind, "13900050022", "abc12345");

        Activity centre2 = launch(CenterActivity.class);
        // Settling lets the profile load, since tv_edit_login_pwd opens nothing until it has.
        Driver.settle();
        tap(centre2.findViewById(R.id.tv_edit_login_pwd));
        Activity edit = next(centre2);
        assertEquals("13900050022", text(edit, R.id.edit_phone));
        tap(edit.findViewById(R.id.text_get_code));
        waitForToast("短信发送成功，请注意查收！");
        // Type 3 codes serve password changes, here and in the pay-password test.
        type(edit, R.id.edit_code, Driver.server().smsCode("13900050022", 3));
        // The all-digit "12345678" is refused with the rule's toast, while "xyz98765", with
        // letters and digits, is accepted.
        type(edit, R.id.et_pwd, "12345678");
        tap(edit.findViewById(R.id.tv_confirm));
        waitForToast("请输入由数字或字母组成的8-20位密码");
        type(edit, R.id.et_pwd, "xyz98765");
        sleep();
        tap(edit.findViewById(R.id.tv_confirm));
        waitForToast("修改成功");
        // Logging in with "xyz98765" proves the server stored the new password.
        logInAgain(edit, "13900050022", "xyz98765");
    }

    /** An unpaid order of one pet wash (a service: no address needed); its id. */
    static String serviceOrder(String token) {
        // The order body is a storeList of stores, each with a goodsList of lines; one line of
        // price 68 and num 1 makes the 68.0 that the pay test passes as its price.
        Map<String, Object> line = new HashMap<>();
        line.put("goodsId", 105);
        line.put("num", 1);
        line.put("price", 68);
        Map<String, Object> store = new HashMap<>();
        store.put("storeId", 3);
        store.put("goodsList", new Object[]{line});
        return Driver.api("/api/order/createOrder", token, Collections.singletonMap("storeList", new Object[]{store})).get("id").getAsString();
    }

    /** Pays by balance on the pay screen, typing the password into its dialog. */
    static void payByBalance(Activity pay, String password) {
        // Sleeps first because the pay button may have been tapped by a previous call; the pay
        // test calls this three times in a row.
        sleep();
        tap(pay.findViewById(R.id.btn_pay));
        // No confirm is tapped; setting the whole password on inputCodeView is enough for the
        // screen to act, as the toasts after each call show.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.inputCodeView) != null);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.inputCodeView)).setText(password);
    }

    @Test
    public void payPasswordSetFromThePayScreenIsTheOneBalancePayAsks() {
        String token = newAccount("13900050031").get("jwtToken").getAsString();
        Activity pay = launch(PayActivity.class, new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
                .putExtra("orderId", serviceOrder(token)).putExtra("price", "68.0"));
        // Selects balance payment before btn_pay is tapped.
        tap(pay.findViewById(R.id.text_pay_ye));
        payByBalance(pay, "654321");
        // A new account has no pay password, so the first attempt asks for one, and the positive
        // button opens the password editor.
        answerYes("您还没有设置支付密码\n设置密码之后才能完成支付");
        Activity edit = next(pay);
        waitUntil(() -> shows(edit, R.id.edit_phone, "13900050031"));
        tap(edit.findViewById(R.id.text_get_code));
        waitForToast("短信发送成功，请注意查收！");
        type(edit, R.id.edit_code, Driver.server().smsCode("13900050031", 3));
        type(edit, R.id.et_pwd, "654321");
        type(edit, R.id.et_pwd_again, "654320");
        tap(edit.findViewById(R.id.tv_confirm));
        waitForToast("两次密码不一致");
        type(edit, R.id.et_pwd_again, "654321");
        sleep();
        tap(edit.findViewById(R.id.tv_confirm));
        waitForToast("修改成功");
        waitUntil(edit::isFinishing);

        // A wrong password is refused first; the right one passes the check, but the new account's
        // balance is zero, so the pay ends with "余额不足".
        payByBalance(pay, "111111");
        waitForToast("支付密码错误");
        payByBalance(pay, "654321");
        waitForToast("余额不足");
    }

    @Test
    public void feedbackGoesWithItsPictureAndServiceStaffAreCalled() throws Exception {
        newAccount("13900050041");
        Activity main = meTab();
        tap(main.findViewById(R.id.iv_setup));
        Activity setup = next(main);
        tap(setup.findViewById(R.id.tv_feedback));
        Activity feedback = next(setup);
        tap(feedback.findViewById(R.id.tv_submit));
        waitForToast("请输入反馈内容");
        type(feedback, R.id.et_content, "希望多上架猫砂");
        type(feedback, R.id.et_phone, "13900050041");
        Driver.tapWithoutNetwork(feedback, R.id.tv_submit, "服务器异常"); // the feedback can't go, and can be sent again
        pickOnePicture(feedback, R.id.rv_img);
        Driver.tapWithoutNetwork(feedback, R.id.tv_submit, "图片上传失败"); // nor its picture
        sleep();
        tap(feedback.findViewById(R.id.tv_submit));
        waitForToast("反馈成功，感谢您的支持");
        assertTrue(feedback.isFinishing());
        // The server's newest feedback entry must hold the typed content and an uploaded picture
        // address containing "/image/", proving the picture went up before the feedback.
        JsonObject kept = Driver.server().shop.feedback.get(Driver.server().shop.feedback.size() - 1);
        assertEquals("希望多上架猫砂", kept.get("content").getAsString());
        assertTrue(kept.get("images").getAsString(), kept.get("images").getAsString().contains("/image/"));

        tap(main.findViewById(R.id.tv_service));
        Activity service = next(main);
        RecyclerView staff = service.findViewById(R.id.rv_score);
        // The server lists two staff; the second row's number is both shown and dialled.
        items(staff, 2);
        assertEquals("4000000002", rowText(staff, 1, R.id.text_phone));
        tap(row(staff, 1).findViewById(R.id.tv_call));
        // Confirming the dialog starts an ACTION_DIAL intent with a tel: URI, which only opens the
        // dialler and places no call.
        answerYes("是否拨打客服电话？");
        Intent dial = started(service);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000002", dial.getDataString());
    }

    @Test
    public void settingsClearTheCacheCheckTheVersionShowTextsAndLogOut() throws Exception {
        newAccount("13900050051");
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // 2048 bytes are exactly 2 KB, shown as "2.00KB"; after clearing, the empty cache is shown
        // in another format, "0.0KB", and both strings are checked exactly.
        Files.write(new File(cache, "old.bin").toPath(), new byte[2048]);
        Activity setup = launch(SetupActivity.class);
        assertEquals("2.00KB", text(setup, R.id.tv_cache_size));
        tap(setup.findViewById(R.id.layout_clear_cache));
        waitForToast("清除成功");
        waitUntil(() -> shows(setup, R.id.tv_cache_size, "0.0KB"));
        assertEquals(0, cache.listFiles().length);

        tap(setup.findViewById(R.id.tv_version_update));
        // The negative button declines the install, so no download starts.
        answer("发现新版本，是否安装？", DialogInterface.BUTTON_NEGATIVE); // "确定" hands the download to the main screen (A8)

        tap(setup.findViewById(R.id.tv_about));
        WebView web = next(setup).findViewById(R.id.webView);
        // The about page is loaded with loadDataWithBaseURL, so its HTML is read from the shadow
        // rather than fetched.
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("关于我们"));
        tap(setup.findViewById(R.id.tv_xieyi));
        assertEquals("https://shop.example/rules/privacy_policy.html", started(setup).getStringExtra("path"));

        tap(setup.findViewById(R.id.tv_logout));
        answerYes("是否退出登录？");
        // Logging out clears the token, and a fresh splash launch then routes to login, showing
        // that the cleared token persists.
        assertEquals("", PreferencesManger.getToken());
        assertEquals(LoginActivity.class, next(setup).getClass());
        assertEquals(LoginActivity.class, next(launch(SplashActivity.class)).getClass());
    }

    /** WeChat's answer to a sign-in, delivered to WXEntryActivity as the SDK's handleIntent reads it. */
    static void weChatAnswers(String code) {
        // The response is written into a Bundle with toBundle, the form in which WeChat delivers
        // answers to WXEntryActivity.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The same content, version 0x28000000 and package go into the extras and into the
        // checksum call, so they must change together.
        String content = "weixin://sendresp?appid=" + ComNum.WX_APP_ID;
        launch(WXEntryActivity.class, new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 0x28000000).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, 0x28000000, "com.tencent.mm")));
    }

    /** Cash out of that sum, on the cash-out screen with the way already chosen; the account screen it opens. */
    static Activity cashOut(Activity cash, String money) {
        // Types the sum, waits out the throttle and taps cash-out; it returns the same cash
        // screen, so callers chain next() on it to reach whatever that tap opened.
        type(cash, R.id.et_money, money);
        sleep();
        tap(cash.findViewById(R.id.tv_cash_out));
        return cash;
    }

    @Test
    public void walletCashesOutToAlipayAndWeChatWithHistoryAndRecords() {
        JsonObject account = newAccount("13900050061");
        // Offline the balance never loads, so the cash-out tap must start nothing.
        Activity offline = Driver.launchWithoutNetwork(WalletActivity.class, CartJobsTest.intent(WalletActivity.class));
        tap(offline.findViewById(R.id.layout_cash)); // cash-out waits for the balance
        assertNull(shadowOf(offline).getNextStartedActivity());
        Activity main = meTab();
        tap(main.findViewById(R.id.tv_wallet));
        Activity wallet = next(main);
        // A new account's balance is 0.00, which the wallet refuses to cash out.
        waitUntil(() -> shows(wallet, R.id.text_balance, "0.00"));
        tap(wallet.findViewById(R.id.layout_cash));
        waitForToast("您的余额不足，无法提现");

        // The server's record is edited directly, and the wallet is reopened so it loads 100.00.
        user(account).addProperty("balance", 100);
        sleep();
        tap(main.findViewById(R.id.tv_wallet));
        Activity wallet2 = next(main);
        waitUntil(() -> shows(wallet2, R.id.text_balance, "100.00"));
        tap(wallet2.findViewById(R.id.layout_cash));
        Activity cash = next(wallet2);
        assertEquals("100.00", text(cash, R.id.text_balance));
        // 0.5 is under the 1-yuan minimum, 100.5 is over the 100.00 balance, and "." gets the same
        // minimum toast as 0.5.
        cashOut(cash, "0.5");
        waitForToast("提现金额需要大于1元哦~");
        cashOut(cash, "100.5");
        waitForToast("提现金额不能大于余额哦~");
        cashOut(cash, ".");
        waitForToast("提现金额需要大于1元哦~");
        tap(cash.findViewById(R.id.layout_alipay));
        // Alipay is chosen before the tap, so next() after cashOut returns the Alipay account
        // screen.
        Activity alipay = next(cashOut(cash, "30"));
        assertEquals("支付宝提现", text(alipay, R.id.title_title));
        tap(alipay.findViewById(R.id.tv_confirm));
        waitForToast("请输入支付宝账号");
        type(alipay, R.id.et_account, "pay@example.com");
        type(alipay, R.id.et_name, "张三");
        sleep();
        tap(alipay.findViewById(R.id.tv_confirm));
        waitForToast("提现申请已提交");
        // 100 − 30 leaves 70.00 once the application is submitted, the cash screen finishes and
        // the wallet reloads.
        waitUntil(() -> cash.isFinishing() && text(wallet2, R.id.text_balance).equals("70.00"));

        sleep();
        tap(wallet2.findViewById(R.id.layout_cash));
        Activity cash2 = next(wallet2);
        cashOut(cash2, "20");
        // Without WeChat installed the app shows a toast, yet weChatAnswers still delivers the
        // sign-in code and opens the WeChat account screen.
        waitForToast("用户未安装微信");
        weChatAnswers("cash20");
        Activity weChat = next(cash2);
        assertEquals("微信提现", text(weChat, R.id.title_title));
        type(weChat, R.id.et_name, "张三");
        tap(weChat.findViewById(R.id.tv_confirm));
        // 70 − 20 leaves 50.00.
        waitUntil(() -> shows(wallet2, R.id.text_balance, "50.00"));

        tap(wallet2.findViewById(R.id.tv_info));
        RecyclerView history = next(wallet2).findViewById(R.id.rv_cash_out_record);
        items(history, 2);
        assertEquals("余额提现", rowText(history, 0, R.id.text_title));
        // The newest movement comes first: the 20-yuan WeChat cash-out is row 0, shown as "-20.0".
        assertEquals("-20.0", rowText(history, 0, R.id.text_money));
        sleep();
        tap(wallet2.findViewById(R.id.layout_cash));
        Activity cash3 = next(wallet2);
        tap(cash3.findViewById(R.id.tv_cash_record));
        RecyclerView records = next(cash3).findViewById(R.id.rv_cash_out_record);
        items(records, 2);
        assertEquals("提现到微信", rowText(records, 0, R.id.text_title));
        assertEquals("￥20.0", rowText(records, 0, R.id.text_money));
        assertEquals("审核中", rowText(records, 0, R.id.text_status));
        assertEquals("提现到支付宝", rowText(records, 1, R.id.text_title));
        // The code "cash20" from weChatAnswers reaches the server's withdrawal record as the
        // account "openid-cash20".
        assertEquals("openid-cash20", shop("withdrawals").get(shop("withdrawals").size() - 1).get("account").getAsString());
    }

    @Test
    public void pointsShowTheirRulesAndPagedHistory() {
        JsonObject account = newAccount("13900050071");
        // historyIntegral 120 is the total shown on the points screen; the loop adds 12 records,
        // record k worth k points and titled "签到k".
        user(account).addProperty("historyIntegral", 120);
        for (int k = 1; k <= 12; k++) {
            JsonObject record = new JsonObject();
            record.add("userId", account.get("id"));
            record.addProperty("integral", k);
            record.addProperty("title", "签到" + k);
            record.addProperty("addTime", System.currentTimeMillis());
            shop("points").add(record);
        }
        Activity main = meTab();
        tap(main.findViewById(R.id.tv_score_manage));
        Activity score = next(main);
        assertEquals("120", text(score, R.id.text_score));
        WebView rules = score.findViewById(R.id.webView);
        waitUntil(() -> shadowOf(rules).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(rules).getLastLoadDataWithBaseURL().data.contains("积分规则"));
        tap(score.findViewById(R.id.tv_score_info));
        Activity info = next(score);
        RecyclerView list = info.findViewById(R.id.rv_score);
        // The first page holds 10 items, and row 0 is the last record added, 签到12, shown as +12.
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("签到12", rowText(list, 0, R.id.text_title));
        assertEquals("+12", rowText(list, 0, R.id.text_money));
        // Scrolling far past the end loads the second page, giving 12; a second scroll must load
        // nothing more, which the settle and final assertion check.
        list.scrollBy(0, 100_000);
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        list.scrollBy(0, 100_000);
        Driver.settle();
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void inviteShowsCountMoneyCodeWithQrAndShareAndAnInviteesEarnings() {
        // The invitee is registered first and the inviter second, so the stored token, and the
        // app, belong to the inviter.
        JsonObject invitee = newAccount("13900050082");
        JsonObject inviter = newAccount("13900050081");
        // inviterId links the two accounts on the server, and the earning below credits the
        // inviter with 3.4 from the invitee.
        user(invitee).add("inviterId", inviter.get("id"));
        JsonObject earning = new JsonObject();
        earning.add("userId", inviter.get("id"));
        earning.add("fromUserId", invitee.get("id"));
        earning.addProperty("money", 3.4);
        earning.addProperty("title", "用户0082消费返佣");
        earning.addProperty("addTime", System.currentTimeMillis());
        shop("earnings").add(earning);

        Activity main = meTab();
        tap(main.findViewById(R.id.tv_invite));
        Activity invite = next(main);
        waitUntil(() -> shows(invite, R.id.text_num, "1人"));
        assertEquals("累计返佣金额3.4元", text(invite, R.id.tv_total_money));
        RecyclerView users = invite.findViewById(R.id.rv_user);
        items(users, 1);
        assertEquals("用户0082", rowText(users, 0, R.id.text_name));
        // Tapping the invitee's row opens the earnings that came from that invitee.
        tap(row(users, 0));
        RecyclerView earnings = next(invite).findViewById(R.id.rv_score);
        items(earnings, 1);
        assertEquals("用户0082消费返佣", rowText(earnings, 0, R.id.text_title));
        assertEquals("+3.4", rowText(earnings, 0, R.id.text_money));

        tap(invite.findViewById(R.id.iv_img));
        Activity code = next(invite);
        // The shown code must equal the server's inviteCode, and the QR image must receive a
        // drawable.
        assertEquals(inviter.get("inviteCode").getAsString(), text(code, R.id.tv_invite_code));
        waitUntil(() -> ((android.widget.ImageView) code.findViewById(R.id.iv_qr)).getDrawable() != null);
        tap(code.findViewById(R.id.iv_right));
        Dialog share = ShadowDialog.getLatestDialog();
        // Sharing to QQ reports success and closes the dialog; sharing to WeChat, which is not
        // installed, only asks to install it.
        tap(share.findViewById(R.id.text_qq));
        waitForToast("分享成功");
        assertTrue(!share.isShowing());
        sleep();
        tap(code.findViewById(R.id.iv_right));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.text_wx));
        waitForToast("请安装微信");
    }

    @Test
    public void merchantAppliesWithPicturesAndRegionThenMeetsTheDepositUnpaid() throws Exception {
        newAccount("13900050091");
        Activity main = meTab();
        tap(main.findViewById(R.id.tv_merchants));
        Activity apply = next(main);
        // The id card is first typed with 10 digits; it is replaced by an 18-character one only
        // around the network-failure step and again before the picture-failure step.
        type(apply, R.id.et_store_name, "小白宠物店");
        type(apply, R.id.et_address, "示例路8号");
        type(apply, R.id.et_name, "小白");
        type(apply, R.id.et_idcard, "1101011990");
        type(apply, R.id.et_mobile, "13900050091");
        tap(apply.findViewById(R.id.tv_next));
        waitForToast("请先同意用户协议");
        tap(apply.findViewById(R.id.protocol_layout));
        tap(apply.findViewById(R.id.layout_type));
        ((NumberPicker) apply.findViewById(R.id.options1)).setValue(1);
        tap(apply.findViewById(R.id.btnSubmit));
        assertEquals("宠物医疗", text(apply, R.id.tv_type));
        tap(apply.findViewById(R.id.layout_area));
        // The area picker is confirmed at its default, whose text begins with "北京".
        tap(apply.findViewById(R.id.btnSubmit));
        assertTrue(text(apply, R.id.tv_area), text(apply, R.id.tv_area).startsWith("北京"));
        type(apply, R.id.et_idcard, "11010119900307123X");
        // This network failure happens before any picture is picked, so only the form's own
        // submission fails.
        Driver.tapWithoutNetwork(apply, R.id.tv_next, "服务器异常"); // the application can't go, and can be sent again
        type(apply, R.id.et_idcard, "1101011990");
        pickOnePicture(apply, R.id.rv_store_img);
        sleep(); // the picker opens once a second
        pickOnePicture(apply, R.id.rv_credentials);
        sleep();
        tap(apply.findViewById(R.id.tv_next));
        // With pictures present, the 10-digit id card is refused by the screen before anything is
        // sent.
        waitForToast("请输入正确的身份证号");
        type(apply, R.id.et_idcard, "11010119900307123X");
        Driver.tapWithoutNetwork(apply, R.id.tv_next, "图片上传失败"); // nor its pictures
        sleep();
        tap(apply.findViewById(R.id.tv_next));
        // The deposit screen opened by the first successful submit is closed, and 下一步 is tapped
        // again, so the form and its pictures go a second time.
        next(apply).finish(); // back from the deposit, and 下一步 again: the form's pictures are sent again
        sleep();
        tap(apply.findViewById(R.id.tv_next));
        Activity deposit = next(apply);
        assertEquals(DepositActivity.class, deposit.getClass());
        JsonObject kept = Driver.server().shop.applies.get(Driver.server().shop.applies.size() - 1);
        assertEquals("小白宠物店", kept.get("storeName").getAsString());
        assertEquals("2", kept.get("storeTypeId").getAsString());
        // The pattern allows no comma, so each picture field must hold exactly one address
        // containing "/image/"; the second submit must not have added a second address.
        for (String pictures : new String[]{"storeImg", "certificate"}) { // one address each
            assertTrue(kept.toString(), kept.get(pictures).getAsString().matches("[^,]*/image/[^,]*"));
        }

        // The deposit is 500.0; the default way is WeChat, which is not installed, and Alipay then
        // reports a failed payment.
        waitUntil(() -> shows(deposit, R.id.text_money, "500.0"));
        tap(deposit.findViewById(R.id.tv_submit));
        waitForToast("你没有安装微信");
        tap(deposit.findViewById(R.id.layout_alipay));
        sleep();
        tap(deposit.findViewById(R.id.tv_submit));
        waitForToast("支付失败");

        sleep();
        tap(main.findViewById(R.id.tv_merchants));
        // With the application saved but the deposit unpaid, the merchant entry opens the deposit
        // screen.
        assertEquals(DepositActivity.class, next(main).getClass());
        // Editing the kept record changes what the server answers, so the next tap is routed to
        // the review screen.
        kept.addProperty("status", 2); // set-up: the deposit paid, the application under review
        sleep();
        tap(main.findViewById(R.id.tv_merchants));
        Activity check = next(main);
        assertEquals(MerchantsCheckActivity.class, check.getClass());
        waitUntil(() -> shows(check, R.id.text_status, "审核中"));
        assertEquals("小白宠物店", text(check, R.id.tv_store_name));
        assertEquals("宠物医疗", text(check, R.id.tv_type));
        // The paid deposit comes from a separate request, so it is waited for on its own.
        waitUntil(() -> shows(check, R.id.tv_deposit, "已付￥：500")); // getMoney answers on its own
        assertEquals("商户入驻申请", text(launch(MerchantsActivity.class), R.id.title_title));
        Activity done = launch(AfterSaleSuccessActivity.class);
        // The after-sale success screen is checked only for the five children of its tag layout.
        assertEquals(5, ((ViewGroup) done.findViewById(R.id.tagFlowLayout)).getChildCount());
    }
}
