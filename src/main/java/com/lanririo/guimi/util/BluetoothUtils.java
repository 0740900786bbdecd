/*
 * Sorts the connected or described Bluetooth device into a type from 1 to 3 and keeps a
 * process-wide cache of device details fetched from the server. getConnectedDeviceType reads the
 * name of the device held by BluetoothContext's local controller, while getDeviceTypeByDetail
 * reads the music and sensor flags of a detail record. requestDeviceDetail looks an id up in the
 * cache and calls XaaServiceApi only on a miss when no request is already running. It then appends
 * the reply to the static list and passes it to YueTiaoMsgCache. The list is static, while the
 * in-flight flag lives on the singleton returned by getInstance.
 */
package com.lanririo.guimi.util;

import android.text.TextUtils;

import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.net.BaseInfoModel;
import com.lanririo.guimi.net.NetSubscriber;
import com.lanririo.guimi.net.retrofit.api.XaaServiceApi;
import com.lanririo.guimi.vo.DeviceInfo;
import com.lanririo.guimi.vo.gson.BlueDeviceDetailInfo;

import java.util.ArrayList;
import java.util.List;

public class BluetoothUtils {

    public static int typeIdle = 0;
    public static int typeMusic = 1;
    public static int typeMusicSensor = 2;
    public static int typeSensor = 3;
    public static int typeSensorAlt = 4;
    public static int typeOther = 5;

    /**
     * Created lazily by getDeviceDetailList; findDeviceDetail treats null as an empty cache.
     */
    private static List<BlueDeviceDetailInfo> deviceDetailList;

    private static String[] aiaiDeviceNames = new String[]{
            "AIAI", "XAIAI", "XAIAIT", "XAIAIT13"
    };
    private static String[] xaiaiBDeviceNames = new String[]{
            "XAIAIB", "XAIAIB11"
    };
    private static String[] xaiaiFDeviceNames = new String[]{
            "XAIAIF11", "XAIAIF", "XAIAIF3", "XAIAIF31"
    };
    private static String[] xaiaiXDeviceNames = new String[]{
            "XAIAIX", "XAIAIX11"
    };
    private static String[] xaiaiF2DeviceNames = new String[]{
            "XAIAIF21", "XAIAIF2"
    };
    private static String[] aifDeviceNames = new String[]{
            "XAIAIF32", "AIF",
    };

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class loading makes
     * that one-time creation thread-safe.
     */
    private static class BluetoothUtilsHolder {
        private static final BluetoothUtils instance = new BluetoothUtils();
    }

    public static BluetoothUtils getInstance() {
        return BluetoothUtilsHolder.instance;
    }

    public List<BlueDeviceDetailInfo> getDeviceDetailList() {
        if(deviceDetailList == null)
            deviceDetailList = new ArrayList<>();
        return deviceDetailList;
    }

    /**
     * 1： 未连接设备，或爱爱设备
     * 2： 魔爱设备
     * 3： 其他设备
     */
    public static int getConnectedDeviceType(){
        // The default of 1 is returned for any device that is not in STATE_CONNECTED.
        int deviceType = 1;
        boolean isAiaiDevice = false, isMutiDevice = false;
        DeviceInfo deviceInfo = BluetoothContext.getInstance().getLocalController().getDeviceInfo();
        if(deviceInfo.getConnectState() == DeviceInfo.STATE_CONNECTED){
            // Only the part before the first "-" is compared, so "XAIAIB11-3F2A" matches as
            // "XAIAIB11"; a name without "-" is compared whole.
            String deviceName = deviceInfo.getName().split("-")[0];
            if(!TextUtils.isEmpty(deviceName)) {
                if (deviceName.equals("AIAI") || deviceName.equals("XAIAI") || deviceName.equals("XAIAIT") ||
                        deviceName.equals("XAIAIX") || deviceName.equals("XAIAIB") || deviceName.equals("XAIAIT13") ||
                        deviceName.equals("XAIAIX11") || deviceName.equals("XAIAIB11") || deviceName.equals("XAIAIF11") ||
                        deviceName.equals("XAIAIF21") || deviceName.equals("XAIAIF31") || deviceName.equals("XAIAIF32") ||
                        deviceName.equals("AIF")) {
                    isAiaiDevice = true;
                }
                if (deviceName.equals("XAIAIT13") || deviceName.equals("XAIAIX11") || deviceName.equals("XAIAIB11") ||
                        deviceName.equals("XAIAIF11") || deviceName.equals("XAIAIF21")) {
                    isMutiDevice = true;
                }
            }

            // Both flags give 2, the first flag alone gives 1, and any other connected name gives
            // 3. For example, "XAIAIF21" sets both flags and yields 2, while "XAIAIT" sets only
            // the first and yields 1.
            if(isAiaiDevice && isMutiDevice){
                deviceType = 2;
            }else if(isAiaiDevice && !isMutiDevice){
                deviceType = 1;
            }else if(!isAiaiDevice && !isMutiDevice){
                deviceType = 3;
            }
            else if(!isAiaiDevice && isMutiDevice){
                deviceType = 3;
            }
        }
        return deviceType;
    }

