/*
 * Lists scanned BLE devices in a RecyclerView, building rows through an injected factory. Scan
 * results reach addDevices through onDevicesUpdated. addDevices keeps names matched by the
 * R-series or E-series matcher or equal to "AppLoader", clones them, and merges them into devices.
 * When nothing is shown yet it refreshes at once; otherwise it posts one delayed refresh. A
 * refresh copies devices into displayedDevices, which is the only list that count, ids and binding
 * read, and then notifies the view. When a scan stops, both lists are emptied.
 */
package com.weltalor.nautilus.ui.device_search;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.weltalor.nautilus.R;
import com.weltalor.nautilus.ble.BleDevice;
import com.weltalor.nautilus.ble.BleScanner;
import com.weltalor.nautilus.ble.DeviceSelectionListener;
import com.weltalor.nautilus.firmware.ModelMatcher;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class DeviceSearchListAdapter<T extends BleDevice>
        extends RecyclerView.Adapter<BindableViewHolder>
        implements BleScanner.ScanListener {
    private static final String TAG = "DeviceSearchListAdapter";

    /**
     * Master list merged from scans; displayedDevices only catches up when refreshList runs, so
     * the two can differ for up to the refresh delay.
     */
    private final List<T> devices = new ArrayList<>();
    private final List<T> displayedDevices = new ArrayList<>();
    private BindableViewHolder.ViewHolderFactory viewHolderFactory;
    public BleDevice selectedDevice;
    /**
     * Gates only the delayed refresh in addDevices; the immediate refresh for an empty display
     * still happens when this is false.
     */
    private boolean updatesEnabled = true;

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the adapter must be
     * created on a thread that has one, normally the main thread.
     */
    private final Handler handler = new Handler();

    /**
     * Keeps at most one refresh posted at a time; refreshList clears it.
     */
    private boolean refreshScheduled;
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshList();
        }
    };

    public DeviceSearchListAdapter(BindableViewHolder.ViewHolderFactory viewHolderFactory) {

        this.viewHolderFactory = viewHolderFactory;
    }

    @Override
    public BindableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewHolderFactory.inflateViewHolder(parent);
    }

    private void syncDisplayList() {
        if (displayedDevices.isEmpty()) {
            displayedDevices.addAll(devices);
        } else {
            for (T bleDevice : devices) {
                BleDevice device = devices.get(devices.indexOf(bleDevice));
                // An entry equal to one already displayed is swapped in at the same index, so
                // existing rows keep their position while holding the newer object.
                if (displayedDevices.contains(device)) {
                    int index = displayedDevices.indexOf(bleDevice);
                    displayedDevices.remove(index);
                    displayedDevices.add(index, (T) device);

                } else {
                    // Unseen devices go to the end so earlier rows do not shift.
                    displayedDevices.add(displayedDevices.size(), (T) device);
                }
            }

            if (displayedDevices.size() > devices.size()) {
                for (T bleDevice : displayedDevices) {
                    BleDevice device = displayedDevices.get(displayedDevices.indexOf(bleDevice));
                    if (!displayedDevices.contains(device)) {
                        displayedDevices.remove(displayedDevices.indexOf(device));
                    }
                }
            }
        }
    }

    private void refreshList() {
        // Cleared first so results arriving after this run can schedule the next refresh.
        refreshScheduled = false;
        syncDisplayList();
        // A full change notification is used because syncDisplayList does not record which
        // positions were replaced or added.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return displayedDevices.size();

    }

    @Override
    public long getItemId(int position) {
        // Derived from the address string's hash, so a newer clone of the same device replacing an
        // old one keeps the same id.
        return displayedDevices.get(position).bluetoothDevice.getAddress().hashCode();
    }

    @Override
    public void onBindViewHolder(BindableViewHolder holder, int position) {
        // With Bluetooth present but switched off, binding is skipped and the row keeps whatever
        // it showed before.
        if (BluetoothAdapter.getDefaultAdapter() != null && !BluetoothAdapter.getDefaultAdapter().isEnabled())
            return;

        T device = displayedDevices.get(position);
        holder.bind(device, position);
    }

    @Override
    public void onDevicesUpdated(List results) {
        addDevices(results);
    }

    /**
     * Row for one device whose card click reports the bound device to the selection listener given
     * at construction.
     */
    public static class ViewHolder extends BindableViewHolder<BleDevice> {

        @BindView(R.id.card_view)
        CardView cardView;

        @BindView(R.id.device_name)
        TextView deviceName;

        BluetoothDevice bluetoothDevice;
        BleDevice device;
        DeviceSelectionListener selectionListener;

        public ViewHolder(View itemView, DeviceSelectionListener clickListener) {
            super(itemView);
            // Must run before the card listener below, since cardView stays null until ButterKnife
            // fills it.
            ButterKnife.bind(this, itemView);
            selectionListener = clickListener;

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads device when the click happens, so it reports the most recently bound
                    // device, or null if the row was never bound.
                    selectionListener.onDeviceSelected(device);
                }
            });
        }

        @Override
        public void bind(BleDevice data, int position) {
            this.device = data;

            // Address and name differences between the scanned device and the adapter's remote
            // device are only logged; the label below uses the scanned device.
            bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(this.device.getAddress());
            if (!device.getAddress().equals(bluetoothDevice.getAddress())) {
                Log.d(TAG, "Different Address" + bluetoothDevice.getAddress());
            }

            if (device.getName() != null) {
                if (!device.getName().equals(bluetoothDevice.getName())) {
                    Log.d(TAG, "Different Name" + bluetoothDevice.getName());
                }
            }

            // Worked labels: a name the R-series matcher accepts gives "SCH Bike", an E-series one
            // gives "SCH Elliptical", and a null, empty or unmatched name leaves "SCH".
            String identifier = "SCH";
            if (device.getName() != null && !device.getName().isEmpty()) {
                if (ModelMatcher.isRSeries(device.getName()))
                    identifier += " Bike";
                else if (ModelMatcher.isESeries(device.getName()))
                    identifier += " Elliptical";
            }

            String extractedId = this.device.getAddress();
            // Keeps the last 8 characters; for the address "AA:BB:CC:DD:EE:FF" this is
            // substring(9, 17) = "DD:EE:FF", giving a label such as "SCH Bike DD:EE:FF".
            extractedId = (extractedId == null) ? " " : extractedId.substring(extractedId.length() - 8, extractedId.length());
            deviceName.setText(String.format("%s %s", identifier, extractedId));
        }

    }

    public void addDevices(List<T> devices) {
        if (devices != null && !devices.isEmpty()) {
            for (T d : devices) {
                if (d.getName() != null && (ModelMatcher.isRSeries(d.getName()) || ModelMatcher.isESeries(d.getName()) || d.getName().equals("AppLoader"))) {
                    // The flags below are set on the result of clone(), not on d.
                    T device = (T) d.clone();

                    device.discoverable = true;

                    device.unprovisioned = false;

                    device.fromBeacon = false;

                    int deviceIdx = this.devices.indexOf(device);
                    if (deviceIdx >= 0) {
                        // replace the stored entry when its state version changed
                        BleDevice beacon = this.devices.get(deviceIdx);
                        // Example: a stored version of 3 and an incoming version of 4 give a
                        // difference of 1, so the old entry is marked not current and replaced.
                        // With equal versions the stored object stays and the clone is dropped.
                        if ((device.state.getVersion() - beacon.state.getVersion()) != 0) {
                            beacon.state.setCurrent(false);
                            this.devices.set(deviceIdx, device);
                        }
                    } else {
                        this.devices.add(device);
                    }
                }
            }
        }

        // cull duplicate entries
        HashSet<T> trimmedDevices = new HashSet<>(this.devices);
        // After this, the order of devices follows HashSet iteration rather than discovery order;
        // rows still keep their places because syncDisplayList positions entries by index in
        // displayedDevices.
        this.devices.clear();
        this.devices.addAll(trimmedDevices);

        // The first results appear at once. Later ones are batched into one refresh about 2000 ms
        // after the first of them. A null or empty input still runs the de-duplication and this
        // step.
        if (displayedDevices.isEmpty()) {
            refreshList();
        } else if (!refreshScheduled && updatesEnabled) {
            refreshScheduled = true;
            handler.postDelayed(refreshRunnable, 2000);
        }

    }

    public void setUpdatesEnabled(boolean enable) {
        updatesEnabled = enable;
    }

    /**
     * A refresh already posted still runs later; with devices empty it adds nothing to the
     * display.
     */
    public void clearDevices() {
        devices.clear();
        if (!displayedDevices.isEmpty()) {
            int size = displayedDevices.size();
            displayedDevices.clear();
            // The size is captured before clearing so the removal range covers every row that was
            // shown.
            notifyItemRangeRemoved(0, size);
        }
    }

    @Override
    public void onScanStopped() {
        clearDevices();
    }
}
