/*
 * Robolectric tests drive MainActivity through its buttons, back key and default
 * SharedPreferences, then check labels, saved values, the alarm icon and pixels of the drawn clock
 * face. Each check starts a fresh activity, which reads whatever the prefs field holds, so a test
 * can store values first and read them back after clicks. The face view is rendered into a bitmap
 * so that colors can be sampled and two renderings compared. Ticking is checked in two ways: by
 * watching for invalidations and by counting live threads that have a ProgressRunable frame.
 */
package com.syvonia.roundclockwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowViewConfiguration;

/**
 * Native graphics mode makes View.draw really rasterize, so getPixel and sameAs compare drawn
 * pixels rather than empty bitmaps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * setup() takes the activity through create, start, resume and making it visible, so its views
     * are laid out and its current preferences have been applied.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(MainActivity activity, int id, int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(id).performClick();
        }
    }

    /**
     * The bitmap takes the view's laid-out size, and draw renders its current state, so two calls
     * taken around a settings change can be compared with sameAs.
     */
    private Bitmap face(MainActivity activity) {
        View clock = activity.findViewById(R.id.tasks_view);
        Bitmap bitmap = Bitmap.createBitmap(clock.getWidth(), clock.getHeight(), Bitmap.Config.ARGB_8888);
        clock.draw(new Canvas(bitmap));
        return bitmap;
    }

    // A point inside the filled circle (radius 82dp), below the date
    private int circleColor(MainActivity activity) {
        Bitmap face = face(activity);
        return face.getPixel(face.getWidth() / 2, face.getHeight() / 2 + 78);
    }

    private int alarmIcon(MainActivity activity) {
        // getCreatedFromResId reports which drawable resource the ImageView was given, so the icon
        // is compared by resource id, not by pixels.
        return shadowOf(((ImageView) activity.findViewById(R.id.alarm_imageview)).getDrawable()).getCreatedFromResId();
    }

    // Labels and Y/N buttons, in screen order
    private void assertScreen(MainActivity activity, String texts, int alarmVisibility, int circleColorId) {
        // The two counters and three Y/N buttons are joined with single spaces, so the defaults
        // read "1/20 1/12 Y N N".
        assertEquals(texts, text(activity, R.id.round_textview) + " " + text(activity, R.id.font_textview) + " "
                + text(activity, R.id.change_button5) + " " + text(activity, R.id.change_button6) + " "
                + text(activity, R.id.change_button7));
        assertEquals(alarmVisibility, activity.findViewById(R.id.alarm_imageview).getVisibility());
        assertEquals(activity.getColor(circleColorId), circleColor(activity));
    }

    /**
     * The break counts each thread once, even when several of its frames match; endsWith also
     * matches nested class names that end with ProgressRunable.
     */
    private int tickingThreads() {
        int count = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().endsWith("ProgressRunable")) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    @Test
    public void opensWithSavedSettings() throws InterruptedException {
        // The controller is kept so that the same activity can be recreated later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The ticking thread redraws the face once a second
        View clock = activity.findViewById(R.id.tasks_view);
        // Idling first runs the work posted during setup, so that after the flag is cleared only a
        // later redraw from the ticking thread can set it. The loop polls up to 60 times at 50 ms,
        // about three seconds, idling the looper each time so that posted invalidations run.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(clock).clearWasInvalidated();
        for (int i = 0; i < 60 && !shadowOf(clock).wasInvalidated(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shadowOf(clock).wasInvalidated());
        assertScreen(activity, "1/20 1/12 Y N N", View.INVISIBLE, R.color.circle_color);
        // Rotating the screen leaves one ticking thread, not one more
        int ticking = tickingThreads();
        // Recreating may briefly leave the old thread alive, so the count is polled for up to
        // three seconds until it drops back to the count taken before.
        controller.recreate();
        for (int i = 0; i < 60 && tickingThreads() > ticking; i++) {
            Thread.sleep(50);
        }
        assertEquals(ticking, tickingThreads());

        // commit writes synchronously, so the next start() sees these values. The counters are
        // stored from zero: 7 shows as "8/20" and 11 as "12/12".
        prefs.edit().putInt(Utility.roundNumber, 7).putInt(Utility.fontNumber, 11)
                .putString(Utility.secondNumber, "N").putString(Utility.secondDot, "Y")
                .putString(Utility.alarmClock, "Y").commit();
        activity = start();
        assertScreen(activity, "8/20 12/12 N Y Y", View.VISIBLE, R.color.circle_color7);
        assertEquals(R.drawable.alarm_grey, alarmIcon(activity));
    }

    @Test
    public void styleButtonsStepWithin1To20() {
        MainActivity activity = start();
        // Decrementing at 1/20 leaves it at 1/20, so the lower bound holds.
        click(activity, R.id.change_button1, 1);
        assertEquals("1/20", text(activity, R.id.round_textview));
        // Two steps up from 1 give "3/20", which is stored as 2, and the face then uses
        // circle_color2.
        click(activity, R.id.change_button2, 2);
        assertEquals("3/20", text(activity, R.id.round_textview));
        assertEquals(2, prefs.getInt(Utility.roundNumber, -1));
        assertEquals(activity.getColor(R.color.circle_color2), circleColor(activity));
        assertEquals(R.drawable.alarm_grey, alarmIcon(activity));
        // Twenty more steps stop at 20/20, and one step down stores 18 and switches the icon from
        // grey to white.
        click(activity, R.id.change_button2, 20);
        assertEquals("20/20", text(activity, R.id.round_textview));
        click(activity, R.id.change_button1, 1);
        assertEquals(18, prefs.getInt(Utility.roundNumber, -1));
        assertEquals(activity.getColor(R.color.circle_color18), circleColor(activity));
        assertEquals(R.drawable.alarm_white, alarmIcon(activity));
    }

    @Test
    public void fontButtonsStepWithin1To12() {
        MainActivity activity = start();
        // The face is captured before any font change, so the comparison below shows that the font
        // choice alters the drawing.
        Bitmap before = face(activity);
        click(activity, R.id.change_button3, 1);
        assertEquals("1/12", text(activity, R.id.font_textview));
        // Twelve steps up from 1 stop at "12/12", which is stored as 11; one step down then gives
        // "11/12", stored as 10.
        click(activity, R.id.change_button4, 12);
        assertEquals("12/12", text(activity, R.id.font_textview));
        assertEquals(11, prefs.getInt(Utility.fontNumber, -1));
        assertFalse(before.sameAs(face(activity)));
        click(activity, R.id.change_button3, 1);
        assertEquals("11/12", text(activity, R.id.font_textview));
        assertEquals(10, prefs.getInt(Utility.fontNumber, -1));
    }

    @Test
    public void secondRingButtonsToggleAndSave() {
        MainActivity activity = start();
        // The default face has second numbers Y and dots N. Turning dots on changes it, turning
        // numbers off changes it again, and restoring both must give a pixel-identical face.
        Bitmap arc = face(activity);
        click(activity, R.id.change_button6, 1);
        assertEquals("Y", text(activity, R.id.change_button6));
        assertEquals("Y", prefs.getString(Utility.secondDot, null));
        Bitmap dots = face(activity);
        assertFalse(arc.sameAs(dots));
        click(activity, R.id.change_button5, 1);
        assertEquals("N", text(activity, R.id.change_button5));
        assertEquals("N", prefs.getString(Utility.secondNumber, null));
        assertFalse(dots.sameAs(face(activity)));
        click(activity, R.id.change_button5, 1);
        click(activity, R.id.change_button6, 1);
        assertEquals("Y", prefs.getString(Utility.secondNumber, null));
        assertEquals("N", prefs.getString(Utility.secondDot, null));
        assertTrue(arc.sameAs(face(activity)));
    }

    @Test
    public void alarmButtonTogglesIcon() {
        MainActivity activity = start();
        // Each click flips the button between Y and N, saves that letter, and sets the alarm icon
        // to VISIBLE or INVISIBLE to match.
        click(activity, R.id.change_button7, 1);
        assertEquals("Y", text(activity, R.id.change_button7));
        assertEquals("Y", prefs.getString(Utility.alarmClock, null));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.alarm_imageview).getVisibility());
        click(activity, R.id.change_button7, 1);
        assertEquals("N", prefs.getString(Utility.alarmClock, null));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.alarm_imageview).getVisibility());
    }

    @Test
    public void giftButtonOpensPublisherSearch() {
        MainActivity activity = start();
        click(activity, R.id.gift_button, 1);
        // getNextStartedActivity removes and returns the intent the click recorded.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://search?q=pub:Example Publisher", intent.getDataString());
    }

    private void back(MainActivity activity) {
        // Calling onKeyDown directly reaches the activity's own handler without going through view
        // dispatch.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backKeyAsksForRatingThenShowsInterstitial() {
        // With rateAPP unset, back shows a dialog. The positive button opens this package's store
        // page, sets rateAPP and finishes; idling runs the work the click posted.
        MainActivity activity = start();
        back(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.syvonia.roundclockwidget",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(prefs.getBoolean(Utility.rateAPP, false));
        assertTrue(activity.isFinishing());

        // rateAPP is reset so that the dialog appears again; the negative button must also set it
        // and finish.
        prefs.edit().putBoolean(Utility.rateAPP, false).commit();
        activity = start();
        back(activity);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean(Utility.rateAPP, false));
        assertTrue(activity.isFinishing());

        // With rateAPP now true, back is pressed up to 100 times until the activity finishes, and
        // no activity may be started along the way.
        activity = start();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            back(activity);
        }
        assertTrue(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Only AdView children of admainLayout are counted, so other children in that layout do not
     * affect the result.
     */
    private int banners(MainActivity activity) {
        LinearLayout admainLayout = activity.findViewById(R.id.admainLayout);
        int count = 0;
        for (int i = 0; i < admainLayout.getChildCount(); i++) {
            if (admainLayout.getChildAt(i) instanceof AdView) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void bannerOnlyOnSamsungOrWithMenuKey() {
        // Both static values are set before each start(), since the activity reads them while
        // building its layout. A banner is expected with a permanent menu key, or with the second
        // manufacturer value, and none otherwise.
        ShadowBuild.setManufacturer("unknown");
        ShadowViewConfiguration.setHasPermanentMenuKey(false);
        assertEquals(0, banners(start()));
        ShadowViewConfiguration.setHasPermanentMenuKey(true);
        assertEquals(1, banners(start()));
        ShadowBuild.setManufacturer("samsung");
        ShadowViewConfiguration.setHasPermanentMenuKey(false);
        assertEquals(1, banners(start()));
    }
}
