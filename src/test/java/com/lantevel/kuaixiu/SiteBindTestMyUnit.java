/*
 * Tests the 我的单位 screen for user 1: the site details, the share dialog with its QR code and save
 * button, the dial popup, and the title menu's unbind and rebind items. setUp starts the server,
 * signs in, builds MyUnitActivity with the stored user as the "user" extra, and settles tasks. So
 * every test begins with the details loaded, except shareWaitsForTheSiteDetails, which builds its
 * own screen. menu drives the title popup menu by item id.
 */
package com.lantevel.kuaixiu;

import static com.lantevel.kuaixiu.AccountTestSupport.click;
import static com.lantevel.kuaixiu.AccountTestSupport.rows;
import static com.lantevel.kuaixiu.AccountTestSupport.signIn;
import static com.lantevel.kuaixiu.AccountTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lantevel.kuaixiu.activity.BindCompanyActivity;
import com.lantevel.kuaixiu.activity.MyUnitActivity;
import com.lantevel.kuaixiu.bean.SiteUserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** My unit: the site's details, the QR share dialog, dialling, and the title menu. */
@RunWith(AppTestRunner.class)
public class SiteBindTestMyUnit {
    private StubServer server;
    /**
     * Built once per test in setUp and used by every test except shareWaitsForTheSiteDetails,
     * which builds a second screen.
     */
    private MyUnitActivity unit;

    @Before
    public void setUp() {
        server = TestServer.start();
        // signIn returns the stored user, which is passed on as the intent extra exactly as the
        // calling screen would pass it.
        SiteUserInfo user = signIn(server, 1);
        // PersonalDataActivity's 我的单位 row starts it with the user
        unit = Robolectric.buildActivity(MyUnitActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyUnitActivity.class).putExtra("user", user))
                .setup().get();
        Tasks.settle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Taps the title image, takes the most recent popup menu, and calls its click listener
     * directly with the item looked up by id. It then settles whatever work that item started. The
     * id must exist in the menu, or findItem returns null.
     */
    private void menu(int itemId) {
        OrderDetailTestSteps.tapTitleImage(unit);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        Tasks.settle();
    }

    @Test
    public void showsTheSiteAndSharesItsQrCode() {
        assertEquals("快修南京新街口店", text(unit, R.id.unit_name_tv));
        // This screen shows the address with its province, city and district before the street,
        // while CompanyInfoActivity shows the street alone.
        assertEquals("江苏省南京市玄武区中山路1号", text(unit, R.id.unit_add_tv));
        assertEquals("025-80000001", text(unit, R.id.tel_tv));
        assertEquals("13900000001", text(unit, R.id.person_phone_tv));

        click(unit, R.id.ll_share);
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        View v = shadowOf(share).getView();
        assertEquals("快修南京新街口店", ((TextView) v.findViewById(R.id.tv_company_name)).getText().toString());
        // no WeChat app here: the stand-in says so and the share buttons hide
        assertEquals(View.GONE, v.findViewById(R.id.iv_pengyouquan).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.iv_weixinhaoyou).getVisibility());
        ImageView qr = (ImageView) v.findViewById(R.id.iv_qrcode);
        // The QR image is set after a background step, so the test waits for a drawable instead of
        // reading the view at once.
        Tasks.idleUntil(() -> qr.getDrawable() != null);

        v.findViewById(R.id.iv_download).performClick();
        // Saving reports through a toast that may come later. The wait matches any toast starting
        // with 图片, and the exact success text is checked afterwards.
        Tasks.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("图片"));
        assertEquals("图片已经保存到相册", ShadowToast.getTextOfLatestToast());

        v.findViewById(R.id.iv_close).performClick();
        assertTrue(!share.isShowing());
    }

    /** Before the site's details have arrived, share says so and opens nothing. */
    @Test
    public void shareWaitsForTheSiteDetails() {
        // Takes the site id from the stored row and removes that site from the server, so the
        // details request of the new screen gets nothing back.
        SiteUserInfo user = AccountTestSupport.rows(1).get(0);
        server.store().sites.remove(user.getBindSiteId()); // the details cannot be had
        MyUnitActivity early = Robolectric.buildActivity(MyUnitActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyUnitActivity.class).putExtra("user", user))
                .setup().get();
        Tasks.settle();
        // Clears the dialogs recorded so far, so the null check below only sees what the share
        // click opens.
        ShadowAlertDialog.reset();

        // The share row is shown even without details, so it is the click handler that must
        // refuse.
        assertTrue(early.findViewById(R.id.ll_share).isShown());
        click(early, R.id.ll_share);
        assertEquals("未获取到企业信息", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void dialsTheSitePhone() {
        click(unit, R.id.ll_tel);
        // The phone row opens a PopupWindow rather than a dialog, so it is fetched through the
        // application shadow.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TextView number = (TextView) popup.findViewById(R.id.item_popupwindows_Photo);
        assertEquals("025-80000001", number.getText().toString());
        number.performClick();

        Intent dial = shadowOf(unit).getNextStartedActivity();
        // ACTION_DIAL with a tel: URI opens the dialer with the number filled in, and does not
        // place the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:025-80000001", dial.getDataString());
    }

    @Test
    public void unbindFromTheMenu() {
        menu(R.id.unbund);

        assertNull(server.store().user(1).getInteger("bindSiteId"));
        assertNull(rows(1).get(0).getBindSiteId());
        // The name field is emptied as soon as the unbind succeeds, before the user confirms the
        // result dialog.
        assertEquals("", text(unit, R.id.unit_name_tv));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the result dialog opens BindCompanyActivity and finishes this screen.
        done.getWindow().findViewById(R.id.sure_btn).performClick();
        assertEquals(BindCompanyActivity.class.getName(),
                shadowOf(unit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(unit.isFinishing());
    }

    @Test
    public void rebindWithAnInviteCode() {
        menu(R.id.tochang);
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.getWindow().findViewById(R.id.et_content)).setText("SZ2002");
        ask.getWindow().findViewById(R.id.sure_btn).performClick();
        Tasks.settle();

        // The rebind moves both the server record and the local row to site 2, and then a success
        // dialog is shown.
        assertEquals(Integer.valueOf(2), server.store().user(1).getInteger("bindSiteId"));
        assertEquals(Integer.valueOf(2), rows(1).get(0).getBindSiteId());
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("店铺换绑成功！",
                ((TextView) done.getWindow().findViewById(R.id.content_tv)).getText().toString());
        done.getWindow().findViewById(R.id.sure_btn).performClick();
        assertTrue(unit.isFinishing());
    }
}
