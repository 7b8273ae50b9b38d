/*
 * Stand-in for the AdMixer SDK, which can't be had here: a full-screen ad that never arrives. No ad
 * network is here, so each load reports "failed to receive", posted later on the main looper.
 */
package com.admixer;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	static final int ERROR_NO_AD = 1;

	final Handler handler = new Handler(Looper.getMainLooper());
	Context context;
	AdInfo adInfo;
	InterstitialAdListener listener;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdInfo(AdInfo adInfo, Activity activity) {
		this.adInfo = adInfo;
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadInterstitial() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onInterstitialAdFailedToReceive(ERROR_NO_AD, "no ad network", InterstitialAd.this);
			}
		});
	}

	// No ad is ever received, so there is nothing to show.
	public void showInterstitial() {
	}

	public void stopInterstitial() {
		handler.removeCallbacksAndMessages(null);
	}
}
