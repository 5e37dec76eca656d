/*
 * Robolectric tests walk the app's browse screens against a local HTTP server reached through
 * Driver. Each test registers and logs in its own phone number, launches screens, taps views, and
 * then polls with Driver.waitUntil for lists, toasts or started intents. The shared helpers at the
 * bottom find fragments, list items, drawer tags and labelled views. They read list text by
 * binding the adapter directly. withCopies adds duplicated goods to the server's goods list for
 * one block of code, so paged lists reach a second page, and removes them again afterwards. Some
 * repeated taps on the same screen follow a 1.1 s Thread.sleep.
 */
package com.sollevia.petshop;

import static com.sollevia.petshop.Driver.api;
import static com.sollevia.petshop.Driver.launch;
import static com.sollevia.petshop.Driver.next;
import static com.sollevia.petshop.Driver.tap;
import static com.sollevia.petshop.Driver.text;
import static com.sollevia.petshop.Driver.type;
import static com.sollevia.petshop.Driver.waitForToast;
import static com.sollevia.petshop.Driver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.sollevia.petshop.utils.ComMethod;
import com.sollevia.petshop.view.activity.MainActivity;
import com.sollevia.petshop.view.activity.first.AllClassifyActivity;
import com.sollevia.petshop.view.activity.first.AllGoodsListActivity;
import com.sollevia.petshop.view.activity.first.DiscountActivity;
import com.sollevia.petshop.view.activity.first.FoodInActivity;
import com.sollevia.petshop.view.activity.first.GoodsInfoActivity;
import com.sollevia.petshop.view.activity.first.LivingBodyShopActivity;
import com.sollevia.petshop.view.activity.first.PetCareActivity;
import com.sollevia.petshop.view.activity.first.SearchActivity;
import com.sollevia.petshop.view.activity.first.SearchResultActivity;
import com.sollevia.petshop.view.activity.first.SecKillActivity;
import com.sollevia.petshop.view.activity.first.ShareClockActivity;
import com.sollevia.petshop.view.activity.first.SignInActivity;
import com.sollevia.petshop.view.activity.first.UpGroupBookingActivity;
import com.sollevia.petshop.view.fragment.first.FirstRecommendFragment;
import com.sollevia.petshop.view.fragment.first.SearchGoodsFragment;
import com.sollevia.petshop.view.fragment.first.SearchPetFragment;
import com.sollevia.petshop.view.fragment.first.SearchServeFragment;
import com.sollevia.petshop.view.fragment.first.SearchShopFragment;
import com.sollevia.petshop.view.fragment.share.ShareCouponFragment;
import com.sollevia.petshop.view.fragment.share.ShareGoodsFragment;
import com.youth.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shopserver.Shop;

