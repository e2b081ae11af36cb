/*
 * Launches through the package's launcher intent, without AppTest's camera shadow. It checks that
 * the main pager opens on the flash page with four pages, that MyApp and its TorchControl exist,
 * and that exactly one TorchSwitch receiver is registered.
 */
package com.prinolix.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.prinolix.flashlight.activity.MyMainActivity;
import com.prinolix.flashlight.receiver.TorchSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Uses the plain runner instead of AppTest, so neither the camera shadow nor the teardown applies.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensTheFlashPage() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.prinolix.flashlight");
        MyMainActivity activity = Robolectric.buildActivity(MyMainActivity.class, launch).setup().get();
        ViewPager pager = activity.findViewById(R.id.main_pager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        assertNotNull(MyApp.getInstance().getTorchControl());
        long torchSwitches = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()
                .stream().filter(wrapper -> wrapper.broadcastReceiver instanceof TorchSwitch).count();
        assertEquals(1, torchSwitches);
    }
}
