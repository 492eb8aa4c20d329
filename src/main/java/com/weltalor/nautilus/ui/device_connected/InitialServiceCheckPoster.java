/*
 * Delayed step after the first discovery. It moves the version check onto the UI thread through
 * InitialServiceCheckRunnable.
 */
package com.weltalor.nautilus.ui.device_connected;

class InitialServiceCheckPoster implements Runnable {
    final GattCallback callback;

    InitialServiceCheckPoster(final GattCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.host.runOnUiThread(new InitialServiceCheckRunnable(this));
    }
}
