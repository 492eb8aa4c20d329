/*
 * Chooses the UI response to a failed characteristic write from the status that
 * CharWriteErrorPoster saved.
 */
package com.weltalor.nautilus.ui.device_connected;

class CharWriteErrorRunnable implements Runnable {
    final CharWriteErrorPoster poster;

    CharWriteErrorRunnable(final CharWriteErrorPoster poster) {
        this.poster = poster;
    }

    @Override
    public void run() {
        // Status 1 shows the workout dialog and returns to the version list. Any other status
        // shows the disconnected dialog, whose OK ends the screen.
        if (poster.status == 1) {
            poster.callback.host.showWorkoutInProgress();
            poster.callback.host.showFirmwareAvailable();
        } else {
            poster.callback.host.showDisconnectedError();
        }
    }
}
