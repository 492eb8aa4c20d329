// The start of the app in its host: Robolectric launches SplashActivity as the system would, with
// Bluetooth and location on, the permission granted and the console stand-in in range, lets the
// search run and prints what the search screen shows. Not a test: run it with
//   mvn -q test -Dtest=AppLauncher [-Dconsole.name=SCH430 -Dconsole.address=... -Dconsole.version=1.9]
package com.weltalor.nautilus.host;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltalor.nautilus.R;
import com.weltalor.nautilus.ui.SplashActivity;
import com.weltalor.nautilus.ui.device_search.DeviceSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Launches the app and prints the search screen's texts and list rows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() {
        AndroidHost.setUp(true, true, true);
        new ConsoleStandIn(System.getProperty("console.name", "SCH430"),
                System.getProperty("console.address", "00:11:22:33:44:55"),
                System.getProperty("console.version", "1.9"));
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        ActivityController<DeviceSearchActivity> search = AndroidHost.startNext(splash);
        AndroidHost.run(11000);
        DeviceSearchActivity screen = search.get();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println("Heading: " + text(screen.findViewById(R.id.txt_heading)));
        System.out.println("Status: " + text(screen.findViewById(R.id.txt_status)));
        ViewGroup list = screen.findViewById(R.id.list_console);
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("Console: " + text(list.getChildAt(i).findViewById(R.id.device_name)));
        }
    }

    private static String text(View view) {
        return view.getVisibility() == View.VISIBLE ? String.valueOf(((TextView) view).getText()) : "";
    }
}
