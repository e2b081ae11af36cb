/*
 * Shows the about screen with a transparent status bar and wires its two rows to AppUtils: one row
 * rates the app, the other shows more apps.
 */
package com.prinolix.flashlight.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.jaeger.library.StatusBarUtil;
import com.prinolix.flashlight.R;
import com.prinolix.flashlight.utils.AppUtils;

public class AboutAvtivity extends AppCompatActivity {
    private LinearLayout mLayoutRate;
    private LinearLayout mLayoutMoreApps;


    // set the transparent bar
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prinolix_activity_about);
        StatusBarUtil.setTransparent(this);
        mLayoutRate = (LinearLayout) findViewById(R.id.layout_rate);
        mLayoutMoreApps = (LinearLayout) findViewById(R.id.layout_more_apps);
        // AboutAvtivity.this is passed because a plain this inside the anonymous listener would be
        // the listener, not a Context.
        mLayoutRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.rateApps(AboutAvtivity.this);
            }
        });
        mLayoutMoreApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.moreApps(AboutAvtivity.this);
            }
        });
    }

}
