/*
 * Robolectric tests of the connected-console screen. Each test reaches the screen the way a user
 * does: it opens the search screen and taps the first console, against the console object built
 * for that test. It then drives installs, dialogs and failures, and checks the texts, buttons,
 * analytics events and the image the console received. The console field must be set before open()
 * runs; open(String) sets it to an SCH430 that reports the given version.
 */
package com.weltalor.nautilus.ui.device_connected;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.weltalor.nautilus.R;
import com.weltalor.nautilus.host.AndroidHost;
import com.weltalor.nautilus.host.ConsoleStandIn;
import com.weltalor.nautilus.ui.device_search.DeviceSearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectedDeviceActivityTest {

    private ConsoleStandIn console;
    private ActivityController<ConnectedDeviceActivity> controller;

    @Before
    public void setUp() {
        AndroidHost.setUp(true, true, true);
    }

    /** Connects from the search screen, as a user does, and waits for the versions. */
    private ConnectedDeviceActivity open(String version) {
        console = new ConsoleStandIn("SCH430", "00:11:22:33:44:55", version);
        return open();
    }

    /**
     * Tests that configure the console beyond its version build it themselves first and then call
     * this overload.
     */
    private ConnectedDeviceActivity open() {
        ActivityController<DeviceSearchActivity> search = Robolectric.buildActivity(DeviceSearchActivity.class).setup();
        // Lets the main looper run for 100 ms so the list has a first row; without it
        // getChildAt(0) returns null and the click throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = search.get().findViewById(R.id.list_console);
        list.getChildAt(0).findViewById(R.id.card_view).performClick();
        AndroidHost.run(300);
        controller = AndroidHost.startNext(search);
        AndroidHost.run(3000);
        return controller.get();
    }

    private static String text(ConnectedDeviceActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static List<String> buttons(ConnectedDeviceActivity screen) {
        RecyclerView list = screen.findViewById(R.id.recycler_view_buttons);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return labels;
    }

    /**
     * Returns null when no dialog was shown or the latest one is dismissed, which is what a
     * dismissed cancel prompt is checked against.
     */
    private static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                ? ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString() : null;
    }

    @Test
    public void showsCurrentVersionAndNewerFirmwareLatestFirst() {
        ConnectedDeviceActivity screen = open("1.2");

        assertEquals("Firmware version: 1.2", text(screen, R.id.txt_current_version));
        // 1.2 itself is not offered and the 230 file never is; the newer 430 versions come latest
        // first.
        assertEquals(Arrays.asList("Install version 430_v1.10", "Install version 430_v1.9"), buttons(screen));
        assertEquals("Firmware version: 430_v1.10", text(screen, R.id.txt_latest_version));
    }

    @Test
    public void showsAlreadyUpToDate() {
        // 1.10 matches the newest 430 file, so no update is offered.
        ConnectedDeviceActivity upToDate = open("1.10");
        assertEquals(View.VISIBLE, upToDate.findViewById(R.id.txt_already_up_to_date).getVisibility());
        assertEquals(View.GONE, upToDate.findViewById(R.id.layout_update_available).getVisibility());
    }

    @Test
    public void consoleWithoutRevisionNeedsAnUpdate() {
        console = new ConsoleStandIn("SCH230", "00:11:22:33:44:66", "2.0");
        // With no revision the screen shows "Update needed" and offers the model's file, even
        // though the console was built with version 2.0.
        console.withoutRevision();
        ConnectedDeviceActivity noRevision = open();
        assertEquals("Firmware version: Update needed", text(noRevision, R.id.txt_current_version));
        assertEquals(Arrays.asList("Install version 230_v2.0"), buttons(noRevision));
    }

    /** Taps the first install button and lets the update run for a while. */
    private ConnectedDeviceActivity install(ConnectedDeviceActivity screen, long millis) {
        // Cleared first so that analytics() sees only the events logged from this tap on.
        ShadowLog.clear();
        RecyclerView list = screen.findViewById(R.id.recycler_view_buttons);
        list.getChildAt(0).performClick();
        AndroidHost.run(millis);
        return screen;
    }

    private static String analytics() {
        StringBuilder events = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // Keeps only the first word of each message, so the events read as "START SUCCESS".
            events.append(item.msg.split(" ")[0]).append(' ');
        }
        return events.toString().trim();
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idles the main looper so the button's click handling has run before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void updateStreamsTheImageAndFinishes() throws Exception {
        ConnectedDeviceActivity screen = install(open("1.9"), 9000);

        InputStream asset = screen.getAssets().open("firmware/430_v1.10.bin");
        byte[] bytes = new byte[asset.available()];
        asset.read(bytes);
        // The expected image is the file padded with 0xFF up to a multiple of 4 bytes. A 10-byte
        // file gives (10 + 3) / 4 * 4 = 12, so bytes 10 and 11 are 0xFF.
        byte[] expected = Arrays.copyOf(bytes, (bytes.length + 3) / 4 * 4);
        Arrays.fill(expected, bytes.length, expected.length, (byte) 0xFF);
        assertArrayEquals(expected, console.getImage());
        assertFalse(console.isInUpdateMode());
        assertEquals("Update finished", dialogTitle());
        assertEquals("START SUCCESS", analytics());
        assertEquals(100, ((ProgressBar) screen.findViewById(R.id.progress_ota)).getProgress());
        assertTrue(text(screen, R.id.txt_time_remaining).startsWith("Estimated time remaining: "));
        assertEquals("Do not turn off the console while it updates.", text(screen, R.id.txt_ota_instructions));

        press(AlertDialog.BUTTON_POSITIVE);
        AndroidHost.run(6000);
        // Pressing the positive button of the finish dialog leaves the screen within 6000 ms of
        // run time.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cancelAsksAndLeavesOnYesOnly() {
        // 500 ms into the update, back asks before cancelling. No leaves the dialog closed and the
        // screen open; Yes finishes the screen and logs CANCEL after START.
        ConnectedDeviceActivity screen = install(open("1.9"), 500);

        screen.onBackPressed();
        assertEquals("Cancel the update?", dialogTitle());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertNull(dialogTitle());
        assertFalse(screen.isFinishing());

        screen.onBackPressed();
        press(AlertDialog.BUTTON_POSITIVE);
        AndroidHost.run(6000);
        assertTrue(screen.isFinishing());
        assertEquals("START CANCEL", analytics());
    }

    @Test
    public void refusedWritesShowWorkoutOrDisconnected() {
        ConnectedDeviceActivity screen = open("1.9");
        // The next write is refused with status 1, which shows the workout dialog and returns to
        // the update offer. Status 0x85 on a second install shows the disconnected dialog instead.
        console.refuseWrites(1);
        install(screen, 3500);
        assertEquals("Workout in progress", dialogTitle());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_update_available).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_ota).getVisibility());

        console.refuseWrites(0x85);
        install(screen, 3500);
        assertEquals("Disconnected from the console", dialogTitle());
    }

    @Test
    public void bluetoothOffDuringUpdateShowsDisconnected() {
        ConnectedDeviceActivity screen = install(open("1.9"), 6000);

        // The link drops and the adapter turns off before the state broadcast is sent, as when a
        // user turns Bluetooth off in the middle of an update.
        console.dropLink();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        screen.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        AndroidHost.run(100);

        assertEquals("Turn on Bluetooth", ShadowToast.getTextOfLatestToast());
        assertEquals("Disconnected from the console", dialogTitle());
        // Resuming with Bluetooth still off shows the connect error toast with the console's name.
        controller.pause().resume();
        assertEquals("Error connecting to SCH430", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedDiscoveryShowsTheErrorAndLeaves() {
        console = new ConsoleStandIn("SCH430", "00:11:22:33:44:55", "1.9");
        console.failDiscovery(0x85);
        ConnectedDeviceActivity screen = open();
        // 0x85 shows the GattErrors text for that code, and the screen leaves 2 s later, matching
        // the delay of DiscoverErrorRunnable.
        assertEquals("Gatt error", ShadowToast.getTextOfLatestToast());
        AndroidHost.run(2000);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unansweredDiscoveryDuringUpdateTimesOut() {
        ConnectedDeviceActivity screen = open("1.9");
        // The discovery is left unanswered, so the install keeps the screen open until the
        // discovery times out during the idles below.
        console.failDiscovery(-1);
        install(screen, 6000);
        assertFalse(screen.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        AndroidHost.run(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(ShadowToast.showedToast("Discover services timeout"));
        assertTrue(screen.isFinishing());
    }
}
