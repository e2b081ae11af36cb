/*
 * Callbacks that OnQuickClickListener calls once its click window closes.
 */
package com.prinolix.flashlight.custom.quickclick;

import android.view.View;

public interface QuickClickListener
{
    void onSingleClick(View v);

    void onDoubleClick(View v);
}
