package com.weltalor.nautilus.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

import java.util.Arrays;

/**
 * One device found by a ble scan. Two scans of the same device are equal (by address); the state
 * version changes when the device's advertising changes.
 */
public class BleDevice implements Cloneable {

    public BluetoothDevice bluetoothDevice;
    public boolean discoverable;
    public boolean unprovisioned;
    public boolean fromBeacon;
    public State state;
    private final String name;

    public BleDevice(ScanResult result) {
        bluetoothDevice = result.getDevice();
        String advertisedName = result.getScanRecord() == null ? null : result.getScanRecord().getDeviceName();
        name = advertisedName != null ? advertisedName : bluetoothDevice.getName();
        state = new State(result.getScanRecord() == null ? 0 : Arrays.hashCode(result.getScanRecord().getBytes()));
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return bluetoothDevice.getAddress();
    }

    @Override
    public BleDevice clone() {
        try {
            BleDevice copy = (BleDevice) super.clone();
            copy.state = new State(state.version);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BleDevice && getAddress().equals(((BleDevice) other).getAddress());
    }

    @Override
    public int hashCode() {
        return getAddress().hashCode();
    }

    /**
     * The advertising state of a device: its version, and whether it is the one last seen.
     */
    public static class State {
        private final int version;
        private boolean current = true;

        State(int version) {
            this.version = version;
        }

        public int getVersion() {
            return version;
        }

        public void setCurrent(boolean current) {
            this.current = current;
        }
    }
}
