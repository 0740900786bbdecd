/*
 * Walks the app from its launcher screen under Robolectric and prints each screen's visible texts.
 * The walk follows up to four activities, each built from the intent the previous screen started.
 * When a phone property is set, it also fills in and submits the login form. It waits on
 * ServerTestBase.waitFor, so a login that never ends fails with its ten-second timeout.
 */
package com.lanririo.guimi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanririo.guimi.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: the README's runner. Starts the app's launcher in Robolectric as the host would,
 * follows the screens it opens, and prints the texts each one shows. With -Dguimi.phone and
 * -Dguimi.password it logs in on the login screen.
 *   mvn -q test -Dtest=LaunchApp -Dguimi.server=http://127.0.0.1:8086/
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    /**
     * setup() drives the screen through create, start and resume before its texts are read.
     */
    @Test
    public void launch() throws Exception {
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The bound of four stops a chain of screens that keep starting one another; the loop ends
        // early once a screen starts nothing.
        for (int i = 0; i < 4 && screen != null; i++) {
            print(screen);
            String phone = System.getProperty("guimi.phone");
            // The login entry is clicked only when a phone is given; the screen it starts is built
            // on the next pass, where the form branch below applies.
            if (phone != null && screen.findViewById(R.id.btn_login) != null) {
                screen.findViewById(R.id.btn_login).performClick();
            }
            if (phone != null && screen.findViewById(R.id.login_phone) != null) {
                ((EditText) screen.findViewById(R.id.login_phone)).setText(phone);
                ((EditText) screen.findViewById(R.id.login_password)).setText(System.getProperty("guimi.password", ""));
                screen.findViewById(R.id.login_btn).performClick();
                final Activity login = screen;
                // The screen is copied into a final local so the lambda can capture it. The wait
                // ends when login closes the screen, starts another one, or shows a toast.
                ServerTestBase.waitFor(() -> login.isFinishing() || shadowOf(login).peekNextStartedActivity() != null
                        || org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
                // The latest toast is printed so that a refused login shows its reason.
                String toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
                if (toast != null) {
                    System.out.println("toast: " + toast);
                }
            }
            // getNextStartedActivity consumes the intent. The next screen is built from the class
            // named in that same intent, so its extras reach it.
            Intent next = shadowOf(screen).getNextStartedActivity();
            screen = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        // This drains the tasks still queued on the main looper before the walk returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView());
    }

    /**
     * Invisible views are skipped together with their whole subtree. EditTexts and Buttons are
     * TextViews, so they are printed too: an empty field with hint "phone" prints as "  [phone]".
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text.length() > 0) {
                System.out.println("  " + text);
            } else if (hint != null) {
                System.out.println("  [" + hint + "]");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
