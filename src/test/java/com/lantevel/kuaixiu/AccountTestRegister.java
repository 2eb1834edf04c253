/*
 * Walks the two-step sign-up flow with a fresh StubServer for each test. The login screen's
 * register link starts RegisterFragmentActivity. Its first fragment takes name, phone and SMS
 * code, and SetPwdFragment takes the password. openRegister and reachPasswordStep build on each
 * other and leave the login activity, the launching intent and the activity controller in fields,
 * so a test can hand the result back to login or tear the screen down mid-request. Results are
 * read back from the server's store, the "config" preferences and the local user table, each after
 * a Tasks.settle that follows the click that sent a request.
 */
package com.lantevel.kuaixiu;

import static com.lantevel.kuaixiu.AccountTestSupport.click;
import static com.lantevel.kuaixiu.AccountTestSupport.error;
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

import android.app.Fragment;
import android.content.Intent;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSONObject;
import com.lantevel.kuaixiu.activity.LoginActivity;
import com.lantevel.kuaixiu.activity.MainActivity;
import com.lantevel.kuaixiu.activity.RegistActivity;
import com.lantevel.kuaixiu.activity.RegisterFragmentActivity;
import com.lantevel.kuaixiu.activity.fragment.PhoneCodeFragment;
import com.lantevel.kuaixiu.activity.fragment.SetPwdFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Register from the login screen, and the checks each step makes. */
@RunWith(AppTestRunner.class)
public class AccountTestRegister {
    /**
     * The register tests expect no server user with this phone until a flow completes it.
     */
    private static final String PHONE = "13912345678";
    private StubServer server;
    /**
     * login, registerIntent and controller are filled by openRegister and used later to deliver
     * the activity result or destroy the screen.
     */
    private LoginActivity login;
    private Intent registerIntent;
    private ActivityController<RegisterFragmentActivity> controller;

    @Before
    public void setUp() {
        // A new server for every test, so codes and users written by one test are not seen by the
        // next.
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** LoginActivity's 注册 opens the register screen; returns it with its first step shown. */
    private RegisterFragmentActivity openRegister() {
        // setup() takes the activity through create, start and resume, so its views can be typed
        // into and clicked.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_regist);
        // Robolectric only records the started intent; the register screen is then built by hand
        // from that same intent so it sees the same extras.
        registerIntent = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterFragmentActivity.class.getName(), registerIntent.getComponent().getClassName());
        controller = Robolectric.buildActivity(RegisterFragmentActivity.class, registerIntent).setup();
        RegisterFragmentActivity reg = controller.get();
        Tasks.settle();
        return reg;
    }

    /** Fills the first step with the code the stand-in stored and goes on to the password step. */
    private RegisterFragmentActivity reachPasswordStep() {
        RegisterFragmentActivity reg = openRegister();
        type(reg, R.id.regist_username, "孙七");
        type(reg, R.id.regist_tel, PHONE);
        click(reg, R.id.btn_code);
        Tasks.settle();
        // The test cannot read an SMS, so it takes the code the server generated for this phone
        // from its store.
        String code = server.store().phoneCode(PHONE);
        assertNotNull("the app asked for a code", code);
        // the 60 s countdown runs on the code button
        Tasks.idleUntil(() -> AccountTestSupport.text(reg, R.id.btn_code).matches("\\d+"));
        type(reg, R.id.regist_code, code);
        ((CheckBox) reg.findViewById(R.id.phone_checkbox)).setChecked(true);
        // With name, phone, matching code and the box ticked, next replaces the first fragment
        // with the password step.
        click(reg, R.id.btn_next);
        Tasks.settle();
        assertTrue(shown(reg) instanceof SetPwdFragment);
        return reg;
    }

    /**
     * The fragment now in the ll_container slot tells which step of the flow is showing.
     */
    private static Fragment shown(RegisterFragmentActivity reg) {
        return reg.getFragmentManager().findFragmentById(R.id.ll_container);
    }

