/*
 * Covers leaving the app and the ad statistics sent beforehand. The first test opens and closes a
 * search popup, then presses back. It expects a closing progress dialog, the activity finishing,
 * the process killed, and one statistics line per ad type, each with one request and no receipt.
 * The second test feeds AdMonitor results spread over two hours to getAdResult and checks that
 * they are counted per hour.
 */
package bsg.lhm.tkr.kyv.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;

import bsg.lhm.tkr.kyv.AD.AdMonitor;
import bsg.lhm.tkr.kyv.AD.AdMonitorResultCount;
import bsg.lhm.tkr.kyv.AD.StatisticsSenderAsync;
import bsg.lhm.tkr.kyv.R;

import java.util.ArrayList;
import java.util.Vector;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

public class ExitTest extends AppTestSupport {
	@Test
	public void backSendsAdStatisticsThenEndsTheApp() throws Exception {
		MainTabAct main = startApp();
		openPopup(main, search(main, 1, "햇살", 5), 0).findViewById(R.id.btnClose).performClick();
		// Runs the work posted to the main looper so pending ad callbacks land before back is
		// pressed.
		shadowOf(Looper.getMainLooper()).idle();

		main.onBackPressed();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("종료 준비중입니다"));

		waitFor(main::isFinishing);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		String log = serverLog();
		// With (?s) the pattern can span the newline. Because matches covers the whole string, the
		// log must hold exactly these two lines, full-screen ad first.
		assertTrue(log.matches("(?s)statistics yyyy=\\d{4} mm=\\d\\d dd=\\d\\d hh=\\d\\d ad_com=Admixer ad_type=FULL_AD"
				+ " app_name=Mp3Down req_count=1 recv_count=0\nstatistics yyyy=\\d{4} mm=\\d\\d dd=\\d\\d hh=\\d\\d"
				+ " ad_com=Admixer ad_type=BOTTOM app_name=Mp3Down req_count=1 recv_count=0\n"));
	}

	@Test
	public void adResultsAreCountedPerHour() {
		Vector<AdMonitor> monitors = new Vector<>();
		// Hours 01 and 02 get two monitors each, and only the first 01 monitor is received. So 01
		// counts 2 requests and 1 receipt, and 02 counts 2 and 0.
		String[] hours = { "2026121601", "2026121602", "2026121601", "2026121602" };
		boolean[] received = { true, false, false, false };
		for (int i = 0; i < hours.length; i++) {
			AdMonitor monitor = new AdMonitor(AdMonitor.AdType.BOTTOM);
			if (received[i])
				monitor.onReceiveOk("Mp3Down", hours[i]);
			else
				monitor.onReceiveFail("Mp3Down", hours[i]);
			monitors.add(monitor);
		}

		ArrayList<AdMonitorResultCount> result = new StatisticsSenderAsync(RuntimeEnvironment.getApplication(), null)
				.getAdResult(monitors);
		assertEquals(2, result.size());
		assertEquals("2026121601", result.get(0).getYyyyMMddHH());
		assertEquals(2, result.get(0).getReqcount());
		assertEquals(1, result.get(0).getRecvcount());
		assertEquals("2026121602", result.get(1).getYyyyMMddHH());
		assertEquals(2, result.get(1).getReqcount());
		assertEquals(0, result.get(1).getRecvcount());
		assertEquals(AdMonitor.AdType.BOTTOM, result.get(1).getAdType());
	}
}
