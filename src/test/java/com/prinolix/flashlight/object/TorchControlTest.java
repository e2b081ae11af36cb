/*
 * Checks how TorchControl turns the strobe level of a control_intent into its private fields,
 * which are read by reflection. Level 0 means no strobe and a 500 ms period; levels 1 to 8 give
 * 500 / level by integer division, e.g. level 3 gives 166 and level 7 gives 71. stopSelf after
 * each level leaves the light off, which is checked at the end.
 */
package com.prinolix.flashlight.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.prinolix.flashlight.AppTest;
import com.prinolix.flashlight.MyApp;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class TorchControlTest extends AppTest {

    @Test
    public void strobePeriodIsFiveHundredMillisecondsOverTheLevel() {
        TorchControl control = MyApp.getInstance().getTorchControl();
        int[] periods = {500, 500, 250, 166, 125, 100, 83, 71, 62};
        for (int level = 0; level <= 8; level++) {
            control.onStartCommand(new Intent("control_intent").putExtra("key_strobe_level", level));
            assertEquals(periods[level], (int) ReflectionHelpers.getField(control, "mStrobePeriod"));
            assertEquals(level != 0, (boolean) ReflectionHelpers.getField(control, "mStrobe"));
            control.stopSelf();
        }
        assertFalse(control.isLightOn());
    }
}
