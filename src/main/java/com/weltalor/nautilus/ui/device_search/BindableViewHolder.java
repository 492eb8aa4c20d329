/*
 * Binds one BleDevice subtype to a RecyclerView row, with a nested factory that inflates a fixed
 * layout resource and passes the view to a subclass-supplied constructor. Clicks reaching onClick
 * are passed on to an optional listener field.
 */
package com.weltalor.nautilus.ui.device_search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.weltalor.nautilus.ble.BleDevice;

public abstract class BindableViewHolder<T extends BleDevice> extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Package-visible and optional: onClick passes clicks on only when this is non-null.
     */
    View.OnClickListener clickListener;

    public BindableViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(T data, int position);

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    public static abstract class ViewHolderFactory {

        private int layoutResId;

        public ViewHolderFactory(int layoutResId) {
            this.layoutResId = layoutResId;
        }

        public abstract BindableViewHolder createViewHolder(View itemView);

        public BindableViewHolder inflateViewHolder(ViewGroup parent) {
            // attachToRoot is false because RecyclerView adds the row itself; passing parent still
            // gives the inflated root the parent's layout params.
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
            return createViewHolder(view);
        }
    }
}
