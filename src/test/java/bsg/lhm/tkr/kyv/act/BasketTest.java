/*
 * Exercises the basket and downloads tabs end to end against StubServer: adding searched songs to
 * the basket, selecting all and cancelling rows, single and batch downloads with their saved
 * history, the folder picker, and playback controls on the downloads list. Each test starts the
 * app afresh, fills the basket through the artist search's song popups, and switches tabs with
 * showTab, which replaces the fragment and idles the looper. Assertions read back files on disk,
 * stored preferences and the texts and states of views.
 */
package bsg.lhm.tkr.kyv.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import bsg.lhm.tkr.kyv.R;
import bsg.lhm.tkr.kyv.adapter.Constant;
import bsg.lhm.tkr.kyv.util.StringUtil;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

public class BasketTest extends AppTestSupport {
	@Test
	public void basketListsSelectsAllAndCancels() throws Exception {
		MainTabAct main = startApp();
		// Adds the first two result rows, so the basket holds two songs in that order.
		addToBasket(main, 0, 1);
		LinearLayout llBasket = showTab(main, 3, R.id.llBasket);
		assertEquals(2, llBasket.getChildCount());
		assertEquals("Morning Light 02", text(llBasket.getChildAt(1), R.id.tvTitle));
		// The size column shows the raw byte count, 8208 here, which the download test finds again
		// as the length of tone2.mp3.
		assertEquals("8208", text(llBasket.getChildAt(1), R.id.tvFileSize));

		CheckBox chkAll = main.findViewById(R.id.chkAll);
		// The first click on the select-all box checks every row and the second clears them all.
		chkAll.performClick();
		assertTrue(checked(llBasket, 0) && checked(llBasket, 1));
		chkAll.performClick();
		assertFalse(checked(llBasket, 0) || checked(llBasket, 1));

		// Cancelling row 0 removes it from the view and from the saved favorites text, which then
		// must no longer name the first song's tone1 URL.
		llBasket.getChildAt(0).findViewById(R.id.btnCancel).performClick();
		assertEquals(1, llBasket.getChildCount());
		assertEquals("Morning Light 02", text(llBasket.getChildAt(0), R.id.tvTitle));
		assertFalse(StringUtil.getProperty(main, Constant.STR_PREF_PROP_FAVORITE_DATA, "").contains("tone1"));
	}

	@Test
	public void downloadSavesRowsAndListsThem() throws Exception {
		MainTabAct main = startApp();
		addToBasket(main, 0, 1);
		LinearLayout llBasket = showTab(main, 3, R.id.llBasket);
		// Downloads only the second row; its file lands in STR_RELEASE_DIR under the URL's last
		// segment.
		llBasket.getChildAt(1).findViewById(R.id.btnDown).performClick();
		waitForToast("다운로드가 완료되었습니다");
		assertEquals(8208, new File(Constant.STR_RELEASE_DIR, "tone2.mp3").length());

		llBasket = showTab(main, 3, R.id.llBasket);
		main.findViewById(R.id.btnBatchDown).performClick();
		// With nothing checked, batch download only warns and fetches nothing.
		waitForToast("다운로드 받을 항목을 체크해주세요");

		main.findViewById(R.id.chkAll).performClick();
		// With all rows checked the batch fetches both songs, so tone1 is new and tone2 is written
		// again.
		main.findViewById(R.id.btnBatchDown).performClick();
		waitForToast("다운로드가 완료되었습니다");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6192, new File(Constant.STR_RELEASE_DIR, "tone1.mp3").length());
		// Two history entries, not three, because entries are keyed by download URL and tone2 was
		// fetched twice.
		assertEquals(2, new JSONObject(StringUtil.getProperty(main, Constant.STR_PREF_PROP_DOWNLOAD_HISTORY_DATA, "")).length());

