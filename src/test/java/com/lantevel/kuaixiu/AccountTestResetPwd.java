/*
 * Walks the password-reset flow with a fresh StubServer for each test. The login screen's
 * forgot-password link starts RestPwdFragmentActivity. ResetPwdPhoneCodeFragment takes the phone
 * and code, and SetPwdFragment, shared with sign-up, takes the new password. openReset leaves the
 * login activity, the launching intent and the controller in fields for later steps. The main test
 * ends by logging in on a new LoginActivity, to show the old password is refused and the new one
 * accepted.
 */
package com.lantevel.kuaixiu;

import static com.lantevel.kuaixiu.AccountTestSupport.click;
import static com.lantevel.kuaixiu.AccountTestSupport.formSent;
import static com.lantevel.kuaixiu.AccountTestSupport.pref;
import static com.lantevel.kuaixiu.AccountTestSupport.rows;
import static com.lantevel.kuaixiu.AccountTestSupport.title;
import static com.lantevel.kuaixiu.AccountTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lantevel.kuaixiu.activity.LoginActivity;
import com.lantevel.kuaixiu.activity.MainActivity;
import com.lantevel.kuaixiu.activity.ResetPasswordActivity;
import com.lantevel.kuaixiu.activity.RestPwdFragmentActivity;
import com.lantevel.kuaixiu.activity.fragment.ResetPwdPhoneCodeFragment;
import com.lantevel.kuaixiu.activity.fragment.SetPwdFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Reset the password from the login screen; the new one is the one that logs in. */
@RunWith(AppTestRunner.class)
public class AccountTestResetPwd {
    /**
     * The phone of user 3 in the server's data, whose password starts as 123456 (the wrong-code
     * test checks that it stays so).
     */
    private static final String PHONE = "13800000003";
    private StubServer server;
    private LoginActivity login;
    private Intent resetIntent;
    private ActivityController<RestPwdFragmentActivity> controller;

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Opens the reset screen from login's link the same way the register tests open theirs, and
     * keeps the intent and controller for later.
     */
    private RestPwdFragmentActivity openReset() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_getpassword);
        resetIntent = shadowOf(login).getNextStartedActivity();
        assertEquals(RestPwdFragmentActivity.class.getName(), resetIntent.getComponent().getClassName());
        controller = Robolectric.buildActivity(RestPwdFragmentActivity.class, resetIntent).setup();
        RestPwdFragmentActivity reset = controller.get();
        Tasks.settle();
        return reset;
    }

    @Test
    public void resetFromLoginThenLogInWithNewPassword() {
        RestPwdFragmentActivity reset = openReset();
        type(reset, R.id.regist_tel, PHONE);
        click(reset, R.id.btn_code);
        Tasks.settle();
        // Unlike sign-up, the reset step has no box to tick before next.
        type(reset, R.id.regist_code, server.store().phoneCode(PHONE));
        click(reset, R.id.btn_next);
        Tasks.settle();
        assertTrue(reset.getFragmentManager().findFragmentById(R.id.ll_container) instanceof SetPwdFragment);
        // Same fragment as the register step, told apart only by this title.
        assertEquals("重置密码", title(reset));

        type(reset, R.id.regist_password, "654321");
        type(reset, R.id.regist_spassword, "654321");
        click(reset, R.id.regist_btn);
        Tasks.settle();

        assertEquals("654321", server.store().userByPhone(PHONE).getString("pwd"));
        // Reset signs the user in: the preferences now carry user 3's id.
        assertEquals("3", pref("userid"));
        // Saving the signed-in user must not leave a second row for id 3.
        assertEquals("one stored row for the user", 1, rows(3).size());
        assertTrue(reset.isFinishing());
        // Reset finishes with 8888, where register uses 9999; login reacts to either by opening
        // the main screen.
        assertEquals(8888, shadowOf(reset).getResultCode());
        shadowOf(login).receiveResult(resetIntent, 8888, null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // A new login screen, so nothing from the reset flow's activities carries over.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(again, R.id.et_username, PHONE);
        type(again, R.id.et_password, "123456");
        click(again, R.id.btn_login);
        Tasks.settle();
        // A refused login keeps the login screen open, which is what isFinishing checks.
        assertFalse("the old password no longer logs in", again.isFinishing());
        // The same screen is retried with the new password, which logs in and opens MainActivity.
        type(again, R.id.et_password, "654321");
        click(again, R.id.btn_login);
        Tasks.settle();
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongCodeStaysOnFirstStep() {
        RestPwdFragmentActivity reset = openReset();
        type(reset, R.id.regist_tel, PHONE);
        click(reset, R.id.btn_code);
        Tasks.settle();
        String code = server.store().phoneCode(PHONE);
        // Picks a six-digit value sure to differ from the stored code, as in the register test.
        type(reset, R.id.regist_code, code.equals("111111") ? "222222" : "111111");
        click(reset, R.id.btn_next);
        Tasks.settle();

        assertTrue(reset.getFragmentManager().findFragmentById(R.id.ll_container) instanceof ResetPwdPhoneCodeFragment);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A rejected code leaves the server's password unchanged.
        assertEquals("123456", server.store().userByPhone(PHONE).getString("pwd"));
    }

    /** The server makes the code and sends it by SMS: the app asks with the phone alone. */
    @Test
    public void codeRequestCarriesOnlyThePhone() throws Exception {
        RestPwdFragmentActivity reset = openReset();
        type(reset, R.id.regist_tel, PHONE);
        // The reset code request sends only the phone, exactly like sign-up's.
        assertEquals("phone=" + PHONE, formSent(reset, R.id.btn_code));
        // the older one-page form asks the same way
        ResetPasswordActivity old = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        type(old, R.id.regist_tel, PHONE);
        assertEquals("phone=" + PHONE, formSent(old, R.id.btn_code));
    }

    @Test
    public void leavingBeforeTheCodeAnswerComes() {
        RestPwdFragmentActivity reset = openReset();
        type(reset, R.id.regist_tel, PHONE);
        assertTrue(reset.findViewById(R.id.btn_code).isShown());
        // the stand-in answers only after the screen is gone
        synchronized (server.store()) {
            click(reset, R.id.btn_code);
            controller.pause().stop().destroy();
        }
        Tasks.settle();
        // The code was still stored, so the request went through although no screen was left to
        // take the reply.
        assertNotNull(server.store().phoneCode(PHONE));
    }

    @Test
    public void unknownPhoneGetsNoCode() {
        RestPwdFragmentActivity reset = openReset();
        // No user has this phone, so the server refuses with a toast and stores no code for it.
        type(reset, R.id.regist_tel, "13911112222");
        click(reset, R.id.btn_code);
        Tasks.settle();

        assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
        assertNull(server.store().phoneCode("13911112222"));
    }
}
