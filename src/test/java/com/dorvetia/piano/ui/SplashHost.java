/*
 * Test helpers that drive SplashScreen under Robolectric. create builds the activity, and show
 * takes it to visible and idles the main looper. runUntil, awaitNext and latestDialog poll on the
 * real clock while advancing the paused looper's clock. awaitNext returns the next started
 * activity's intent, or null when a dialog appeared first, which is how tests tell the two
 * outcomes apart.
 */
package com.dorvetia.piano.ui;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Robolectric's part as the host: shows SplashScreen's window and runs the main looper. */
final class SplashHost {
    static ActivityController<SplashScreen> create() {
        // Stops after onCreate, so a test can replace fields such as appUpdateManager before the
        // activity starts.
        return Robolectric.buildActivity(SplashScreen.class).create();
    }

    static SplashScreen show(ActivityController<SplashScreen> controller) {
        controller.start().postCreate(null).resume().visible();
        // Calls the hidden ViewRootImpl method handleAppVisibility(true) through reflection, since
        // the method is not public API.
        ReflectionHelpers.callInstanceMethod(controller.get().getWindow().getDecorView().getViewRootImpl(),
                "handleAppVisibility", ClassParameter.from(boolean.class, true));
        // Runs everything posted to the main looper so far.
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        // Real-time limit of 15 seconds; returns false if the condition never becomes true within
        // it.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Each round advances the looper's clock 50 ms, so delayed posts fire, then sleeps 20
            // ms of real time so background work such as network calls can finish; a post delayed
            // by 3 s fires after 60 rounds.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** Runs until an activity is started or a dialog shows; returns the started activity's intent. */
    static Intent awaitNext(SplashScreen splash) throws InterruptedException {
        // The result of the wait is ignored, so a timeout with neither outcome also returns null,
        // the same as the dialog case.
        runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null || latestDialog() != null);
        return shadowOf(splash).peekNextStartedActivity();
    }

    /** The dialog's title and message, as the user reads them. */
    static String text(Dialog dialog) {
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        TextView message = dialog.findViewById(android.R.id.message);
        // Adds a "Title: " prefix only when the title view exists and is not empty, giving for
        // example "Internet Error !: Please check…"; the message view must exist.
        return (title == null || title.length() == 0 ? "" : title.getText() + ": ") + message.getText();
    }

    static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that has been dismissed counts as no dialog.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }
}
