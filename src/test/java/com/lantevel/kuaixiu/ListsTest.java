/*
 * Checks the home and orders tabs of MainActivity against a StubServer seeded with orders.
 * startMain signs a user in and opens the main screen, ids reads the order ids a tab's list shows,
 * and pullUp and pullDown drive its pull-to-refresh list. Pages hold ten orders.
 * addOldNanjingOrders grows the store with copies of wx1001 so later pages exist. Other tests hold
 * back the async executor, make the server unreachable or remove the stored user, to see how a
 * late reply, a failed page or a missing sign-in is handled.
 */
package com.lantevel.kuaixiu;

import static com.lantevel.kuaixiu.MainTestSupport.HOME;
import static com.lantevel.kuaixiu.MainTestSupport.ORDERS;
import static com.lantevel.kuaixiu.MainTestSupport.ids;
import static com.lantevel.kuaixiu.MainTestSupport.list;
import static com.lantevel.kuaixiu.MainTestSupport.pullDown;
import static com.lantevel.kuaixiu.MainTestSupport.pullUp;
import static com.lantevel.kuaixiu.MainTestSupport.serverDown;
import static com.lantevel.kuaixiu.MainTestSupport.startMain;
import static com.lantevel.kuaixiu.MainTestSupport.tapOrder;
import static com.lantevel.kuaixiu.MainTestSupport.tapTab;
import static com.lantevel.kuaixiu.MainTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lantevel.kuaixiu.activity.BindCompanyActivity;
import com.lantevel.kuaixiu.activity.MainActivity;
import com.lantevel.kuaixiu.activity.OrderDetailActivity;
import com.lantevel.kuaixiu.bean.SiteUserInfo;
import com.lantevel.kuaixiu.bean.WeixinOrder;
import com.lantevel.kuaixiu.utils.DBUtils;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The 首页 and 订单 tabs' lists, their paging and their choices. */
@RunWith(AppTestRunner.class)
public class ListsTest {
    private StubServer server;
    /**
     * Count of orders added so far in this test; JUnit builds a new instance per test, so it
     * starts at 0 each time.
     */
    private int added;

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** n more public 南京 orders, each older than every order the stand-in starts with. */
    private void addOldNanjingOrders(int n) {
        // Numbering continues from earlier calls: adding 12 makes wx5001 to wx5012, and a
        // following 7 makes wx5013 to wx5019.
        for (int i = added; i < added + n; i++) {
            // Going through a JSON string gives a separate copy, so changing it leaves wx1001
            // itself as it was.
            JSONObject order = JSONObject.parseObject(server.store().order("wx1001").toJSONString());
            JSONObject repair = order.getJSONObject("orderRepair");
            repair.put("orderId", "wx" + (5001 + i));
            // Each new order is one minute older than the one before, so the highest-numbered one
            // sorts last.
            repair.put("createtime", 1700000000000L - i * 60000L);
            server.store().orders.put(repair.getString("orderId"), order);
        }
        added += n;
    }

    @Test
    public void homeShowsCityOrdersAndATapOpensTheOrder() {
        MainActivity main = startMain(server, 1);

        // User 1's home tab shows the two public orders of the user's city.
        assertEquals(Arrays.asList("wx1001", "wx1002"), ids(main, HOME));
        tapOrder(main, HOME, "wx1002");
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the whole WeixinOrder as a serializable extra under "order".
        assertEquals("wx1002", ((WeixinOrder) detail.getSerializableExtra("order")).getOrderRepair().getOrderId());
    }

    @Test
    public void pullUpLoadsTheNextPageAndAnEmptyPageIsAskedAgain() {
        addOldNanjingOrders(12); // 14 orders: pages of 10 and 4
        MainActivity main = startMain(server, 1);
        // 14 orders, but the first load shows only the first page of 10.
        assertEquals(10, ids(main, HOME).size());

        pullUp(list(main, HOME));
        List<String> rows = ids(main, HOME);
        // The second page adds the other 4, the last being the oldest, wx5012.
        assertEquals(14, rows.size());
        assertEquals("wx5012", rows.get(13));

        pullUp(list(main, HOME)); // page 3 is empty
        // The toast shows the server's message as the full JSON text.
        assertEquals("{\"message\":\"没有更多订单了\"}", ShadowToast.getTextOfLatestToast());
        assertEquals(14, ids(main, HOME).size());

        addOldNanjingOrders(7); // 21 orders: page 3 now holds the oldest; the app asks for page 3 again
        pullUp(list(main, HOME));
        rows = ids(main, HOME);
        // With 21 orders, page 3 holds just wx5019; the list grows by that single row only because
        // the app asked for page 3 again after it came back empty, where page 4 would be empty.
        assertEquals(15, rows.size());
        assertEquals("wx5019", rows.get(14));

        pullDown(list(main, HOME)); // back to page 1
        // A pull-down reloads from page 1, replacing the 15 rows with the first 10.
        assertEquals(10, ids(main, HOME).size());
        assertEquals("wx1001", ids(main, HOME).get(0));
    }

