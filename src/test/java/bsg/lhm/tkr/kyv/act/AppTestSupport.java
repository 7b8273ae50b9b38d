/*
 * Base for Robolectric tests that drive the real app through its screens. Before each test it
 * starts StubServer, gives every media source a fixed duration, clears the static finish flag and
 * marks where this test's part of the server log begins. Helpers then launch the intro, follow
 * started activities, search, open song popups and fill the basket, waiting by pumping the main
 * looper by hand because the app's tasks finish on worker threads.
 */
package bsg.lhm.tkr.kyv.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import bsg.lhm.tkr.kyv.R;
import bsg.lhm.tkr.kyv.adapter.Constant;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The host's part for the app's tests: the server stand-in, media info for Robolectric's player,
 * and driving the main looper while the app's tasks run on worker threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
	static final File SERVER_LOG = new File("target/stub-server.log");
	long serverLogStart;

	@Before
	public void startHost() throws Exception {
		StubServer.start();
		// Every source reports a 3000 ms duration and a preparation delay of 0, so players become
		// prepared without waiting.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// Constant's statics survive from one test to the next in the same process, so a flag set
		// by a back press must be cleared.
		Constant.isFinish = false;
		// Marking the log length lets serverLog return only the requests made during this test.
		serverLogStart = SERVER_LOG.length();
	}

	/** Runs the intro as the launcher does and returns the main screen it opens. */
	static MainTabAct startApp() {
		Activity intro = Robolectric.buildActivity(IntroAct.class).setup().get();
		// Moves the main looper's clock four seconds ahead so tasks due in that time run, which
		// must include the intro starting MainTabAct.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		MainTabAct main = follow(intro, MainTabAct.class);
		// Runs the first tab's fragment transaction and the resume work it posts.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Creates and resumes the activity that the given one started last. */
	static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Runs the main looper's due tasks (a bounded number, since the players re-post message 204)
	 * while worker threads finish, until the condition holds.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// A wall-clock limit of twenty seconds, since the awaited work runs on real threads.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Each round runs at most 100 due main-thread tasks, then sleeps 10 ms so worker
			// threads can post results; a condition already true returns before any round.
			for (int i = 0; i < 100 && !looper.isIdle(); i++)
				looper.runOneTask();
			Thread.sleep(10);
		}
	}

	static void waitForToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Searches on tab 1 (artist) or 2 (song title) and waits for the given number of rows. */
	static ListView search(MainTabAct main, int tab, String keyword, int rows) throws InterruptedException {
		main.findViewById(tab == 1 ? R.id.btnTab1 : R.id.btnTab2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The frame is read from Constant, where each search fragment registered itself when it
		// was built.
		View root = (tab == 1 ? Constant.bodyFrame1 : Constant.bodyFrame2).rootView;
		((EditText) root.findViewById(R.id.etKeyword)).setText(keyword);
		root.findViewById(R.id.btnSearch).performClick();
		ListView list = root.findViewById(R.id.lstMusic);
		// Waits for the exact row count, so a search returning a different number times out rather
		// than passing.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return list;
	}

	/** Taps a result row and returns its song popup once the server check has answered. */
	static MainTab02PopupAct openPopup(MainTabAct main, ListView list, int position) throws InterruptedException {
		shadowOf(list).performItemClick(position);
		MainTab02PopupAct popup = follow(main, MainTab02PopupAct.class);
		View guide = popup.findViewById(R.id.tvGuide);
		// The guide text stays empty until the server check answers, so any text there marks the
		// check as done.
		waitFor(() -> ((android.widget.TextView) guide).length() > 0);
		return popup;
	}

	/** Adds the artist search's rows at the given positions to the basket through their popups. */
	static void addToBasket(MainTabAct main, int... positions) throws InterruptedException {
		// Always searches tab 1 with the same keyword and expects five rows; the positions index
		// that list.
		ListView list = search(main, 1, "햇살", 5);
		for (int position : positions) {
			openPopup(main, list, position).findViewById(R.id.btnBasket).performClick();
			waitForToast("처리되었습니다");
		}
	}

	String serverLog() throws Exception {
		byte[] log = Files.readAllBytes(SERVER_LOG.toPath());
		// Decodes only the bytes past the mark as UTF-8, e.g. a 1000-byte log marked at 400 gives
		// its last 600 bytes.
		return new String(log, (int) serverLogStart, (int) (log.length - serverLogStart), StandardCharsets.UTF_8);
	}
}