		LinearLayout llDownload = main.findViewById(R.id.llDownload);
		assertEquals(2, llDownload.getChildCount());
		assertEquals("00:04", text(llDownload.getChildAt(0), R.id.tvTrackLength));
		assertEquals("00:03", text(llDownload.getChildAt(1), R.id.tvTrackLength));
	}

	@Test
	public void folderPickerSetsTheDownloadFolder() throws Exception {
		MainTabAct main = startApp();
		// With one subfolder and one file, the picker opened on this folder lists three entries,
		// "..", "/sub" and "a.mp3", folders carrying a leading slash.
		File sub = new File(Constant.STR_RELEASE_DIR, "sub");
		sub.mkdir();
		new File(Constant.STR_RELEASE_DIR, "a.mp3").createNewFile();
		showTab(main, 3, R.id.llBasket);

		main.findViewById(R.id.etDownloadPath).performClick();
		// The path field starts the picker for a result; the request is captured here and the
		// picker is built by hand from its intent.
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		MainTab03PopupAct picker = Robolectric.buildActivity(MainTab03PopupAct.class, request.intent).setup().get();
		assertEquals(3, picker.getListAdapter().getCount());
		assertTrue(position(picker.getListAdapter(), "a.mp3") >= 0);

		// Goes into sub, up twice to the top, then down again into sub; the location line shows
		// the path below the top level.
		shadowOf(picker.getListView()).performItemClick(position(picker.getListAdapter(), "/sub"));
		assertEquals("현재 폴더 : 최상위/Mp3Down/sub", text(picker.getWindow().getDecorView(), R.id.tvLocation));
		shadowOf(picker.getListView()).performItemClick(position(picker.getListAdapter(), ".."));
		assertEquals("현재 폴더 : 최상위/Mp3Down", text(picker.getWindow().getDecorView(), R.id.tvLocation));
		shadowOf(picker.getListView()).performItemClick(position(picker.getListAdapter(), ".."));
		assertEquals("현재 폴더 : 최상위", text(picker.getWindow().getDecorView(), R.id.tvLocation));
		shadowOf(picker.getListView()).performItemClick(position(picker.getListAdapter(), "/Mp3Down"));
		shadowOf(picker.getListView()).performItemClick(position(picker.getListAdapter(), "/sub"));

		// Confirming finishes the picker, and its result code is handed to the main screen, whose
		// onActivityResult acts only on 500 and then saves and shows the folder.
		picker.findViewById(R.id.btnUpdate).performClick();
		assertTrue(picker.isFinishing());
		shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(sub.getPath(), text(main.getWindow().getDecorView(), R.id.etDownloadPath));

		// Clearing the static folder and starting again shows that the chosen folder is read back
		// from preferences.
		Constant.STR_RELEASE_DIR = null;
		startApp();
		assertEquals(sub.getPath(), Constant.STR_RELEASE_DIR);

		// A folder that does not exist leaves the picker with a single entry.
		Constant.STR_RELEASE_DIR = new File(sub, "gone").getPath();
		picker = Robolectric.buildActivity(MainTab03PopupAct.class).setup().get();
		assertEquals(1, picker.getListAdapter().getCount());
	}

	@Test
	public void downloadsTabPlaysSkipsAndDeletes() throws Exception {
		MainTabAct main = startApp();
		addToBasket(main, 0, 1);
		showTab(main, 3, R.id.llBasket);
		main.findViewById(R.id.chkAll).performClick();
		main.findViewById(R.id.btnBatchDown).performClick();
		waitForToast("다운로드가 완료되었습니다");
		shadowOf(Looper.getMainLooper()).idle();
		LinearLayout llDownload = main.findViewById(R.id.llDownload);
		View decor = main.getWindow().getDecorView();
		SeekBar sbPlaybar = main.findViewById(R.id.sbPlaybar);

		llDownload.getChildAt(0).performClick();
		// Tapping the first download row starts it, and the bar maximum becomes the 3000 ms every
		// source reports in startHost.
		waitFor(() -> sbPlaybar.getMax() == 3000);
		assertEquals("Morning Light 01", text(decor, R.id.tvAudioTitle));
		assertEquals("00:03", text(decor, R.id.tvTotalTrack));
		assertEquals(View.VISIBLE, llDownload.getChildAt(0).findViewById(R.id.ivHighlight).getVisibility());
		assertEquals(View.INVISIBLE, llDownload.getChildAt(1).findViewById(R.id.ivHighlight).getVisibility());
		// Previous is disabled on the first track and next on the last.
		assertFalse(main.findViewById(R.id.btnPrevTrack).isEnabled());
		assertTrue(main.findViewById(R.id.btnNextTrack).isEnabled());

		// Moving the clock 2.1 seconds lets the re-posted time update show 00:02.
		ShadowSystemClock.advanceBy(Duration.ofMillis(2100));
		waitFor(() -> text(decor, R.id.tvNowTrack).equals("00:02"));

		// Play toggles between paused, showing the play sign, and playing, showing the bars.
		main.findViewById(R.id.btnPlay).performClick();
		assertEquals("▶", text(decor, R.id.btnPlay));
		main.findViewById(R.id.btnPlay).performClick();
		assertEquals("||", text(decor, R.id.btnPlay));

		main.findViewById(R.id.btnNextTrack).performClick();
		assertEquals("Morning Light 02", text(decor, R.id.tvAudioTitle));
		assertTrue(main.findViewById(R.id.btnPrevTrack).isEnabled());
		assertFalse(main.findViewById(R.id.btnNextTrack).isEnabled());
		main.findViewById(R.id.btnPrevTrack).performClick();
		assertEquals("Morning Light 01", text(decor, R.id.tvAudioTitle));
		main.findViewById(R.id.btnNextTrack).performClick();

		// The row above the playing last track goes; the time updates follow the playing track.
		llDownload.getChildAt(0).findViewById(R.id.btnFileDel).performClick();
		assertFalse(new File(Constant.STR_RELEASE_DIR, "tone1.mp3").exists());
		assertEquals(1, llDownload.getChildCount());
		// With only the playing track left, previous is disabled again.
		assertFalse(main.findViewById(R.id.btnPrevTrack).isEnabled());
		ShadowSystemClock.advanceBy(Duration.ofMillis(400));
		// No assertion follows: up to 100 main-thread tasks run after the clock move so the time
		// updates meet the shortened list, and the test fails only if one throws.
		for (int i = 0; i < 100; i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
	}

	/**
	 * Replaces the main frame with the given 1-based tab, idles so the transaction and resume run,
	 * then looks the view up by id in the whole activity.
	 */
	static <T extends View> T showTab(MainTabAct main, int tab, int id) {
		main.replaceFragment(tab);
		shadowOf(Looper.getMainLooper()).idle();
		return main.findViewById(id);
	}

	static boolean checked(LinearLayout llBasket, int row) {
		return ((CheckBox) llBasket.getChildAt(row).findViewById(R.id.chkEachItem)).isChecked();
	}

	/**
	 * Returns the first index whose item equals the text, or -1 when none does.
	 */
	static int position(ListAdapter adapter, String item) {
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i).equals(item))
				return i;
		return -1;
	}

	/**
	 * The view must be a TextView; buttons work as well, since Button extends TextView.
	 */
	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
