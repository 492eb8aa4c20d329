/*
 * Posted 500 ms after a control read whose byte 2 is zero once the device is ready. It starts the
 * UPLOAD step.
 */
package com.weltalor.nautilus.ui.device_connected;

class UploadStartRunnable implements Runnable {
    final GattCallback callback;

    UploadStartRunnable(final GattCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.host.handleOtaStep(ConnectedDeviceActivity.OtaStep.UPLOAD);
    }
}
