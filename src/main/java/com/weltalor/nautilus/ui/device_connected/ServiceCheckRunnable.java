/*
 * UI-thread step that runs the firmware version check, but only when no update has started.
 */
package com.weltalor.nautilus.ui.device_connected;

class ServiceCheckRunnable implements Runnable {
    final ServiceCheckPoster poster;

    ServiceCheckRunnable(final ServiceCheckPoster poster) {
        this.poster = poster;
    }

    @Override
    public void run() {
        poster.callback.host.checkRevisionIfIdle();
    }
}
