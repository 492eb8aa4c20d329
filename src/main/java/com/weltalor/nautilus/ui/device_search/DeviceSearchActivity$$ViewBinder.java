/*
 * Copies the search screen's views into DeviceSearchActivity's package-visible fields. bind looks
 * up each view by resource ID, casts it and assigns it to the matching field. The unbinder it
 * returns keeps no reference to the target, and its unbind does nothing, so the fields stay set
 * after unbinding.
 */
package com.weltalor.nautilus.ui.device_search;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.weltalor.nautilus.R;

// Generated code from Butter Knife. Do not modify!
public class DeviceSearchActivity$$ViewBinder<T extends DeviceSearchActivity> implements ViewBinder<T> {
    /**
     * Each lookup sets one field on its own, so their order does not matter. The quoted field
     * description is the text Butter Knife puts in its error message when a view cannot be found
     * or cast.
     */
    @Override public Unbinder bind(final Finder finder, final T target, Object source) {
        // The unbinder is obtained through the protected createUnbinder hook, so a subclass binder
        // can return its own unbinder type.
        ActivityUnbinder<T> unbinder = this.createUnbinder(target);
        View view;
        view = finder.findRequiredView(source, R.id.btn_info, "field 'infoButton'");
        finder.castView(view, R.id.btn_info, "field 'infoButton'");
        target.infoButton = (ImageButton) view;
        view = finder.findRequiredView(source, R.id.btn_refresh, "field 'refreshButton'");
        finder.castView(view, R.id.btn_refresh, "field 'refreshButton'");
        target.refreshButton = (ImageButton) view;
        view = finder.findRequiredView(source, R.id.btn_enabled_bluetooth, "field 'enableBluetoothButton'");
        finder.castView(view, R.id.btn_enabled_bluetooth, "field 'enableBluetoothButton'");
        target.enableBluetoothButton = (Button) view;
        view = finder.findRequiredView(source, R.id.btn_enabled_location, "field 'enableLocationButton'");
        finder.castView(view, R.id.btn_enabled_location, "field 'enableLocationButton'");
        target.enableLocationButton = (Button) view;
        view = finder.findRequiredView(source, R.id.txt_heading, "field 'headingText'");
        finder.castView(view, R.id.txt_heading, "field 'headingText'");
        target.headingText = (TextView) view;
        view = finder.findRequiredView(source, R.id.txt_status, "field 'statusText'");
        finder.castView(view, R.id.txt_status, "field 'statusText'");
        target.statusText = (TextView) view;
        view = finder.findRequiredView(source, R.id.list_console, "field 'recyclerView'");
        finder.castView(view, R.id.list_console, "field 'recyclerView'");
        target.recyclerView = (RecyclerView) view;
        view = finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
        finder.castView(view, R.id.progress_bar, "field 'progressBar'");
        target.progressBar = (ProgressBar) view;
        return unbinder;
    }

    /**
     * Subclass binders may override this to return a custom unbinder.
     */
    protected ActivityUnbinder<T> createUnbinder(T target) {
        return new ActivityUnbinder<>(target);
    }

    /**
     * Holds no state: the constructor discards the target, so unbind leaves every bound field in
     * place.
     */
    protected static class ActivityUnbinder<T extends DeviceSearchActivity> implements Unbinder {
        protected ActivityUnbinder(T target) {
        }

        @Override
        public void unbind() {
        }
    }
}
