/*
 * Signs in as the engineer with phone 13800000001, opens the site orders screen from the 我 tab,
 * and checks the order ids on its four pager pages. It then grabs pool order po2001 through its
 * detail screen into the repair steps. The helpers from SiteOrdersTestSteps read a page's ids, tap
 * a row by id and build the activity that a tap started.
 */
package com.lantevel.kuaixiu;

import static com.lantevel.kuaixiu.SiteOrdersTestSteps.ids;
import static com.lantevel.kuaixiu.SiteOrdersTestSteps.login;
import static com.lantevel.kuaixiu.SiteOrdersTestSteps.openSiteOrders;
import static com.lantevel.kuaixiu.SiteOrdersTestSteps.page;
import static com.lantevel.kuaixiu.SiteOrdersTestSteps.start;
import static com.lantevel.kuaixiu.SiteOrdersTestSteps.tapOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;

import com.lantevel.kuaixiu.activity.POrderDetailActivity;
import com.lantevel.kuaixiu.activity.PrivateMainActivity;
import com.lantevel.kuaixiu.activity.ProcessActivity;
import com.lantevel.kuaixiu.bean.WeixinOrder;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.StubServer;

/** The site's orders, reached from the 我 tab, and grabbing a pool order into the repair steps. */
@RunWith(AppTestRunner.class)
public class SiteOrdersTest {
    private StubServer server;

    @Before
    public void startServer() {
        server = TestServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void fourListsThenGrabAPoolOrderIntoTheRepairSteps() {
        PrivateMainActivity orders = openSiteOrders(login("13800000001", "123456"));

        // Each page lists its own set. Pool orders (po) can appear on more than one page: po2002
        // is on pages 2 and 3, and po2004 is on pages 0 and 3.
        assertEquals(Arrays.asList("wx1005", "wx1006", "wx1007", "wx1008", "po2003", "po2004"), ids(page(orders, 0)));
        assertEquals(Arrays.asList("wx1009", "wx1010", "wx1011", "wx1012", "wx1013"), ids(page(orders, 1)));
        assertEquals(Arrays.asList("po2001", "po2002"), ids(page(orders, 2)));
        assertEquals(Arrays.asList("po2002", "po2004"), ids(page(orders, 3)));

        // The rb_popool radio button switches the pager to page 2, the pool.
        orders.findViewById(R.id.rb_popool).performClick();
        assertEquals(2, ((ViewPager) orders.findViewById(R.id.pager)).getCurrentItem());
        tapOrder(page(orders, 2), "po2001");
        POrderDetailActivity detail = start(orders, POrderDetailActivity.class);
        Tasks.settle();
        View accept = detail.findViewById(R.id.bt_accept);
        // An untaken pool order shows the accept button.
        assertEquals(View.VISIBLE, accept.getVisibility());
        accept.performClick();
        Tasks.settle();

        ProcessActivity process = start(detail, ProcessActivity.class);
        // The grab hands the order to ProcessActivity as the serializable "order" extra. Its
        // engineerprocessstate is 2, which the screen shows with the undealt step checked and
        // confirm unchecked.
        WeixinOrder grabbed = (WeixinOrder) process.getIntent().getSerializableExtra("order");
        assertEquals("po2001", grabbed.getOrderRepair().getOrderId());
        assertEquals(2, grabbed.getOrderRepair().getEngineerprocessstate());
        assertTrue(((CheckBox) process.findViewById(R.id.ck_undeal)).isChecked());
        assertFalse(((CheckBox) process.findViewById(R.id.ck_confirm)).isChecked());
        assertTrue(detail.isFinishing());
        // The server now records engineer id 1, the signed-in engineer, as the taker.
        assertEquals(Integer.valueOf(1), server.store().repair("po2001").getInteger("engineerid"));
        // Settling again lets the pool's reload request finish before page 2 is read.
        Tasks.settle();
        // the pool reloads on the broadcast: the grabbed order has left it
        assertEquals(Arrays.asList("po2002"), ids(page(orders, 2)));
    }
}
