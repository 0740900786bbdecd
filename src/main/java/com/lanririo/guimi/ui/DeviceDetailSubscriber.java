/*
 * Handles the device-detail response that MyJoyActivity.updateBlueState requests for a newly
 * connected device, so the activity field must be set before the request goes out. On success it
 * stores the detail on the activity, prefetches its images, records it in the shared caches and
 * reshows the device list so that a match hides it.
 */
package com.lanririo.guimi.ui;

import com.lanririo.guimi.net.NetSubscriber;
import com.lanririo.guimi.util.BluetoothUtils;
import com.lanririo.guimi.util.YueTiaoMsgCache;
import com.lanririo.guimi.vo.gson.BlueDeviceDetailInfo;

class DeviceDetailSubscriber extends NetSubscriber<BlueDeviceDetailInfo> {
    protected DeviceDetailSubscriber() {
        super(false);
    }

    MyJoyActivity activity;

    @Override
    public void onFailed(String errorMsg) {
        activity.requestDialog.dismiss();
    }

    @Override
    public void onFailed(Throwable throwable) {

    }

    @Override
    public void onSuccess(BlueDeviceDetailInfo blueDeviceDetailInfo) {
        activity.requestDialog.dismiss();
        // Set before showDeviceList runs, because hideDeviceList derives the device mode from this
        // field.
        activity.connectedDeviceDetail = blueDeviceDetailInfo;
        activity.preLoadNetImage(blueDeviceDetailInfo);
        BluetoothUtils.getInstance().getDeviceDetailList().add(blueDeviceDetailInfo);
        activity.showDeviceList(true);
        YueTiaoMsgCache.getInstance().setDeviceInfo(activity.connectedDeviceDetail);
    }
}
