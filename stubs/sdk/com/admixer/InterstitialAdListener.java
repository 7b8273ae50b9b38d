/*
 * Stand-in for the AdMixer SDK, which can't be had here: the full-screen ad callbacks the app
 * implements.
 */
package com.admixer;

public interface InterstitialAdListener {
	void onInterstitialAdShown(String adName, InterstitialAd ad);

	void onLeftClicked(String adName, InterstitialAd ad);

	void onRightClicked(String adName, InterstitialAd ad);

	void onInterstitialAdClosed(InterstitialAd ad);

	void onInterstitialAdFailedToReceive(int errorCode, String errorMsg, InterstitialAd ad);

	void onInterstitialAdReceived(String adapterName, InterstitialAd ad);
}
