/*
 * Exercises the four main pages through their views. Tab clicks switch the page and the icons. The
 * screen-light page takes a colour from its picker and lights or strobes the main background. The
 * settings page stores auto-on and auto-off choices and acts as back. Two tests call the
 * strobe-level and off-time helpers directly with case tables. Time-based checks mix real sleeps,
 * for executor threads, with looper idling, for main-thread posts.
 */
package com.prinolix.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.flask.colorpicker.ColorPickerView;
import com.prinolix.flashlight.activity.MyMainActivity;
import com.prinolix.flashlight.fragment.FragmentScreenLight;
import com.prinolix.flashlight.fragment.FragmentSettings;
import com.prinolix.flashlight.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class PagesTest extends AppTest {
    /**
     * Tab ids indexed by page position, 0 flash to 3 settings, matching the pager's order.
     * SELECTED and NORMAL use the same index.
     */
    private static final int[] TABS = {R.id.img_tab_flash, R.id.img_tab_screen, R.id.img_tab_morse,
            R.id.img_tab_setting};
    private static final int[] SELECTED = {R.drawable.prinolix_ic_flashlight_selected,
            R.drawable.prinolix_ic_color_selected, R.drawable.prinolix_ic_morse_selected,
            R.drawable.prinolix_ic_setting_selected};
    private static final int[] NORMAL = {R.drawable.prinolix_ic_flashlight_normal,
            R.drawable.prinolix_ic_color_normal, R.drawable.prinolix_ic_morse_normal,
            R.drawable.prinolix_ic_setting_normal};

    private static int backgroundRes(View view) {
        // Robolectric records which resource a drawable was built from, so background images can
        // be compared by id.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static int backgroundColor(View view) {
        Drawable background = view.getBackground();
        // Backgrounds that are not plain colours read as 0, which none of the tested colours
        // equals.
        return background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : 0;
    }

    private static void touch(View view, float x, float y) {
        // A down and an up at the same point and time make a tap rather than a drag. The picker
        // takes the colour under that point.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tabsShowTheirPageAndBackReturnsToTheFlashTab() {
        MyMainActivity activity = launch().get();
        ViewPager pager = activity.findViewById(R.id.main_pager);
        View main = activity.findViewById(R.id.main_view);
        // For each tab, the pager moves to that tab and only that tab's icon shows as selected.
        // The main background is the torch image on the flash page and the compass image on every
        // other page.
        for (int tab = 0; tab < 4; tab++) {
            activity.findViewById(TABS[tab]).performClick();
            assertEquals(tab, pager.getCurrentItem());
            for (int i = 0; i < 4; i++) {
                ImageView icon = activity.findViewById(TABS[i]);
                assertEquals(i == tab ? SELECTED[i] : NORMAL[i], TorchTest.imageRes(icon));
            }
            assertEquals(tab == 0 ? R.drawable.prinolix_bg_torch : R.drawable.prinolix_bg_compass,
                    backgroundRes(main));
        }
        // Back from the settings page returns to the flash page instead of finishing the activity.
        activity.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(activity.isFinishing());
        // Swiping is disabled, so the pager refuses even a touch down.
        assertFalse(pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
    }

    @Test
    public void screenLightTakesThePickedColourAndATapTurnsItOff() {
        MyMainActivity activity = launch().get();
        activity.findViewById(R.id.img_tab_screen).performClick();
        idle(0);
        ColorPickerView picker = pageView(activity, FragmentScreenLight.class, R.id.color_picker_view);
        View fill = pageView(activity, FragmentScreenLight.class, R.id.fill_view);
        // A third across the width at the bottom edge is expected to give hue 120, one third of
        // 360, at full saturation and value, which is pure green.
        touch(picker, picker.getWidth() / 3f, picker.getHeight());
        int green = Color.HSVToColor(new float[]{120f, 1f, 1f});
        assertEquals(green, picker.getSelectedColor());
        assertEquals(green, backgroundColor(fill));

        View main = activity.findViewById(R.id.main_view);
        View controls = pageView(activity, FragmentScreenLight.class, R.id.control_view);
        View screen = pageView(activity, FragmentScreenLight.class, R.id.screen_light);
        // Turning the screen light on paints the main view with the picked colour and hides the
        // controls.
        pageView(activity, FragmentScreenLight.class, R.id.toggle_screen_light).performClick();
        assertEquals(green, backgroundColor(main));
        assertEquals(View.GONE, controls.getVisibility());

        // A tap on the full-screen view turns it off, brings the controls back and restores the
        // compass background.
        screen.performClick();
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertEquals(View.GONE, screen.getVisibility());
        assertEquals(R.drawable.prinolix_bg_compass, backgroundRes(main));
    }

    @Test
    public void screenStrobeBlinksBetweenTheColourAndBlackUntilTapped() {
        MyMainActivity activity = launch().get();
        activity.findViewById(R.id.img_tab_screen).performClick();
        idle(0);
        SeekBar bar = pageView(activity, FragmentScreenLight.class, R.id.seekbar_strobe_level);
        View fill = pageView(activity, FragmentScreenLight.class, R.id.fill_view);
        View background = pageView(activity, FragmentScreenLight.class, R.id.img_seekbar_bg);
        // Progress 90 means level 6 in the table below. The fill takes 90 % of the track, so a 200
        // px track gives a 180 px fill.
        bar.setProgress(90);
        assertTrue(background.getWidth() > 0);
        assertEquals(background.getWidth() * 90 / 100, fill.getLayoutParams().width);

        View main = activity.findViewById(R.id.main_view);
        pageView(activity, FragmentScreenLight.class, R.id.toggle_screen_light).performClick();
        // The strobe runs on the executor, so real-time polling waits for a black frame and then a
        // white one.
        await(3000, () -> backgroundColor(main) == Color.BLACK);
        await(3000, () -> backgroundColor(main) == Color.WHITE);

        pageView(activity, FragmentScreenLight.class, R.id.screen_light).performClick();
        assertEquals(View.VISIBLE, pageView(activity, FragmentScreenLight.class, R.id.control_view).getVisibility());
        assertEquals(R.drawable.prinolix_bg_compass, backgroundRes(main));
        // Sleeping and then idling lets any work the strobe posted before stopping run before the
        // next part of the test.
        sleep(200);
        idle(0);

        bar.setProgress(15); // level 1: a tick every 600 ms
        pageView(activity, FragmentScreenLight.class, R.id.toggle_screen_light).performClick();
        sleep(100); // past the first tick, well before the second
        idle(0);
        activity.findViewById(R.id.img_tab_flash).performClick(); // leaving the tab stops it
        assertEquals(View.VISIBLE, pageView(activity, FragmentScreenLight.class, R.id.control_view).getVisibility());
        // 100 + 700 ms is past the 600 ms tick, so the torch background seen afterwards shows that
        // the tick did not repaint the main view.
        sleep(700);
        idle(0);
        assertEquals(R.drawable.prinolix_bg_torch, backgroundRes(main));
    }

    @Test
    public void strobeLevelComesFromTheBarInStepsOfFifteen() {
        FragmentScreenLight page = FragmentScreenLight.newInstance();
        // Pairs of bar progress and expected level, consistent with progress / 15 in integer
        // division: 14 gives 0, 15 gives 1, 29 gives 1, and 100 gives 6.
        int[][] cases = {{0, 0}, {14, 0}, {15, 1}, {29, 1}, {30, 2}, {90, 6}, {100, 6}};
        for (int[] c : cases) {
            // Called by reflection with an int parameter. The cast makes assertEquals compare
            // boxed Integers with the Object the call returns.
            assertEquals((Integer) c[1], ReflectionHelpers.callInstanceMethod(page, "getStrobeLevel",
                    ClassParameter.from(int.class, c[0])));
        }
    }

    @Test
    public void settingsStoreAutoOnAndTheAutoOffTime() {
        MyMainActivity activity = launch().get();
        activity.findViewById(R.id.img_tab_setting).performClick();
        ToggleButton autoOn = pageView(activity, FragmentSettings.class, R.id.toggle_auto_on);
        // Clicking the toggle stores key_auto as true. Clicking its row flips the value back and
        // unchecks the toggle.
        autoOn.performClick();
        assertTrue(Utils.getBooleanValue(app, "key_auto"));
        pageView(activity, FragmentSettings.class, R.id.layout_auto_on).performClick();
        assertFalse(Utils.getBooleanValue(app, "key_auto"));
        assertFalse(autoOn.isChecked());

        String[] labels = {"Never", "10 secs", "20 secs", "1 mins", "3 mins", "5 mins", "10 mins",
                "30 mins", "60 mins"};
        int[] choices = {R.id.tv_never, R.id.tv_10s, R.id.tv_20s, R.id.tv_1min, R.id.tv_3min,
                R.id.tv_5min, R.id.tv_10min, R.id.tv_30min, R.id.tv_60min};
        TextView offTime = pageView(activity, FragmentSettings.class, R.id.tv_off_time);
        assertEquals("Never", offTime.getText().toString());
        // Each choice's position in the dialog is the value stored under key_auto_off_time, and
        // its label is shown. The dialog closes as soon as a choice is made.
        for (int i = 0; i < choices.length; i++) {
            pageView(activity, FragmentSettings.class, R.id.layout_auto_off).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(choices[i]).performClick();
            assertFalse(dialog.isShowing());
            assertEquals(i, Utils.getIntValue(app, "key_auto_off_time"));
            assertEquals(labels[i], offTime.getText().toString());
        }
        pageView(activity, FragmentSettings.class, R.id.layout_auto_off).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dismiss button closes the dialog without making a choice, so the stored index stays
        // at 8.
        dialog.findViewById(R.id.btn_dismiss_dialog).performClick();
        assertFalse(dialog.isShowing());

        // The stored choices show when the page opens again.
        Utils.setBooleanPref(app, "key_auto", true);
        // A second launch builds the settings page from the stored values, where index 8 shows 60
        // mins.
        MyMainActivity again = launch().get();
        assertTrue(((ToggleButton) pageView(again, FragmentSettings.class, R.id.toggle_auto_on)).isChecked());
        assertEquals("60 mins", ((TextView) pageView(again, FragmentSettings.class, R.id.tv_off_time)).getText().toString());
    }

    @Test
    public void theSettingsBackIconAndRowActAsBack() {
        MyMainActivity activity = launch().get();
        ViewPager pager = activity.findViewById(R.id.main_pager);
        // Both the back icon and its row return the pager to the flash page.
        for (int id : new int[]{R.id.img_back, R.id.rlt_back}) {
            activity.findViewById(R.id.img_tab_setting).performClick();
            pageView(activity, FragmentSettings.class, id).performClick();
            assertEquals(0, pager.getCurrentItem());
        }
    }

    @Test
    public void choosingAnAutoOffTimeRestartsTheRunningCount() {
        grantCamera();
        MyMainActivity activity = launch().get();
        // The torch is lit first, so choosing a time has a running count to restart.
        activity.findViewById(R.id.img_toggle_light).performClick();
        idle(300);
        assertTrue(MyApp.getInstance().getTorchControl().isLightOn());
        activity.findViewById(R.id.img_tab_setting).performClick();
        pageView(activity, FragmentSettings.class, R.id.layout_auto_off).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_10s).performClick();
        // A 10 s auto-off with margin to spare. The count runs on the executor, so the wait is in
        // real time.
        await(12000, () -> !MyApp.getInstance().getTorchControl().isLightOn());
        assertEquals(0, flashMode());
    }

    @Test
    public void offTimeIndexGivesSeconds() {
        // Index to seconds: index 3 gives 60 and index 8 gives 3600. Index 9, past the nine
        // choices, gives 0, the same as Never.
        int[] seconds = {0, 10, 20, 60, 180, 300, 600, 1800, 3600, 0};
        for (int i = 0; i < seconds.length; i++) {
            assertEquals(seconds[i], FragmentSettings.generateOffTime(i));
        }
    }
}
