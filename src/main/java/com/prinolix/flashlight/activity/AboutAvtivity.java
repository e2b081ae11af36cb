package com.prinolix.flashlight.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import com.jaeger.library.StatusBarUtil;

public class AboutAvtivity extends AppCompatActivity {
    private LinearLayout mLayoutRate;
    private LinearLayout mLayoutMoreApps;


    // set the transparent bar
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No content view is set here, so this only makes the status bar transparent.
        StatusBarUtil.setTransparent(this);
    }

}
