package com.lantevel.kuaixiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.lantevel.kuaixiu.activity.LoginActivity;
import com.lantevel.kuaixiu.activity.MainActivity;
import com.lantevel.kuaixiu.bean.SiteUserInfo;
import com.lantevel.kuaixiu.utils.DBUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

/** Log in through LoginActivity against the server stand-in, with its checks. */
@RunWith(AppTestRunner.class)
public class LoginTest {
    private StubServer server;
    private LoginActivity activity;

    @Before
    public void setUp() {
        server = TestServer.start();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void login(String phone, String pwd) {
        ((EditText) activity.findViewById(R.id.et_username)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_password)).setText(pwd);
        activity.findViewById(R.id.btn_login).performClick();
        Tasks.settle();
    }

    @Test
    public void goodPairStoresUserAndOpensMain() {
        login("13800000001", "123456");

        SharedPreferences sp = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
        assertEquals("1", sp.getString("userid", null));
        assertEquals("13800000001", sp.getString("useraccount", null));
        List<SiteUserInfo> rows = DBUtils.getInstance(activity).findAllByWhere(SiteUserInfo.class, "id=1");
        assertEquals(1, rows.size());
        assertEquals("张三", rows.get(0).getTruename());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        login("13800000001", "wrong");

        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(activity.getSharedPreferences("config", Context.MODE_PRIVATE).getString("userid", null));
    }

    @Test
    public void badPhoneAndEmptyPasswordAreStoppedBeforeAnyRequest() {
        login("12345", "");

        assertNotNull(((EditText) activity.findViewById(R.id.et_username)).getError());
        assertNotNull(((EditText) activity.findViewById(R.id.et_password)).getError());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineShowsTheNoNetworkDialog() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        login("13800000001", "123456");

        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
