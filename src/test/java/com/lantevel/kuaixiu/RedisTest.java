/*
 * Tests handing an order over to another engineer of the same site. Each test logs in, opens an
 * order's detail screen and reaches RedisEngineerActivity: a wx order through the title image's
 * popup menu, a po order through the title button. Choosing an engineer taps the row and confirms
 * the dialog. The stub server then records which reassign method was called and the order's new
 * engineer, and result codes are checked on the screens. The remaining tests add engineers to the
 * stub store to check the list's pinyin sort, its filter and the letter bar beside it.
 */
package com.lantevel.kuaixiu;

import static com.lantevel.kuaixiu.OrderDetailTestSteps.detail;
import static com.lantevel.kuaixiu.OrderDetailTestSteps.login;
import static com.lantevel.kuaixiu.OrderDetailTestSteps.repair;
import static com.lantevel.kuaixiu.OrderDetailTestSteps.returnResult;
import static com.lantevel.kuaixiu.OrderDetailTestSteps.start;
import static com.lantevel.kuaixiu.OrderDetailTestSteps.text;
import static com.lantevel.kuaixiu.OrderDetailTestSteps.tapTitleButton;
import static com.lantevel.kuaixiu.OrderDetailTestSteps.tapTitleImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.alibaba.fastjson.JSONObject;
import com.lantevel.kuaixiu.activity.OrderDetailActivity;
import com.lantevel.kuaixiu.activity.RedisEngineerActivity;
import com.lantevel.kuaixiu.bean.SortModel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import stubserver.StubServer;

