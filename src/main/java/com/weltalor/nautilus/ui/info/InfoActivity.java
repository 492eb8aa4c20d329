/*
 * Info screen with a menu of three rows and a version label, plus a detail pane holding a WebView.
 * Clicking a row hides the menu, shows the pane, loads a page bundled in the app's assets and
 * retitles the toolbar. detailShown records which pane is visible, so back and the toolbar's up
 * arrow return to the menu first and only then leave the screen. Views are bound in onCreate after
 * the layout is set.
 */
package com.weltalor.nautilus.ui.info;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.weltalor.nautilus.R;

public class InfoActivity extends AppCompatActivity {

    private static final String LOG_TAG = InfoActivity.class.getSimpleName();

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.layout_privacy_policy)
    RelativeLayout privacyPolicyLayout;

    @BindView(R.id.layout_license)
    RelativeLayout licenseLayout;

    @BindView(R.id.layout_attributions)
    RelativeLayout attributionsLayout;

    @BindView(R.id.txt_version)
    TextView versionText;

    @BindView(R.id.layout_menu)
    LinearLayout menuLayout;

    @BindView(R.id.layout_information)
    LinearLayout informationDetailLayout;

    @BindView(R.id.web_view)
    WebView webview;

    /**
     * Set by each show method: true while the detail pane is visible, false once the menu is back.
     */
    boolean detailShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        // Must follow setContentView so the ids resolve, and must come before the toolbar is used
        // below.
        ButterKnife.bind(this);


        // set up toolbar
        setSupportActionBar(toolbar);
        // Non-null here because setSupportActionBar has just installed the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadVersionName();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed so an open detail pane closes before the
        // activity does. True is returned for every item, so any other item is consumed as well.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }


    @OnClick(R.id.layout_privacy_policy)
    public void privacyPolicyOnClick() {
        showPrivacyPolicy();
    }

    @OnClick(R.id.layout_license)
    public void licenseOnClick() {
        showLicense();
    }

    @OnClick(R.id.layout_attributions)
    public void attributionsOnClick() {
        showAttributions();
    }

    @Override
    public void onBackPressed() {
        // From the detail pane, back only restores the menu; from the menu it falls through to the
        // default behaviour and leaves the screen.
        if (detailShown)
            showMenu();
        else
            super.onBackPressed();
    }

    public void loadVersionName() {
        // Stays empty if the package lookup fails, leaving the version label blank.
        String version = "";

        try {
            // Flags of 0 ask only for the basic package info, which already includes versionName.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, e.getMessage());
        }

        versionText.setText(version);
    }

    public void showMenu() {
        detailShown = false;
        menuLayout.setVisibility(View.VISIBLE);
        informationDetailLayout.setVisibility(View.GONE);
        // The menu title is a literal, while the detail titles below come from string resources.
        toolbar.setTitle("Info");
    }

    public void showPrivacyPolicy() {
        detailShown = true;
        menuLayout.setVisibility(View.GONE);
        informationDetailLayout.setVisibility(View.VISIBLE);
        // The file URL scheme with the android_asset path reads the page from the APK's assets
        // folder, not from storage or the network.
        webview.loadUrl("file:///android_asset/html/privacy_policy_nautilus_inc.html");
        toolbar.setTitle(getString(R.string.title_privacy_policy));
    }

    public void showLicense() {
        detailShown = true;
        menuLayout.setVisibility(View.GONE);
        informationDetailLayout.setVisibility(View.VISIBLE);
        webview.loadUrl("file:///android_asset/html/app_terms_of_use.html");
        toolbar.setTitle(getString(R.string.title_end_user_license_agreement));
    }

    public void showAttributions() {
        detailShown = true;
        menuLayout.setVisibility(View.GONE);
        informationDetailLayout.setVisibility(View.VISIBLE);
        webview.loadUrl("file:///android_asset/html/app_attributions_android.html");
        toolbar.setTitle(getString(R.string.title_attributions));
    }

}
