/*
 * Stand-in for the color picker library, which no registry here serves: only the members the app
 * uses, written for this project.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A colour field: the hue runs from left to right and the saturation from white at the top to
 * the full colour at the bottom. A touch picks the colour under it; lifting the finger tells the
 * listeners.
 */
public class ColorPickerView extends View {
    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
            Color.MAGENTA, Color.RED};

    private final List<OnColorSelectedListener> mListeners = new ArrayList<>();
    private final Paint mPaint = new Paint();
    private int mSelectedColor = Color.WHITE;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setShader(new LinearGradient(0, 0, getWidth(), 0, HUES, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        mPaint.setShader(new LinearGradient(0, 0, 0, getHeight(), Color.WHITE, Color.TRANSPARENT,
                Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        float x = Math.max(0, Math.min(event.getX(), getWidth()));
        float y = Math.max(0, Math.min(event.getY(), getHeight()));
        // Brightness is fixed at 1 and alpha at full here, whereas the library's picker also
        // applies lightness and alpha. Example: a touch at mid-width on the bottom edge gives hue
        // 180 and saturation 1, which is cyan.
        mSelectedColor = Color.HSVToColor(new float[]{360f * x / getWidth(), y / getHeight(), 1f});
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (OnColorSelectedListener listener : mListeners) {
                listener.onColorSelected(mSelectedColor);
            }
        }
        return true;
    }

    public void addOnColorSelectedListener(OnColorSelectedListener listener) {
        mListeners.add(listener);
    }

    public int getSelectedColor() {
        return mSelectedColor;
    }
}
