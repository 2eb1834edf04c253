/*
 * Robolectric tests of the personal data screen against a stub server, together with the screens
 * it opens: name, phone, avatar by camera or album, and the gender popup. setUp starts the server,
 * signs in user 1 and opens the screen with that user as the "user" extra. Tests drive clicks and
 * feed started intents back through receiveResult. They then check the server store, the local
 * rows and the shown text; user 1 starts as 张三, 男, 13800000001.
 */
package com.lantevel.kuaixiu;

import static com.lantevel.kuaixiu.AccountTestSupport.click;
import static com.lantevel.kuaixiu.AccountTestSupport.error;
import static com.lantevel.kuaixiu.AccountTestSupport.formSent;
import static com.lantevel.kuaixiu.AccountTestSupport.rows;
import static com.lantevel.kuaixiu.AccountTestSupport.signIn;
import static com.lantevel.kuaixiu.AccountTestSupport.text;
import static com.lantevel.kuaixiu.AccountTestSupport.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.PopupWindow;

import com.lantevel.kuaixiu.activity.MainActivity;
import com.lantevel.kuaixiu.activity.PersonalDataActivity;
import com.lantevel.kuaixiu.activity.PhoneActivity;
import com.lantevel.kuaixiu.activity.SelectLocalPicsActivity;
import com.lantevel.kuaixiu.activity.TrueNameActivity;
import com.lantevel.kuaixiu.bean.SiteUserInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The personal data screen shows the user and changes name, gender, avatar and phone. */
@RunWith(AppTestRunner.class)
public class AccountTestPersonalData {
    private StubServer server;
    private ActivityController<PersonalDataActivity> controller;
    private PersonalDataActivity screen;

