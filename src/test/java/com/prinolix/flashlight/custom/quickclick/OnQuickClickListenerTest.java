/*
 * Checks OnQuickClickListener's timing. Two clicks with no wait between them must give one
 * onDoubleClick, and a lone click followed by 300 ms of idling must give one onSingleClick. heard
 * records the callbacks in order, so "double single " also proves that neither click of the pair
 * was reported as a single.
 */
package com.prinolix.flashlight.custom.quickclick;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.prinolix.flashlight.AppTest;

import org.junit.Test;

public class OnQuickClickListenerTest extends AppTest {
    private String heard = "";

    @Test
    public void twoTapsWithin250MsAreOneDoubleClickAndALoneTapASingleClick() {
        View view = new View(app);
        view.setOnClickListener(new OnQuickClickListener(new QuickClickListener() {
            @Override
            public void onSingleClick(View v) {
                heard += "single ";
            }

            @Override
            public void onDoubleClick(View v) {
                heard += "double ";
            }
        }));
        view.performClick();
        view.performClick();
        idle(300);
        view.performClick();
        idle(300);
        assertEquals("double single ", heard);
    }
}
