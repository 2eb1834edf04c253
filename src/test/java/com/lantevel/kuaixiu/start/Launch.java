package com.lantevel.kuaixiu.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lantevel.kuaixiu.AppTestRunner;
import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.Tasks;
import com.lantevel.kuaixiu.TestServer;
import com.lantevel.kuaixiu.activity.LoginActivity;
import com.lantevel.kuaixiu.activity.SplashActivity;
import com.lantevel.kuaixiu.activity.WelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The start of the program (run by RunLauncher, not by the test suite): the server stand-in, then
 * MyApplication and SplashActivity on Robolectric, following each screen the app starts until it
 * rests, as a new install would. With -Dstart.login=PHONE:PASSWORD it also goes through the welcome
 * screen and logs that user in. Prints the screen reached and its texts, and saves a screenshot.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launch {

    @Test
    public void start() throws Exception {
        StubServer server = TestServer.start();
        String login = System.getProperty("start.login", "");
        try {
            Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Tasks.idleUntil(hasNext(screen));
            while (shadowOf(screen).peekNextStartedActivity() != null) {
                Intent next = shadowOf(screen).getNextStartedActivity();
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                Tasks.settle();
                if (!login.isEmpty() && screen instanceof WelActivity) {
                    screen.findViewById(R.id.btn_start).performClick();
                } else if (!login.isEmpty() && screen instanceof LoginActivity) {
                    String[] pair = login.split(":", 2);
                    ((EditText) screen.findViewById(R.id.et_username)).setText(pair[0]);
                    ((EditText) screen.findViewById(R.id.et_password)).setText(pair[1]);
                    screen.findViewById(R.id.btn_login).performClick();
                }
                Tasks.settle();
            }
            View root = screen.getWindow().getDecorView();
            System.out.println("START: screen " + screen.getClass().getName());
            texts(root);
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            File out = new File(System.getProperty("start.screenshot", "target/launch/screen.png"));
            out.getAbsoluteFile().getParentFile().mkdirs();
            try (FileOutputStream fos = new FileOutputStream(out)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            System.out.println("START: screenshot " + out.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static java.util.function.BooleanSupplier hasNext(Activity a) {
        return () -> shadowOf(a).peekNextStartedActivity() != null;
    }

    private static void texts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("START: text \"" + ((TextView) v).getText() + "\"");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
