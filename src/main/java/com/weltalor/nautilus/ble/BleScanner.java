package com.weltalor.nautilus.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the ble scan and reports every device found so far to its listeners, once for each new
 * result and once more when the scan stops.
 */
public class BleScanner {
    private static final String TAG = "BleScanner";

    private final ScanStateListener stateListener;
    private final ScanListener scanListener;
    private final Map<String, BleDevice> found = new LinkedHashMap<>();
    private BluetoothLeScanner leScanner;
    private boolean scanning;

    private final ScanCallback callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BleDevice device = new BleDevice(result);
            found.put(device.getAddress(), device);
            if (stateListener.isActive()) {
                scanListener.onDevicesUpdated(new ArrayList<>(found.values()));
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.e(TAG, "Scan failed: " + errorCode);
            stateListener.onScanFailed();
        }
    };

    public BleScanner(ScanStateListener stateListener, ScanListener scanListener) {
        this.stateListener = stateListener;
        this.scanListener = scanListener;
    }

    /**
     * Stops any scan and forgets the devices found, on this scanner and on the listener.
     */
    public void reset() {
        setScanning(false);
        found.clear();
        leScanner = null;
        stateListener.clearDevices();
    }

    /**
     * Takes the adapter's le scanner, which exists only while bluetooth is on.
     */
    public void start(Context context) {
        leScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
    }

    /**
     * Starts a new scan (forgetting the devices of the last one) or stops the running one.
     */
    public void scan(boolean enable, ScanFilter[] filters) {
        if (!enable) {
            setScanning(false);
            return;
        }
        if (leScanner == null) {
            stateListener.onScanFailed();
            return;
        }
        setScanning(false);
        found.clear();
        scanning = true;
        stateListener.onScanStarted();
        leScanner.startScan(callback);
    }

    /**
     * Setting false ends a running scan and reports the devices found.
     */
    public void setScanning(boolean scanning) {
        boolean wasScanning = this.scanning;
        this.scanning = scanning;
        if (wasScanning && !scanning) {
            // the le scanner refuses calls while bluetooth is off, and then no scan runs anyway
            if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                leScanner.stopScan(callback);
            }
            if (stateListener.isActive()) {
                scanListener.onDevicesUpdated(new ArrayList<>(found.values()));
            }
            scanListener.onScanStopped();
        }
    }

    /**
     * Told about the scan's state.
     */
    public interface ScanStateListener {
        boolean isActive();

        void onScanStarted();

        void onScanFailed();

        void clearDevices();
    }

    /**
     * Told about the devices found.
     */
    public interface ScanListener {
        void onDevicesUpdated(List list);

        void onScanStopped();
    }
}
