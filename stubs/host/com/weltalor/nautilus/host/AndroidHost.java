// Stand-in for the parts of the Android system that Robolectric leaves to its caller: Bluetooth,
// location and permission settings, the bound Bluetooth service, and starting the activity that
// another one asked for. Used by the launcher and the tests.
package com.weltalor.nautilus.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.weltalor.nautilus.ble.BlueToothService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Sets up the device the app runs on and plays the system's part between activities.
 */
public final class AndroidHost {

    private AndroidHost() {
    }

    /**
     * Turns Bluetooth and location on or off, grants the location permission or not, and creates
     * the Bluetooth service so that binding to it hands it over.
     */
    public static void setUp(boolean bluetoothOn, boolean locationOn, boolean permissionGranted) {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
        Settings.Secure.putInt(application.getContentResolver(), Settings.Secure.LOCATION_MODE,
                locationOn ? Settings.Secure.LOCATION_MODE_HIGH_ACCURACY : Settings.Secure.LOCATION_MODE_OFF);
        if (permissionGranted) {
            shadowOf(application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        BlueToothService service = Robolectric.buildService(BlueToothService.class).create().get();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, BlueToothService.class), service.onBind(null));
    }

    /**
     * Starts and shows the activity that the given one last asked for, pausing the given one.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> startNext(ActivityController<? extends Activity> from) {
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        if (!from.get().isFinishing()) {
            from.pause().stop();
        }
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets the app run for a while: the main looper's clock advances with real time, so that the
     * app's timers and threads keep their places among its posted work.
     */
    public static void run(long millis) {
        for (long passed = 0; passed < millis; passed += 20) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
