/*
 * Signs in and opens the site orders screen before each test, then checks the rules behind its
 * lists. These cover reloading while the user scrolls, a failed pull-up asked for again, paging
 * until the server has no more, a missing stored user, and closing the screen while replies are
 * pending. They also cover the server refusing to grab or delete a pool order another engineer
 * took. Several tests replace the AsyncTask executor with a paused one, so requests start but
 * their replies wait until network.runAll. The private helpers read the rows on screen, send a
 * touch drag, scroll to the end and mark an order taken.
 */
package com.lantevel.kuaixiu;

import static com.lantevel.kuaixiu.MainTestSupport.count;
import static com.lantevel.kuaixiu.MainTestSupport.pullUp;
import static com.lantevel.kuaixiu.MainTestSupport.serverDown;
import static com.lantevel.kuaixiu.SiteOrdersTestSteps.ids;
import static com.lantevel.kuaixiu.SiteOrdersTestSteps.list;
import static com.lantevel.kuaixiu.SiteOrdersTestSteps.login;
import static com.lantevel.kuaixiu.SiteOrdersTestSteps.openSiteOrders;
import static com.lantevel.kuaixiu.SiteOrdersTestSteps.page;
import static com.lantevel.kuaixiu.SiteOrdersTestSteps.pull;
import static com.lantevel.kuaixiu.SiteOrdersTestSteps.start;
import static com.lantevel.kuaixiu.SiteOrdersTestSteps.tapOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lantevel.kuaixiu.activity.OrderDetailActivity;
import com.lantevel.kuaixiu.activity.POrderDetailActivity;
import com.lantevel.kuaixiu.activity.PrivateMainActivity;
import com.lantevel.kuaixiu.activity.ProcessActivity;
import com.lantevel.kuaixiu.activity.ReapiringOrdersActivity;
import com.lantevel.kuaixiu.bean.SiteUserInfo;
import com.lantevel.kuaixiu.bean.WeixinOrder;
import com.lantevel.kuaixiu.utils.DBUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The rules under the site orders: refreshing and paging the lists, pool orders taken or deleted. */
@RunWith(AppTestRunner.class)
public class SiteOrdersTestRules {
    private StubServer server;
    private PrivateMainActivity orders;

