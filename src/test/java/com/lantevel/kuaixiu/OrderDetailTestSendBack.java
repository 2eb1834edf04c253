/*
 * Drives the send-back flow with Robolectric against a StubServer that each test starts fresh,
 * after logging in as one engineer. A test reaches SendBackOrderActivity either from the order
 * detail's title menu or by building it directly with an order read from the server's store. It
 * then types a reason, taps the title-bar button and lets background work settle with
 * Tasks.settle. Only after that does it read the server's repair record. The assertions check the
 * state and engineerid written back, the remark, which endpoint was called and the result code the
 * screen sets, and that an empty reason sends nothing.
 */
package com.lantevel.kuaixiu;

import static com.lantevel.kuaixiu.OrderDetailTestSteps.detail;
import static com.lantevel.kuaixiu.OrderDetailTestSteps.login;
import static com.lantevel.kuaixiu.OrderDetailTestSteps.repair;
import static com.lantevel.kuaixiu.OrderDetailTestSteps.returnResult;
import static com.lantevel.kuaixiu.OrderDetailTestSteps.start;
import static com.lantevel.kuaixiu.OrderDetailTestSteps.tapTitleButton;
import static com.lantevel.kuaixiu.OrderDetailTestSteps.tapTitleImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.lantevel.kuaixiu.activity.OrderDetailActivity;
import com.lantevel.kuaixiu.activity.SendBackOrderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import stubserver.StubServer;

/** Send an order back (SendBackOrderActivity), a reason required. */
@RunWith(AppTestRunner.class)
public class OrderDetailTestSendBack {
    private StubServer server;

    @Before
    public void setUp() {
        // Started before login and stopped in tearDown, so each test gets its own server.
        server = TestServer.start();
        login("13800000001", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void wxOrderGoesBackToThePublicOrdersFromTheTitleMenu() {
        OrderDetailActivity od = detail(server, "wx1005");
        tapTitleImage(od);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's own click listener with the back-to-public item found by id, as a tap
        // on that entry would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.item_backtopublic));
        // Peeked rather than taken, so start can still consume the same intent; this copy is kept
        // to pair the result with it in returnResult.
        Intent request = shadowOf(od).peekNextStartedActivity();
        SendBackOrderActivity sb = start(od, SendBackOrderActivity.class);

        ((EditText) sb.findViewById(R.id.et_desc)).setText("客户要求改天再修");
        tapTitleButton(sb);
        // Lets the request thread finish and its callback run before the server record is read.
        Tasks.settle();
        // Each of these reads fetches the repair record from the store again; the expected outcome
        // is state 0, no engineer and the typed reason as remark.
        assertEquals(0, repair(server, "wx1005").getIntValue("state"));
        assertNull(repair(server, "wx1005").getInteger("engineerid"));
        assertEquals("客户要求改天再修", repair(server, "wx1005").getString("remark"));
        assertTrue(sb.isFinishing());

        // Feeds the send-back screen's result code and intent to the detail screen, which then
        // finishes with result code 5.
        returnResult(od, request, sb);
        assertEquals(5, shadowOf(od).getResultCode());
        assertTrue(od.isFinishing());
    }

    /** A "wx" order offers the choice of going back to dispatch, sent as action 1. */
    @Test
    public void wxOrderCanGoBackToDispatch() {
        // Built directly rather than through the menu, since only the send-back screen's own
        // choices are under test.
        SendBackOrderActivity sb = sendBack("wx1005");
        View dispatch = sb.findViewById(R.id.rb_dispatch);
        assertTrue(dispatch.isShown());
        dispatch.performClick();
        ((EditText) sb.findViewById(R.id.et_desc)).setText("改派给其他师傅");
        tapTitleButton(sb);
        Tasks.settle();
        // With dispatch chosen the state ends at 1 instead of 0, while the engineer is still
        // cleared.
        assertEquals(1, repair(server, "wx1005").getIntValue("state"));
        assertNull(repair(server, "wx1005").getInteger("engineerid"));
        assertEquals(4, shadowOf(sb).getResultCode());
    }

    @Test
    public void emptyReasonStopsTheRequest() {
        SendBackOrderActivity sb = sendBack("wx1005");
        tapTitleButton(sb);
        Tasks.settle();
        // The field's error text is how the screen refuses an empty reason. With it, no
        // orderConfirm call reaches the server, the state keeps its starting 2 and the screen
        // stays open.
        assertEquals("请您填写您的退单原因...", ((EditText) sb.findViewById(R.id.et_desc)).getError().toString());
        assertFalse(server.calls.contains("/kuaixiu/enginner/parse.do?method=orderConfirm"));
        assertEquals(2, repair(server, "wx1005").getIntValue("state"));
        assertFalse(sb.isFinishing());
    }

    /** A "po" order goes back to its site's pool through pOrderConfirm with action -1. */
    @Test
    public void poOrderGoesBackToTheSitesPool() {
        SendBackOrderActivity sb = sendBack("po2003");
        ((EditText) sb.findViewById(R.id.et_desc)).setText("缺少配件");
        tapTitleButton(sb);
        Tasks.settle();
        // A po order goes through pOrderConfirm instead of orderConfirm and ends at state 1 with
        // result code 4.
        assertTrue(server.calls.contains("/kuaixiu/enginner/parse.do?method=pOrderConfirm"));
        assertEquals(1, repair(server, "po2003").getIntValue("state"));
        assertNull(repair(server, "po2003").getInteger("engineerid"));
        assertEquals(4, shadowOf(sb).getResultCode());
    }

    /**
     * Opens the send-back screen with the order under the same "order" extra the detail helper
     * uses, and runs create, start and resume through setup.
     */
    private SendBackOrderActivity sendBack(String orderId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SendBackOrderActivity.class);
        i.putExtra("order", OrderDetailTestSteps.order(server, orderId));
        return Robolectric.buildActivity(SendBackOrderActivity.class, i).setup().get();
    }
}
