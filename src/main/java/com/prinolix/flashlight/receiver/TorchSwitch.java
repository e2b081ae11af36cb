/*
 * Receives broadcast commands and drives the torch controller held by the MyApp singleton. Each
 * command is forwarded as a new Intent with action "control_intent" whose extras use the Const
 * keys, handed straight to the controller's onStartCommand. A toggle broadcast switches the light
 * on or off, or restarts it with a new strobe level. A morse broadcast stops any running light and
 * starts signalling. A force-quit broadcast stops the light. A static helper separately checks
 * whether a torch service is among the running services.
 */
package com.prinolix.flashlight.receiver;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.prinolix.flashlight.MyApp;
import com.prinolix.flashlight.utils.Const;

import java.util.List;

/**
 * Receive broadcast commands from other applications to control the flash light
 */
public class TorchSwitch extends BroadcastReceiver {
    @SuppressWarnings("unused")
    private static final String TAG = "TorchSwitch";

    public static final String TOGGLE_FLASHLIGHT = "com.prinolix.flashlight.TOGGLE_FLASHLIGHT";
    public static final String TORCH_STATE_CHANGED = "com.prinolix.flashlight.TORCH_STATE_CHANGED";

    public static final String TORCH_MORSE_SIGNAL = "com.prinolix.flashlight.TORCH_MORSE_SIGNAL";
    public static final String TORCH_FORCE_QUIT = "com.prinolix.flashlight.TORCH_FORCE_QUIT";

    @Override
    public void onReceive(Context context, Intent intent) {
        //toggle on off when broadcast toggle on off
        if (intent.getAction().equals(TOGGLE_FLASHLIGHT)) {
            Intent controlIntent = new Intent("control_intent");
            // parseBoolean gives true only for the text "true" in any letter case, so a missing
            // extra (null) or any other text means false.
            boolean isOnOff = Boolean.parseBoolean(intent.getStringExtra(Const.KEY_TOGGLE_ONOFF));
            int strobeLevel = 0;
            // parseInt throws on a missing or non-numeric extra; the exception is caught and
            // logged, leaving strobe level 0.
            try {
                strobeLevel = Integer.parseInt(intent.getStringExtra(Const.KEY_STROBE_LEVEL));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A true flag flips the current state: a lit torch is stopped, a dark one is started
            // with the parsed strobe level.
            if (isOnOff) {
                if (MyApp.getInstance().getTorchControl().isLightOn()) {
                    MyApp.getInstance().getTorchControl().stopSelf();
                } else {
                    controlIntent.putExtra(Const.KEY_STROBE_LEVEL, strobeLevel);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        MyApp.getInstance().getTorchControl().onStartCommand(controlIntent);
                    } else {
                        MyApp.getInstance().getTorchControl().onStartCommand(controlIntent);
                    }
                }
            } else {
                // A false flag never turns a dark torch on; it only restarts a lit torch so the
                // new strobe level takes effect, for example stopping it and starting again with
                // level 3.
                if (MyApp.getInstance().getTorchControl().isLightOn()) {
                    MyApp.getInstance().getTorchControl().stopSelf();
                    controlIntent.putExtra(Const.KEY_STROBE_LEVEL, strobeLevel);
                    MyApp.getInstance().getTorchControl().onStartCommand(controlIntent);
                }
            }
        }

        if (intent.getAction().equals(TORCH_MORSE_SIGNAL)) {
            Intent controlIntent = new Intent("control_intent");
            // Any running light is stopped first, so the morse signal starts from a dark torch.
            if (MyApp.getInstance().getTorchControl().isLightOn()) {
                MyApp.getInstance().getTorchControl().stopSelf();
            }
            String data = intent.getStringExtra(Const.KEY_MORSE_DATA);
            String originMorse = intent.getStringExtra(Const.KEY_ORIGIN_MORSE_DATA);

            // KEY_SOS set to true marks the command as a signal run rather than a plain light,
            // with both morse strings passed through unchanged.
            controlIntent.putExtra(Const.KEY_SOS, true);
            controlIntent.putExtra(Const.KEY_MORSE_DATA, data);
            controlIntent.putExtra(Const.KEY_ORIGIN_MORSE_DATA, originMorse);

            MyApp.getInstance().getTorchControl().onStartCommand(controlIntent);
        }

        if (intent.getAction().equals(TORCH_FORCE_QUIT)) {
            MyApp.getInstance().getTorchControl().stopSelf();
        }
    }

    /**
     * Asks the system for at most 100 running services and returns true as soon as one class name
     * ends with ".TorchService" or ".RootTorchService", whatever its package.
     */
    public static boolean isTorchServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningServiceInfo> serviceList = manager.getRunningServices(100);
        // An empty service list returns false without looping.
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().endsWith(".TorchService")
                    || serviceList.get(i).service.getClassName().endsWith(".RootTorchService")) {
                return true;
            }
        }
        return false;
    }
}
