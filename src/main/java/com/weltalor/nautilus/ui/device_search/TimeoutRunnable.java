/*
 * Shows the connection-timed-out toast and hides the search progress bar. GattCallback posts it to
 * the activity's UI thread because the view change must run there.
 */
package com.weltalor.nautilus.ui.device_search;

import android.view.View;
import android.widget.Toast;

import com.weltalor.nautilus.R;

class TimeoutRunnable implements Runnable {
    final GattCallback gattCallback;

    TimeoutRunnable(final GattCallback gattCallback) {
        this.gattCallback = gattCallback;
    }

    @Override
    public void run() {
        Toast.makeText(gattCallback.connectTask.activity, R.string.error_connection_timed_out,
                Toast.LENGTH_SHORT).show();
        gattCallback.connectTask.activity.progressBar.setVisibility(View.GONE);
    }
}
