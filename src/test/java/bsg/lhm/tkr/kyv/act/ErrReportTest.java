/*
 * Checks that errors reach the report server. A saved basket preference that is not JSON must make
 * the intro send a report with the exception, its stack trace and the package name. A report sent
 * directly must log success and reach the server log.
 */
package bsg.lhm.tkr.kyv.act;

import static org.junit.Assert.assertTrue;

import bsg.lhm.tkr.kyv.adapter.Constant;
import bsg.lhm.tkr.kyv.http.ErrReportBean;
import bsg.lhm.tkr.kyv.util.StringUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class ErrReportTest extends AppTestSupport {
	@Test
	public void unreadableBasketIsReportedFromIntro() throws Exception {
		// Written before startApp so the intro reads the bad value while it starts.
		StringUtil.setPropertyValue(RuntimeEnvironment.getApplication(), Constant.STR_PREF_PROP_FAVORITE_DATA, "not json");
		startApp();

		waitFor(() -> serverLogHas("tag=IntroAct"));
		String log = serverLog();
		assertTrue(log.contains("org.json.JSONException"));
		assertTrue(log.contains("at bsg.lhm.tkr.kyv.act.IntroAct"));
		assertTrue(log.contains("package_name=bsg.lhm.tkr.kyv"));
	}

	@Test
	public void asyncReportCallsBackWithSuccess() throws Exception {
		MainTabAct main = startApp();
		Constant.sendErrReportAsync(main, new ErrReportBean("", "ErrReportTest", "message", "N", main.getPackageName()));

		waitFor(() -> ShadowLog.getLogsForTag("Constant").stream()
				.anyMatch(item -> item.msg.equals("sendErrReportAsync: Success")));
		assertTrue(serverLog().contains("tag=ErrReportTest"));
	}

	/**
	 * Any exception from serverLog counts as false, so the check does not end the test.
	 */
	boolean serverLogHas(String text) {
		try {
			return serverLog().contains(text);
		} catch (Exception e) {
			return false;
		}
	}
}
