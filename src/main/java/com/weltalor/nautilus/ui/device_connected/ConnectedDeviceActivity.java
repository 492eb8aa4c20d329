/*
 * Shows the connected device's firmware version, offers the firmware images bundled under
 * assets/firmware, and runs an over-the-air update over BLE. onCreate binds BlueToothService 500
 * ms after start, and GattCallback then reports discoveries that lead to checkFirmwareRevision
 * reading the 0x2A26 characteristic. A version click sends 0x00 on the control characteristic, and
 * the device is reconnected until its data characteristic appears. The MTU is then negotiated,
 * packets go out one per acknowledged write, and 0x03 ends the update. The updating, otaReady,
 * otaStarted and pending flags are shared with GattCallback and its runnables, which set them from
 * Bluetooth, timer and main threads.
 */
package com.weltalor.nautilus.ui.device_connected;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.weltalor.nautilus.R;
import com.weltalor.nautilus.data.FirmwareInfo;
import com.weltalor.nautilus.data.HexUtil;
import com.weltalor.nautilus.data.ServiceInfo;
import com.weltalor.nautilus.firmware.AppComponent;
import com.weltalor.nautilus.firmware.CharacteristicNames;
import com.weltalor.nautilus.firmware.ConnectionManager;
import com.weltalor.nautilus.firmware.FirmwareFinder;
import com.weltalor.nautilus.ble.BlueToothService;
import com.weltalor.nautilus.ble.BleDevice;
import com.weltalor.nautilus.ble.GattCallbackBase;
import com.weltalor.nautilus.ui.BaseActivity;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Implements the adapter's click listener, so a tapped version row starts the update through
 * onVersionClick.
 */
public class ConnectedDeviceActivity extends BaseActivity implements VersionAdapter.OnVersionClickListener {
    static final String TAG = ConnectedDeviceActivity.class.getSimpleName();

    /**
     * The steps handleOtaStep accepts. INIT only forwards to BEGIN. A normal update runs BEGIN (at
     * least twice, around a reconnect), then UPLOAD, then END, and DISCONNECT follows once the
     * user confirms the finished dialog.
     */
    enum OtaStep {
        INIT,
        BEGIN,
        UPLOAD,
        END,
        DISCONNECT
    }

