/*
 * Fills a device row holder's cardView and deviceName fields from a view root through
 * ButterKnife's Finder, in that order. Binding fails if either id is missing. The returned
 * unbinder has nothing to undo because no listeners or references are kept.
 */
package com.weltalor.nautilus.ui.device_search;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.weltalor.nautilus.R;

public class DeviceSearchListAdapter$ViewHolder$$ViewBinder<T extends DeviceSearchListAdapter.ViewHolder> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        ViewHolderUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // findRequiredView throws when the id is absent, and the description string becomes part
        // of that error message so it names the field that could not be bound.
        view = finder.findRequiredView(source, R.id.card_view, "field 'cardView'");
        finder.castView(view, R.id.card_view, "field 'cardView'");
        target.cardView = (CardView) view;
        view = finder.findRequiredView(source, R.id.device_name, "field 'deviceName'");
        finder.castView(view, R.id.device_name, "field 'deviceName'");
        target.deviceName = (TextView) view;
        return unbinder;
    }

    protected ViewHolderUnbinder<T> createUnbinder(T target) {
        return new ViewHolderUnbinder<>(target);
    }

    protected static class ViewHolderUnbinder<T extends DeviceSearchListAdapter.ViewHolder> implements Unbinder {
        protected ViewHolderUnbinder(T target) {
        }

        /**
         * Empty because bind attaches no listeners; the holder's fields are left as they are.
         */
        @Override
        public void unbind() {
        }
    }
}
