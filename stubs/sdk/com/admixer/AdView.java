/*
 * Stand-in for the AdMixer SDK, which can't be had here: a banner view that shows its default image.
 * No ad network is here, so each request reports "failed to receive", posted later on the main
 * looper.
 */
package com.admixer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AdView extends ImageView {
	AdViewListener listener;
	AdInfo adInfo;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdViewListener(AdViewListener listener) {
		this.listener = listener;
	}

	public void setDefaultAdImage(Bitmap bitmap) {
		setImageBitmap(bitmap);
	}

	public void setAdInfo(AdInfo adInfo, Activity activity) {
		this.adInfo = adInfo;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onFailedToReceiveAd(InterstitialAd.ERROR_NO_AD, "no ad network", AdView.this);
			}
		});
	}
}
