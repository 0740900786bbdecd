/*
 * Tests the radar switch and device unbinding, with both screens reached by tapping their row in
 * CommonSetActivity. The radar test checks that the box follows only what the server stored, first
 * with no toy (refused) and then with one connected. The unbind test selects the bound toy,
 * confirms, and checks that the server's device list empties and the app drops the link.
 * ToyRig.release in @After leaves no toy connected for the next test.
 */
package com.lanririo.guimi.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.ServerTestBase;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.ui.CommonSetActivity;
import com.lanririo.guimi.ui.RadarSettingsActivity;
import com.lanririo.guimi.ui.UnBindActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RadarUnbindTest extends ServerTestBase {
    @Before
    public void logIn() throws Exception {
        login("13800000001", "guimi123");
    }

    @After
    public void dropTheToy() throws Exception {
        ToyRig.release();
    }

    /**
     * Clicks the row, asserts the started intent targets the expected screen, and builds that
     * screen from the same intent so any extras carry over.
     */
    private Activity openFromCommonSettings(int row, Class<? extends Activity> screen) {
        CommonSetActivity settings = Robolectric.buildActivity(CommonSetActivity.class).setup().get();
        settings.findViewById(row).performClick();
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(screen, opened).setup().get();
    }

    @Test
    public void theRadarBoxShowsOnlyWhatTheServerConfirmed() throws Exception {
        Activity radar = openFromCommonSettings(R.id.acs_view_radar, RadarSettingsActivity.class);
        CheckBox box = (CheckBox) radar.findViewById(R.id.radar_switch);
        // The box starts off because the account's stored radar_switch is off.
        assertFalse(box.isChecked());
        // no toy connected: the server refuses and the box stays off
        box.performClick();
        // Waits until a dialog was shown and then dismissed, which marks the end of the request;
        // only then is the box state final.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(box.isChecked());
        // The server's account record is read back to show the refusal left the stored switch at
        // 0.
        assertEquals(0, server.account("13800000001").get("radar_switch").getAsInt());

        // With a toy connected the server accepts, and it stores that toy's name as radar_device.
        new ToyRig("AIAI-0001", "AA:BB:CC:00:00:01").connectThroughTheScanScreen();
        box.performClick();
        waitFor(box::isChecked);
        assertEquals(1, server.account("13800000001").get("radar_switch").getAsInt());
        assertEquals("AIAI-0001", server.account("13800000001").get("radar_device").getAsString());
        // A second tap turns the switch off on the server as well.
        box.performClick();
        waitFor(() -> !box.isChecked());
        assertEquals(0, server.account("13800000001").get("radar_switch").getAsInt());
    }

    @Test
    public void thePickedToyIsUnboundAndTheLastOneDisconnects() throws Exception {
        ToyRig rig = new ToyRig("AIF-S1", "C8:FD:19:00:00:01");
        rig.connectThroughTheScanScreen();
        Activity unbind = openFromCommonSettings(R.id.acs_view_unbind, UnBindActivity.class);
        ListView list = (ListView) unbind.findViewById(R.id.au_lv_device);
        waitFor(() -> list.getAdapter() != null);
        // After connecting, exactly one bound toy is listed.
        assertEquals(1, list.getAdapter().getCount());

        // With no toy chosen, unbind only shows the please-choose toast.
        unbind.findViewById(R.id.au_btn_unbind).performClick();
        assertEquals(unbind.getString(R.string.please_choose_unbind_device), ShadowToast.getTextOfLatestToast());
        // ListView creates its child rows only during layout; an unspecified measure and a
        // 1000×1000 layout make getChildAt(0) exist.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).findViewById(R.id.aud_rb_device).performClick();
        unbind.findViewById(R.id.au_btn_unbind).performClick();
        // Only the dialog's confirm sends the unbind request.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, server.account("13800000001").getAsJsonArray("devices").size());
        assertEquals(unbind.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        // none remains: the toy is stopped and let go
        assertFalse(BluetoothContext.getInstance().getLocalController().isConnected());
        // With no bound toy left, the app writes mode 0 and then lets the toy go.
        assertEquals(Integer.valueOf(0), rig.toy.getModes().get(rig.toy.getModes().size() - 1));
    }
}
