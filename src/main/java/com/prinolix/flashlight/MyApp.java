/*
 * Starts the app: on Android 8.0 (API 26) and later it registers a TorchSwitch receiver for four
 * custom flashlight actions, then creates the one TorchControl that every screen shares and
 * publishes itself through a static accessor. Screens reach the torch with
 * MyApp.getInstance().getTorchControl().
 */
package com.prinolix.flashlight;

import android.app.Application;
import android.content.IntentFilter;
import android.os.Build;

import com.prinolix.flashlight.object.TorchControl;
import com.prinolix.flashlight.receiver.TorchSwitch;

public class MyApp extends Application {
    private static MyApp sInstance = null;
    private TorchControl mTorchControl;

    @Override
    public void onCreate() {
        super.onCreate();
        // From API 26, implicit broadcasts such as these custom actions reach receivers registered
        // at runtime but not most manifest-declared ones, so registration happens here on those
        // versions only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // register the TorchSwitch receiver
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.prinolix.flashlight.TOGGLE_FLASHLIGHT");
            filter.addAction("com.prinolix.flashlight.TORCH_STATE_CHANGED");
            filter.addAction("com.prinolix.flashlight.TORCH_FORCE_QUIT");
            filter.addAction("com.prinolix.flashlight.TORCH_MORSE_SIGNAL");
            registerReceiver(new TorchSwitch(), filter);
        }
        mTorchControl = new TorchControl(getApplicationContext());
        // Assigned after mTorchControl, so once getInstance() returns non-null, getTorchControl()
        // does too.
        sInstance = this;
    }

    public static MyApp getInstance() {
        return sInstance;
    }

    public TorchControl getTorchControl() {
        return mTorchControl;
    }
}
