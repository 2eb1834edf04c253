/*
 * Covers the 我 tab of the main screen and the screens it opens. Most tests start the main screen
 * for one stub user through openMe, which switches to that tab, and the header tests compare what
 * it shows with the stub store and the local database. The other tests check the cache size shown
 * and cleared from the app's file directory, logging out, waiting for the profile, and the
 * feedback, about and diagnosis screens, each started from a row of the tab. A fresh stub server
 * for each test keeps stored feedback and users from leaking into the next test.
 */
package com.lantevel.kuaixiu;

import static com.lantevel.kuaixiu.MainTestSupport.ME;
import static com.lantevel.kuaixiu.MainTestSupport.startMain;
import static com.lantevel.kuaixiu.MainTestSupport.started;
import static com.lantevel.kuaixiu.MainTestSupport.tapTab;
import static com.lantevel.kuaixiu.MainTestSupport.text;
import static com.lantevel.kuaixiu.MainTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSONObject;
import com.lantevel.kuaixiu.activity.AboutActivity;
import com.lantevel.kuaixiu.activity.DiagnosisActivity;
import com.lantevel.kuaixiu.activity.FeedBackActivity;
import com.lantevel.kuaixiu.activity.LoginActivity;
import com.lantevel.kuaixiu.activity.MainActivity;
import com.lantevel.kuaixiu.bean.SiteUserInfo;
import com.lantevel.kuaixiu.myapp.MyApplication;
import com.lantevel.kuaixiu.utils.DBUtils;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The 我 tab and the feedback, about and diagnosis screens it opens. */
@RunWith(AppTestRunner.class)
public class SettingTest {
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
     * Starts main for the given stub user and switches to the 我 tab, the state most tests begin
     * from.
     */
    private MainActivity openMe(int userId) {
        MainActivity main = startMain(server, userId);
        tapTab(main, ME);
        return main;
    }

    @Test
    public void headerComesFromTheServerAndTheSite() {
        // Signed in first, so the change below happens after login has stored the profile.
        AccountTestSupport.signIn(server, 1);
        // Raising the count after login shows that the header and the local row are refreshed from
        // the server rather than read from the login copy.
        server.store().user(1).put("completeOrderNums", 20); // changed since the last login
        MainActivity main = startMain();
        tapTab(main, ME);

        assertEquals("张三", text(main, ME, R.id.tv_nickname));
        assertEquals("成功解决了20个问题", text(main, ME, R.id.tv_ordernumber));
        // Compared with 0.01 of slack for float rounding.
        assertEquals(4.5f, ((RatingBar) view(main, ME, R.id.grade)).getRating(), 0.01f);
        assertEquals("快修南京新街口店", text(main, ME, R.id.city_tv));
        // The refreshed count is also written back to the user's stored row.
        assertEquals(Integer.valueOf(20), AccountTestSupport.rows(1).get(0).getCompleteOrderNums());
    }

    @Test
    public void aUserWithNoSiteSeesNoShop() {
        // User 3 has no site, so the shop line shows the unbound text instead of a site name.
        MainActivity main = openMe(3);

        assertEquals("王五", text(main, ME, R.id.truename_tv));
        assertEquals("未绑定店铺", text(main, ME, R.id.city_tv));
    }

