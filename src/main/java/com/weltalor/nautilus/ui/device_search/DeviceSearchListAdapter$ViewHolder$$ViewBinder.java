package com.weltalor.nautilus.ui.device_search;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.a.b_2;
import butterknife.a.c_2;

import com.weltalor.nautilus.R;

/**
 * Assigns card_view and device_name to the holder's fields by resource id. The returned unbinder
 * keeps no references.
 */
public class DeviceSearchListAdapter$ViewHolder$$ViewBinder<T extends DeviceSearchListAdapter.ViewHolder> implements c_2<T> {
    @Override
    public Unbinder a(b_2 finder, T target, Object source) {
        ViewHolderUnbinder<T> unbinder = createUnbinder(target);
        View view;
        view = (View) finder.b(source, R.id.card_view, "field 'cardView'");
        finder.a(view, R.id.card_view, "field 'cardView'");
        target.cardView = (CardView) view;
        view = (View) finder.b(source, R.id.device_name, "field 'deviceName'");
        finder.a(view, R.id.device_name, "field 'deviceName'");
        target.deviceName = (TextView) view;
        return unbinder;
    }

    protected ViewHolderUnbinder<T> createUnbinder(T target) {
        return new ViewHolderUnbinder<>(target);
    }

    protected static class ViewHolderUnbinder<T extends DeviceSearchListAdapter.ViewHolder> implements Unbinder {
        protected ViewHolderUnbinder(T target) {
        }
    }
}
