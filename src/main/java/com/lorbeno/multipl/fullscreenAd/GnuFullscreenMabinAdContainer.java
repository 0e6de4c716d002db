package com.lorbeno.multipl.fullscreenAd;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the "admob" fullscreen network, which is not rebuilt here: it shows nothing. A
 * load succeeds for a non-empty publisher id and fails for an empty one; a show reports start,
 * then end, and the ad is then used up.
 */
public class GnuFullscreenMabinAdContainer extends GnuFullscreenAdContainer {

	private String mPublisherId;
	private String mPackageName;
	private GnuFullscreenAdListener mListener;
	private boolean mAvailable = false;

	public GnuFullscreenMabinAdContainer(Context context) {
		super(context);
	}

	@Override
	public void setPublisherId(String publisherId) {
		mPublisherId = publisherId;
	}

	@Override
	public void setPackageName(String packageName) {
		mPackageName = packageName;
	}

	@Override
	public void loadFullscreenAd() {
		Log.d("Gnu", "fullscreen stand-in loads publisher " + mPublisherId + " for " + mPackageName);
		// Availability follows the latest load alone, so a failed reload also drops an ad that had
		// loaded before.
		mAvailable = mPublisherId.length() > 0;
		if (mAvailable) {
			mListener.onFullscreenAdLoadSuccess();
		} else {
			mListener.onFullscreenAdLoadFailed();
		}
	}

	@Override
	public void showFullscreenAd(boolean showCloseButton) {
		// Without a loaded ad a show does nothing and no listener method is called.
		if (mAvailable) {
			// Start and then end both arrive before this call returns, on the caller's thread.
			mListener.onFullscreenAdStart();
			mListener.onFullscreenAdEnd();
			// Cleared only after both callbacks, so a listener that asks isFullscreenAdAvailable
			// during them still gets true.
			mAvailable = false;
		}
	}

	@Override
	public void pauseFullscreenAd() {
		// GnuFullscreenAdTest counts the paused and resumed log lines, so keep their wording.
		Log.d("Gnu", "fullscreen stand-in paused");
	}

	@Override
	public void resumeFullscreenAd() {
		Log.d("Gnu", "fullscreen stand-in resumed");
	}

	@Override
	public boolean isFullscreenAdAvailable() {
		return mAvailable;
	}

	@Override
	public void setFullscreenAdListener(GnuFullscreenAdListener fullscreenAdListener) {
		mListener = fullscreenAdListener;
	}
}
