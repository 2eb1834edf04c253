/*
 * Binds a user to a site by invite code and unbinds it, checking three places after each step: the
 * server's user record, the SiteUserInfo rows stored on the device, and the freshuserinfo
 * broadcast. Each test gets its own server, signs in a user, runs one screen and settles tasks
 * before asserting. As the assertions show, user 3 starts unbound and user 1 starts bound to site
 * 1.
 */
package com.lantevel.kuaixiu;

import static com.lantevel.kuaixiu.AccountTestSupport.click;
import static com.lantevel.kuaixiu.AccountTestSupport.rows;
import static com.lantevel.kuaixiu.AccountTestSupport.signIn;
import static com.lantevel.kuaixiu.AccountTestSupport.text;
import static com.lantevel.kuaixiu.AccountTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;

import com.lantevel.kuaixiu.activity.BindCompanyActivity;
import com.lantevel.kuaixiu.activity.CompanyInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Bind a site by its invite code; the site's details and unbinding. */
@RunWith(AppTestRunner.class)
public class SiteBindTestBind {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Walks every broadcast the application has sent during the test and returns true at the first
     * one with the freshuserinfo action, or false if there is none.
     */
    private static boolean refreshSent() {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.lantevel.kuaixiu.freshuserinfo".equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void bindByInviteCode() {
        signIn(server, 3);
        // setup() takes the activity through create, start and resume, so its input views exist
        // before the code is typed in.
        BindCompanyActivity bind = Robolectric.buildActivity(BindCompanyActivity.class).setup().get();
        type(bind, R.id.et_code, "NJ1001");
        click(bind, R.id.btnBind);
        Tasks.settle();

        // Invite code NJ1001 resolves to site 1. The server record and the single local row must
        // both carry it, and the screen sends the refresh broadcast and closes.
        assertEquals(Integer.valueOf(1), server.store().user(3).getInteger("bindSiteId"));
        assertEquals(Integer.valueOf(1), rows(3).get(0).getBindSiteId());
        assertEquals(1, rows(3).size());
        assertTrue(refreshSent());
        assertTrue(bind.isFinishing());
    }

    @Test
    public void unknownInviteCodeBindsNothing() {
        signIn(server, 3);
        BindCompanyActivity bind = Robolectric.buildActivity(BindCompanyActivity.class).setup().get();
        type(bind, R.id.et_code, "XX0000");
        click(bind, R.id.btnBind);
        Tasks.settle();

        // An unknown code leaves the server record and the local row unbound, sends no broadcast,
        // and keeps the screen open for another try.
        assertEquals("邀请码无效", ShadowToast.getTextOfLatestToast());
        assertNull(server.store().user(3).getInteger("bindSiteId"));
        assertNull(rows(3).get(0).getBindSiteId());
        assertFalse(refreshSent());
        assertFalse(bind.isFinishing());
    }

    @Test
    public void siteDetailsThenUnbind() {
        signIn(server, 1);
        CompanyInfoActivity info = Robolectric.buildActivity(CompanyInfoActivity.class).setup().get();
        // Settling lets the site-details request finish, so the text fields are filled before they
        // are read.
        Tasks.settle();
        assertEquals("快修南京新街口店", text(info, R.id.tv_companyname));
        assertEquals("中山路1号", text(info, R.id.tv_address));
        assertEquals("025-80000001", text(info, R.id.tv_tel));
        assertEquals("the site's one picture", 1, ((LinearLayout) info.findViewById(R.id.linear)).getChildCount());

        // Unbinding clears the binding on the server and on the device, broadcasts a refresh, then
        // opens BindCompanyActivity so that a new site can be bound.
        click(info, R.id.btn_unbind);
        Tasks.settle();

        assertNull(server.store().user(1).getInteger("bindSiteId"));
        assertNull(rows(1).get(0).getBindSiteId());
        assertEquals(BindCompanyActivity.class.getName(),
                shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertTrue(refreshSent());
        assertTrue(info.isFinishing());
    }

    @Test
    public void unbindWithoutStoredUserSendsNothing() {
        signIn(server, 1);
        CompanyInfoActivity info = Robolectric.buildActivity(CompanyInfoActivity.class).setup().get();
        Tasks.settle();
        // Every stored SiteUserInfo row is deleted after the screen has loaded, so the unbind
        // click finds no local user.
        com.lantevel.kuaixiu.utils.DBUtils.getInstance(info).deleteAll(com.lantevel.kuaixiu.bean.SiteUserInfo.class);
        click(info, R.id.btn_unbind);
        Tasks.settle();

        // With no local user the click shows the userinfodamage text and hides the loading dialog.
        // The server still has site 1 bound, which shows that no unbind request reached it.
        assertEquals(info.getString(R.string.userinfodamage), ShadowToast.getTextOfLatestToast());
        assertFalse("the loading dialog goes away", info.isLoadingProgressShowing());
        assertEquals(Integer.valueOf(1), server.store().user(1).getInteger("bindSiteId"));
    }
}
