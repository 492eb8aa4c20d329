/*
 * UI-thread half of the first post-discovery check. It runs the firmware version check unless an
 * update has started.
 */
package com.weltalor.nautilus.ui.device_connected;

class InitialServiceCheckRunnable implements Runnable {
    final InitialServiceCheckPoster poster;

    InitialServiceCheckRunnable(final InitialServiceCheckPoster poster) {
        this.poster = poster;
    }

    @Override
    public void run() {
        poster.callback.host.checkRevisionIfIdle();
    }
}
