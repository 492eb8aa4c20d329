package com.weltalor.nautilus.ui.device_connected;

/**
 * Posted 1.25 s after discovery when the device is in update mode during a run.
 */
class BeginOtaPoster implements Runnable {
    final GattCallback callback;

    BeginOtaPoster(GattCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.host.runOnUiThread(new BeginOtaRunnable(this));
    }
}