/** Browse, first half: home tab, check-in, categories, kind lists, search, promotions, share to earn. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

    /** B1: the home tab's banner, teasers and type grid open their screens; a type tab pages its goods. */
    @Test
    public void homeTab() {
        // A different number in each test keeps each test's user apart from the others'.
        logInNew("13900020001");
        // Eight copies of goods 104 give the 食品 tab 14 goods. That is a first page of 10 and then
        // 4 more on scrolling, as checked below.
        withCopies(104, 8, () -> {
            MainActivity main = launch(MainActivity.class);
            View home = home(main);
            RecyclerView types = home.findViewById(R.id.type_recyclerView);
            String[] cells = {"签到", "食品", "服务", "宠物", "更多"};
            Class<?>[] opens = {SignInActivity.class, FoodInActivity.class, PetCareActivity.class, LivingBodyShopActivity.class,
                    AllClassifyActivity.class};
            // Cell labels and the activities they open are matched by index, so both arrays must
            // stay in the grid's order.
            for (int i = 0; i < cells.length; i++) {
                assertEquals(cells[i], ((TextView) item(types, i).findViewById(R.id.textView)).getText().toString());
                tap(item(types, i));
                // started() takes the intent off the shadow's queue, so each tap is checked
                // against its own intent and nothing is left over for the next loop pass.
                assertEquals(opens[i].getName(), started(main).getComponent().getClassName());
            }
            assertEquals(Arrays.asList("风干牛肉粒"), texts(home.findViewById(R.id.seckill_recycler), R.id.text_title));
            assertEquals(Arrays.asList("8折", "8.5折"), texts(home.findViewById(R.id.discount_recycler), R.id.text_title));
            assertEquals(View.VISIBLE, home.findViewById(R.id.activity_layout).getVisibility());
            int[] entries = {R.id.text_more_seckill, R.id.text_discount, R.id.layout_share_clock, R.id.layout_group_booking,
                    R.id.btn_food_in, R.id.btn_living_body_shop, R.id.search_layout};
            opens = new Class<?>[]{SecKillActivity.class, DiscountActivity.class, ShareClockActivity.class, UpGroupBookingActivity.class,
                    FoodInActivity.class, LivingBodyShopActivity.class, SearchActivity.class};
            for (int i = 0; i < entries.length; i++) {
                tap(home.findViewById(entries[i]));
                assertEquals(opens[i].getName(), started(main).getComponent().getClassName());
            }
            tap(home.findViewById(R.id.layout_share_clock1));
            // The two teaser layouts each start a screen carrying a goods id; here they are 109
            // and 110.
            assertEquals("109", started(main).getStringExtra("goodsId"));
            tap(home.findViewById(R.id.layout_group_booking1));
            assertEquals("110", started(main).getStringExtra("goodsId"));

            Banner<?, ?> banner = home.findViewById(R.id.banner);
            // getRealCount is the number of banner items, not the larger page count the pager may
            // hold.
            assertEquals(2, banner.getRealCount());
            // two neighbouring pages: the text banner opens WebActivity, the link banner HtmlActivity
            RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
            // The pager may start on either banner, so the current page and the one after it are
            // both tapped. The checks below use contains, not a fixed order.
            int page = banner.getViewPager2().getCurrentItem();
            List<String> opened = new ArrayList<>();
            for (int k = 0; k < 2; k++) {
                tap(item(pages, page + k));
                Intent intent = started(main);
                // A missing extra is concatenated as the text null, and the expected strings rely
                // on that.
                opened.add(intent.getComponent().getShortClassName() + " " + intent.getStringExtra("data") + " " + intent.getStringExtra("path"));
            }
            assertTrue(opened.toString(), opened.contains(".view.activity.WebActivity <p>新人专享：注册即送积分。</p> null"));
            assertTrue(opened.toString(), opened.contains(".view.activity.HtmlActivity null http://127.0.0.1:3303/files/activity.html"));

            // the first type tab (食品) pages its goods: 10, then the rest on scrolling to the end
            RecyclerView grid = fragmentView(((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("首页")
                    .getChildFragmentManager(), FirstRecommendFragment.class, 0).findViewById(R.id.recyclerView);
            // Without the copies added by withCopies, the count would never reach 14 and the
            // second wait would not pass.
            waitUntil(() -> grid.getAdapter().getItemCount() == 10);
            scrollToEnd(grid);
            waitUntil(() -> grid.getAdapter().getItemCount() == 14);
            tap(find(home.findViewById(R.id.tabLayout), "服务"));
            tap(find(home.findViewById(R.id.tabLayout), "宠物")); // a tab at a time: 食品's view is let go (of 服务, 宠物)
            // Index 1 counts only FirstRecommendFragment instances, in the order the child manager
            // lists them.
            RecyclerView pets = fragmentView(((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("首页")
                    .getChildFragmentManager(), FirstRecommendFragment.class, 1).findViewById(R.id.recyclerView);
            waitUntil(() -> texts(pets, R.id.text_title).equals(Arrays.asList("柯基幼犬", "英短蓝猫")));
            tap(item(pets, 1));
            assertEquals("108", next(main).getIntent().getStringExtra("goodsId"));
            // The fragment is looked up from grid before grid's view is let go, so its new view
            // can be told apart from the old one.
            Fragment food = FragmentManager.findFragment(grid);
            tap(find(home.findViewById(R.id.tabLayout), "食品")); // back on 食品, its view made again: page 1, then the rest
            // The wait requires a new RecyclerView instance, so a reattached old grid does not
            // count as the view being made again.
            waitUntil(() -> food.getView() != null && food.getView().findViewById(R.id.recyclerView) != grid);
            RecyclerView again = food.getView().findViewById(R.id.recyclerView);
            waitUntil(() -> again.getAdapter().getItemCount() == 10);
            scrollToEnd(again);
            waitUntil(() -> again.getAdapter().getItemCount() == 14);
        });
    }

    /** B2: check-in adds the day's points once, shown on the screen and kept for the next visit. */
    @Test
    public void dailyCheckIn() throws Exception {
        logInNew("13900020002");
        MainActivity main = launch(MainActivity.class);
        tap(item(home(main).findViewById(R.id.type_recyclerView), 0));
        Activity sign = next(main);
        // This screen is opened before the check-in happens. It is tapped later to show that the
        // server refuses a second check-in.
        Activity stale = launch(SignInActivity.class);
        waitUntil(() -> text(sign, R.id.tv_score).equals("0"));
        // The rules text is loaded into the WebView through loadDataWithBaseURL, which the shadow
        // records.
        assertTrue(shadowOf((android.webkit.WebView) sign.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("每天可签到一次"));
        tap(sign.findViewById(R.id.tv_sign_in));
        waitForToast("签到成功，积分+10");
        waitUntil(() -> text(sign, R.id.tv_score).equals("10"));
        assertEquals("已签到", text(sign, R.id.tv_sign_in));
        // a second tap on the done button asks nothing; a screen opened before the check-in is refused
        ShadowToast.reset();
        Thread.sleep(1100);
        tap(sign.findViewById(R.id.tv_sign_in));
        tap(stale.findViewById(R.id.tv_sign_in));
        waitForToast("今天已经签到过了");
        // The refused screen keeps the score it first loaded.
        assertEquals("0", text(stale, R.id.tv_score));
        // A fresh screen reads both the score and the done state back, so the check-in was stored
        // and not just drawn on screen.
        Activity again = launch(SignInActivity.class);
        waitUntil(() -> text(again, R.id.tv_score).equals("10") && text(again, R.id.tv_sign_in).equals("已签到"));
    }

    /** B3: all categories, a sub-category's goods, sorted by price both ways, another type from the drawer. */
    @Test
    public void allCategories() throws Exception {
        logInNew("13900020003");
        MainActivity main = launch(MainActivity.class);
        // Cell 4 is 更多, which opens the all-categories screen.
        tap(item(home(main).findViewById(R.id.type_recyclerView), 4));
        Activity all = next(main);
        RecyclerView tops = all.findViewById(R.id.recyclerView1), subs = all.findViewById(R.id.recyclerView2);
        // The first top category is shown by default, so its three sub-categories load without a
        // tap.
        waitUntil(() -> texts(subs, R.id.textView).equals(Arrays.asList("狗粮", "猫粮", "零食用品")));
        assertEquals(Arrays.asList("食品", "服务", "宠物"), texts(tops, R.id.textView));
        // Index 2 is 宠物; its sub-category list replaces the previous one in the same RecyclerView.
        tap(item(tops, 2));
        assertEquals(Arrays.asList("狗狗", "猫咪"), texts(subs, R.id.textView));
        tap(item(subs, 1));
        Activity list = next(all);
        RecyclerView goods = list.findViewById(R.id.recyclerView);
        waitUntil(() -> names(goods).equals(Arrays.asList("英短蓝猫")));
        RecyclerView drawer = list.findViewById(R.id.draw_recyclerView);
        int white = list.getColor(R.color.white);
        // A drawer tag counts as selected when its text colour is white. Row 2, tag 1 is the
        // sub-category the list was opened with.
        waitUntil(() -> ((TextView) tag(drawer, 2, 1)).getCurrentTextColor() == white); // the drawer marks 猫咪
        tap(tag(drawer, 0, 0)); // 狗粮
        waitUntil(() -> names(goods).equals(Arrays.asList("幼犬奶糕粮", "成犬全价狗粮")));
        waitUntil(() -> ((TextView) tag(drawer, 0, 0)).getCurrentTextColor() == white
                && ((TextView) tag(drawer, 2, 1)).getCurrentTextColor() != white);
        // Each tap on the price header flips the order: the first tap puts 成犬全价狗粮 first, and the
        // second tap restores the earlier order.
        tap(list.findViewById(R.id.layout_price));
        waitUntil(() -> names(goods).equals(Arrays.asList("成犬全价狗粮", "幼犬奶糕粮")));
        Thread.sleep(1100);
        tap(list.findViewById(R.id.layout_price));
        waitUntil(() -> names(goods).equals(Arrays.asList("幼犬奶糕粮", "成犬全价狗粮")));
        tap(item(goods, 1));
        // After the second sort, position 1 is 成犬全价狗粮, which carries goods id 101.
        assertEquals("101", started(list).getStringExtra("goodsId"));
    }

    /** B4: food, live-pet and pet-service lists, each sorted; a drawer type and its reset. */
    @Test
    public void kindLists() {
        logInNew("13900020004");
        MainActivity main = launch(MainActivity.class);
        RecyclerView types = home(main).findViewById(R.id.type_recyclerView);
        // Type cell 1 is 食品; cell 3 (宠物) and cell 2 (服务) are opened further down.
        tap(item(types, 1));
        Activity food = next(main);
        RecyclerView foods = food.findViewById(R.id.recyclerView);
        waitUntil(() -> names(foods).equals(Arrays.asList("逗猫玩具球", "幼犬奶糕粮", "猫条", "全价猫粮", "风干牛肉粒", "成犬全价狗粮")));
        // Only the first three names are checked after sorting by layout_score.
        tap(food.findViewById(R.id.layout_score));
        waitUntil(() -> names(foods).subList(0, 3).equals(Arrays.asList("成犬全价狗粮", "全价猫粮", "幼犬奶糕粮")));
        tap(tag(food.findViewById(R.id.draw_recyclerView), 0, 1)); // 猫粮
        waitUntil(() -> names(foods).equals(Arrays.asList("全价猫粮")));
        tap(food.findViewById(R.id.btn_reset));
        // Reset clears the 猫粮 filter, and all six foods come back.
        waitUntil(() -> names(foods).size() == 6);

        tap(item(types, 3));
        Activity pets = next(main);
        RecyclerView petList = pets.findViewById(R.id.recyclerView);
        waitUntil(() -> texts(petList, R.id.text_title).equals(Arrays.asList("英短蓝猫", "柯基幼犬")));
        tap(pets.findViewById(R.id.layout_price));
        waitUntil(() -> texts(petList, R.id.text_title).equals(Arrays.asList("柯基幼犬", "英短蓝猫")));
        tap(tag(pets.findViewById(R.id.draw_recyclerView), 0, 1)); // 猫咪
        waitUntil(() -> texts(petList, R.id.text_title).equals(Arrays.asList("英短蓝猫")));
        tap(pets.findViewById(R.id.btn_reset));
        waitUntil(() -> texts(petList, R.id.text_title).size() == 2);
        for (Class<? extends Activity> kind : Arrays.asList(FoodInActivity.class, LivingBodyShopActivity.class)) {
            // These screens start with no network, so the drawer types never load. The reset
            // button must still list the kind once the network is back.
            Activity offline = Driver.launchWithoutNetwork(kind, CartJobsTest.intent(kind));
            tap(offline.findViewById(R.id.btn_reset)); // the drawer's types never came: reset lists the kind again
            waitUntil(() -> ((RecyclerView) offline.findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 0);
        }

        tap(item(types, 2));
        Activity care = next(main);
        RecyclerView services = care.findViewById(R.id.recyclerView);
        waitUntil(() -> texts(services, R.id.text_name).equals(Arrays.asList("宠物寄养一天", "宠物洗澡")));
        // After the tap, 宠物洗澡 moves first; it carries goods id 105.
        tap(care.findViewById(R.id.layout_score)); // 价格
        waitUntil(() -> texts(services, R.id.text_name).equals(Arrays.asList("宠物洗澡", "宠物寄养一天")));
        tap(item(services, 0));
        assertEquals("105", started(care).getStringExtra("goodsId"));
    }

    /**
     * B4 rules, on the food and the live-pet list: a type picked in the drawer holds through paging
     * and sorting (11 of its goods, not the kind's 14 or 12), and reset lists the whole kind with
     * paging on again; the service list pages too.
     */
    @Test
    public void kindListKeepsTypeAcrossPagesAndSorts() {
        logInNew("13900020005");
        // Tag index 2 is 零食用品. It has 3 goods of its own plus the 8 copies, which makes 11 in the
        // type, while the kind has 14 in all.
        withCopies(104, 8, () -> pagesByType(launch(FoodInActivity.class), 2, 14)); // 零食用品: 3 + 8
        // Tag index 1 is 猫咪. It has 1 pet plus 10 copies of goods 108, which makes 11, while the
        // kind has 12.
        withCopies(108, 10, () -> pagesByType(launch(LivingBodyShopActivity.class), 1, 12)); // 猫咪: 1 + 10
        withCopies(105, 10, () -> { // the service list has no drawer: 2 + 10 services on two pages
            RecyclerView list = launch(PetCareActivity.class).findViewById(R.id.recyclerView);
            waitUntil(() -> list.getAdapter().getItemCount() == 10);
            scrollToEnd(list);
            waitUntil(() -> list.getAdapter().getItemCount() == 12);
        });
    }

    /**
     * The three steps are: pick the drawer tag, sort by price, then reset. Each step must reload
     * page one of 10 and then load the rest on scrolling. With the food list, the counts go 10→14,
     * then 10→11, 10→11, and finally 10→14. The wait for 10 proves a reload happened, because the
     * count before each step is 11 or more. So the type must hold more than 10 goods for this to
     * work.
     */
    private static void pagesByType(Activity screen, int tag, int all) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        scrollToEnd(list);
        waitUntil(() -> list.getAdapter().getItemCount() == all);
        for (int step = 0; step < 3; step++) {
            tap(step == 0 ? tag(screen.findViewById(R.id.draw_recyclerView), 0, tag)
                    : screen.findViewById(step == 1 ? R.id.layout_price : R.id.btn_reset));
            waitUntil(() -> list.getAdapter().getItemCount() == 10);
            scrollToEnd(list);
            // The first two steps stay on the picked type (11 goods); reset brings back the whole
            // kind.
            int expected = step < 2 ? 11 : all;
            waitUntil(() -> list.getAdapter().getItemCount() == expected);
        }
    }

    /** B5: search from the home tab: results in four tabs, a sort, the history tag, clearing it. */
    @Test
    public void search() throws Exception {
        logInNew("13900020006");
        MainActivity main = launch(MainActivity.class);
        tap(home(main).findViewById(R.id.search_layout));
        Activity search = next(main);
        // An empty keyword is refused with a toast, and no screen opens.
        tap(search.findViewById(R.id.title_right));
        waitForToast("请输入关键字");
        type(search, R.id.edit_text, " 猫 ");
        Thread.sleep(1100);
        tap(search.findViewById(R.id.title_right));
        Activity result = next(search);
        // The keyword is typed with spaces around it but arrives trimmed.
        assertEquals("猫", result.getIntent().getStringExtra("keywords"));
        FragmentManager fm = ((FragmentActivity) result).getSupportFragmentManager();
        RecyclerView goods = fragmentView(fm, SearchGoodsFragment.class, 0).findViewById(R.id.recyclerView);
        waitUntil(() -> names(goods).equals(Arrays.asList("逗猫玩具球", "猫条", "全价猫粮")));
        tap(fragmentView(fm, SearchGoodsFragment.class, 0).findViewById(R.id.layout_price));
        waitUntil(() -> names(goods).equals(Arrays.asList("全价猫粮", "猫条", "逗猫玩具球")));
        // The pets tab's fragment already has a view without its tab being selected; fragmentView
        // waits until it does.
        RecyclerView pets = fragmentView(fm, SearchPetFragment.class, 0).findViewById(R.id.recyclerView);
        waitUntil(() -> texts(pets, R.id.text_title).equals(Arrays.asList("英短蓝猫")));
        // The shops tab is selected before its fragment's view is read.
        tap(find(result.findViewById(R.id.tabLayout), "店铺"));
        RecyclerView shops = fragmentView(fm, SearchShopFragment.class, 0).findViewById(R.id.recyclerView);
        waitUntil(() -> texts(shops, R.id.text_name).equals(Arrays.asList("喵喵生活馆")));
        RecyclerView services = fragmentView(fm, SearchServeFragment.class, 0).findViewById(R.id.recyclerView);
        waitUntil(() -> services.getAdapter().getItemCount() == 0);
        tap(item(shops, 0));
        // The one shop found carries store id 2.
        assertEquals("2", started(result).getStringExtra("storeId"));
        // a new keyword on the results screen searches again on the tab shown; a blank one is refused
        tap(find(result.findViewById(R.id.tabLayout), "商品"));
        type(result, R.id.edit_text, "");
        ((TextView) result.findViewById(R.id.edit_text)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForToast("请输入关键字");
        type(result, R.id.edit_text, "狗");
        ((TextView) result.findViewById(R.id.edit_text)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The same goods RecyclerView is reused; only its contents change to the new keyword's
        // results.
        waitUntil(() -> names(goods).equals(Arrays.asList("成犬全价狗粮")));

        // The search screen is still alive behind the results, and it shows the history from the
        // earlier 猫 search.
        assertEquals(View.VISIBLE, search.findViewById(R.id.history_layout).getVisibility());
        tap(find(search.findViewById(R.id.tagFlowLayout), "猫"));
        assertEquals("猫", started(search).getStringExtra("keywords"));
        tap(search.findViewById(R.id.remove_layout));
        // The clear asks for confirmation; the positive button is clicked directly on the latest
        // AlertDialog.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Driver.idle();
        assertEquals(View.GONE, search.findViewById(R.id.history_layout).getVisibility());
        // A newly launched search screen also hides the history, so the clearing was stored and
        // not only drawn.
        assertEquals(View.GONE, launch(SearchActivity.class).findViewById(R.id.history_layout).getVisibility());
    }

    /** B6: flash-sale, daily-discount and group-buy lists with their period and a running countdown. */
    @Test
    public void promotions() {
        logInNew("13900020007");
        MainActivity main = launch(MainActivity.class);
        View home = home(main);
        tap(home.findViewById(R.id.text_more_seckill));
        Activity seckill = next(main);
        waitUntil(() -> texts(seckill.findViewById(R.id.recyclerView), R.id.text_title).equals(Arrays.asList("风干牛肉粒")));
        assertTrue(text(seckill, R.id.text_time).startsWith("活动时间"));
        String second = text(seckill, R.id.text_second);
        assertTrue(text(seckill, R.id.text_hour), text(seckill, R.id.text_hour).matches("2[01]"));
        // The seconds text changing shows that the countdown is running.
        waitUntil(() -> !text(seckill, R.id.text_second).equals(second));
        tap(item(seckill.findViewById(R.id.recyclerView), 0));
        assertEquals("102", started(seckill).getStringExtra("goodsId"));

        tap(home.findViewById(R.id.text_discount));
        Activity discount = next(main);
        waitUntil(() -> texts(discount.findViewById(R.id.recyclerView), R.id.text_title).equals(Arrays.asList("猫条", "全价猫粮")));
        assertEquals("￥39.2", texts(discount.findViewById(R.id.recyclerView), R.id.text_price).get(0));
        assertEquals(Arrays.asList("8折", "8.5折"), texts(discount.findViewById(R.id.recyclerView), R.id.text_discount));
        // 89 × 0.85 = 75.65, which is drawn with the ￥ sign.
        assertEquals("￥75.65", texts(discount.findViewById(R.id.recyclerView), R.id.text_price).get(1)); // 89 at 8.5折

        tap(home.findViewById(R.id.layout_group_booking));
        Activity group = next(main);
        waitUntil(() -> texts(group.findViewById(R.id.recyclerView), R.id.text_title).equals(Arrays.asList("逗猫玩具球")));
        assertEquals("￥12", texts(group.findViewById(R.id.recyclerView), R.id.text_price).get(0));
        assertTrue(text(group, R.id.text_hour), text(group, R.id.text_hour).matches("\\d\\d"));
        // The group-buy countdown's hour field is two digits and at least 70.
        assertTrue(Integer.parseInt(text(group, R.id.text_hour)) >= 70);
    }

    /** B7: share goods and share coupons; a share clocks in, the coupon is then claimed once. */
    @Test
    public void shareToEarn() throws Exception {
        logInNew("13900020008");
        MainActivity main = launch(MainActivity.class);
        tap(home(main).findViewById(R.id.layout_share_clock));
        Activity share = next(main);
        FragmentManager fm = ((FragmentActivity) share).getSupportFragmentManager();
        RecyclerView goods = fragmentView(fm, ShareGoodsFragment.class, 0).findViewById(R.id.recyclerView);
        waitUntil(() -> texts(goods, R.id.text_title).equals(Arrays.asList("幼犬奶糕粮")));
        tap(item(goods, 0));
        assertEquals("109", started(share).getStringExtra("goodsId"));

        tap(find(share.findViewById(R.id.tabLayout), "分享优惠券"));
        RecyclerView coupons = fragmentView(fm, ShareCouponFragment.class, 0).findViewById(R.id.recyclerView);
        // The coupon needs 1 day of sharing, and the new user has shared 0 days.
        waitUntil(() -> texts(coupons, R.id.text_share_info).equals(Arrays.asList("分享1天可得，已分享0天")));
        assertEquals("分享得10元券", texts(coupons, R.id.text_name).get(0));
        View button = item(coupons, 0).findViewById(R.id.btn_layout);
        tap(button);
        // Choosing the WeChat target ends in the 请安装微信 toast here, and no share is counted.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.text_wx));
        waitForToast("请安装微信");
        Thread.sleep(1100);
        tap(item(coupons, 0).findViewById(R.id.btn_layout));
        // Sharing by QQ counts as the day's share and raises the shared days to 1.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.text_qq));
        waitForToast("分享成功，已连续分享1天");
        waitUntil(() -> texts(coupons, R.id.text_share_info).equals(Arrays.asList("分享1天可得，已分享1天")));
        // Once the requirement is met, the button reads 领, and tapping it claims the coupon.
        assertEquals("领", texts(coupons, R.id.btn_text1).get(0));
        Thread.sleep(1100);
        tap(item(coupons, 0).findViewById(R.id.btn_layout));
        waitForToast("领取成功");
        Thread.sleep(1100);
        tap(item(coupons, 0).findViewById(R.id.btn_layout));
        // A second claim is refused with a toast.
        waitForToast("您已领取过该优惠券");
    }

    /** Registers a new user on the stand-in and logs in as it (set-up). */
    static String logInNew(String phone) {
        // Driver.server() is called before the plain HTTP request, which goes straight to
        // Driver.PORT.
        Driver.server();
        get("/api/sms/getSmsCode?type=1&phone=" + phone);
        JsonObject map = new JsonObject();
        map.addProperty("phone", phone);
        map.addProperty("code", Driver.server().smsCode(phone, 1));
        // Registration sends the password's MD5, while Driver.logIn is given the plain password.
        map.addProperty("password", ComMethod.stringToMd5("abc12345"));
        api("/api/user/register", null, map);
        // The callers ignore the value Driver.logIn returns.
        return Driver.logIn(phone, "abc12345");
    }

    static void get(String path) {
        // This uses a plain OkHttp client, not Driver.api. Try-with-resources closes the response.
        try (okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url("http://127.0.0.1:" + Driver.PORT + path).build()).execute()) {
            // Any status other than 200 fails the calling test.
            assertEquals(200, r.code());
        } catch (java.io.IOException e) {
            // The IOException is wrapped in an AssertionError, so callers need no throws clause
            // and a network failure fails the test.
            throw new AssertionError(e);
        }
    }

    /** Runs body with n copies of a goods item on the stand-in, so its lists have a second page. */
    @SuppressWarnings("unchecked")
    static void withCopies(int goodsId, int n, Runnable body) {
        List<JsonObject> goods;
        try {
            // Reflection reads Shop's goods field. The list it holds is changed in place, so the
            // server sees the copies without any other call.
            Field f = Shop.class.getDeclaredField("goods");
            f.setAccessible(true);
            goods = (List<JsonObject>) f.get(Driver.server().shop);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        List<JsonObject> added = new ArrayList<>();
        for (JsonObject g : goods) {
            // The id check sits in the loop condition, so a non-matching goods item adds nothing.
            // A matching one adds n copies, with ids 9001 to 9000+n and names 样品0 onward.
            for (int i = 0; g.get("id").getAsInt() == goodsId && i < n; i++) {
                JsonObject x = g.deepCopy();
                x.addProperty("id", 9001 + i);
                x.addProperty("name", "样品" + i);
                added.add(x);
            }
        }
        // The copies are added only after the loop, so the list is never changed while it is being
        // iterated.
        goods.addAll(added);
        try {
            body.run();
        } finally {
            // The finally block removes the copies even when body fails, so later tests see the
            // goods list as it was.
            goods.removeAll(added);
        }
    }

    /** The home tab's view once its type grid is filled. */
    static View home(MainActivity main) {
        // A one-element array carries the view out of the lambda, which can only capture
        // effectively final locals.
        View[] view = {null};
        waitUntil(() -> {
            Fragment f = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("首页");
            view[0] = f == null ? null : f.getView();
            RecyclerView types = view[0] == null ? null : view[0].findViewById(R.id.type_recyclerView);
            // The view is returned only after the type grid holds its five cells, so callers can
            // tap them at once.
            return types != null && types.getAdapter().getItemCount() == 5;
        });
        return view[0];
    }

    /** The intent the activity started last (waiting for it), without starting that screen. */
    static Intent started(Activity from) {
        Intent[] intent = {null};
        // getNextStartedActivity removes the intent from the shadow's queue. The next call
        // therefore waits for a newer start.
        waitUntil(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** The view of the index-th fragment of that class in the manager, once it has one. */
    static View fragmentView(FragmentManager fm, Class<?> cls, int index) {
        View[] view = {null};
        waitUntil(() -> {
            int k = 0;
            for (Fragment f : fm.getFragments()) {
                // k counts only instances of cls, so index is a position among that class's
                // fragments. The wait lasts until that fragment has a view.
                if (cls.isInstance(f) && k++ == index) {
                    view[0] = f.getView();
                }
            }
            return view[0] != null;
        });
        return view[0];
    }

    /** Scrolls the list from its top to its end, as a user swipes to load more. */
    static void scrollToEnd(RecyclerView list) {
        // The list goes back to the top first, and the wait confirms it is there before the long
        // downward scroll.
        list.scrollToPosition(0);
        waitUntil(() -> !list.canScrollVertically(-1));
        // 100,000 px is more than the list's height, so the scroll reaches the end; how far it
        // actually moves is limited by the list.
        list.scrollBy(0, 100_000);
    }

    /** The item at the position, laid out on the screen (to tap it). */
    static View item(RecyclerView list, int position) {
        // Scrolling to the position comes first, because a holder exists only for laid-out items.
        list.scrollToPosition(position);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of view `id` in every item of the list, as the list's adapter draws it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static List<String> texts(RecyclerView list, int id) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder is created and bound for each position, so items off screen are read
            // too. The list's own item views are not touched.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            texts.add(((TextView) holder.itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Goods names in a goods grid (FirstRecommendRvAdapter). */
    static List<String> names(RecyclerView list) {
        // Goods grids put the goods name in text_title.
        return texts(list, R.id.text_title);
    }

    /** Tag `index` in drawer row `row` (DrawClassifyRvAdapter), once laid out. */
    static View tag(RecyclerView drawer, int row, int index) {
        View[] tag = {null};
        waitUntil(() -> {
            // The drawer row's holder and its tag_flow_layout may not exist yet, so each poll
            // checks both for null before taking the child.
            RecyclerView.ViewHolder holder = drawer.findViewHolderForAdapterPosition(row);
            ViewGroup tags = holder == null ? null : holder.itemView.findViewById(R.id.tag_flow_layout);
            return (tag[0] = tags == null ? null : tags.getChildAt(index)) != null;
        });
        return tag[0];
    }

    /** The shown view under root whose text is exactly this. */
    static View find(View root, String text) {
        // The search is depth-first in child order and returns the first exact text match. It
        // returns null when nothing under root matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
