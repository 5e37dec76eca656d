package com.sollevia.petshop;

import static com.sollevia.petshop.Driver.launch;
import static com.sollevia.petshop.Driver.next;
import static com.sollevia.petshop.Driver.tap;
import static com.sollevia.petshop.Driver.type;
import static com.sollevia.petshop.Driver.waitForToast;
import static com.sollevia.petshop.Driver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.amap.api.location.AMapLocation;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.sollevia.petshop.app.PreferencesManger;
import com.sollevia.petshop.bean.TokenBean;
import com.sollevia.petshop.utils.ComMethod;
import com.sollevia.petshop.view.activity.HtmlActivity;
import com.sollevia.petshop.view.activity.MainActivity;
import com.sollevia.petshop.view.activity.WebActivity;
import com.sollevia.petshop.view.activity.login.BindPhoneActivity;
import com.sollevia.petshop.view.activity.login.ForgetPwdActivity;
import com.sollevia.petshop.view.activity.login.LoginActivity;
import com.sollevia.petshop.view.activity.login.PwdLoginActivity;
import com.sollevia.petshop.view.activity.login.RegisterActivity;
import com.sollevia.petshop.view.activity.login.ResetPwdActivity;
import com.sollevia.petshop.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Group A: start and account (login screens, splash, main screen, agreement pages, WeChat entry). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tencent.mm.opensdk") // its classes lack stack map frames; instrumenting computes them
public class AccountJobsTest {

