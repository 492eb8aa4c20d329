package com.weltalor.nautilus.ui.device_search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weltalor.nautilus.R;
import com.weltalor.nautilus.host.AndroidHost;
import com.weltalor.nautilus.host.ConsoleStandIn;
import com.weltalor.nautilus.ui.device_connected.ConnectedDeviceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class DeviceSearchActivityTest {

    /**
     * Advances Robolectric's main-looper clock and runs whatever falls due, without sleeping, so a
     * 12500 ms scan passes instantly.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * A hidden view reads as the empty string, so asserting a text also asserts that the view is
     * shown.
     */
    private static String text(DeviceSearchActivity screen, int id) {
        TextView view = screen.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /**
     * Collects only the rows currently laid out; the TreeSet makes the comparison ignore row order
     * and merge equal names.
     */
    private static TreeSet<String> rows(DeviceSearchActivity screen) {
        RecyclerView list = screen.findViewById(R.id.list_console);
        TreeSet<String> rows = new TreeSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.device_name)).getText().toString());
        }
        return rows;
    }

    private static void tap(DeviceSearchActivity screen, String row) {
        RecyclerView list = screen.findViewById(R.id.list_console);
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i).findViewById(R.id.card_view);
            if (((TextView) card.findViewById(R.id.device_name)).getText().toString().equals(row)) {
                card.performClick();
            }
        }
        idle(100);
    }

    @Test
    public void listsConsolesInRangeAfterTheScanAndRefreshScansAgain() {
        AndroidHost.setUp(true, true, true);
        new ConsoleStandIn("SCH230", "00:11:22:33:44:55", "1.9");
        new ConsoleStandIn("SCH 570E", "00:11:22:33:44:66", "1.9");
        ConsoleStandIn.advertise("AppLoader", "00:11:22:33:44:77");
        ConsoleStandIn.advertise("Speaker 430", "00:11:22:33:44:88");
        DeviceSearchActivity screen = Robolectric.buildActivity(DeviceSearchActivity.class).setup().get();
        assertEquals("Searching for console…", text(screen, R.id.txt_heading));

        idle(12500);
        assertEquals("Select console", text(screen, R.id.txt_heading));
        // The rows expected here: SCH230 and SCH 570E become Bike and Elliptical, AppLoader shows
        // only as SCH, Speaker 430 does not appear, and each row ends with the last three address
        // bytes.
        assertEquals(new TreeSet<>(Arrays.asList("SCH Bike 33:44:55", "SCH Elliptical 33:44:66", "SCH 33:44:77")), rows(screen));
        RecyclerView list = screen.findViewById(R.id.list_console);
        assertTrue(((DeviceSearchListAdapter.ViewHolder) list.getChildViewHolder(list.getChildAt(0))).device.discoverable);

        screen.findViewById(R.id.btn_refresh).performClick();
        assertEquals("Searching for console…", text(screen, R.id.txt_heading));
        idle(6000);
        // A second refresh 6000 ms into the first search: 12000 ms after the first click the
        // heading still reads searching, so the test expects the second click to restart the wait.
        screen.findViewById(R.id.btn_refresh).performClick();
        idle(6000);
        assertEquals("Searching for console…", text(screen, R.id.txt_heading));
        idle(6500);
        assertEquals(3, rows(screen).size());

        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void noConsoleInRangeShowsNoDevicesFound() {
        AndroidHost.setUp(true, true, true);
        ConsoleStandIn.advertise("Speaker", "00:11:22:33:44:88");
        DeviceSearchActivity screen = Robolectric.buildActivity(DeviceSearchActivity.class).setup().get();
        idle(12500);
        assertEquals("No devices found", text(screen, R.id.txt_heading));
        assertEquals("Make sure the console is on, then try refreshing.", text(screen, R.id.txt_status));
    }

    @Test
    public void bluetoothOffAsksToEnableItAndScansOnceItIsOn() {
        // Bluetooth starts off; the console is placed only after the button turns it on, since
        // advertising needs an enabled adapter.
        AndroidHost.setUp(false, true, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        DeviceSearchActivity screen = Robolectric.buildActivity(DeviceSearchActivity.class).setup().get();
        assertEquals("Bluetooth must be enabled to find your console.", text(screen, R.id.txt_status));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_enabled_bluetooth).getVisibility());

        screen.findViewById(R.id.btn_enabled_bluetooth).performClick();
        assertTrue(adapter.isEnabled());
        new ConsoleStandIn("SCH230", "00:11:22:33:44:55", "1.9");
        // The test sends the state broadcast itself; turning the shadow adapter on does not send
        // it.
        screen.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle(12500);
        assertEquals(new TreeSet<>(Arrays.asList("SCH Bike 33:44:55")), rows(screen));

        // Turning Bluetooth off in the middle of use is expected to raise a toast and show the
        // enable button again.
        shadowOf(adapter).setEnabled(false);
        screen.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idle(100);
        assertEquals("Enable Bluetooth", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_enabled_bluetooth).getVisibility());
    }

    @Test
    public void locationOffOpensTheLocationSettings() {
        AndroidHost.setUp(true, false, true);
        DeviceSearchActivity screen = Robolectric.buildActivity(DeviceSearchActivity.class).setup().get();
        assertEquals("Location services must be enabled to find your console.", text(screen, R.id.txt_status));

        screen.findViewById(R.id.btn_enabled_location).performClick();
        // The screen is expected to open the system location settings, not to turn location on.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void refusedPermissionAsksForItAndAGrantedOneSearches() {
        AndroidHost.setUp(true, true, false);
        new ConsoleStandIn("SCH230", "00:11:22:33:44:55", "1.9");
        ActivityController<DeviceSearchActivity> controller = Robolectric.buildActivity(DeviceSearchActivity.class).setup();
        DeviceSearchActivity screen = controller.get();
        String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION};

        // The result callback is called directly with a denial, since Robolectric shows no
        // permission dialog.
        screen.onRequestPermissionsResult(50, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Allow the location permission to search for your console.", text(screen, R.id.txt_status));

        // The shadow grant must come before the granted result, and the pause and resume then let
        // the screen search again.
        shadowOf(screen.getApplication()).grantPermissions(permissions);
        screen.onRequestPermissionsResult(50, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        controller.pause().resume();
        idle(12500);
        assertEquals(new TreeSet<>(Arrays.asList("SCH Bike 33:44:55")), rows(screen));
    }

    @Test
    public void tappingAConsoleConnectsAndOpensIt() {
        AndroidHost.setUp(true, true, true);
        new ConsoleStandIn("SCH230", "00:11:22:33:44:55", "1.9");
        DeviceSearchActivity screen = Robolectric.buildActivity(DeviceSearchActivity.class).setup().get();
        // Only 100 ms pass, so the tap lands well before the scan period ends and the row must
        // already be listed.
        idle(100);

        tap(screen, "SCH Bike 33:44:55");
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ConnectedDeviceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SCH230", next.getStringExtra("device-name"));
    }

    @Test
    public void refusedOrUnansweredConnectionShowsTheErrorAndStops() {
        AndroidHost.setUp(true, true, true);
        // A refused connection is answered at once with a disconnect carrying that status.
        new ConsoleStandIn("SCH230", "00:11:22:33:44:55", "1.9").refuseConnections(0x85);
        // An ignored connection gets no answer, so only the screen's own timeout, reached within
        // the 12500 ms idle, ends it.
        new ConsoleStandIn("SCH 570E", "00:11:22:33:44:66", "1.9").ignoreConnections();
        DeviceSearchActivity screen = Robolectric.buildActivity(DeviceSearchActivity.class).setup().get();
        idle(12500);

        tap(screen, "SCH Bike 33:44:55");
        assertEquals("Error connecting to SCH230", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.progress_bar).getVisibility());

        tap(screen, "SCH Elliptical 33:44:66");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progress_bar).getVisibility());
        idle(12500);
        assertEquals("The connection timed out.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.progress_bar).getVisibility());
    }
}
