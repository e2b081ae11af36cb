/*
 * Drives the flashlight screen. Until the camera permission is granted, a covering layout stays
 * visible and tapping it restarts the request flow. Torch commands are built by filling one shared
 * action map and passing it to Utils.onCreateIntent, from the toggle button, the strobe wheel or
 * auto-launch. The button and state icons follow the TorchControl state callback set in onResume.
 * Between onResume and onPause the fragment itself receives orientation sensor events, which
 * rotate the compass needle and print the heading; the same screen also hosts the gift
 * interstitial ad and the pro-version dialog.
 */
package com.prinolix.flashlight.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.prinolix.flashlight.BuildConfig;
import com.prinolix.flashlight.MyApp;
import com.prinolix.flashlight.R;
import com.prinolix.flashlight.activity.CompassActivity;
import com.prinolix.flashlight.custom.quickclick.OnQuickClickListener;
import com.prinolix.flashlight.custom.quickclick.QuickClickListener;
import com.prinolix.flashlight.object.TorchControl;
import com.prinolix.flashlight.provider.TorchWidgetProvider;
import com.prinolix.flashlight.utils.AppUtils;
import com.prinolix.flashlight.utils.Const;
import com.prinolix.flashlight.utils.Utils;
import com.lantouzi.wheelview.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentLight extends Fragment implements SensorEventListener {
    private static final int ANIMATION_DURATION = 1000;
    private static final int DEMI_DURATION = 500;
    InterstitialAd interstitialAd;
    private int requestCodeRateDialog = 43242;
    private WheelView mStrobeWheel;
    /**
     * One raw map is reused for every torch command, so keys persist between sends. A
     * key_strobe_level stored by the wheel also goes out with later toggle and auto-launch
     * commands unless it is overwritten. The wheel stores the level as an Integer, while the
     * toggle button stores the wheel's String item.
     */
    private HashMap mActionMap = new HashMap();
    private boolean mTorchOn;
    private RelativeLayout mLayoutCompass;
    private ImageView mImgCompassNeedle;
    private ImageView mImgGift;
    private ImageView mImgPro;
    private TextView mTvDirection;
    private ImageView mImgToggleLight;
    private LinearLayout mFakeLayout;
    private ImageView mLightState;
    private SensorManager mSensorManager;
    private TorchWidgetProvider mWidgetProvider;
    private boolean mValue;
    private Context mContext;
    /**
     * The needle angle left by the last animation, already negated. The next animation starts from
     * this angle, so each rotation continues from where the previous one stopped instead of from
     * zero.
     */
    private float currentDegree = 0f;
    /**
     * Ties the request made in checkPermission to its case in onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    /**
     * Stays false until the camera permission is granted and Utils.deviceHasCameraFlash has been
     * checked. While it is false, a single tap on the toggle only shows the no-flash toast.
     */
    boolean mHasFlash = false;
    /**
     * Holds the key_auto preference that startWhenLaunch reads on each call.
     */
    private boolean mLaunch;
    private FrameLayout mLayoutLightControl;

    public FragmentLight() {
    }

    public static FragmentLight newInstance() {
        return new FragmentLight();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.prinolix_layout_fragment_light, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first: it assigns the views and mWidgetProvider that updateWidget and,
        // from onResume on, the state callback use.
        initView(view);
        updateWidget();
    }

    /**
     * Binds the views first, then chooses the start state from the camera permission. Without the
     * permission, checkPermission shows the covering layout and starts the request. With it, or
     * below API 23 where runtime checks do not apply, the layout is hidden, auto-launch runs and
     * flash support is recorded.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initView(View view) {
        mContext = getActivity();
        mTorchOn = false;
        mWidgetProvider = TorchWidgetProvider.getInstance();
        mImgToggleLight = (ImageView) view.findViewById(R.id.img_toggle_light);
        mImgCompassNeedle = (ImageView) view.findViewById(R.id.compass_needle);
        mStrobeWheel = (WheelView) view.findViewById(R.id.strobe_wheel);
        mTvDirection = (TextView) view.findViewById(R.id.tv_direction);
        mFakeLayout = (LinearLayout) view.findViewById(R.id.fake_layout);
        mLayoutCompass = (RelativeLayout) view.findViewById(R.id.layout_compass);
        mLightState = (ImageView) view.findViewById(R.id.light_state);
        mLayoutLightControl = (FrameLayout) view.findViewById(R.id.layout_light_control);
        mImgGift = (ImageView) view.findViewById(R.id.img_gift);
        mImgPro = (ImageView) view.findViewById(R.id.img_pro);
        mImgPro.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                checkPermission();
            } else {
                mFakeLayout.setVisibility(View.GONE);
                startWhenLaunch();
                mHasFlash = Utils.deviceHasCameraFlash(mContext);
            }
        } else {
            mFakeLayout.setVisibility(View.GONE);
            startWhenLaunch();
            mHasFlash = Utils.deviceHasCameraFlash(mContext);
        }

        // The items are strings in display order, and "0" sits at index 4 between "4" and "5".
        // selectIndex(4) therefore opens the wheel on 0, the level handled as a plain off command
        // below.
        List<String> strobeWheelValues = new ArrayList<>();
        strobeWheelValues.add("1");
        strobeWheelValues.add("2");
        strobeWheelValues.add("3");
        strobeWheelValues.add("4");
        strobeWheelValues.add("0");
        strobeWheelValues.add("5");
        strobeWheelValues.add("6");
        strobeWheelValues.add("7");
        strobeWheelValues.add("8");
        mStrobeWheel.setItems(strobeWheelValues);
        mStrobeWheel.selectIndex(4);
        mStrobeWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onWheelItemChanged(WheelView wheelView, int position) {

            }

            @Override
            public void onWheelItemSelected(WheelView wheelView, int position) {
                // The level comes from the item text, not the position: position 5 gives 5, and
                // position 4 gives 0.
                int level = Integer.parseInt(wheelView.getItems().get(position));
                // Level 0 writes only key_toggle_onoff=false. Any key_strobe_level from an earlier
                // selection stays in the shared map and is sent with this command.
                if (level == 0) {
                    mActionMap.put("key_toggle_onoff", false);
                    Utils.onCreateIntent(getActivity(), mActionMap);
                } else {
                    mActionMap.put("key_toggle_onoff", false);
                    mActionMap.put("key_strobe_level", level);
                    Utils.onCreateIntent(getActivity(), mActionMap);
                }
            }
        });
        // Because the button is wrapped in OnQuickClickListener, a tap acts only after the 250 ms
        // window closes. Two or more taps within that window go to the empty onDoubleClick, so
        // they send nothing.
        mImgToggleLight.setOnClickListener(new OnQuickClickListener(new QuickClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (mHasFlash) {
                    mActionMap.put("key_toggle_onoff", true);
                    // Sends the wheel's current item as a String. For example, it sends "0" while
                    // the wheel is still at its start index 4.
                    mActionMap.put("key_strobe_level", mStrobeWheel.getItems().get(mStrobeWheel.getSelectedPosition()));
                    Utils.onCreateIntent(getActivity(), mActionMap);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_flash), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onDoubleClick(View v) {

            }

        }));
        // The covering layout receives taps while the permission is missing, and each tap runs the
        // request flow again.
        mFakeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermission();
            }
        });
        // Assigned here, before onResume registers this fragment with it as the orientation
        // listener.
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        mLayoutCompass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CompassActivity.class));
            }
        });

        mImgGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });
        // INVISIBLE keeps the gift icon's space in the layout while hiding it in the full version.
        if (BuildConfig.FULL_VERSION) {
            mImgPro.setVisibility(View.VISIBLE);
            mImgGift.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds and loads a new interstitial on every call, replacing any earlier one. The gift icon
     * becomes visible only when onAdLoaded fires. Any exception thrown along the way is only
     * printed.
     */
    public void callInterstitialAd() {
        try {
            interstitialAd = new InterstitialAd(mContext);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
            AdRequest adRequest = new AdRequest.Builder().build();

            interstitialAd.loadAd(adRequest);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mImgGift.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] is the heading in degrees. Math.round gives an int that is widened back to
        // float, so 123.6 becomes 124.0 and the text reads "124.0 °".
        float newDegree = Math.round(event.values[0]);
        mTvDirection.setText(Float.toString(newDegree) + " °");

        // Rotates the needle about its own center, from the previous angle to the negated heading,
        // so it turns opposite to the device. A heading of 90 ends the needle at -90.
        RotateAnimation ra = new RotateAnimation(
                currentDegree,
                -newDegree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);

        ra.setDuration(210);

        // Keeps the final rotation after the 210 ms animation ends, so the needle does not snap
        // back to its layout angle.
        ra.setFillAfter(true);

        mImgCompassNeedle.startAnimation(ra);
        currentDegree = -newDegree;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermission() {
        if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            mFakeLayout.setVisibility(View.VISIBLE);
            if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                Utils.showMessageOKCancel(getActivity(),
                        getString(R.string.request_camera_permission),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(new String[]{Manifest.permission.CAMERA},
                                        REQUEST_CODE_ASK_PERMISSIONS);
                            }
                        });
                // Returns so the request waits for the message's button and is not also made right
                // away.
                return;
            }
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_ASK_PERMISSIONS);
        } else {
            mFakeLayout.setVisibility(View.GONE);
            startWhenLaunch();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // Pre-filled with the current state, so if CAMERA is absent from the results (an
                // interrupted request) it counts as granted only when it really is.
                Map<String, Integer> perms = new HashMap<>();
                // Initialize the map with the camera permission
                perms.put(Manifest.permission.CAMERA, getActivity().checkSelfPermission(Manifest.permission.CAMERA));
                // Fill with actual results from user
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for the camera permission
                if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    // A grant hides the covering layout and records flash support, so later single
                    // taps can send commands instead of the no-flash toast.
                    mFakeLayout.setVisibility(View.GONE);
                    mHasFlash = Utils.deviceHasCameraFlash(mContext);
                } else {
                    // Permission Denied
                    mFakeLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(getActivity(), R.string.camere_permission_denied, Toast.LENGTH_SHORT)
                            .show();
                    // After a denial, a false rationale flag means the system will not show the
                    // prompt again. That leaves the settings dialog as the only route to grant the
                    // permission.
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        //never ask
                        Utils.showDialogOpenSettings(getActivity());
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Returns the Material dialog style on API 21 and above, and the Holo style below that.
     */
    private int setThemeDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return R.style.MaterialDialog;
        } else {
            return R.style.HoloDialog;
        }
    }

    private void openFirstDialog() {
    }

    /**
     * When the key_auto preference is true, sends the map with key_toggle_onoff=true and switches
     * both icons to on straight away. It does not wait for a TorchControl callback. When the
     * preference is false, nothing happens.
     */
    private void startWhenLaunch() {
        mLaunch = Utils.getBooleanValue(getActivity(), "key_auto");
        if (mLaunch) {
            mActionMap.put("key_toggle_onoff", true);
            Utils.onCreateIntent(getActivity(), mActionMap);
            setFlashOn();
        }
    }

    /**
     * Changes the toggle button and the state indicator together so they always match; setFlashOff
     * below mirrors this.
     */
    private void setFlashOn() {
        mImgToggleLight.setImageResource(R.drawable.prinolix_btn_torch_on);
        mLightState.setImageResource(R.drawable.prinolix_ic_light_on);
    }

    private void setFlashOff() {
        mImgToggleLight.setImageResource(R.drawable.prinolix_btn_torch_off);
        mLightState.setImageResource(R.drawable.prinolix_ic_light_off);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Refreshes the home-screen widget on teardown through the shared TorchWidgetProvider, as
        // onViewCreated does on creation.
        updateWidget();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so onSensorChanged runs only while the fragment
        // is resumed.
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // SENSOR_DELAY_GAME sets the event rate that onSensorChanged animates at; each event
        // starts a new 210 ms rotation.
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_GAME);
        // Keeps the button and state icons in step when the shared TorchControl changes the torch
        // from elsewhere. Set on every resume, since CompassActivity takes the one listener over
        // while it is open, and the state it left is shown at once.
        if (MyApp.getInstance().getTorchControl().isLightOn()) {
            setFlashOn();
        } else {
            setFlashOff();
        }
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

    public void updateWidget() {
        mWidgetProvider.updateAppWidget(getActivity());
    }

    private void forceTurnOffLight() {
        // The intent carries no extras, so the action string alone tells the receiver what to do.
        Intent intent = new Intent("com.prinolix.flashlight.TORCH_FORCE_QUIT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().sendBroadcast(intent);
    }

    public void showDialogGetProVersion() {
        // All three buttons write KEY_DISABLE_SHOW_PURCHASE_DIALOG: "later" and "buy now" store
        // false, and only "no thanks" stores true. "Buy now" also opens the full version through
        // AppUtils.getFullVersionApps before storing its value.
        MaterialDialog mMaterialDialog = new MaterialDialog.Builder(getActivity())
                .content(R.string.lbl_get_pro_version_title)
                .negativeText(getString(R.string.str_later))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Utils.setBooleanPref(getActivity(), Const.KEY_DISABLE_SHOW_PURCHASE_DIALOG, false);
                    }
                })
                .positiveText(getString(R.string.str_ok_buy_now))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        AppUtils.getFullVersionApps(getContext());
                        Utils.setBooleanPref(getActivity(), Const.KEY_DISABLE_SHOW_PURCHASE_DIALOG, false);
                    }
                })
                .neutralText(getString(R.string.str_no_thank))
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Utils.setBooleanPref(getActivity(), Const.KEY_DISABLE_SHOW_PURCHASE_DIALOG, true);
                    }
                })
                .build();

        mMaterialDialog.show();
    }
}
