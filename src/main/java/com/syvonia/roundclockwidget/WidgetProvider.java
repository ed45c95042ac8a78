package com.syvonia.roundclockwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * Home-screen clock widget. UpdateService draws and pushes the clock; while a widget is placed, a
 * repeating alarm starts it again once a second, like the main screen's tick.
 */
public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        context.startService(new Intent(context, UpdateService.class));
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device. A later call with an equal PendingIntent replaces this
        // alarm, so each onUpdate keeps one one-second alarm.
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 1000, 1000,
                updatePendingIntent(context));
    }

    // The last widget is removed: stop redrawing
    @Override
    public void onDisabled(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(updatePendingIntent(context));
    }

    private PendingIntent updatePendingIntent(Context context) {
        // Same request code and Intent as the scheduled alarm, so the cancel in onDisabled matches
        // it.
        return PendingIntent.getService(context, 0, new Intent(context, UpdateService.class), 0);
    }
}
