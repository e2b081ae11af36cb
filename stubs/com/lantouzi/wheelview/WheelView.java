/*
 * Stand-in for the WheelView library, which no registry here serves: the items in a row, and a
 * tap on one selects it. Only the members the app calls, written for this project.
 */
package com.lantouzi.wheelview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays items out as equal-width tappable TextViews, whereas the library's WheelView draws a
 * scrollable ruler-style wheel that the user flings to pick an item.
 */
public class WheelView extends LinearLayout {

    public interface OnWheelItemSelectedListener {
        void onWheelItemChanged(WheelView wheelView, int position);

        void onWheelItemSelected(WheelView wheelView, int position);
    }

    private List<String> mItems = new ArrayList<>();
    private int mSelectedPosition;
    private OnWheelItemSelectedListener mListener;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setItems(List<String> items) {
        mItems = items;
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            TextView item = new TextView(getContext());
            item.setText(items.get(i));
            item.setGravity(Gravity.CENTER);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectIndex(position);
                    if (mListener != null) {
                        mListener.onWheelItemSelected(WheelView.this, position);
                    }
                }
            });
            addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        selectIndex(0);
    }

    public List<String> getItems() {
        return mItems;
    }

    /** Selects an item without counting as a user's choice. */
    public void selectIndex(int index) {
        mSelectedPosition = index;
        for (int i = 0; i < getChildCount(); i++) {
            TextView item = (TextView) getChildAt(i);
            item.setBackgroundColor(i == index ? 0xFFFFC107 : Color.TRANSPARENT);
            item.setTextColor(i == index ? Color.BLACK : Color.WHITE);
        }
        if (mListener != null) {
            mListener.onWheelItemChanged(this, index);
        }
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener listener) {
        mListener = listener;
    }
}