    /**
     * Uses the same 1 to 3 scale from the server flags: music and sensor give 2, music alone gives
     * 1, and neither gives 3. A null record or sensor-only falls through to the default of 3.
     */
    public static int getDeviceTypeByDetail(BlueDeviceDetailInfo detailInfo){
        int deviceType = 3;
        if(detailInfo != null){
            if(detailInfo.getResult().isIs_music() && detailInfo.getResult().isIs_sensor()){
                deviceType = 2;
            }else if(detailInfo.getResult().isIs_music() && !detailInfo.getResult().isIs_sensor()){
                deviceType = 1;
            }else if((!detailInfo.getResult().isIs_music()) && (!detailInfo.getResult().isIs_sensor())){
                deviceType = 3;
            }
        }
        return deviceType;
    }

    /**
     * True only when the device reports current type 1 and its full name contains one of the three
     * prefixes together with the "-". "XAIAIF3-01" matches, but "XAIAIF31-01" contains none of
     * them and gives false.
     */
    public static boolean isXaiaiFDevice(DeviceInfo deviceInfo){
        String deviceName = deviceInfo.getName();
        return 1 == deviceInfo.getCurrentDeviceType()
                && (deviceName.contains("XAIAIF-") || deviceName.contains("XAIAIF2-") || deviceName.contains("XAIAIF3-"));
    }

    /**
     * Linear search that compares the argument with each record's trimmed device_id; the argument
     * itself is not trimmed. Returns the first match, or null when nothing matches.
     */
    public BlueDeviceDetailInfo findDeviceDetail(String deviceId){
        if(deviceDetailList == null)
            return null;
        for(int i=0; i<deviceDetailList.size(); i++){
            if(deviceId.equals(deviceDetailList.get(i).getResult().getDevice_id().trim()))
                return deviceDetailList.get(i);
        }
        return null;
    }

    /**
     * Shared by all ids and cleared on success and on both failure paths, so an id whose request
     * failed can be requested again.
     */
    boolean isRequestingDetail = false;
    public void requestDeviceDetail(final String deviceId){
        BlueDeviceDetailInfo deviceDetailInfo = findDeviceDetail(deviceId);
        // A cached record for this id, or any outstanding request, makes the call a no-op.
        if(deviceDetailInfo != null || isRequestingDetail)
            return;
        isRequestingDetail = true;
        XaaServiceApi xaaServiceApi = new XaaServiceApi();
        xaaServiceApi.getDeviceDetailInfo(deviceId, new NetSubscriber(false) {
            @Override
            public void onSuccess(BaseInfoModel result) {
                saveDeviceDetail((BlueDeviceDetailInfo)result);
            }

            @Override
            public void onFailed(String message) {
                isRequestingDetail = false;
            }

            @Override
            public void onFailed(Throwable t) {
                isRequestingDetail = false;
            }

            // Appends without a duplicate check; the lookup in requestDeviceDetail keeps an id
            // that is already cached from being fetched again.
            public void saveDeviceDetail(BlueDeviceDetailInfo detailInfo){
                isRequestingDetail = false;
                BluetoothUtils.getInstance().getDeviceDetailList().add(detailInfo);
                //更新缓存的信息
                YueTiaoMsgCache.getInstance().setDeviceInfo(detailInfo);
            }
        });
    }

}
