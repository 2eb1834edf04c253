/*
 * Drives OrderDetailActivity under Robolectric against a StubServer that each test starts in setUp
 * and stops in tearDown, with an engineer logged in. After a tap, each test checks both the screen
 * and the JSON the server's store() holds. OrderDetailTestSteps opens the detail with the order as
 * the lists pass it, runs DetailProcessActivity steps and reads views. Tasks.settle follows each
 * click so the request, the refetch and the screen update finish before anything is asserted. The
 * tests cover the full wx and po flows, which controls show in each case, which endpoints each id
 * prefix calls, the appointment picker, the voice note, the QR retry, cancelling, and the photo
 * and map screens.
 */
package com.lantevel.kuaixiu;

import static com.lantevel.kuaixiu.OrderDetailTestSteps.detail;
import static com.lantevel.kuaixiu.OrderDetailTestSteps.login;
import static com.lantevel.kuaixiu.OrderDetailTestSteps.repair;
import static com.lantevel.kuaixiu.OrderDetailTestSteps.shown;
import static com.lantevel.kuaixiu.OrderDetailTestSteps.start;
import static com.lantevel.kuaixiu.OrderDetailTestSteps.step;
import static com.lantevel.kuaixiu.OrderDetailTestSteps.text;
import static com.lantevel.kuaixiu.OrderDetailTestSteps.titleButton;
import static com.lantevel.kuaixiu.OrderDetailTestSteps.titleImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.alibaba.fastjson.JSONObject;
import com.lantevel.kuaixiu.activity.ImageViewActivity;
import com.lantevel.kuaixiu.activity.MapActivity;
import com.lantevel.kuaixiu.activity.OrderDetailActivity;
import com.lantevel.kuaixiu.utils.Mp3Player;
import com.lantevel.kuaixiu.utils.common.MyDateUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

