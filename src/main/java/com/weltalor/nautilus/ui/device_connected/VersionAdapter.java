package com.weltalor.nautilus.ui.device_connected;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.weltalor.nautilus.R;

import java.util.ArrayList;

/**
 * Adapter for a list of buttons, one per available version. It also allows the user to select
 * which version will be installed.
 */
public class VersionAdapter extends RecyclerView.Adapter<VersionAdapter.ViewHolder> {

    private Context context;
    private OnVersionClickListener listener;
    private ArrayList<String> versions;

    public VersionAdapter(Context context, OnVersionClickListener listener) {
        this.context = context;
        this.listener = listener;
        // Starts empty, so getItemCount() is 0 until setVersions is called.
        this.versions = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return versions.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the click listener captures the version bound at this position.
        final String version = versions.get(position);
        // The label is the install_version string with the version appended directly, with no
        // separator between them.
        holder.button.setText(String.format("%s%s", context.getString(R.string.install_version), version));
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onVersionClick(version);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Not attached to the parent here, because RecyclerView attaches item views itself.
        View view = inflater.inflate(R.layout.list_item_version_button, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Sets the versions to display in the list.
     * @param versions The versions to display.
     */
    public void setVersions(ArrayList<String> versions) {
        this.versions = versions;
    }

    /**
     * Listener interface for version selections in the list.
     */
    public interface OnVersionClickListener {
        /**
         * Called when a version is clicked.
         * @param version The version which was clicked.
         */
        void onVersionClick(String version);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        Button button;
        public ViewHolder(View itemView) {
            super(itemView);
            // The item layout must contain a Button with id btn_version, otherwise the cast fails.
            button = (Button) itemView.findViewById(R.id.btn_version);
        }
    }

}
