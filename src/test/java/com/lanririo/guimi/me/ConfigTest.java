/*
 * Tests how MainActivity's start-up config request sets the "me" tab switches and the stored
 * preferences, and whether it offers an upgrade. start() clears help_url and waits until it is
 * filled again, which marks that this particular start's config has arrived. upgrade() returns the
 * server's live upgrade object, so edits made to it shape the config the next start receives. The
 * download test binds FileDownloader's service by hand and pumps both real time and the looper
 * until the installer intent appears.
 */
package com.lanririo.guimi.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.google.gson.JsonObject;
import com.lanririo.guimi.R;
import com.lanririo.guimi.ServerTestBase;
import com.lanririo.guimi.ui.GameLobbyActivity;
import com.lanririo.guimi.ui.MainActivity;
import com.lanririo.guimi.ui.widget.XAAUpgradeDialog;
import com.lanririo.guimi.util.PrefUtils;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest extends ServerTestBase {

    @Before
    public void logIn() throws Exception {
        login("13800000001", "guimi123");
    }

    private JsonObject upgrade() {
        // The object returned is the one the server serves, not a copy, so property changes apply
        // to later responses.
        return server.config().getAsJsonObject("upgrade");
    }

    private MainActivity start() throws Exception {
        PrefUtils.putString("help_url", ""); // waits for this start's config, not an earlier one's
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Any non-empty help_url counts as this start's config, because start() cleared it just
        // before.
        waitFor(() -> PrefUtils.getString("help_url", "").length() > 0);
        return main;
    }

    @Test
    public void switchesHaveTheirDefaultsUntilTheConfigAtTheFirstStartTurnsThem() throws Exception {
        // The config turns show_toy_switch off, which the tab must reflect only after the config
        // arrives.
        server.config().addProperty("show_toy_switch", 0);
        MainActivity main;
        synchronized (server) { // the server answers under its own lock: the config comes once the defaults are seen
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            View me = main.getSupportFragmentManager().findFragmentByTag("3").getView();
            // While the server is held, only the layout defaults apply: the mall row is hidden,
            // and the toy, wish and recharge rows are visible.
            assertEquals(View.GONE, me.findViewById(R.id.fs_view_mall).getVisibility());
            assertEquals(View.VISIBLE, me.findViewById(R.id.fs_view_toy).getVisibility());
            assertEquals(View.VISIBLE, me.findViewById(R.id.fs_view_wish).getVisibility());
            assertEquals(View.VISIBLE, me.findViewById(R.id.fs_view_recharge_center).getVisibility());
        }

        // The wait starts only after the lock is released, because only then can the server answer
        // the config request.
        waitFor(() -> PrefUtils.getString("help_url", "").length() > 0);
        assertTrue(PrefUtils.getString("help_url", "").endsWith("/pages/help.html"));
        // heart_beat_interval 30 is stored from the config, with 0 as the fallback if it were
        // missing.
        assertEquals(30, PrefUtils.getInt("heart_beat_interval", 0));
        View me = main.getSupportFragmentManager().findFragmentByTag("3").getView();
        // The config reverses the defaults: the mall row becomes visible and the toy row is
        // hidden. Tapping the mall row then opens GameLobbyActivity.
        assertEquals(View.VISIBLE, me.findViewById(R.id.fs_view_mall).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.fs_view_toy).getVisibility());
        me.findViewById(R.id.fs_view_mall).performClick();
        assertEquals(GameLobbyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // a switch the config leaves out is off
        assertFalse(PrefUtils.getBoolean("show_large_pay", true));
    }

    @Test
    public void theCurrentVersionIsNotOfferedAgain() throws Exception {
        start();
        // With the server's default upgrade entry, start-up shows no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aForcedUpgradeCannotBeDismissedAndAPlainOneCan() throws Exception {
        // version_code 2 together with force 1 makes start-up show a forced upgrade dialog.
        upgrade().addProperty("version_code", 2);
        upgrade().addProperty("version_name", "1.1");
        upgrade().addProperty("force", 1);
        start();
        XAAUpgradeDialog forced = (XAAUpgradeDialog) ShadowDialog.getLatestDialog();
        assertTrue(forced.isShowing());
        // The version name "1.1" is shown with a "V" prefix.
        assertEquals("V1.1", ((android.widget.TextView) forced.findViewById(R.id.version_txt)).getText().toString());
        // A forced upgrade hides the cancel button and cannot be cancelled.
        assertEquals(View.GONE, forced.findViewById(R.id.cancel_btn).getVisibility());
        assertFalse(shadowOf(forced).isCancelable());
        // The test closes the dialog itself, so the dialog from the next start is the latest one.
        forced.dismiss();

        // Only force changes here; the same object keeps version_code 2 for the second start.
        upgrade().addProperty("force", 0);
        start();
        XAAUpgradeDialog plain = (XAAUpgradeDialog) ShadowDialog.getLatestDialog();
        plain.findViewById(R.id.cancel_btn).performClick();
        assertFalse(plain.isShowing());
    }

    @Test
    public void upgradeDownloadsTheFileWithProgressAndOpensTheInstaller() throws Exception {
        // The server serves 300000 zero bytes under the APK content type at the upgrade path.
        server.putFile("/files/guimi.apk", "application/vnd.android.package-archive", new byte[300000]);
        // External storage is reported as mounted, and the DCIM directory is given registered
        // StatFs block counts, so storage queries on that path return values.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), 100000, 100000, 100000);
        // FileDownloader's service runs in the app's process (assets/filedownloader.properties)
        FileDownloadService.SharedMainProcessService service =
                Robolectric.buildService(FileDownloadService.SharedMainProcessService.class).create().get();
        // Binding to the download service returns the binder of the service created above, since
        // Robolectric does not bind services on its own.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), FileDownloadService.SharedMainProcessService.class),
                service.onBind(new Intent()));
        upgrade().addProperty("version_code", 2);
        MainActivity main = start();
        XAAUpgradeDialog dialog = (XAAUpgradeDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.upgrade_click_btn).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.upgrade_progressbar).getVisibility());
        // The service intent the download started is delivered to the service by hand.
        service.onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, 1);

        Intent install = null;
        // Up to 300 rounds run, each with a 20 ms real sleep for the download thread and 50 ms of
        // looper time, for about 6 seconds of real time at most. Each round takes one started
        // activity, keeps it only if its action is ACTION_VIEW, and otherwise drops it.
        for (int i = 0; i < 300 && install == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            install = next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : null;
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A progress above zero shows that the dialog's progress bar was updated during the
        // download.
        assertTrue(((ProgressBar) dialog.findViewById(R.id.upgrade_progressbar)).getProgress() > 0);
    }
}
