/*
 * Carries one progress percentage and transfer rate from sendNextPacket, and forwards them to the
 * UI thread as a ProgressUiUpdate.
 */
package com.weltalor.nautilus.ui.device_connected;

class ProgressUpdate implements Runnable {
    final ConnectedDeviceActivity activity;
    final float progress;
    final float speed;

    ProgressUpdate(final ConnectedDeviceActivity activity, final float progress, final float speed) {
        this.activity = activity;
        this.progress = progress;
        this.speed = speed;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new ProgressUiUpdate(this));
    }
}