/** The order detail takes an order from accept to repair confirmed, and the rules it rests on. */
@RunWith(AppTestRunner.class)
public class OrderDetailTest {
    /**
     * Fresh for each test: store() holds the orders and repairs the assertions read, and calls
     * records each request path in the order it arrived.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        // Every test starts as this engineer; buttonsFollowStateAndProcessState switches to a
        // second one partway through.
        login("13800000001", "123456");
    }

    @After
    public void tearDown() {
        // Runs in @After, so the server stops even when an assertion failed.
        server.stop();
    }

    @Test
    public void wxOrderFromAcceptToCashReceived() {
        OrderDetailActivity od = detail(server, "wx1001");
        assertEquals("待接单", text(od, R.id.tv_orderstate));
        assertTrue(shown(od, R.id.bt_accept));

        // Accepting stores state 2 and engineer id 1 on the repair, then swaps the accept button
        // for the pick-up one.
        od.findViewById(R.id.bt_accept).performClick();
        Tasks.settle();
        assertEquals(2, repair(server, "wx1001").getIntValue("state"));
        assertEquals(1, repair(server, "wx1001").getIntValue("engineerid"));
        assertTrue(shown(od, R.id.bt_getdevice));
        assertFalse(shown(od, R.id.bt_accept));

        od.findViewById(R.id.bt_getdevice).performClick();
        Tasks.settle();
        assertEquals(3, repair(server, "wx1001").getIntValue("engineerprocessstate"));

        // step opens DetailProcessActivity, submits the text and hands the result back; here the
        // process state moves from 3 to 4.
        step(od, od.findViewById(R.id.bt_checkappear), "外壳完好");
        assertEquals(4, repair(server, "wx1001").getIntValue("engineerprocessstate"));
        step(od, od.findViewById(R.id.bt_recurrence), "屏幕碎裂");
        assertTrue(shown(od, R.id.ll_recovery));
        ((CheckBox) od.findViewById(R.id.ck_replace)).setChecked(true);
        step(od, od.findViewById(R.id.bt_recovery), "已换新屏");
        assertEquals(8, repair(server, "wx1001").getIntValue("engineerprocessstate"));
        // Index 2 is the third process item, after the appearance and recurrence steps, which
        // matches the three rows the list shows.
        assertEquals("恢复状态:已换新屏\n注意:设备有更换部件.", server.store().order("wx1001")
                .getJSONArray("processItems").getJSONObject(2).getString("descr"));
        assertEquals(3, ((ListView) od.findViewById(R.id.lv_processitem)).getAdapter().getCount());

        // Confirming the repair brings process state 9 and the unpaid state text, and offers the
        // cash-collection row.
        od.findViewById(R.id.bt_makesure).performClick();
        Tasks.settle();
        assertEquals(9, repair(server, "wx1001").getIntValue("engineerprocessstate"));
        assertEquals("订单未付款", text(od, R.id.tv_orderstate));
        assertTrue(shown(od, R.id.ll_getpay));

        // Collecting cash sets isPayed to 1 in payInfo and closes the screen.
        od.findViewById(R.id.bt_getpay).performClick();
        Tasks.settle();
        assertEquals(1, server.store().order("wx1001").getJSONObject("payInfo").getIntValue("isPayed"));
        assertTrue(od.isFinishing());
    }

    @Test
    public void poOrderFromAcceptToPaymentQr() {
        OrderDetailActivity od = detail(server, "po2001");
        // A po order shows the server-name row and hides the appointment-time row that wx orders
        // have.
        assertTrue(shown(od, R.id.ll_servername));
        assertFalse(shown(od, R.id.ll_ordertime));

        od.findViewById(R.id.bt_accept).performClick();
        Tasks.settle();
        assertEquals(2, repair(server, "po2001").getIntValue("state"));
        assertEquals("分单", ((android.widget.Button) titleButton(od)).getText().toString());
        od.findViewById(R.id.bt_getdevice).performClick();
        Tasks.settle();
        step(od, od.findViewById(R.id.bt_checkappear), "外观完好");
        step(od, od.findViewById(R.id.bt_recurrence), "按键失灵");
        step(od, od.findViewById(R.id.bt_recovery), "已换按键");
        od.findViewById(R.id.bt_makesure).performClick();
        Tasks.settle();

        assertEquals(9, repair(server, "po2001").getIntValue("engineerprocessstate"));
        // Unlike wx, the po confirm leaves state at 2 while the process reaches 9, and the payment
        // QR row replaces cash collection.
        assertEquals(2, repair(server, "po2001").getIntValue("state"));
        assertTrue(shown(od, R.id.ll_img));
        ImageView qr = (ImageView) od.findViewById(R.id.iv_weixin);
        // The QR image loads in the background, so the test waits for a drawable; the image is
        // then disabled, so a tap does not fetch it again.
        Tasks.idleUntil(() -> qr.getDrawable() != null);
        assertFalse(qr.isEnabled());
    }

    /** Which buttons the screen offers, by order state, process state and whose order it is. */
    @Test
    public void buttonsFollowStateAndProcessState() {
        // The nine controls that carry an action; in each case below at most one of them may be
        // shown.
        int[] actions = { R.id.bt_accept, R.id.bt_getdevice, R.id.bt_checkappear, R.id.bt_recurrence,
                R.id.ll_recovery, R.id.bt_makesure, R.id.bt_agreecancel, R.id.ll_getpay, R.id.ll_img };
        // The second entry is the one control expected; 0 means none, since generated resource ids
        // are never 0.
        Object[][] cases = {
                { "wx1001", R.id.bt_accept }, // waiting, public
                { "wx1004", R.id.bt_accept }, // waiting, the site's
                { "wx1005", R.id.bt_getdevice }, // accepted
                { "po2003", R.id.bt_checkappear }, // picked up
                { "wx1006", R.id.ll_recovery }, // steps 5..7
                { "wx1008", R.id.bt_makesure }, // repaired
                { "wx1007", R.id.bt_agreecancel }, // the customer asks to cancel
                { "wx1009", R.id.ll_getpay }, // unpaid, cash
                { "po2004", R.id.ll_img }, // repair confirmed, payment QR
                { "wx1010", 0 }, // paid
        };
        for (Object[] c : cases) {
            OrderDetailActivity od = detail(server, (String) c[0]);
            for (int id : actions) {
                // Each control is compared with id == expected, so this proves the expected one is
                // shown and all the others are hidden; the message names the order and the
                // control.
                assertEquals(c[0] + " " + od.getResources().getResourceEntryName(id), id == (Integer) c[1],
                        shown(od, id));
            }
        }
        // the title: the popup menu for one's own wx repair, 分单 for a po one, 删除 for a po order one published
        assertTrue(titleImage(detail(server, "wx1005")).isShown());
        assertEquals("分单", ((android.widget.Button) titleButton(detail(server, "po2003"))).getText().toString());
        assertEquals("删除", ((android.widget.Button) titleButton(detail(server, "po2002"))).getText().toString());
        // po2001 still waits for acceptance, so its title carries no button.
        assertFalse(titleButton(detail(server, "po2001")).isShown());

        // another engineer of the site sees someone else's repair without any action
        login("13800000002", "123456");
        // wx1005 belongs to engineer one, so every action and the title menu must be hidden for
        // engineer two.
        OrderDetailActivity other = detail(server, "wx1005");
        for (int id : actions) {
            assertFalse(shown(other, id));
        }
        assertFalse(titleImage(other).isShown());
    }

