package com.lantevel.kuaixiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lantevel.kuaixiu.activity.LoginActivity;
import com.lantevel.kuaixiu.activity.MainActivity;
import com.lantevel.kuaixiu.activity.PrivateMainActivity;
import com.lantevel.kuaixiu.bean.WeixinOrder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** Steps the site-order and publishing tests share: a user's way into the screens, and reading the lists. */
final class SiteOrdersTestSteps {
    private SiteOrdersTestSteps() {
    }

    /** Logs in on LoginActivity as a person would and opens the MainActivity it starts. */
    static MainActivity login(String phone, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(pwd);
        login.findViewById(R.id.btn_login).performClick();
        Tasks.settle();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull("login opens the main screen", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Tasks.settle();
        return main;
    }

    /** The 我 tab's 我的订单 row (the pager keeps every tab's page built): opens PrivateMainActivity. */
    static PrivateMainActivity openSiteOrders(MainActivity main) {
        main.findViewById(R.id.ll_myorder).performClick();
        PrivateMainActivity orders = start(main, PrivateMainActivity.class);
        Tasks.settle();
        return orders;
    }

    /** Builds the activity the given one started last, checking its class. */
    static <T extends Activity> T start(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The page fragment at a tab position of PrivateMainActivity. */
    static Fragment page(PrivateMainActivity a, int position) {
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    static PullToRefreshListView list(Fragment page) {
        return (PullToRefreshListView) page.getView().findViewById(R.id.lv_orders);
    }

    /** The order ids a page's list holds, in order. */
    static List<String> ids(Fragment page) {
        ListView lv = list(page).getRefreshableView();
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) lv.getAdapter();
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < adapter.getWrappedAdapter().getCount(); i++) {
            ids.add(((WeixinOrder) adapter.getWrappedAdapter().getItem(i)).getOrderRepair().getOrderId());
        }
        return ids;
    }

    /** Taps the row of the order with that id (the header row comes first). */
    static void tapOrder(Fragment page, String orderId) {
        ListView lv = list(page).getRefreshableView();
        int row = ids(page).indexOf(orderId);
        assertEquals("row of " + orderId, true, row >= 0);
        lv.performItemClick(null, row + lv.getHeaderViewsCount(), 0);
    }

    /** A finger pulling the list down from its top (down true) or up from its end, as PullToRefresh needs it. */
    static void pull(View v, boolean down) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = down ? 10 : v.getHeight() - 10;
        float step = down ? 20 : -20;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + 20 * step, 0));
    }
}