    /** With no stored profile and the profile request still under way, 个人资料, 我的订单 and 我的店铺 say so. */
    @Test
    public void ordersAndSiteWaitForTheProfile() {
        // A stored user id and a cleared first-run flag let main open straight away, while no
        // profile is stored yet.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("userid", "1").putBoolean("isfirst", false).commit();
        // The paused executor holds every AsyncTask, so the profile request never finishes during
        // the test.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            tapTab(main, ME);
            // Each of the three rows is shown, but a tap only gives the damaged-profile toast and
            // opens nothing.
            for (int id : new int[] { R.id.ll_personal_data, R.id.ll_myorder, R.id.ll_mycompany }) {
                assertTrue(view(main, ME, id).isShown());
                view(main, ME, id).performClick();
                assertEquals(main.getString(R.string.userinfodamage), ShadowToast.getTextOfLatestToast());
            }
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            // Restored in finally so that later tests do not inherit the paused executor.
            Tasks.install();
        }
    }

    @Test
    public void cacheSizeIsShownAndClearingEmptiesIt() throws IOException {
        // Deleting in reverse order removes files before their directories; the walk includes the
        // root, so the directory itself goes too and is recreated by mkdirs below.
        try (Stream<Path> old = Files.walk(Paths.get(MyApplication.getFileDir()))) {
            old.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
        File cached = new File(MyApplication.getFileDir(), "imagecache/a.png");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 2048 zero bytes, exactly 2 KB.
            out.write(new byte[2048]);
        }
        MainActivity main = openMe(2);
        // The line may fill in later, so the test waits until it has text.
        Tasks.idleUntil(() -> text(main, ME, R.id.tv_cache).length() > 0);
        long bytes; // the 2048 bytes and whatever the app itself keeps there
        try (Stream<Path> all = Files.walk(Paths.get(MyApplication.getFileDir()))) {
            // Everything under the directory is summed, since the app may keep its own files
            // there; with only the test file the sum is 2048.
            bytes = all.map(Path::toFile).filter(File::isFile).mapToLong(File::length).sum();
        }
        // Shown in KB with two decimals, so 2048 bytes gives 2.00KB.
        assertEquals(String.format("%.2fKB", bytes / 1024.0), text(main, ME, R.id.tv_cache));

        view(main, ME, R.id.ll_clearcache).performClick();
        // Clearing shows 0B, deletes the cached file and leaves the directory itself in place.
        Tasks.idleUntil(() -> text(main, ME, R.id.tv_cache).equals("0B"));
        assertEquals(false, cached.exists());
        assertTrue(new File(MyApplication.getFileDir()).isDirectory());
    }

    @Test
    public void logoutForgetsTheUserAndOpensLogin() {
        MainActivity main = openMe(1);

        view(main, ME, R.id.btn_logout).performClick();
        // Logout unbinds the push account, blanks the stored user id and account, empties the
        // local user table (1=1 matches every row), opens login and closes main.
        assertNull(XGPushManager.getAccount());
        assertEquals("", AccountTestSupport.pref("userid"));
        assertEquals("", AccountTestSupport.pref("useraccount"));
        assertEquals(0, DBUtils.getInstance(RuntimeEnvironment.getApplication())
                .findAllByWhere(SiteUserInfo.class, "1=1").size());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void feedbackIsSentAndStored() {
        MainActivity main = openMe(1);
        view(main, ME, R.id.ll_feedback).performClick();
        FeedBackActivity feedback = started(main, FeedBackActivity.class);

        // Pressed with the content empty, the field shows an error.
        feedback.findViewById(R.id.rig_but).performClick(); // nothing typed yet
        assertEquals("反馈内容不能为空", ((EditText) feedback.findViewById(R.id.et_content)).getError().toString());
        // Settled before counting, so a request, had one been sent, would already be stored.
        Tasks.settle();
        assertEquals(0, server.store().feedback.size());

        ((EditText) feedback.findViewById(R.id.et_content)).setText("列表加载有点慢");
        feedback.findViewById(R.id.rig_but).performClick();
        Tasks.settle();
        // The stored record carries the text, the sender's user id and the os.
        JSONObject stored = server.store().feedback.get(0);
        assertEquals("列表加载有点慢", stored.getString("content"));
        assertEquals("1", stored.getString("userid"));
        assertEquals("android", stored.getString("os"));
        assertEquals("您的反馈已经收到,谢谢您的反馈....", ShadowToast.getTextOfLatestToast());
        // Success thanks the user with a toast and closes the screen.
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndDialsTheServiceLine() {
        MainActivity main = openMe(1);
        view(main, ME, R.id.ll_about).performClick();
        AboutActivity about = started(main, AboutActivity.class);

        // The about screen shows the app's name and version.
        assertEquals("快快修V1.0", AccountTestSupport.text(about, R.id.tvVersionName));
        about.findViewById(R.id.ll_servercall).performClick();
        Intent dial = shadowOf(about).getNextStartedActivity();
        // The service line opens the dialler with the number filled in rather than placing a call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-55501234", dial.getDataString());
    }

    @Test
    public void diagnosisListsThePhoneAndNetworkChecks() {
        MainActivity main = openMe(1);
        view(main, ME, R.id.ll_check).performClick();
        DiagnosisActivity diagnosis = started(main, DiagnosisActivity.class);

        ListView results = (ListView) diagnosis.findViewById(R.id.lv_diagnosis);
        // All rows are joined with newlines so the checks read them as one text, and a failure
        // prints that text.
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            all.append(results.getAdapter().getItem(i)).append('\n');
        }
        assertEquals("诊断预检", AccountTestSupport.title(diagnosis));
        // The network check comes first and reads as normal; the other lines hold the device model
        // from Build, the IMEI and the carrier.
        assertTrue(all.toString(), all.toString().startsWith("网络连接: 正常\n"));
        assertTrue(all.toString(), all.toString().contains("手机型号: " + android.os.Build.MODEL + "\n"));
        assertTrue(all.toString(), all.toString().contains("IMEI: "));
        assertTrue(all.toString(), all.toString().contains("运营商: "));
    }
}