    @Before
    public void startServer() {
        server = TestServer.start();
        orders = openSiteOrders(login("13800000001", "123456"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aListReloadingAfterAnotherScreenShowsOnlyTheRowsItHolds() {
        PausedExecutorService network = new PausedExecutorService();
        // From here on, AsyncTask background work is queued on the paused executor, so the reload
        // starts but its reply is held back.
        ShadowPausedAsyncTask.overrideExecutor(network);
        // another screen finished a step: the lists reload, and the user scrolls meanwhile
        orders.sendBroadcast(new Intent("com.lantevel.kuaixiu.refreshdatas"));
        // Idling runs the broadcast receiver, which starts the reload of the lists.
        shadowOf(Looper.getMainLooper()).idle();
        // A drag of 250 pixels upward on page 0's list while the reload is still waiting for its
        // reply.
        drag(list(page(orders, 0)).getRefreshableView(), -250);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Even mid-reload, the rows on screen must be exactly the list's data in its order, with
        // no stale or foreign rows.
        assertEquals(ids(page(orders, 0)), shownIds(page(orders, 0)));

        // the reply comes: the list shows its rows again

        Tasks.install();
        // Releases the held replies; the settle and idle below let the lists rebuild and any
        // scrolling finish.
        network.runAll();
        Tasks.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        List<String> shown = shownIds(page(orders, 0));
        assertFalse(shown.isEmpty());
        // After the reply the list is back at its top: the rows on screen equal the first entries
        // of its data.
        assertEquals(ids(page(orders, 0)).subList(0, shown.size()), shown);
    }

    @Test
    public void aPullUpThatFailsIsAskedForAgain() {
        // The repairing orders screen is added as a fifth list, so the retry rule is checked for
        // it as well as for the four pages.
        ReapiringOrdersActivity repairing = Robolectric.buildActivity(ReapiringOrdersActivity.class).setup().get();
        Tasks.settle();
        List<PullToRefreshListView> lists = new ArrayList<PullToRefreshListView>();
        for (int p = 0; p < 4; p++) {
            lists.add(list(page(orders, p)));
        }
        lists.add((PullToRefreshListView) repairing.findViewById(R.id.lv_orders));
        int[] before = new int[lists.size()];
        // serverDown runs the block with the server unreachable. Each list's row count is saved
        // before its failed pull-up, and the network toast must appear for every list.
        serverDown(() -> {
            for (int i = 0; i < lists.size(); i++) {
                before[i] = count(lists.get(i));
                pullUp(lists.get(i));
                assertEquals("网络不可用，请检查网络", ShadowToast.getTextOfLatestToast());
            }
        });
        // older orders for every list: each now has a second page
        for (String from : new String[] {"wx1005", "wx1011", "po2001", "po2002"}) {
            for (int n = 0; n < 10; n++) {
                // Turning the order into JSON text and parsing it back gives an independent copy,
                // so the edits below leave the seed order unchanged.
                JSONObject order = JSON.parseObject(server.store().order(from).toJSONString());
                String id = from.substring(0, 2) + from.substring(5) + "9" + n;
                order.getJSONObject("orderRepair").put("orderId", id);
                // createtime falls by one for each n, so the copies have a fixed order among
                // themselves.
                order.getJSONObject("orderRepair").put("createtime", 1700000000000L - n);
                server.store().orders.put(id, order);
            }
        }
        // Every list must grow on the second pull-up, which shows that the failed page was asked
        // for again rather than skipped.
        for (int i = 0; i < lists.size(); i++) {
            pullUp(lists.get(i));
            assertTrue("list " + i, count(lists.get(i)) > before[i]);
        }
    }

    @Test
    public void withNoStoredUserThePoolListsAskToSignInAgain() {
        // All stored users are deleted, then a fresh PrivateMainActivity is built. Its pool lists
        // find no user and ask the user to sign in again.
        DBUtils.getInstance(orders).deleteAll(SiteUserInfo.class);
        Robolectric.buildActivity(PrivateMainActivity.class).setup();
        Tasks.settle();
        assertEquals("用户信息已损坏，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingBeforeTheRepliesComeIsSafe() {
        ActivityController<PrivateMainActivity> screen = Robolectric.buildActivity(PrivateMainActivity.class).setup();
        // The first pages load normally. Only the second-page requests below are held on the
        // paused executor.
        Tasks.settle();
        PausedExecutorService network = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(network);
        for (int p = 0; p < 4; p++) {
            toTheEnd(list(page(screen.get(), p)).getRefreshableView());
            pull(list(page(screen.get(), p)), false); // each asks for a second page, which is empty
            // One second of idle lets the pull gesture finish before the next page is pulled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // The screen is destroyed while all four requests are still queued. runAll then delivers
        // the replies after it is gone, and the test passes if nothing throws.
        screen.pause().stop().destroy();
        network.runAll();
        shadowOf(Looper.getMainLooper()).idle(); // the replies reach no screen that is gone
    }

    /** The order numbers of the rows the list shows on screen. */
    private static List<String> shownIds(Fragment page) {
        ListView lv = list(page).getRefreshableView();
        List<String> shown = new ArrayList<String>();
        // Only children that contain a numberTv view are counted, so header and footer views of
        // the pull list are skipped.
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView number = (TextView) lv.getChildAt(i).findViewById(R.id.numberTv);
            if (number != null) {
                shown.add(number.getText().toString());
            }
        }
        return shown;
    }

    /**
     * Sends a down event 20 pixels above the view's bottom edge, then ten moves 10 ms apart, each
     * dy/10 further, then an up event at 120 ms. With dy -250, the finger ends 250 pixels higher,
     * which scrolls the list toward later rows.
     */
    private static void drag(View v, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() - 20;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    @Test
    public void pullUpLoadsTheNextPageUntilThereIsNone() {
        // Adds pool orders po300 to po309, with createtime falling by one for each n, so there are
        // 12 pool orders in all.
        for (int n = 0; n < 10; n++) {
            JSONObject order = JSON.parseObject(server.store().order("po2001").toJSONString());
            order.getJSONObject("orderRepair").put("orderId", "po30" + n);
            order.getJSONObject("orderRepair").put("createtime", 1765800000000L - n);
            server.store().orders.put("po30" + n, order);
        }
        Fragment pool = page(orders, 2);
        pull(list(pool), true);
        Tasks.settle();
        // The refresh returns only 10 of the 12 orders.
        assertEquals(10, ids(pool).size());

        toTheEnd(list(pool).getRefreshableView());
        pull(list(pool), false);
        Tasks.settle();
        // The second page appends po308 and po309 after po307, the tenth row, giving 12 rows.
        assertEquals(Arrays.asList("po307", "po308", "po309"), ids(pool).subList(9, 12));

        toTheEnd(list(pool).getRefreshableView());
        pull(list(pool), false);
        Tasks.settle();
        assertEquals(12, ids(pool).size());
        // The third page is empty, so the count stays at 12 and the toast shows the server's
        // message body as raw JSON.
        assertEquals("{\"message\":\"没有更多订单了\"}", ShadowToast.getTextOfLatestToast());
    }

    /** Scrolls the list so that its last order row ends the list. */
    private static void toTheEnd(ListView lv) {
        lv.setSelection(lv.getCount() - 2);
        // Idling lets the list lay out at the new position before it is pulled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void aPoolOrderTakenMeanwhileCannotBeGrabbed() {
        tapOrder(page(orders, 2), "po2001");
        POrderDetailActivity detail = start(orders, POrderDetailActivity.class);
        Tasks.settle();
        // The order is marked taken only after the detail screen has loaded, so the screen still
        // offers accept while the server now refuses.
        takenBy(2, "po2001");

        detail.findViewById(R.id.bt_accept).performClick();
        Tasks.settle();
        assertEquals("订单已被接走", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertFalse(detail.isFinishing());
        // The refused grab leaves engineer 2 as the taker on the server.
        assertEquals(Integer.valueOf(2), server.store().repair("po2001").getInteger("engineerid"));
    }

    @Test
    public void onlyAnUntakenOrderCanBeDeleted() {
        // taken and being repaired: no delete on its screen
        tapOrder(page(orders, 3), "po2004");
        POrderDetailActivity taken = start(orders, POrderDetailActivity.class);
        Tasks.settle();
        // An order that is taken and being repaired shows no delete button.
        assertEquals(View.GONE, taken.findViewById(R.id.rig_but).getVisibility());

        // taken while its screen was open: the server refuses
        tapOrder(page(orders, 3), "po2002");
        POrderDetailActivity stale = start(orders, POrderDetailActivity.class);
        Tasks.settle();
        takenBy(2, "po2002");
        Button delete = (Button) stale.findViewById(R.id.rig_but);
        assertEquals("删除", delete.getText().toString());
        delete.performClick();
        Tasks.settle();
        // The server's refusal is shown as a toast; the screen stays open and the order still
        // exists on the server.
        assertEquals("订单已被接单,不能删除", ShadowToast.getTextOfLatestToast());
        assertFalse(stale.isFinishing());
        assertNotNull(server.store().order("po2002"));

        // untaken: deleted, and both pool lists reload without it
        server.store().repair("po2002").put("state", 1);
        server.store().repair("po2002").remove("engineerid");
        tapOrder(page(orders, 3), "po2002");
        POrderDetailActivity mine = start(orders, POrderDetailActivity.class);
        Tasks.settle();
        mine.findViewById(R.id.rig_but).performClick();
        Tasks.settle();
        assertEquals("订单已删除", ShadowToast.getTextOfLatestToast());
        assertTrue(mine.isFinishing());
        assertNull(server.store().order("po2002"));
        // After the delete, po2002 is gone from page 2 and from page 3.
        assertEquals(Arrays.asList("po2001"), ids(page(orders, 2)));
        assertEquals(Arrays.asList("po2004"), ids(page(orders, 3)));
    }

    @Test
    public void aRepairingOrderOpensByItsProcessState() {
        // wx1007 opens OrderDetailActivity, while po2003 below opens ProcessActivity with the
        // order as its extra. The target screen depends on each order's process state, not on its
        // kind.
        tapOrder(page(orders, 0), "wx1007");
        Intent cancelAsked = shadowOf(orders).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), cancelAsked.getComponent().getClassName());

        tapOrder(page(orders, 0), "po2003");
        Intent pickedUp = shadowOf(orders).getNextStartedActivity();
        assertEquals(ProcessActivity.class.getName(), pickedUp.getComponent().getClassName());
        assertEquals("po2003", ((WeixinOrder) pickedUp.getSerializableExtra("order")).getOrderRepair().getOrderId());
    }

    /** Another engineer of the site took the order, as pOrderConfirm action 2 would. */
    private void takenBy(int engineer, String orderId) {
        // Edits the server's repair record in place. State 2, the engineer id and process state 2
        // are the same values the repair holds after the grab in SiteOrdersTest.
        JSONObject o = server.store().repair(orderId);
        o.put("state", 2);
        o.put("engineerid", engineer);
        o.put("engineerprocessstate", 2);
    }
}
