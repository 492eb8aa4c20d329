/*
 * Posted 500 ms after a successful 0x00 write once the device is ready. It starts the UPLOAD step.
 */
package com.weltalor.nautilus.ui.device_connected;

class UploadAfterWriteRunnable implements Runnable {
    final GattCallback callback;

    UploadAfterWriteRunnable(final GattCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.host.handleOtaStep(ConnectedDeviceActivity.OtaStep.UPLOAD);
    }
}
