/*
 * Replaces Robolectric's Camera.open so that every camera it opens has flash parameters the app
 * can read: with hasTorch set, the off and torch modes, starting at off; otherwise an empty
 * flash-mode list. The opened camera is kept in last, so tests can read its flash mode or whether
 * it was released. Both fields are static, so they keep their values from one test to the next
 * unless something resets them.
 */
package com.prinolix.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/** Robolectric's camera with a torch; it keeps the camera last opened so a test can read it. */
@Implements(Camera.class)
public class TorchCamera extends ShadowCamera {
    public static Camera last;
    /** False gives a camera with no flash. */
    public static boolean hasTorch = true;

    @Implementation
    protected static Camera open() {
        last = ShadowCamera.open();
        Camera.Parameters parameters = last.getParameters();
        if (hasTorch) {
            shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF,
                    Camera.Parameters.FLASH_MODE_TORCH);
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        } else {
            shadowOf(parameters).setSupportedFlashModes();
        }
        last.setParameters(parameters);
        return last;
    }
}
