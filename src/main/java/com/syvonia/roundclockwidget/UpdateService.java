package com.syvonia.roundclockwidget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;

public class UpdateService extends Service {

    private SharedPreferences sharedPrefs;
    private int fontNumber = 0;
    private int roundNumber = 0;
    private int screenWidth = 0;
    private String secondNumber = "Y";
    private String secondDot = "N";
    private String[] WeekDays;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The preferences are reread on every start, so setting changes show on the next redraw
     * without restarting the service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Load the user settings
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(UpdateService.this);
        fontNumber = sharedPrefs.getInt(Utility.fontNumber, 0);
        roundNumber = sharedPrefs.getInt(Utility.roundNumber, 0);
        secondNumber = sharedPrefs.getString(Utility.secondNumber, "Y");
        secondDot = sharedPrefs.getString(Utility.secondDot, "N");
        screenWidth = sharedPrefs.getInt(Utility.deviceScreenWidth, Utility.screenWidth);

        WeekDays = getResources().getStringArray(R.array.weekdays);

        UpdateWidget(UpdateService.this);

        return super.onStartCommand(intent, flags, startId);
    }

    private void UpdateWidget(Context context) {

        // Update the widget
        RemoteViews updateView = new RemoteViews(context.getPackageName(), R.layout.widget_layout_4x2);
        // The clock is rendered as one bitmap and set on the RemoteViews, because custom drawing
        // cannot run inside the host process.
        updateView.setImageViewBitmap(R.id.clock_view, buildClock(context));

        // [*] Click clock view open Application
        Intent mainintent = new Intent(context, MainActivity.class);
        PendingIntent mainpendingIntent = PendingIntent.getActivity(context, 0, mainintent, 0);
        updateView.setOnClickPendingIntent(R.id.clock_view, mainpendingIntent);

        // Update the alarm icon at the wideget
        if (sharedPrefs.getString(Utility.alarmClock, "N").equals("Y")) {
            // alarmIcons is indexed by the same roundNumber as roundStyles, so both arrays need
            // one entry per style.
            updateView.setImageViewResource(R.id.alarm_imageview,Utility.alarmIcons[roundNumber]);
            updateView.setViewVisibility(R.id.alarm_imageview, View.VISIBLE);
        } else {
            updateView.setViewVisibility(R.id.alarm_imageview, View.INVISIBLE);
        }

        // If you click the alarm icon, open the default alarm clock.
        Intent launchIntent = new Intent();
        String packagename = sharedPrefs.getString(Utility.clockPackage, "");
        String classname = sharedPrefs.getString(Utility.clockClass, "");
        launchIntent.setComponent(new ComponentName(packagename, classname));
        // Both PendingIntents use request code 0. They stay distinct because their intents target
        // different components.
        PendingIntent intentAction = PendingIntent.getActivity(context, 0, launchIntent, 0);
        updateView.setOnClickPendingIntent(R.id.alarm_imageview, intentAction);

        // update the clock view
        AppWidgetManager awg = AppWidgetManager.getInstance(getApplicationContext());
        ComponentName name = new ComponentName(getApplicationContext(), WidgetProvider.class);
        // Updating by ComponentName pushes the same views to every placed instance of this widget.
        awg.updateAppWidget(name, updateView);
    }

    public Bitmap buildClock(Context context) {

        int clockWidth = dpToPx(200, context);
        int clockHeight = dpToPx(188, context);

        // Create an empty, mutable bitmap
        // Bitmap.Config.ARGB_4444: two bytes per pixel
        Bitmap clockBmp = Bitmap.createBitmap(clockWidth, clockHeight, Bitmap.Config.ARGB_4444);

        // get a canvas to paint over the bitmap
        Canvas clockCanvas = new Canvas(clockBmp);

        // The center and radius of the clock
        int mXCenter = clockWidth / 2;
        int mYCenter = clockHeight / 2;
        int mRadius = dpToPx(82, context);

        // Initialize the paint object used to draw the interior filled circle
        int mCircleColor = context.getResources().getColor(Utility.roundStyles[roundNumber][0]);
        Paint mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setColor(mCircleColor);
        mCirclePaint.setStyle(Paint.Style.FILL);

        // Initialize the paint and rect that will be used to draw
        // the sloped arc and base arc of the clock meter
        int mRingColor = context.getResources().getColor(Utility.roundStyles[roundNumber][1]);
        int mStrokeWidth = dpToPx(8, context);
        // The ring is centred half a stroke outside the filled circle, so its inner edge meets the
        // circle's rim. With a radius of 82 dp and a stroke of 8 dp, the ring radius is 86 dp.
        int mRingRadius = mRadius + mStrokeWidth / 2;

        Paint mRingPaint = new Paint();
        mRingPaint.setAntiAlias(true);
        mRingPaint.setColor(mRingColor);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(mStrokeWidth);

        // Initialize the paint that will be used to draw the
        // base arc of the clock meter
        int mRingBackgroundColor = context.getResources().getColor(Utility.roundStyles[roundNumber][2]);
        Paint mRingBackgroundPaint = new Paint();
        mRingBackgroundPaint.setAntiAlias(true);
        mRingBackgroundPaint.setColor(mRingBackgroundColor);
        mRingBackgroundPaint.setStyle(Paint.Style.STROKE);
        mRingBackgroundPaint.setStrokeWidth(mStrokeWidth);
        // The oval is the square bounding the ring's centre line, with sides of 2 * mRingRadius,
        // centred on the bitmap.
        RectF oval = new RectF();
        oval.left = (mXCenter - mRingRadius);
        oval.top = (mYCenter - mRingRadius);
        oval.right = mRingRadius * 2 + (mXCenter - mRingRadius);
        oval.bottom = mRingRadius * 2 + (mYCenter - mRingRadius);

        // Get the current time
        String timeStr;
        String dateStr = "";

        Time currentTime = new Time();
        currentTime.setToNow();
        int hour = currentTime.hour;    // 0-23
        int min = currentTime.minute;   // 0-59
        int second = currentTime.second;  // 0-59
        int year = currentTime.year;
        // Time.month is 0-based, and one is added so that January prints as 1.
        int month = currentTime.month + 1;
        int day = currentTime.monthDay;
        // Time.weekDay counts from 0 for Sunday, so the weekdays array must hold seven entries
        // that begin with Sunday.
        int weekday = currentTime.weekDay;

        // Show meter of second
        int mProgress = second * 6;
        // At second 0 the ring is drawn full rather than empty, so the top of each minute shows a
        // closed ring.
        if (second == 0) {
            mProgress = 360;
        }

        // [A] Draw background
        clockCanvas.drawCircle(mXCenter, mYCenter, mRadius + 1, mCirclePaint);

        // [B] Draw outline of ring
        clockCanvas.drawArc(oval, -90, 360, false, mRingBackgroundPaint);

        // [C] Draw second meter.
        if (secondNumber.equals("Y")) {
            if (secondDot.equals("N")) {
                // Continuous arc
                clockCanvas.drawArc(oval, -90, mProgress, false, mRingPaint);
            } else {
                // One dot per elapsed second
                for (int i = 1; i <= mProgress / 6; i++) {
                    // Each dot spans 3 degrees, starting 1 degree before its tick
                    int startAngle = ((i * 6) - 1);
                    int sweepAngle = 3;
                    clockCanvas.drawArc(oval, startAngle - 90, sweepAngle, false, mRingPaint);
                }
            }
        }

        int mTextColor = context.getResources().getColor(Utility.roundStyles[roundNumber][3]);
        int mTextShadowColor = context.getResources().getColor(R.color.text_shadow_color);

        // A typeface is loaded from assets on every redraw. fontNumber must be a valid index into
        // fontFiles.
        Typeface fontType = Typeface.createFromAsset(context.getAssets(), Utility.fontFiles[fontNumber]);

        // The paint object for drawing text
        Paint mTimeTextPaint = new Paint();
        mTimeTextPaint.setAntiAlias(true);
        mTimeTextPaint.setStyle(Paint.Style.FILL);
        mTimeTextPaint.setColor(mTextColor);
        mTimeTextPaint.setTextSize((float) (mRadius * Utility.timeSizes[fontNumber]));
        mTimeTextPaint.setTypeface(fontType);

        // The paint object for drawing text shadow
        Paint mTimeTextShadowPaint = new Paint();
        mTimeTextShadowPaint.setAntiAlias(true);
        mTimeTextShadowPaint.setStyle(Paint.Style.FILL);
        mTimeTextShadowPaint.setColor(mTextShadowColor);
        mTimeTextShadowPaint.setTextSize((float) (mRadius * Utility.timeSizes[fontNumber]));

        mTimeTextShadowPaint.setTypeface(fontType);

        // [D] Draw time text
        // The height of the time text font
        Paint.FontMetrics fm = mTimeTextPaint.getFontMetrics();
        int mTxtHeight = (int) Math.ceil(fm.descent - fm.ascent);

        // The width of the time text font
        timeStr = String.format("%02d:%02d", hour, min);
        float mTxtWidth = mTimeTextPaint.measureText(timeStr, 0, timeStr.length());

        // Draw time text
        clockCanvas.drawText(timeStr, mXCenter - mTxtWidth / 2.0f,
                mYCenter + (mTxtHeight / 4), mTimeTextPaint);

        // [E] Draw date text
        // Show date of date Format : MM, DD, YYYY
        if (context.getString(R.string.dateformatstyle).equals("1")) {
            dateStr = String.format(context.getString(R.string.dateformat), month, day, year);
        }

        // Show date of date Format : YYYY, MM, DD
        if (context.getString(R.string.dateformatstyle).equals("2")) {
            dateStr = String.format(context.getString(R.string.dateformat), year, month, day);
        }

        // Show date of date Format : DD, MM, YYYY
        if (context.getString(R.string.dateformatstyle).equals("3")) {
            dateStr = String.format(context.getString(R.string.dateformat), day, month, year);
        }

        // The paint object for drawing text
        Paint mDateTextPaint = new Paint();
        mDateTextPaint.setAntiAlias(true);
        mDateTextPaint.setStyle(Paint.Style.FILL);
        mDateTextPaint.setColor(mTextColor);
        mDateTextPaint.setTextSize((float) (mRadius * Utility.dateSizes[fontNumber]));
        mDateTextPaint.setTypeface(fontType);

        // The width of the date text
        mTxtWidth = mDateTextPaint.measureText(dateStr, 0, dateStr.length());
        // Both terms scale the per-font spacing by screenWidth / 1080 with integer arithmetic. For
        // a width of 720, the first term gives 100*720/1080 = 66 and the second gives
        // (720/1080)*25 = 0. For a width of 1080, they give 100 and 25.
        clockCanvas.drawText(dateStr, mXCenter
                        - mTxtWidth / 2.0f, mYCenter + (mTxtHeight / 4) + (Utility.dateSpace[fontNumber] * screenWidth / Utility.screenWidth)
                        - (screenWidth / Utility.screenWidth * 25),
                mDateTextPaint);


        // [F] Draw week text
        mTxtWidth = mDateTextPaint.measureText(WeekDays[weekday], 0, WeekDays[weekday].length());
        // The weekday is placed above the time by the same scaling as the date, using weekSpace.
        // The same paint is used, so the weekday has the date's size and colour.
        clockCanvas.drawText(WeekDays[weekday], mXCenter
                        - mTxtWidth / 2.0f, mYCenter + (mTxtHeight / 4) - ((Utility.weekSpace[fontNumber] * screenWidth / Utility.screenWidth)
                        - (screenWidth / Utility.screenWidth * 25)),
                mDateTextPaint);

        // return clock new Bitmap
        return clockBmp;
    }

    // Converts dp to pixels using the horizontal dpi of the screen
    public int dpToPx(int dp, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }
}
