/*
 * Keeps process-wide state about the connected device: a flag for whether the receiver supports
 * the default mode, and the latest device detail info. Every caller shares one lazily created
 * instance; setters store the values and getModeIndex and isDeviceSupportDefaultMode read them.
 * getModeIndex maps a mode id to a slot from 0 to 5 by its position in the device's online mode
 * list, falling back to a built-in list of six modes when no device info has been stored.
 */
package com.lanririo.guimi.util;

import com.lanririo.guimi.vo.gson.BlueDeviceDetailInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 约跳设备消息的一些处理
 */

public class YueTiaoMsgCache {

    //是否支持默认方案
    private boolean supportDefaultMode = false;
    /**
     * Last device details supplied through setDeviceInfo; while null, getModeIndex uses the
     * built-in six-mode list and isDeviceSupportDefaultMode returns false.
     */
    private BlueDeviceDetailInfo deviceInfo;

    private YueTiaoMsgCache() {
    }

    private static class YueTiaoMsgCacheHolder {
        /**
         * Holder idiom: the JVM initializes this nested class, and so creates the single instance,
         * on the first getInstance call.
         */
        public static YueTiaoMsgCache INSTANCE = new YueTiaoMsgCache();
    }

    public static YueTiaoMsgCache getInstance() {
        return YueTiaoMsgCacheHolder.INSTANCE;
    }


    public boolean isSupportDefaultMode() {
        return supportDefaultMode;
    }

    /**
     * Stored flag, independent of the is_support_default_mode value inside deviceInfo that
     * isDeviceSupportDefaultMode reads.
     */
    public void setSupportDefaultMode(boolean supportDefaultMode) {
        this.supportDefaultMode = supportDefaultMode;
        LogUtils.debug("sss", "receiver support default mode ? " + supportDefaultMode);
    }

    public BlueDeviceDetailInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(BlueDeviceDetailInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }


    /**
     * 返回模式id在在线模式列表中的下标（对6取模），找不到时返回随机下标
     */
    public int getModeIndex(int modeId) {

        // Math.random is in [0,1), so this is a random slot from 0 to 5; it is kept only when
        // modeId is not found in the list.
        int res = (int) (Math.random() * 6);
        BlueDeviceDetailInfo info;

        if (deviceInfo == null) {
            //如果服务器交互有缺失使用默认mode index
            info = createDefaultDeviceInfo();
        } else {
            info = deviceInfo;
        }

        // The first matching position wins and is wrapped into 0 to 5, e.g. with the defaults
        // modeId 43 sits at i = 2 and gives 2, while a match at i = 7 would give 1.
        for (int i = 0; i < info.getResult().getOnline_mode().size(); i++) {
            BlueDeviceDetailInfo.ResultBean.OnlineModeBean onlineModeBean = info.getResult().getOnline_mode().get(i);
            if (modeId == onlineModeBean.getId()) {
                res = i % 6;
                break;
            }
        }

        return res;
    }


    /**
     * 设备是否支持默认模式
     */
    public boolean isDeviceSupportDefaultMode() {
        if (deviceInfo == null) {
            return false;
        }
        return deviceInfo.getResult().isIs_support_default_mode();
    }

    /**
     * Builds a new six-mode list (ids 41 to 46, each with unselected and selected image URLs) on
     * every call without storing it, so deviceInfo stays null.
     */
    public BlueDeviceDetailInfo createDefaultDeviceInfo() {

        BlueDeviceDetailInfo deviceInfo = new BlueDeviceDetailInfo();
        BlueDeviceDetailInfo.ResultBean resultBean = new BlueDeviceDetailInfo.ResultBean();
        List<BlueDeviceDetailInfo.ResultBean.OnlineModeBean> list = new ArrayList<>();

        BlueDeviceDetailInfo.ResultBean.OnlineModeBean online1 = new BlueDeviceDetailInfo.ResultBean.OnlineModeBean();
        online1.setId(41);
        online1.setUn_selected_image("http://file.vendor.example/device/jpg/standrad_1_norm.png");
        online1.setSelected_image("http://file.vendor.example/device/jpg/standrad_1_selected_norm.png");
        list.add(online1);

        BlueDeviceDetailInfo.ResultBean.OnlineModeBean online2 = new BlueDeviceDetailInfo.ResultBean.OnlineModeBean();
        online2.setId(42);
        online2.setUn_selected_image("http://file.vendor.example/device/jpg/standrad_2_norm.png");
        online2.setSelected_image("http://file.vendor.example/device/jpg/standrad_2_selected_norm.png");
        list.add(online2);

        BlueDeviceDetailInfo.ResultBean.OnlineModeBean online3 = new BlueDeviceDetailInfo.ResultBean.OnlineModeBean();
        online3.setId(43);
        online3.setUn_selected_image("http://file.vendor.example/device/jpg/standrad_3_norm.png");
        online3.setSelected_image("http://file.vendor.example/device/jpg/standrad_3_selected_norm.png");
        list.add(online3);

        BlueDeviceDetailInfo.ResultBean.OnlineModeBean online4 = new BlueDeviceDetailInfo.ResultBean.OnlineModeBean();
        online4.setId(44);
        online4.setUn_selected_image("http://file.vendor.example/device/jpg/standrad_4_norm.png");
        online4.setSelected_image("http://file.vendor.example/device/jpg/standrad_4_selected_norm.png");
        list.add(online4);

        BlueDeviceDetailInfo.ResultBean.OnlineModeBean online5 = new BlueDeviceDetailInfo.ResultBean.OnlineModeBean();
        online5.setId(45);
        online5.setUn_selected_image("http://file.vendor.example/device/jpg/standrad_5_norm.png");
        online5.setSelected_image("http://file.vendor.example/device/jpg/standrad_5_selected_norm.png");
        list.add(online5);

        BlueDeviceDetailInfo.ResultBean.OnlineModeBean online6 = new BlueDeviceDetailInfo.ResultBean.OnlineModeBean();
        online6.setId(46);
        online6.setUn_selected_image("http://file.vendor.example/device/jpg/standrad_6_norm.png");
        online6.setSelected_image("http://file.vendor.example/device/jpg/standrad_6_selected_norm.png");
        list.add(online6);

        resultBean.setOnline_mode(list);
        deviceInfo.setResult(resultBean);

        return deviceInfo;
    }

}
