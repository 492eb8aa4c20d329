/*
 * Runs on the handler after a characteristic write fails, and hands the saved GATT status to the
 * UI thread through CharWriteErrorRunnable.
 */
package com.weltalor.nautilus.ui.device_connected;

class CharWriteErrorPoster implements Runnable {
    final GattCallback callback;
    final int status;

    CharWriteErrorPoster(final GattCallback callback, final int status) {
        this.callback = callback;
        this.status = status;
    }

    @Override
    public void run() {
        // Handler tasks are already on the main thread, so runOnUiThread runs the runnable at
        // once.
        callback.host.runOnUiThread(new CharWriteErrorRunnable(this));
    }
}
