/*
 * Runs the flash in one of three modes: steady, strobe, or a Morse sequence of symbols. Each mode
 * has its own single-thread scheduled executor, started by onStartCommand from Intent extras and
 * torn down by stopSelf. stopSelf shuts down and nulls the executors, so onStartCommand calls init
 * first to rebuild every executor and task. An optional auto-off countdown runs on a fourth
 * executor and calls stopSelf once the count of one-second ticks reaches the seconds given by
 * FragmentSettings.generateOffTime. Starts and stops broadcast the light state within the app's
 * package and notify the single registered listener. During a Morse sequence, FragmentMorse's
 * instance, when present, highlights the current symbol.
 */
package com.prinolix.flashlight.object;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.prinolix.flashlight.custom.concurrent.CustomScheduledThreadPoolExecutor;
import com.prinolix.flashlight.fragment.FragmentMorse;
import com.prinolix.flashlight.fragment.FragmentSettings;
import com.prinolix.flashlight.utils.Utils;

import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TorchControl {

    private final String TAG = "TorchService";

    private Context mContext;

    private boolean mStrobe;

    private int mStrobePeriod;

    /* morse data getting from EditText */
    private String mOriginMorseData = "";

    /* morse in code dot-dash */
    private String mMorseData = "";

    private boolean mSos;

    /**
     * Index of the current symbol in mMorseData. The off step advances it, and it goes back to 0
     * when the sequence ends or stopSelf runs.
     */
    private int mSosCount;

    private boolean mIsLightOn = false;

    public static interface OnLightStateChange {
        public void onStateChange(boolean lightState);
    }

    private OnLightStateChange mListener;

    // Thread variables
    private ScheduledExecutorService mTorchTimer;
    private ScheduledExecutorService mStrobeTimer;
    private ScheduledExecutorService mSosTimer;

    // Sos callback runnables and their respective tasks.
    private Runnable mSosOnRunnable;

    private Runnable mSosOffRunnable;

    /**
     * Replaced at every step with a task wrapping the other runnable, because the on and off steps
     * schedule each other in turn.
     */
    private WrapperTask mSosTask;

    // Strobe callback runnable and its respective tasks.
    private Runnable mStrobeRunnable;

    private WrapperTask mStrobeTask;

    private TimerTask mTorchTask;

    private SharedPreferences mPreferences;

    private ScheduledExecutorService mAutoOffTimer;

    private TimerTask mAutoOffTimeTask;

    /**
     * Number of one-second auto-off ticks since the countdown was last armed.
     */
    private int mAutoOffTimeCount = 0;

    /**
     * Only stores the context, and all executors and tasks are built in init.
     */
    public TorchControl(Context context) {
        mContext = context;
    }

    /**
     * Wraps a Runnable as a TimerTask so it can be scheduled on the executors.
     */
    public class WrapperTask extends TimerTask {
        private final Runnable mTarget;

        public WrapperTask(Runnable target) {
            mTarget = target;
        }

        @Override
        public void run() {
            mTarget.run();
        }
    }

    /**
     * Each call builds new tasks and executors, which is why every start goes through here after
     * stopSelf has nulled the previous ones.
     */
    public void init(Context context) {

        mContext = context;

        mTorchTask = new TimerTask() {
            @Override
            public void run() {
                // The preference is read again on each 100 ms tick, so a change to "key_screen"
                // takes effect while the steady light runs. True sets mode 0, the mode stopSelf
                // also uses, and false sets mode 1.
                mPreferences = PreferenceManager
                        .getDefaultSharedPreferences(mContext);

                boolean isUseScreen = mPreferences.getBoolean(
                        "key_screen", false);

                if (isUseScreen)
                    FlashDevice.getInstance(mContext).setFlashMode(0);
                else
                    FlashDevice.getInstance(mContext).setFlashMode(1);
            }
        };
        mTorchTimer = new CustomScheduledThreadPoolExecutor(1);

        mStrobeRunnable = new Runnable() {

            private int mCounter = 4;

            @Override
            public void run() {
                // After a tick sets mode -1, the counter is 4, and each later tick in mode -1
                // post-decrements it until it reads 0, then sets mode 1. Mode 1 therefore lasts
                // one period and mode -1 lasts five: at level 5 that is 100 ms of mode 1 and 500
                // ms of mode -1.
                if (FlashDevice.getInstance(mContext).getFlashMode() == -1) {
                    if (mCounter-- < 1) {
                        FlashDevice.getInstance(mContext).setFlashMode(1);
                    }
                } else {
                    FlashDevice.getInstance(mContext).setFlashMode(-1);
                    mCounter = 4;
                }
            }
        };
        mStrobeTask = new WrapperTask(mStrobeRunnable);
        mStrobeTimer = new CustomScheduledThreadPoolExecutor(1);

        mSosOnRunnable = new Runnable() {
            @Override
            public void run() {
                // Flash on for the current morse symbol
                FlashDevice.getInstance(mContext).setFlashMode(1);

                mSosTask = new WrapperTask(mSosOffRunnable);

                // Reads the symbol at the current index, which the off step has advanced.
                String codeChar = String.valueOf(mMorseData.charAt(mSosCount));

                if (FragmentMorse.getInstance() != null) {
                    FragmentMorse.getInstance().reInputEdt(mOriginMorseData);
                    FragmentMorse.getInstance().hightlightEncodingText(mSosCount);
                }

                // A dot holds the flash for 200 ms, a dash for 1000 ms, and any other character
                // for 1500 ms before the off step runs.
                int delta = 200;

                if (codeChar.equals("."))
                    delta = 200;
                else if (codeChar.equals("-"))
                    delta = 1000;
                else
                    delta = 1500;

                // Once stopSelf has nulled mSosTimer, this step schedules nothing further.
                if (mSosTimer != null)
                    mSosTimer.schedule(mSosTask, delta, TimeUnit.MILLISECONDS);
            }
        };
        mSosOffRunnable = new Runnable() {
            @Override
            public void run() {
                FlashDevice.getInstance(mContext).setFlashMode(0);

                mSosTask = new WrapperTask(mSosOnRunnable);

                mSosCount++;

                // For example, with "..." the third off step raises the count to 3, which equals
                // the length, so the sequence stops instead of scheduling a fourth symbol.
                if (mSosCount == mMorseData.length()) {
                    mSosCount = 0;
                    stopSelf();
                    return;
                }

                // Leaves a 200 ms gap in mode 0 before the next symbol.
                if (mSosTimer != null)
                    mSosTimer.schedule(mSosTask, (mSosCount == 0) ? 0 : 200, TimeUnit.MILLISECONDS);
            }
        };

        mSosTask = new WrapperTask(mSosOnRunnable);
        mSosTimer = new CustomScheduledThreadPoolExecutor(1);

    }

    public void onStartCommand(final Intent intent) {

        // init runs before the null check so the executors exist again even when this call only
        // stops.
        init(mContext);

        if (intent == null) {
            stopSelf();
            return;
        }
        mSos = intent.getBooleanExtra("key_sos", false);
        // A strobe level of 0 means no strobe, and a missing extra defaults to level 5.
        final int strobeLevel = intent.getIntExtra("key_strobe_level", 5);
        if (strobeLevel != 0) {
            mStrobe = true;
        } else {
            mStrobe = false;
        }

        // The period is 500 ms divided by the level, so level 5 gives 100 ms and level 10 gives 50
        // ms. Level 0 divides by 1 only to avoid dividing by zero.
        mStrobePeriod = 500 / (strobeLevel == 0 ? 1 : strobeLevel);

        // A Morse request turns strobe off, so the Morse sequence wins even when a strobe level is
        // also passed.
        if (mSos) {
            mStrobe = false;
            mMorseData = intent.getStringExtra("key_morse_data");
            mOriginMorseData = intent.getStringExtra("key_origin_morse_data");
        }

        // Only one mode is scheduled, checked in the order Morse, strobe, then steady.
        if (mSos) {
            mSosTimer.schedule(mSosTask, 0, TimeUnit.MILLISECONDS);
            if (FragmentMorse.getInstance() != null) {
                FragmentMorse.getInstance().disableEditText();
            }
        } else if (mStrobe) {
            mStrobeTimer.scheduleAtFixedRate(mStrobeTask, 0, mStrobePeriod,
                    TimeUnit.MILLISECONDS);
        } else {
            mTorchTimer.scheduleAtFixedRate(mTorchTask, 0, 100,
                    TimeUnit.MILLISECONDS);
        }


        // The light is reported as on and the auto-off countdown is armed only after the chosen
        // mode has been scheduled.
        updateState(true);
        startAutoOff();
        /* set and pass callback */
        mIsLightOn = true;
        if (mListener != null) {
            mListener.onStateChange(mIsLightOn);
        }
    }

    /**
     * Called by outside code and also from executor threads, when a Morse sequence ends or
     * auto-off fires. Each executor is nulled after shutdown so later calls and running steps see
     * it as gone.
     */
    public void stopSelf() {
        if (mTorchTimer != null) {
            mTorchTimer.shutdown();
            mTorchTimer = null;
        }
        if (mStrobeTimer != null) {
            mStrobeTimer.shutdown();
            mStrobeTimer = null;
        }
        if (mSosTimer != null) {
            mSosTimer.shutdown();
            mSosTimer = null;
        }
        stopAutoOff();

        FlashDevice.getInstance(mContext).setFlashMode(0);

        updateState(false);

        if (FragmentMorse.getInstance() != null) {
            FragmentMorse.getInstance().cancelEncode();
        }

        /* set and pass callback */
        mIsLightOn = false;
        if (mListener != null) {
            mListener.onStateChange(mIsLightOn);
        }
        // Reset so the next Morse run starts at the first symbol.
        mSosCount = 0;
    }


    private void updateState(boolean flashOn) {
        // setPackage limits delivery to this app, and the extra carries 1 for on and 0 for off.
        mContext.sendBroadcast(new Intent("com.prinolix.flashlight.TORCH_STATE_CHANGED")
                .setPackage(mContext.getPackageName())
                .putExtra("key_light_state", flashOn ? 1 : 0));
    }

    /* auto off torch */
    public void startAutoOff() {
        // Any running countdown is cancelled first, so repeated calls restart from zero instead of
        // stacking timers.
        stopAutoOff();
        final int time = FragmentSettings.generateOffTime(Utils.getIntValue(mContext,
                "key_auto_off_time"));

        // Index 0 gives a time of 0, so no timer is created.
        if (time != 0) {
            mAutoOffTimer = new CustomScheduledThreadPoolExecutor(1);
            mAutoOffTimeTask = new TimerTask() {
                @Override
                public void run() {
                    // The first tick runs after one second, so a 10-second setting reaches the
                    // count on the tick at 10 s.
                    mAutoOffTimeCount++;
                    // The test is equality, so it relies on stopAutoOff resetting the count to 0
                    // before each new countdown. For example, with 20 seconds the twentieth tick
                    // stops the light.
                    if (mAutoOffTimeCount == time) {
                        stopSelf();
                    }
                }
            };

            mAutoOffTimer.scheduleAtFixedRate(mAutoOffTimeTask, 1000L, 1000L, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Resetting the count here makes every newly armed countdown start from 0.
     */
    private void stopAutoOff() {
        mAutoOffTimeCount = 0;
        if (mAutoOffTimer != null) {
            mAutoOffTimer.shutdown();
            mAutoOffTimer = null;
        }
        if (mAutoOffTimeTask != null) {
            mAutoOffTimeTask.cancel();
            mAutoOffTimeTask = null;
        }
    }

    public boolean isLightOn() {
        return mIsLightOn;
    }

    /**
     * Keeps one listener, replacing any earlier one, and passing null stops callbacks.
     */
    public void setOnLightStateChangeListener(OnLightStateChange onLightStateChangeListener) {
        this.mListener = onLightStateChangeListener;
    }
}
