package com.lanririo.guimi.ui.fragments;

import com.lanririo.guimi.remote.model.CrlPacket;

/**
 * Self-play state shared by the toy pages: what the toy runs now, the last standard mode sent, the
 * current play mode and the connected toy's kind (BluetoothUtils.getDeviceTypeByDetail: 1 music,
 * 2 music and sensor, 3 other).
 */
public class MakeLoveSelfNewFragment {
    public static CrlPacket currentPacket;
    public static CrlPacket lastControlPacket;
    public static Object currentPlayMode;
    public static int deviceModeInfo = 3;
}
