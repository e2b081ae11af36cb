/*
 * Static helpers for a flashlight app. They check once whether the camera can run in torch mode
 * and store the answer in the default shared preferences. They also map a stored theme-colour
 * string to colour resources, pick activity themes by API level, colour the action bar and status
 * bar, read and write boolean and int preferences, send a toggle broadcast built from a map,
 * measure the screen and views, and show dialogs. The static fields are shared state: mCamera is
 * held only during the flash check, mPreferences is refetched by every preference method, and
 * mIsDialogShown keeps showMessageOKCancel from stacking dialogs.
 */
package com.prinolix.flashlight.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.prinolix.flashlight.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Utils {

    /**
     * Request code passed to startActivityForResult when the app-details screen is opened, so the
     * calling activity can recognise that result in its onActivityResult.
     */
    private static final int REQUEST_WRITE_APP_DETAIL = 1990;

    /**
     * Holds a camera only inside deviceHasCameraFlash. The finally block there releases it and
     * sets it back to null on each exit, so no other method should expect it to be open.
     */
    private static Camera mCamera;
    /**
     * Every preference helper reassigns this from the context it is given, so no method relies on
     * a value left by an earlier call.
     */
    private static SharedPreferences mPreferences;
    /**
     * Static, so it is shared by every activity. It is true from the moment showMessageOKCancel
     * shows a dialog until that dialog's dismiss listener clears it.
     */
    private static boolean mIsDialogShown;

    /**
     * Check if device has camera flash and store in prefercences
     *
     * @param context
     * @return
     */
    public static boolean deviceHasCameraFlash(final Context context) {

        // Preferences are fetched before the camera is opened so the no-flash branches can record
        // false.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            // Camera.open() opens the first back-facing camera and returns null when there is
            // none. It throws if the camera is busy or cannot be opened, and the catch then
            // returns false without writing the preference.
            mCamera = Camera.open();
            if (mCamera == null) {
                mPreferences.edit().putBoolean("key_device_has_flash", false).commit();
                return false;
            } else {
                Camera.Parameters parameters = mCamera.getParameters();

                // A null flash mode means the camera reports no flash at all.
                if (parameters.getFlashMode() == null) {
                    mPreferences.edit().putBoolean("key_device_has_flash", false).commit();
                    return false;
                }

                // Only torch mode counts, because a steady light is needed. If
                // getSupportedFlashModes() returns null, the exception goes to the catch and the
                // method returns false with the stored value left unchanged.
                if (!parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {

                    mPreferences.edit().putBoolean("key_device_has_flash", false).commit();
                    return false;
                } else {
                    // The camera is released as soon as torch support is confirmed. The finally
                    // block then sees null and skips a second release.
                    mCamera.release();
                    mCamera = null;
                }
            }
        } catch (Exception e) {
            // Only logs the failure. Unlike the other false results, this path leaves
            // key_device_has_flash as it was.
            Log.e("Error : ", "" + e);
            return false;
        } finally {
            // A camera that has no torch, or whose query threw, is released here too.
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
        }
        // Reached only when torch mode was found. commit() writes synchronously, so a later
        // getBooleanValue on this key sees true at once.
        mPreferences.edit().putBoolean("key_device_has_flash", true).commit();
        return true;
    }

    /**
     * Get color of the theme from preferences
     */
    public static int getPrefColor(Context context, String prefVal) {

        // Red is the fallback for any value that matches none of the branches. prefVal must be
        // non-null, since equals is called on it. It is compared with string resources, so it must
        // equal one of those strings as resolved for the current configuration. For example, the
        // text of R.string.teal yields R.color.teal, and an unknown string yields R.color.red.
        int color = context.getResources().getColor(R.color.red);
        if (prefVal.equals(context.getString(R.string.red))) {
            color = context.getResources().getColor(R.color.red);
        } else if (prefVal.equals(context.getString(R.string.pink))) {
            color = context.getResources().getColor(R.color.pink);
        } else if (prefVal.equals(context.getString(R.string.purple))) {
            color = context.getResources().getColor(R.color.purple);
        } else if (prefVal.equals(context.getString(R.string.deepPurple))) {
            color = context.getResources().getColor(R.color.deepPurple);
        } else if (prefVal.equals(context.getString(R.string.indigo))) {
            color = context.getResources().getColor(R.color.indigo);
        } else if (prefVal.equals(context.getString(R.string.blue))) {
            color = context.getResources().getColor(R.color.blue);
        } else if (prefVal.equals(context.getString(R.string.lightBlue))) {
            color = context.getResources().getColor(R.color.lightBlue);
        } else if (prefVal.equals(context.getString(R.string.cyan))) {
            color = context.getResources().getColor(R.color.cyan);
        } else if (prefVal.equals(context.getString(R.string.teal))) {
            color = context.getResources().getColor(R.color.teal);
        } else if (prefVal.equals(context.getString(R.string.green))) {
            color = context.getResources().getColor(R.color.green);
        } else if (prefVal.equals(context.getString(R.string.lightGreen))) {
            color = context.getResources().getColor(R.color.lightGreen);
        } else if (prefVal.equals(context.getString(R.string.lime))) {
            color = context.getResources().getColor(R.color.lime);
        } else if (prefVal.equals(context.getString(R.string.yellow))) {
            color = context.getResources().getColor(R.color.yellow);
        } else if (prefVal.equals(context.getString(R.string.amber))) {
            color = context.getResources().getColor(R.color.amber);
        } else if (prefVal.equals(context.getString(R.string.orange))) {
            color = context.getResources().getColor(R.color.orange);
        } else if (prefVal.equals(context.getString(R.string.deepOrange))) {
            color = context.getResources().getColor(R.color.deepOrange);
        } else if (prefVal.equals(context.getString(R.string.brown))) {
            color = context.getResources().getColor(R.color.brown);
        } else if (prefVal.equals(context.getString(R.string.grey))) {
            color = context.getResources().getColor(R.color.grey);
        } else if (prefVal.equals(context.getString(R.string.blueGrey))) {
            color = context.getResources().getColor(R.color.blueGrey);
        }
        return color;
    }

    /**
     * Set theme based on android SDK version (Material/Holo)
     */
    public static void setMainTheme(Activity activity) {

        // Three bands: API 21 and up uses the Material translucent theme, API 19 to 20 uses Holo
        // translucent, and anything older uses Holo without a bar. setTheme only affects views
        // inflated afterwards, so callers should use it before setContentView.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            activity.setTheme(R.style.MaterialTranslucent);

        } else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP
                && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            activity.setTheme(R.style.HoloTranslucent);

        } else {
            activity.setTheme(R.style.HoloWithoutBar);
        }
    }


    /**
     * Set preferences screen
     */
    public static void setPreferenceTheme(Activity activity) {

        // A simple two-way split at API 21 between Material and Holo.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            activity.setTheme(R.style.Material);
        } else {
            activity.setTheme(R.style.Holo);
        }
    }

    /**
     * Set status bar color and theme color to home screen
     *
     * @param activity
     * @param prefVal
     */
    public static void colorizeBar(Activity activity, Context context, String prefVal) {

        // The window is needed both for the status-bar flags and for setting the status-bar colour
        // in each branch below.
        final Window window = activity.getWindow();

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // On API 21+, setStatusBarColor only takes effect when the window draws system bar
            // backgrounds and the status bar is not translucent, so both flags are set before any
            // colour is applied.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // The activity's theme must give it an action bar whenever prefVal matches a branch.
        // Otherwise this is null and setBackgroundDrawable throws.
        final ActionBar actionBar = activity.getActionBar();

        // Each branch pairs the base colour for the action bar with its Dark variant for the
        // status bar. For example, the blue string gives an R.color.blue bar and an
        // R.color.blueDark status bar on API 21+, and only the bar colour on older versions. An
        // unmatched value changes nothing except the window flags set above.
        if (prefVal.equals(context.getString(R.string.red))) {
            final ColorDrawable newColor = new ColorDrawable(context.getResources().getColor(R.color.red));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(context.getResources().getColor(R.color.redDark));
            }
            actionBar.setBackgroundDrawable(newColor);
        } else if (prefVal.equals(context.getString(R.string.pink))) {
            final ColorDrawable newColor = new ColorDrawable(context.getResources().getColor(R.color.pink));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(context.getResources().getColor(R.color.pinkDark));
            }
            actionBar.setBackgroundDrawable(newColor);
        } else if (prefVal.equals(context.getString(R.string.purple))) {
            final ColorDrawable newColor = new ColorDrawable(context.getResources().getColor(R.color.purple));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(context.getResources().getColor(R.color.purpleDark));
            }
            actionBar.setBackgroundDrawable(newColor);
        } else if (prefVal.equals(context.getString(R.string.deepPurple))) {
            final ColorDrawable newColor = new ColorDrawable(context.getResources().getColor(R.color.deepPurple));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(context.getResources().getColor(R.color.deepPurpleDark));
            }
            actionBar.setBackgroundDrawable(newColor);
        } else if (prefVal.equals(context.getString(R.string.indigo))) {
            final ColorDrawable newColor = new ColorDrawable(context.getResources().getColor(R.color.indigo));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(context.getResources().getColor(R.color.indigoDark));
            }
            actionBar.setBackgroundDrawable(newColor);
        } else if (prefVal.equals(context.getString(R.string.blue))) {
            final ColorDrawable newColor = new ColorDrawable(context.getResources().getColor(R.color.blue));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(context.getResources().getColor(R.color.blueDark));
            }
            actionBar.setBackgroundDrawable(newColor);
        } else if (prefVal.equals(context.getString(R.string.lightBlue))) {
            final ColorDrawable newColor = new ColorDrawable(context.getResources().getColor(R.color.lightBlue));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(context.getResources().getColor(R.color.lightBlueDark));
            }
            actionBar.setBackgroundDrawable(newColor);
        } else if (prefVal.equals(context.getString(R.string.cyan))) {
            final ColorDrawable newColor = new ColorDrawable(context.getResources().getColor(R.color.cyan));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(context.getResources().getColor(R.color.cyanDark));
            }
            actionBar.setBackgroundDrawable(newColor);
        } else if (prefVal.equals(context.getString(R.string.teal))) {
            final ColorDrawable newColor = new ColorDrawable(context.getResources().getColor(R.color.teal));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(context.getResources().getColor(R.color.tealDark));
            }
            actionBar.setBackgroundDrawable(newColor);
        } else if (prefVal.equals(context.getString(R.string.green))) {
            final ColorDrawable newColor = new ColorDrawable(context.getResources().getColor(R.color.green));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(context.getResources().getColor(R.color.greenDark));
            }
            actionBar.setBackgroundDrawable(newColor);
        } else if (prefVal.equals(context.getString(R.string.lightGreen))) {
            final ColorDrawable newColor = new ColorDrawable(context.getResources().getColor(R.color.lightGreen));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(context.getResources().getColor(R.color.lightGreenDark));
            }
            actionBar.setBackgroundDrawable(newColor);
        } else if (prefVal.equals(context.getString(R.string.lime))) {
            final ColorDrawable newColor = new ColorDrawable(context.getResources().getColor(R.color.lime));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(context.getResources().getColor(R.color.limeDark));
            }
            actionBar.setBackgroundDrawable(newColor);
        } else if (prefVal.equals(context.getString(R.string.yellow))) {
            final ColorDrawable newColor = new ColorDrawable(context.getResources().getColor(R.color.yellow));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(context.getResources().getColor(R.color.yellowDark));
            }
            actionBar.setBackgroundDrawable(newColor);
        } else if (prefVal.equals(context.getString(R.string.amber))) {
            final ColorDrawable newColor = new ColorDrawable(context.getResources().getColor(R.color.amber));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(context.getResources().getColor(R.color.amberDark));
            }
            actionBar.setBackgroundDrawable(newColor);
        } else if (prefVal.equals(context.getString(R.string.orange))) {
            final ColorDrawable newColor = new ColorDrawable(context.getResources().getColor(R.color.orange));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(context.getResources().getColor(R.color.orangeDark));
            }
            actionBar.setBackgroundDrawable(newColor);
        } else if (prefVal.equals(context.getString(R.string.deepOrange))) {
            final ColorDrawable newColor = new ColorDrawable(context.getResources().getColor(R.color.deepOrange));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(context.getResources().getColor(R.color.deepOrangeDark));
            }
            actionBar.setBackgroundDrawable(newColor);
        } else if (prefVal.equals(context.getString(R.string.brown))) {
            final ColorDrawable newColor = new ColorDrawable(context.getResources().getColor(R.color.brown));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(context.getResources().getColor(R.color.brownDark));
            }
            actionBar.setBackgroundDrawable(newColor);
        } else if (prefVal.equals(context.getString(R.string.grey))) {
            final ColorDrawable newColor = new ColorDrawable(context.getResources().getColor(R.color.grey));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(context.getResources().getColor(R.color.greyDark));
            }
            actionBar.setBackgroundDrawable(newColor);
        } else if (prefVal.equals(context.getString(R.string.blueGrey))) {
            final ColorDrawable newColor = new ColorDrawable(context.getResources().getColor(R.color.blueGrey));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(context.getResources().getColor(R.color.blueGreyDark));
            }
            actionBar.setBackgroundDrawable(newColor);
        }
    }


    /**
     * Set boolean value to preferences
     *
     * @param context
     * @param key
     * @param val
     */
    public static final void setBooleanPref(Context context, String key, boolean val) {
        // commit() writes synchronously and returns a success flag, which is ignored here.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mPreferences.edit().putBoolean(key, val).commit();
    }

    /**
     * Get boolean value
     *
     * @param context
     * @param key
     * @return false as default
     */
    public static final boolean getBooleanValue(Context context, String key) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key yields false. SharedPreferences throws ClassCastException if the key holds
        // a non-boolean value.
        return mPreferences.getBoolean(key, false);
    }

    /**
     * Get boolean value with default value
     *
     * @param context
     * @param key
     * @param defValue
     * @return
     */
    public static final boolean getBooleanValueWithDefault(Context context, String key, boolean defValue) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Same as getBooleanValue, but the caller chooses the value returned for a missing key.
        return mPreferences.getBoolean(key, defValue);
    }

    /**
     * Set integer value to preferences
     *
     * @param context
     * @param key
     * @param val
     */
    public static final void setIntPref(Context context, String key, int val) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Stored synchronously through commit(), like setBooleanPref, so a following getIntValue
        // reads the new number.
        mPreferences.edit().putInt(key, val).commit();
    }

    /**
     * Get integer value
     *
     * @param context
     * @param key
     * @return 0 as default
     */
    public static final int getIntValue(Context context, String key) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key yields 0, so callers cannot tell a stored 0 from an absent one. Use
        // getIntValueWithDefault when that matters.
        return mPreferences.getInt(key, 0);
    }

    /**
     * Get integer value with defaule value
     *
     * @param context
     * @param key
     * @param defValue
     * @return
     */
    public static final int getIntValueWithDefault(Context context, String key, int defValue) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns defValue only when the key is absent. A stored value of another type makes
        // getInt throw.
        return mPreferences.getInt(key, defValue);
    }

    /**
     * Asks the user to grant a permission in system settings. OK leads to openAppDetailSettings.
     * Cancel has no listener and only closes the dialog.
     */
    public static void showDialogOpenSettings(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.open_app_grant_permission))
                .setPositiveButton(activity.getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Runs on the UI thread after the button tap. The dialog closes by
                                // itself before the settings screen appears.
                                openAppDetailSettings(activity);
                            }
                        })
                .setNegativeButton(activity.getString(android.R.string.cancel), null)
                .create()
                .show();
    }

    private static void openAppDetailSettings(final Activity activity) {
        final Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The data URI takes the form package:<this app's package>, which tells the settings
        // screen which app's details to show.
        i.setData(Uri.fromParts("package", activity.getPackageName(), null));
        // The settings screen is kept out of history and recents, so returning from it lands back
        // in this app rather than in a stale settings entry.
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivityForResult(i, REQUEST_WRITE_APP_DETAIL);
    }

    /**
     * Each map entry becomes a string extra, built with toString on both key and value. For
     * example, key "k" with Integer value 1 gives extra "k" = "1". A null key or value throws.
     * it.remove() empties the caller's map as it goes, and this happens even when activity is null
     * and nothing is sent.
     */
    public static void onCreateIntent(Activity activity, HashMap actionMap) {
        final Intent in = new Intent("com.prinolix.flashlight.TOGGLE_FLASHLIGHT");
        for (Iterator it = actionMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            in.putExtra(entry.getKey().toString(), entry.getValue().toString());
            it.remove();
        }
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (activity != null) {
            activity.sendBroadcast(in);
        }
    }

    /**
     * Get screen's width
     *
     * @return
     */
    public static int getScreenWidth(Context context) {
        // A null context gives 0 instead of an exception, so callers must treat 0 as "unknown".
        if (context == null)
            return 0;

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        // The width comes from the default display's metrics in pixels, not from any one window or
        // view.
        display.getMetrics(displaymetrics);

        return displaymetrics.widthPixels;
    }

    /**
     * Get screen's height
     *
     * @return
     */
    public static int getScreenHeight(Context context) {
        // The same null-context rule as getScreenWidth applies: 0 means no context was available.
        if (context == null)
            return 0;

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        @SuppressWarnings("deprecation")
        Display display = wm.getDefaultDisplay();
        display.getMetrics(displaymetrics);

        // Height in pixels from the same default-display metrics used for the width.
        return displaymetrics.heightPixels;
    }

    public static int getWidthOfView(View v) {
        // measure(0, 0) passes MeasureSpec UNSPECIFIED with size 0 for both axes, so the result is
        // the view's own desired size, free of parent limits. It works even before layout.
        v.measure(0, 0);
        return v.getMeasuredWidth();
    }

    public static int getHeightOfView(View v) {
        // Measured the same way as the width, so this is the unconstrained desired height and may
        // differ from the height after layout.
        v.measure(0, 0);
        return v.getMeasuredHeight();
    }

    public static void showMessageOKCancel(Activity activity, String message, DialogInterface.OnClickListener listener) {

        // Uses the framework AlertDialog, not the support version used in showDialogOpenSettings.
        // A new dialog is built on every call even if it is then not shown.
        final Dialog mAlertDialog =  new android.app.AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.str_ok, listener)
                .create();
        // The listener must be attached before show, so that any way of closing the dialog clears
        // the flag and the next call can show a dialog again.
        mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mIsDialogShown = false;
            }
        });
        // For example, two calls in a row show only the first dialog. The second dialog is built
        // and dropped, and its listener never runs until a later call shows one again.
        if (!mIsDialogShown) {
            mAlertDialog.show();
            mIsDialogShown = true;
        }
    }
}
