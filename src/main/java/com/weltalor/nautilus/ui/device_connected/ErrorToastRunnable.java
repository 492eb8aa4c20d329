/*
 * Shows a long toast with the text GattErrors.describe gives for a failed discovery status.
 * onServicesDiscovered posts it to the UI thread.
 */
package com.weltalor.nautilus.ui.device_connected;

import android.widget.Toast;

import com.weltalor.nautilus.firmware.GattErrors;

class ErrorToastRunnable implements Runnable {
    final GattCallback callback;
    final int status;

    ErrorToastRunnable(final GattCallback callback, final int status) {
        this.callback = callback;
        this.status = status;
    }

    @Override
    public void run() {
        Toast.makeText(callback.host.getBaseContext(), GattErrors.describe(status), Toast.LENGTH_LONG).show();
    }
}
