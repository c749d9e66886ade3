/*
 * Runs the app's launch the way a device would, under Robolectric, and prints the result. Every
 * permission the manifest requests is granted and caller-name lookups go to the local server. The
 * launcher activity is then started from the package manager's launch intent. After it starts its
 * next screen, that screen is built with the same intent and its class name and visible texts are
 * printed.
 */
package com.zallarex.mobilenumberlocationtracker;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on its host, Robolectric: launches the manifest's launcher activity with the
 * manifest's permissions granted, lets it open its next screen and prints that screen's class and
 * visible texts. Not part of the test run: README names the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager packageManager = app.getPackageManager();
        // Granting the manifest's own requested list keeps this run in step with whatever the
        // manifest declares.
        shadowOf(app).grantPermissions(packageManager.getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        TestSupport.useOpenCnamStandIn();

        Intent launch = packageManager.getLaunchIntentForPackage(app.getPackageName());
        final Activity launcher = launch(launch);
        // peek leaves the intent in place so getNextStartedActivity can take it on the next line.
        TestSupport.waitFor("the launcher to open a screen", () -> shadowOf(launcher).peekNextStartedActivity() != null);
        Activity screen = launch(shadowOf(launcher).getNextStartedActivity());

        System.out.println("Screen: " + screen.getClass().getName());
        printTexts(screen.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The class named in the intent's component is loaded so the intent itself can be handed
        // to buildActivity; an intent with no component throws here.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void printTexts(View view) {
        // A view that is not shown ends the walk for its whole subtree, and empty TextViews print
        // nothing.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
