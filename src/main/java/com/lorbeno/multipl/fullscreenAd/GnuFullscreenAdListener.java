/*
 * Callbacks for one fullscreen ad's load result, start, end, click and viewing progress.
 */
package com.lorbeno.multipl.fullscreenAd;

public interface GnuFullscreenAdListener {
	public void onFullscreenAdLoadSuccess();

	public void onFullscreenAdLoadFailed();

	public void onFullscreenAdStart();

	public void onFullscreenAdEnd();
	
	public void onFullscreenAdClicked();
	
	public void onFullscreenAdView(double watched, double length);

}
