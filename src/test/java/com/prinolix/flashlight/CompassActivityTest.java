package com.prinolix.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.animation.RotateAnimation;
import android.widget.Button;

import com.prinolix.flashlight.activity.CompassActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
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
        idle(300);
        await(2000, () -> flashMode() == 1);
        assertEquals("ON", button.getText().toString());
        assertEquals(0xFFFFFF00, button.getCurrentTextColor());
        assertEquals(R.drawable.prinolix_btn_on, shadowOf(button.getBackground()).getCreatedFromResId());

        button.performClick();
        idle(300);
        assertEquals(0, flashMode());
        assertEquals("OFF", button.getText().toString());
    }

    @Test
    public void itOpensShowingALitTorchTurnsItsNeedleAndItsBackIconClosesIt() {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        grantCamera();
        MyApp.getInstance().getTorchControl().onStartCommand(new android.content.Intent("control_intent"));
        CompassActivity activity = Robolectric.buildActivity(CompassActivity.class).setup().get();
        assertEquals("ON", ((Button) activity.findViewById(R.id.btn_toggle_light)).getText().toString());

        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(orientation).setTimestamp(1).setValues(new float[]{45f, 0, 0}).build());
        assertTrue(activity.findViewById(R.id.img_compass_needle).getAnimation() instanceof RotateAnimation);

        activity.findViewById(R.id.img_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
