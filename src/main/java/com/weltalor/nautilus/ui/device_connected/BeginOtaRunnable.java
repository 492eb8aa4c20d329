package com.weltalor.nautilus.ui.device_connected;

/**
 * Sends the begin command again, on the main thread.
 */
class BeginOtaRunnable implements Runnable {
    final BeginOtaPoster poster;

    BeginOtaRunnable(final BeginOtaPoster poster) {
        this.poster = poster;
    }

    @Override
    public void run() {
        poster.callback.host.handleOtaStep(ConnectedDeviceActivity.OtaStep.BEGIN);
    }
}
