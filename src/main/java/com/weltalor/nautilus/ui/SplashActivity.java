package com.weltalor.nautilus.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.weltalor.nautilus.ui.device_search.DeviceSearchActivity;

/**
 * Initial activity for the application. This activity immediately finishes and hands off control
 * to the device search activity.
 */
public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Finishing right after starting the search screen drops this activity from the back
        // stack, so Back never returns here.
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, DeviceSearchActivity.class));
        finish();
    }
}