    @BindView(R.id.txt_current_version) TextView currentVersionText;
    @BindView(R.id.txt_latest_version) TextView availableVersionText;
    @BindView(R.id.txt_already_up_to_date) TextView alreadyUpToDateText;
    @BindView(R.id.txt_latest_header) TextView latestVersionHeaderText;
    @BindView(R.id.layout_update_available) LinearLayout updateAvailableLayout;
    @BindView(R.id.layout_available_version) LinearLayout availableVersionLayout;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.recycler_view_buttons) RecyclerView recyclerView;
    @BindView(R.id.progress_bar) ProgressBar progressBar; //Used when checking version
    @BindView(R.id.layout_ota) LinearLayout otaLayout; //Shown when firmware is updating
    @BindView(R.id.progress_ota) ProgressBar otaProgressBar;
    @BindView(R.id.txt_time_remaining) TextView timeRemainingText;
    @BindView(R.id.txt_cancel) TextView cancelOta;
    @BindView(R.id.txt_ota_instructions) TextView otaTips;
    /**
     * Connection used for every update read and write. reconnectAfter replaces it with a new
     * connection, and onServicesDiscovered replaces it when a different BluetoothGatt reports.
     */
    BluetoothGatt gatt;
    private BlueToothService bluetoothService;
    String firmwareFileName;
    boolean gattConnected;

    /**
     * The update service and its two characteristics. The control characteristic receives one-byte
     * commands: BEGIN writes 0x00 and END writes 0x03. The data characteristic receives firmware
     * packets.
     */
    UUID serviceUuid = UUID.fromString("1d14d6ee-fd63-4fa1-bfa4-8f47b42119f0");
    UUID controlCharUuid = UUID.fromString("f7bf3564-fb6d-4e53-88a4-5e37e0326063");
    UUID dataCharUuid = UUID.fromString("984227f3-34fc-4045-a5d0-2c581f81a153");

    /**
     * Binding to BlueToothService. reconnectAfter replaces it, and onDestroy, onResume and
     * releaseAndFinish unbind it.
     */
    private BlueToothService.ServiceCallback serviceConnector;
    private String deviceName = "";
    private BluetoothDevice device = null;


    /**
     * serviceBound turns true on the first service connection. exitPending lets a disconnect
     * callback cancel the 5-second finish in disconnectAndFinish. discoverPending marks a
     * discovery that the 15-second check may abort. disconnectPending gates DisconnectRunnable.
     * firstDiscovery separates the first discovery, which only checks the version, from the
     * discoveries that follow.
     */
    boolean serviceBound = false;
    boolean exitPending = false;
    boolean discoverPending = false;
    boolean disconnectPending = false;
    boolean firstDiscovery = true;
    boolean otaInProgress = false;

    /**
     * readBuffer holds the value of the revision characteristic, and readOffset is the cursor that
     * readField advances through it. Both are reset before each parse.
     */
    private byte[] readBuffer;
    private int readOffset = 0;
    /**
     * bytesSent grows by packetSize on each acknowledged data write. packetSize is fixed on the
     * first packet from mtuSize, which starts at 247 and is replaced by the negotiated MTU.
     * startTime marks the first packet for the rate estimate.
     */
    int bytesSent = 0;
    int mtuSize = 247;
    int packetSize = 0;
    long startTime = 0;

    /**
     * otaReady turns true once a discovery finds the data characteristic, and turns false after
     * END is queued or on cancel. otaStarted is set by a version click and stops the version
     * checks until success or DISCONNECT clears it. updating is true from the click until
     * DISCONNECT or cancel.
     */
    boolean otaReady = false;
    boolean otaStarted = false;
    String currentVersion;
    String selectedVersion;
    boolean updating = false;

    /**
     * Created in onCreate on the main thread, so everything posted to it runs there, including
     * GattCallback's delayed steps.
     */
    Handler handler;
    ArrayList<String> tips;

    VersionAdapter versionAdapter;

    // Reacts to the Bluetooth adapter being turned off or on
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            // ERROR is the fallback when the extra is missing. It matches neither case below, so
            // nothing happens.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Toast.makeText(context, getString(R.string.turn_on_bluetooth), Toast.LENGTH_LONG).show();
                        // The disconnected dialog is raised only while an update is running.
                        // Otherwise the toast is all the user sees.
                        if (updating)
                            showDisconnectedError();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Toast.makeText(context, R.string.bluetooth_is_on, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    };
    /**
     * A single callback instance holds this activity as its host. onServiceConnected installs it
     * on the service's connection, and reconnectAfter passes it to connectGatt.
     */
    private GattCallbackBase gattCallback = new GattCallback(this);

    /**
     * Only the device name travels in the intent, with null turned into an empty string. The
     * activity gets its connection from BlueToothService once it is bound.
     */
    public static void launch(final Context context, BleDevice device) {
        Intent intent = new Intent(context, ConnectedDeviceActivity.class);
        String name = device.getName() == null ? "" : device.getName();
        intent.putExtra("device-name", name);
        context.startActivity(intent);
    }

    /**
     * Shown 500 ms after the 0x03 write succeeds. OK runs DISCONNECT, which clears the update
     * flags and then closes the connection.
     */
    final void showUpdateFinished() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        final AlertDialog dialog = dialogBuilder.create();
        dialog.setTitle(getString(R.string.update_finished));
        dialog.setMessage(getString(R.string.device_will_restart));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progressBar.setVisibility(View.VISIBLE);
                        handleOtaStep(OtaStep.DISCONNECT);
                    }
                });
        dialog.show();
    }

    /**
     * OK sends END first when the device was ready and an update was running, then disconnects and
     * finishes in either case.
     */
    final void showDisconnectedError() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        final AlertDialog dialog = dialogBuilder.create();
        dialog.setTitle(getString(R.string.error_disconnected_from_console));
        dialog.setMessage(getString(R.string.try_again));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progressBar.setVisibility(View.VISIBLE);
                        if (otaReady && updating)
                            handleOtaStep(OtaStep.END);
                        disconnectAndFinish(gatt);
                    }
                });
        dialog.show();
    }

    /**
     * Resets the bar and the time text, then swaps the update-available panel for the progress
     * panel and retitles the header.
     */
    private void showOtaProgress() {
        otaProgressBar.setProgress(0);
        timeRemainingText.setText("");
        otaLayout.setVisibility(View.VISIBLE);
        availableVersionLayout.setVisibility(View.VISIBLE);
        updateAvailableLayout.setVisibility(View.GONE);
        latestVersionHeaderText.setText(R.string.update_in_progress);
    }

    /**
     * Brings back the version list panel and hides the progress panel. CharWriteErrorRunnable uses
     * it after a write fails with status 1.
     */
    final void showFirmwareAvailable() {
        otaLayout.setVisibility(View.GONE);
        availableVersionLayout.setVisibility(View.VISIBLE);
        updateAvailableLayout.setVisibility(View.VISIBLE);
        latestVersionHeaderText.setText(getString(R.string.header_available_firmware));
    }

    /**
     * The dialog is information only. OK dismisses it and leaves the connection and the flags
     * untouched.
     */
    final void showWorkoutInProgress() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        final AlertDialog dialog = dialogBuilder.create();
        dialog.setTitle(getString(R.string.workout_in_progress));
        dialog.setMessage(getString(R.string.return_screen_to_welcome));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Drops the connection and opens a new one to the same device after howLong ms. The device is
     * remembered, and the service connection and gatt are disconnected now. At 400 ms the gatt is
     * closed and the service unbound. At howLong a fresh ServiceCallback binds and calls
     * connectGatt with the same gattCallback. Both tasks share one Timer thread. With the 4000
     * used by the callers, the close and unbind run well before the rebind.
     */
    void reconnectAfter(long howLong) {
        final Timer timer = new Timer();
        // Taken before disconnecting, so that the new connection targets the same device.
        device = gatt.getDevice();

        if (bluetoothService.isConnected()) {
            bluetoothService.disconnect();
            bluetoothService.close();
        }
        gatt.disconnect();

        timer.schedule(new TimerTask() {
                           @Override
                           public void run() {
                               // Closes whatever gatt holds at 400 ms. The new connection is only
                               // stored later, in onServiceConnected.
                               gatt.close();
                               serviceConnector.unbind();
                           }
                       },
                400);
        timer.schedule(new TimerTask() {
                           @Override
                           public void run() {

                               serviceConnector = new BlueToothService.ServiceCallback(getApplicationContext()) {
                                   @Override
                                   protected void onServiceConnected(BlueToothService ser) {
                                       // From API 23 the overload with TRANSPORT_LE forces a
                                       // low-energy link. Older versions use the plain overload.
                                       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                           gatt = device.connectGatt(getApplicationContext(), false, gattCallback, BluetoothDevice.TRANSPORT_LE);
                                       } else {
                                           gatt = device.connectGatt(getApplicationContext(), false, gattCallback);
                                       }
                                   }
                               };
                               ConnectionManager.bind(serviceConnector);
                           }
                       },
                howLong);
    }

    /**
     * Starts an asynchronous read but does not wait for onCharacteristicRead. After a fixed 700 ms
     * it takes the characteristic's stored value and parses it. If the read has not finished by
     * then, the earlier value, or null, is parsed instead. info is non-null here, because a 0x2A26
     * match needs a known FirmwareInfo.
     */
    private void readCharacteristicInfo(final BluetoothGattCharacteristic characteristic, final FirmwareInfo info) {
        gatt.readCharacteristic(characteristic);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                readOffset = 0;
                readBuffer = characteristic.getValue();
                applyFirmwareInfo(info);
            }
        }, 700);
    }

    /**
     * Reads each field of info from readBuffer in order, each read advancing readOffset. For each
     * field it posts a UI update that formats the value as the current version and lists bundled
     * firmware for it. With several fields, the last value is the one left on screen. If any field
     * fails, the device is marked as needing an update and firmware is listed for an empty
     * version.
     */
    private void applyFirmwareInfo(final FirmwareInfo info) {
        for (int i = 0; i < info.getFields().size(); i++) {
            try {
                // A fixed-size field that runs past the buffer end throws out of readField, and
                // the failure lands in the catch below.
                final String version = readField(info.getFields().get(i).getName());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String fmtVersion = FirmwareFinder.formatName(version);
                        currentVersion = fmtVersion;
                        showCurrentVersion(fmtVersion);
                        ArrayList<String> list = FirmwareFinder.listFirmware(getApplicationContext(), version, deviceName);
                        showAvailableVersions(list);
                    }
                });
            } catch (Exception e) {
                // The bricked string is stored for the start, cancel and success logs, while the
                // screen shows update-needed.
                currentVersion = getString(R.string.bricked);
                showCurrentVersion(getString(R.string.update_needed));
                ArrayList<String> list = FirmwareFinder.listFirmware(getApplicationContext(), "", deviceName);
                showAvailableVersions(list);
                Log.e(TAG, getString(R.string.error_firmware_version), e);
                Toast.makeText(this, R.string.error_firmware_version, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Dispatches one update step. BEGIN and END only write a control command. What follows them is
     * triggered by GattCallback's write and read callbacks, not by this method.
     */
    void handleOtaStep(OtaStep otaStep) {
        boolean ok;
        switch (otaStep) {
            case INIT:
                handleOtaStep(OtaStep.BEGIN);
                break;
            case BEGIN:
                otaProgressBar.setProgress(0);
                otaInProgress = true;
                // The write callback for 0x00 either reconnects, while otaReady is false, or
                // starts UPLOAD 500 ms later once it is true.
                ok = sendOtaCommand((byte) 0x00);
                Log.d(TAG, "BLE Beginning OTA process: " + ok);
                break;
            case UPLOAD:
                // UPLOAD needs the service and the data characteristic from the latest discovery.
                // If either is missing, this step does nothing.
                if (gatt.getService(serviceUuid) != null) {
                    BluetoothGattCharacteristic dataChar = gatt.getService(serviceUuid).getCharacteristic(dataCharUuid);
                    if (dataChar != null) {
                        dataChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                        InputStream is = null;
                        byte[] buffer = null;
                        // On any failure buffer stays null, and that null is stored in
                        // firmwareData.
                        try {
                            is = getAssets().open("firmware/" + firmwareFileName);
                            byte[] data = new byte[is.available()];
                            is.read(data);
                            is.close();
                            buffer = data;
                        } catch (Exception e) {
                            Log.e(TAG, "Couldn't open file: " + e);
                        }
                        firmwareData = buffer;

                        // Only the first packet is sent from this thread. Each later packet is
                        // sent from onCharacteristicWrite after the previous write is
                        // acknowledged, so one data write is in flight at a time.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                               sendNextPacket();
                            }
                        }).start();

                    }
                }
                break;
            case END:
                // Commit the update on the control characteristic after a short delay
                Log.d(TAG, "OTA ended");
                // otaReady is cleared once the 0x03 write is queued. A later cancel or disconnect
                // dialog therefore does not send END again.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendOtaCommand((byte) 0x03);
                        otaReady = false;
                    }
                }, 500);
                break;
            // All three update flags are cleared before closing. The disconnect callback then sees
            // an idle session and releases the connection and finishes.
            case DISCONNECT:
                otaInProgress = false;
                updating = false;
                otaStarted = false;
                disconnectAndFinish(gatt);
                break;
        }
    }

    /**
     * Returns true once the characteristic is found and the write is requested. The device's
     * answer arrives in onCharacteristicWrite. Returns false, after logging, when the service or
     * characteristic is absent.
     */
    boolean sendOtaCommand(byte b) {
        if (gatt.getService(serviceUuid) != null) {
            BluetoothGattCharacteristic chara = gatt.getService(serviceUuid).getCharacteristic(controlCharUuid);
            if (chara != null) {
                chara.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                chara.setValue(new byte[]{b});
                gatt.writeCharacteristic(chara);
                return true;
            } else
                Log.e(TAG, "Ota characteristic is null");
        } else
            Log.e(TAG, "Service is null");
        return false;
    }

    /**
     * Consumes the next field at readOffset. A null buffer yields an empty string and moves
     * nothing.
     */
    private String readField(String name) {
        String str = "";
        if (readBuffer == null)
            return "";
        // A nonzero size from AppComponent means a fixed-length field.
        int size = AppComponent.getInstance().getFieldSize(name);
        // The bytes become their unsigned decimal values joined together, so the bytes 1, 0 and 12
        // give "1012", and 0xC8 adds "200" because of & 0xFF.
        if (size != 0) {
            for (int i = readOffset; i < readOffset + size; i++)
                str += readBuffer[i] & 0xFF;
            readOffset += size;
        } else {
            // With size 0 the field takes the rest of the buffer. reg-cert-data-list becomes 0x
            // followed by hex with the spaces removed. Any other name is decoded as a string in
            // the platform charset.
            if (name.equalsIgnoreCase("reg-cert-data-list")) {
                str = ("0x" + HexUtil.toHex(Arrays.copyOfRange(readBuffer, readOffset, readBuffer.length))).replace(" ", "");
            } else {
                str = new String(Arrays.copyOfRange(readBuffer, readOffset, readBuffer.length));
            }
            // readOffset moves past the buffer end, so a variable-size field must be the last one
            // read. Any later read throws into applyFirmwareInfo's catch.
            readOffset += readBuffer.length;
        }
        return str;
    }

    /**
     * Calls BluetoothGatt's hidden refresh method by reflection, which clears the platform's
     * cached services before a new discovery. Any failure, including a missing method, is only
     * logged.
     */
    void refreshDeviceCache(BluetoothGatt gatt) {
        try {
            Method refresh = gatt.getClass().getMethod("refresh");
            if (refresh != null) {
                boolean success = (Boolean) refresh.invoke(gatt);
                Log.d(TAG, "Refreshed device cache: " + success);
            }
        } catch (Exception e) {
            Log.e(TAG, getString(R.string.error_refreshing_device));
        }
    }

    /**
     * A null or empty list means no firmware is offered, so only the up-to-date text shows.
     * Otherwise the first entry is shown as the available version, and the whole list goes to the
     * adapter.
     */
    private void showAvailableVersions(ArrayList<String> list) {
        if (list == null || list.size() == 0) {
            updateAvailableLayout.setVisibility(View.GONE);
            availableVersionLayout.setVisibility(View.GONE);
            alreadyUpToDateText.setVisibility(View.VISIBLE);
        } else {
            updateAvailableLayout.setVisibility(View.VISIBLE);
            availableVersionLayout.setVisibility(View.VISIBLE);
            alreadyUpToDateText.setVisibility(View.GONE);
            availableVersionText.setText(String.format("%s%s", getString(R.string.firmware_version), list.get(0)));
            versionAdapter.setVersions(list);
            versionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Also hides the spinner, so each call marks the end of a version check.
     */
    private void showCurrentVersion(String currentVersion) {
        progressBar.setVisibility(View.GONE);
        currentVersionText.setText(String.format("%s%s", getString(R.string.firmware_version), currentVersion));
    }

    /**
     * After 8 seconds shows tip number tip, then schedules the next one, wrapping to 0 past the
     * end. This repeats for as long as updating stays true. With four tips and a start of 1, the
     * order is 1, 2, 3, 0, 1 and so on.
     */
    private void scheduleTip(final int tip) {
        int t = tip;
        if (tip >= tips.size())
            t = 0;
        final int finalTip = t;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (updating) {
                    otaTips.setText(tips.get(finalTip));
                    scheduleTip(finalTip + 1);
                }
            }
        }, 8000);
    }

    private ArrayList<String> loadOtaTips() {
        String tip1 = getString(R.string.ota_tip1);
        String tip2 = getString(R.string.ota_tip2);
        String tip3 = getString(R.string.ota_tip3);
        String tip4 = getString(R.string.ota_tip4);
        ArrayList<String> tips = new ArrayList<>();
        tips.add(tip1);
        tips.add(tip2);
        tips.add(tip3);
        tips.add(tip4);
        return tips;
    }

    /**
     * The adapter receives this activity both as its context and as its click listener.
     */
    private void setupVersionList() {
        versionAdapter = new VersionAdapter(this, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(versionAdapter);
    }

    /**
     * Walks every characteristic of every discovered service and reads the one whose short form is
     * 0x2A26, the standard Firmware Revision String, unless an update is running. Only
     * characteristics that AppComponent knows can match, because unknown ones keep their full UUID
     * string. When nothing matched and no update is ready or running, the device is shown as
     * needing an update and all bundled firmware for an empty version is offered.
     */
    private void checkFirmwareRevision() {
        List<BluetoothGattService> services = gatt.getServices();
        boolean foundRevisionChar = false;
        for (int serviceIndex = 0; serviceIndex < services.size(); serviceIndex++) {
            UUID uuid = services.get(serviceIndex).getUuid();
            ServiceInfo service = AppComponent.getInstance().findService(uuid);
            BluetoothGattService serv = services.get(serviceIndex);
            if (service != null) {
                // For a recognised service, the gatt is asked again by AppComponent's UUID.
                // Otherwise the listed service object is used as it is.
                serv = gatt.getService(service.getUuid());
            }
            List<BluetoothGattCharacteristic> characteristics = serv.getCharacteristics();
            for (BluetoothGattCharacteristic characteristic : characteristics) {
                FirmwareInfo info = AppComponent.getInstance().findCharacteristic(characteristic.getUuid());
                String charUuid;
                if (info != null) {
                    charUuid = CharacteristicNames.toShortForm(info.getUuid());
                } else {
                    charUuid = characteristic.getUuid().toString();
                }
                if (charUuid.equals("0x2A26") && !updating) {
                    foundRevisionChar = true;
                    readCharacteristicInfo(characteristic, info);
                }
            }
        }
        if (!foundRevisionChar && !otaReady && !updating) {
            currentVersion = getString(R.string.bricked);
            showCurrentVersion(getString(R.string.update_needed));
            ArrayList<String> list = FirmwareFinder.listFirmware(getApplicationContext(), "", deviceName);
            showAvailableVersions(list);
        }
    }

    /**
     * Target of both delayed service checks. It does nothing from a version click until success or
     * DISCONNECT clears otaStarted.
     */
    final void checkRevisionIfIdle() {
        if (!otaStarted) {
            checkFirmwareRevision();
        }
    }

    /**
     * The whole image loaded by UPLOAD. sendNextPacket, GattCallback and ProgressUiUpdate all read
     * it.
     */
    byte[] firmwareData;
    /**
     * Builds and writes the packet that starts at bytesSent. The end test uses length - 1. With a
     * 1000-byte image and 240-byte packets, packets start at 0, 240, 480 and 720, then the one at
     * 960 is last, because 960 + 240 > 999, and it carries 40 bytes.
     */
    final void sendNextPacket() {
        byte[] packet;
        float progress;
        int i = 0;

        // The size is fixed only on the first packet, from the MTU at that moment. 247 gives 244,
        // an MTU of 23 gives 20, and 185 steps through 182 and 181 to 180.
        if (bytesSent == 0) {
            do {
                packetSize = mtuSize - 3 - i;  // MTU minus 3 bytes, rounded down to a multiple of 4
                i++;
            } while (packetSize % 4 != 0);
        }
        i = 0;

        // Taken when a full packet would reach index length - 1 or beyond.
        if (bytesSent + packetSize > firmwareData.length - 1) {

            int newSize = firmwareData.length - bytesSent;
            int toAdd = 0;

            // Pad the last packet to a multiple of 4 bytes, filling with 0xFF
            do {
                // toAdd grows each pass, so remaining byte counts are raised by 0, then 1, then 2
                // and so on. 41 becomes 41, 42, 44, and 42 becomes 42, 43, 45, 48. The extra bytes
                // are filled with 0xFF below.
                newSize += toAdd;
                toAdd++;

            } while (newSize % 4 != 0);

            packet = new byte[newSize];

            for (int index = bytesSent; index < bytesSent + newSize; index++) {

                if (firmwareData.length - 1 < index)
                    packet[i] = (byte)0xFF;
                else
                    packet[i] = firmwareData[index];
                i++;
            }

            // Measured against length - 1, so the last packet reports a little over 100. For
            // example, 1000 / 999 gives 100.1.
            progress = ((float) (bytesSent + newSize) / (firmwareData.length - 1) * 100f);
            Log.d(TAG, "last: " + bytesSent + " / " + (bytesSent + newSize) + " : " + HexUtil.toHex(packet));

        } else {


            packet = new byte[packetSize];
            for (int index = bytesSent; index < bytesSent + packetSize; index++) {
                packet[i] = firmwareData[index];
                i++;
            }
            progress = ((float) (bytesSent + packetSize) / (firmwareData.length - 1) * 100f);
            Log.d(TAG, "pack: " + bytesSent + " / " + (bytesSent + packetSize) + " : " + HexUtil.toHex(packet));

        }

        // Requires the service and the data characteristic of the current connection on every
        // packet.
        BluetoothGattCharacteristic dataChar = gatt.getService(serviceUuid).getCharacteristic(dataCharUuid);
        dataChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        dataChar.setValue(packet);
        gatt.writeCharacteristic(dataChar);

        // The rate is in bits per millisecond: 48000 bytes sent in 4000 ms gives 96. On the first
        // packet bytesSent is 0, so no report is posted and startTime is set instead.
        long milliseconds = System.currentTimeMillis() - startTime;
        float bps = ((float) bytesSent * 8) / ((float) milliseconds);

        if (bytesSent > 0) {
            // Posted through the main-thread handler, because this method runs on the upload
            // thread or on a Bluetooth callback thread.
            handler.post(new ProgressUpdate(this, progress, bps));
        } else {
            startTime = System.currentTimeMillis();
        }
    }

    /**
     * Clears the cache and rediscovers on the activity's own gatt, falling back to the service's
     * connection when the activity has none. onServicesDiscovered calls this after adopting a new
     * gatt, so the next result comes from the adopted gatt and passes its identity check.
     */
    final void refreshAndDiscoverServices() {
        if (gatt != null && gatt.getDevice() != null) {
            refreshDeviceCache(gatt);
            gatt.discoverServices();
        } else if (bluetoothService != null && bluetoothService.getGatt() != null) {
            bluetoothService.getGatt().discoverServices();
        }
    }

    /**
     * Yes logs the cancel, runs DISCONNECT, then clears updating and otaReady. No only dismisses.
     * Back and up reach this whenever updating is true, and the cancel text reaches it only when
     * otaReady is also true.
     */
    private void showCancelDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        final AlertDialog dialog = dialogBuilder.create();
        dialog.setTitle(getString(R.string.cancel_update_title));
        dialog.setMessage(getString(R.string.console_will_not_function));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logCancel(currentVersion, selectedVersion);
                        handleOtaStep(OtaStep.DISCONNECT);
                        updating = false;
                        otaReady = false;
                    }
                });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * With a gatt and a device: at 200 ms the gatt is disconnected and closed and the service
     * disconnected. At 300 ms the remembered device is asked for a fresh SDP UUID fetch. After 5 s
     * the screen finishes, unless a STATE_DISCONNECTED callback has cleared exitPending, in which
     * case the callback's own release path finishes it. Without a gatt or a device, the screen
     * finishes at once.
     */
    public void disconnectAndFinish(final BluetoothGatt gatt) {
        final Timer timer = new Timer();
        if (gatt != null && gatt.getDevice() != null) {
            timer.schedule(new TimerTask() {
                               @Override
                               public void run() {
                                   if (gatt.getDevice() != null)
                                       ConnectedDeviceActivity.this.device = gatt.getDevice();
                                   gatt.disconnect();
                                   gatt.close();

                                   bluetoothService.disconnect();
                               }
                           },
                    200);
            timer.schedule(new TimerTask() {
                               @Override
                               public void run() {
                                   // device was set by the 200 ms task or earlier by
                                   // reconnectAfter. fetchUuidsWithSdp asks the system to refresh
                                   // the device's service UUIDs.
                                   device.fetchUuidsWithSdp();
                               }
                           },
                    300);
            exitPending = true;
            // The 5-second wait is posted from a new thread onto the main-thread handler, so
            // finish runs on the main thread.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (exitPending) {
                                finish();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ConnectedDeviceActivity.this, "Disconnecting device", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    }, 5000);
                }
            };
            new Thread(runnable).start();
        } else
            finish();
    }

    /**
     * Starts an update for the tapped version and shows the progress panel. Unless the device is
     * already ready, it sets updating and otaStarted, sends BEGIN and starts the tips from the
     * second one.
     */
    @Override
    public void onVersionClick(String firmware) {
        availableVersionText.setText(String.format("%s%s", getString(R.string.firmware_version), firmware));
        selectedVersion = firmware;
        logStart(currentVersion, firmware);
        showOtaProgress();
        try {
            String[] files = getAssets().list("firmware");
            for (String file : files) {
                // A substring match. When several asset names contain the version, the last one
                // listed is used. When none do, firmwareFileName keeps its earlier value.
                if (file.contains(firmware)) {
                    firmwareFileName = file;
                    Log.d(TAG, "Selected version: " + firmwareFileName);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Error getting firmware file name");
        }
        if (!otaReady) {
            updating = true;
            otaStarted = true;
            handleOtaStep(OtaStep.BEGIN);
            scheduleTip(1);
        }
    }

    /**
     * Closes both gatt handles and the service, unbinds, and clears disconnectPending. After 1 s
     * it nulls gatt, bluetoothService and serviceConnector and finishes. A toast warns the user
     * when an update step was in progress.
     */
    public void releaseAndFinish(BluetoothGatt gatt) {
        if (otaInProgress) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ConnectedDeviceActivity.this, R.string.error_unexpected, Toast.LENGTH_LONG).show();
                }
            });
        }
        gatt.close();
        bluetoothService.getGatt().close();
        bluetoothService.close();
        if (serviceConnector != null)
            serviceConnector.unbind();
        disconnectPending = false;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ConnectedDeviceActivity.this.gatt = null;
                ConnectedDeviceActivity.this.bluetoothService = null;
                ConnectedDeviceActivity.this.serviceConnector = null;
                finish();
            }
        }, 1000);
    }

    /**
     * Cancel acts only once the device is ready for upload during an update. Earlier taps are
     * ignored.
     */
    @OnClick(R.id.txt_cancel)
    public void cancelOnClick() {
        if (updating && otaReady) {
            showCancelDialog();
        }
    }

    /**
     * While updating, back asks for confirmation instead of leaving. onOptionsItemSelected routes
     * the toolbar's up button here as well.
     */
    @Override
    public void onBackPressed() {
        if (updating) {
            showCancelDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connected_device);
        ButterKnife.bind(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Null when the activity was started without launch's extra. launch always puts a non-null
        // name.
        deviceName = getIntent().getStringExtra("device-name");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupVersionList();
        progressBar.setVisibility(View.VISIBLE);
        handler = new Handler();
        tips = loadOtaTips();
        // When the service connects with no active connection, the screen finishes. gatt is still
        // null at that point, so disconnectAndFinish finishes at once. Otherwise discovery starts
        // on the service's gatt and gattCallback is installed. Because the activity's gatt is
        // still null, the first discovery result is adopted and discovery is run again.
        serviceConnector = new BlueToothService.ServiceCallback(this) {
            @Override
            protected void onServiceConnected(BlueToothService service) {
                serviceBound = true;
                bluetoothService = service;

                if (!bluetoothService.isConnected()) {
                    Toast.makeText(ConnectedDeviceActivity.this, "Connection failed", Toast.LENGTH_LONG).show();
                    disconnectAndFinish(gatt);
                    return;
                }
                bluetoothService.getGatt().discoverServices();
                bluetoothService.setGattCallback(true, gattCallback);
            }
        };
        // The post already runs on the main thread, so the runOnUiThread inside it runs
        // immediately, 500 ms after onCreate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ConnectionManager.bind(serviceConnector);
                    }
                });
            }
        }, 500);
        final IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Unregistered in onDestroy, where a failure is only logged.
        registerReceiver(bluetoothStateReceiver, filter);
    }


    /**
     * Disconnects and unbinds the service without closing gatt. It only drops the reference.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(bluetoothStateReceiver);
        } catch (Exception e) {
            Log.e(TAG, String.format(getString(R.string.error_unregistering_receiver),
                    e));
        }
        if (bluetoothService != null)
            bluetoothService.disconnect();
        try {
            if (serviceConnector != null)
                serviceConnector.unbind();
        } catch (Exception e) {
            Log.e(TAG, String.format(getString(R.string.error_unbinding_bluetooth),
                    e));
        }

        if (gatt != null) {
            gatt = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The condition reads as (bound and service gone) or (service present but not connected).
     * Either case tells the user and unbinds, but the screen stays open.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (serviceBound && bluetoothService == null || bluetoothService != null && !bluetoothService.isConnected()) {
            Toast.makeText(this, String.format(getString(R.string.error_connecting_to_device), deviceName), Toast.LENGTH_LONG).show();
            // The service is disconnected only when the activity also holds a gatt.
            if (gatt != null)
                if (bluetoothService != null) {
                    bluetoothService.disconnect();
                }
            if (serviceConnector != null)
                serviceConnector.unbind();
        }
    }

}
