// Stand-in for the training console, a Bluetooth LE device that can't be had here. It sits on
// Robolectric's Bluetooth shadows: it advertises to the app's le scan and answers the app's gatt
// connections, discovery, reads, writes and mtu requests as a console would, always later on the
// main looper, never inside the app's call.
package com.weltalor.nautilus.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A console in range: it serves Device Information with its firmware revision, and the OTA
 * service whose control characteristic takes begin (0x00) and end (0x03). Begin outside update
 * mode restarts it into update mode, which adds the data characteristic; there it keeps the data
 * written between begin and end as the image it then holds, and leaves update mode.
 */
public final class ConsoleStandIn {
    static final UUID DEVICE_INFORMATION = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    static final UUID FIRMWARE_REVISION = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    static final UUID OTA_SERVICE = UUID.fromString("1d14d6ee-fd63-4fa1-bfa4-8f47b42119f0");
    static final UUID OTA_CONTROL = UUID.fromString("f7bf3564-fb6d-4e53-88a4-5e37e0326063");
    static final UUID OTA_DATA = UUID.fromString("984227f3-34fc-4045-a5d0-2c581f81a153");
    /** The largest mtu the console agrees to. */
    static final int MAX_MTU = 185;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private final String version;
    private boolean servesRevision = true;
    private boolean answersConnections = true;
    private int connectionStatus = BluetoothGatt.GATT_SUCCESS;
    private int writeStatus = BluetoothGatt.GATT_SUCCESS;
    private int discoveryStatus = BluetoothGatt.GATT_SUCCESS;
    private boolean updateMode;
    private ByteArrayOutputStream received;
    private byte[] image;
    private BluetoothGatt link;

    /**
     * Places a console that advertises under the name and address, reporting the version.
     * Bluetooth must be on.
     */
    public ConsoleStandIn(String name, String address, String version) {
        this.version = version;
        device = advertise(name, address);
        shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt gatt) {
                connected(gatt);
            }
        });
    }

    /**
     * Places any device that advertises under the name and address; Bluetooth must be on.
     */
    public static BluetoothDevice advertise(String name, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        byte[] advertising = new byte[5 + nameBytes.length];
        advertising[0] = 2;
        advertising[1] = 0x01;
        advertising[2] = 0x06;
        advertising[3] = (byte) (nameBytes.length + 1);
        advertising[4] = 0x09;
        System.arraycopy(nameBytes, 0, advertising, 5, nameBytes.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertising), -60, System.nanoTime());
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(result);
        return device;
    }

    /** A console whose Device Information lacks the Firmware Revision String. */
    public void withoutRevision() {
        servesRevision = false;
    }

    /** Connection attempts get no answer at all. */
    public void ignoreConnections() {
        answersConnections = false;
    }

    /** Connection attempts are refused with the status. */
    public void refuseConnections(int status) {
        connectionStatus = status;
    }

    /** Writes are refused with the status (1: a workout is in progress). */
    public void refuseWrites(int status) {
        writeStatus = status;
    }

    /** Service discovery fails with the status; -1: it gets no answer at all. */
    public void failDiscovery(int status) {
        discoveryStatus = status;
    }

    /** Drops the current link. */
    public void dropLink() {
        shadowOf(link).notifyDisconnection(device.getAddress());
    }

    public boolean isInUpdateMode() {
        return updateMode;
    }

    /** The image received between begin and end, or null before an update ended. */
    public byte[] getImage() {
        return image;
    }

    private void connected(final BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        final BluetoothGattCallback app = shadow.getGattCallback();
        if (!answersConnections) {
            return;
        }
        if (connectionStatus != BluetoothGatt.GATT_SUCCESS) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    app.onConnectionStateChange(gatt, connectionStatus, BluetoothProfile.STATE_DISCONNECTED);
                }
            });
            return;
        }
        link = gatt;
        shadow.setGattCallback(new Answers(app));
        shadow.notifyConnection(device.getAddress());
        if (discoveryStatus == -1) {
            return;
        }
        BluetoothGattService info = new BluetoothGattService(DEVICE_INFORMATION, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        if (servesRevision) {
            BluetoothGattCharacteristic revision = new BluetoothGattCharacteristic(FIRMWARE_REVISION,
                    BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
            revision.setValue(version.getBytes(StandardCharsets.UTF_8));
            info.addCharacteristic(revision);
        }
        shadow.addDiscoverableService(info);
        BluetoothGattService ota = new BluetoothGattService(OTA_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        ota.addCharacteristic(new BluetoothGattCharacteristic(OTA_CONTROL,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE));
        if (updateMode) {
            ota.addCharacteristic(new BluetoothGattCharacteristic(OTA_DATA,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        shadow.addDiscoverableService(ota);
    }

    /** What the console makes of a write that reached it; returns whether it restarts. */
    private boolean received(BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        if (characteristic.getUuid().equals(OTA_DATA) && received != null) {
            received.write(value, 0, value.length);
        } else if (characteristic.getUuid().equals(OTA_CONTROL) && value.length == 1 && value[0] == 0x00) {
            if (!updateMode) {
                updateMode = true;
                return true;
            }
            received = new ByteArrayOutputStream();
        } else if (characteristic.getUuid().equals(OTA_CONTROL) && value.length == 1 && value[0] == 0x03 && received != null) {
            image = received.toByteArray();
            received = null;
            updateMode = false;
        }
        return false;
    }

    /**
     * Sits between the shadow gatt and the app's callback: sees what the app sends and hands the
     * console's answers to the app on the main looper.
     */
    private final class Answers extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Answers(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    app.onConnectionStateChange(gatt, status, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            final int answer = discoveryStatus;
            if (answer == -1) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    app.onServicesDiscovered(gatt, answer);
                }
            });
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    app.onCharacteristicRead(gatt, characteristic, status);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
            final int answer = writeStatus;
            final boolean restart = answer == BluetoothGatt.GATT_SUCCESS && received(characteristic);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    app.onCharacteristicWrite(gatt, characteristic, answer);
                    if (restart) {
                        shadowOf(gatt).notifyDisconnection(device.getAddress());
                    }
                }
            });
        }

        @Override
        public void onMtuChanged(final BluetoothGatt gatt, final int mtu, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    app.onMtuChanged(gatt, Math.min(mtu, MAX_MTU), status);
                }
            });
        }
    }
}
