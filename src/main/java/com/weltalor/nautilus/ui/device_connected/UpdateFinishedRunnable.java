/*
 * Posted 500 ms after the 0x03 control write succeeds during an update. It shows the finished
 * dialog.
 */
package com.weltalor.nautilus.ui.device_connected;

class UpdateFinishedRunnable implements Runnable {
    final GattCallback callback;

    UpdateFinishedRunnable(final GattCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.host.showUpdateFinished();
    }
}
