/*
 * Gives the app's activities two helpers that run only when a subclass calls them: connecting
 * Tapjoy with the application context, and keeping the screen on.
 */
package bsg.lhm.tkr.kyv.act;

import android.app.Activity;
import android.view.WindowManager;

import com.tapjoy.Tapjoy;

/**
 * Common base of the app's activities.
 */
public class BaseAct extends Activity {
	static final String TAPJOY_SDK_KEY = "YOUR_TAPJOY_SDK_KEY";

	// Tapjoy 연동
	public void onCreateTapjoy() {
		Tapjoy.connect(getApplicationContext(), TAPJOY_SDK_KEY);
	}

	// 화면 꺼짐방지
	public void onScreenPowerOn() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
