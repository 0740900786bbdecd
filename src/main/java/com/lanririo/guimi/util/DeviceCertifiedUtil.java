/*
 * Runs a two-stage signature exchange with a connected Bluetooth device and records whether the
 * device passes. sendCertifiedCommad dispatches an aiai_confirm packet and then a get_sn request;
 * certified receives each incoming packet and routes it by its first byte to certified3a,
 * certified3b or certifiedSN. Packets with 0x3A fill a 112-byte buffer whose signature is checked
 * against PUBLIC_KEY, and success sends a 16-byte random challenge to the device. Packets with
 * 0x3B then return a 48-byte signature, which is checked with a key taken from that buffer. The
 * result goes into isMineableDedive and is posted on EventBus as a MiningDeviceEvent. All state is
 * static, and reset must run before an exchange because it allocates the byte buffers.
 */
package com.lanririo.guimi.util;

import android.os.Handler;
import android.os.Looper;

import com.nationz.algorithm.sdk.ecc192.NationzECC192SDK;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.event.MiningDeviceEvent;
import com.lanririo.guimi.remote.MiningPacketUtils;
import com.lanririo.guimi.remote.model.CrlPacket;

import org.greenrobot.eventbus.EventBus;

public class DeviceCertifiedUtil {

    public final String TAG = "DeviceCertifiedUtil";

    /**
     * The last byte of the 6-byte trailer packet that closes each 0x3A or 0x3B transfer.
     */
    public final static int END_FLAG = 0x7F;
    public static final int HEADER_1 = 0x3A;
    public static final int HEADER_2 = 0x3B;
    public static final int HEADER_3 = 0x3C;
    public static final int HEADER_SN = 0x3F;
    public static String PUBLIC_KEY = "78b2b55d204c107288f4c400d66720860a0129c9d87511d1ac29a03fec44958c78b825eab11010a6dc9c1fcfe6fc646a";

    public static boolean isMineableDedive = false;

    /**
     * Hex copies of each 16-byte chunk received, indexed by chunk position; dataFor3c also
     * receives the 0x3B chunks.
     */
    public static final String[] dataFor3a = new String[7];
    /**
     * Holds 7 chunks of 16 bytes (112 in total). Bytes 0 to 63 are the signed message, bytes 64 to
     * 111 the signature, and bytes 16 to 63 are also copied out as the second-stage key.
     */
    public static byte[] byteDataFor3a;

    public static final String[] dataFor3b = new String[7];
    public static byte[] byteDataFor3b;

    public static final String[] dataFor3c = new String[7];
    public static byte[] byteDataFor3c;

    /**
     * dataFor3bHash holds the random challenge sent after the first stage passes, and dataFor3bKey
     * holds the 48 key bytes copied from the first-stage buffer.
     */
    public static byte[] dataFor3bHash, dataFor3bKey;

    public static Handler mHandler;

