/*
 * Launches the app's launcher activity under Robolectric, pointed at a server address taken from a
 * system property, and prints the text of its first screen.
 */
package com.example.administrator.xgrq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.administrator.xgrq.mine.models.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a launcher does, with Robolectric as its host, and prints what its first screen shows.
 * No test: run it alone with  mvn -B -q test -Dtest=StartApp -Dxgrq.server=HOST:PORT
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        new UserModel(app).setIp(System.getProperty("xgrq.server", "127.0.0.1:7003"));
        // The manifest's launcher entry decides which activity starts, and the same intent is
        // passed on as a launcher would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // A fresh UserModel reads back the saved address.
        System.out.println(launcher.getSimpleName() + " (server " + new UserModel(app).getIp() + "):");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            // Visible text views print their text, or their hint in brackets when the text is
            // empty; hidden ones print nothing.
            System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
