/*
 * Stand-in for the color picker library, which no registry here serves: only the members the app
 * uses, written for this project.
 */
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
