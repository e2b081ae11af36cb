/*
 * Keeps one shared camera handle and the last mode applied. setFlashMode opens the camera lazily
 * on the first nonzero mode, sets the flash parameter to torch for 1 or to off for -1, and stops
 * and releases the camera on 0. Every method is synchronized on the single instance, so calls from
 * executor threads and the main thread are serialized.
 */
package com.prinolix.flashlight.object;

import android.content.Context;
import android.hardware.Camera;

/**
 * The camera's torch. Mode 1 lights it, -1 darkens it between strobe flashes and keeps the
 * camera open, 0 turns it off and releases the camera for other apps.
 */
public class FlashDevice {
    private static FlashDevice sInstance;

    private Camera mCamera;
    /**
     * 0 means no camera is held. It starts at 0, so a first call with 0 returns early and touches
     * nothing.
     */
    private int mFlashMode = 0;

    private FlashDevice() {
    }

    public static synchronized FlashDevice getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FlashDevice();
        }
        return sInstance;
    }

    public synchronized void setFlashMode(int mode) {
        // Repeating the current mode does nothing, so a strobe that sets -1 twice does not read
        // and write parameters again.
        if (mode == mFlashMode) {
            return;
        }
        if (mode == 0) {
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        } else {
            if (mCamera == null) {
                // The first back-facing camera, or null when there is none.
                mCamera = Camera.open();
                // When no camera opens, the mode field is left unchanged, so getFlashMode still
                // reports the old value and a later call tries to open again.
                if (mCamera == null) {
                    return;
                }
                // Preview is started once, when the camera is opened, and is stopped only in the
                // mode 0 branch before release.
                mCamera.startPreview();
            }
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(mode == 1 ? Camera.Parameters.FLASH_MODE_TORCH
                    : Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(parameters);
        }
        // Recorded only after the camera work above has completed without throwing.
        mFlashMode = mode;
    }

    public synchronized int getFlashMode() {
        return mFlashMode;
    }
}
