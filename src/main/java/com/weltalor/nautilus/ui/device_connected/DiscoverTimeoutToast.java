/*
 * UI-thread toast telling the user that service discovery timed out. It reaches the activity
 * through the check, scheduler and callback chain.
 */
package com.weltalor.nautilus.ui.device_connected;

import android.widget.Toast;

class DiscoverTimeoutToast implements Runnable {
    final DiscoverTimeoutCheck check;

    DiscoverTimeoutToast(final DiscoverTimeoutCheck check) {
        this.check = check;
    }

    @Override
    public void run() {
        Toast.makeText(check.scheduler.callback.host, "Discover services timeout", Toast.LENGTH_LONG).show();
    }
}
