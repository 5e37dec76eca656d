/*
 * Drives the app's channel and messages tabs and its chat screen under Robolectric, against the
 * in-process shop server. Each test makes an account with its own phone number and opens the app
 * from SplashActivity. It then switches the tab host and waits for the tab's child pages to load
 * before it reads or taps their rows. A tap that opens a screen is followed by next(), which waits
 * for the started intent and launches it, or by started(), which only inspects the intent. tab,
 * page and awayAndBack are static and hold no state of their own, so later steps can reuse the
 * fragments they return.
 */
package com.sollevia.petshop;

import static com.sollevia.petshop.Driver.launch;
import static com.sollevia.petshop.Driver.next;
import static com.sollevia.petshop.Driver.tap;
import static com.sollevia.petshop.Driver.text;
import static com.sollevia.petshop.Driver.waitForToast;
import static com.sollevia.petshop.Driver.waitUntil;
import static com.sollevia.petshop.MineJobsTest.items;
import static com.sollevia.petshop.MineJobsTest.newAccount;
import static com.sollevia.petshop.MineJobsTest.row;
import static com.sollevia.petshop.MineJobsTest.rowText;
import static com.sollevia.petshop.MineJobsTest.shop;
import static com.sollevia.petshop.MineJobsTest.shows;
import static com.sollevia.petshop.MineJobsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.sollevia.petshop.view.activity.ChatActivity;
import com.sollevia.petshop.view.activity.SplashActivity;
import com.sollevia.petshop.view.activity.VideoInfoActivity;
import com.sollevia.petshop.view.activity.VideoViewActivity;
import com.sollevia.petshop.view.activity.first.GoodsInfoActivity;
import com.sollevia.petshop.view.activity.first.ShopInfoActivity;
import com.sollevia.petshop.view.activity.mine.setup.ServiceActivity;
import com.sollevia.petshop.view.custom.SealNotificationReceiver;
import com.sollevia.petshop.view.custom.tabhost.XFragmentTabHost;
import com.sollevia.petshop.view.fragment.channel.ChannelArticleFragment;
import com.sollevia.petshop.view.fragment.channel.ChannelAttentionFragment;
import com.sollevia.petshop.view.fragment.channel.ChannelVideoFragment;
import com.sollevia.petshop.view.fragment.msg.ForthwithMsgFragment;
import com.sollevia.petshop.view.fragment.msg.SystemMsgFragment;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Jobs F1-F4: the channel and messages tabs, the article and video details and the chat, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tencent.mm.opensdk") // its classes carry no stack maps; instrumenting adds them
public class ChannelJobsTest {

    /**
     * closeScreens runs both before and after every test. settle has to come first, so that
     * answers still in flight reach screens that still exist rather than ones closeAll has already
     * destroyed.
     */
    @Before
    @After
    public void closeScreens() {
        Driver.settle(); // answers still coming to screens about to close
        CartJobsTest.closeAll(); // screens left open answer later tests' events
    }

    /** The app from its launcher on the tab of that title; the tab's fragment. */
    static Fragment tab(int index, String title) {
        // The splash screen starts the main screen. next waits for that started intent and
        // launches it, so main is the screen the splash moved to, not the splash itself.
        Activity main = next(launch(SplashActivity.class));
        Driver.settle(); // the home tab's answers come to a view that a tab switch has taken away
        ((XFragmentTabHost) main.findViewById(R.id.main_tabHost)).setCurrentTab(index);
        // A one-element array lets the lambda store what it finds, because a lambda may only
        // capture effectively final locals. waitUntil fails after 10 s if no fragment tagged with
        // this title ever resumes, for example "频道" for index 1.
        Fragment[] tab = {null};
        waitUntil(() -> (tab[0] = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(title)) != null
                && tab[0].isResumed());
        return tab[0];
    }

