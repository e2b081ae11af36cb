/*
 * Uses the whole screen as a light in a colour chosen on a picker, either steady or strobing at a
 * rate set by a 0 to 100 seek bar. Tapping the toggle lights the screen through MyMainActivity's
 * background and hides the controls. Tapping the lit area stops any strobe and brings the controls
 * back. A strobe runs on a single-thread scheduled executor whose ticks count up in mTimeCount and
 * post each colour change to the UI thread; a null mStrobeTimer means no strobe is running.
 * Control-view visibility doubles as the on/off state that isLightOn reports.
 */
package com.prinolix.flashlight.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.slider.AlphaSlider;
import com.flask.colorpicker.slider.LightnessSlider;
import com.prinolix.flashlight.R;
import com.prinolix.flashlight.activity.MyMainActivity;
import com.prinolix.flashlight.custom.concurrent.CustomScheduledThreadPoolExecutor;

import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * <p/>
 * A simple {@link Fragment} subclass.
 */

public class FragmentScreenLight extends Fragment {

    public static FragmentScreenLight newInstance() {
        return new FragmentScreenLight();
    }

    private LinearLayout mFillView;
    private ImageView mImgSeekbarBg;
    private ImageView mImgToggleScreenLight;
    private LinearLayout mScreeenLight;
    private LinearLayout mControlView;

    private ColorPickerView mColorPicker;
    private LightnessSlider mLightSlider;
    private AlphaSlider mAlphaSlider;
    private SeekBar mSeekbarStrobe;

    /**
     * Non-null only while a strobe runs. Posted ticks check it so they skip their work after a
     * stop.
     */
    private ScheduledExecutorService mStrobeTimer;

    private TimerTask mStrobeTimeTask;

    private static FragmentScreenLight mInstance;
    /**
     * Written on the executor thread and read in the posted runnables; stopStrobe resets it to 0.
     */
    private int mTimeCount = 0;

