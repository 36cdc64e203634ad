/*
 * Drives the message screens and push handling under Robolectric against the backend held by
 * MainScreensTestBase. Each test seeds an account and its messages, opens a screen, then polls
 * with waitFor until the asynchronous list loads or broadcasts have landed. The Events subscriber
 * records EventBus posts in arrival order, so a test can check both which events fired and their
 * order. List rows are read back through cell, which forces a layout so the asked-for row is bound
 * before its views are inspected.
 */
package com.qf.mybf;

import static com.qf.mybf.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.MessageEvent;

import com.google.gson.Gson;
import com.qf.mybf.activity.MainActivity;
import com.qf.mybf.activity.MainNewActivity;
import com.qf.mybf.activity.PushMessageActivity;
import com.qf.mybf.chat.bean.EventBean;
import com.qf.mybf.fragment.MessageFragment;
import com.qf.mybf.fragment.MsgNewFragment;
import com.qf.mybf.ui.model.EventMain;
import com.qf.mybf.ui.model.PushMessage;
import com.qf.mybf.utils.LUserUtil;
import com.tencent.android.tpush.XGPushBaseReceiver;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageTest extends MainScreensTestBase {

    /** Records the app's EventBus posts. */
    public static class Events {
        /**
         * Appended from whichever thread posts, since neither handler names a thread mode; tests
         * read it only after unregistering or after waitFor sees the expected size.
         */
        final List<String> seen = new ArrayList<>();

        @Subscribe
        public void onMain(EventMain<?> e) {
            seen.add("main " + e.getType());
        }

        @Subscribe
        public void onBean(EventBean<MessageEvent> e) {
            // Needs the IM message to carry a sender; the recorded text is the tag followed by the
            // sender's user name.
            seen.add("bean " + e.getTag() + " " + e.getMsg().getMessage().getFromUser().getUserName());
        }
    }

    /** Messages "ti" at time base+i; even ones have a url and no keyword1. */
    void addMessages(int userId, int from, int count, long base) {
        // Covers indices from..from+count-1; for example from 0, count 12, base 1000 gives t0..t11
        // at times 1000..1011, so t11 is the newest.
        for (int i = from; i < from + count; i++) {
            b.addMessage(userId, "t" + i, "f" + i, i % 2 == 0 ? "" : "k" + i, "k2", "r" + i,
                    i % 2 == 0 ? "http://127.0.0.1/m" : "", base + i);
        }
    }

    static int count(RecyclerView rv) {
        return rv.getAdapter().getItemCount();
    }

    /** The shown text of a view of the row at position ("" when hidden). */
    static String cell(RecyclerView rv, int position, int id) {
        // Scrolling alone does not bind the row; the explicit measure and layout at 480x800 make
        // the RecyclerView create a holder for this position, without which
        // findViewHolderForAdapterPosition returns null.
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        View v = rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
        // GONE and INVISIBLE both read as "", so a hidden view and an empty TextView give the same
        // result; non-text views that are visible read as "shown".
        return v.getVisibility() != View.VISIBLE ? "" : v instanceof TextView ? ((TextView) v).getText().toString() : "shown";
    }

    PushMessageActivity pushMessages() {
        // setup() runs create, start and resume, so the activity's first page request is already
        // sent when this returns.
        return open(PushMessageActivity.class, new Intent(ctx, PushMessageActivity.class)).setup().get();
    }

    @Test
    public void messageListsLoadFromPageZeroAppendOnLoadMoreAndRestartOnRefresh() throws Exception {
        int id = signIn("wx-list");
        addMessages(id, 0, 12, 1000);
        PushMessageActivity a = pushMessages();
        RecyclerView rv = a.findViewById(R.id.recyclerview);
        waitFor(() -> count(rv) == 10);
        // Row 0 is t11, the newest; it is odd, so keyword1 is shown and the info layout is hidden,
        // which leaves the trailing empty cell.
        assertEquals("t11 f11 k11 r11 ", cell(rv, 0, R.id.tv_title) + " " + cell(rv, 0, R.id.tv_first) + " "
                + cell(rv, 0, R.id.tv_keyword1) + " " + cell(rv, 0, R.id.tv_remark) + " " + cell(rv, 0, R.id.layout_msg_info));
        // Row 1 is t10: even, so keyword1 is hidden and the url makes the info layout visible.
        assertEquals(" shown", cell(rv, 1, R.id.tv_keyword1) + " " + cell(rv, 1, R.id.layout_msg_info));
        a.onLoadMore(null);
        // The second page holds the remaining two, t1 and t0, so the list grows from 10 to 12.
        waitFor(() -> count(rv) == 12);
        assertEquals("t0", cell(rv, 11, R.id.tv_title));
        a.onRefresh(null);
        // Refresh drops the appended rows and reloads only the first ten.
        waitFor(() -> count(rv) == 10);
        // MessageFragment in the Msg tab
        MainNewActivity m = mainNew(0).get();
        settle(); // its start-up load answers before the tab is tapped (a reload then restarts the list)
        m.findViewById(R.id.layout_msg).performClick();
        Fragment msgTab = m.getSupportFragmentManager().getFragments().stream()
                .filter(x -> x instanceof MsgNewFragment).findFirst().get();
        MessageFragment f = (MessageFragment) msgTab.getChildFragmentManager().getFragments().stream()
                .filter(x -> x instanceof MessageFragment).findFirst().get();
        RecyclerView frv = f.getView().findViewById(R.id.recyclerview);
        waitFor(() -> count(frv) == 10);
        f.onLoadMore(null);
        waitFor(() -> count(frv) == 12);
        f.onRefresh(null);
        waitFor(() -> count(frv) == 10);
        // the page is left while a load runs: its answer comes after the views are gone
        f.onLoadMore(null);
        // commitNow removes the fragment synchronously, before the pending load-more answer
        // arrives, and settle then lets that answer be delivered; the test passes as long as no
        // exception is thrown.
        msgTab.getChildFragmentManager().beginTransaction().remove(f).commitNow();
        settle();
    }

    @Test
    public void pageAdvancesOnlyAfterANonEmptyPage() throws Exception {
        int id = signIn("wx-page");
        addMessages(id, 0, 10, 2000);
        PushMessageActivity a = pushMessages();
        RecyclerView rv = a.findViewById(R.id.recyclerview);
        waitFor(() -> count(rv) == 10);
        a.onLoadMore(null);
        // All ten messages fit in the first page, so the next page comes back empty and the screen
        // shows its no-data toast instead of adding rows.
        waitFor(() -> "无数据!".equals(ShadowToast.getTextOfLatestToast()));
        // page 1 is asked again: it now brings t20..t11 (page 2 would bring t10)
        addMessages(id, 10, 11, 1000);
        a.onLoadMore(null);
        waitFor(() -> count(rv) == 20);
        // Row 19 reading t11 shows that page 1 was fetched; if the page had advanced after the
        // empty answer, only t10 would have come back and the count would stop at 11.
        assertEquals("t11", cell(rv, 19, R.id.tv_title));
    }

    @Test
    public void pushTextMessageIsNotifiedStoredAndAddsOneToTheBadge() throws Exception {
        signIn("wx-push");
        MainNewActivity a = mainNew(2).get();
        Events events = new Events();
        EventBus.getDefault().register(events);
        String json = "{\"title\":\"news\",\"remark\":\"see\",\"addTime\":1700000000000}";
        // setPackage makes the broadcast explicit, so it reaches the app's own push receiver.
        ctx.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).putExtra("content", json).setPackage(ctx.getPackageName()));
        // Draining the main looper delivers the broadcast and runs whatever the receiver posts, so
        // the notification, the stored message and the EventBus post all exist afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().unregister(events);
        // Reads back the notification that the receiver posted under id 66.
        Notification n = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(66);
        assertEquals("news see", n.extras.getString(Notification.EXTRA_TITLE) + " " + n.extras.getString(Notification.EXTRA_TEXT));
        // posted on the channel that createNotify creates, so Android 8 and later show it
        assertEquals("6666", n.getChannelId());
        List<PushMessage> stored = LUserUtil.getInstance().getPushMsg(ctx);
        assertEquals("1 news", stored.size() + " " + stored.get(0).getTitle());
        assertEquals("[main 5]", events.seen.toString());
        assertEquals("3", badge(a));
    }

    @Test
    public void pushWhileMainActivityIsOpenShowsTheUnreadDotOnItsPage() throws Exception {
        int id = signIn("wx-push-main");
        addMessages(id, 0, 1, 1000);
        MainActivity a = main().setup().get();
        WebView w = a.findViewById(R.id.wb_view);
        // The one seeded message arrives through the activity's start-up fetch of missed messages;
        // clearing it afterwards leaves no unread message before the push.
        waitFor(() -> LUserUtil.getInstance().getUnReadPushMsgCount(ctx) == 1); // its missed messages are fetched
        LUserUtil.getInstance().clearUnReadPushMsg(ctx);
        // Loading a blank page resets the last loaded URL, so the msgShow URL asserted below can
        // only come from the push.
        w.loadUrl("about:blank");
        String json = "{\"title\":\"news\",\"remark\":\"see\",\"addTime\":1700000000000}";
        ctx.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).putExtra("content", json).setPackage(ctx.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:msgShow()", shadowOf(w).getLastLoadedUrl());
    }

    @Test
    public void incomingImMessagePostsEventsAndRefreshesTheBadge() throws Exception {
        int id = signIn("wx-im");
        // Starts from a zero IM unread count, so the badge value asserted at the end reflects only
        // the one message sent here.
        clearImUnread(id);
        MainNewActivity a = mainNew(4).get();
        waitFor(() -> imSignedIn(id));
        Events events = new Events();
        EventBus.getDefault().register(events);
        JMessageClient.register("friend", "friend", null);
        JMessageClient.sendTextAs("friend", id + "", "hi", null);
        // Two events are expected, the IM message bean and then the main-screen event; waiting for
        // both keeps the order check below from racing the delivery.
        waitFor(() -> events.seen.size() == 2);
        EventBus.getDefault().unregister(events);
        assertEquals("[bean 100001 friend, main 6]", events.seen.toString());
        assertEquals("5", badge(a));
    }

    @Test
    public void missedMessagesAreFetchedAfterTheLatestStoredTimeAndOnlyUnreadOnesShowTheDot() throws Exception {
        int id = signIn("wx-missed");
        PushMessage read = new Gson().fromJson("{\"addTime\":3000}", PushMessage.class);
        read.setIsRead(true);
        // The stored message is already read and has addTime 3000, so it sets the time after which
        // missed messages are fetched.
        LUserUtil.getInstance().addPushMsg(ctx, read);
        addMessages(id, 0, 2, 1000);
        MainActivity a = main().setup().get();
        WebView w = a.findViewById(R.id.wb_view);
        // The seeded messages at 1000 and 1001 are older than 3000, so nothing is fetched; only
        // the read message remains, and the page is told to hide the dot.
        waitFor(() -> "javascript:msgHide()".equals(shadowOf(w).getLastLoadedUrl()));
        assertEquals(1, LUserUtil.getInstance().getPushMsg(ctx).size());
        // The same titles again, but at 4000 and 4001, which is after the latest stored time, so
        // both are fetched as unread.
        addMessages(id, 0, 2, 4000);
        MainActivity a2 = main().setup().get();
        WebView w2 = a2.findViewById(R.id.wb_view);
        waitFor(() -> "javascript:msgShow()".equals(shadowOf(w2).getLastLoadedUrl()));
        assertEquals(2, LUserUtil.getInstance().getUnReadPushMsgCount(ctx));
        // The latest stored time moves to the newest fetched message, 4000 + 1.
        assertEquals(4001, LUserUtil.getInstance().getMaxAddTimePushMsh(ctx));
    }
}
