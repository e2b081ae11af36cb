/*
 * Draws the torch toggle widget. showState builds one RemoteViews holding the on or off icon and a
 * broadcast tap action, then pushes it to every placed widget of this provider. The state comes
 * either from the extra of a TORCH_STATE_CHANGED broadcast or, on the system's update, from the
 * application's TorchControl. A tap sends TOGGLE_FLASHLIGHT with the on/off extra set to "true",
 * which BroadcastApiTest shows toggles the torch.
 */
package com.prinolix.flashlight.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.prinolix.flashlight.MyApp;
import com.prinolix.flashlight.R;
import com.prinolix.flashlight.receiver.TorchSwitch;
import com.prinolix.flashlight.utils.Const;

/**
 * Home-screen widget: shows whether the torch is on, and a tap on it toggles the torch through
 * TorchSwitch. TorchControl's TORCH_STATE_CHANGED broadcast keeps it in step.
 */
public class TorchWidgetProvider extends AppWidgetProvider {
    private static TorchWidgetProvider sInstance;

    public static synchronized TorchWidgetProvider getInstance() {
        if (sInstance == null) {
            sInstance = new TorchWidgetProvider();
        }
        return sInstance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // State broadcasts are handled here. Every other action, including the system's widget
        // update, goes to AppWidgetProvider, which dispatches it to onUpdate.
        if (TorchSwitch.TORCH_STATE_CHANGED.equals(intent.getAction())) {
            // A missing extra reads as 0 and shows the off icon. Only the value 1 shows the on
            // icon.
            showState(context, intent.getIntExtra(Const.KEY_LIGHT_STATE, 0) == 1);
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The ids passed in are not used because showState looks up every id of this provider
        // itself, so all widgets are redrawn.
        updateAppWidget(context);
    }

    public void updateAppWidget(Context context) {
        showState(context, MyApp.getInstance().getTorchControl().isLightOn());
    }

    private void showState(Context context, boolean lightOn) {
        Intent toggle = new Intent(TorchSwitch.TOGGLE_FLASHLIGHT)
                .putExtra(Const.KEY_TOGGLE_ONOFF, "true");
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.prinolix_widget);
        views.setImageViewResource(R.id.widget_toggle, lightOn
                ? R.drawable.prinolix_btn_torch_on : R.drawable.prinolix_btn_torch_off);
        // Request code 0 with FLAG_UPDATE_CURRENT gives every widget the same PendingIntent.
        // FLAG_IMMUTABLE stops the host from filling in or changing the intent.
        views.setOnClickPendingIntent(R.id.widget_toggle, PendingIntent.getBroadcast(context, 0,
                toggle, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(manager.getAppWidgetIds(
                new ComponentName(context, TorchWidgetProvider.class)), views);
    }
}
