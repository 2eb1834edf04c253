package com.lantevel.kuaixiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lantevel.kuaixiu.activity.MainActivity;
import com.lantevel.kuaixiu.bean.WeixinOrder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

import stubserver.StubServer;

/** Steps the main-screen, list and 我-tab tests share: a signed-in start, tabs, lists and pulls. */
final class MainTestSupport {
    static final int HOME = 0, ORDERS = 1, ME = 2;

    private MainTestSupport() {
    }

    /** The stand-in's user id signed in (as after login), then MainActivity started and its first loads done. */
    static MainActivity startMain(StubServer server, int userId) {
        AccountTestSupport.signIn(server, userId);
        return startMain();
    }

    /** MainActivity started for the user already signed in, its first loads done. */
    static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Tasks.settle();
        return main;
    }

    /** Taps the tab at that position, as a person does on the bottom bar. */
    static void tapTab(MainActivity main, int position) {
        TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
        tabHost.getTabWidget().getChildTabViewAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the pager scrolls to the page
        Tasks.settle();
    }

    /** The page fragment of a tab (the pager keeps all three built). */
    static Fragment page(MainActivity main, int position) {
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    static View view(MainActivity main, int position, int id) {
        return page(main, position).getView().findViewById(id);
    }

    static String text(MainActivity main, int position, int id) {
        return ((TextView) view(main, position, id)).getText().toString();
    }

    static PullToRefreshListView list(MainActivity main, int position) {
        return (PullToRefreshListView) view(main, position, R.id.lv_orders);
    }

    /** The order ids a tab's list holds, in order. */
    static List<String> ids(MainActivity main, int position) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list(main, position).getRefreshableView().getAdapter();
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < adapter.getWrappedAdapter().getCount(); i++) {
            ids.add(((WeixinOrder) adapter.getWrappedAdapter().getItem(i)).getOrderRepair().getOrderId());
        }
        return ids;
    }

    /** Taps the row of that order (the list's header row comes first). */
    static void tapOrder(MainActivity main, int position, String orderId) {
        ListView lv = list(main, position).getRefreshableView();
        int row = ids(main, position).indexOf(orderId);
        assertEquals("row of " + orderId, true, row >= 0);
        lv.performItemClick(null, row + lv.getHeaderViewsCount(), 0);
    }

    /** The list scrolled to its top, then a finger pulling it down, then the list's work done. */
    static void pullDown(PullToRefreshListView lv) {
        lv.getRefreshableView().setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        drag(lv, 10, 20);
    }

    /** The list scrolled to its end, then a finger pulling it up, then the list's work done. */
    static void pullUp(PullToRefreshListView lv) {
        ListView inner = lv.getRefreshableView();
        int last = inner.getCount() - 2; // the last order; the list's loading row follows it
        inner.setSelection(last);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = inner.getChildAt(last - inner.getFirstVisiblePosition());
        inner.setSelectionFromTop(last, inner.getHeight() - row.getHeight());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        drag(lv, lv.getHeight() - 10, -20);
    }

    private static void drag(View v, float y, float step) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + 20 * step, 0));
        // the list scrolls to its loading row before it calls the app
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Tasks.settle();
    }

    /** Runs the step with the app pointed at a closed port of this machine, so its requests fail; then points it back. */
    static void serverDown(Runnable step) {
        String server = System.getProperty("kuaixiu.server");
        int port;
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            port = s.getLocalPort();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        System.setProperty("kuaixiu.server", "http://127.0.0.1:" + port);
        try {
            step.run();
        } finally {
            System.setProperty("kuaixiu.server", server);
        }
    }

    /** The number of orders a list holds. */
    static int count(PullToRefreshListView lv) {
        return ((HeaderViewListAdapter) lv.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
    }

    /** Builds the activity the given one started last, checking its class. */
    static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }
}
