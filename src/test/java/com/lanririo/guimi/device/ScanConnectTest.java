/*
 * Tests the scan-and-connect path end to end. The scan screen lists a toy once and ignores the
 * other device, a tap connects, and the handshake asks for the certificate and then the serial. It
 * covers a phone without LE, Bluetooth being switched on when off, and retries after GATT
 * refusals. It also checks that a late drop from an earlier toy closes only that toy's link.
 * `local` is the BluetoothContext singleton's controller, shared across tests, so the @After
 * release is what resets it.
 */
package com.lanririo.guimi.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.ServerTestBase;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.bluetooth.LocalBluetoothController;
import com.lanririo.guimi.remote.MiningPacketUtils;
import com.lanririo.guimi.ui.DeviceScanActivity;
import com.lanririo.guimi.ui.MyJoyActivity;
import com.lanririo.guimi.util.DeviceCertifiedUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScanConnectTest extends ServerTestBase {
    /**
     * Taken at instance creation; the singleton means every test sees the same controller.
     */
    private final LocalBluetoothController local = BluetoothContext.getInstance().getLocalController();

    @After
    public void dropTheToy() throws Exception {
        ToyRig.release();
    }

    @Test
    public void theScanScreenListsTheToyAndConnectsTheOneTapped() throws Exception {
        login("13800000001", "guimi123");
        ToyRig rig = new ToyRig("AIAI-0001", "AA:BB:CC:00:00:01");
        ToyRig other = new ToyRig("Headset", "AA:BB:CC:00:00:02");
        MyJoyActivity joy = Robolectric.buildActivity(MyJoyActivity.class).setup().get();
        // The status icon starts the scan screen, which is then built from that intent.
        joy.findViewById(R.id.ld_img_connect_status).performClick();
        Intent scan = shadowOf(joy).getNextStartedActivity();
        DeviceScanActivity screen = Robolectric.buildActivity(DeviceScanActivity.class, scan).setup().get();
        // Running the main looper lets the scan start and set the scanning status.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.device_scan_scanning), ((TextView) screen.findViewById(R.id.ads_tv_status)).getText().toString());
        // The toy advertises twice and the other device once, yet only one row appears: the repeat
        // is not added again and the other device is not listed.
        rig.advertise();
        other.advertise();
        rig.advertise();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) screen.findViewById(R.id.ads_lv_device);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("AIAI-0001", list.getAdapter().getItem(0));

        // From here, animation frames do not move the clock, so the handshake timing follows only
        // the test's steps.
        ToyRig.holdFrames();
        shadowOf(list).performItemClick(0);
        // The tap finishes the scan screen right away.
        assertTrue(screen.isFinishing());
        waitFor(local::isConnected);
        // Idles one second and waits for the certificate and serial requests.
        ToyRig.handshake(rig.toy);
        assertEquals("AIAI-0001", local.getDeviceInfo().getName());
        assertEquals(1, local.getDeviceInfo().getConnectState());
        // the connect broadcast turns the status icon on
        assertEquals(R.drawable.ic_device_connected, shadowOf(((android.widget.ImageView) joy.findViewById(R.id.ld_img_connect_status)).getDrawable()).getCreatedFromResId());

        // a second after connecting the app asks for the certificate, then the serial
        waitFor(() -> rig.toy.getModes().equals(Arrays.asList(0x31, 0x32)));
        // The serial the toy returns ends up in overrideAddress, compared ignoring case.
        waitFor(() -> "123456789abc".equalsIgnoreCase(MiningPacketUtils.overrideAddress));
        // The device stays marked as not mineable.
        assertFalse(DeviceCertifiedUtil.isMineableDedive);
    }

    @Test
    public void bluetoothOffNoLeAndTheGattError133() throws Exception {
        login("13800000001", "guimi123");
        ToyRig rig = new ToyRig("AIAI-0003", "AA:BB:CC:00:00:03");
        // a phone without LE: the scan screen says so and finds nothing
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        Robolectric.buildActivity(DeviceScanActivity.class).setup();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ble_not_supported), ShadowToast.getTextOfLatestToast());
        assertFalse(local.isScanning());

        // Bluetooth off: the controller turns it on and scans
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Bluetooth off, and the toy will refuse its first five connection attempts.
        BluetoothAdapter.getDefaultAdapter().disable();
        rig.toy.refuse(5);
        // False makes the call return after the tap without waiting for a link that never comes.
        rig.connectThroughTheScanScreen(false);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());

        // five refusals with status 133: four retries, then the GATT error broadcast and no more tries
        waitFor(() -> rig.toy.getAttempts() == 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, rig.toy.getAttempts());
        assertFalse(local.isConnected());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.lanririo.guimi.action.BLE_GATT_ERROR".equals(i.getAction())));

        // two refusals: the third try connects
        ToyRig second = new ToyRig("AIAI-0004", "AA:BB:CC:00:00:04");
        second.toy.refuse(2);
        second.connectThroughTheScanScreen(true);
        assertEquals(3, second.toy.getAttempts());
    }

    @Test
    public void aNewToyKeepsItsLinkWhenTheOldOnesDropArrivesLate() throws Exception {
        login("13800000001", "guimi123");
        ToyRig rig = new ToyRig("AIAI-0001", "AA:BB:CC:00:00:01");
        ToyRig second = new ToyRig("AIAI-0002", "AA:BB:CC:00:00:02");
        rig.connectThroughTheScanScreen();
        // Connecting to a second toy while the first is linked; old is the first toy's newest
        // link.
        local.connectTo(second.toy.address);
        android.bluetooth.BluetoothGatt old = shadowOf(rig.device).getBluetoothGatts().get(shadowOf(rig.device).getBluetoothGatts().size() - 1);
        android.bluetooth.BluetoothGatt now = shadowOf(second.device).getBluetoothGatts().get(0);
        // the first toy's link reports its end after the second one was opened
        rig.leave();
        assertTrue(shadowOf(old).isClosed());
        assertFalse(shadowOf(now).isClosed());
    }
}
