/*
 * Builds a confirm dialog on ComDialog whose message names the device, then passes ComDialog's
 * confirm click on to a one-method listener; cancel does nothing here.
 */
package com.lanririo.guimi.ui.widget;

import android.content.Context;

import com.lanririo.guimi.R;
import com.lanririo.guimi.obj.DeviceInfo;

/**
 * Asks before unbinding the named toy; confirm tells the listener.
 */
public class UnbindDeviceDialog extends ComDialog {
    public interface UnbindDeviceDialogListener {
        void onConfirm();
    }

    public UnbindDeviceDialog(Context context, DeviceInfo device) {
        // The device's devName fills the placeholder of the unbind_device_confirm string, so
        // device must not be null.
        super(context, context.getString(R.string.unbind), context.getString(R.string.unbind_device_confirm, device.devName), 0, true);
    }

    /**
     * The listener is captured final so the anonymous class can call it; it must not be null by
     * the time confirm is clicked.
     */
    public void setUnbindDeviceDialogListener(final UnbindDeviceDialogListener listener) {
        setOnCommonDialogClickListener(new OnCommonDialogClickListener() {
            @Override
            public void onConfirmClick() {
                listener.onConfirm();
            }

            @Override
            public void onCancelClick() {
            }
        });
    }
}
