/*
 * Checks CRequest and StringUtil.getSourceForUrl against the served search. A missing page
 * requested after a good one must give null, not the earlier response, on both the plain GET and
 * the synchronous GET. Six fetches running at once must each get their own page.
 */
package bsg.lhm.tkr.kyv.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import bsg.lhm.tkr.kyv.act.AppTestSupport;
import bsg.lhm.tkr.kyv.util.StringUtil;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RequestTest extends AppTestSupport {
	static final String SEARCH = "http://www.reports.example/app2/search_music.asp?search_code=2&page=1&keyword=";
	/**
	 * This path has no handler on the server and answers 404.
	 */
	static final String MISSING = "http://download.example/missing.asp";

	@Test
	public void failedRequestAfterAGoodOneGivesNull() {
		Context ctx = RuntimeEnvironment.getApplication();
		CRequest request = new CRequest(ctx);
		assertTrue(request.getRequestGet(ctx, SEARCH + "rain").contains("Rain Walk"));
		assertEquals(null, request.getRequestGet(ctx, MISSING));

		assertTrue(request.getRequestGet(ctx, SEARCH + "rain").contains("Rain Walk"));
		assertEquals(null, request.getRequestGetSync(ctx, MISSING, new Vector<CKV>()));
	}

	@Test
	public void pagesFetchedAtOnceStayApart() throws Exception {
		String[] keywords = { "rain", "light", "rain", "light", "rain", "light" };
		// The latch holds all six workers until every task is submitted, so the fetches overlap.
		// Each result must equal a fetch of the same keyword made alone.
		CountDownLatch start = new CountDownLatch(1);
		ExecutorService pool = Executors.newFixedThreadPool(keywords.length);
		Vector<Future<String>> pages = new Vector<>();
		for (String keyword : keywords)
			pages.add(pool.submit(() -> {
				start.await();
				return StringUtil.getSourceForUrl(SEARCH + keyword);
			}));
		start.countDown();
		for (int i = 0; i < keywords.length; i++)
			assertEquals(StringUtil.getSourceForUrl(SEARCH + keywords[i]), pages.get(i).get());
		pool.shutdown();
	}
}
