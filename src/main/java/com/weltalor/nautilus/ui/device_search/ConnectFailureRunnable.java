/*
 * Shows a short toast naming the device that failed to connect and hides the search progress bar.
 * GattCallback posts it to the activity's UI thread when a connection state change reports a
 * non-success status.
 */
package com.weltalor.nautilus.ui.device_search;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.weltalor.nautilus.R;

class ConnectFailureRunnable implements Runnable {

    final GattCallback gattCallback;
    final String deviceName;

    ConnectFailureRunnable(final GattCallback gattCallback, String deviceName) {
        this.gattCallback = gattCallback;
        this.deviceName = deviceName;
    }

    @Override
    public void run() {
        Activity activity = gattCallback.connectTask.activity;
        // The device name fills the format string; GattCallback passes "Unknown" when the name is
        // empty.
        Toast.makeText(activity,
                    String.format(activity.getString(R.string.error_connecting_to_device),
                            deviceName), Toast.LENGTH_SHORT).show();
        gattCallback.connectTask.activity.progressBar.setVisibility(View.GONE);
    }
}