    @Test
    public void aPullUpThatFailsIsAskedForAgain() {
        addOldNanjingOrders(12);
        MainActivity main = startMain(server, 1);
        // serverDown runs this pull-up with the server unreachable, which ends in the network
        // toast.
        serverDown(() -> pullUp(list(main, HOME)));
        assertEquals("网络不可用，请检查网络", ShadowToast.getTextOfLatestToast());
        // The retry asks for page 2 again and gets the 4 orders left, so none is skipped.
        pullUp(list(main, HOME));
        assertEquals(14, ids(main, HOME).size());

        tapTab(main, ORDERS);
        serverDown(() -> pullUp(list(main, ORDERS)));
        pullUp(list(main, ORDERS));
        // User 1's orders tab holds 11 orders: 10 on page 1 and the 11th on page 2, asked for
        // again after the failed try.
        assertEquals(11, ids(main, ORDERS).size());
    }

    @Test
    public void aChoiceMadeWhileALoadIsUnderwayShowsOnlyItsOrders() {
        MainActivity main = startMain(server, 1);
        PausedExecutorService network = new PausedExecutorService();
        // AsyncTasks now queue on this executor and do not run until runAll, so the pull-down's
        // reply is held back.
        ShadowPausedAsyncTask.overrideExecutor(network);
        pullDown(list(main, HOME)); // its reply comes after the choice below
        assertTrue(view(main, HOME, R.id.rb_innerorder).isShown());
        // The inner-orders choice is made while the pull-down for the former list is still queued.
        view(main, HOME, R.id.rb_innerorder).performClick();
        Tasks.install();
        // Runs everything held back, so the older pull-down's reply arrives after the choice.
        network.runAll();
        Tasks.settle();
        // Only the inner-order list is shown; the late reply for the former list does not replace
        // it.
        assertEquals(Arrays.asList("wx1004", "po2001", "po2002"), ids(main, HOME));
    }

    @Test
    public void withNoStoredUserAPullAsksToSignInAgain() {
        AccountTestSupport.signIn(server, 1);
        // Preferences still say user 1 is signed in, but the local user row is gone.
        DBUtils.getInstance(RuntimeEnvironment.getApplication()).deleteAll(SiteUserInfo.class);
        MainActivity main = startMain();
        tapTab(main, ORDERS);
        pullDown(list(main, ORDERS));
        assertEquals("用户信息已损坏，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOrderInAStateWithNoLabelShowsNone() {
        MainActivity main = startMain(server, 1);
        tapTab(main, ORDERS);
        // The state is changed on the server before the refresh, so the list gets the new value.
        server.store().repair("wx1005").put("state", 7); // cancelled
        pullDown(list(main, ORDERS));
        ListView lv = list(main, ORDERS).getRefreshableView();
        // Header count minus first visible position is the child index of the first data row,
        // which the refresh puts at the top.
        View row = lv.getChildAt(lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
        assertEquals("wx1005", ((TextView) row.findViewById(R.id.tv_ordernumber)).getText().toString());
        // A state with no label leaves the label empty.
        assertEquals("", ((TextView) row.findViewById(R.id.tv_orderstate)).getText().toString());
    }

    @Test
    public void innerOrdersAreTheSiteOrders() {
        MainActivity main = startMain(server, 1);

        view(main, HOME, R.id.rb_innerorder).performClick();
        Tasks.settle();
        // Without any race, the inner choice gives the site's three orders.
        assertEquals(Arrays.asList("wx1004", "po2001", "po2002"), ids(main, HOME));
    }

    @Test
    public void aUserWithNoSiteIsAskedToBindOne() {
        // User 3 has no site: the home tab shows the bind panel with a toast instead of the list.
        MainActivity main = startMain(server, 3);

        assertEquals("请您绑定店铺或者去网页端开店.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(main, HOME, R.id.ll_bindcompany).getVisibility());
        assertEquals(View.GONE, list(main, HOME).getVisibility());
        view(main, HOME, R.id.tv_bindcompany).performClick();
        assertEquals(BindCompanyActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myOrdersRadioButtonsChooseTheList() {
        MainActivity main = startMain(server, 1);
        tapTab(main, ORDERS);
        assertEquals(10, ids(main, ORDERS).size()); // 11 orders of this engineer, first page

        view(main, ORDERS, R.id.rb_repairing).performClick();
        Tasks.settle();
        // Sorted before comparing, since the order the list shows them in is not what is checked
        // here.
        assertEquals(Arrays.asList("wx1005", "wx1006", "wx1007", "wx1008", "po2003", "po2004"),
                sorted(ids(main, ORDERS)));

        view(main, ORDERS, R.id.rb_unpay).performClick();
        Tasks.settle();
        assertEquals(Arrays.asList("wx1009"), ids(main, ORDERS));

        view(main, ORDERS, R.id.rb_unassess).performClick();
        Tasks.settle();
        assertEquals(Arrays.asList("wx1010"), ids(main, ORDERS));

        view(main, ORDERS, R.id.rb_all).performClick();
        Tasks.settle();
        pullUp(list(main, ORDERS));
        // Going back to all shows page 1 again; one pull-up brings the 11th order.
        assertEquals(11, ids(main, ORDERS).size());
        tapOrder(main, ORDERS, "wx1010");
        assertEquals("wx1010", ((WeixinOrder) shadowOf(main).getNextStartedActivity()
                .getSerializableExtra("order")).getOrderRepair().getOrderId());
    }

    private static List<String> sorted(List<String> ids) {
        // Ids with the same two-letter prefix sort ascending, and different prefixes descending,
        // so wx ids come before po ids: wx1005 against po2003 compares po2003 to wx1005 and puts
        // wx1005 first.
        ids.sort((a, b) -> a.substring(0, 2).equals(b.substring(0, 2)) ? a.compareTo(b) : b.compareTo(a));
        return ids;
    }
}
