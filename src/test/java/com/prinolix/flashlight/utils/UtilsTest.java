/*
 * Checks Utils helpers that read resources, preferences and an activity's window. Every name in
 * COLOURS is both a string resource, passed in as the preference value, and a color resource, with
 * a Dark variant for the status bar; res looks each one up by name. activityWithTheme sets a theme
 * before setup, so the window has the action bar that colorizeBar paints and can show the dialogs
 * used below.
 */
package com.prinolix.flashlight.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.prinolix.flashlight.AppTest;
import com.prinolix.flashlight.R;
import com.prinolix.flashlight.TorchCamera;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class UtilsTest extends AppTest {
    private static final String[] COLOURS = {"red", "pink", "purple", "deepPurple", "indigo", "blue",
            "lightBlue", "cyan", "teal", "green", "lightGreen", "lime", "yellow", "amber", "orange",
            "deepOrange", "brown", "grey", "blueGrey"};

    /**
     * getIdentifier gives 0 for a name with no resource, and getColor or getString would then
     * throw Resources.NotFoundException.
     */
    private int res(String name, String type) {
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }

    private Activity activityWithTheme(int theme) {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        // The theme must be set before setup builds the window's decor, so that the action bar and
        // dialogs use it.
        controller.get().setTheme(theme);
        return controller.setup().get();
    }

    @Test
    public void namedColoursGiveTheirValueAndUnknownNamesRed() {
        for (String colour : COLOURS) {
            // The colour's string resource, passed as the preference value, must give that
            // colour's color resource.
            assertEquals(app.getColor(res(colour, "color")),
                    Utils.getPrefColor(app, app.getString(res(colour, "string"))));
        }
        assertEquals(app.getColor(R.color.red), Utils.getPrefColor(app, "Mauve"));
    }

    @Test
    public void colorizeBarPaintsTheActionBarAndItsDarkShadeTheStatusBar() {
        Activity activity = activityWithTheme(R.style.Material);
        for (String colour : COLOURS) {
            Utils.colorizeBar(activity, activity, activity.getString(res(colour, "string")));
            assertEquals(app.getColor(res(colour + "Dark", "color")), activity.getWindow().getStatusBarColor());
            View bar = activity.getWindow().getDecorView().findViewById(
                    app.getResources().getIdentifier("action_bar_container", "id", "android"));
            // The action bar container's background field is read by reflection and must be a
            // ColorDrawable holding the plain colour.
            ColorDrawable background = ReflectionHelpers.getField(bar, "mBackground");
            assertEquals(app.getColor(res(colour, "color")), background.getColor());
        }
        // An unknown name must leave the status bar as the loop's last step set it, to
        // blueGreyDark, even though getPrefColor gives red for the same name.
        int status = activity.getWindow().getStatusBarColor();
        Utils.colorizeBar(activity, activity, "Mauve");
        assertEquals(status, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void themesFollowTheSdkLevel() {
        // The activity is built but not set up, so the theme setters change only its theme id:
        // MaterialTranslucent for the main screen and Material for preference screens.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Utils.setMainTheme(activity);
        assertEquals(R.style.MaterialTranslucent, activity.getThemeResId());
        Utils.setPreferenceTheme(activity);
        assertEquals(R.style.Material, activity.getThemeResId());
    }

    @Test
    public void flashCheckStoresWhetherTheCameraHasATorch() {
        // With TorchCamera's default torch, the check succeeds and stores true under
        // key_device_has_flash.
        assertTrue(Utils.deviceHasCameraFlash(app));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("key_device_has_flash", false));
        // Without a torch the check gives false and stores false, and the camera it opened must be
        // released afterwards.
        TorchCamera.hasTorch = false;
        assertFalse(Utils.deviceHasCameraFlash(app));
        assertTrue(shadowOf(TorchCamera.last).isReleased());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("key_device_has_flash", true));
    }

    @Test
    public void sizesComeFromTheDisplayAndTheViewsOwnMeasure() {
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels, Utils.getScreenWidth(app));
        assertEquals(metrics.heightPixels, Utils.getScreenHeight(app));
        // A null context gives 0 instead of throwing.
        assertEquals(0, Utils.getScreenWidth(null));
        TextView text = new TextView(app);
        text.setText("flash");
        // A new TextView with no parent has not been laid out, so a positive size shows that the
        // helpers measure the view themselves.
        assertTrue(Utils.getWidthOfView(text) > 0);
        assertTrue(Utils.getHeightOfView(text) > 0);
    }

    @Test
    public void onlyOneExplanationDialogShowsAtATime() {
        Activity activity = activityWithTheme(R.style.Material);
        int[] clicks = new int[1];
        // clicks is a one-element array so that the lambdas can change it.
        Utils.showMessageOKCancel(activity, "first", (dialog, which) -> clicks[0]++);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        Utils.showMessageOKCancel(activity, "second", (dialog, which) -> clicks[0]++);
        // While the first dialog is showing, a second call shows nothing new: the latest dialog is
        // still the first.
        assertSame(first, ShadowAlertDialog.getLatestAlertDialog());

        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(1, clicks[0]);
        // Once the positive button has run the listener, a new call shows a new dialog.
        Utils.showMessageOKCancel(activity, "third", (dialog, which) -> clicks[0]++);
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
