/*
 * Checks two behaviours shared by the app's screens under Robolectric. The first is an app-wide
 * exit broadcast that closes either the named screens or every screen except the named ones. The
 * second is a permission helper that calls back at once when access is already held, and otherwise
 * asks only for the permissions that are missing. broadcastExit drains the main looper so the
 * receivers have run before isFinishing is read. The permission cycle is driven by hand, because
 * Robolectric records the request instead of showing a system dialog.
 */
package com.lanririo.guimi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * key picks the mode: TARGET_ACTIVITYS finishes the listed simple class names, and
     * IGONRE_ACTIVITYS finishes every other open screen. The names go in as a String array extra.
     */
    private static void broadcastExit(String key, String... names) {
        Intent exit = new Intent("com.lanririo.guimi.action.APP_EXIT");
        exit.putExtra(key, names);
        RuntimeEnvironment.getApplication().sendBroadcast(exit);
        // Broadcast delivery runs through the main looper here, so without idling no activity
        // would be finishing yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void exitBroadcastFinishesTheTargetsOrAllButTheIgnored() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Only the register screen is named, so the login screen must stay open.
        broadcastExit(BaseActivity.TARGET_ACTIVITYS, "RegisterActivity");
        assertTrue(register.isFinishing());
        assertFalse(login.isFinishing());

        RegisterByPhoneActivity byPhone = Robolectric.buildActivity(RegisterByPhoneActivity.class).setup().get();
        // Login is now the excluded name, so the by-phone screen opened after it finishes while
        // login survives.
        broadcastExit(BaseActivity.IGONRE_ACTIVITYS, "LoginActivity");
        assertTrue(byPhone.isFinishing());
        assertFalse(login.isFinishing());
    }

    @Test
    public void requestAccessCallsBackAtOnceOrAsksWith1127() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        final int[] called = {0};
        BaseActivity.PermissionCallback callback = () -> called[0]++;

        // CAMERA is granted in advance, so the callback runs synchronously and no permission
        // request is recorded, hence the null below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.requestAccess(new String[]{Manifest.permission.CAMERA}, callback);
        assertEquals(1, called[0]);
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // Only RECORD_AUDIO is missing, so the recorded request carries exactly one permission
        // under request code 1127.
        activity.requestAccess(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, callback);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1127, request.requestCode);
        assertEquals(1, request.requestedPermissions.length);

        // A denial leaves the counter at 1 and shows the denied tip, filled in with the label of
        // the refused permission.
        activity.onRequestPermissionsResult(1127, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(1, called[0]);
        assertEquals(activity.getString(com.lanririo.guimi.R.string.permission_denied_tip,
                activity.getString(com.lanririo.guimi.R.string.permission_record_audio)), ShadowToast.getTextOfLatestToast());

        // Replaying the same request as granted runs the callback once more, taking the count from
        // 1 to 2.
        activity.onRequestPermissionsResult(1127, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(2, called[0]);
    }
}
