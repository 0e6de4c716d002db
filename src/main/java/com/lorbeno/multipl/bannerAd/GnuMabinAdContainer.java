package com.lorbeno.multipl.bannerAd;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

/**
 * Stand-in for the "google" banner network, which is not rebuilt here: it shows nothing. A load
 * succeeds for a non-empty publisher id and fails for an empty one.
 */
public class GnuMabinAdContainer extends GnuAdContainer {

	private String mPublisherId;
	private String mPackageName;
	private GnuAdListener mListener;

	public GnuMabinAdContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void loadAds() {
		// GnuAdViewTest counts log lines by this message's opening words, the publisher id and the
		// space after it, so change both together.
		Log.d("Gnu", "banner stand-in loads publisher " + mPublisherId + " for " + mPackageName);
		// Only the id's length decides, and each load calls exactly one listener method before
		// returning.
		if (mPublisherId.length() > 0) {
			mListener.onReceiveAdSucceed();
		} else {
			mListener.onReceiveAdFailed();
		}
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
	public void setGnuAdListener(GnuAdListener lis) {
		mListener = lis;
	}
}
