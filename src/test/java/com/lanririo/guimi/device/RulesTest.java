/*
 * Checks two protocol rules on a connected toy: which incoming 20-byte chunks count as certificate
 * parts instead of sensor data, and how the outgoing challenge frame is laid out. It also checks
 * how an online mode is mapped to a toy's standard mode. connect logs in, builds MyJoyActivity,
 * connects through the scan screen and waits until the cache holds the connected toy's detail,
 * which the mapping reads. Neither test needs a separate @Before because connect does the login.
 */
package com.lanririo.guimi.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanririo.guimi.ServerTestBase;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.remote.model.CrlPacket;
import com.lanririo.guimi.ui.MyJoyActivity;
import com.lanririo.guimi.util.PacketChangeUtils;
import com.lanririo.guimi.util.YueTiaoMsgCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest extends ServerTestBase {
    @After
    public void dropTheToy() throws Exception {
        ToyRig.release();
    }

    private ToyRig connect(String name, String address) throws Exception {
        login("13800000001", "guimi123");
        ToyRig rig = new ToyRig(name, address);
        Robolectric.buildActivity(MyJoyActivity.class).setup();
        rig.connectThroughTheScanScreen();
        // MyJoyActivity keeps the connected toy's detail (its modes) for the mapping
        waitFor(() -> YueTiaoMsgCache.getInstance().getDeviceInfo() != null
                && name.equals(YueTiaoMsgCache.getInstance().getDeviceInfo().getResult().getDevice_id()));
        return rig;
    }

    @Test
    public void certificateChunksWithABadChecksumOrPlaceAreSensorDataAndTheChallengeFrameIsXorChecked() throws Exception {
        ToyRig rig = connect("AIAI-0005", "AA:BB:CC:00:00:05");
        // Resetting the flag makes any later change attributable to the chunk just sent.
        BluetoothContext.getInstance().musicMuted = false;
        byte[] chunk = new byte[20];
        chunk[0] = 0x3A;
        chunk[1] = 2;
        // Byte 2 holds 16, the count of payload bytes filled at indexes 3 to 18.
        chunk[2] = 16;
        for (int i = 3; i < 19; i++) {
            chunk[i] = (byte) (i * 13);
        }
        // The checksum is the XOR of bytes 0 to 18, stored in byte 19.
        byte x = 0;
        for (int i = 0; i < 19; i++) {
            x ^= chunk[i];
        }
        chunk[19] = x;
        rig.toy.send(chunk);
        // A chunk with the right checksum and place is taken as a certificate part, so the music
        // stays unmuted.
        assertFalse(BluetoothContext.getInstance().musicMuted);
        // Adding one breaks the checksum.
        chunk[19] = (byte) (x + 1);
        rig.toy.send(chunk);
        // not a certificate part: taken as sensor data, which mutes the music
        assertTrue(BluetoothContext.getInstance().musicMuted);
        BluetoothContext.getInstance().musicMuted = false;
        chunk[1] = 7;
        // XORing out the old place 2 and in the new place 7 keeps the checksum valid, so only the
        // place is wrong, and the chunk still counts as sensor data.
        chunk[19] = (byte) (x ^ 2 ^ 7);
        rig.toy.send(chunk);
        assertTrue(BluetoothContext.getInstance().musicMuted);

        byte[] random = new byte[16];
        for (int i = 0; i < 16; i++) {
            // Random bytes 0xA0 to 0xAF, so each position in the frame can be recognised.
            random[i] = (byte) (0xA0 + i);
        }
        BluetoothContext.getInstance().getLocalController().sendDataFrame(random);
        List<byte[]> frames = rig.toy.getFrames();
        byte[] frame = frames.get(frames.size() - 1);
        assertEquals(20, frame.length);
        assertEquals(0x3C, frame[0]);
        // 0xA5 is the sixth random byte, checked at frame[8].
        assertEquals((byte) 0xA5, frame[8]);
        byte xor = 0;
        for (int i = 0; i < 19; i++) {
            xor ^= frame[i];
        }
        // The challenge frame's last byte is the XOR of its first 19.
        assertEquals(xor, frame[19]);
    }

    @Test
    public void onlineModesMapToTheToysStandardModesUnlessItHasDefaultModes() throws Exception {
        connect("XAIAIF2-09", "AA:BB:CC:00:00:09");
        // An online control packet for the custom standard vibration mode, with value 43.
        CrlPacket online = BluetoothContext.createControlPacketWithValue(CrlPacket.Model.custom_standard_avibration, 43);
        // the vibrator has default modes: the online mode goes as it is
        assertEquals(43, PacketChangeUtils.mapStandardModel(online).getFlags());
        // without them the third online mode becomes the toy's third standard mode: XAIAIF set (23) for the
        // connected XAIAIF2 toy, AIAI set (33) once no toy is connected
        YueTiaoMsgCache.getInstance().getDeviceInfo().getResult().setIs_support_default_mode(false);
        assertEquals(23, PacketChangeUtils.mapStandardModel(online).getFlags());
        ToyRig.release();
        // After release no toy is connected, and the AIAI set applies.
        assertEquals(33, PacketChangeUtils.mapStandardModel(online).getFlags());
        // The original packet still carries 43, so mapping leaves its input unchanged.
        assertEquals(43, online.getFlags());
    }
}
