/*
 * Fetches a semicolon-separated list of ad codes for one view id from a server, builds an ad
 * container for the entry at mPriority (the first one at start), loads it, and forwards the
 * container's events to the caller's listener while logging stats. A static table keyed by view id
 * keeps the last container, so a new instance for the same view reuses one that already has an ad
 * ready instead of asking the server again. When a load fails, the internal listener moves
 * mPriority to the next entry and reparses it through a Handler. Showing waits a per-entry delay
 * in seconds, and the time each ad ends is saved in SharedPreferences so callers can throttle
 * shows.
 */
package com.lorbeno.multipl.fullscreenAd;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorbeno.multipl.util.GnuHttpClient;
import com.lorbeno.multipl.util.GnuResponseHandler;
import com.lorbeno.multipl.util.GnuStat;
import com.lorbeno.multipl.util.GnuStringEncoder;

import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class GnuFullscreenAd {

	public static final int MALE = 0;
	public static final int FEMALE = 1;
	public static final int UNKNOWN = -1;

	private Context mContext;

	private GnuFullscreenAdContainer mGnuFullscreenAdContainer;
	private GnuFullscreenAdListener mExternalGnuFullscreenAdListener;

	private String mViewId;
	private String mAdType;

	private String[] mAdCodeReceived;
	private int mPriority;

	private boolean isFullscreenAdAvailable = false;

	private int delay;

	/**
	 * Shared by every instance and created by the first constructor; maps a view id to the
	 * container last created for it, so a loaded ad outlives the instance that loaded it.
	 */
	private static Hashtable<String, GnuFullscreenAdContainer> fullscreenAdContainerTable;

	public GnuFullscreenAd(Context context, String viewId,
			GnuFullscreenAdListener fullscreenAdListener) {
		if (fullscreenAdContainerTable == null) {
			fullscreenAdContainerTable = new Hashtable<String, GnuFullscreenAdContainer>();
		}

		mContext = context;
		mExternalGnuFullscreenAdListener = fullscreenAdListener;

		mPriority = 0;

		mViewId = viewId;

		GnuFullscreenAdContainer lastContainer = fullscreenAdContainerTable
				.get(mViewId);
		// A stored container is reused only if it already reports an ad; it is re-pointed at this
		// instance's listener, so later events reach this caller. Otherwise a server request
		// starts and the container is set later, in the response handler.
		if (lastContainer != null && lastContainer.isFullscreenAdAvailable()) {
			Log.d("Gnu", "lastContainer mViewId = " + mViewId + ", adtype = "
					+ lastContainer.getAdType());
			mAdType = lastContainer.getAdType();
			lastContainer
					.setFullscreenAdListener(internalGnuFullscreenAdListener);
			mGnuFullscreenAdContainer = lastContainer;
		} else {

			getPublisherId(getPublisherIdHandler);

		}
	}

	private void getPublisherId(GnuResponseHandler getPublisherIdHandler) {
		GnuHttpClient httpRequest = new GnuHttpClient();
		httpRequest.setResponseHandler(getPublisherIdHandler);

		String packageName = GnuStat.getInstance().getMPackageName();
		Log.d("Gnu", "getPublisherId: packageName=" + packageName);

		String urlFile = "/getAdCodev4.php";
		String data = "game_id=" + GnuStat.getInstance().getMGameId()
				+ "&ad_id=" + GnuStat.getInstance().getAdPublisher()
				+ "&channel_id=" + GnuStat.getInstance().getMChannelId()
				+ "&version=" + GnuStat.getInstance().getMVersion()
				+ "&showad=" + GnuStat.getInstance().getMShowAd()
				+ "&region_id=" + GnuStat.getInstance().getMRegionId()
				+ "&view_id=" + mViewId 
				+ "&device=" + GnuStat.getInstance().getMDeviceId() 
				+ "&timeSinceFirstLaunch=" + GnuStat.getInstance().getMTimeSinceFirstLaunch()
				+ "&launcherPackageName=" + GnuStat.getInstance().getMPackageName()
				+ "&secondSinceBuild=" + GnuStat.getInstance().getSecondSinceBuild();

		// Both base addresses come from GnuStringEncoder.pop and get the same script path; the
		// client gets the second one as a backup.
		String url = GnuStringEncoder.getInstance().pop(
				"05151a195c4a5c15094f070c030c5d17024e2f0702171c1d09260f040328235b0c05")
				+ urlFile;
		String backupUrl = GnuStringEncoder
				.getInstance()
				.pop("05151a195c4a5c031a1640081615000103050b1b01171c010305400a09085c3503051c060f01341500042339490417")
				+ urlFile;

		httpRequest.sendHttpRequest(url, data, backupUrl, "ad_type");
	}

	private GnuResponseHandler getPublisherIdHandler = new GnuResponseHandler() {

		public void handle(String received) {

			// Entries are separated by ';'. mPriority is 0 for a fresh instance, so the first
			// entry is tried first.
			mAdCodeReceived = received.split(";");
			if (mAdCodeReceived == null || mAdCodeReceived.length == 0) {
				return;
			} else {
				loadAdWithString(mAdCodeReceived[mPriority]);
			}
		}
	};

	private void loadAdWithString(String received) {
		// Trailing whitespace such as a newline is stripped so the last field stays clean;
		// otherwise Integer.valueOf on a delay like "3\n" would throw and fall back to 0.
		received = received.replaceAll("\\s+$", "");
		Log.d("Gnu", received);

		// Entries not starting with ad_type are ignored, and no later entry is tried for them.
		if (received.startsWith("ad_type")) {

			// Fields are taken by position, not by key, each value being the text after the first
			// '='. Example: "ad_type=admob&a=X&b=Y&c=3" gives type admob, publisher id X, package
			// Y and delay 3. At least three fields are required.
			String[] parameters = received.split("&");
			mAdType = parameters[0].substring(parameters[0].indexOf('=') + 1);
			Log.d("Gnu", "ad_type=" + mAdType);

			mGnuFullscreenAdContainer = null;
			// Only "admob" maps to a container class; any other type leaves the container null,
			// and the entry is dropped without a load.
			if (mAdType.compareTo("admob") == 0) {
				mGnuFullscreenAdContainer = new GnuFullscreenMabinAdContainer(
						mContext);
			}

			if (mGnuFullscreenAdContainer != null) {
				mGnuFullscreenAdContainer
						.setFullscreenAdListener(internalGnuFullscreenAdListener);

				String adCode = parameters[1].substring(parameters[1]
						.indexOf('=') + 1);
				mGnuFullscreenAdContainer.setPublisherId(adCode);

				String packageName = parameters[2].substring(parameters[2]
						.indexOf('=') + 1);
				mGnuFullscreenAdContainer.setPackageName(packageName);

				mGnuFullscreenAdContainer.setAdType(mAdType);

				// A missing or non-numeric fourth field gives delay 0, so the ad shows at once.
				if (parameters.length < 4) {
					delay = 0;
				} else {
					try {
						delay = Integer.valueOf(parameters[3]
								.substring(parameters[3].indexOf('=') + 1));
					} catch (Exception e) {
						delay = 0;
					}
				}

				// Replaces any earlier container for this view id, so the next constructor for the
				// same view finds this one.
				if (fullscreenAdContainerTable.get(mViewId) != null) {
					fullscreenAdContainerTable.remove(mViewId);
				}
				fullscreenAdContainerTable.put(mViewId,
						mGnuFullscreenAdContainer);

				isFullscreenAdAvailable = false;

				// The load is posted through a Handler rather than called directly, so it runs on
				// the thread that Handler is bound to.
				getAdCodeHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that builds this
	 * object; building it on a thread without a Looper throws.
	 */
	private final Handler getAdCodeHandler = new Handler() {
		@Override
		public void handleMessage(Message m) {

			if (mGnuFullscreenAdContainer != null) {
				mGnuFullscreenAdContainer.loadFullscreenAd();
			}
		}
	};

	/**
	 * Holds the next entry for loadAdWithStringHandler, because an empty message carries no
	 * payload.
	 */
	private String mAdCodeLine;

	private final Handler loadAdWithStringHandler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			loadAdWithString(mAdCodeLine);
		}
	};

	/**
	 * Wraps the caller's listener: each event is forwarded to it if it is set, and also reported
	 * through GnuStat.sendStat with "adType,viewId" as the detail.
	 */
	private GnuFullscreenAdListener internalGnuFullscreenAdListener = new GnuFullscreenAdListener() {

		@Override
		public void onFullscreenAdLoadSuccess() {
			if (mExternalGnuFullscreenAdListener != null) {
				mExternalGnuFullscreenAdListener.onFullscreenAdLoadSuccess();
			}
			// Set after the outer callback runs; the public isFullscreenAdAvailable() reads the
			// container, not this flag.
			isFullscreenAdAvailable = true;

			GnuStat.getInstance().sendStat("inter_load_success",
					mAdType + "," + mViewId);
			Log.d("Gnu", "inter_load_success " + mAdType);
		}

		@Override
		public void onFullscreenAdLoadFailed() {
			if (mExternalGnuFullscreenAdListener != null) {
				mExternalGnuFullscreenAdListener.onFullscreenAdLoadFailed();
			}

			GnuStat.getInstance().sendStat("inter_load_fail",
					mAdType + "," + mViewId);
			Log.d("Gnu", "inter_load_fail " + mAdType);

			// fall back to the next ad code in the received list
			if (mPriority < (mAdCodeReceived.length - 1)) {
				mPriority++;
				mAdCodeLine = mAdCodeReceived[mPriority];
				loadAdWithStringHandler.sendEmptyMessage(0);
			}
		}

		@Override
		public void onFullscreenAdStart() {

			GnuStat.getInstance().sendStat("inter_start",
					mAdType + "," + mViewId);
			Log.d("Gnu", "inter_start " + mAdType);

			if (mExternalGnuFullscreenAdListener != null) {
				mExternalGnuFullscreenAdListener.onFullscreenAdStart();
			}
		}

		@Override
		public void onFullscreenAdEnd() {

			GnuStat.getInstance().sendStat("inter_end", mAdType + "," + mViewId);
			Log.d("Gnu", "inter_end " + mAdType);
			
			if (mExternalGnuFullscreenAdListener != null) {
				mExternalGnuFullscreenAdListener.onFullscreenAdEnd();
			}
			
			// Records the end time in milliseconds since the epoch under "lastshowinter", which
			// showFullscreenAdIfLastShowOlderThan reads back; commit writes synchronously.
			SharedPreferences settings = mContext.getSharedPreferences("Gnu_INTER_ADS", Context.MODE_PRIVATE); 
		    SharedPreferences.Editor editor = settings.edit(); 
		    long nowLong = new Date().getTime();
		    editor.putLong("lastshowinter", nowLong);
		    editor.commit();
		}

		@Override
		public void onFullscreenAdClicked() {

			GnuStat.getInstance()
					.sendStat("click_ad", mAdType + "," + mViewId);
			Log.d("Gnu", "click_ad " + mAdType);

			if (mExternalGnuFullscreenAdListener != null) {
				mExternalGnuFullscreenAdListener.onFullscreenAdClicked();
			}
		}

		@Override
		public void onFullscreenAdView(double watched, double length) {

			GnuStat.getInstance().sendStat(
					"inter_watched",
					mAdType + "," + mViewId + "," + watched + "/" + length);
			Log.d("Gnu", "inter_watched " + mAdType + ":" + watched + "/"
					+ length);

			if (mExternalGnuFullscreenAdListener != null) {
				mExternalGnuFullscreenAdListener
						.onFullscreenAdView(watched, length);
			}
		}
	};

	/**
	 * this method will be used to check the fullscreen ad's availability.
	 * 
	 * @return true : fullscreen ad loaded successfully false : fullscreen ad
	 *         is not loaded successfully.
	 */

	public boolean isFullscreenAdAvailable() {
		// False while the server request is pending or when no container could be built.
		if (mGnuFullscreenAdContainer != null) {
			return mGnuFullscreenAdContainer.isFullscreenAdAvailable();
		} else {
			return false;
		}
	}

	/**
	 * this method will be used to show the fullscreen ad after the configured
	 * delay, if one is available.
	 * 
	 * @param finalShowCloseButton
	 *            whether the close button is shown.
	 */

	public void showFullscreenAd(final boolean finalShowCloseButton) {
		// Nothing is scheduled unless the container already reports a loaded ad.
		if (mGnuFullscreenAdContainer != null && mGnuFullscreenAdContainer.isFullscreenAdAvailable()) {		

			// The show call runs on the Timer's own thread after delay seconds; each call creates
			// a new Timer, which ends after the show.
			final Timer timer = new Timer();
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					mGnuFullscreenAdContainer.showFullscreenAd(finalShowCloseButton);
					timer.cancel();
				}
			};
			// delay is in seconds, so 3 gives 3000 ms; the 1000L keeps the product a long.
			timer.schedule(timerTask, delay * 1000L);

		}
	}

	public void showFullscreenAdIfLastShowOlderThan(int second, boolean showCloseButton) {
		SharedPreferences settings = mContext.getSharedPreferences("Gnu_INTER_ADS", Context.MODE_PRIVATE);
		long lastShowInterLong = settings.getLong("lastshowinter", 0); 
		long nowLong = new Date().getTime();
		Log.d("Gnu", "lastshowinter=" + lastShowInterLong);
		
		// 0 means no ad end has been recorded, so the ad shows. Otherwise the gap must exceed
		// second*1000 ms: with second=60, an ad that ended 90 s ago allows a show, and one that
		// ended 30 s ago does not.
		if (lastShowInterLong == 0 || (nowLong - lastShowInterLong) > second*1000L) {
			showFullscreenAd(showCloseButton);
		}
	}

	/**
	 * this method will be used to pause the fullscreen ad when the app is pause.
	 */

	public void pauseFullscreenAd() {
		// Before the server responds there is no container, so this does nothing.
		if (mGnuFullscreenAdContainer != null) {
			mGnuFullscreenAdContainer.pauseFullscreenAd();
		}
	}

	/**
	 * this method will be used to resume the fullscreen ad when app is on resume.
	 */

	public void resumeFullscreenAd() {
		// Like pause, this does nothing until a container exists.
		if (mGnuFullscreenAdContainer != null) {
			mGnuFullscreenAdContainer.resumeFullscreenAd();
		}
	}
}
