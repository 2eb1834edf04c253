/*
 * Tests the repair-step screens against a fresh StubServer after logging in, clearing Bimp.drr
 * first so that only the photos a test takes are held. ProcessActivity is opened with an order
 * from the server's store. Tapping its step rows either starts DetailProcessActivity, sends a
 * confirm to the server, or shows a toast when the step is not open. On the step screen the tests
 * add a photo through a simulated camera, set or skip a price change, fill in a description and
 * submit. They then read the order's processItems and repair record on the server. Results go back
 * to ProcessActivity through returnResult, and the order detail opened from its title button is
 * checked for the new step and price.
 */
package com.lantevel.kuaixiu;

import static com.lantevel.kuaixiu.OrderDetailTestSteps.login;
import static com.lantevel.kuaixiu.OrderDetailTestSteps.repair;
import static com.lantevel.kuaixiu.OrderDetailTestSteps.returnResult;
import static com.lantevel.kuaixiu.OrderDetailTestSteps.shown;
import static com.lantevel.kuaixiu.OrderDetailTestSteps.start;
import static com.lantevel.kuaixiu.OrderDetailTestSteps.submit;
import static com.lantevel.kuaixiu.OrderDetailTestSteps.text;
import static com.lantevel.kuaixiu.OrderDetailTestSteps.tapTitleButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.lantevel.kuaixiu.activity.DetailProcessActivity;
import com.lantevel.kuaixiu.activity.OrderDetailActivity;
import com.lantevel.kuaixiu.activity.PhotoActivity;
import com.lantevel.kuaixiu.activity.ProcessActivity;
import com.lantevel.kuaixiu.activity.SelectLocalPicsActivity;
import com.lantevel.kuaixiu.utils.Bimp;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The repair steps (ProcessActivity → DetailProcessActivity with text, price change and photos). */
@RunWith(AppTestRunner.class)
public class ProcessTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        Bimp.drr.clear();
        login("13800000001", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pickUpThenAStepWithAPhotoAndANewPriceShownInTheDetail() throws Exception {
        ProcessActivity p = process("wx1005");
        assertTrue(check(p, R.id.ck_undeal));
        assertFalse(check(p, R.id.ck_confirm));
        p.findViewById(R.id.ll_confirm).performClick();
        Tasks.settle();
        assertTrue(check(p, R.id.ck_confirm));
        // Before pick-up only ck_undeal is ticked; tapping the confirm row sends the pick-up, and
        // the server's engineerprocessstate becomes 3.
        assertEquals(3, repair(server, "wx1005").getIntValue("engineerprocessstate"));

        p.findViewById(R.id.ll_appearancedetection).performClick();
        // Peeked so start can take the same intent; the copy is kept for returnResult.
        Intent request = shadowOf(p).peekNextStartedActivity();
        DetailProcessActivity dp = start(p, DetailProcessActivity.class);
        assertEquals("外观检测", OrderDetailTestSteps.title(dp));
        takePhoto(dp);
        assertEquals(1, Bimp.drr.size());
        // One photo held makes two grid cells: the photo itself and the add cell after it.
        assertEquals(2, grid(dp).getAdapter().getCount());
        // Position 0 is now the photo, so the tap opens PhotoActivity instead of the add popup.
        grid(dp).performItemClick(null, 0, 0);
        PhotoActivity photo = start(dp, PhotoActivity.class);
        assertNotNull(((ImageView) photo.findViewById(R.id.iv_photo)).getDrawable());

        // rb_need turns on the price change, which then needs both et_price and et_cp_desc, as
        // priceChangeNeedsPriceAndReason checks.
        dp.findViewById(R.id.rb_need).performClick();
        type(dp, R.id.et_price, "150");
        type(dp, R.id.et_cp_desc, "需要更换后壳");
        type(dp, R.id.et_desc, "后壳变形");
        // submit waits for the upload thread to answer or a new toast to appear, not for a fixed
        // delay.
        submit(dp);
        assertTrue(dp.isFinishing());
        // A successful upload empties Bimp.drr, whereas the refused upload in
        // refusedUploadKeepsThePhotos keeps it.
        assertTrue(Bimp.drr.isEmpty());
        JSONObject item = server.store().order("wx1005").getJSONArray("processItems").getJSONObject(0);
        // The stored description is the step title joined to the typed text with a colon, and pic1
        // is a URL on the local test server's address.
        assertEquals("外观检测:后壳变形", item.getString("descr"));
        assertTrue(item.getString("pic1").startsWith("http://127.0.0.1:"));
        // The new price of 150 becomes endprice, and the process state moves from 3 to 4.
        assertEquals(150f, repair(server, "wx1005").getFloatValue("endprice"), 0);
        assertEquals(4, repair(server, "wx1005").getIntValue("engineerprocessstate"));

        returnResult(p, request, dp);
        assertTrue(check(p, R.id.ck_appearancedetection));
        // The title button opens the order detail, whose first process row shows the step text, a
        // price ending in ->150.0元 and a visible first picture.
        tapTitleButton(p);
        OrderDetailActivity od = start(p, OrderDetailActivity.class);
        ListView items = (ListView) od.findViewById(R.id.lv_processitem);
        View row = items.getAdapter().getView(0, null, items);
        assertEquals("外观检测:后壳变形", ((android.widget.TextView) row.findViewById(R.id.tv_content)).getText().toString());
        assertTrue(((android.widget.TextView) row.findViewById(R.id.tv_price)).getText().toString().endsWith("->150.0元"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_1).getVisibility());
        assertEquals("150.0元", text(od, R.id.tv_endprice));
        assertTrue(shown(od, R.id.bt_recurrence));
    }

    /** A step opens only in its turn; a confirmed pick-up is not sent twice; repair confirm at 8. */
    @Test
    public void stepsOpenOnlyInTheirTurn() {
        ProcessActivity p = process("po2003"); // picked up (3)
        // At state 3, a second pick-up only shows a toast and sends nothing.
        p.findViewById(R.id.ll_confirm).performClick();
        assertEquals("您已经确认收件了...", ShadowToast.getTextOfLatestToast());
        p.findViewById(R.id.ll_faultrecurrence).performClick();
        assertEquals("请您进行上一步操作...", ShadowToast.getTextOfLatestToast());
        p.findViewById(R.id.ll_repaired_confirm).performClick();
        assertEquals("请您进行上一步操作...", ShadowToast.getTextOfLatestToast());
        // None of the three taps started a screen.
        assertNull(shadowOf(p).getNextStartedActivity());

        ProcessActivity done = process("wx1008"); // repaired (8)
        // At state 8 the step rows only point the user to the detail view and start nothing.
        done.findViewById(R.id.ll_appearancedetection).performClick();
        assertEquals("详情请您查看右上方的查看详情...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(done).getNextStartedActivity());
        // Repaired confirm is the step still open at 8: it calls repairConfirm and moves the state
        // to 9.
        done.findViewById(R.id.ll_repaired_confirm).performClick();
        Tasks.settle();
        assertTrue(check(done, R.id.ck_repaired_confirm));
        assertEquals(9, repair(server, "wx1008").getIntValue("engineerprocessstate"));
        assertTrue(server.calls.contains("/kuaixiu/enginner/parse.do?method=repairConfirm"));
    }

    /** A "po" step has no price change and goes to pupload; the album is offered for up to 9 photos. */
    @Test
    public void poStepWithoutPriceGoesToPupload() {
        ProcessActivity p = process("po2003");
        p.findViewById(R.id.ll_appearancedetection).performClick();
        DetailProcessActivity dp = start(p, DetailProcessActivity.class);
        // For a po order the price-change radio group and the price field are hidden.
        assertFalse(shown(dp, R.id.rg_cgprice));
        assertFalse(shown(dp, R.id.ll_et_price));

        // With no photos held, position 0 is the add cell, so the tap opens the popup.
        grid(dp).performItemClick(null, 0, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        Intent album = shadowOf(dp).getNextStartedActivity();
        assertEquals(SelectLocalPicsActivity.class.getName(), album.getComponent().getClassName());
        // The album choice asks SelectLocalPicsActivity for up to 9 pictures through pic_num.
        assertEquals(9, album.getIntExtra("pic_num", 0));

        type(dp, R.id.et_desc, "外观正常");
        submit(dp);
        // The step goes to pupload instead of upload, stores isneedcg 0 and sets result code 4.
        assertTrue(server.calls.contains("/kuaixiu/enginner/parse.do?method=pupload"));
        JSONObject item = server.store().order("po2003").getJSONArray("processItems").getJSONObject(0);
        assertEquals(0, item.getIntValue("isneedcg"));
        assertEquals(4, shadowOf(dp).getResultCode());
    }

    /** A price change needs the price and its reason before anything is sent. */
    @Test
    public void priceChangeNeedsPriceAndReason() {
        // Built straight at process 4 without ProcessActivity, since only the screen's checks are
        // tested.
        DetailProcessActivity dp = step("wx1005", 4);
        dp.findViewById(R.id.rb_need).performClick();
        type(dp, R.id.et_desc, "外观正常");
        OrderDetailTestSteps.tapTitleButton(dp);
        Tasks.settle();
        assertNotNull(((EditText) dp.findViewById(R.id.et_price)).getError());
        assertNotNull(((EditText) dp.findViewById(R.id.et_cp_desc)).getError());
        // Both fields are left empty, so both show errors and upload is never called.
        assertFalse(server.calls.contains("/kuaixiu/enginner/parse.do?method=upload"));
        assertFalse(dp.isFinishing());
    }

    /** A refused upload keeps the photos for another try. */
    @Test
    public void refusedUploadKeepsThePhotos() throws Exception {
        DetailProcessActivity dp = step("wx1001", 4); // nobody repairs wx1001 yet
        takePhoto(dp);
        type(dp, R.id.et_desc, "外观正常");
        submit(dp);
        // The server refuses this order, so the screen shows the retry toast, stays open and keeps
        // the photo in Bimp.drr for the next submit.
        assertEquals("处理失败,请您重试", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Bimp.drr.size());
        assertFalse(dp.isFinishing());
    }

    /**
     * Opens ProcessActivity with the order under the "order" extra and lets its first load settle.
     */
    private ProcessActivity process(String orderId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ProcessActivity.class);
        i.putExtra("order", OrderDetailTestSteps.order(server, orderId));
        ProcessActivity p = Robolectric.buildActivity(ProcessActivity.class, i).setup().get();
        Tasks.settle();
        return p;
    }

    /** The step screen as the callers open it. */
    private DetailProcessActivity step(String orderId, int process) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DetailProcessActivity.class);
        i.putExtra("orderid", orderId);
        i.putExtra("process", process);
        // The repair record's Float price is passed as text, so 120 arrives as "120.0".
        i.putExtra("endprice", String.valueOf(repair(server, orderId).getFloat("endprice")));
        return Robolectric.buildActivity(DetailProcessActivity.class, i).setup().get();
    }

    /** The add cell, 拍照, and the camera writing its picture where it was asked to. */
    private static void takePhoto(DetailProcessActivity dp) throws Exception {
        // Position Bimp.drr.size() is the add cell, which comes just after any photos already
        // held.
        grid(dp).performItemClick(null, Bimp.drr.size(), 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
        Intent camera = shadowOf(dp).peekNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture intent carries the output uri, and the test writes a 64 by 48 JPEG to that
        // path with ImageIO, as a camera app would.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
        // Answers the started intent with RESULT_OK and no data, since the picture is already at
        // the output path, then idles the main looper so the screen handles the result.
        shadowOf(dp).receiveResult(shadowOf(dp).getNextStartedActivity(), Activity.RESULT_OK, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static GridView grid(Activity a) {
        return (GridView) a.findViewById(R.id.noScrollgridview);
    }

    private static boolean check(Activity a, int id) {
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }
}
