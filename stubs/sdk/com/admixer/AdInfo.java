/*
 * Stand-in for the AdMixer SDK, which can't be had here: only the members the app calls. It holds
 * the ad settings the app gives; no ad network is reached.
 */
package com.admixer;

public class AdInfo {
	public enum RTBVerticalAlign { Center }

	String appCode;
	RTBVerticalAlign verticalAlign;
	int defaultAdTime;
	int interstitialTimeout;
	int maxRetryCountInSlot;

	public AdInfo(String appCode) {
		this.appCode = appCode;
	}

	public void setRTBVerticalAlign(RTBVerticalAlign verticalAlign) {
		this.verticalAlign = verticalAlign;
	}

	public void setDefaultAdTime(int defaultAdTime) {
		this.defaultAdTime = defaultAdTime;
	}

	public void setInterstitialTimeout(int interstitialTimeout) {
		this.interstitialTimeout = interstitialTimeout;
	}

	public void setMaxRetryCountInSlot(int maxRetryCountInSlot) {
		this.maxRetryCountInSlot = maxRetryCountInSlot;
	}
}
