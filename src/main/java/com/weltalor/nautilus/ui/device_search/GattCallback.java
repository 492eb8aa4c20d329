/*
 * Handles GATT events for one connection attempt started by ConnectTask. Status failures and
 * timeouts are posted to the search activity's UI thread as ConnectFailureRunnable or
 * TimeoutRunnable. A successful connect launches ConnectedDeviceActivity only if the service also
 * reports it is connected. A clean disconnect closes the GATT, disconnects the service and cancels
 * the activity's current connect callback.
 */
package com.weltalor.nautilus.ui.device_search;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.text.TextUtils;
import android.util.Log;

import com.weltalor.nautilus.ble.BlueToothService;
import com.weltalor.nautilus.ble.GattCallbackBase;
import com.weltalor.nautilus.ui.device_connected.ConnectedDeviceActivity;

/**
 * The callback used for handling the gatt connecting to a ble device
 */
class GattCallback extends GattCallbackBase {
    private static final String TAG = "GattCallback";

    final ConnectTask connectTask;
    final BlueToothService service;

    GattCallback(ConnectTask connectTask, BlueToothService service) {
        super();
        this.connectTask = connectTask;
        this.service = service;
    }

    @Override
    public void onConnectionTimeout() {
        connectTask.activity.runOnUiThread(new TimeoutRunnable(this));
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        Log.d(TAG, "Gatt status:" + status);
        if (status != BluetoothGatt.GATT_SUCCESS) {
            // TextUtils.isEmpty treats null and empty names alike, so both show as "Unknown" in
            // the failure toast.
            String deviceName = TextUtils.isEmpty(connectTask.device.getName()) ? "Unknown" : connectTask.device.getName();
            connectTask.activity.runOnUiThread(new ConnectFailureRunnable(this, deviceName));
        } else {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (service.isConnected()) {
                    ConnectedDeviceActivity.launch(connectTask.activity, connectTask.device);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                gatt.close();
                service.disconnect();
                // This cancels whatever callback the activity holds now, which may be a newer
                // ConnectTask set by a later onDeviceSelected call.
                connectTask.activity.connectCallback.cancel();
            }
        }
    }
}
