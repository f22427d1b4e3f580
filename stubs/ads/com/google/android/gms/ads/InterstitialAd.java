// Stand-in for the Google Mobile Ads interstitial: there is no ad network here, so none ever loads or shows.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		// This is always false in this stub. The real one becomes true once an ad loads.
		return false;
	}

	public void show() {
	}
}
