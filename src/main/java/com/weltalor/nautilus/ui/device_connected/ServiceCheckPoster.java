/*
 * Posted 875 ms after each later discovery. It hands the version check to the UI thread through
 * ServiceCheckRunnable.
 */
package com.weltalor.nautilus.ui.device_connected;

class ServiceCheckPoster implements Runnable {
    final GattCallback callback;

    ServiceCheckPoster(final GattCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.host.runOnUiThread(new ServiceCheckRunnable(this));
    }
}