/** Hand an order to another engineer of the site (RedisEngineerActivity). */
@RunWith(AppTestRunner.class)
public class RedisTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        // The returned screen is not kept; each test opens its own detail screen.
        login("13800000001", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void wxOrderGoesToAnotherEngineerFromTheTitleMenu() {
        OrderDetailActivity od = detail(server, "wx1005");
        tapTitleImage(od);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the menu's redistribution item, as a tap on
        // that item would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.item_redistribution));
        // Peeked rather than taken, so it is still queued for start and can later be handed back
        // to returnResult.
        Intent request = shadowOf(od).peekNextStartedActivity();
        RedisEngineerActivity re = start(od, RedisEngineerActivity.class);
        // The two engineers of the site that the stub server holds, in sorted order.
        assertEquals(Arrays.asList("李四", "张三"), names(re));

        choose(re, "李四");
        // A wx order is reassigned through wxOrderReDis; the po test below checks poOrderReDis.
        assertTrue(server.calls.contains("/kuaixiu/enginner/parse.do?method=wxOrderReDis"));
        // The order now belongs to engineer 2 in the stub store.
        assertEquals(2, repair(server, "wx1005").getIntValue("engineerid"));
        assertTrue(re.isFinishing());
        // Once the chosen engineer's result reaches it, the detail screen sets result code 5 and
        // closes.
        returnResult(od, request, re);
        assertEquals(5, shadowOf(od).getResultCode());
        assertTrue(od.isFinishing());
    }

    /** A "po" order is split with the title's 分单 and goes through poOrderReDis. */
    @Test
    public void poOrderGoesToAnotherEngineerFrom分单() {
        OrderDetailActivity od = detail(server, "po2003");
        tapTitleButton(od);
        RedisEngineerActivity re = start(od, RedisEngineerActivity.class);
        choose(re, "李四");
        assertTrue(server.calls.contains("/kuaixiu/enginner/parse.do?method=poOrderReDis"));
        assertEquals(2, repair(server, "po2003").getIntValue("engineerid"));
        // Here the select screen's own result code, 6, is checked rather than the detail screen's.
        assertEquals(6, shadowOf(re).getResultCode());
    }

    /** Sorted by the pinyin of the names, "#" last; the filter takes a part of the name or a pinyin start. */
    @Test
    public void pinyinSortFilterAndLetterBar() {
        // Ids 5 to 8 are added to site 1 beside the two stored engineers, giving six names.
        engineer(5, "王小明");
        engineer(6, "艾伦");
        engineer(7, "007");
        engineer(8, "李华");
        OrderDetailActivity od = detail(server, "po2003");
        tapTitleButton(od);
        RedisEngineerActivity re = start(od, RedisEngineerActivity.class);
        // Order follows the pinyin of each name; a name starting with a digit has no letter, gets
        // "#" and sorts after Z.
        assertEquals(Arrays.asList("艾伦", "李华", "李四", "王小明", "张三", "007"), names(re));
        ListAdapter adapter = list(re).getAdapter();
        // Each row carries its section letter, the first letter of its pinyin.
        assertEquals(Arrays.asList("A", "L", "L", "W", "Z", "#"), letters(adapter));

        EditText filter = (EditText) re.findViewById(R.id.filter_edit);
        // "li" matches the names whose pinyin starts with li, keeping the list's order.
        filter.setText("li");
        assertEquals(Arrays.asList("李华", "李四"), names(re));
        // Part of a name's characters also matches.
        filter.setText("小明");
        assertEquals(Arrays.asList("王小明"), names(re));
        // Clearing the filter brings back all six.
        filter.setText("");
        assertEquals(6, names(re).size());

    }

    /** Touching a letter on the bar shows it and jumps to its first row. */
    @Test
    public void letterBarJumpsToTheLetter() {
        // Twenty extra names under A, ids 10 to 29 with suffixes a to t, push the W row below the
        // first screen.
        for (int i = 10; i < 30; i++) {
            engineer(i, "艾伦" + (char) ('a' + i - 10));
        }
        engineer(5, "王小明");
        OrderDetailActivity od = detail(server, "po2003");
        tapTitleButton(od);
        RedisEngineerActivity re = start(od, RedisEngineerActivity.class);
        // Index of the only W name, the row the bar should reveal.
        int w = names(re).indexOf("王小明");
        assertEquals(0, list(re).getFirstVisiblePosition());

        View bar = re.findViewById(R.id.sidrbar);
        // Taking the bar as 27 equal slots, 22.5/27 of its height is the middle of slot 22, the
        // one marked W.
        float y = bar.getHeight() * (22 + 0.5f) / 27; // W
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        // On touch down the letter is shown in the dialog view.
        assertEquals("W", text(re, R.id.dialog));
        assertTrue(re.findViewById(R.id.dialog).isShown());
        // Letting the main looper run for 100 ms lets the list move, after which the W row is in
        // view and the list has left the top.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(list(re).getFirstVisiblePosition() > 0);
        assertTrue(list(re).getFirstVisiblePosition() <= w);
        assertTrue(list(re).getLastVisiblePosition() >= w);
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, y, 0));
        // Lifting the touch hides the letter again.
        assertEquals(View.INVISIBLE, re.findViewById(R.id.dialog).getVisibility());
    }

    /**
     * Adds a user to the stub store, bound to site 1, with a phone built from the id so each one
     * differs, the shared password, and no grade or finished orders yet.
     */
    private void engineer(int id, String name) {
        JSONObject u = new JSONObject();
        u.put("id", id);
        u.put("phone", "1390000000" + id);
        u.put("pwd", "123456");
        u.put("truename", name);
        u.put("sex", 1);
        u.put("bindSiteId", 1);
        u.put("avageGrade", 0.0f);
        u.put("completeOrderNums", 0);
        server.store().users.put(id, u);
    }

    private static ListView list(RedisEngineerActivity re) {
        return (ListView) re.findViewById(R.id.country_lvcountry);
    }

    /**
     * Reads the adapter as it stands, so the result reflects the current filter.
     */
    private static List<String> names(RedisEngineerActivity re) {
        ListAdapter adapter = list(re).getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((SortModel) adapter.getItem(i)).getName());
        }
        return names;
    }

    /**
     * Each row's section letter, in list order.
     */
    private static List<String> letters(ListAdapter adapter) {
        List<String> letters = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            letters.add(((SortModel) adapter.getItem(i)).getSortLetters());
        }
        return letters;
    }

    /** Taps the engineer's row and confirms 分单 in the dialog. */
    private static void choose(RedisEngineerActivity re, String name) {
        // A name not in the list gives row -1.
        int row = names(re).indexOf(name);
        list(re).performItemClick(null, row, row);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Tasks.settle();
    }
}
