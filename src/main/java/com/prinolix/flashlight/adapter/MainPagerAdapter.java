/*
 * Builds the main pager's pages. Each position gets a new fragment from that page's factory, and
 * the fixed count of four limits which positions the pager asks for.
 */
package com.prinolix.flashlight.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.prinolix.flashlight.fragment.FragmentLight;
import com.prinolix.flashlight.fragment.FragmentMorse;
import com.prinolix.flashlight.fragment.FragmentScreenLight;
import com.prinolix.flashlight.fragment.FragmentSettings;

/**
 * The main screen's four pages, in the order MyMainActivity.updateTabState switches to them:
 * 0 flash, 1 screen, 2 morse, 3 settings.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0, 1 or 2 falls through to the settings page. The pager only
        // asks for 0 to 3, because getCount returns 4.
        switch (position) {
            case 0:
                return FragmentLight.newInstance();
            case 1:
                return FragmentScreenLight.newInstance();
            case 2:
                return FragmentMorse.newInstance();
            default:
                return FragmentSettings.newInstance();
        }
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem. LaunchTest checks this count.
        return 4;
    }
}
