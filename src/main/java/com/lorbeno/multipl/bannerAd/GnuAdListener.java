/*
 * Callbacks an ad container uses to report a received ad, a failed ad, or a click.
 */
package com.lorbeno.multipl.bannerAd;

public abstract class GnuAdListener {

	public abstract void onReceiveAdSucceed();

	public abstract void onReceiveAdFailed();

	public abstract void onClickAd();
}