    @Test
    public void idPrefixChoosesTheEndpoints() {
        // Remembers where the calls list stands, so requests made during login are left out.
        int from = server.calls.size();
        OrderDetailActivity wx = detail(server, "wx1001");
        wx.findViewById(R.id.bt_accept).performClick();
        Tasks.settle();
        OrderDetailActivity po = detail(server, "po2001");
        po.findViewById(R.id.bt_accept).performClick();
        Tasks.settle();
        wx.findViewById(R.id.bt_getdevice).performClick();
        Tasks.settle();
        po.findViewById(R.id.bt_getdevice).performClick();
        Tasks.settle();

        List<String> calls = new ArrayList<String>();
        for (String c : server.calls.subList(from, server.calls.size())) {
            // Keeps only the engineer parse.do calls and strips them to the method name.
            if (c.startsWith("/kuaixiu/enginner/parse.do?method=")) {
                calls.add(c.substring("/kuaixiu/enginner/parse.do?method=".length()));
            }
        }
        // Each open fetches the order once, and each action sends one call and then refetches: wx
        // uses orderGet to accept and orderConfirm to pick up, while po uses pOrderConfirm for
        // both.
        assertEquals(Arrays.asList("getOrderByOrderId", "orderGet", "getOrderByOrderId",
                "getPOrderByOrderId", "pOrderConfirm", "getPOrderByOrderId",
                "orderConfirm", "getOrderByOrderId", "pOrderConfirm", "getPOrderByOrderId"), calls);
    }

    /** The picker offers today only while slots are left, then six or seven days; the choice becomes the time. */
    @Test
    public void appointmentTimePickerAndTheCustomersNewTime() {
        // wx1005 is accepted, so its appointment row opens the picker.
        OrderDetailActivity od = detail(server, "wx1005");
        od.findViewById(R.id.ll_ordertime).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> wheels = new ArrayList<NumberPicker>();
        // The dialog's pickers are found by walking its views: the first holds days, the second
        // time slots.
        collect(picker.getWindow().getDecorView(), wheels);
        String[] days = wheels.get(0).getDisplayedValues();
        String[] slots = wheels.get(1).getDisplayedValues();

        List<String> all = Arrays.asList("9:00-11:00", "11:00-13:00", "13:00-15:00", "15:00-17:00", "17:00-19:00");
        int hour = MyDateUtil.getCurrentHour();
        // Seven days are always offered, whatever the hour.
        assertEquals(7, days.length);
        // From 1 to 16 o'clock today is offered with only the slots that start after the hour; at
        // 12, for example, 9 and 11 drop and 13:00, 15:00 and 17:00 remain. At 0 o'clock or from
        // 17 on, the list starts tomorrow with all five slots.
        if (hour >= 1 && hour <= 16) {
            assertEquals(MyDateUtil.dayPlus(new Date(), 0), days[0]);
            List<String> left = new ArrayList<String>();
            for (String slot : all) {
                if (Integer.parseInt(slot.substring(0, slot.indexOf(':'))) > hour) {
                    left.add(slot);
                }
            }
            assertEquals(left, Arrays.asList(slots));
            assertEquals(MyDateUtil.dayPlus(new Date(), 6), days[6]);
        } else {
            assertEquals(MyDateUtil.dayPlus(new Date(), 1), days[0]);
            assertEquals(all, Arrays.asList(slots));
            assertEquals(MyDateUtil.dayPlus(new Date(), 7), days[6]);
        }

        // With the wheels untouched, confirming picks the first day and the first slot.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Tasks.settle();
        String chosen = days[0] + " " + slots[0];
        assertEquals(chosen, repair(server, "wx1005").getString("ordertime"));
        assertEquals(chosen, text(od, R.id.tv_ordertime));

        // the customer's requested time (wx1005 has one pending) is taken with 同意新时间
        server.store().order("wx1005").getJSONObject("reOrderBean").put("iscomfirm", 0);
        od = detail(server, "wx1005");
        assertTrue(shown(od, R.id.ll_preordertime));
        od.findViewById(R.id.bt_confirm_time).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Tasks.settle();
        // The expected value is the time held in wx1005's reOrderBean; once taken, it replaces
        // ordertime and the request row hides.
        assertEquals("2026-12-21 15:00-17:00", repair(server, "wx1005").getString("ordertime"));
        assertFalse(shown(od, R.id.ll_preordertime));
        assertEquals("2026-12-21 15:00-17:00", text(od, R.id.tv_ordertime));
    }

