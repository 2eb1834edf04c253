/*
 * Runs the 我 tab's update check against a fresh test server for each test, covering three
 * outcomes: a newer version is offered and downloaded but no installer starts, a matching version
 * gives no dialog and no toast, and an empty update record gives a toast. setUp starts the server
 * and tearDown stops it. Each test may edit server.store().update first, then call checkForUpdate,
 * which drives the screen and settles background work before the assertions read dialogs and
 * toasts.
 */
package com.lantevel.kuaixiu;

import static com.lantevel.kuaixiu.MainTestSupport.ME;
import static com.lantevel.kuaixiu.MainTestSupport.startMain;
import static com.lantevel.kuaixiu.MainTestSupport.tapTab;
import static com.lantevel.kuaixiu.MainTestSupport.view;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;

import com.lantevel.kuaixiu.activity.MainActivity;
import com.lantevel.kuaixiu.myapp.MyApplication;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The 我 tab's update check against the stand-in's update record (the app is version 1). */
@RunWith(AppTestRunner.class)
public class SettingTestUpdate {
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
     * Starts the main screen through startMain with argument 1, switches to the 我 tab, clicks the
     * update row and settles tasks, so whatever dialog or toast the check produces already exists
     * when this returns.
     */
    private MainActivity checkForUpdate() {
        MainActivity main = startMain(server, 1);
        tapTab(main, ME);
        view(main, ME, R.id.ll_update).performClick();
        Tasks.settle();
        return main;
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndChecked() throws Exception {
        MainActivity main = checkForUpdate(); // the record says version 2, "1.1"

        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // The offer text joins the version name and the release notes with CRLF, so any change to
        // either field in the update record changes this string.
        assertEquals("版本号:1.1\r\n修复已知问题", shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive click only posts work to the main looper, and idling it makes the progress
        // dialog appear before it is fetched as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The progress dialog closing is the sign that the download has finished, so the file is
        // compared only after that.
        Tasks.idleUntil(() -> !progress.isShowing());

        // The saved file name is built from the version name, here "1.1".
        File apk = new File(MyApplication.getFileDir(), "kuaixiu-1.1.apk");
        byte[] served;
        // The bytes are fetched again from the URL in the record's appPath, so the comparison
        // holds whatever file the server serves.
        try (InputStream in = new URL(server.store().update.getString("appPath")).openStream()) {
            served = in.readAllBytes();
        }
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
        // the served file is no package signed like this app, so the check lets no installer start
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theSameVersionIsNotOffered() {
        // A Version equal to the one the check compares against means no offer is made, and the
        // check must also stay silent.
        server.store().update.put("Version", "1");
        checkForUpdate();

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusalShowsTheServerMessage() {
        server.store().update.clear(); // no update record
        checkForUpdate();

        // The server's refusal text is shown as a toast, and no offer dialog is opened.
        assertEquals("暂无可用的更新", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
