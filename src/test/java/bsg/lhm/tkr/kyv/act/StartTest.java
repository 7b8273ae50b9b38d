/*
 * Covers start-up: the intro leading to the main tabs, the intro without a network, starting on
 * Wi-Fi with no mobile network, rebuilding tabs when the activity is recreated, and the first ad
 * requests counted. Connectivity is set through the shadow ConnectivityManager before the intro is
 * built.
 */
package bsg.lhm.tkr.kyv.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import bsg.lhm.tkr.kyv.AD.Admixer;
import bsg.lhm.tkr.kyv.R;
import bsg.lhm.tkr.kyv.adapter.Constant;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

public class StartTest extends AppTestSupport {
	@Test
	public void introOpensMainTabsThatSwitch() throws Exception {
		MainTabAct main = startApp();

		// The intro must have created the app's folder on external storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), Constant.STR_DIR_NAME).isDirectory());
		assertEquals("가수검색", ((Button) main.findViewById(R.id.btnTab1)).getText().toString());
		assertEquals("가수명 입력", ((EditText) main.findViewById(R.id.etKeyword)).getHint().toString());

		main.findViewById(R.id.btnTab2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("곡명 입력", ((EditText) main.findViewById(R.id.etKeyword)).getHint().toString());

		main.findViewById(R.id.btnTab3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.findViewById(R.id.chkAll).isShown());

		main.findViewById(R.id.btnTab4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.findViewById(R.id.body1).isShown());
	}

	@Test
	public void withoutConnectionShowsNoticeAndCloses() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both mobile and Wi-Fi are marked disconnected, so there is no network at all.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI })
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));

		Activity intro = Robolectric.buildActivity(IntroAct.class).setup().get();
		assertEquals("네트워크에 연결되어 있지 않습니다",
				((TextView) ((ViewGroup) shadowOf(intro).getContentView()).getChildAt(0)).getText().toString());
		// The notice must still be up at 4 s. By 5 s the intro has finished and killed the
		// process, and no other activity was started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(!intro.isFinishing());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(intro.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertEquals(null, shadowOf(intro).getNextStartedActivity());
	}

	@Test
	public void startsOnWifiWithoutAMobileRadio() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no mobile network info at all and Wi-Fi connected, start-up must still reach the
		// keyword field.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(startApp().findViewById(R.id.etKeyword).isShown());
	}

	@Test
	public void tabsAreRebuiltWhenTheScreenIsRecreated() {
		startApp();
		ActivityController<MainTabAct> controller = Robolectric.buildActivity(MainTabAct.class).setup();
		// Tabs 1, 3 and 4 each go through a recreate with mainTabAct cleared. Afterwards the
		// keyword field must be shown again.
		for (int tab : new int[] { 1, 3, 4 }) {
			controller.get().replaceFragment(tab);
			shadowOf(Looper.getMainLooper()).idle();
			Constant.mainTabAct = null;	// as after the process is restored
			controller.recreate();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(controller.get().findViewById(R.id.etKeyword).isShown());
	}

	@Test
	public void adMonitorsCountEachOutcome() throws Exception {
		MainTabAct main = startApp();
		// With no ad ever received, 0/1 reads as none received out of one request: the full-screen
		// ad asked for at start.
		assertEquals("0/1", Admixer.getAdCount(Admixer.vtAdMonitorForFullAd));

		// Opening a popup requests the bottom banner, which is counted the same way.
		openPopup(main, search(main, 1, "햇살", 5), 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0/1", Admixer.getAdCount(Admixer.vtAdMonitorForBottomAd));
	}
}
