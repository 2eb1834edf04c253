/*
 * Checks the rules around publishing, with each test starting from the same state: the server
 * started, the user logged in and the publish form opened from the main screen's title button, all
 * held in the three fields. The model list depends on the chosen brand, and a typed brand the list
 * lacks carries no id and clears the model. Required fields are checked before anything is sent.
 * An order the user takes himself is stored as taken and shows on the first page of the site's
 * orders. Brand and model choices go through PublishTest's pick helper.
 */
package com.lantevel.kuaixiu;

import static com.lantevel.kuaixiu.PublishTest.fill;
import static com.lantevel.kuaixiu.PublishTest.names;
import static com.lantevel.kuaixiu.PublishTest.pick;
import static com.lantevel.kuaixiu.SiteOrdersTestSteps.ids;
import static com.lantevel.kuaixiu.SiteOrdersTestSteps.login;
import static com.lantevel.kuaixiu.SiteOrdersTestSteps.openSiteOrders;
import static com.lantevel.kuaixiu.SiteOrdersTestSteps.page;
import static com.lantevel.kuaixiu.SiteOrdersTestSteps.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lantevel.kuaixiu.activity.MainActivity;
import com.lantevel.kuaixiu.activity.PublicPrivateOrderActivity;
import com.lantevel.kuaixiu.activity.SelectBrandActivity;
import com.lantevel.kuaixiu.activity.SelectEngineerActivity;
import com.lantevel.kuaixiu.bean.SortModel;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The rules under publishing: the device chosen brand then model, the required fields, the engineer who takes it. */
@RunWith(AppTestRunner.class)
public class PublishTestRules {
    private StubServer server;
    /**
     * Kept so the last test can open the site's orders from the same main screen after publishing.
     */
    private MainActivity main;
    private PublicPrivateOrderActivity form;

    /**
     * Runs before each test, so every test meets a fresh, empty form.
     */
    @Before
    public void openTheForm() {
        server = TestServer.start();
        main = login("13800000001", "123456");
        main.findViewById(R.id.rig_but).performClick();
        form = start(main, PublicPrivateOrderActivity.class);
        Tasks.settle();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theModelIsChosenFromTheChosenBrand() {
        // Before any brand is chosen, tapping the model row only shows a toast and starts no
        // screen.
        form.findViewById(R.id.tv_devicemodel).performClick();
        assertEquals("请先选择设备品牌...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());

        // pick returns the names listed, so the brands come out in this order, and once a brand is
        // chosen only its own models are offered.
        assertEquals(Arrays.asList("华为", "联想", "苹果"), pick(form, R.id.tv_devicebrand, "苹果"));
        assertEquals(Arrays.asList("iPhone 6", "iPhone 6s"), pick(form, R.id.tv_devicemodel, "iPhone 6s"));

        // a brand the dictionary does not hold: typed, it has no models, and the model chosen before is dropped
        form.findViewById(R.id.tv_devicebrand).performClick();
        SelectBrandActivity typed = start(form, SelectBrandActivity.class);
        ((TextView) typed.findViewById(R.id.filter_edit)).setText("小米");
        assertEquals(Arrays.asList(), names(typed));
        typed.findViewById(R.id.bt_selectbrand).performClick();
        // Confirming a typed brand sends its name back without the brand id extra.
        assertFalse(shadowOf(typed).getResultIntent().hasExtra("devicebranid"));
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(request, shadowOf(typed).getResultCode(), shadowOf(typed).getResultIntent());
        Tasks.settle();
        assertEquals("小米", ((TextView) form.findViewById(R.id.tv_devicebrand)).getText().toString());
        // The model chosen for the previous brand is cleared.
        assertEquals("", ((TextView) form.findViewById(R.id.tv_devicemodel)).getText().toString());
        form.findViewById(R.id.tv_devicemodel).performClick();
        // With no brand id, the model screen has nothing to list.
        assertEquals(Arrays.asList(), names(start(form, SelectBrandActivity.class)));
    }

    @Test
    public void anEmptyRequiredFieldStopsPublishing() {
        // Taken before submitting so the end of the test can prove no order was stored.
        int before = server.store().orders.size();
        fill(form, R.id.et_contactname, "刘先生");
        fill(form, R.id.et_contactphone, "13700000099");
        fill(form, R.id.et_des, "屏幕不亮");
        fill(form, R.id.et_ordertime, "2026-12-22 9:00-11:00");
        // Address is left empty and brand unchosen, and the address check comes first.
        form.findViewById(R.id.rig_but).performClick();
        Tasks.settle();
        // A missing address is shown as an error on the field itself, not as a toast.
        assertEquals("请填写地址...", ((EditText) form.findViewById(R.id.et_address)).getError().toString());

        fill(form, R.id.et_address, "南京市中山北路1号");
        form.findViewById(R.id.rig_but).performClick();
        Tasks.settle();
        // Once the address is filled, the missing brand stops the submit with a toast.
        assertEquals("请选择设备品牌...", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.store().orders.size());
        // The form stays open so the user can correct it.
        assertFalse(form.isFinishing());
    }

    @Test
    public void takenByTheUserItGoesToHisRepairingOrders() {
        form.findViewById(R.id.tv_engineer).performClick();
        SelectEngineerActivity select = start(form, SelectEngineerActivity.class);
        Tasks.settle();
        ListView engineers = (ListView) select.findViewById(R.id.country_lvcountry);
        // Stays -1 if the entry is missing; the loop keeps the last match.
        int self = -1;
        for (int i = 0; i < engineers.getAdapter().getCount(); i++) {
            if ("自己接单".equals(((SortModel) engineers.getAdapter().getItem(i)).getName())) {
                self = i;
            }
        }
        engineers.performItemClick(null, self, 0);
        // Choosing an engineer asks for confirmation, and the positive button is what returns the
        // choice.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Tasks.settle();
        // Fed back by hand, as in pick, since Robolectric does not deliver activity results
        // itself.
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("自己接单", ((TextView) form.findViewById(R.id.tv_engineer)).getText().toString());

        // Only the brand is picked, so the device name stored is the brand alone.
        pick(form, R.id.tv_devicebrand, "联想");
        fill(form, R.id.et_contactname, "刘先生");
        fill(form, R.id.et_contactphone, "13700000099");
        fill(form, R.id.et_address, "南京市中山北路1号");
        fill(form, R.id.et_des, "风扇异响");
        fill(form, R.id.et_ordertime, "2026-12-22 9:00-11:00");
        form.findViewById(R.id.rig_but).performClick();
        Tasks.settle();

        JSONObject published = server.store().repair("po9001");
        assertEquals("联想", published.getString("devicename"));
        // The taking user is stored as engineer 1 and the order goes to state 2, compared with
        // state 1 when no engineer is chosen.
        assertEquals(Integer.valueOf(1), published.getInteger("engineerid"));
        assertEquals(2, published.getIntValue("state"));
        // A self-taken order heads page 0 of the site's orders rather than pages 2 and 3.
        assertEquals("po9001", ids(page(openSiteOrders(main), 0)).get(0));
    }
}
