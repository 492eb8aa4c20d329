package com.weltalor.nautilus.ble;

import android.bluetooth.BluetoothGattCallback;

/**
 * A gatt callback that the bluetooth service also tells when a connection attempt does not
 * complete in time.
 */
public class GattCallbackBase extends BluetoothGattCallback {

    /**
     * Called when an operation on the connection did not complete in time.
     */
    public void onTimeout() {
    }

    /**
     * Called when a connection attempt did not complete in time.
     */
    public void onConnectionTimeout() {
        onTimeout();
    }
}
