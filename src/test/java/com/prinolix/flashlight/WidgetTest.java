/*
 * Checks that the home-screen widget and the app share one torch state. A widget tap, a tap in the
 * app and a TOGGLE_FLASHLIGHT broadcast each change the torch, and after every change the widget's
 * toggle view is fetched again from the widget manager, so the assertion sees the provider's
 * latest update.
 */
package com.prinolix.flashlight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.widget.ImageView;

import com.prinolix.flashlight.provider.TorchWidgetProvider;
import com.prinolix.flashlight.receiver.TorchSwitch;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class WidgetTest extends AppTest {

    @Test
    public void aTapTogglesTheTorchAndTheWidgetFollowsEveryChange() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(TorchWidgetProvider.class, R.layout.prinolix_widget);
        ImageView toggle = widgets.getViewFor(id).findViewById(R.id.widget_toggle);
        assertEquals(R.drawable.prinolix_btn_torch_off, TorchTest.imageRes(toggle));

        toggle.performClick();
        idle(0);
        await(2000, () -> flashMode() == 1);
        toggle = widgets.getViewFor(id).findViewById(R.id.widget_toggle);
        assertEquals(R.drawable.prinolix_btn_torch_on, TorchTest.imageRes(toggle));

        // The camera permission is granted only here, before the activity is launched; the widget
        // tap above lit the torch without it.
        grantCamera();
        launch().get().findViewById(R.id.img_toggle_light).performClick(); // off from the app
        idle(300);
        assertEquals(0, flashMode());
        toggle = widgets.getViewFor(id).findViewById(R.id.widget_toggle);
        assertEquals(R.drawable.prinolix_btn_torch_off, TorchTest.imageRes(toggle));

        // The broadcast carries key_toggle_onoff as the string "true", and the torch, off at this
        // point, must end up on.
        app.sendBroadcast(new Intent(TorchSwitch.TOGGLE_FLASHLIGHT).putExtra("key_toggle_onoff", "true"));
        idle(0);
        toggle = widgets.getViewFor(id).findViewById(R.id.widget_toggle);
        assertEquals(R.drawable.prinolix_btn_torch_on, TorchTest.imageRes(toggle));
    }
}
