/*
 * Holds the preference keys and lookup tables that UpdateService reads to draw the clock bitmap.
 * The tables come in two parallel groups. The font tables (fontFiles, timeSizes, dateSizes,
 * dateSpace, weekSpace) each have 12 entries and are indexed by the saved fontNumber. The colour
 * and icon tables (roundStyles, alarmIcons) each have 20 entries and are indexed by roundNumber.
 * Adding a font or style means extending every array in its group.
 */
package com.syvonia.roundclockwidget;

public class Utility {

    // Keys sharedPrefs
    public static final String alarmClock = "alarmClock";
    /**
     * clockPackage and clockClass together name the activity that a tap on the alarm icon
     * launches; both default to empty strings.
     */
    public static final String clockPackage = "clockPackage";
    public static final String clockClass = "clockClass";
    public static final String deviceScreenWidth = "deviceScreenWidth";
    /**
     * Stored as "Y" or "N"; "Y" draws the seconds ring, and secondDot "N" makes it a continuous
     * arc instead of dots.
     */
    public static final String secondNumber = "secondNumber";
    public static final String secondDot = "secondDot";
    public static final String fontNumber = "fontNumber";
    public static final String roundNumber = "roundNumber";
    public static final String rateAPP = "rateAPP";

    /**
     * Equals the row count of roundStyles and alarmIcons.
     */
    public static final int roundStylesTotal = 20;

    /**
     * Reference width that layout offsets are tuned for; deviceScreenWidth falls back to it,
     * giving a scale factor of exactly 1.
     */
    public static final int screenWidth = 1080;

    /**
     * Asset paths loaded with Typeface.createFromAsset for both the time and date paints.
     */
    public static final String[] fontFiles = {"fonts/Roboto-Regular.ttf", "fonts/Roboto-Thin.ttf",
            "fonts/Roboto-Light.ttf", "fonts/Roboto-Bold.ttf", "fonts/alienencounters.ttf",
            "fonts/android_7.ttf", "fonts/batmanforeveralternate2.ttf",
            "fonts/brushstr.ttf", "fonts/Fordscript.ttf", "fonts/JLSDataGothicR_NC.otf",
            "fonts/Kingthings_Foundation.ttf", "fonts/Vanilla.ttf"
    };

    /**
     * Time text size is the 82 dp radius times this factor, e.g. 82 × 2/3 ≈ 54.7 for font 0.
     */
    public static final double[] timeSizes={2.0/3.0,2.0/3.0,
            2.0/3.0,2.0/3.0, 2.0/3.0, 0.55, 0.50, 0.60, 0.80,
            2.0/3.0, 2.0/3.0, 0.50};

    /**
     * Date and weekday text size is the radius times this factor, e.g. 82 × 0.22 ≈ 18.0.
     */
    public static final double[] dateSizes={0.22, 0.22, 0.22, 0.22,
            0.22, 0.20, 0.18, 0.20, 0.25, 0.20, 0.20, 1.0/6.0};

    /**
     * Pixels added below the time baseline for the date; at width 1080 the date sits at 100 − 25 =
     * 75 px below it. Scaling uses integer division, so a width of 720 gives 100·720/1080 = 66,
     * and the 25 term becomes 0.
     */
    public static final int[] dateSpace={100,100,100,100,100,100,100,100,100,100,100,120};

    /**
     * Pixels the weekday is raised above the time baseline, less the same 25 px term, e.g. 180 −
     * 25 = 155 at width 1080.
     */
    public static final int[] weekSpace={180,180,180,180,180,170,160,180,180,180,180,180};

    // Colors per style: circle, ring, ring background, text
    public static final int[][] roundStyles = {

            {R.color.circle_color, R.color.ring_color, R.color.ring_background_color, R.color.text_color},

            {R.color.circle_color1, R.color.ring_color1, R.color.ring_background_color1, R.color.text_color1},

            {R.color.circle_color2, R.color.ring_color2, R.color.ring_background_color2, R.color.text_color2},

            {R.color.circle_color3, R.color.ring_color3, R.color.ring_background_color3, R.color.text_color3},

            {R.color.circle_color4, R.color.ring_color4, R.color.ring_background_color4, R.color.text_color4},

            {R.color.circle_color5, R.color.ring_color5, R.color.ring_background_color5, R.color.text_color5},

            {R.color.circle_color6, R.color.ring_color6, R.color.ring_background_color6, R.color.text_color6},

            {R.color.circle_color7, R.color.ring_color7, R.color.ring_background_color7, R.color.text_color7},

            {R.color.circle_color8, R.color.ring_color8, R.color.ring_background_color8, R.color.text_color8},

            {R.color.circle_color9, R.color.ring_color9, R.color.ring_background_color9, R.color.text_color9},

            {R.color.circle_color10, R.color.ring_color10, R.color.ring_background_color10, R.color.text_color10},

            {R.color.circle_color11, R.color.ring_color11, R.color.ring_background_color11, R.color.text_color11},

            {R.color.circle_color12, R.color.ring_color12, R.color.ring_background_color12, R.color.text_color12},

            {R.color.circle_color13, R.color.ring_color13, R.color.ring_background_color13, R.color.text_color13},

            {R.color.circle_color14, R.color.ring_color14, R.color.ring_background_color14, R.color.text_color14},

            {R.color.circle_color15, R.color.ring_color15, R.color.ring_background_color15, R.color.text_color15},

            {R.color.circle_color16, R.color.ring_color16, R.color.ring_background_color16, R.color.text_color16},

            {R.color.circle_color17, R.color.ring_color17, R.color.ring_background_color17, R.color.text_color17},

            {R.color.circle_color18, R.color.ring_color18, R.color.ring_background_color18, R.color.text_color18},

            {R.color.circle_color19, R.color.ring_color19, R.color.ring_background_color19, R.color.text_color19}
    };

    /**
     * Alarm icon drawable for each style, chosen by roundNumber.
     */
    public static final int[] alarmIcons = {

            R.drawable.alarm_white,
            R.drawable.alarm_white,
            R.drawable.alarm_grey,

            R.drawable.alarm_white,
            R.drawable.alarm_white,
            R.drawable.alarm_grey,

            R.drawable.alarm_white,
            R.drawable.alarm_grey,
            R.drawable.alarm_white,

            R.drawable.alarm_white,
            R.drawable.alarm_white,
            R.drawable.alarm_white,
            R.drawable.alarm_white,
            R.drawable.alarm_white,
            R.drawable.alarm_white,
            R.drawable.alarm_white,
            R.drawable.alarm_grey,
            R.drawable.alarm_grey,
            R.drawable.alarm_white,
            R.drawable.alarm_white,
    };

    /**
     * UpdateService reads the alarm target from the clockPackage preference, not from this array.
     */
    public static final String[] clockPackages = {"com.sec.android.app.clockpackage",   // Samsung
            "com.android.deskclock",        // Deskclock
            "com.google.android.deskclock", // Google clock
            "com.htc.android.worldclock",   // HTC
            "com.motorola.blur.alarmclock", // Motorola
            "com.sonyericsson.alarm",       // Sony
            "com.sonyericsson.organizer",
            "zte.com.cn.alarmclock"};       // ZTE
}
