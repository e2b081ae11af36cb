/*
 * Drives the main activity's torch and checks it two ways: the flash mode of TorchCamera.last,
 * through flashMode(), and the images on the toggle and state views. Clicks go through tap, which
 * idles 300 ms before anything is read. Changes that come later are polled with await up to a
 * deadline. grantCamera runs before launch wherever the camera is used, and preferences such as
 * auto-on or the auto-off time are written before launch so the activity sees them when it starts.
 */
package com.prinolix.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantouzi.wheelview.WheelView;
import com.prinolix.flashlight.activity.MyMainActivity;
import com.prinolix.flashlight.utils.Utils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

public class TorchTest extends AppTest {

    /**
     * Gives the resource id Robolectric recorded when the view's drawable was created. It is
     * package-visible so WidgetTest can check widget images the same way.
     */
    static int imageRes(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private boolean lightOn() {
        return MyApp.getInstance().getTorchControl().isLightOn();
    }

    private void tap(MyMainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle(300);
    }

    @Test
    public void tapTurnsTheTorchOnAndOff() {
        grantCamera();
        MyMainActivity activity = launch().get();
        ImageView button = activity.findViewById(R.id.img_toggle_light);
        ImageView state = activity.findViewById(R.id.light_state);

        tap(activity, R.id.img_toggle_light);
        // The light comes on later than the tap, so the test polls for up to 2 s for mode 1 before
        // it checks the camera's own mode string and the on images.
        await(2000, () -> flashMode() == 1);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, TorchCamera.last.getParameters().getFlashMode());
        assertEquals(R.drawable.prinolix_btn_torch_on, imageRes(button));
        assertEquals(R.drawable.prinolix_ic_light_on, imageRes(state));

        tap(activity, R.id.img_toggle_light);
        // Off is checked right after the tap, with no await, and the camera must be released
        // rather than only switched to flash mode off.
        assertEquals(0, flashMode());
        assertTrue(shadowOf(TorchCamera.last).isReleased());
        assertEquals(R.drawable.prinolix_btn_torch_off, imageRes(button));
        assertEquals(R.drawable.prinolix_ic_light_off, imageRes(state));
    }

    @Test
    public void withoutFlashTheTapOnlyShowsAToast() {
        // Set before launch, because TorchCamera applies this flag whenever a camera is opened.
        TorchCamera.hasTorch = false;
        grantCamera();
        MyMainActivity activity = launch().get();
        tap(activity, R.id.img_toggle_light);
        assertEquals(activity.getString(R.string.no_flash), ShadowToast.getTextOfLatestToast());
        // With no flash the torch never reports on, and flashMode stays 0.
        assertFalse(lightOn());
        assertEquals(0, flashMode());
    }

    @Test
    public void strobeLevelRestartsALitTorchBlinking() {
        grantCamera();
        MyMainActivity activity = launch().get();
        WheelView wheel = activity.findViewById(R.id.strobe_wheel);
        // The wheel's items are strings, so its starting level is compared as the text "0".
        assertEquals("0", wheel.getItems().get(wheel.getSelectedPosition()));

        // Changing the level while the torch is off must not light it.
        wheel.getChildAt(5).performClick(); // "5" while off: nothing lights
        idle(0);
        assertFalse(lightOn());

        tap(activity, R.id.img_toggle_light); // starts at the wheel's level
        // A change to -1 and then back to 1, each within 2 s, shows that the lit torch has started
        // blinking at the wheel's level instead of staying steady.
        await(2000, () -> flashMode() == -1);
        await(2000, () -> flashMode() == 1);

        wheel.getChildAt(4).performClick(); // "0": steady light again
        idle(0);
        await(2000, () -> flashMode() == 1);
        // Six reads 100 ms apart, all at mode 1, show that blinking has stopped. At level 5 the
        // period is 100 ms (see TorchControlTest), so a torch still blinking would very likely be
        // caught off during these 600 ms.
        for (int i = 0; i < 6; i++) {
            assertEquals(1, flashMode());
            sleep(100);
        }
        assertTrue(lightOn());
    }

    @Test
    public void autoOnLightsTheTorchAtStart() {
        // key_auto is stored before launch, and the torch must light on start with no tap at all.
        Utils.setBooleanPref(app, "key_auto", true);
        grantCamera();
        MyMainActivity activity = launch().get();
        idle(0);
        await(2000, () -> flashMode() == 1);
        assertTrue(lightOn());
        assertEquals(R.drawable.prinolix_btn_torch_on, imageRes(activity.findViewById(R.id.img_toggle_light)));
    }

    @Test
    public void autoOffTurnsTheTorchOffAfterTheChosenTime() {
        Utils.setIntPref(app, "key_auto_off_time", 1); // "10 secs"
        grantCamera();
        MyMainActivity activity = launch().get();
        tap(activity, R.id.img_toggle_light);
        long start = System.currentTimeMillis();
        // start is taken after tap returns, which already includes its 300 ms idle, so this sleeps
        // until about 9.3 s after that point, just under the 10 s setting, and the light must
        // still be on. The await below then allows until about 11.8 s for it to go off.
        sleep(9300 - (System.currentTimeMillis() - start));
        assertTrue(lightOn());
        await(2500, () -> !lightOn());
        assertEquals(0, flashMode());
        assertEquals(R.drawable.prinolix_btn_torch_off, imageRes(activity.findViewById(R.id.img_toggle_light)));
    }

    @Test
    public void compassTurnsTheNeedleAndShowsTheHeading() {
        SensorManager sensors = (SensorManager) app.getSystemService(SensorManager.class);
        // The orientation sensor is registered before launch so that the activity can find it when
        // it starts listening.
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        grantCamera();
        MyMainActivity activity = launch().get();
        // A single event at an azimuth of 89.6 degrees. The text must read "90.0 °", so the
        // heading is rounded to a whole degree before it is formatted.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(orientation).setTimestamp(1).setValues(new float[]{89.6f, 0, 0}).build());
        assertEquals("90.0 °", ((TextView) activity.findViewById(R.id.tv_direction)).getText().toString());
        // After the event the needle must carry a RotateAnimation.
        assertTrue(activity.findViewById(R.id.compass_needle).getAnimation() instanceof RotateAnimation);
    }

    @Test
    public void leavingFromTheFlashTabTurnsTheTorchOff() {
        grantCamera();
        ActivityController<MyMainActivity> controller = launch();
        tap(controller.get(), R.id.img_toggle_light);
        await(2000, () -> flashMode() == 1);
        // Back on the flash tab must finish the activity. The torch is checked only after the
        // lifecycle has run through pause, stop and destroy.
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertFalse(lightOn());
        assertEquals(0, flashMode());
    }
}
