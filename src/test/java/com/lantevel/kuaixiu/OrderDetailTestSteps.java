package com.lantevel.kuaixiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lantevel.kuaixiu.activity.DetailProcessActivity;
import com.lantevel.kuaixiu.activity.LoginActivity;
import com.lantevel.kuaixiu.activity.OrderDetailActivity;
import com.lantevel.kuaixiu.bean.WeixinOrder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/** Steps the order detail, redistribution and repair-step tests share. */
final class OrderDetailTestSteps {
    private OrderDetailTestSteps() {
    }

    /** Logs in on LoginActivity as a person would (its user row and preferences stay for the next screens). */
    static void login(String phone, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(pwd);
        login.findViewById(R.id.btn_login).performClick();
        Tasks.settle();
        assertTrue("logged in", login.isFinishing());
        while (shadowOf(login).getNextStartedActivity() != null) {
            // the main screen login starts is not part of these tests
        }
    }

    /** The order as the stand-in holds it, the way the order lists hand it on. */
    static WeixinOrder order(StubServer server, String orderId) {
        return JSON.parseObject(server.store().order(orderId).toJSONString(), WeixinOrder.class);
    }

    /** The stand-in's orderRepair of that order. */
    static JSONObject repair(StubServer server, String orderId) {
        return server.store().repair(orderId);
    }

    /** Opens the order detail with the order from the stand-in, as the lists do, and lets it refetch. */
    static OrderDetailActivity detail(StubServer server, String orderId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
        i.putExtra("order", order(server, orderId));
        OrderDetailActivity a = Robolectric.buildActivity(OrderDetailActivity.class, i).setup().get();
        Tasks.settle();
        return a;
    }

    /** Builds the activity the given one started last, checking its class. */
    static <T extends Activity> T start(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        T a = Robolectric.buildActivity(type, next).setup().get();
        Tasks.settle();
        return a;
    }

    /** Hands the result the finished activity set back to the one that started it, then lets it work. */
    static void returnResult(Activity from, Intent request, Activity finished) {
        ShadowActivity s = shadowOf(finished);
        shadowOf(from).receiveResult(request, s.getResultCode(), s.getResultIntent());
        Tasks.settle();
    }

    /**
     * Taps a step button of a screen that opens DetailProcessActivity, writes the step text, submits it,
     * waits for the upload and hands the result back. Returns the finished step screen.
     */
    static DetailProcessActivity step(Activity from, View button, String text) {
        button.performClick();
        Intent request = shadowOf(from).peekNextStartedActivity();
        DetailProcessActivity dp = start(from, DetailProcessActivity.class);
        ((EditText) dp.findViewById(R.id.et_desc)).setText(text);
        submit(dp);
        assertTrue("step uploaded", dp.isFinishing());
        returnResult(from, request, dp);
        return dp;
    }

    /** Taps 提交 on the step screen and waits until its upload thread has answered. */
    static void submit(DetailProcessActivity dp) {
        final String before = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        tapTitleButton(dp);
        Tasks.idleUntil(() -> dp.isFinishing() || !java.util.Objects.equals(before,
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        Tasks.settle();
    }

    /** Taps the title bar's right-hand button, as a user can only when it is shown. */
    static void tapTitleButton(Activity a) {
        assertTrue("title button shown", titleButton(a).isShown());
        titleButton(a).performClick();
    }

    static View titleButton(Activity a) {
        return ((com.actionbarsherlock.app.SherlockActivity) a).getSupportActionBar().getCustomView()
                .findViewById(R.id.rig_but);
    }

    static String title(Activity a) {
        return ((TextView) ((com.actionbarsherlock.app.SherlockActivity) a).getSupportActionBar().getCustomView()
                .findViewById(R.id.tv_title)).getText().toString();
    }

    /** Taps the title bar's menu icon, shown and clear of the "<" back arrow. */
    static void tapTitleImage(Activity a) {
        View icon = titleImage(a);
        assertTrue("title menu shown", icon.isShown());
        assertTrue("menu icon right of the back arrow",
                icon.getLeft() > ((View) icon.getParent()).findViewById(R.id.left_but).getRight());
        icon.performClick();
    }

    static View titleImage(Activity a) {
        return ((com.actionbarsherlock.app.SherlockActivity) a).getSupportActionBar().getCustomView()
                .findViewById(R.id.rig_iv);
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).isShown();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
