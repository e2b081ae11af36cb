/*
 * Lets one flag switch off the pager's swipe gestures, which both touch entry points check.
 */
package com.prinolix.flashlight.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off, so that only setCurrentItem changes the page.
 */
public class ViewPagerNonScroll extends ViewPager {
    private boolean mPagingEnabled = true;

    public ViewPagerNonScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The check short-circuits, so when paging is off super never sees the event. No drag
        // starts, and returning false passes the touch on.
        return mPagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Refusing to intercept leaves touches to the child views, so page contents still get
        // their taps.
        return mPagingEnabled && super.onInterceptTouchEvent(ev);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }
}
