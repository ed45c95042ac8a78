/*
 * Robolectric tests cover the home-screen widget path. MainActivity stores the first installed
 * clock app it finds in preferences. Placing a widget makes WidgetProvider start UpdateService and
 * schedule a one-second repeating alarm. The service then pushes a drawn face and click targets
 * into the widget, and disabling the widget cancels the alarm. A custom AppWidgetManager shadow
 * routes updates addressed by ComponentName to the per-id form, so the pushed RemoteViews reach
 * views the test can inspect.
 */
package com.syvonia.roundclockwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WidgetTest.ShadowPushingAppWidgetManager.class)
public class WidgetTest {

    /** Robolectric applies only the id forms of updateAppWidget; this hands the ComponentName form on to them. */
    @Implements(AppWidgetManager.class)
    public static class ShadowPushingAppWidgetManager extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // getAppWidgetIds returns the ids created for that provider, so every placed widget
            // receives the views.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are the same default preferences the activity and service use, so values stored here
     * are visible to them.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * The MAIN/LAUNCHER filter makes the activity show up when the package manager is queried for
     * launchable activities.
     */
    private void installLauncherApp(String packageName, String activityName) {
        ComponentName component = new ComponentName(packageName, activityName);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void startFindsFirstInstalledClockApp() throws Exception {
        // With no clock app installed, starting the activity stores no package.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(prefs.getString(Utility.clockPackage, null));

        // Two apps are installed, and the one installed first is the one expected in the saved
        // package and class.
        installLauncherApp("com.android.deskclock", "com.android.deskclock.DeskClock");
        installLauncherApp("com.htc.android.worldclock", "com.htc.android.worldclock.WorldClock");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("com.android.deskclock", prefs.getString(Utility.clockPackage, null));
        assertEquals("com.android.deskclock.DeskClock", prefs.getString(Utility.clockClass, null));
    }

    @Test
    public void placedWidgetShowsClockAndKeepsRedrawing() {
        // The stored round 3 should make the widget face use circle_color3, and the stored class
        // is the target that the alarm icon is expected to launch.
        prefs.edit().putString(Utility.clockPackage, "com.android.deskclock")
                .putString(Utility.clockClass, "com.android.deskclock.DeskClock")
                .putInt(Utility.roundNumber, 3).commit();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget calls onUpdate, so UpdateService has already been started and the
        // one-second repeating alarm already scheduled.
        int widgetId = widgets.createWidget(WidgetProvider.class, R.layout.widget_layout_4x2);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
        AlarmManager alarms = (AlarmManager) app.getSystemService(AlarmManager.class);
        assertEquals(1000, shadowOf(alarms).peekNextScheduledAlarm().interval);

        // The service is built from the recorded intent and run by hand with start id 1, which
        // renders the face into the widget.
        Robolectric.buildService(UpdateService.class, started).create().startCommand(0, 1);
        View widget = widgets.getViewFor(widgetId);
        ImageView clock = widget.findViewById(R.id.clock_view);
        android.graphics.Bitmap face = ((BitmapDrawable) clock.getDrawable()).getBitmap();
        // A point at 30% of the width and 75% of the height is expected to fall inside the filled
        // circle.
        assertEquals(app.getColor(R.color.circle_color3), face.getPixel(face.getWidth() * 3 / 10, face.getHeight() * 3 / 4));
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.alarm_imageview).getVisibility());
        // Clicking the clock image is expected to open MainActivity.
        clock.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Once alarmClock is Y, a second run with start id 2 must update the same widget view
        // fetched earlier, so that its alarm icon becomes visible and clickable.
        prefs.edit().putString(Utility.alarmClock, "Y").commit();
        Robolectric.buildService(UpdateService.class, started).create().startCommand(0, 2);
        View alarm = widget.findViewById(R.id.alarm_imageview);
        assertEquals(View.VISIBLE, alarm.getVisibility());
        alarm.performClick();
        assertEquals("com.android.deskclock.DeskClock", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // AppWidgetProvider.onReceive passes ACTION_APPWIDGET_DISABLED to onDisabled, whose cancel
        // uses an equal PendingIntent, so the repeating alarm must be gone afterwards.
        widgets.getAppWidgetProviderFor(widgetId).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }
}
