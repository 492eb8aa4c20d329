/*
 * Receives BLE events for the connected device screen and turns them into update steps on its host
 * activity. It mostly does this by posting small runnables to the host's main-thread handler with
 * fixed delays. A successful 0x00 control write leads to a reconnect before the data
 * characteristic appears, and to the upload after it does. Each acknowledged data write sends the
 * next packet until the image is done, and a 0x03 write ends in the finished dialog. Discovery
 * results adopt a new gatt, schedule version checks, set otaReady and request the MTU, whose
 * result sends BEGIN again. Disconnects and failures release the connection or finish the screen.
 */
package com.weltalor.nautilus.ui.device_connected;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.weltalor.nautilus.data.HexUtil;
import com.weltalor.nautilus.firmware.GattErrors;
import com.weltalor.nautilus.ble.GattCallbackBase;

class GattCallback extends GattCallbackBase {
    /**
     * The activity whose fields this callback reads and writes directly from Bluetooth callback
     * threads.
     */
    final ConnectedDeviceActivity host;

    GattCallback(final ConnectedDeviceActivity host) {
        this.host = host;
    }

    @Override
    public void onTimeout() {
        super.onTimeout();
        Log.d(ConnectedDeviceActivity.TAG, "Gatt callback timeout");
    }

    /**
     * Notifications are ignored. The update relies only on write and read completions.
     */
    @Override
    public void onCharacteristicChanged(final BluetoothGatt gatt,
                                        final BluetoothGattCharacteristic characteristic) {

    }

    @Override
    public void onCharacteristicRead(final BluetoothGatt gatt,
                                     final BluetoothGattCharacteristic characteristic, final int status) {
        Log.d(ConnectedDeviceActivity.TAG, "OnCharacteristicRead: " + HexUtil.toHex(characteristic.getValue()) + " Status: " + status);
        // Only reads of the control characteristic matter. The comparison is by object identity
        // against the current gatt's characteristic, so a read from another connection is ignored.
        if (characteristic == host.gatt.getService(host.serviceUuid).getCharacteristic(host.controlCharUuid)) {
            // Byte 2 equal to 0 continues as a successful 0x00 write would. When ready, the upload
            // starts 500 ms later. When not ready, a reconnect is scheduled 200 ms later, and the
            // reconnect itself waits 4 s.
            if (characteristic.getValue()[2] == 0) {
                if (host.otaReady && host.updating) {
                    host.handler.postDelayed(new UploadStartRunnable(this), 500);
                } else if (!host.otaReady && host.updating) {
                    host.handler.postDelayed(new ReconnectDelayRunnable(this), 200);
                }
            }
        }

    }

    @Override
    public void onCharacteristicWrite(final BluetoothGatt gatt,
                                      final BluetoothGattCharacteristic characteristic, final int status) {
        // After a failed write of any characteristic, a dialog chosen by the status appears 3 s
        // later. During the upload, no next packet is sent.
        if (status != BluetoothGatt.GATT_SUCCESS) {

            Log.e(ConnectedDeviceActivity.TAG, "On characteristic write error: " + GattErrors.describe(status));
            host.handler.postDelayed(new CharWriteErrorPoster(this, status), 3000);
        } else {
            if (characteristic.getUuid().equals(host.controlCharUuid)) {
                // One-byte values are the commands written by sendOtaCommand.
                if (characteristic.getValue().length == 1) {
                    if (characteristic.getValue()[0] == 0) {
                        // After BEGIN: if the data characteristic was already found, the upload
                        // starts 500 ms later. Otherwise the device is reconnected, and the
                        // following discovery is expected to find it.
                        if (host.otaReady && host.updating)
                            host.handler.postDelayed(new UploadAfterWriteRunnable(this), 500);
                        else if (!host.otaReady && host.updating)
                            host.handler.post(new ReconnectAfterWriteRunnable(this));
                    }
                    // END succeeded. Success is logged and otaStarted is cleared so version checks
                    // may run again, then the finished dialog is posted.
                    if (characteristic.getValue()[0] == 3) {

                        if (host.updating) {
                            host.logSuccess(host.currentVersion, host.selectedVersion);
                            host.otaStarted = false;
                            host.handler.postDelayed(new UpdateFinishedRunnable(this), 500);
                        }
                    }
                } else if (characteristic.getValue()[0] == 0 && characteristic.getValue()[1] == 2) {
                    // A longer control value starting 0x00 0x02 is read back, and
                    // onCharacteristicRead then inspects its byte 2.
                    host.gatt.readCharacteristic(characteristic);
                }
            }

            // Data acknowledgements are counted only while the bar is visible. Each one adds
            // packetSize even for the last packet, so bytesSent passes length - 1 and END follows.
            if (characteristic.getUuid().equals(host.dataCharUuid) && host.otaProgressBar.getVisibility() == View.VISIBLE) {
                host.bytesSent += host.packetSize;
                if (host.bytesSent <= host.firmwareData.length - 1)
                    host.sendNextPacket();
                else if (host.bytesSent > host.firmwareData.length - 1)
                    host.handleOtaStep(ConnectedDeviceActivity.OtaStep.END);
            }
        }
    }

