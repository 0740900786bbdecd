/*
 * Checks the frames a fake toy receives when driven from the main screen's toy tab, from packets
 * dispatched through BluetoothContext, and from the stop broadcast. It also checks how a pattern
 * is adapted before any toy was connected. connect logs in, connects a ToyRig through the scan
 * screen and waits until the toy's detail is known. After releases the rig after every test, so
 * each test starts with no toy.
 */
package com.lanririo.guimi.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.lanririo.guimi.ServerTestBase;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.receiver.StopLoveSelfReceiver;
import com.lanririo.guimi.remote.model.CrlPacket;
import com.lanririo.guimi.ui.MainActivity;
import com.lanririo.guimi.ui.MyJoyActivity;
import com.lanririo.guimi.util.BluetoothUtils;
import com.lanririo.guimi.util.PacketChangeUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ControlTest extends ServerTestBase {
    /**
     * Set by connect, which every test but the last calls.
     */
    private ToyRig rig;

    @After
    public void dropTheToy() throws Exception {
        ToyRig.release();
    }

    private void connect() throws Exception {
        login("13800000001", "guimi123");
        rig = new ToyRig("AIAI-0001", "AA:BB:CC:00:00:01");
        // MyJoyActivity is set up before the scan, so it is present when the toy connects and its
        // detail is fetched.
        Robolectric.buildActivity(MyJoyActivity.class).setup();
        rig.connectThroughTheScanScreen();
        // MyJoyActivity fetches the connected toy's detail (its modes)
        waitFor(() -> BluetoothUtils.getInstance().findDeviceDetail("AIAI-0001") != null);
    }

    /** The mode list of the main screen's toy tab. */
    private RecyclerView toyTabModes(MainActivity main) {
        // Switching tab and idling the main looper lets the fragment transaction commit, so the
        // fragment tagged "0" has a view.
        main.findViewById(com.lanririo.guimi.R.id.main_tab_toy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) main.getSupportFragmentManager().findFragmentByTag("0").getView()
                .findViewById(com.lanririo.guimi.R.id.fdsm_recyclerview);
    }

    @Test
    public void theToyTabSendsTheCheckedModeAndStopWhenUnchecked() throws Exception {
        connect();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView modes = toyTabModes(main);
        // The connected toy offers six modes.
        assertEquals(6, modes.getAdapter().getItemCount());
        // the tab stops the toy when it opens
        waitFor(() -> rig.toy.getModes().get(rig.toy.getModes().size() - 1) == 0);
        // Laying out the list creates its children; without this, getChildAt below would return
        // null.
        modes.measure(0, 0);
        modes.layout(0, 0, 1000, 2000);
        int before = rig.toy.getFrames().size();
        // The first tap on child 2 checks its mode and sends one frame; the second tap unchecks it
        // and sends a stop.
        modes.getChildAt(2).findViewById(com.lanririo.guimi.R.id.ands_image).performClick();
        waitFor(() -> rig.toy.getFrames().size() == before + 1);
        modes.getChildAt(2).findViewById(com.lanririo.guimi.R.id.ands_image).performClick();
        waitFor(() -> rig.toy.getFrames().size() == before + 2);
        byte[][] sent = rig.toy.getFrames().subList(before, before + 2).toArray(new byte[0][]);
        // mode 33 (0x21): checksum 0x30 + 0x21; stop: 0x30
        assertEquals(Arrays.toString(new byte[]{8, 0x11, 6, 0x0F, 1, 1, 0x21, 0x51}), Arrays.toString(sent[0]));
        assertEquals(Arrays.toString(new byte[]{8, 0x11, 6, 0x0F, 1, 1, 0, 0x30}), Arrays.toString(sent[1]));
    }

    @Test
    public void aModeSwitchIsPacedRepeatedStopsCollapseAndMusicGoesAsOneByte() throws Exception {
        connect();
        // Packets go straight to the BluetoothContext singleton, with no screen involved.
        BluetoothContext context = BluetoothContext.getInstance();
        int before = rig.toy.getFrames().size();
        // The time is taken before dispatch to measure the delay asserted below.
        long start = System.currentTimeMillis();
        context.dispatchPacket(BluetoothContext.createControlPacket(CrlPacket.Model.aiai_senor));
        waitFor(() -> rig.toy.getFrames().size() == before + 1);
        // the mode frame goes out 100 ms after the switch starts
        assertTrue(System.currentTimeMillis() - start >= 100);
        // Three stops 150 ms apart end up as a single stop frame, as the mode list checked later
        // shows.
        for (int i = 0; i < 3; i++) {
            context.dispatchPacket(BluetoothContext.createStopPacket());
            Thread.sleep(150);
        }
        // The music packet first sends the music mode; the same object is sent again below with a
        // command byte.
        CrlPacket music = BluetoothContext.createControlPacket(CrlPacket.Model.aiai_music);
        context.dispatchPacket(music);
        waitFor(() -> rig.toy.getFrames().size() == before + 3);
        // Sending the music packet again while in music mode gives a one-byte frame holding only
        // the command.
        music.setCommand((byte) 77);
        context.dispatchPacket(music);
        waitFor(() -> rig.toy.getFrames().size() == before + 4);
        // sensor (37), one stop for three, music mode (1), then the intensity byte alone
        assertEquals(Arrays.asList(37, 0, 1), rig.toy.getModes().subList(rig.toy.getModes().size() - 3, rig.toy.getModes().size()));
        // The last frame is exactly the command byte, with no header or checksum.
        assertEquals("[77]", Arrays.toString(rig.toy.getFrames().get(before + 3)));
    }

    @Test
    public void theStopBroadcastStopsTheCheckedModeOfTheToyTab() throws Exception {
        connect();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView modes = toyTabModes(main);
        modes.measure(0, 0);
        modes.layout(0, 0, 1000, 2000);
        // Child 2 is mode 0x21, as in the first test.
        modes.getChildAt(2).findViewById(com.lanririo.guimi.R.id.ands_image).performClick();
        waitFor(() -> rig.toy.getModes().get(rig.toy.getModes().size() - 1) == 0x21);
        // The broadcast with the receiver's action must end in a stop for the mode checked on the
        // tab.
        main.sendBroadcast(new Intent(StopLoveSelfReceiver.ACTION));
        waitFor(() -> rig.toy.getModes().get(rig.toy.getModes().size() - 1) == 0);
    }

    @Test
    public void aPatternIsAdaptedBeforeAnyToyWasConnected() {
        // No connect here: with no toy ever connected, the interaction pattern is mapped to the
        // standard model.
        CrlPacket sent = PacketChangeUtils.adaptPacketForDevice(BluetoothContext.createControlPacket(CrlPacket.Model.xaiaif_interaction_1));
        assertEquals(CrlPacket.Model.aiai_standrad_1, sent.getModel());
    }
}
