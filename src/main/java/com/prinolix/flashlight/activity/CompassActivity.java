/*
 * Compass screen that turns a needle image to follow the device heading and mirrors the shared
 * torch on a toggle button. The sensor listener is added in onResume and removed in onPause; each
 * reading animates the needle from the previous target angle, kept in currentDegree, to the new
 * one. The toggle button does not switch the torch itself: it hands a toggle entry to
 * Utils.onCreateIntent, and the button's look changes only when TorchControl reports a state
 * change. A second button stays visible while the CAMERA permission is missing and asks for it
 * again on tap; ads load only when BuildConfig.SHOW_AD is true.
 */
package com.prinolix.flashlight.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jaeger.library.StatusBarUtil;
import com.prinolix.flashlight.BuildConfig;
import com.prinolix.flashlight.MyApp;
import com.prinolix.flashlight.R;
import com.prinolix.flashlight.custom.quickclick.OnQuickClickListener;
import com.prinolix.flashlight.custom.quickclick.QuickClickListener;
import com.prinolix.flashlight.object.TorchControl;
import com.prinolix.flashlight.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CompassActivity extends AppCompatActivity implements SensorEventListener {

    private ImageView mImgBack;
    private ImageView mImgCompassNeedle;
    private Button mImgToggleLight;
    private Button mFakeButton;
    /**
     * The same map instance is reused for every tap; this class only ever puts the
     * key_toggle_onoff entry into it.
     */
    private HashMap mActionMap = new HashMap();
    private boolean mTorchOn;
    /**
     * Start angle in degrees for the next needle animation; it holds the negated heading of the
     * last reading.
     */
    private float currentDegree = 0f;
    private SensorManager mSensorManager;
    /**
     * Matched in onRequestPermissionsResult to pick out the answer to the camera request made in
     * checkPermission.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    /**
     * Keeps at most one rationale dialog on screen; set when one is shown and cleared when it is
     * dismissed.
     */
    private boolean mIsDialogShown = false;

    /**
     * Both ad fields stay null unless SHOW_AD is true, which is why the lifecycle methods
     * null-check adView.
     */
    InterstitialAd interstitialAd;
    AdView adView;

    /**
     * Binds the views, settles the permission button, wires the click handlers, optionally loads
     * ads, then syncs the toggle button with the torch; sensor registration is left to onResume,
     * which always runs after this.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prinolix_activity_compass);
        // set the transparent bar
        StatusBarUtil.setTransparent(this);
        mTorchOn = false;
        mImgBack = (ImageView) findViewById(R.id.img_back);
        mImgCompassNeedle = (ImageView) findViewById(R.id.img_compass_needle);
        mImgToggleLight = (Button) findViewById(R.id.btn_toggle_light);
        mFakeButton = (Button) findViewById(R.id.fake_btn);
        // Below API 23 the camera permission is granted at install time, so the permission button
        // has no purpose there and is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                checkPermission();
            } else {
                mFakeButton.setVisibility(View.GONE);
            }
        } else {
            mFakeButton.setVisibility(View.GONE);
        }
        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Only the single-click callback acts; a double click is ignored.
        mImgToggleLight.setOnClickListener(new OnQuickClickListener(
                new QuickClickListener() {
                    @Override
                    public void onSingleClick(View view) {
                        // The button's look is not changed here; it changes when TorchControl
                        // calls the state listener set below.
                        mActionMap.put("key_toggle_onoff", true);
                        Utils.onCreateIntent(CompassActivity.this, mActionMap);
                    }

                    @Override
                    public void onDoubleClick(View view) {

                    }
                }));

        mFakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPermission();
            }
        });
        // SHOW_AD is false in this build's BuildConfig, so here no ad is requested and adView
        // stays null.
        if (BuildConfig.SHOW_AD) {
            callInterstitialAd();
            callAds();
        }

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // update flash light status
        if (MyApp.getInstance().getTorchControl().isLightOn()) {
            setFlashOn();
        } else {
            setFlashOff();
        }
        // Every reported change updates the button, whatever switched the torch.
        MyApp.getInstance().getTorchControl().setOnLightStateChangeListener(new TorchControl.OnLightStateChange() {
            @Override
            public void onStateChange(boolean isOn) {
                if (isOn) {
                    setFlashOn();
                } else {
                    setFlashOff();
                }
            }
        });
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // With the orientation sensor, values[0] is the azimuth in degrees, rounded here to a
        // whole degree.
        float degree = Math.round(sensorEvent.values[0]);
        // Negated so the needle turns against the device: facing east, heading 90, the needle is
        // rotated to -90 and so points left, toward north on screen.
        float desDegree = -degree;
        // Rotates about the image centre (0.5, 0.5 of its own size), from the last target to the
        // new one, so each step continues from where the needle stopped.
        RotateAnimation rotateAnimation = new RotateAnimation(
                currentDegree, desDegree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(210);
        // Without fill-after the needle would jump back to 0 degrees after each 210 ms animation
        // instead of holding its angle.
        rotateAnimation.setFillAfter(true);
        mImgCompassNeedle.startAnimation(rotateAnimation);
        currentDegree = desDegree;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so no readings arrive while the screen is not
        // in the foreground.
        mSensorManager.unregisterListener(CompassActivity.this);
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SENSOR_DELAY_GAME delivers readings often enough for the short 210 ms animations to
        // chain smoothly.
        mSensorManager.registerListener(CompassActivity.this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_GAME);
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        // The banner is torn down before super.onDestroy, while the activity is still intact.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // CAMERA is pre-filled with its current state. If the result arrays come back
                // empty, for example when the request is interrupted, the button is hidden only
                // when the permission is already held.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                perms.put(Manifest.permission.CAMERA, checkSelfPermission(Manifest.permission.CAMERA));
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Granted: the permission button goes away. Denied: the button stays, a toast
                // explains, and if the system will no longer show its own prompt, the settings
                // dialog is offered as the remaining way to grant it.
                if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    mFakeButton.setVisibility(View.GONE);
                } else {
                    mFakeButton.setVisibility(View.VISIBLE);
                    Toast.makeText(CompassActivity.this, R.string.camere_permission_denied, Toast.LENGTH_SHORT).show();
                    // After a denial, a false result here means the user asked not to be prompted
                    // again, so requestPermissions would not show a prompt.
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        Utils.showDialogOpenSettings(CompassActivity.this);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The ON look: on background, upper-cased on label, yellow text; setFlashOff below is its
     * white OFF counterpart.
     */
    private void setFlashOn() {
        mImgToggleLight.setBackgroundResource(R.drawable.prinolix_btn_on);
        mImgToggleLight.setText(getString(R.string.str_on).toUpperCase());
        mImgToggleLight.setTextColor(Color.YELLOW);
    }

    private void setFlashOff() {
        mImgToggleLight.setBackgroundResource(R.drawable.prinolix_btn_off);
        mImgToggleLight.setText(getString(R.string.str_off).toUpperCase());
        mImgToggleLight.setTextColor(Color.WHITE);
    }

    /**
     * Builds a TOGGLE_FLASHLIGHT broadcast with every map entry as a string extra and empties the
     * map as it goes. Example: {key_toggle_onoff=true} becomes extra key_toggle_onoff with value
     * "true", leaving the map empty.
     */
    private void onCreateIntent(HashMap actionMap) {
        Intent intent = new Intent("com.prinolix.flashlight.TOGGLE_FLASHLIGHT");
        Iterator it = actionMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            Log.d("CheckIntent: " + pair.getKey().toString(), pair.getValue().toString());
            intent.putExtra(pair.getKey().toString(), pair.getValue().toString());
            it.remove(); // avoids a ConcurrentModificationException
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendBroadcast(intent);
    }


    /**
     * With the permission missing, the button is shown and the request goes out. When no rationale
     * is due, which includes the very first ask, a custom OK/Cancel dialog comes first and the
     * request is made only on OK; otherwise the system prompt is requested directly.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermission() {
        if (checkSelfPermission(Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            mFakeButton.setVisibility(View.VISIBLE);
            if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                showMessageOKCancel(getString(R.string.request_camera_permission),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String [] permissions = {Manifest.permission.CAMERA};
                                requestPermissions(permissions, REQUEST_CODE_ASK_PERMISSIONS);
                            }
                        });
                // Returning here keeps a second, direct request from going out while the dialog is
                // still open.
                return;
            }
            String [] permissions = {Manifest.permission.CAMERA};
            requestPermissions(permissions, REQUEST_CODE_ASK_PERMISSIONS);
        } else {
            mFakeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a fresh dialog on each call but shows it only if none is currently shown; any
     * dismissal, by OK, Cancel or back, clears the flag so the next call can show again. Cancel
     * has a null listener and just dismisses.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        Dialog dialog = new AlertDialog.Builder(CompassActivity.this)
                .setMessage(message)
                .setPositiveButton(R.string.str_ok, okListener)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mIsDialogShown = false;
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        if (!mIsDialogShown) {
            dialog.show();
            mIsDialogShown = true;
        }
    }

    /**
     * The banner stays hidden until an ad has loaded, so an empty ad area never takes space.
     */
    private void callAds() {
        adView = (AdView) findViewById(R.id.adView);
        adView.setVisibility(View.GONE);
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Requests a full-screen ad as soon as the screen opens; once it loads, the listener calls
     * showInterstitial.
     */
    private void callInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }
        });
    }

    /**
     * The isLoaded check keeps show from being called on an ad that is not ready.
     */
    private void showInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }

    }
}
