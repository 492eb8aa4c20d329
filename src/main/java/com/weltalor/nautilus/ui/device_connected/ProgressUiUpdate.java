/*
 * Applies one upload progress report on the UI thread. It sets the bar and shows an estimated time
 * remaining as mm:ss.
 */
package com.weltalor.nautilus.ui.device_connected;

import android.util.Log;

import com.weltalor.nautilus.R;

class ProgressUiUpdate implements Runnable {
    final ProgressUpdate update;

    ProgressUiUpdate(final ProgressUpdate update) {
        this.update = update;
    }

    @Override
    public void run() {
        Log.d(ConnectedDeviceActivity.TAG, "BLE pgss progress: " + update.progress);
        update.activity.otaProgressBar.setProgress((int) update.progress);

        // Remaining bytes after this packet are divided by speed (bits per ms) and by mtuSize. For
        // example, 100000 bytes left at speed 100 with an MTU of 247 gives 4, shown as 00:04.
        int seconds = (int) ((update.activity.firmwareData.length - (update.activity.bytesSent + update.activity.packetSize)) / update.speed / update.activity.mtuSize);
        String timeRemaining = update.activity.getString(R.string.estimated_time_remaining) + String.format(" %02d:%02d", seconds / 60,
                seconds % 60);
        update.activity.timeRemainingText.setText(timeRemaining);
    }
}
