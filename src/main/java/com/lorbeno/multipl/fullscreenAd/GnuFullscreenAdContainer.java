/*
 * Abstract base for one ad network's fullscreen ad: GnuFullscreenAd sets the publisher id, package
 * name, type and listener, loads it, then shows it once it is available.
 */
package com.lorbeno.multipl.fullscreenAd;

import android.content.Context;

public abstract class GnuFullscreenAdContainer {

	public abstract void setPublisherId(String publisherId);
	
	public abstract void setPackageName(String packageName);

	public abstract void loadFullscreenAd();

	public abstract void showFullscreenAd(boolean showCloseButton);

	public abstract void pauseFullscreenAd();

	public abstract void resumeFullscreenAd();

	public abstract boolean isFullscreenAdAvailable();

	public abstract void setFullscreenAdListener(
			GnuFullscreenAdListener fullscreenAdListener);

	public GnuFullscreenAdContainer(Context context) {
	}

	/**
	 * Set by GnuFullscreenAd and read back when a cached container is reused.
	 */
	private String mAdType;
	
	public void setAdType(String adtype) {
		mAdType = adtype;
	}
	
	public String getAdType() {
		return mAdType;
	}

}