    @Test
    public void registerFromLoginOpensMain() {
        RegisterFragmentActivity reg = reachPasswordStep();
        // SetPwdFragment is shared with password reset, which expects a different title for the
        // same fragment.
        assertEquals("设置密码", title(reg));
        type(reg, R.id.regist_password, "abc123");
        type(reg, R.id.regist_spassword, "abc123");
        click(reg, R.id.regist_btn);
        Tasks.settle();

        // The server's record shows what the final request carried: password, name, and a skills
        // value the test never typed.
        JSONObject user = server.store().userByPhone(PHONE);
        assertNotNull(user);
        assertEquals("abc123", user.getString("pwd"));
        assertEquals("孙七", user.getString("truename"));
        assertEquals("手机维修", user.getString("skills"));
        String id = String.valueOf(user.getInteger("id"));
        // After sign-up the app writes userid and useraccount to preferences, the same keys signIn
        // writes for an existing user.
        assertEquals(id, pref("userid"));
        assertEquals(PHONE, pref("useraccount"));
        // Exactly one local row for the new id, so saving must not add a duplicate.
        assertEquals(1, rows(user.getInteger("id")).size());
        assertTrue(reg.isFinishing());
        // The register screen finishes with code 9999 instead of opening the main screen itself.
        assertEquals(9999, shadowOf(reg).getResultCode());

        // Robolectric does not deliver results on its own; handing 9999 to login is what makes it
        // start MainActivity and finish.
        shadowOf(login).receiveResult(registerIntent, 9999, null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongCodeStaysOnFirstStep() {
        RegisterFragmentActivity reg = openRegister();
        type(reg, R.id.regist_username, "孙七");
        type(reg, R.id.regist_tel, PHONE);
        click(reg, R.id.btn_code);
        Tasks.settle();
        String code = server.store().phoneCode(PHONE);
        // Types a six-digit value sure to differ from the real code: 222222 if the code happens to
        // be 111111, else 111111.
        type(reg, R.id.regist_code, code.equals("111111") ? "222222" : "111111");
        ((CheckBox) reg.findViewById(R.id.pc_checkbox)).setChecked(true);
        click(reg, R.id.btn_next);
        Tasks.settle();

        assertTrue(shown(reg) instanceof PhoneCodeFragment);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A rejected code must leave no user on the server.
        assertNull(server.store().userByPhone(PHONE));
    }

    @Test
    public void passwordsMustMatch() {
        RegisterFragmentActivity reg = reachPasswordStep();
        type(reg, R.id.regist_password, "abc123");
        // The confirmation differs from the password in one character.
        type(reg, R.id.regist_spassword, "abc124");
        click(reg, R.id.regist_btn);
        Tasks.settle();

        // The mismatch shows as an error on the confirmation field; no user is created and the
        // screen stays open.
        assertNotNull(error(reg, R.id.regist_spassword));
        assertNull(server.store().userByPhone(PHONE));
        assertFalse(reg.isFinishing());
    }

    /** The server makes the code and sends it by SMS: the app asks with the phone alone. */
    @Test
    public void codeRequestCarriesOnlyThePhone() throws Exception {
        RegisterFragmentActivity reg = openRegister();
        type(reg, R.id.regist_tel, PHONE);
        // formSent points the app at a recorder for one click; the body must be exactly the phone
        // field, with no code or other fields.
        assertEquals("phone=" + PHONE, formSent(reg, R.id.btn_code));
        // the older one-page form asks the same way
        RegistActivity old = Robolectric.buildActivity(RegistActivity.class).setup().get();
        type(old, R.id.regist_tel, PHONE);
        assertEquals("phone=" + PHONE, formSent(old, R.id.btn_code));
    }

    @Test
    public void leavingBeforeTheCodeAnswerComes() {
        RegisterFragmentActivity reg = openRegister();
        type(reg, R.id.regist_tel, PHONE);
        assertTrue(reg.findViewById(R.id.btn_code).isShown());
        // the stand-in answers only after the screen is gone
        synchronized (server.store()) {
            click(reg, R.id.btn_code);
            controller.pause().stop().destroy();
        }
        Tasks.settle();
        // The request still completed on the server, and the late reply to a destroyed screen did
        // not break the test.
        assertNotNull(server.store().phoneCode(PHONE));
    }

    @Test
    public void numberThatIsNotMobileGetsNoCode() {
        RegisterFragmentActivity reg = openRegister();
        // Five digits is not a mobile number, so the field shows an error and the click never
        // reaches the server.
        type(reg, R.id.regist_tel, "12345");
        click(reg, R.id.btn_code);
        Tasks.settle();

        assertNotNull(error(reg, R.id.regist_tel));
        // No code was stored for any phone.
        assertTrue(server.store().phoneCodes.isEmpty());
    }

    @Test
    public void phoneAlreadyRegisteredGetsNoCode() {
        RegisterFragmentActivity reg = openRegister();
        // This phone already has a user in the server's data, so the server refuses to send a
        // code.
        type(reg, R.id.regist_tel, "13800000001");
        click(reg, R.id.btn_code);
        Tasks.settle();

        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
        assertNull(server.store().phoneCode("13800000001"));
    }
}