    /**
     * The Handler is created once on the main looper and reused, so the log line runs on the UI
     * thread.
     */
    public static void showSuccessFor3a() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug("sss", "证书验证校验成功");
            }
        });
    }


    /**
     * Clears the hex slots and allocates fresh zeroed buffers, and also clears the challenge and
     * the pass flag. The byte buffers are null until this runs, so certified3a and certified3b
     * depend on it.
     */
    public static final void reset() {
        for (int i = 0; i < dataFor3a.length; i++) {
            dataFor3a[i] = null;
            dataFor3b[i] = null;
            dataFor3c[i] = null;
        }
        byteDataFor3a = new byte[112];
        byteDataFor3b = new byte[48];
        byteDataFor3c = new byte[112];
        dataFor3bKey = new byte[48];
        dataFor3bHash = null;
        isMineableDedive = false;
    }

    /**
     * Both steps run on the main thread after fixed delays, so the get_sn request goes out 200 ms
     * after the aiai_confirm packet.
     */
    public static void sendCertifiedCommad() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                //发送给设备证书
                CrlPacket certifiedPacket = BluetoothContext.createControlPacket(CrlPacket.Model.aiai_confirm);
                BluetoothContext.getInstance().dispatchPacket(certifiedPacket);
            }
        }, 1000);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                sendPacketToGetSN();
            }
        }, 1200);
    }

    /**
     * Sent directly through the local controller instead of through dispatchPacket.
     */
    static void sendPacketToGetSN(){
        CrlPacket sendSnPacket = BluetoothContext.createControlPacket(CrlPacket.Model.get_sn);
        BluetoothContext.getInstance().getLocalController().sendPacket(sendSnPacket);
    }

    /**
     * A null or empty array, or an unknown first byte, returns false.
     */
    public static boolean certified(byte[] dataByte) {
        if (dataByte != null) {
            if (dataByte.length > 0) {
                int dataType = Tools.byteToInt(dataByte[0]);
                if (dataType == HEADER_1) {
                    return certified3a(dataByte);
                } else if (dataType == HEADER_2) {
                    return certified3b(dataByte);
                }else if (dataType == HEADER_SN) {
                    return certifiedSN(dataByte);
                }
            }
        }
        return false;
    }

    /**
     * Accepted when the packet is shorter than 20 bytes and byte 2 is 0x13. The whole packet is
     * hex-encoded and its first 6 hex characters (bytes 0 to 2) are dropped, and the remainder
     * becomes MiningPacketUtils.overrideAddress.
     */
    public static boolean certifiedSN(byte[] dataByte) {
        if (dataByte.length < 20) {

            int type = Tools.byteToInt(dataByte[2]);
            if (type == 0x13) {
                String snFirst18Hex = Tools.bytesToHexString(dataByte);
                String snHex = snFirst18Hex.substring(6);
                MiningPacketUtils.overrideAddress = snHex;
                LogUtils.debug("sss","bluetooth device sn : " + MiningPacketUtils.overrideAddress);
                return true;
            }
        }
        return false;
    }

    /**
     * Handles two packet forms. A 20-byte packet holds a header, chunk index, length, 16 data
     * bytes and an XOR checksum of the first 19 bytes. A 6-byte packet holds a header, two bytes,
     * the XOR of the whole buffer, an XOR checksum of its first 4 bytes and then END_FLAG, and it
     * starts verification.
     */
    public static boolean certified3a(byte[] dataByte) {
        boolean isCertifie = false;
        if (dataByte.length == 20) {
            int dataPos = Tools.byteToInt(dataByte[1]);
            int length = Tools.byteToInt(dataByte[2]);
            // Rejects a length below 16 and an index outside 0 to 6; the last test keeps
            // index*16+15 inside the 112-byte buffer, e.g. index 6 writes bytes 96 to 111.
            if (length < 16 || dataPos < 0 || dataPos >= dataFor3a.length
                    || (dataPos + 1) * 16 > byteDataFor3a.length) {
                return false;
            }
            // Sized by the length byte, but only the first 16 entries are filled.
            int[] realdata = new int[length];
            byte[] byteData = new byte[length];
            //取校验和
            byte checkSum = dataByte[dataByte.length - 1];
            for (int i = 0; i < 16; i++) {
                realdata[i] = Tools.byteToInt(dataByte[i + 3]);
                byteData[i] = dataByte[i + 3];
            }
            //计算校验和
            byte calCheckSum = 0;
            // The XOR of bytes 0 to 18 must equal byte 19.
            for (int i = 0; i < 19; i++) {
                calCheckSum ^= dataByte[i];
            }
            //验证校验和
            if (calCheckSum == checkSum) {
                isCertifie = true;
                String hexStr = Tools.bytesToHexString(byteData);
                dataFor3a[dataPos] = hexStr;
                for (int i = 0; i < 16; i++) {
                    byteDataFor3a[dataPos * 16 + i] = byteData[i];
                }
            }
        } else if (dataByte.length < 20) {     //包不完整的情况
            if (dataByte.length == 6) {
                // Cast to byte so it compares equal with the byte XOR below, e.g. 0xF0 is -16 on
                // both sides.
                int totalDataSum = (byte) Tools.byteToInt(dataByte[3]);
                byte checkSum = dataByte[dataByte.length - 2];
                int END_1 = Tools.byteToInt(dataByte[dataByte.length - 1]);
                if (END_1 == END_FLAG) {
                    // A byte counter is enough because the largest loop bound, 112, is below 127.
                    byte i;
                    byte cal_checksum = 0x00;
                    for (i = 0; i < 4; i++) {
                        cal_checksum = (byte) (cal_checksum ^ dataByte[i]);
                    }
                    if (cal_checksum == checkSum) {
                        byte sum = 0;
                        // The XOR of all 112 bytes must match the device's total; a chunk that was
                        // never received leaves zeros, which usually changes the result.
                        byte[] cerByte = byteDataFor3a;
                        for (i = 0; i < cerByte.length; i++) {
                            sum = (byte) (sum ^ cerByte[i]);
                        }
                        if (sum == totalDataSum) {
                            isCertifie = true;
                            // The first 64 bytes are verified as the message and the next 48 as
                            // the signature. Bytes 16 to 63 of the signed region are kept as the
                            // second-stage key.
                            byte[] hash = new byte[64];
                            byte[] sign = new byte[48];
                            for (i = 0; i < 64; i++) {
                                hash[i] = cerByte[i];
                            }
                            for (i = 0; i < 48; i++) {
                                sign[i] = cerByte[i + 64];
                            }
                            for (i = 0; i < 48; i++) {
                                dataFor3bKey[i] = cerByte[i + 16];
                            }
                            certifieEccFor3a(hash, sign);
                        }
                    }
                }
            }
        }
        return isCertifie;
    }

    /**
     * genKeyPair must return 0 before the signature is verified against the fixed PUBLIC_KEY. On
     * success, a 16-byte random value is stored in dataFor3bHash and sent to the device, and
     * certifieEccFor3b later verifies the device's signature over that value. An exception is
     * logged and returns false.
     */
    public static boolean certifieEccFor3a(byte[] hash, byte[] sign) {
        try {
            NationzECC192SDK nationzSDK = new NationzECC192SDK();
            long result = nationzSDK.genKeyPair();
            if (result == 0) {
                byte[] pubk = Tools.hexStringToBytes(PUBLIC_KEY);
                boolean boo_verify = nationzSDK.verify(pubk, hash, sign);
                LogUtils.debug("sss", "onCharacteristicChanged ecc certifieEccFor3a result:" + boo_verify);
                if (boo_verify) {
                    //证书验证成功后，向设备发送随机数
                    CrlPacket randomPacket = BluetoothContext.createControlPacket(CrlPacket.Model.aiai_confirm_send_random_number);
                    dataFor3bHash = nationzSDK.getRnd(16);
                    randomPacket.setData(dataFor3bHash);
                    BluetoothContext.getInstance().dispatchPacket(randomPacket);
                    //通知这个证书验证成功
                    showSuccessFor3a();
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Uses the same framing as certified3a, but the chunks go into the 48-byte byteDataFor3b and
     * their hex copies into dataFor3c.
     */
    public static boolean certified3b(byte[] dataByte) {
        boolean isCertifie = false;
        if (dataByte.length == 20) {//一个完整的包
            int dataPos = Tools.byteToInt(dataByte[1]);//取包位
            int length = Tools.byteToInt(dataByte[2]);
            // The index is checked against the 7 slots of dataFor3c and against the 48-byte
            // buffer, so any index of 3 or more fails the last test: (3+1)*16 = 64 > 48.
            if (length < 16 || dataPos < 0 || dataPos >= dataFor3c.length
                    || (dataPos + 1) * 16 > byteDataFor3b.length) {
                return false;
            }
            int[] realdata = new int[length];
            byte[] byteData = new byte[length];
            //取校验和
            byte checkSum = dataByte[dataByte.length - 1];
            for (int i = 0; i < 16; i++) {
                realdata[i] = Tools.byteToInt(dataByte[i + 3]);
                byteData[i] = dataByte[i + 3];
            }
            //计算校验和
            byte calCheckSum = 0;
            for (int i = 0; i < 19; i++) {
                calCheckSum ^= dataByte[i];
            }
            //验证校验和
            if (calCheckSum == checkSum) {
                isCertifie = true;
                String hexStr = Tools.bytesToHexString(byteData);
                dataFor3c[dataPos] = hexStr;
                for (int i = 0; i < 16; i++) {
                    byteDataFor3b[dataPos * 16 + i] = byteData[i];
                }
            }
        } else if (dataByte.length < 20) {     //包不完整的情况
            if (dataByte.length == 6) {
                int totalDataSum = (byte) Tools.byteToInt(dataByte[3]);
                byte checkSum = dataByte[dataByte.length - 2];
                int END_1 = Tools.byteToInt(dataByte[dataByte.length - 1]);
                if (END_1 == END_FLAG) {
                    byte i;
                    byte cal_checksum = 0x00;
                    for (i = 0; i < 4; i++) {
                        cal_checksum = (byte) (cal_checksum ^ dataByte[i]);
                    }
                    if (cal_checksum == checkSum) {
                        byte sum = 0;
                        byte[] cerByte = byteDataFor3b;
                        for (i = 0; i < cerByte.length; i++) {
                            sum = (byte) (sum ^ cerByte[i]);
                        }
                        if (sum == totalDataSum) {
                            isCertifie = true;
                            byte[] sign = new byte[48];
                            for (i = 0; i < 48; i++) {
                                sign[i] = cerByte[i];
                            }
                            // Verification runs only after the first stage has sent a challenge;
                            // otherwise the packet still returns true and no event is posted.
                            if (dataFor3bHash != null) {
                                certifieEccFor3b(sign);
                            }
                        }
                    }
                }
            }
        }
        return isCertifie;
    }

    /**
     * Verifies the device's signature over the challenge using the key copied from the first-stage
     * buffer. A pass or a fail sets isMineableDedive and posts a MiningDeviceEvent, but a non-zero
     * genKeyPair or an exception posts nothing.
     */
    public static void certifieEccFor3b(byte[] sign) {
        try {
            NationzECC192SDK nationzSDK = new NationzECC192SDK();
            long result = nationzSDK.genKeyPair();
            if (result == 0) {
                boolean boo_verify = nationzSDK.verify(dataFor3bKey, dataFor3bHash, sign);
                if (boo_verify) {
                    isMineableDedive = true;
                    EventBus.getDefault().post(new MiningDeviceEvent(true));
                } else {
                    isMineableDedive = false;
                    EventBus.getDefault().post(new MiningDeviceEvent(false));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