    /** A2: register with phone, SMS code and password; the new account then logs in with its password. */
    @Test
    public void registerThenLogInWithThePassword() throws Exception {
        String phone = "13900010002";
        Activity login = launch(LoginActivity.class);
        tap(login.findViewById(R.id.register_layout));
        Activity register = next(login);
        assertEquals(RegisterActivity.class, register.getClass());
        type(register, R.id.edit_code, sendCode(register, phone, 1));
        type(register, R.id.edit_pwd, "12345678");
        tap(register.findViewById(R.id.protocol_layout));
        tap(register.findViewById(R.id.button_next));
        waitForToast("请输入由数字或字母组成的8-20位密码");
        type(register, R.id.edit_pwd, "pet12345");
        Thread.sleep(1100);
        tap(register.findViewById(R.id.button_next));
        waitForToast("注册成功");
        assertTrue(register.isFinishing());
        // the code and the sign-up each showed the loading dialog while they ran, and closed it when answered
        Driver.settle();
        List<Dialog> loading = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.tv_loading) != null).collect(Collectors.toList());
        assertEquals(2, loading.size());
        assertTrue(loading.stream().noneMatch(Dialog::isShowing));

        assertEquals(MainActivity.class, opened(passwordLogin(login, phone, "pet12345")));
    }

    /** A3: the code login's refusals: a bad phone, a wrong code, no code, the agreement not accepted. */
    @Test
    public void codeLoginRefusals() throws Exception {
        String phone = "13900010003";
        Activity login = launch(LoginActivity.class);
        type(login, R.id.edit_phone, "1390001");
        tap(login.findViewById(R.id.text_get_code));
        waitForToast("请输入正确的手机号");
        Thread.sleep(1100);
        String code = sendCode(login, phone, 1);
        type(login, R.id.edit_code, code.equals("000000") ? "000001" : "000000");
        tap(login.findViewById(R.id.protocol_layout));
        tap(login.findViewById(R.id.btn_login));
        waitForToast("验证码错误");
        type(login, R.id.edit_code, "");
        Thread.sleep(1100);
        tap(login.findViewById(R.id.btn_login));
        waitForToast("请输入验证码");
        type(login, R.id.edit_code, code);
        tap(login.findViewById(R.id.protocol_layout));
        Thread.sleep(1100);
        tap(login.findViewById(R.id.btn_login));
        waitForToast("请先同意用户协议");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", PreferencesManger.getToken());
    }

    /** A1 beyond StartTest: the login screen itself passes a stored token on to the main screen. */
    @Test
    public void loginScreenWithAStoredTokenOpensMain() throws Exception {
        Driver.logIn("13800000001", "abc12345");
        assertEquals(MainActivity.class, opened(launch(LoginActivity.class)));
    }

    /** A4: password login from the code login's link; a wrong password is refused. */
    @Test
    public void passwordLogin() throws Exception {
        Activity login = launch(LoginActivity.class);
        Activity pwd = passwordLogin(login, "13800000001", "abc00000");
        waitForToast("密码错误");
        assertEquals("", PreferencesManger.getToken());
        type(pwd, R.id.edit_pwd, "abc12345");
        Thread.sleep(1100);
        tap(pwd.findViewById(R.id.btn_login));
        assertEquals(MainActivity.class, opened(pwd));
        assertFalse(PreferencesManger.getToken().isEmpty());
    }

    /** A5: forgotten password: phone and code, then a new password; the new one logs in, the old one not. */
    @Test
    public void resetForgottenPassword() throws Exception {
        String phone = "13900010005";
        account(phone, "old12345");
        Activity login = launch(LoginActivity.class);
        tap(login.findViewById(R.id.text_pwd_login));
        Activity pwd = next(login);
        tap(pwd.findViewById(R.id.text_forget));
        Activity forget = next(pwd);
        assertEquals(ForgetPwdActivity.class, forget.getClass());
        type(forget, R.id.edit_phone, phone);
        tap(forget.findViewById(R.id.button_next));
        waitForToast("请输入验证码");
        type(forget, R.id.edit_code, sendCode(forget, phone, 3));
        Thread.sleep(1100);
        tap(forget.findViewById(R.id.button_next));
        Activity reset = next(forget);
        assertEquals(ResetPwdActivity.class, reset.getClass());
        type(reset, R.id.edit_pwd, "new12345");
        tap(reset.findViewById(R.id.button_next));
        waitForToast("修改成功");
        assertTrue(reset.isFinishing());
        assertTrue(forget.isFinishing());

        type(pwd, R.id.edit_phone, phone);
        type(pwd, R.id.edit_pwd, "old12345");
        tap(pwd.findViewById(R.id.protocol_layout));
        tap(pwd.findViewById(R.id.btn_login));
        waitForToast("密码错误");
        type(pwd, R.id.edit_pwd, "new12345");
        Thread.sleep(1100);
        tap(pwd.findViewById(R.id.btn_login));
        assertEquals(MainActivity.class, opened(pwd));
    }

    /**
     * A6: WeChat login. Without a WeChat app the screen says so; WeChat's answer reaches
     * WXEntryActivity, the web sign-in gives the profile, loginThird finds no phone and the user binds
     * one. The next WeChat login of that account goes straight to the main screen.
     */
    @Test
    public void weChatLoginBindsAPhone() throws Exception {
        Activity login = launch(LoginActivity.class);
        tap(login.findViewById(R.id.image_wx));
        waitForToast("用户未安装微信");
        weChatAnswers("wxcode-a6");
        Activity bind = next(login);
        assertEquals(BindPhoneActivity.class, bind.getClass());
        assertEquals("微信用户e-a6", ((TokenBean) bind.getIntent().getSerializableExtra("data")).getName());
        String phone = "13900010006";
        type(bind, R.id.edit_code, sendCode(bind, phone, 1));
        type(bind, R.id.edit_pwd, "pet12345");
        tap(bind.findViewById(R.id.button_next));
        assertEquals(MainActivity.class, opened(bind));
        assertFalse(PreferencesManger.getToken().isEmpty());

        weChatAnswers("wxcode-a6");
        assertEquals(MainActivity.class, opened(login));
    }

    /** A6: QQ login (its stand-in answers at once) reaches loginThird and the phone binding. */
    @Test
    public void qqLoginOpensPhoneBinding() {
        Activity login = launch(LoginActivity.class);
        tap(login.findViewById(R.id.image_qq));
        Activity bind = next(login);
        assertEquals(BindPhoneActivity.class, bind.getClass());
        assertEquals("QQ User", ((TokenBean) bind.getIntent().getSerializableExtra("data")).getName());
        type(bind, R.id.edit_phone, "1390001");
        tap(bind.findViewById(R.id.button_next));
        waitForToast("请输入正确的手机号");
    }

    /** A7: the terms page shows the server's text of type 5; the privacy page loads its URL. */
    @Test
    public void agreementAndPolicyPages() {
        Activity login = launch(LoginActivity.class);
        tap(login.findViewById(R.id.text_protocol));
        Activity web = next(login);
        assertEquals(WebActivity.class, web.getClass());
        assertEquals("服务条款", Driver.text(web, R.id.title_title));
        WebView view = web.findViewById(R.id.webView);
        waitUntil(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("用户协议：注册即表示您同意本协议。"));

        tap(login.findViewById(R.id.text_protocol2));
        Activity html = next(login);
        assertEquals(HtmlActivity.class, html.getClass());
        assertEquals("https://www.app-site.example/rules/privacy_policy.html",
                shadowOf((WebView) html.findViewById(R.id.webView)).getLastLoadedUrl());
        // a volume key is the system's; back closes the page
        assertFalse(html.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(html.isFinishing());
        assertTrue(html.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(html.isFinishing());
    }

    /**
     * A8: the main screen connects IM, offers the stand-in's newer version (4 > versionCode 3),
     * downloads it and hands it to the installer, reports a download the network cuts off,
     * and keeps the location the device reports.
     */
    @Test
    public void mainScreenImUpdateAndLocation() throws Exception {
        ShadowLog.clear();
        Driver.logIn("13800000001", "abc12345");
        MainActivity main = launch(MainActivity.class);
        assertTrue(ShadowLog.getLogsForTag("融云").stream().anyMatch(log -> log.msg.equals("成功")));

        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本，是否安装？", shadowOf(dialog).getMessage().toString());
        // FileDownloader's service, as the system binds it (Robolectric answers a bind with no service)
        Application app = RuntimeEnvironment.getApplication();
        Service service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.SeparateProcessService.class),
                service.onBind(new Intent(app, FileDownloadService.SeparateProcessService.class)));
        // on a device the app's external files lie in external storage (file_paths' root); not so in Robolectric
        ShadowEnvironment.setExternalStorageDirectory(main.getExternalFilesDir(null).getParentFile().getParentFile().getParentFile().toPath());
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "meter.apk");
        assertEquals("stand-in file /files/petshop-4.apk\n", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));

        // the next start offers it again: a download the network cuts off says so in its notification
        launch(MainActivity.class);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        Driver.networkLost();
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        NotificationManager notices = main.getSystemService(NotificationManager.class);
        waitUntil(() -> shadowOf(notices).getNotification(10) != null
                && "下载失败".equals(String.valueOf(shadowOf(notices).getNotification(10).extras.getCharSequence(Notification.EXTRA_TEXT))));
        Driver.networkBack();

        AMapLocation location = new AMapLocation("gps");
        location.setCountry("中国");
        location.setProvince("浙江省");
        location.setCity("杭州市");
        location.setLatitude(30.25);
        location.setLongitude(120.16);
        main.onLocationChanged(location);
        assertEquals("杭州市", PreferencesManger.getValue("location_city", ""));
        assertEquals("中国,浙江省,杭州市", PreferencesManger.getValue("location_name", ""));
        assertEquals("30.25", PreferencesManger.getValue("latitude", ""));
        assertEquals("120.16", PreferencesManger.getValue("longitude", ""));
        AMapLocation failed = new AMapLocation("gps");
        failed.setErrorCode(12);
        main.onLocationChanged(failed);
        assertEquals("定位失败", PreferencesManger.getValue("location_city", ""));
        assertEquals("0", PreferencesManger.getValue("latitude", ""));
    }

    // ---------------------------------------------------------------- helpers

    /** The screen that `from` started next, not started in turn (the main screen's own run is StartTest's). */
    private static Class<?> opened(Activity from) throws ClassNotFoundException {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return Class.forName(shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /** Types the phone, taps "get code" and answers the code the stand-in sent. */
    private static String sendCode(Activity screen, String phone, int type) {
        String before = Driver.server().smsCode(phone, type);
        type(screen, R.id.edit_phone, phone);
        tap(screen.findViewById(R.id.text_get_code));
        waitUntil(() -> Driver.server().smsCode(phone, type) != null && !Objects.equals(before, Driver.server().smsCode(phone, type)));
        return Driver.server().smsCode(phone, type);
    }

    /** From the code login over its link to the password login: phone, password, agreement ticked, log in. */
    private static Activity passwordLogin(Activity login, String phone, String password) {
        tap(login.findViewById(R.id.text_pwd_login));
        Activity pwd = next(login);
        assertEquals(PwdLoginActivity.class, pwd.getClass());
        type(pwd, R.id.edit_phone, phone);
        type(pwd, R.id.edit_pwd, password);
        tap(pwd.findViewById(R.id.protocol_layout));
        tap(pwd.findViewById(R.id.btn_login));
        return pwd;
    }

    /** Set-up: an account made on the stand-in directly. */
    private static void account(String phone, String password) throws Exception {
        Driver.server();
        new OkHttpClient().newCall(new Request.Builder()
                .url("http://127.0.0.1:" + Driver.PORT + "/api/sms/getSmsCode?type=1&phone=" + phone).build()).execute().close();
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("code", Driver.server().smsCode(phone, 1));
        map.put("password", ComMethod.stringToMd5(password));
        Driver.api("/api/user/register", null, map);
    }

    /** WeChat's answer to a sign-in, delivered to WXEntryActivity as the SDK's handleIntent reads it. */
    private static void weChatAnswers(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp?appid=" + com.sollevia.petshop.app.ComNum.WX_APP_ID;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 0x28000000)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, 0x28000000, "com.tencent.mm"));
        launch(WXEntryActivity.class, intent);
    }
}