    /** The list of the tab's page of that class, once its first page has arrived. */
    static RecyclerView page(Fragment tab, Class<? extends Fragment> page, int count) {
        // This uses the same array holder as tab(). A page fragment whose view has not been
        // created yet is skipped, and the polling goes on until one has a view.
        Fragment[] found = {null};
        waitUntil(() -> {
            // The loop does not stop at the first match, so the last fragment of that class that
            // has a view wins.
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                if (page.isInstance(f) && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        });
        // found[0] has a view by the loop's condition, so requireView does not throw here.
        RecyclerView list = found[0].requireView().findViewById(R.id.recyclerView);
        // count is the number of rows the caller expects on the first page. The followed list is
        // asked for 0 rows, because a new account follows nobody.
        items(list, count);
        return list;
    }

    /**
     * The view's text must be a plain integer. Any other text throws NumberFormatException, which
     * fails the test.
     */
    static int number(Activity activity, int id) {
        return Integer.parseInt(text(activity, id));
    }

    @Test
    public void channelShowsVideoAndArticleFeedsAndFollowedAuthorsPosts() {
        newAccount("13900055001");
        Fragment channel = tab(1, "频道");
        // The followed list is kept as a reference so it can be polled later, after the follow
        // adds a row to it.
        RecyclerView followed = page(channel, ChannelAttentionFragment.class, 0);
        RecyclerView videos = page(channel, ChannelVideoFragment.class, 2);
        assertEquals("柯基日常", rowText(videos, 0, R.id.txt_title));
        assertEquals("洗澡全过程", rowText(videos, 1, R.id.txt_title));
        ((ViewPager) channel.requireView().findViewById(R.id.viewPager)).setCurrentItem(2);
        RecyclerView articles = page(channel, ChannelArticleFragment.class, 2);
        assertEquals("猫咪日常护理", rowText(articles, 0, R.id.txt_title));
        assertEquals("喵喵生活馆", rowText(articles, 0, R.id.txt_name));

        // Tapping the first article row makes the main screen start the article detail, and next
        // launches that detail.
        tap(row(articles, 0));
        Activity article = next(channel.requireActivity());
        waitUntil(() -> shows(article, R.id.text_name, "喵喵生活馆"));
        // The follow button's label switches from "关注" to "取消关注" once the toast has confirmed the
        // follow.
        assertEquals("关注", text(article, R.id.text_attention));
        tap(article.findViewById(R.id.focus_layout));
        waitForToast("关注成功");
        assertEquals("取消关注", text(article, R.id.text_attention));
        // The followed list lives in the same channel tab. Its new row arrives over the network,
        // so it is polled rather than read at once.
        waitUntil(() -> followed.getAdapter().getItemCount() == 1);
        assertEquals("猫咪日常护理", rowText(followed, 0, R.id.txt_title));

        // After the tab's view is made again, its pager must still hold the three pages: followed,
        // video and article.
        awayAndBack(channel, 1);
        assertEquals(3, ((ViewPager) channel.requireView().findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    /** To the Me tab and back to this tab: the tab's view is made again. */
    static void awayAndBack(Fragment tab, int index) {
        // Index 4 is the Me tab. idle() runs that switch to the end before the switch back, which
        // is what makes the channel tab rebuild its view.
        XFragmentTabHost tabs = tab.requireActivity().findViewById(R.id.main_tabHost);
        tabs.setCurrentTab(4);
        Driver.idle();
        tabs.setCurrentTab(index);
        waitUntil(tab::isResumed);
    }

    @Test
    public void articleCollectAndLikeCountAreKeptAndLinkedGoodsOpen() {
        newAccount("13900055011");
        Fragment channel = tab(1, "频道");
        ((ViewPager) channel.requireView().findViewById(R.id.viewPager)).setCurrentItem(2);
        RecyclerView articles = page(channel, ChannelArticleFragment.class, 2);
        tap(row(articles, 1));
        Activity article = next(channel.requireActivity());
        waitUntil(() -> shows(article, R.id.text_name, "汪星人宠物店"));
        // Both counts are read before the toggles, so the assertions hold whatever the seeded
        // numbers are. For example, 3 collects becomes 4 after the tap and returns to 3 after the
        // second tap.
        int collects = number(article, R.id.text_collect);
        int likes = number(article, R.id.text_like);
        tap(article.findViewById(R.id.text_collect));
        waitForToast("收藏成功");
        tap(article.findViewById(R.id.text_like));
        waitForToast("点赞成功");
        assertEquals(collects + 1, number(article, R.id.text_collect));
        assertEquals(likes + 1, number(article, R.id.text_like));

        // The article's linked goods list. Tapping its second row only starts GoodsInfoActivity,
        // which started() inspects without launching.
        RecyclerView goods = article.findViewById(R.id.recyclerView);
        items(goods, 2);
        assertEquals("成犬全价狗粮", rowText(goods, 0, R.id.txt_content));
        tap(row(goods, 1));
        Intent detail = started(article);
        assertEquals(GoodsInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("109", detail.getStringExtra("goodsId"));

        // the feed reloads after the change: opened again, the post shows what the server kept
        Driver.settle();
        // The same row is tapped again, which launches a fresh detail. The raised counts it shows
        // come from the server, and tapping both buttons again brings them back to the first
        // values.
        tap(row(articles, 1));
        Activity again = next(channel.requireActivity());
        waitUntil(() -> shows(again, R.id.text_name, "汪星人宠物店"));
        assertEquals(collects + 1, number(again, R.id.text_collect));
        assertEquals(likes + 1, number(again, R.id.text_like));
        tap(again.findViewById(R.id.text_collect));
        waitForToast("取消收藏");
        tap(again.findViewById(R.id.text_like));
        waitForToast("取消点赞");
        assertEquals(collects, number(again, R.id.text_collect));
        assertEquals(likes, number(again, R.id.text_like));
    }

    @Test
    public void videoDetailFollowsLikesAndPlaysTheVideo() {
        newAccount("13900055021");
        Fragment channel = tab(1, "频道");
        RecyclerView followed = page(channel, ChannelAttentionFragment.class, 0);
        // The video row is opened from the same tab whose followed list is watched below.
        RecyclerView videos = page(channel, ChannelVideoFragment.class, 2);
        tap(row(videos, 1));
        Activity video = next(channel.requireActivity());
        waitUntil(() -> shows(video, R.id.text_content, "十分钟看完一次到店洗护"));
        // The like count is read first so the check is relative: for example, 7 likes must read 8
        // after the tap.
        int likes = number(video, R.id.text_like);
        tap(video.findViewById(R.id.text_like));
        waitForToast("点赞成功");
        assertEquals(likes + 1, number(video, R.id.text_like));
        Driver.settle(); // the lists the like refreshes have come back before the user follows
        tap(video.findViewById(R.id.focus_layout));
        waitForToast("关注成功");
        // Following the video's author puts that author's video post, "洗澡全过程", into the followed
        // list.
        waitUntil(() -> followed.getAdapter().getItemCount() == 1);
        assertEquals("洗澡全过程", rowText(followed, 0, R.id.txt_title));
        // Tapping the followed row starts VideoInfoActivity from the main screen. Only the started
        // intent's class is checked.
        tap(row(followed, 0));
        assertEquals(VideoInfoActivity.class.getName(), started(channel.requireActivity()).getComponent().getClassName());

        // Tapping the video image starts the player. The shadow VideoView records the URI it was
        // given, on the same host and port as Driver.PORT, and isPlaying shows that playback was
        // started.
        tap(video.findViewById(R.id.image_video));
        Activity player = next(video);
        assertEquals(VideoViewActivity.class, player.getClass());
        VideoView view = player.findViewById(R.id.video_view);
        assertEquals("http://127.0.0.1:3303/files/v3.mp4", shadowOf(view).getVideoURIString());
        assertTrue(view.isPlaying());
    }

    @Test
    public void messagesTabHoldsTheConversationListAndPagedSystemMessages() {
        // Eleven notices for this account are written straight into the server's notice list.
        // addTime rises with k, so "通知11" is the newest and is expected on the first row.
        JsonObject account = newAccount("13900055031");
        for (int k = 1; k <= 11; k++) {
            JsonObject notice = new JsonObject();
            notice.add("userId", account.get("id"));
            notice.addProperty("title", "通知" + k);
            notice.addProperty("content", "内容" + k);
            notice.addProperty("addTime", System.currentTimeMillis() + k);
            shop("notices").add(notice);
        }
        Fragment messages = tab(2, "消息");
        // Waits until the messages tab's instant-message page is resumed and its container holds
        // the conversation list.
        waitUntil(() -> {
            for (Fragment f : messages.getChildFragmentManager().getFragments()) {
                if (f instanceof ForthwithMsgFragment && f.isResumed()) {
                    return f.getChildFragmentManager().findFragmentById(R.id.container) instanceof ConversationListFragment;
                }
            }
            return false;
        });
        // The first page of system messages holds 10 rows.
        RecyclerView system = page(messages, SystemMsgFragment.class, 10);
        assertEquals("通知11", rowText(system, 0, R.id.text_title));
        assertEquals("内容11", rowText(system, 0, R.id.text_content));
        // A scroll far past the end reaches the list's end, which makes the page load more,
        // bringing the count to 12.
        system.scrollBy(0, 100_000);
        waitUntil(() -> system.getAdapter().getItemCount() == 12);
        // A second scroll to the end, followed by settle, leaves the count at 12, so no further
        // page comes.
        system.scrollBy(0, 100_000);
        Driver.settle();
        assertEquals(12, system.getAdapter().getItemCount());

        awayAndBack(messages, 2);
        assertEquals(2, ((ViewPager) messages.requireView().findViewById(R.id.viewPager)).getAdapter().getCount());
        // The message icon starts ServiceActivity from the main screen. Only the intent is
        // checked.
        tap(messages.requireView().findViewById(R.id.image_msg));
        assertEquals(ServiceActivity.class.getName(), started(messages.requireActivity()).getComponent().getClassName());
    }

    @Test
    public void chatWithAShopShowsItsNameAndAnUnknownSendersNameIsFetched() {
        // sender is used only for its id, to deliver a message from an account the app has no
        // cached info for yet.
        JsonObject sender = newAccount("13900055042");
        newAccount("13900055041");
        // The shop home for storeId "1". Its message button starts a conversation intent, which
        // the package manager resolves to ChatActivity, with targetId 901 in the data URI.
        Activity shopHome = launch(ShopInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShopInfoActivity.class).putExtra("storeId", "1"));
        waitUntil(() -> shows(shopHome, R.id.text_name, "汪星人宠物店"));
        tap(shopHome.findViewById(R.id.text_msg));
        Intent conversation = started(shopHome);
        assertEquals(ChatActivity.class.getName(), shopHome.getPackageManager().resolveActivity(conversation, 0).activityInfo.name);
        assertEquals("901", conversation.getData().getQueryParameter("targetId"));
        // ChatActivity is launched with that same intent, so it reads the target from the intent's
        // data and titles itself with the shop's service name.
        ChatActivity chat = launch(ChatActivity.class, conversation);
        assertEquals("汪星人客服", text(chat, R.id.title_title));
        assertTrue(chat.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ConversationFragment);

        String id = sender.get("id").getAsString();
        // No user info is cached for the sender before a message arrives. Receiving a private
        // message from that id makes the app look the name up, which waitUntil polls for.
        assertEquals(null, RongUserInfoManager.getInstance().getUserInfo(id));
        RongIM.receiveMessage(new Message(Conversation.ConversationType.PRIVATE, id), 0);
        waitUntil(() -> RongUserInfoManager.getInstance().getUserInfo(id) != null);
        assertEquals("用户5042", RongUserInfoManager.getInstance().getUserInfo(id).getName());
        // A name put in the cache by hand has to survive a second message from the same id, so the
        // app must not fetch and overwrite it again.
        RongIM.getInstance().refreshUserInfoCache(new UserInfo(id, "老朋友", Uri.EMPTY));
        RongIM.receiveMessage(new Message(Conversation.ConversationType.PRIVATE, id), 0);
        Driver.settle();
        assertEquals("老朋友", RongUserInfoManager.getInstance().getUserInfo(id).getName());

        // The push "message arrived" broadcast, limited to this package, must resolve to
        // SealNotificationReceiver through the manifest.
        Intent push = new Intent("io.rong.push.intent.MESSAGE_ARRIVED").setPackage(shopHome.getPackageName());
        assertEquals(SealNotificationReceiver.class.getName(),
                shopHome.getPackageManager().queryBroadcastReceivers(push, 0).get(0).activityInfo.name);
    }
}
