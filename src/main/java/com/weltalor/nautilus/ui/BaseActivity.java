package com.weltalor.nautilus.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Base activity which logs update events to analytics.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Logs a cancel event.
     */
    public void logCancel(String fromVersion, String toVersion) {
        // Cancel, start and success share one logging path and differ only in the event name.
        logEvent(UpdateEvent.CANCEL, fromVersion, toVersion);
    }

    /**
     * Logs a start event.
     */
    public void logStart(String fromVersion, String toVersion) {
        logEvent(UpdateEvent.START, fromVersion, toVersion);
    }

    /**
     * Logs a success event.
     */
    public void logSuccess(String fromVersion, String toVersion) {
        logEvent(UpdateEvent.SUCCESS, fromVersion, toVersion);
    }

    /**
     * Adds nothing beyond the superclass; subclasses still get the logging helpers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Logs an update event.
     * @param event The event to log.
     * @param fromVersion The version updating from.
     * @param toVersion The version updating to.
     */
    private void logEvent(UpdateEvent event, String fromVersion, String toVersion) {
        Bundle params = new Bundle();
        params.putString("fromVersion", fromVersion);
        params.putString("toVersion", toVersion);
        // Combined key for grouping one transition, e.g. fromVersion "1.0" and toVersion "1.1"
        // give "1.0-1.1".
        params.putString("fromToVersion", fromVersion + "-" + toVersion);
        FirebaseAnalytics.getInstance(this).logEvent(event.toString(), params);
    }

    /**
     * Represents possible update events.
     */
    enum UpdateEvent {
        START,
        SUCCESS,
        CANCEL
    }
}
