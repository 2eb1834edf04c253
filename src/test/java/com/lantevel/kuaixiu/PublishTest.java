/*
 * Drives a full publish from the logged-in main screen: the title button opens the order form,
 * brand and model are chosen through SelectBrandActivity, the text fields are filled and the form
 * is submitted. The test then reads the new order back from the stub server's store and finds it
 * at the head of two pages of the site's order screen. Its static helpers fill, pick and names are
 * also imported by PublishTestRules, so a change to them affects both suites.
 */
package com.lantevel.kuaixiu;

import static com.lantevel.kuaixiu.SiteOrdersTestSteps.ids;
import static com.lantevel.kuaixiu.SiteOrdersTestSteps.login;
import static com.lantevel.kuaixiu.SiteOrdersTestSteps.openSiteOrders;
import static com.lantevel.kuaixiu.SiteOrdersTestSteps.page;
import static com.lantevel.kuaixiu.SiteOrdersTestSteps.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lantevel.kuaixiu.activity.MainActivity;
import com.lantevel.kuaixiu.activity.PrivateMainActivity;
import com.lantevel.kuaixiu.activity.PublicPrivateOrderActivity;
import com.lantevel.kuaixiu.activity.SelectBrandActivity;
import com.lantevel.kuaixiu.bean.SortModelBrand;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Publishing an order from 发布, the device picked brand then model; it then shows in the site's lists. */
@RunWith(AppTestRunner.class)
public class PublishTest {
    /**
     * Started fresh before each test and stopped after it, so no test sees orders stored by
     * another.
     */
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
    public void publishAnOrderThatThenShowsInThePool() {
        MainActivity main = login("13800000001", "123456");
        main.findViewById(R.id.rig_but).performClick();
        PublicPrivateOrderActivity form = start(main, PublicPrivateOrderActivity.class);
        Tasks.settle();

        // Brand is picked before model because the model list is built from the chosen brand, as
        // PublishTestRules checks.
        pick(form, R.id.tv_devicebrand, "华为");
        pick(form, R.id.tv_devicemodel, "P9");
        fill(form, R.id.et_contactname, "刘先生");
        fill(form, R.id.et_contactphone, "13700000099");
        fill(form, R.id.et_address, "南京市中山北路1号");
        fill(form, R.id.et_des, "屏幕不亮");
        fill(form, R.id.et_ordertime, "2026-12-22 9:00-11:00");
        form.findViewById(R.id.rig_but).performClick();
        Tasks.settle();

        // Success shows a toast and finishes the form.
        assertEquals("订单发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        // The stub store files the newly published order under po9001, and its device name is the
        // brand and the model joined by one space.
        JSONObject published = server.store().repair("po9001");
        assertEquals("华为 P9", published.getString("devicename"));
        assertEquals("刘先生", published.getString("contactname"));
        assertEquals("1", published.getString("serviceid"));
        // With no engineer chosen the order is stored with state 1; PublishTestRules shows state 2
        // when the user takes it himself.
        assertEquals(1, published.getIntValue("state"));

        PrivateMainActivity orders = openSiteOrders(main);
        // The new order comes first on both page 2 and page 3 of the site's order screen; a
        // self-taken order lands on page 0 instead.
        assertEquals("po9001", ids(page(orders, 2)).get(0));
        assertEquals("po9001", ids(page(orders, 3)).get(0));
    }

    static void fill(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Opens SelectBrandActivity from the form's row, taps the named entry, confirms, and hands the result back;
     * returns the names it listed.
     */
    static List<String> pick(PublicPrivateOrderActivity form, int row, String name) {
        // Clicking the row is what asks the form to start SelectBrandActivity for a result.
        form.findViewById(row).performClick();
        SelectBrandActivity select = start(form, SelectBrandActivity.class);
        // The same screen serves both rows, so its title is the check that the right list opened.
        assertEquals(row == R.id.tv_devicebrand ? "设备品牌" : "设备型号",
                ((TextView) select.findViewById(R.id.tv_title)).getText().toString());
        List<String> listed = names(select);
        ListView list = (ListView) select.findViewById(R.id.country_lvcountry);
        // The position is the name's index in the listed names; a name that is not listed gives
        // -1.
        list.performItemClick(null, listed.indexOf(name), 0);
        select.findViewById(R.id.bt_selectbrand).performClick();
        // Robolectric does not hand results back on its own, so the form's for-result request is
        // taken and fed back with the select screen's code and intent.
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        Tasks.settle();
        // The row then shows the chosen name, which is what the form submits.
        assertEquals(name, ((TextView) form.findViewById(row)).getText().toString());
        return listed;
    }

    /** The names SelectBrandActivity lists, in order. */
    static List<String> names(SelectBrandActivity select) {
        ListView list = (ListView) select.findViewById(R.id.country_lvcountry);
        List<String> names = new ArrayList<String>();
        // Reads the adapter as it stands, so after text is typed into the filter it returns only
        // the matching entries.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((SortModelBrand) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }
}
