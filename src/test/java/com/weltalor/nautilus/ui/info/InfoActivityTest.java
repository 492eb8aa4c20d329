/*
 * Walks the info screen from the search screen's info button and checks the version and the three
 * bundled pages. AndroidHost.startNext builds the activity that the search screen asked for, so
 * the test goes through the real intent. Each page must load its asset into the web view, hide the
 * menu and set the toolbar title, and leaving a page by back or by the toolbar's home item must
 * bring the menu back without finishing. Home pressed on the menu itself finishes the screen.
 */
package com.weltalor.nautilus.ui.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.weltalor.nautilus.R;
import com.weltalor.nautilus.host.AndroidHost;
import com.weltalor.nautilus.ui.device_search.DeviceSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    @Test
    public void showsVersionAndOpensEachBundledPageUntilBack() throws Exception {
        AndroidHost.setUp(true, true, true);
        ActivityController<DeviceSearchActivity> search = Robolectric.buildActivity(DeviceSearchActivity.class).setup();
        search.get().findViewById(R.id.btn_info).performClick();
        InfoActivity info = AndroidHost.<InfoActivity>startNext(search).get();
        assertEquals("1.0", ((TextView) info.findViewById(R.id.txt_version)).getText().toString());

        // The three arrays line up by index: row, asset page name, toolbar title.
        int[] rows = {R.id.layout_privacy_policy, R.id.layout_license, R.id.layout_attributions};
        String[] pages = {"privacy_policy_nautilus_inc", "app_terms_of_use", "app_attributions_android"};
        String[] titles = {"Privacy Policy", "End User License Agreement", "Attributions"};
        MenuItem home = new RoboMenuItem(android.R.id.home);
        for (int i = 0; i < rows.length; i++) {
            info.findViewById(rows[i]).performClick();
            // The click's work is posted, so the looper is idled before the web view is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, info.findViewById(R.id.layout_menu).getVisibility());
            String url = shadowOf((WebView) info.findViewById(R.id.web_view)).getLastLoadedUrl();
            assertEquals("file:///android_asset/html/" + pages[i] + ".html", url);
            // Opening and closing the asset fails the test with an exception when the page file is
            // not bundled.
            info.getAssets().open("html/" + pages[i] + ".html").close();
            assertEquals(titles[i], ((Toolbar) info.findViewById(R.id.toolbar)).getTitle().toString());
            // Even pages leave by back and odd ones by the home item, so both ways are checked.
            if (i % 2 == 0) {
                info.onBackPressed();
            } else {
                info.onOptionsItemSelected(home);
            }
            assertEquals(View.VISIBLE, info.findViewById(R.id.layout_menu).getVisibility());
            assertFalse(info.isFinishing());
        }

        // Home with no page open leaves the screen rather than the page.
        info.onOptionsItemSelected(home);
        assertTrue(info.isFinishing());
    }
}