    @Before
    public void setUp() {
        server = TestServer.start();
        // The same user object the sign-in stored is passed in, so the screen starts from it.
        SiteUserInfo user = signIn(server, 1);
        // the 我 tab starts this screen with the stored user
        controller = Robolectric.buildActivity(PersonalDataActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonalDataActivity.class).putExtra("user", user))
                .setup();
        screen = controller.get();
        Tasks.settle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A row of the screen tapped by a person: the screen ignores a second tap within 500 ms. */
    private void tap(int id) throws Exception {
        // lastClickTime is static (setLong gets a null target). Long.MIN_VALUE/2 puts the last tap
        // far in the past, so the 500 ms check passes. Halving keeps now minus it, about now+2^62,
        // from overflowing.
        Field last = PersonalDataActivity.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, Long.MIN_VALUE / 2);
        click(screen, id);
    }

    private static PopupWindow popup() {
        // Popups are tracked on the application's shadow; the latest is the one the preceding tap
        // opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void fromTheMeTabTheNewNameShowsEverywhere() throws Exception {
        // This test starts from the 我 tab, so it uses a new server and a MainActivity signed in
        // through MainTestSupport, not setUp's screen.
        server.stop();
        server = TestServer.start();
        MainActivity main = MainTestSupport.startMain(server, 1);
        MainTestSupport.tapTab(main, MainTestSupport.ME);
        MainTestSupport.view(main, MainTestSupport.ME, R.id.ll_personal_data).performClick();
        Intent toPersonal = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonalDataActivity.class.getName(), toPersonal.getComponent().getClassName());
        controller = Robolectric.buildActivity(PersonalDataActivity.class, toPersonal).setup();
        screen = controller.get();
        Tasks.settle();
        assertEquals("张三", text(screen, R.id.name_tv));
        assertEquals("男", text(screen, R.id.gender_tv));
        assertEquals("13800000001", text(screen, R.id.phone_number_tv));
        assertEquals("快修南京新街口店", text(screen, R.id.my_unit_tv));

        tap(R.id.ll_name);
        Intent toName = shadowOf(screen).getNextStartedActivity();
        assertEquals(TrueNameActivity.class.getName(), toName.getComponent().getClassName());
        TrueNameActivity name = Robolectric.buildActivity(TrueNameActivity.class, toName).setup().get();
        assertEquals("张三", text(name, R.id.et_content));
        type(name, R.id.et_content, "张三丰");
        click(name, R.id.bt_save);
        // The save completes off the UI thread; the name screen finishing is the sign that the
        // reply has been handled.
        Tasks.idleUntil(name::isFinishing);
        Tasks.settle();

        assertEquals("张三丰", server.store().user(1).getString("truename"));
        assertEquals("张三丰", rows(1).get(0).getTruename());
        assertEquals(Activity.RESULT_OK, shadowOf(name).getResultCode());
        // Robolectric does not route a finished activity's result back to its caller, so the test
        // passes it to the personal data screen itself.
        shadowOf(screen).receiveResult(toName, Activity.RESULT_OK, shadowOf(name).getResultIntent());
        assertEquals("张三丰", text(screen, R.id.name_tv));
        // the 我 tab's header, redrawn from the stored user on the refresh broadcast
        assertEquals("张三丰", MainTestSupport.text(main, MainTestSupport.ME, R.id.tv_nickname));
    }

    @Test
    public void nameThatIsNotChineseIsRefused() throws Exception {
        tap(R.id.ll_name);
        TrueNameActivity name = Robolectric.buildActivity(TrueNameActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        // Latin letters are expected to fail the Chinese-name check, leaving a field error, the
        // server's name 张三, and the screen open.
        type(name, R.id.et_content, "Tom");
        click(name, R.id.bt_save);
        Tasks.settle();

        assertNotNull(error(name, R.id.et_content));
        assertEquals("张三", server.store().user(1).getString("truename"));
        assertFalse(name.isFinishing());
    }

    @Test
    public void genderFromThePopup() throws Exception {
        tap(R.id.ll_gender);
        // In the gender popup the item_popupwindows_Photo view picks 女, sex 0, as the asserts
        // below show.
        popup().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        // The change is saved locally after the server replies, so the test waits for a row with
        // sex 0.
        Tasks.idleUntil(() -> rows(1).stream().anyMatch(u -> u.getSex() == 0));
        Tasks.settle();

        assertEquals(Integer.valueOf(0), server.store().user(1).getInteger("sex"));
        assertEquals("女", text(screen, R.id.gender_tv));
        // Checks that 女 is still shown after the screen goes through onPause and onResume.
        controller.pause().resume();
        assertEquals("女", text(screen, R.id.gender_tv));
    }

    @Test
    public void avatarFromTheCameraIsUploaded() throws Exception {
        String before = server.store().user(1).getString("headicon");
        tap(R.id.ll_head_picture);
        popup().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent names the output file, and the test writes a 64x48 JPEG to that path
        // before reporting RESULT_OK.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // No data intent is passed; with EXTRA_OUTPUT the picture is read from the file.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm dialog's sure button starts the upload.
        confirm.getWindow().findViewById(R.id.sure_btn).performClick();
        // Waits until the local row's headicon differs from the value before the upload.
        Tasks.idleUntil(() -> rows(1).stream().anyMatch(u -> !before.equals(u.getHeadicon())));

        String url = server.store().user(1).getString("headicon");
        assertNotEquals(before, url);
        assertEquals(url, rows(1).get(0).getHeadicon());
        // Fetches the new headicon URL and compares its bytes with the written file, so the server
        // must serve the upload unchanged.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream served = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0;) {
                served.write(buf, 0, n);
            }
            assertArrayEquals(Files.readAllBytes(photo.toPath()), served.toByteArray());
        }
    }

    @Test
    public void albumChoiceOpensThePickerForOnePicture() throws Exception {
        tap(R.id.ll_head_picture);
        popup().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        Intent album = shadowOf(screen).getNextStartedActivity();
        assertEquals(SelectLocalPicsActivity.class.getName(), album.getComponent().getClassName());
        // The album picker is asked for exactly one picture.
        assertEquals(1, album.getIntExtra("pic_num", 0));
    }

    /**
     * Kept so receiveResult can pair the phone screen's result with the intent that started it.
     */
    private Intent toPhone;

    private PhoneActivity openPhone() throws Exception {
        tap(R.id.ll_phone_number);
        toPhone = shadowOf(screen).getNextStartedActivity();
        assertEquals(PhoneActivity.class.getName(), toPhone.getComponent().getClassName());
        return Robolectric.buildActivity(PhoneActivity.class, toPhone).setup().get();
    }

    @Test
    public void phoneChangedWithTheCode() throws Exception {
        PhoneActivity phone = openPhone();
        assertEquals("13800000001", text(phone, R.id.et_content));
        type(phone, R.id.et_content, "13911110000");
        click(phone, R.id.btn_code);
        Tasks.settle();
        // The code is read from the server's store, the value it would send by SMS.
        type(phone, R.id.code_et, server.store().phoneCode("13911110000"));
        click(phone, R.id.bt_save);
        Tasks.settle();

        assertEquals("13911110000", server.store().user(1).getString("phone"));
        assertTrue(phone.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());
        Intent result = shadowOf(phone).getResultIntent();
        assertEquals("13911110000", result.getStringExtra("newPhone"));
        // Delivers the result by hand, as for the name screen.
        shadowOf(screen).receiveResult(toPhone, Activity.RESULT_OK, result);
        assertEquals("13911110000", text(screen, R.id.phone_number_tv));
        // The local row changes after the screen already shows the new phone, so the test waits
        // for it.
        Tasks.idleUntil(() -> "13911110000".equals(rows(1).get(0).getPhone()));
    }

    /** The server makes the code and sends it by SMS: the app asks with the new phone alone. */
    @Test
    public void codeRequestCarriesOnlyThePhone() throws Exception {
        PhoneActivity phone = openPhone();
        type(phone, R.id.et_content, "13911110000");
        // The body the code button sends must be exactly phone=13911110000, with no code or other
        // field.
        assertEquals("phone=13911110000", formSent(phone, R.id.btn_code));
    }

    @Test
    public void wrongPhoneCodeChangesNothing() throws Exception {
        PhoneActivity phone = openPhone();
        type(phone, R.id.et_content, "13911110000");
        click(phone, R.id.btn_code);
        Tasks.settle();
        String code = server.store().phoneCode("13911110000");
        // Chooses a code that surely differs: 222222 when the real code is 111111, otherwise
        // 111111.
        type(phone, R.id.code_et, code.equals("111111") ? "222222" : "111111");
        click(phone, R.id.bt_save);
        Tasks.settle();

        assertEquals("13800000001", server.store().user(1).getString("phone"));
        assertFalse(phone.isFinishing());
        // setResult was never called, so the screen keeps its default RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(phone).getResultCode());
        assertEquals("13800000001", text(screen, R.id.phone_number_tv));
    }

    @Test
    public void secondCodeRequestAfterTheCountdown() throws Exception {
        PhoneActivity phone = openPhone();
        type(phone, R.id.et_content, "13911110000");
        click(phone, R.id.btn_code);
        Tasks.settle();
        // the countdown's last tick gives the button back
        phone.sendBroadcast(new Intent("button_second").putExtra("no", "获取验证码"));
        Tasks.settle();
        // Clearing the stored codes means the later non-null code can only come from the second
        // request.
        server.store().phoneCodes.clear();
        click(phone, R.id.btn_code);
        Tasks.settle();

        assertNotNull(server.store().phoneCode("13911110000"));
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
    }
}
