/*
 * Checks where SplashActivity sends the user, judged by the "config" preferences: a first run goes
 * to WelActivity and then to login, no stored userid goes to LoginActivity, a stored one to
 * MainActivity. routed() builds the splash screen and waits until it has started the next
 * activity. Each test writes its preferences before calling it.
 */
package com.lantevel.kuaixiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lantevel.kuaixiu.activity.LoginActivity;
import com.lantevel.kuaixiu.activity.MainActivity;
import com.lantevel.kuaixiu.activity.SplashActivity;
import com.lantevel.kuaixiu.activity.WelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The splash screen routes a first run, a user with no stored userid and a stored one. */
@RunWith(AppTestRunner.class)
public class StartTest {

    /**
     * These are the preferences that the isfirst flag and the userid are read from and written to.
     */
    private static SharedPreferences config() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    private static Intent routed() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen starts the next activity only after background work, so the test waits
        // for the intent to appear rather than reading it at once.
        Tasks.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunGoesToWelcomeThenLogin() {
        Intent intent = routed();
        assertEquals(WelActivity.class.getName(), intent.getComponent().getClassName());

        Activity wel = Robolectric.buildActivity(WelActivity.class, intent).setup().get();
        wel.findViewById(R.id.btn_start).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(wel).getNextStartedActivity().getComponent().getClassName());
        // Tapping start clears the first-run flag, so a later launch skips the welcome screen.
        assertFalse(config().getBoolean("isfirst", true));
    }

    @Test
    public void noStoredUserGoesToLogin() {
        // commit writes synchronously, so the value is in place before the splash screen reads it.
        config().edit().putBoolean("isfirst", false).commit();
        assertEquals(LoginActivity.class.getName(), routed().getComponent().getClassName());
    }

    @Test
    public void storedUserGoesToMain() {
        config().edit().putBoolean("isfirst", false).putString("userid", "1").commit();
        // A userid alone decides the route; no server is started, so no login request is needed to
        // reach MainActivity.
        assertEquals(MainActivity.class.getName(), routed().getComponent().getClassName());
    }
}
