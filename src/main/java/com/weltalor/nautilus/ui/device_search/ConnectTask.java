package com.weltalor.nautilus.ui.device_search;

import android.content.Context;
import android.view.View;

import com.weltalor.nautilus.ble.BleDevice;
import com.weltalor.nautilus.ble.BlueToothService;
import com.weltalor.nautilus.ui.device_connected.ConnectedDeviceActivity;

/**
 * Task used for connecting to the selected ble device once the bluetooth service is available
 */
class ConnectTask extends BlueToothService.ServiceCallback {

    final DeviceSearchActivity activity;
    final BleDevice device;

    ConnectTask(DeviceSearchActivity activity, Context context, BleDevice device) {
        super(context);
        this.activity = activity;
        this.device = device;
    }

    @Override
    protected void onServiceReady(final BlueToothService service) {
        // Stored on the activity so onResume and onBackPressed can disconnect it later.
        activity.bluetoothService = service;
        // If we already have a connection, launch the connected device activity, otherwise try to
        // connect
        if (service.isConnected()) {
            activity.progressBar.setVisibility(View.GONE);
            ConnectedDeviceActivity.launch(activity, device);
        } else {
            service.connect(device.bluetoothDevice, false, new GattCallback(this, service));
        }
    }
}
