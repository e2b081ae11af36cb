/*
 * Checks the compass screen against the shared torch. Its button toggles the torch and redraws its
 * label, text colour and background. It opens showing a torch that was lit elsewhere and turns its
 * needle on an orientation reading. After going back, the main screen's flash page shows the state
 * the compass left and can turn it off.
 */
package com.prinolix.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.prinolix.flashlight.activity.CompassActivity;
import com.prinolix.flashlight.activity.MyMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

public class CompassActivityTest extends AppTest {

    @Test
    public void itsButtonTogglesTheSharedTorchAndFollowsItsState() {
        grantCamera();
        CompassActivity activity = Robolectric.buildActivity(CompassActivity.class).setup().get();
        Button button = activity.findViewById(R.id.btn_toggle_light);
        assertEquals("OFF", button.getText().toString());

        button.performClick();
        // Advances the looper clock 300 ms so the click's delayed main-thread work runs before
        // polling.
        idle(300);
        await(2000, () -> flashMode() == 1);
        assertEquals("ON", button.getText().toString());
        // 0xFFFFFF00 is opaque yellow in ARGB, the text colour expected while lit.
        assertEquals(0xFFFFFF00, button.getCurrentTextColor());
        assertEquals(R.drawable.prinolix_btn_on, shadowOf(button.getBackground()).getCreatedFromResId());

        button.performClick();
        idle(300);
        // Asserted without await: turning off is expected to finish within the looper idle above.
        assertEquals(0, flashMode());
        assertEquals("OFF", button.getText().toString());
    }

    @Test
    public void itOpensShowingALitTorchTurnsItsNeedleAndItsBackIconClosesIt() {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        // The compass listens for an orientation sensor, which the shadow SensorManager lacks
        // until one is added.
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        grantCamera();
        // Starts TorchControl directly with this action so the torch is already lit when the
        // activity is created.
        MyApp.getInstance().getTorchControl().onStartCommand(new android.content.Intent("control_intent"));
        CompassActivity activity = Robolectric.buildActivity(CompassActivity.class).setup().get();
        assertEquals("ON", ((Button) activity.findViewById(R.id.btn_toggle_light)).getText().toString());

        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(orientation).setTimestamp(1).setValues(new float[]{45f, 0, 0}).build());
        assertTrue(activity.findViewById(R.id.img_compass_needle).getAnimation() instanceof RotateAnimation);

        activity.findViewById(R.id.img_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theFlashPageCompassOpensItAndAfterBackThePageFollowsTheTorchAgain() {
        grantCamera();
        ActivityController<MyMainActivity> main = launch();
        main.get().findViewById(R.id.layout_compass).performClick();
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(CompassActivity.class.getName(), started.getComponent().getClassName());
        // The lifecycle follows a real switch between activities: main pauses, compass starts,
        // compass pauses on back, main resumes, then compass stops and is destroyed.
        main.pause();
        ActivityController<CompassActivity> compass = Robolectric.buildActivity(CompassActivity.class, started).setup();
        compass.get().findViewById(R.id.btn_toggle_light).performClick();
        idle(300);
        await(2000, () -> flashMode() == 1);

        compass.get().findViewById(R.id.img_back).performClick();
        compass.pause();
        main.resume();
        compass.stop().destroy();
        ImageView button = main.get().findViewById(R.id.img_toggle_light);
        // The flash page's button shows the torch that was lit from the compass.
        assertEquals(R.drawable.prinolix_btn_torch_on, TorchTest.imageRes(button));
        button.performClick();
        idle(300);
        assertEquals(0, flashMode());
        assertEquals(R.drawable.prinolix_btn_torch_off, TorchTest.imageRes(button));
    }
}
