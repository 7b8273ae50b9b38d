/*
 * Stand-in for the AdMixer SDK, which can't be had here: keeps the default app code given for each
 * ad network adapter.
 */
package com.admixer;

import java.util.HashMap;

public class AdMixerManager {
	static final AdMixerManager instance = new AdMixerManager();
	final HashMap<String, String> defaultAppCodes = new HashMap<String, String>();

	public static AdMixerManager getInstance() {
		return instance;
	}

	public void setAdapterDefaultAppCode(String adapterName, String appCode) {
		defaultAppCodes.put(adapterName, appCode);
	}
}