    /**
     * Depth-first, so the pickers come in layout order; the children of a NumberPicker are not
     * searched.
     */
    private static void collect(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) {
            out.add((NumberPicker) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** A second tap on the voice note pauses it, a third goes on playing. */
    @Test
    public void voiceNotePlaysPausesAndResumes() throws Exception {
        String url = repair(server, "wx1001").getString("voice_loc");
        // Registers a 60-second duration for the note's URL, so ShadowMediaPlayer can prepare and
        // play that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        OrderDetailActivity od = detail(server, "wx1001");
        assertTrue(shown(od, R.id.ll_voice));
        // player is a private field of the activity, read by reflection to ask whether it is
        // playing.
        Field f = OrderDetailActivity.class.getDeclaredField("player");
        f.setAccessible(true);
        Mp3Player player = (Mp3Player) f.get(od);

        od.findViewById(R.id.iv_play).performClick();
        // Playback starts asynchronously, so the test waits instead of asserting at once.
        Tasks.idleUntil(() -> player.mediaPlayer.isPlaying());
        od.findViewById(R.id.iv_play).performClick();
        Tasks.settle();
        assertFalse(player.mediaPlayer.isPlaying());
        od.findViewById(R.id.iv_play).performClick();
        Tasks.idleUntil(() -> player.mediaPlayer.isPlaying());
    }

    /** When the payment QR cannot be had, a tap on the image asks for it again. */
    @Test
    public void paymentQrIsFetchedAgainOnTap() {
        // AsyncTasks wait in this executor until runAll, which lets the test remove the order
        // between the refetch and the QR request.
        PausedExecutorService ex = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(ex);
        try {
            Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
            i.putExtra("order", OrderDetailTestSteps.order(server, "po2004"));
            // Built directly rather than through detail(), because detail settles every task,
            // which would leave no gap.
            OrderDetailActivity od = Robolectric.buildActivity(OrderDetailActivity.class, i).setup().get();
            ex.runAll(); // the refetch reaches the server
            // Kept so it can be put back for the retry.
            JSONObject order = server.store().orders.remove("po2004");
            // Delivering the refetch result on the main looper queues the QR request that the next
            // runAll sends.
            shadowOf(Looper.getMainLooper()).idle();
            ex.runAll(); // the QR request finds no order
            shadowOf(Looper.getMainLooper()).idle();
            ImageView qr = (ImageView) od.findViewById(R.id.iv_weixin);
            assertEquals("获取二维码失败,请点击图片重试...", ShadowToast.getTextOfLatestToast());
            // After the failure the image is left enabled, so a tap can ask again.
            assertTrue(qr.isEnabled());

            server.store().orders.put("po2004", order);
            qr.performClick();
            ex.runAll();
            shadowOf(Looper.getMainLooper()).idle();
            // The frequency counts the whole calls list, so 2 means the failed request plus the
            // one retry.
            assertEquals(2, Collections.frequency(server.calls, "/kuaixiu/enginner/parse.do?method=getPOQRCode"));
            assertFalse(qr.isEnabled());
        } finally {
            // In finally, so the following tests do not keep the paused executor when an assertion
            // fails.
            Tasks.install();
        }
    }

    @Test
    public void agreeingToTheCustomersCancelClosesTheOrder() {
        OrderDetailActivity od = detail(server, "wx1007");
        od.findViewById(R.id.bt_agreecancel).performClick();
        Tasks.settle();
        // wx1007 carries the customer's cancel request; agreeing stores state 7 and closes the
        // screen.
        assertEquals(7, repair(server, "wx1007").getIntValue("state"));
        assertTrue(od.isFinishing());
    }

    /** The photos open in the viewer, the address in MapActivity with the coordinates. */
    @Test
    public void photosAndAddress() {
        // The coordinates go onto the repair before opening, so the detail has them to hand to
        // MapActivity.
        repair(server, "wx1001").put("latitude", 32.05f);
        repair(server, "wx1001").put("longitude", 118.78f);
        OrderDetailActivity od = detail(server, "wx1001");
        assertTrue(shown(od, R.id.pic1));
        // The order has one photo, so only the first slot shows and the viewer's pager holds a
        // single page.
        assertFalse(shown(od, R.id.pic2));

        od.findViewById(R.id.pic1).performClick();
        ImageViewActivity viewer = start(od, ImageViewActivity.class);
        // The pager is the first child of the viewer's content view.
        ViewPager pager = (ViewPager) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, pager.getAdapter().getCount());

        od.findViewById(R.id.tv_contactaddress).performClick();
        MapActivity map = start(od, MapActivity.class);
        assertEquals("江苏省 南京市 玄武区 中山路100号", text(map, R.id.tv_address));
        assertTrue(text(map, R.id.tv_location).contains("32.05"));
        assertTrue(text(map, R.id.tv_location).contains("118.78"));
    }
}
