package com.lantevel.kuaixiu;

import static com.lantevel.kuaixiu.MainTestSupport.HOME;
import static com.lantevel.kuaixiu.MainTestSupport.ME;
import static com.lantevel.kuaixiu.MainTestSupport.ORDERS;
import static com.lantevel.kuaixiu.MainTestSupport.ids;
import static com.lantevel.kuaixiu.MainTestSupport.startMain;
import static com.lantevel.kuaixiu.MainTestSupport.tapTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TabHost;
import android.widget.TextView;

import com.lantevel.kuaixiu.activity.MainActivity;
import com.lantevel.kuaixiu.activity.PublicPrivateOrderActivity;
import com.lantevel.kuaixiu.ui.FixedSpeedScroller;
import com.tencent.android.tpush.XGPushManager;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowPopupMenu;

import stubserver.StubServer;

/** The main screen, its tabs, title, city picker, push registration and 发布. */
@RunWith(AppTestRunner.class)
public class MainTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String title(MainActivity main) {
        return ((TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.tv_title)).getText().toString();
    }

    private static int tabIcon(MainActivity main, int position) {
        TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
        ImageView icon = (ImageView) tabHost.getTabWidget().getChildTabViewAt(position)
                .findViewById(R.id.main_activity_tab_image);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startShowsTheHomeTabWithTheCityOrders() throws Exception {
        MainActivity main = startMain(server, 1);

        assertEquals("13800000001", XGPushManager.getAccount());
        assertEquals("快快修", title(main));
        assertEquals("南京", ((TextView) main.findViewById(R.id.tv_defaultcity)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rig_but).getVisibility());
        assertEquals(Arrays.asList("wx1001", "wx1002"), ids(main, HOME));
        Field scroller = ViewPager.class.getDeclaredField("mScroller");
        scroller.setAccessible(true);
        assertTrue(scroller.get(main.findViewById(R.id.pager)) instanceof FixedSpeedScroller);

        main.findViewById(R.id.rig_but).performClick();
        assertEquals(PublicPrivateOrderActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabsPagerAndTitleMoveTogether() {
        MainActivity main = startMain(server, 1);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);

        tapTab(main, ORDERS);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("我的订单", title(main));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_defaultcity).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rig_but).getVisibility());
        assertEquals(R.drawable.shouyehui, tabIcon(main, HOME));
        assertEquals(R.drawable.dingdanlan, tabIcon(main, ORDERS));

        pager.setCurrentItem(2); // a swipe to the 我 page
        assertEquals(2, tabHost.getCurrentTab());
        assertEquals("个人中心", title(main));
        assertEquals(R.drawable.wodelan, tabIcon(main, ME));
        assertEquals(R.drawable.dingdanhui, tabIcon(main, ORDERS));

        tapTab(main, HOME);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("快快修", title(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_defaultcity).getVisibility());
        assertEquals(R.drawable.shouyelan, tabIcon(main, HOME));
    }

    @Test
    public void aChosenCityIsKeptAndReloadsTheHomeListForIt() {
        MainActivity main = startMain(server, 1);

        main.findViewById(R.id.tv_defaultcity).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(13, menu.getMenu().size());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.suzhou));
        Tasks.settle();

        assertEquals("苏州", ((TextView) main.findViewById(R.id.tv_defaultcity)).getText().toString());
        assertEquals("苏州", AccountTestSupport.pref("defaultcity"));
        assertEquals(Arrays.asList("wx1003"), ids(main, HOME));
    }
}
