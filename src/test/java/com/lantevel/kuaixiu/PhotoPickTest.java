/*
 * Tests picking pictures through SelectLocalPicsActivity and ImageGridActivity, where the picks
 * land in the static list Bimp.drr that the calling screen reads afterwards. setUp writes four
 * small JPEG files and registers Media as the MediaStore provider, so the album screen sees two
 * buckets: three pictures in Camera and one in Download. Bimp.drr is static and shared across
 * screens, so it is cleared before and after each test. The tests cover the picture limit passed
 * by the caller, the pictures already held counting toward that limit, and the back button
 * dropping picks. A further test runs an avatar upload from PersonalDataActivity that ends with a
 * new headicon on the server.
 */
package com.lantevel.kuaixiu;

import static com.lantevel.kuaixiu.AccountTestSupport.click;
import static com.lantevel.kuaixiu.AccountTestSupport.rows;
import static com.lantevel.kuaixiu.AccountTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.lantevel.kuaixiu.activity.ImageGridActivity;
import com.lantevel.kuaixiu.activity.PersonalDataActivity;
import com.lantevel.kuaixiu.activity.SelectLocalPicsActivity;
import com.lantevel.kuaixiu.bean.ImageBucket;
import com.lantevel.kuaixiu.bean.SiteUserInfo;
import com.lantevel.kuaixiu.utils.Bimp;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

