/*
 * Checks that the splash screen finishes itself once it is set up, and that the screen
 * AndroidHost.startNext brings up after it is the search screen with its searching heading.
 */
package com.weltalor.nautilus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.weltalor.nautilus.R;
import com.weltalor.nautilus.host.AndroidHost;
import com.weltalor.nautilus.ui.device_search.DeviceSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void handsOverToTheSearchScreenAndLeavesTheBackStack() {
        AndroidHost.setUp(true, true, true);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Finishing right after setup keeps the splash screen out of the back stack.
        assertTrue(splash.get().isFinishing());

        ActivityController<DeviceSearchActivity> search = AndroidHost.startNext(splash);
        TextView heading = search.get().findViewById(R.id.txt_heading);
        assertNotNull(heading);
        assertEquals("Searching for console…", heading.getText().toString());
    }
}
