package com.weltalor.nautilus.firmware;

import android.content.Context;
import android.content.Intent;

import com.weltalor.nautilus.ble.BlueToothService;

/**
 * Hands the bluetooth service to a screen's callback: start keeps the service running beyond the
 * screens bound to it, bind only binds.
 */
public final class ConnectionManager {

    private ConnectionManager() {
    }

    public static void start(BlueToothService.ServiceCallback callback) {
        Context context = callback.getContext();
        context.startService(new Intent(context, BlueToothService.class));
        bind(callback);
    }

    public static void bind(BlueToothService.ServiceCallback callback) {
        callback.bind();
    }
}