/** Pick photos from the albums into Bimp.drr, which the caller reads when it comes back. */
@RunWith(AppTestRunner.class)
public class PhotoPickTest {
    /** The phone's media store: the pictures this test put on the device. */
    public static class Media extends ContentProvider {
        /**
         * Static so setUp can fill it before the provider instance exists. Each row matches
         * query's four columns in order: id, file path, bucket id, bucket name.
         */
        static final List<Object[]> rows = new ArrayList<Object[]>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Ignores projection, selection, arguments and sort, so every query returns all rows
            // in insertion order.
            MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME });
            for (Object[] row : rows) {
                c.addRow(row);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Nothing is written through this provider: inserts return null, and deletes and updates
         * report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private StubServer server;
    /**
     * Paths of the three Camera files in creation order; tests compare Bimp.drr against them by
     * grid position.
     */
    private final List<String> camera = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // Cleared first because the static list may still hold paths from another test in the same
        // process.
        Bimp.drr.clear();
        Media.rows.clear();
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // For example, i = 0 to 2 give Camera0.jpg to Camera2.jpg and i = 3 gives Download3.jpg,
        // with ids running from 1 to 4.
        for (int i = 0; i < 4; i++) {
            String bucket = i < 3 ? "Camera" : "Download";
            File f = new File(dir, bucket + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                // Writes a real 32 by 32 JPEG, so each path holds a decodable image rather than
                // empty bytes.
                Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // The bucket id is the bucket name's hashCode, so the three Camera rows share one id
            // and form one album.
            Media.rows.add(new Object[] { i + 1, f.getPath(), bucket.hashCode(), bucket });
            if (i < 3) {
                camera.add(f.getPath());
            }
        }
        // Registered under MediaStore.AUTHORITY after the rows are filled, so queries on media
        // store uris reach Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        Bimp.drr.clear();
        server.stop();
    }

    /** The albums screen opened with this intent; a tap on the first album opens its pictures. */
    private ImageGridActivity openFirstAlbum(Intent albumIntent) {
        SelectLocalPicsActivity albums = Robolectric.buildActivity(SelectLocalPicsActivity.class, albumIntent)
                .setup().get();
        GridView grid = (GridView) albums.findViewById(R.id.gridview);
        // Two albums come from the two bucket names, and item 0 must be Camera with its 3
        // pictures.
        assertEquals(2, grid.getAdapter().getCount());
        ImageBucket first = (ImageBucket) grid.getAdapter().getItem(0);
        assertEquals("Camera", first.bucketName);
        assertEquals(3, first.count);
        // performItemClick needs a view, so getView(0, null, grid) builds a fresh one for position
        // 0.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertTrue(albums.isFinishing());
        Intent next = shadowOf(albums).getNextStartedActivity();
        assertEquals(ImageGridActivity.class.getName(), next.getComponent().getClassName());
        // The picture grid is built from the intent the albums screen started, carrying whatever
        // extras that screen put on it.
        return Robolectric.buildActivity(ImageGridActivity.class, next).setup().get();
    }

    private static void tapPicture(ImageGridActivity pictures, int position) {
        GridView grid = (GridView) pictures.findViewById(R.id.gridview);
        // The position doubles as the item id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void avatarPickedFromTheAlbum() throws Exception {
        SiteUserInfo user = signIn(server, 1);
        // The controller is kept so the caller can be paused and resumed around the picking, as
        // when another screen covers it.
        ActivityController<PersonalDataActivity> caller = Robolectric.buildActivity(PersonalDataActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonalDataActivity.class).putExtra("user", user))
                .setup();
        PersonalDataActivity personal = caller.get();
        Tasks.settle();
        Field last = PersonalDataActivity.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // setLong with a null target works here only because lastClickTime is static. Moving it
        // far into the past, but only to half of Long.MIN_VALUE, keeps any current time minus it
        // within long range.
        last.setLong(null, Long.MIN_VALUE / 2);
        click(personal, R.id.ll_head_picture);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_Photo).performClick();
        // Paused like a covered screen, so the later resume is the point where it comes back and
        // reads Bimp.drr.
        caller.pause();

        ImageGridActivity pictures = openFirstAlbum(shadowOf(personal).getNextStartedActivity());
        tapPicture(pictures, 1);
        tapPicture(pictures, 2);
        // The toast shows that this caller's limit is one picture, so the tap on position 2 is
        // refused and only position 1 stays picked.
        assertEquals("最多选择1张图片", ShadowToast.getTextOfLatestToast());
        click(pictures, R.id.rig_but);
        // Confirming with the title button writes just that one path into Bimp.drr and finishes
        // the grid.
        assertEquals(Arrays.asList(camera.get(1)), Bimp.drr);
        assertTrue(pictures.isFinishing());

        // Remembered so the test can detect a change, since the new headicon value cannot be known
        // in advance.
        String before = server.store().user(1).getString("headicon");
        caller.resume();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getWindow().findViewById(R.id.sure_btn).performClick();
        // Waits until the rows read by rows(1) show a headicon other than the old one, which
        // happens only after the upload has answered.
        Tasks.idleUntil(() -> rows(1).stream().anyMatch(u -> !before.equals(u.getHeadicon())));
        assertNotEquals(before, server.store().user(1).getString("headicon"));
        // Bimp.drr is emptied once the avatar is used, so the next picker starts with nothing
        // held.
        assertTrue(Bimp.drr.isEmpty());
    }

    @Test
    public void neverMoreThanPicNumWithPicturesAlreadyHeld() {
        // Seven paths are already held, so with pic_num 9 only two more fit.
        for (int i = 0; i < 7; i++) {
            Bimp.drr.add("held" + i + ".jpg");
        }
        // DetailProcessActivity's album choice: up to 9 pictures in all
        ImageGridActivity pictures = openFirstAlbum(
                new Intent(RuntimeEnvironment.getApplication(), SelectLocalPicsActivity.class).putExtra("pic_num", 9));
        tapPicture(pictures, 0);
        tapPicture(pictures, 1);
        tapPicture(pictures, 2);
        // Positions 0 and 1 fill the last two places, so the tap on 2 is refused with the limit
        // toast.
        assertEquals("最多选择9张图片", ShadowToast.getTextOfLatestToast());
        tapPicture(pictures, 0);
        // Tapping 0 again unselects it and frees a place that 2 then takes, leaving positions 1
        // and 2 picked.
        tapPicture(pictures, 2);
        click(pictures, R.id.rig_but);

        assertEquals(9, Bimp.drr.size());
        // The seven held entries stay first and the new picks follow: indexes 7 and 8 are
        // camera.get(1) and camera.get(2).
        assertEquals(Arrays.asList(camera.get(1), camera.get(2)), Bimp.drr.subList(7, 9));
    }

    @Test
    public void backChoosesNothing() {
        ImageGridActivity pictures = openFirstAlbum(
                new Intent(RuntimeEnvironment.getApplication(), SelectLocalPicsActivity.class).putExtra("pic_num", 9));
        tapPicture(pictures, 0);
        // The title bar's left button is the back arrow; leaving through it drops the pick at
        // position 0.
        pictures.getSupportActionBar().getCustomView().findViewById(R.id.left_but).performClick();

        assertTrue(pictures.isFinishing());
        assertTrue(Bimp.drr.isEmpty());
    }
}
