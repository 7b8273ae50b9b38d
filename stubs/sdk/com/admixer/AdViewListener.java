/*
 * Stand-in for the AdMixer SDK, which can't be had here: the banner callbacks the app implements.
 */
package com.admixer;

public interface AdViewListener {
	void onReceivedAd(String adapterName, AdView view);

	void onFailedToReceiveAd(int errorCode, String errorMsg, AdView view);

	void onClickedAd(String adapterName, AdView view);
}
