/*
 * Runs 15 s after a reconnect-time discovery began. If no discovery result has cleared
 * discoverPending by then, it disconnects, finishes and shows a timeout toast on the UI thread.
 */
package com.weltalor.nautilus.ui.device_connected;

class DiscoverTimeoutCheck implements Runnable {
    final DiscoverTimeoutScheduler scheduler;

    DiscoverTimeoutCheck(final DiscoverTimeoutScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        if (scheduler.callback.host.discoverPending) {
            scheduler.callback.host.disconnectAndFinish(scheduler.gatt);
            scheduler.callback.host.runOnUiThread(new DiscoverTimeoutToast(this));
        }
    }
}
