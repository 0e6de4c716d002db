/*
 * Base layout for one ad provider; GnuAdView sets its publisher id, package name and listener,
 * then posts a message that calls loadAds.
 */
package com.lorbeno.multipl.bannerAd;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class GnuAdContainer extends RelativeLayout {


	public GnuAdContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	

	// Request update of ads and display.
	public abstract  void loadAds();
	
	public abstract void setPublisherId(String publisherId);

	public abstract void setPackageName(String packageName);

	public abstract void setGnuAdListener(GnuAdListener lis);

}
