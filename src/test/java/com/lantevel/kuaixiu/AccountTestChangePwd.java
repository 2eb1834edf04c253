/*
 * Robolectric tests of the change-password screen against a stub server. Each test signs in user
 * 1, whose server-side password is 123456, fills the old, new and repeat fields and taps the
 * button. It then checks the server's stored password, the local rows and whether the screen
 * finished.
 */
package com.lantevel.kuaixiu;

import static com.lantevel.kuaixiu.AccountTestSupport.click;
import static com.lantevel.kuaixiu.AccountTestSupport.error;
import static com.lantevel.kuaixiu.AccountTestSupport.rows;
import static com.lantevel.kuaixiu.AccountTestSupport.signIn;
import static com.lantevel.kuaixiu.AccountTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lantevel.kuaixiu.activity.ChangePwdActivity;
import com.lantevel.kuaixiu.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Change the password of the signed-in user; the server checks the old one. */
@RunWith(AppTestRunner.class)
public class AccountTestChangePwd {
    private StubServer server;
    private ChangePwdActivity screen;

    @Before
    public void setUp() {
        server = TestServer.start();
        signIn(server, 1);
        screen = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void change(String old, String pwd, String repeat) {
        type(screen, R.id.pre_password, old);
        type(screen, R.id.new_password, pwd);
        type(screen, R.id.new_password_repeat, repeat);
        click(screen, R.id.bt_changpwd);
        Tasks.settle();
    }

    @Test
    public void changeFromTheMeTab() {
        // This test reaches the screen through the 我 tab instead of setUp's directly built screen,
        // so it starts a new server and signs in again through MainTestSupport.
        server.stop();
        server = TestServer.start();
        MainActivity main = MainTestSupport.startMain(server, 1);
        MainTestSupport.tapTab(main, MainTestSupport.ME);
        MainTestSupport.view(main, MainTestSupport.ME, R.id.ll_changepwd).performClick();
        // The tap only records the intent, so the test builds the started screen from it itself.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ChangePwdActivity.class.getName(), next.getComponent().getClassName());
        screen = Robolectric.buildActivity(ChangePwdActivity.class, next).setup().get();
        change("123456", "abcdef", "abcdef");

        // Checks that the server and the single local row both hold the new password.
        assertEquals("abcdef", server.store().user(1).getString("pwd"));
        assertEquals("abcdef", rows(1).get(0).getPwd());
        assertEquals(1, rows(1).size());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wrongOldPasswordChangesNothing() {
        // The old password 000000 does not match 123456, so the server's refusal text is expected
        // as the latest toast.
        change("000000", "abcdef", "abcdef");

        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("123456", server.store().user(1).getString("pwd"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void repeatMustMatchBeforeAnythingIsSent() {
        // The repeat differs in its last letter; the field error appears, and the stored password
        // staying 123456 shows that no change reached the server.
        change("123456", "abcdef", "abcdeg");

        assertNotNull(error(screen, R.id.new_password_repeat));
        assertEquals("123456", server.store().user(1).getString("pwd"));
        assertFalse(screen.isFinishing());
    }
}