    @Override
    public void onConnectionStateChange(final BluetoothGatt gatt,
                                        final int status, final int newState) {
        super.onConnectionStateChange(gatt, status, newState);

        Log.d(ConnectedDeviceActivity.TAG, "status = " + status + " - newState = " + newState);

        // The state comes from newState alone. status is only logged.
        switch (newState) {
            case BluetoothProfile.STATE_CONNECTING:
                Log.d(ConnectedDeviceActivity.TAG, "Gatt connecting...");
                break;
            // On connect during an update with no services known, discovery starts 250 ms later
            // and a 15 s timeout is armed. discoverPending is set before either of them can run.
            case BluetoothProfile.STATE_CONNECTED:
                host.gattConnected = true;

                if (host.updating && gatt.getServices().isEmpty()) {

                    host.handler.postDelayed(new DiscoverServicesRunnable(this, gatt), 250);

                    host.discoverPending = true;

                    new Thread(new DiscoverTimeoutScheduler(this, gatt)).start();
                }
                break;
            // Clearing exitPending cancels the 5 s finish in disconnectAndFinish, and clearing
            // discoverPending disarms the discovery timeout.
            case BluetoothProfile.STATE_DISCONNECTED:
                host.gattConnected = false;
                host.discoverPending = false;
                host.exitPending = false;

                host.runOnUiThread(new DisconnectRunnable(this, gatt));

                // Releases the connection at once when no services are known, or when no update is
                // started or running. In the middle of an update it keeps the screen so the
                // reconnect can proceed.
                if (gatt != null && (gatt.getServices().isEmpty() || !host.otaStarted && !host.updating)) {
                    host.refreshDeviceCache(gatt);
                    host.releaseAndFinish(gatt);
                }
        }
    }

    @Override
    public void onDescriptorRead(final BluetoothGatt gatt,
                                 final BluetoothGattDescriptor descriptor, final int status) {

    }

    @Override
    public void onDescriptorWrite(final BluetoothGatt gatt,
                                  final BluetoothGattDescriptor descriptor, final int status) {

    }

    /**
     * Stores the negotiated MTU, which sendNextPacket turns into the packet size on its first
     * packet. For example, 247 gives 244-byte packets. A failed request disconnects and finishes 2
     * s later.
     */
    @Override
    public void onMtuChanged(final BluetoothGatt gatt, final int mtu, final int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            host.mtuSize = mtu;
            if (host.otaReady)
                host.handleOtaStep(ConnectedDeviceActivity.OtaStep.BEGIN);
        } else {
            Log.d(ConnectedDeviceActivity.TAG, "Error on mtu changes: " + status);
            host.handler.postDelayed(new MtuErrorRunnable(this), 2000);
        }
    }

    @Override
    public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {

        super.onServicesDiscovered(gatt, status);

        // A result from a gatt other than host.gatt is adopted, its cache refreshed and discovery
        // run again. Only the repeated result reaches the checks below.
        if (host.gatt != gatt) {
            host.gatt = gatt;
            host.refreshAndDiscoverServices();
        } else {
            // Any result from the current gatt ends the pending discovery, which disarms the 15 s
            // timeout check.
            host.discoverPending = false;
            if (status != BluetoothGatt.GATT_SUCCESS) {

                // On failure the status is toasted now, and the disconnect comes 2 s later.
                host.runOnUiThread(new ErrorToastRunnable(this, status));
                host.handler.postDelayed(new DiscoverErrorRunnable(this), 2000);
            } else {
                // The first successful discovery only schedules the version check, 875 ms later on
                // the UI thread, and skips the update checks.
                if (host.firstDiscovery) {
                    host.firstDiscovery = false;
                    host.handler.postDelayed(new InitialServiceCheckPoster(this), 875);
                    return;
                } else {
                    // Later discoveries look for the update service. With the data characteristic
                    // present, the device is ready for upload.
                    boolean updateReady = gatt.getService(host.serviceUuid) != null;
                    if (updateReady) {
                        BluetoothGattCharacteristic dataChar = gatt.getService(host.serviceUuid).getCharacteristic(host.dataCharUuid);
                        if (dataChar != null) {
                            host.otaReady = true;
                        } else {
                            // Without the data characteristic, and once an update has started,
                            // BEGIN's 0x00 is written again.
                            if (host.otaStarted)
                                host.sendOtaCommand((byte) 0x00);
                        }
                    }
                }
                // The MTU is requested only while the progress bar shows. requestMtu exists from
                // API 21, and its result arrives in onMtuChanged.
                if (host.otaProgressBar.getVisibility() == View.VISIBLE) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        host.gatt.requestMtu(host.mtuSize);
                    }
                }
                // A version check is scheduled after every later discovery as well.
                // checkRevisionIfIdle skips it while an update is started.
                host.handler.postDelayed(new ServiceCheckPoster(this), 875);
                // BEGIN in update mode is sent once, from onMtuChanged, so that packets take the
                // negotiated size.
            }
        }

    }
}
