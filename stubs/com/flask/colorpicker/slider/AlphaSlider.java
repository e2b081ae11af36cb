/*
 * Stand-in for the color picker library, which no registry here serves: only the members the app
 * uses, written for this project.
 */
package com.flask.colorpicker.slider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Only looked up by the app; it draws nothing. */
public class AlphaSlider extends View {
    public AlphaSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