    public FragmentScreenLight() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.prinolix_layout_fragment_screen_light, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        mInstance = this;
    }

    private void initView(View view) {
        mColorPicker = view.findViewById(R.id.color_picker_view);
        mLightSlider = view.findViewById(R.id.v_lightness_slider);
        mAlphaSlider = view.findViewById(R.id.v_alpha_slider);
        mSeekbarStrobe = view.findViewById(R.id.seekbar_strobe_level);
        mFillView = view.findViewById(R.id.fill_view);
        mImgSeekbarBg = view.findViewById(R.id.img_seekbar_bg);
        mImgToggleScreenLight = view.findViewById(R.id.toggle_screen_light);
        mScreeenLight = view.findViewById(R.id.screen_light);
        mControlView = view.findViewById(R.id.control_view);

        mSeekbarStrobe.setMax(100);

        // Views have no size yet at this point, so the fill starts at zero width.
        updateFillView(0);

        mSeekbarStrobe.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateFillView(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mImgToggleScreenLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Level 0 means a steady light; any higher level starts a strobe.
                int strobeLevel = getStrobeLevel(mSeekbarStrobe.getProgress());
                if (strobeLevel == 0) {
                    turnOnScreenLight();
                } else {
                    startStrobe(strobeLevel);
                }
            }
        });

        mScreeenLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The light goes off in both branches, because stopStrobe ends with
                // turnOffScreenLight. The level-0 branch therefore switches it off twice.
                int strobeLevel = getStrobeLevel(mSeekbarStrobe.getProgress());
                if (strobeLevel == 0) {
                    turnOffScreenLight();
                    stopStrobe();
                } else {
                    stopStrobe();
                }
            }
        });

        mColorPicker.addOnColorSelectedListener(new OnColorSelectedListener() {
            @Override
            public void onColorSelected(int selectedColor) {
                // Recolours the seek bar fill to follow the picker.
                mFillView.setBackgroundColor(mColorPicker.getSelectedColor());
            }
        });
    }

    private void updateFillView(int progress) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mFillView.getLayoutParams();
        // Multiplies before dividing so integer division keeps the fraction. With a 400 px
        // background and progress 45, the fill is 400 * 45 / 100 = 180 px, whereas 45 / 100 first
        // would give 0.
        params.width = mImgSeekbarBg.getWidth() * progress / 100;
        params.height = mImgSeekbarBg.getHeight();
        mFillView.setBackgroundColor(mColorPicker.getSelectedColor());
        mFillView.setAlpha(0.7f);
        mFillView.setLayoutParams(params);
    }

    private void turnOnScreenLight() {
        // Relies on MyMainActivity.getInstance() being set. The light itself is the activity
        // background, and mScreeenLight becomes the tap target that turns it off.
        MyMainActivity.getInstance().setMainViewBgColor(mColorPicker.getSelectedColor());
        mScreeenLight.setVisibility(View.VISIBLE);
        mControlView.setVisibility(View.GONE);
    }

    private void turnOffScreenLight() {
        MyMainActivity.getInstance().setMainViewBgResource(R.drawable.prinolix_bg_compass);
        mScreeenLight.setVisibility(View.GONE);
        mControlView.setVisibility(View.VISIBLE);
    }

    private void turnBlackScreen() {
        MyMainActivity.getInstance().setMainViewBgColor(Color.BLACK);
        mScreeenLight.setVisibility(View.VISIBLE);
        mControlView.setVisibility(View.GONE);
    }

    private int getStrobeLevel(int progress) {
        // Groups progress in steps of 15: 0 to 14 gives 0, 15 to 29 gives 1, and 90 to 100 gives
        // 6, the top level.
        return progress / 15;
    }

    private void startStrobe(int strobeLevel) {
        // Stopping first leaves at most one executor running and resets mTimeCount. Its
        // turnOffScreenLight is undone by the next line.
        stopStrobe();
        turnOnScreenLight();
        mStrobeTimer = new CustomScheduledThreadPoolExecutor(1);
        mStrobeTimeTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the executor thread; only the view change is posted to the UI thread.
                mTimeCount++;
                mScreeenLight.post(new Runnable() {
                    @Override
                    public void run() {
                        // A tick posted just before stopStrobe leaves the screen as the stop left it.
                        if (mStrobeTimer == null) {
                            return;
                        }
                        // Every fifth tick goes black for one period: ticks 1 to 4 are lit, tick 5
                        // is black, and the cycle repeats.
                        if (mTimeCount % 5 == 0) {
                            turnBlackScreen();
                        } else {
                            turnOnScreenLight();
                        }
                    }
                });
            }
        };
        // The period in ms shrinks as the level rises: level 1 gives 600, level 4 gives 150, level
        // 6 gives 100. The only caller passes a nonzero level, so the division is safe from zero.
        // The initial delay of 0 makes the first tick run at once.
        int rate = 600 / strobeLevel;
        mStrobeTimer.scheduleAtFixedRate(mStrobeTimeTask, 0, rate, TimeUnit.MILLISECONDS);
    }

    private void stopStrobe() {
        mTimeCount = 0;
        if (mStrobeTimer != null) {
            // Shutting down ends further runs, and nulling the field makes any tick already posted
            // return without changing the screen.
            mStrobeTimer.shutdown();
            mStrobeTimer = null;
        }
        if (mStrobeTimeTask != null) {
            mStrobeTimeTask.cancel();
            mStrobeTimeTask = null;
        }

        // Switches the light off and shows the controls even when no strobe was running.
        turnOffScreenLight();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the executor so ticks stop once the fragment is gone; this also resets the activity
        // background.
        stopStrobe();
    }

    public static FragmentScreenLight getInstance() {
        return mInstance;
    }

    /**
     * Public entry to stopStrobe for callers holding the instance from getInstance.
     */
    public void outerStopStrobe() {
        stopStrobe();
    }

    public boolean isLightOn() {
        // The controls are hidden in both the lit and the black strobe phases, so a running strobe
        // counts as on throughout.
        if (mControlView.getVisibility() == View.GONE) {
            return true;
        } else {
            return false;
        }
    }
}
