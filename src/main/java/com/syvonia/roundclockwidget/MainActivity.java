/*
 * Hosts the clock preview screen. It restores the style settings from the default shared
 * preferences and lets buttons step through ring styles and fonts or toggle the seconds ring, the
 * dot mode and the alarm icon. Each change is written back before RoundClockView is told to
 * reload, because the view reads the same preference keys. A background thread asks the view to
 * redraw each second. The activity also sets up banner and interstitial ads, asks for a rating on
 * Back until a dialog button is pressed, and records the launcher activity of the first installed
 * package in Utility.clockPackages.
 */
package com.syvonia.roundclockwidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MainActivity extends Activity implements View.OnClickListener {
	private RoundClockView mClockView;
	private Button change_button1;
	private Button change_button2;
	private Button change_button3;
	private Button change_button4;
	private Button change_button5;
	private Button change_button6;
	private Button change_button7;
	private Button gift_button;
	private TextView round_textview;
	private TextView font_textview;
	private ImageView alarm_imageview;
	/**
	 * Index into Utility.roundStyles and Utility.alarmIcons, kept in 0..roundStylesTotal-1 by the
	 * clicks and shown to the user one-based.
	 */
	private int roundNumber = 0;
	/**
	 * Index into Utility.fontFiles and the per-font size tables in the view; shown one-based, so
	 * index 0 reads as 1/N.
	 */
	private int fontNumber = 0;
	/**
	 * The Y/N flags are kept as strings and shown directly as the text of change_button5, 6 and 7;
	 * these defaults match the ones used when reading the preferences.
	 */
	private String secondNumber = "Y";
	private String secondDot = "N";
	private String alarmClock = "N";
	private SharedPreferences sharedPrefs;
	private int screenWidth;
	private AdView adView;
	private InterstitialAd interstitialAd;
	private Thread clockThread;
	List<PackageInfo> packageInfos; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// RoundClockView reads the same default preferences, so both sides see the values
		// committed here.
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		packageInfos= new ArrayList<PackageInfo>();

		// These are read before setContentView inflates RoundClockView, whose constructor loads
		// the same keys itself.
		roundNumber = sharedPrefs.getInt("roundNumber", 0);
		fontNumber = sharedPrefs.getInt("fontNumber", 0);
		secondNumber = sharedPrefs.getString("secondNumber", "Y");
		secondDot = sharedPrefs.getString("secondDot", "N");
		alarmClock = sharedPrefs.getString("alarmClock", "N");
		
		// The window feature has to be requested before setContentView adds content, or the
		// framework rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		change_button1 = findViewById(R.id.change_button1);
		change_button2 = findViewById(R.id.change_button2);
		change_button3 = findViewById(R.id.change_button3);
		change_button4 = findViewById(R.id.change_button4);
		change_button5 = findViewById(R.id.change_button5);
		change_button6 = findViewById(R.id.change_button6);
		change_button7 = findViewById(R.id.change_button7);
		gift_button = findViewById(R.id.gift_button);
		alarm_imageview = findViewById(R.id.alarm_imageview);

		round_textview = findViewById(R.id.round_textview);
		round_textview.setText(String.valueOf(roundNumber + 1) + "/"
				+ Utility.roundStylesTotal);
		font_textview = findViewById(R.id.font_textview);
		font_textview.setText(String.valueOf(fontNumber + 1) + "/"
				+ Utility.fontFiles.length);
		change_button5.setText(secondNumber);
		change_button6.setText(secondDot);
		change_button7.setText(alarmClock);
		// initVariable must run before initView, so that screenWidth is measured before it is
		// handed to the view.
		initVariable();
		initView();
		change_button1.setOnClickListener(this);
		change_button2.setOnClickListener(this);
		change_button3.setOnClickListener(this);
		change_button4.setOnClickListener(this);
		change_button5.setOnClickListener(this);
		change_button6.setOnClickListener(this);
		change_button7.setOnClickListener(this);
		gift_button.setOnClickListener(this);
		// Ticks the clock once a second until onDestroy interrupts it; updateView only posts an
		// invalidate, so calling it off the UI thread is allowed.
		clockThread = new Thread(new ProgressRunable());
		clockThread.start();
		// alarmIcons is indexed by roundNumber, so the alarm icon follows the ring style and needs
		// an entry for every style.
		alarm_imageview.setImageResource(Utility.alarmIcons[roundNumber]);
		if (alarmClock.equals("Y")) {
			alarm_imageview.setVisibility(View.VISIBLE);
		} else {
			alarm_imageview.setVisibility(View.INVISIBLE);
		}
		// A device with a hardware menu key counts as having no on-screen navigation bar;
		// showNavigationBars ends up as the plain negation of this flag.
		boolean suportphysical = ViewConfiguration.get(this).hasPermanentMenuKey();
		boolean showNavigationBars=false;
		if (!suportphysical) {
			showNavigationBars=true;
		}
		// Banner only on Samsung devices or devices without on-screen navigation keys
		String deviceSystemName=Build.MANUFACTURER;
		// Lowercasing makes the manufacturer match case-insensitive. Both branches build the same
		// banner, and the second one runs for other manufacturers only when a permanent menu key
		// exists.
		if(deviceSystemName.toLowerCase().contains("samsung")){
			adView = new AdView(this);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			adView.setAdSize(AdSize.BANNER);
			LinearLayout admainLayout = findViewById(R.id.admainLayout);
			admainLayout.addView(adView);
			adView.loadAd(new AdRequest.Builder().build());
		}else if(!showNavigationBars){
			adView = new AdView(this);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			adView.setAdSize(AdSize.BANNER);
			LinearLayout admainLayout = findViewById(R.id.admainLayout);
			admainLayout.addView(adView);
			adView.loadAd(new AdRequest.Builder().build());
		}
		// The interstitial is loaded up front so onKeyDown can show it at once.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder(); 
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {

			}

			@Override
			public void onAdClosed() {
				// Back was consumed to show the ad, so closing the ad finishes the activity in its
				// place.
				finish();
			}
		});      
		interstitialAd.loadAd(adRequestBuilder.build());
		// Runs on the UI thread at every creation and rewrites the stored clock package and class
		// each time.
		getClockPackageClass();
	}

	// Back key: ask for a rating until answered, afterwards sometimes show the interstitial
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (sharedPrefs.getBoolean("rateAPP", false)) {				
				if (interstitialAd.isLoaded()) {
					Random random = new Random();
					// nextInt(2) yields 0 or 1, so a loaded ad shows on about half of Back
					// presses. Returning true keeps Back from closing the activity; the ad's
					// onAdClosed does that instead.
					int n = random.nextInt(2);
					if (n == 1) {
						interstitialAd.show();			
						return true;
					}
				}
			} else {
				// Only the dialog's two buttons store rateAPP. Cancelling the dialog leaves it
				// false, so the next Back asks again and shows no ad.
				showRateDialog();
			}
		}
		// Reached for every other key, for Back when no ad is shown, and after the rate dialog has
		// opened.
		return super.onKeyDown(keyCode, event);
	}

	private void initVariable() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// The width in pixels is also stored under deviceScreenWidth for other readers of the
		// preferences, and commit writes it synchronously.
		screenWidth = displaymetrics.widthPixels;
		sharedPrefs.edit().putInt("deviceScreenWidth", screenWidth).commit();
	}

	private void initView() {
		mClockView = findViewById(R.id.tasks_view);
		// The view scales its date and weekday offsets by this width relative to
		// Utility.screenWidth.
		mClockView.setScreenWidth(screenWidth);
	}

	class ProgressRunable implements Runnable {

		@Override
		public void run() {
			// The loop ends only through an interrupt. If the interrupt arrives outside sleep, its
			// flag stays set and makes the next sleep throw at once.
			while (true) {
				mClockView.updateView();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Stops the tick loop so it no longer posts redraws for a destroyed view.
		clockThread.interrupt();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Each style branch clamps the index, commits it and then has the view reload. The commit
		// must come first, because changeRoundClock reads the stored values rather than these
		// fields. At roundNumber 0 this button leaves the index at 0 and the label at 1/N.
		if (v.equals(change_button1)) {
			if (roundNumber > 0) {
				roundNumber = roundNumber - 1;
			}
			sharedPrefs.edit().putInt("roundNumber", roundNumber).commit();
			mClockView.changeRoundClock();
			mClockView.updateView();
			round_textview.setText(String.valueOf(roundNumber + 1) + "/"
					+ Utility.roundStylesTotal);
			alarm_imageview.setImageResource(Utility.alarmIcons[roundNumber]);
		}
		if (v.equals(change_button2)) {
			// Upper bound is the last of the Utility.roundStylesTotal styles.
			if (roundNumber < Utility.roundStylesTotal - 1) {
				roundNumber = roundNumber + 1;
			}
			sharedPrefs.edit().putInt("roundNumber", roundNumber).commit();
			mClockView.changeRoundClock();
			mClockView.updateView();
			round_textview.setText(String.valueOf(roundNumber + 1) + "/"
					+ Utility.roundStylesTotal);
			alarm_imageview.setImageResource(Utility.alarmIcons[roundNumber]);
		}

		// The font buttons clamp to 0..fontFiles.length-1. With 3 fonts at index 2, the right
		// button leaves the index at 2 and the label at 3/3.
		if (v.equals(change_button3)) {
			if (fontNumber > 0) {
				fontNumber = fontNumber - 1;
			}
			sharedPrefs.edit().putInt("fontNumber", fontNumber).commit();
			mClockView.changeRoundClock();
			mClockView.updateView();
			font_textview.setText(String.valueOf(fontNumber + 1) + "/"
					+ Utility.fontFiles.length);
		}
		if (v.equals(change_button4)) {
			if (fontNumber < Utility.fontFiles.length - 1) {
				fontNumber = fontNumber + 1;
			}
			sharedPrefs.edit().putInt("fontNumber", fontNumber).commit();
			mClockView.changeRoundClock();
			mClockView.updateView();
			font_textview.setText(String.valueOf(fontNumber + 1) + "/"
					+ Utility.fontFiles.length);
		}
		if (v.equals(change_button5)) {
			// Any stored value other than Y becomes Y here. For the dot flag below, any value
			// other than N becomes N.
			if (secondNumber.equals("Y")) {
				secondNumber = "N";
			} else {
				secondNumber = "Y";
			}
			sharedPrefs.edit().putString("secondNumber", secondNumber).commit();
			change_button5.setText(secondNumber);
			mClockView.changeRoundClock();
			mClockView.updateView();
		}
		if (v.equals(change_button6)) {
			if (secondDot.equals("N")) {
				secondDot = "Y";
			} else {
				secondDot = "N";
			}
			sharedPrefs.edit().putString("secondDot", secondDot).commit();
			change_button6.setText(secondDot);
			mClockView.changeRoundClock();
			mClockView.updateView();
		}
		// The alarm toggle only changes the icon's visibility, so the clock view is not reloaded.
		if (v.equals(change_button7)) {
			if (alarmClock.equals("N")) {
				alarmClock = "Y";
			} else {
				alarmClock = "N";
			}
			sharedPrefs.edit().putString("alarmClock", alarmClock).commit();
			change_button7.setText(alarmClock);
			if (alarmClock.equals("Y")) {
				alarm_imageview.setVisibility(View.VISIBLE);
			} else {
				alarm_imageview.setVisibility(View.INVISIBLE);
			}
		}
		if (v.equals(gift_button)) {
			// Opens a store search through an ACTION_VIEW intent on a market: URI.
			String applink="market://search?q=pub:Example Publisher";
			Uri uri=Uri.parse(applink);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it); 
		}	
	}
	
	// Stores the launcher activity of the first installed known clock app
	private void getClockPackageClass(){
		// Stops after the first installed entry, in array order, whether or not a launcher
		// activity matched it. If several launcher activities share that package, the last one
		// scanned is the one left stored.
		for (int i = 0; i < Utility.clockPackages.length; i++) {
			boolean installed = isPackageExisted(Utility.clockPackages[i]);
			if (installed) {
				PackageManager mPackageManager = getPackageManager();
				Intent mIntent = new Intent("android.intent.action.MAIN");
				mIntent.addCategory("android.intent.category.LAUNCHER");
				// Lists every launcher activity on the device; only those whose package equals the
				// installed entry are stored.
				List<ResolveInfo> mListAllApps = mPackageManager.queryIntentActivities(mIntent, 0);
				int size=mListAllApps.size();
				for (int j = 0; j < size; j++) {
					ResolveInfo resolveinfo = mListAllApps.get(j);
					if (resolveinfo.activityInfo.packageName.equals(Utility.clockPackages[i])) {
						sharedPrefs.edit().putString("clockPackage", resolveinfo.activityInfo.packageName).commit();
						sharedPrefs.edit().putString("clockClass", resolveinfo.activityInfo.name).commit();
						System.out.println(resolveinfo.activityInfo.packageName);
						System.out.println(resolveinfo.activityInfo.name);
					}
				}
				break;
			}
		}
	}

	/**
	 * Tests existence by lookup: getPackageInfo throws NameNotFoundException for a package that is
	 * not installed.
	 */
	public boolean isPackageExisted(String targetPackage) {
		PackageManager pm = getPackageManager();
		try {
			pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}

	/**
	 * Both buttons store rateAPP as true and finish the activity, and Yes first opens the store
	 * page for this app's own package name.
	 */
	private void showRateDialog() {
		new AlertDialog.Builder(this)
		.setTitle("Dear user").setIcon(R.drawable.star)
		.setMessage(
				"Would you please give Round Clock Widget a good rating to boost our confidence? Thank you.")
				.setPositiveButton("Yes,I'd like to",
						new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						final String applinkString="market://details?id="+getApplicationContext().getPackageName(); 
						Uri uri=Uri.parse(applinkString);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
						sharedPrefs.edit().putBoolean("rateAPP", true)
						.commit();
						finish();
					}
				})
				.setNegativeButton("No,thanks",
						new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						sharedPrefs.edit().putBoolean("rateAPP", true)
						.commit();
						dialog.dismiss();
						finish();
					}
				}).setCancelable(true).show();
	}
}
