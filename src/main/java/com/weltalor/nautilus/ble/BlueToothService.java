package com.weltalor.nautilus.ble;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

/**
 * Bound service holding the one gatt connection to the console, which outlives the search
 * screen. Gatt events go to the current GattCallbackBase, which a screen can take over.
 */
public class BlueToothService extends Service {
    private static final String TAG = "BlueToothService";
    static final long CONNECTION_TIMEOUT_MS = 10000;

    private final IBinder binder = new LocalBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private volatile GattCallbackBase callback;
    private volatile boolean connected;

    private final Runnable connectionTimeout = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "Connection timed out");
            disconnect();
            callback.onConnectionTimeout();
        }
    };

    /**
     * Tracks the connection state and hands every event to the current callback.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            handler.removeCallbacks(connectionTimeout);
            connected = status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED;
            callback.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            callback.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            callback.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            callback.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            callback.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            callback.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            callback.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            callback.onMtuChanged(gatt, mtu, status);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Connects over le; the callback is told the outcome, or onConnectionTimeout when there is
     * none in time.
     */
    public void connect(BluetoothDevice device, boolean autoConnect, GattCallbackBase callback) {
        this.callback = callback;
        connected = false;
        handler.postDelayed(connectionTimeout, CONNECTION_TIMEOUT_MS);
        gatt = device.connectGatt(this, autoConnect, gattCallback, BluetoothDevice.TRANSPORT_LE);
    }

    public void disconnect() {
        connected = false;
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    /**
     * Closes the gatt; getGatt keeps answering it.
     */
    public void close() {
        connected = false;
        if (gatt != null) {
            gatt.close();
        }
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    /**
     * Hands the connection's events to another callback, telling it first that the connection is
     * up when notifyConnected is set and it is.
     */
    public void setGattCallback(boolean notifyConnected, GattCallbackBase callback) {
        this.callback = callback;
        if (notifyConnected && connected) {
            callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        }
    }

    /**
     * Gives the bound screen the service itself.
     */
    public class LocalBinder extends Binder {
        BlueToothService getService() {
            return BlueToothService.this;
        }
    }

    /**
     * A screen's connection to the service. onServiceConnected, then onServiceReady, get the
     * service unless the callback was cancelled first.
     */
    public static class ServiceCallback implements ServiceConnection {
        private final Context context;
        private boolean bound;
        private boolean cancelled;

        public ServiceCallback(Context context) {
            this.context = context;
        }

        /**
         * Binds to the service, creating it if it is not running.
         */
        public synchronized void bind() {
            bound = context.bindService(new Intent(context, BlueToothService.class), this, Context.BIND_AUTO_CREATE);
        }

        public Context getContext() {
            return context;
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            if (!cancelled) {
                onServiceConnected(((LocalBinder) service).getService());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
        }

        protected void onServiceConnected(BlueToothService service) {
            onServiceReady(service);
        }

        protected void onServiceReady(BlueToothService service) {
        }

        /**
         * No service is handed over after this.
         */
        public void cancel() {
            cancelled = true;
            unbind();
        }

        public synchronized void unbind() {
            if (bound) {
                bound = false;
                context.unbindService(this);
            }
        }
    }
}
