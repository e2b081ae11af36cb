/*
 * Turns raw clicks into single and double clicks. The first click schedules one check on the
 * Handler 250 ms later, and clicks inside that window only raise the count. When the check runs,
 * two or more clicks call onDoubleClick, exactly one calls onSingleClick, and both fields reset
 * for the next window.
 */
package com.prinolix.flashlight.custom.quickclick;

import android.os.Handler;
import android.view.View;

public class OnQuickClickListener implements View.OnClickListener
{
    private final QuickClickListener doubleClickListener;

    private static final long DOUBLE_CLICK_INTERVAL = 250;

    private int clicks;
    /**
     * Stays true from the first click until the scheduled check runs, so only one check is ever
     * pending.
     */
    private boolean isBussy = false;

    Handler mHandler = new Handler();

    public OnQuickClickListener(QuickClickListener onDoubleClickListener)
    {
        this.doubleClickListener = onDoubleClickListener;
    }

    @Override
    public void onClick(View v)
    {
        // A click that arrives while a delayed check is still pending is counted, then returns
        // below without being scheduled again.
        clicks++;
        if (!isBussy) {
            isBussy = true;
        } else {
            return;
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (clicks >= 2) {
                    doubleClickListener.onDoubleClick(v);
                }
                if (clicks == 1) {
                    doubleClickListener.onSingleClick(v);
                }
                clicks = 0;
                isBussy = false;
            }
        }, DOUBLE_CLICK_INTERVAL);
    }

}
