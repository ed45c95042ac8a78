/*
 * Draws a round clock face centred in the view: a filled circle, a full background ring, a seconds
 * ring or seconds dashes, the time as HH:mm, the date and the weekday name. Style indices and Y/N
 * flags come from the default shared preferences, read in the constructor and again in
 * changeRoundClock, which updates colours, typeface and text sizes on the existing paints. The
 * activity calls changeRoundClock after committing a change, and calls updateView each second to
 * request a redraw. onDraw reads the current time itself on every pass.
 */
package com.syvonia.roundclockwidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundClockView extends ImageView {
	private RectF oval;
	private Paint mCirclePaint;
	private int mCircleColor;
	private Paint mRingPaint;
	private Paint mRingBackgroundPaint;
	private Paint mTimeTextPaint;
	private Paint mDateTextPaint;
	private int mRingColor;
	private int mRingBackgroundColor;
	/**
	 * One full turn in degrees. mProgress is measured against it, so the sweep is 360 * mProgress
	 * / mTotalProgress.
	 */
	private int mTotalProgress = 360;
	private int colorStyle;
	private int mProgress;
	private float mStrokeWidth;
	/**
	 * The ring's centreline sits half a stroke outside the circle: radius 60 and stroke 4 give 62,
	 * so the ring's inner edge meets the circle's edge.
	 */
	private float mRingRadius;
	private int mXCenter;
	private int mYCenter;
	private int mTextColor;
	private String[] WeekDays;
	private float mTxtWidth;
	/**
	 * Height of one line of time text, ceil(descent - ascent), used to shift baselines so the text
	 * looks vertically centred.
	 */
	private float mTxtHeight;
	private float mRadius;
	private int fontNumber = 0;
	private int roundNumber = 0;
	private Time currentTime;
	private String secondNumber = "Y";
	private String secondDot = "N";
	/**
	 * Starts at the reference width, so the scale factor screenWidth / Utility.screenWidth is 1
	 * until setScreenWidth is called.
	 */
	private int screenWidth = Utility.screenWidth;
	private Typeface fontType;
	private SharedPreferences sharedPrefs;
	private Context context;

	public RoundClockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		this.context = context;
		fontNumber = sharedPrefs.getInt("fontNumber", 0);
		roundNumber = sharedPrefs.getInt("roundNumber", 0);
		secondNumber = sharedPrefs.getString("secondNumber", "Y");
		secondDot = sharedPrefs.getString("secondDot", "N");
		// initAttrs must run first, because the paints take their colours and stroke width from
		// the values it sets.
		initAttrs(context, attrs);
		initVariable();
	}

	private void initAttrs(Context context, AttributeSet attrs) {
		TypedArray typeArray = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.RoundClockView, 0, 0);
		// Indices 0 and 1 are the first two attributes of the RoundClockView styleable, read as
		// pixel dimensions with fallbacks of 60 and 4.
		mRadius = typeArray.getDimension(0, 60f);
		mStrokeWidth = typeArray.getDimension(1, 4f);
		typeArray.recycle();
		// Each roundStyles row supplies four colour resources, used in order for the circle, the
		// ring, the ring background and the text.
		mCircleColor = this.context.getResources().getColor(
				Utility.roundStyles[roundNumber][0]);
		mRingColor = this.context.getResources().getColor(
				Utility.roundStyles[roundNumber][1]);
		mRingBackgroundColor = this.context.getResources().getColor(
				Utility.roundStyles[roundNumber][2]);
		mTextColor = this.context.getResources().getColor(
				Utility.roundStyles[roundNumber][3]);
		mRingRadius = mRadius + mStrokeWidth / 2;
	}

	public void changeRoundClock() {
		// Takes no arguments and rereads everything from preferences, so callers must commit
		// first. It only updates paints created by initVariable.
		fontNumber = sharedPrefs.getInt("fontNumber", 0);
		roundNumber = sharedPrefs.getInt("roundNumber", 0);
		secondNumber = sharedPrefs.getString("secondNumber", "Y");
		secondDot = sharedPrefs.getString("secondDot", "N");
		mCircleColor = context.getResources().getColor(
				Utility.roundStyles[roundNumber][0]);
		mRingColor = context.getResources().getColor(
				Utility.roundStyles[roundNumber][1]);
		mRingBackgroundColor = context.getResources().getColor(
				Utility.roundStyles[roundNumber][2]);
		mTextColor = context.getResources().getColor(
				Utility.roundStyles[roundNumber][3]);
		// A new Typeface is loaded from assets on every call.
		fontType = Typeface.createFromAsset(context.getAssets(),
				Utility.fontFiles[fontNumber]);
		mCirclePaint.setColor(mCircleColor);
		mRingPaint.setColor(mRingColor);
		mRingBackgroundPaint.setColor(mRingBackgroundColor);
		mTimeTextPaint.setColor(mTextColor);
		mTimeTextPaint.setTextSize((float) (mRadius * Utility.timeSizes[fontNumber]));
		mTimeTextPaint.setTypeface(fontType);
		mDateTextPaint.setColor(mTextColor);
		mDateTextPaint.setTextSize((float) (mRadius * Utility.dateSizes[fontNumber]));
		mDateTextPaint.setTypeface(fontType);
		Paint.FontMetrics fm = mTimeTextPaint.getFontMetrics();
		// Recomputed because the line height depends on the newly chosen font and text size.
		mTxtHeight = (int) Math.ceil(fm.descent - fm.ascent);
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	private void initVariable() {
		oval = new RectF();
		currentTime = new Time();
		mCirclePaint = new Paint();
		mCirclePaint.setAntiAlias(true);
		mCirclePaint.setColor(mCircleColor);
		mCirclePaint.setStyle(Paint.Style.FILL);
		mRingPaint = new Paint();
		mRingPaint.setAntiAlias(true);
		mRingPaint.setColor(mRingColor);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(mStrokeWidth);
		mRingBackgroundPaint = new Paint();
		mRingBackgroundPaint.setAntiAlias(true);
		mRingBackgroundPaint.setColor(mRingBackgroundColor);
		mRingBackgroundPaint.setStyle(Paint.Style.STROKE);
		mRingBackgroundPaint.setStrokeWidth(mStrokeWidth);
		fontType = Typeface.createFromAsset(context.getAssets(),
				Utility.fontFiles[fontNumber]);
		mTimeTextPaint = new Paint();
		mTimeTextPaint.setAntiAlias(true);
		mTimeTextPaint.setStyle(Paint.Style.FILL);
		mTimeTextPaint.setColor(mTextColor);
		// Text sizes scale with the circle radius by a per-font factor; radius 60 with a factor of
		// 0.5 gives 30.
		mTimeTextPaint.setTextSize((float) (mRadius * Utility.timeSizes[fontNumber]));
		mTimeTextPaint.setTypeface(fontType);
		mDateTextPaint = new Paint();
		mDateTextPaint.setAntiAlias(true);
		mDateTextPaint.setStyle(Paint.Style.FILL);
		mDateTextPaint.setColor(mTextColor);
		mDateTextPaint.setTextSize((float) (mRadius * Utility.dateSizes[fontNumber]));
		mDateTextPaint.setTypeface(fontType);
		Paint.FontMetrics fm = mTimeTextPaint.getFontMetrics();
		mTxtHeight = (int) Math.ceil(fm.descent - fm.ascent);
		mProgress = mTotalProgress;
		WeekDays = context.getResources().getStringArray(R.array.weekdays);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The centre is recomputed on each draw so the face follows changes in the view's size.
		mXCenter = getWidth() / 2;
		mYCenter = getHeight() / 2;
		// One extra pixel makes the fill reach slightly under the ring's inner edge.
		canvas.drawCircle(mXCenter, mYCenter, mRadius + 1, mCirclePaint);
		oval.left = (mXCenter - mRingRadius);
		oval.top = (mYCenter - mRingRadius);
		oval.right = mRingRadius * 2 + (mXCenter - mRingRadius);
		oval.bottom = mRingRadius * 2 + (mYCenter - mRingRadius);
		// A start angle of -90 puts the start of every arc at twelve o'clock.
		canvas.drawArc(oval, -90, 360, false, mRingBackgroundPaint);
		currentTime.setToNow();
		int hour = currentTime.hour;
		int min = currentTime.minute;
		int second = currentTime.second;
		int year = currentTime.year;
		int month = currentTime.month + 1;
		int day = currentTime.monthDay;
		int weekday = currentTime.weekDay;
		// Six degrees per second, so 15 s gives 90. At second 0 the ring is drawn full rather than
		// empty.
		mProgress = second * 6;
		if (second == 0) {
			mProgress = mTotalProgress;
		}
		oval.left = (mXCenter - mRingRadius);
		oval.top = (mYCenter - mRingRadius);
		oval.right = mRingRadius * 2 + (mXCenter - mRingRadius);
		oval.bottom = mRingRadius * 2 + (mYCenter - mRingRadius);
		if (secondNumber.equals("Y")) {
			if (secondDot.equals("N")) {
				canvas.drawArc(
						oval,
						-90,
						360 * ((float) mProgress / (float) mTotalProgress),
						false, mRingPaint);
			} else {
				// one short dash per elapsed second
				for (int i = 1; i <= mProgress / 6; i++) {
					// Dash i starts at i*6-1 degrees past twelve and spans 3 degrees. At 2 s the
					// dashes start at 5 and 11; at second 0 mProgress is 360, which gives 60
					// dashes.
					int startAngle = i * 6 - 1;
					int sweepAngle = 6 / 2;
					canvas.drawArc(oval, startAngle - 90, sweepAngle, false,
							mRingPaint);
				}
			}
		}
		// Time.hour runs from 0 to 23, so the time shows in 24-hour form.
		String time = String.format("%02d:%02d", hour, min);
		String date = "";
		// The dateformatstyle resource picks the argument order for the dateformat pattern; any
		// other value leaves the date empty.
		if (context.getString(R.string.dateformatstyle).equals("1")) {
			date = String.format(context.getString(R.string.dateformat), month,
					day, year);
		}
		if (context.getString(R.string.dateformatstyle).equals("2")) {
			date = String.format(context.getString(R.string.dateformat), year,
					month, day);
		}
		if (context.getString(R.string.dateformatstyle).equals("3")) {
			date = String.format(context.getString(R.string.dateformat), day,
					month, year);
		}
		mTxtWidth = mTimeTextPaint.measureText(time, 0, time.length());
		// x is chosen so the text is centred; the baseline sits a quarter of a line height below
		// the centre.
		canvas.drawText(time, mXCenter - mTxtWidth / 2, mYCenter + mTxtHeight
				/ 4, mTimeTextPaint);
		mTxtWidth = mDateTextPaint.measureText(date, 0, date.length());
		// The date sits dateSpace pixels lower, scaled by screen width: a dateSpace of 40 at half
		// the reference width gives 20.
		canvas.drawText(date, mXCenter - mTxtWidth / 2, mYCenter + mTxtHeight
				/ 4+Utility.dateSpace[fontNumber] * screenWidth / Utility.screenWidth, mDateTextPaint);
		// Time.weekDay runs from 0 to 6 and indexes WeekDays, so the array needs seven entries.
		// The weekday is placed weekSpace above the time and uses the date paint.
		mTxtWidth = mDateTextPaint.measureText(WeekDays[weekday], 0, WeekDays[weekday].length());
		canvas.drawText(WeekDays[weekday], mXCenter - mTxtWidth / 2, mYCenter + mTxtHeight
				/ 4-Utility.weekSpace[fontNumber] * screenWidth / Utility.screenWidth, mDateTextPaint);
		
	}

	public void updateView() {
		// postInvalidate may be called from any thread; the redraw itself runs later on the UI
		// thread.
		this.postInvalidate();
	}

}
