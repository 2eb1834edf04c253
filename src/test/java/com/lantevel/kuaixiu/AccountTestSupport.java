package com.lantevel.kuaixiu;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lantevel.kuaixiu.bean.SiteUserInfo;
import com.lantevel.kuaixiu.utils.DBUtils;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Scanner;

import org.junit.Assert;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Small steps the account, site and photo tests share: typing, reading, and a signed-in user. */
final class AccountTestSupport {
    private AccountTestSupport() {
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static CharSequence error(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getError();
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
    }

    /** Taps the shown view with a recorder in the server's place; returns the form the app sent. */
    static String formSent(Activity a, int id) throws IOException {
        HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        StringBuffer form = new StringBuffer();
        recorder.createContext("/", ex -> {
            form.append(new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            byte[] reply = "{\"success_code\":100,\"success_message\":\"\"}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        recorder.start();
        String server = System.getProperty("kuaixiu.server");
        System.setProperty("kuaixiu.server", "http://127.0.0.1:" + recorder.getAddress().getPort());
        try {
            Assert.assertTrue(a.findViewById(id).isShown());
            click(a, id);
            Tasks.settle();
        } finally {
            System.setProperty("kuaixiu.server", server);
            recorder.stop(0);
        }
        return form.toString();
    }

    /** The title text of a screen (the custom action bar view of the base class). */
    static String title(Activity a) {
        return ((TextView) ((com.actionbarsherlock.app.SherlockActivity) a).getSupportActionBar()
                .getCustomView().findViewById(R.id.tv_title)).getText().toString();
    }

    /** Signs the stand-in's user in as the app does after login: preferences and the stored row. */
    static SiteUserInfo signIn(StubServer server, int id) {
        Context ctx = RuntimeEnvironment.getApplication();
        SiteUserInfo u = JSON.parseObject(server.store().user(id).toJSONString(), SiteUserInfo.class);
        ctx.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("userid", String.valueOf(id)).putString("useraccount", u.getPhone())
                .putBoolean("isfirst", false).commit();
        DBUtils.getInstance(ctx).save(u);
        return u;
    }

    /** The stored user rows with this id. */
    static List<SiteUserInfo> rows(int id) {
        return DBUtils.getInstance(RuntimeEnvironment.getApplication()).findAllByWhere(SiteUserInfo.class, "id=" + id);
    }

    static String pref(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE)
                .getString(key, null);
    }
}
