package com.lorbeno.multipl.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.lorbeno.multipl.bannerAd.GnuAdView;

import java.io.File;
import java.util.Date;
import java.util.Locale;

/**
 * Holds what the app tells the ad and stat server about itself, and sends its stats there.
 */
public class GnuStat {

	public static final String action_launch = "launch";
	public static final String action_new = "new";
	public static final String action_daily = "daily";
	public static final String action_alive = "alive";
	public static final String action_received_ad = "received_ad";
	public static final String action_failed_ad = "failed_ad";
	public static final String action_click_ad = "click_ad";

	private static GnuStat instance;

	private String mPackageName;
	private String mVersion;
	private String mDeviceId;
	private Locale mOriginalLocale;
	private String mRegionId;
	private String mGameId;
	private String mAdPublisher;
	private String mChannelId;
	private String mPackageCodePath;
	private long mTimeSinceFirstLaunch;

	/**
	 * Created on first use under the class lock; init must then run before sendStat, or the fields
	 * go out as "null".
	 */
	public static synchronized GnuStat getInstance() {
		if (instance == null) {
			instance = new GnuStat();
		}
		return instance;
	}

	/**
	 * Every call reads the package, locale and meta-data afresh and overwrites what an earlier
	 * call kept.
	 */
	public void init(Context context) {
		mPackageName = context.getPackageName();
		mPackageCodePath = context.getPackageCodePath();
		mDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Kept before any ad network changes the default locale, so it can be put back.
		mOriginalLocale = Locale.getDefault();
		// The country code at init, such as "US"; empty when the locale names no country.
		mRegionId = mOriginalLocale.getCountry();
		PackageManager pm = context.getPackageManager();
		try {
			mVersion = pm.getPackageInfo(mPackageName, 0).versionName;
			Bundle metaData = pm.getApplicationInfo(mPackageName, PackageManager.GET_META_DATA).metaData;
			// A key left out of the manifest's meta-data gives null, which sendStat writes as
			// "null".
			mGameId = metaData.getString("GNU_GAME_ID");
			mAdPublisher = metaData.getString("GNU_AD_PUBLISHER");
			mChannelId = metaData.getString("GNU_CHANNEL_ID");
		} catch (PackageManager.NameNotFoundException e) {
			// Fields not reached before the failure keep their previous values, null on a first
			// init.
			e.printStackTrace();
		}
	}

	public void sendStat(String action) {
		// The body then carries "&remark=&".
		sendStat(action, "");
	}

	/**
	 * Posts the stat to the ad server's primary address, or its backup when that fails; the reply
	 * is not read.
	 */
	public void sendStat(String action, String remark) {
		Log.d("Gnu", "sendStat " + action + " " + remark);
		// Values are joined as they are, and Servers.stats relies on this order: action first,
		// then the remark up to "&game_id=".
		String data = "action=" + action
				+ "&remark=" + remark
				+ "&game_id=" + mGameId
				+ "&ad_id=" + mAdPublisher
				+ "&channel_id=" + mChannelId
				+ "&version=" + mVersion
				+ "&region_id=" + mRegionId
				+ "&device=" + mDeviceId
				+ "&timeSinceFirstLaunch=" + mTimeSinceFirstLaunch
				+ "&launcherPackageName=" + mPackageName
				+ "&secondSinceBuild=" + getSecondSinceBuild();
		// Both addresses are looked up again on every call.
		String url = GnuStringEncoder.getInstance().pop(GnuAdView.ENCODED_BASE_AD_URL) + "/stat";
		String backupUrl = GnuStringEncoder.getInstance().pop(GnuAdView.ENCODED_BACKUP_AD_URL) + "/stat";
		// With a null key any reply from the primary is taken, and the backup is asked only when
		// the primary's post fails.
		new GnuHttpClient().sendHttpRequest(url, data, backupUrl, null);
	}

	public void setMTimeSinceFirstLaunch(long timeSinceFirstLaunch) {
		mTimeSinceFirstLaunch = timeSinceFirstLaunch;
	}

	public long getMTimeSinceFirstLaunch() {
		return mTimeSinceFirstLaunch;
	}

	/**
	 * Seconds since the package file was written, that is since the app was built or installed.
	 */
	public long getSecondSinceBuild() {
		// Whole seconds, truncated: 90500 ms gives 90. If the file can't be read, lastModified is
		// 0 and this gives seconds since the epoch.
		return (new Date().getTime() - new File(mPackageCodePath).lastModified()) / 1000;
	}

	public Locale getMOriginalLocale() {
		return mOriginalLocale;
	}

	public String getMRegionId() {
		return mRegionId;
	}

	public String getMPackageName() {
		return mPackageName;
	}

	public String getMVersion() {
		return mVersion;
	}

	/**
	 * Always "1": nothing in the app turns ads off.
	 */
	public String getMShowAd() {
		return "1";
	}

	public String getMDeviceId() {
		return mDeviceId;
	}

	public String getMGameId() {
		return mGameId;
	}

	public String getAdPublisher() {
		return mAdPublisher;
	}

	public String getMChannelId() {
		return mChannelId;
	}
}
