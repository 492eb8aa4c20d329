package com.weltalor.nautilus.ui.device_search;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.weltalor.nautilus.R;
import com.weltalor.nautilus.ble.BleDevice;
import com.weltalor.nautilus.ble.BleScanner;
import com.weltalor.nautilus.ble.BlueToothService;
import com.weltalor.nautilus.ble.DeviceSelectionListener;
import com.weltalor.nautilus.ble.ScanFilter;
import com.weltalor.nautilus.firmware.AppComponent;
import com.weltalor.nautilus.firmware.ConnectionManager;
import com.weltalor.nautilus.ui.DialogHelper;
import com.weltalor.nautilus.ui.info.InfoActivity;

import java.util.List;

/**
 * Activity used for connecting to the training console.
 */
public class DeviceSearchActivity extends AppCompatActivity implements
        DeviceSelectionListener,
        BleScanner.ScanStateListener,
        BleScanner.ScanListener {

    /**
     * Button presenting the ability to re-scan for devices
     */
    @BindView(R.id.btn_refresh)
    ImageButton refreshButton;

    /**
     * Button presenting the about screen
     */
    @BindView(R.id.btn_info)
    ImageButton infoButton;

    /**
     * Button prompting the user to enable Bluetooth
     */
    @BindView(R.id.btn_enabled_bluetooth)
    Button enableBluetoothButton;

    /**
     * Button prompt to enable location services (takes the user to the location settings
     * screen).
     */
    @BindView(R.id.btn_enabled_location)
    Button enableLocationButton;

    /**
     * Textview acting as a header for the text displayed depending on the scan state of the app
     */
    @BindView(R.id.txt_heading)
    TextView headingText;

    /**
     * Textview providing information about next steps for the user
     */
    @BindView(R.id.txt_status)
    TextView statusText;

    /**
     * RecyclerView for ble devices
     */
    @BindView(R.id.list_console)
    RecyclerView recyclerView;

    /**
     * The progress bar indicating that the app is actively scanning for devices
     */
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    /**
     * The scanner used for finding ble devices
     */
    private final BleScanner scanner = new BleScanner(this, this);

    /**
     * BleDevice list adapter
     */
    private DeviceSearchListAdapter listAdapter;

    /**
     * The bluetooth adapter on this device
     */
    BluetoothAdapter bluetoothAdapter;

    /**
     * Whether the app is in scan mode
     */
    boolean scanning = false;

    /**
     * Connection Callback - will be notified when a device is connected
     */
    BlueToothService.ServiceCallback connectCallback;

    /**
     * Bluetooth service used for the current connection
     */
    BlueToothService bluetoothService;

    /**
     * Set when the user asks to enable bluetooth, cleared once the adapter is on
     */
    boolean bluetoothPending;

    /**
     * Receiver for state changes of the bluetooth adapter
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

            if (action != null && action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra yields ERROR, which falls through to the default branch and is
                // ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        // Acts only if the adapter itself also reports enabled. Resets the scanner
                        // before starting so a fresh scan begins.
                        if (adapter != null && adapter.isEnabled()) {
                            bluetoothPending = false;
                            showTurnOnConsole();
                            if (!isLocationEnabled()) {
                                showLocationDisabled();
                            } else {
                                scanner.reset();
                                scanner.start(DeviceSearchActivity.this);
                                beginScan();
                            }
                        }
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        Toast.makeText(DeviceSearchActivity.this, R.string.enable_bluetooth, Toast.LENGTH_SHORT).show();
                        showBluetoothDisabled();
                        break;
                    // Transitional states such as turning on or turning off are ignored.
                    default:
                        break;
                }
            }
        }
    };
    /**
     * Dialog prompting the user to turn bluetooth on
     */
    private Dialog bluetoothDialog;

    /**
     * Counts device callbacks. It is never reset, so the sampling in onDevicesUpdated continues
     * across scans.
     */
    int scanCount = 0;

    /**
     * Runs the ten-second scan timeout; a new scan drops the timeout of the one before
     */
    private final Handler scanTimeoutHandler = new Handler();

    /**
     * Checks bluetooth status and if enabled, starts the scan
     */
    private void startSearch() {
        setRefreshVisible(true);

        // Assumes the device has a Bluetooth adapter; elsewhere a null default adapter is checked
        // only in the refresh handler and the receiver.
        if (bluetoothAdapter.isEnabled()) {
            scanner.start(this);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            showBluetoothDisabled();
        }
    }

    /**
     * Binds click listeners to the various interactive UI elements
     */
    private void bindClickListeners() {
        refreshButton.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View view) {
                                                 // This is the only click path that checks for a null
                                                 // adapter.
                                                 final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                                                 if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                                                     progressBar.setVisibility(View.VISIBLE);
                                                     clearDevices();
                                                     beginScan();
                                                 } else {
                                                     clearDevices();
                                                     showBluetoothDisabled();
                                                 }

                                             }
                                         }
        );

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops scanning before leaving for the info screen.
                stopScan();
                Intent intent = new Intent(DeviceSearchActivity.this, InfoActivity.class);
                startActivity(intent);
            }
        });

        enableBluetoothButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                // Only requests that Bluetooth turn on. The scan itself starts later, from the
                // STATE_ON broadcast.
                adapter.enable();
                enableBluetooth();
            }
        });

        enableLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
    }

    /**
     * Sets up the recycler view list and the adapter
     */
    private void setupList() {
        listAdapter = new DeviceSearchListAdapter<>(new BindableViewHolder.ViewHolderFactory(R.layout.list_item_device) {
            @Override
            public BindableViewHolder createViewHolder(View inflatedView) {
                return new DeviceSearchListAdapter.ViewHolder(inflatedView, DeviceSearchActivity.this);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(listAdapter);
    }

    /**
     * Checks whether Location services are enabled.
     * @return True if they are enabled, false otherwise.
     */
    private boolean isLocationEnabled() {
        // An unreadable setting defaults to 0, which is LOCATION_MODE_OFF, so a missing value
        // counts as disabled.
        return Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE, 0) != Settings.Secure.LOCATION_MODE_OFF;
    }

    /**
     * Stops the ble scan & updates the search state
     */
    private void stopScan() {
        this.scanning = false;
        scanner.setScanning(scanning);
        updateSearchState(scanning);
        // Once scanning ends, the heading depends on whether any device made it into the list.
        if (listAdapter.getItemCount() > 0) {
            showDeviceList();
        } else {
            showNoDevices();
        }
        listAdapter.setUpdatesEnabled(scanning);
    }

    /**
     * Mirrors showBluetoothDisabled but swaps the visible button. Here the refresh button stays
     * visible.
     */
    private void showLocationDisabled(){
        enableBluetoothButton.setVisibility(View.GONE);
        enableLocationButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        setRefreshVisible(false);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(R.string.enable_location_services);
        recyclerView.setVisibility(View.GONE);
        refreshButton.setVisibility(View.VISIBLE);
    }

    /**
     * Restarts the scan & updates the search state
     */
    private void beginScan() {
        progressBar.setVisibility(View.VISIBLE);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The dialog is shown, but the searching UI below is still applied.
        if (!adapter.isEnabled()) {
            showBluetoothOffDialog();
        }
        showSearching();
        this.scanning = true;
        updateSearchState(scanning);
        // scanning is already true here, so this never re-enters beginScan.
        restartScanIfNeeded(scanning);
        listAdapter.setUpdatesEnabled(scanning);
        startScanning(scanning);

        // stop scan after 10 seconds
        scanTimeoutHandler.removeCallbacksAndMessages(null);
        scanTimeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopScan();
            }
        }, 10000);
    }

    /**
     * Updates the TextViews responsible for prompting the user as to the current state of the app
     * @param scanning Whether the app is scanning for or attempting to connect to a device
     */
    private void updateSearchState(boolean scanning) {
        if (listAdapter.getItemCount() == 0 && scanning) {
            showSearching();
        }
    }

    /**
     * Starts a scan only when not scanning and the adapter is enabled.
     */
    private void restartScanIfNeeded(boolean scanning) {
        if (!scanning && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            beginScan();
        }
    }

    /**
     * Displays the alert dialog prompting the user to turn on bluetooth
     */
    private void showBluetoothOffDialog() {
        // A new dialog is built only when none is currently on screen, which avoids stacked
        // copies.
        if (bluetoothDialog == null || !bluetoothDialog.isShowing()) {
            bluetoothDialog = DialogHelper.createDialog(getText(R.string.dialog_bluetooth_not_on),
                    getText(R.string.enable_bluetooth), this, getText(android.R.string.ok),
                    getText(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                            // Request code 100 is matched in onActivityResult to re-show the
                            // dialog if Bluetooth is still off.
                            startActivityForResult(intent, 100);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Cancelling closes the search screen entirely.
                            DeviceSearchActivity.this.finish();
                        }
                    });
        }
    }

    /**
     * Checks to see that we have the location permission and requests it if missing on M+
     * devices
     * @return True if we have permission to access location, false otherwise
     */
    private boolean hasLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow+
            int permission = ContextCompat.checkSelfPermission(DeviceSearchActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);

            // Returns false while the request is pending. onRequestPermissionsResult, matching
            // request code 50, starts the search once permission is granted.
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(DeviceSearchActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 50);
                return false;
            }
        }

        // Below M the permission comes with installation, so no runtime check is needed.
        return true;
    }

    @Override
    public void onDeviceSelected(final BleDevice device) {
        // show that we are attempting to connect to a console
        progressBar.setVisibility(View.VISIBLE);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        // if adapter is not enabled, return without trying to connect
        if (!adapter.isEnabled()) {
            return;
        }

        // Scanning is stopped before connecting, and any earlier connect attempt is cancelled, so
        // only one ConnectTask is active at a time.
        if (scanning) {
            stopScan();
        }

        if (device == null) {
            return;
        }
        if (connectCallback != null) {
            connectCallback.cancel();
        }

        // set the selected device (so the selected state gets applied in the adapter)
        DeviceSearchActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listAdapter.selectedDevice = device;
                listAdapter.notifyDataSetChanged();
            }
        });

        connectCallback = new ConnectTask(this, this, device);
        ConnectionManager.start(connectCallback);
    }

    @Override
    public void onDevicesUpdated(List list) {
        // While scanning, the list is pushed only on every 50th callback (counts 0, 50, 100, and
        // so on). After scanning, every callback is applied.
        if (scanCount % 50 == 0 || !this.scanning ) {
            listAdapter.addDevices(list);
        }
        scanCount++;
        // An empty result after the scan has stopped switches to the no-devices message.
        if (list.size() <= 0 && !this.scanning) {
            showNoDevices();
        }
    }

    public void startScanning(boolean scan) {
        // An empty filter array is passed.
        scanner.scan(scan, new ScanFilter[0]);
    }

    /**
     * Sets the refresh button visibility (gone if visible is false). Used for showing or hiding
     * the refresh button when a user is required to enable location services
     * @param visible Whether the button should be GONE or not
     */
    public void setRefreshVisible(boolean visible) {
        int state = visible ? View.VISIBLE : View.GONE;
        refreshButton.setVisibility(state);
        headingText.setVisibility(state);
    }

    @Override
    public boolean isActive() {
        return !isFinishing();
    }

    @Override
    public void onScanStarted() {
        // No action needed
    }

    @Override
    public void clearDevices() {
        listAdapter.clearDevices();
    }

    @Override
    public void onScanStopped() {
        // No action needed
    }

    @Override
    public void onScanFailed() {
        // On failure, startScanning(false) is passed to the scanner.
        startScanning(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // if we are returning from the bluetooth settings and bluetooth is still off, show the dialog again
        if (requestCode == 100) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (!adapter.isEnabled() && bluetoothDialog != null) {
                bluetoothDialog.show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (bluetoothService != null) {
            bluetoothService.disconnect();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before views are bound, and setupList must run before anything
        // touches listAdapter.
        setContentView(R.layout.activity_device_search);
        ButterKnife.bind(this);
        // Initialized with the application context, so it is not tied to this activity's lifetime.
        AppComponent.getInstance().init(getApplicationContext());

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(stateReceiver, filter);
        setupList();
        bindClickListeners();

        // Without permission, the refresh control stays hidden until the permission result
        // arrives.
        if (hasLocationPermission()) {
            setRefreshVisible(true);
            startSearch();
        } else {
            setRefreshVisible(false);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Scanning stops before the receiver is removed, so no scan runs while the screen is
        // paused.
        if (scanning) {
            stopScan();
        }
        unregisterReceiver(stateReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 50 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startSearch();
        } else {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(R.string.enable_permissions);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(stateReceiver, filter);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Every resume starts from an empty list. The checks run in order: Bluetooth, then
        // location, then scan.
        listAdapter.clearDevices();
        if (!adapter.isEnabled()) {
            showBluetoothDisabled();
        } else if(!isLocationEnabled()) {
            showLocationDisabled();
        } else {
            beginScan();
        }
        // Returning to this screen drops any existing connection and cancels a pending connect
        // attempt.
        if (bluetoothService != null) {
            bluetoothService.disconnect();
            bluetoothService = null;
        }
        if (connectCallback != null) {
            connectCallback.cancel();
        }
    }

    public void enableBluetooth() {
        // Sets the flag and updates the UI on the UI thread. The location prompt takes priority
        // when location is off.
        DeviceSearchActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bluetoothPending = true;
                showTurnOnConsole();
                if (!isLocationEnabled()) {
                    showLocationDisabled();
                } else {
                    showTurnOnConsole();
                }
            }
        });
    }

    public void showTurnOnConsole() {
        enableBluetoothButton.setVisibility(View.GONE);
        setRefreshVisible(true);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(R.string.turn_on_console);
        recyclerView.setVisibility(View.VISIBLE);
    }

    public void showDeviceList() {
        progressBar.setVisibility(View.GONE);
        headingText.setText(R.string.select_console);
        // INVISIBLE rather than GONE, so the status text keeps its space in the layout.
        statusText.setVisibility(View.INVISIBLE);
    }

    public void showBluetoothDisabled() {
        enableBluetoothButton.setVisibility(View.VISIBLE);
        enableLocationButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        setRefreshVisible(false);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(R.string.must_enable_bluetooth);
        recyclerView.setVisibility(View.GONE);
    }

    public void showNoDevices() {
        progressBar.setVisibility(View.GONE);
        headingText.setText(R.string.no_devices_found);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(R.string.try_refreshing);
    }

    public void showSearching() {
        enableBluetoothButton.setVisibility(View.GONE);
        enableLocationButton.setVisibility(View.GONE);
        headingText.setText(R.string.searching_for_console);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(R.string.turn_on_console);
        recyclerView.setVisibility(View.VISIBLE);
    }

}
