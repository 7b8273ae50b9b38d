/*
 * Drives the song popup opened from search results: whether the server's file check enables the
 * preview and basket buttons, the preview player's states and its error path, and saving a song to
 * the basket. Each test starts the app, runs a search and opens the popup for one row. The titles,
 * sizes and URLs asserted here follow the served catalog.
 */
package bsg.lhm.tkr.kyv.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import bsg.lhm.tkr.kyv.R;
import bsg.lhm.tkr.kyv.adapter.Constant;
import bsg.lhm.tkr.kyv.util.StringUtil;

import java.io.IOException;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class PopupTest extends AppTestSupport {
	/**
	 * Download URL of row 0 in the artist search. With &down_yn=Y appended, this is also the key
	 * the basket is saved under.
	 */
	static final String TONE1 = "http://download.example/download_bycom.asp?media_type=mp3&album_year=2012&remain_path=mp3/tone1.mp3";
	static final String TONE2 = TONE1.replace("tone1", "tone2");

	@Test
	public void serverCheckEnablesOrDisablesButtons() throws Exception {
		MainTabAct main = startApp();
		MainTab02PopupAct popup = openPopup(main, search(main, 1, "햇살", 5), 0);
		assertEquals("Morning Light 01", text(popup, R.id.tvTitle));
		assertEquals("※ 다운로드 가능", text(popup, R.id.tvGuide));
		// 6192 is the byte count the server's existence check reports for the file.
		assertEquals("6192", text(popup, R.id.tvFileSize));
		assertTrue(popup.findViewById(R.id.btnPrelisten).isEnabled() && popup.findViewById(R.id.btnBasket).isEnabled());

		// The one row for "rain dance" fails the file check, so the guide says it cannot be
		// downloaded and both buttons stay disabled.
		popup = openPopup(main, search(main, 2, "rain dance", 1), 0);
		assertEquals("※ 다운로드 불가", text(popup, R.id.tvGuide));
		assertFalse(popup.findViewById(R.id.btnPrelisten).isEnabled() || popup.findViewById(R.id.btnBasket).isEnabled());
	}

	@Test
	public void previewStreamsPausesAndRecoversFromErrors() throws Exception {
		MainTabAct main = startApp();
		ListView list = search(main, 1, "햇살", 5);
		// Preparing row 1's preview URL throws. After the error toast, the button must be back on
		// its idle label.
		ShadowMediaPlayer.addException(DataSource.toDataSource(TONE2 + "&down_yn=Y"), new IOException("unreachable"));
		Button btnFailing = openPopup(main, list, 1).findViewById(R.id.btnPrelisten);
		btnFailing.performClick();
		waitForToast("파일을 재생할수 없습니다");
		assertEquals("미리 듣기", btnFailing.getText().toString());

		// Playback keeps re-posting message 204, so no activity can be built after it starts.
		MainTab02PopupAct popup = openPopup(main, list, 0);
		Button btnPrelisten = popup.findViewById(R.id.btnPrelisten);
		SeekBar sbPrelisten = popup.findViewById(R.id.sbPrelisten);
		btnPrelisten.performClick();
		btnPrelisten.performClick();	// before the streaming path has come back
		// Two quick clicks must still end in playback. Once the bar's max is 3000, the button
		// offers pause, and later clicks switch between resume and pause.
		waitFor(() -> sbPrelisten.getMax() == 3000);
		assertEquals(View.VISIBLE, sbPrelisten.getVisibility());
		assertEquals("일시 정지", btnPrelisten.getText().toString());
		btnPrelisten.performClick();
		assertEquals("이어 듣기", btnPrelisten.getText().toString());
		btnPrelisten.performClick();
		assertEquals("일시 정지", btnPrelisten.getText().toString());

		// These two calls have no assertion; they only must not throw.
		popup.mp3Player.onStop();
		shadowOf(sbPrelisten).getOnSeekBarChangeListener().onStopTrackingTouch(sbPrelisten);
	}

	@Test
	public void basketAddSavesOnceAndSaysWhenThere() throws Exception {
		MainTabAct main = startApp();
		ListView list = search(main, 1, "햇살", 5);
		MainTab02PopupAct popup = openPopup(main, list, 0);
		popup.findViewById(R.id.btnBasket).performClick();
		waitForToast("처리되었습니다");
		assertTrue(popup.isFinishing());

		JSONObject saved = new JSONObject(StringUtil.getProperty(main, Constant.STR_PREF_PROP_FAVORITE_DATA, ""))
				.getJSONObject(TONE1 + "&down_yn=Y");
		assertEquals("Morning Light 01", saved.getString(Constant.LIST_ITEM_PROP_SUB1));
		assertEquals(TONE1 + "&down_yn=Y", saved.getString(Constant.LIST_ITEM_PROP_SUB3));
		assertEquals("6192", saved.getString(Constant.LIST_ITEM_PROP_SUB4));
		// The local path is the release folder plus the file name from the URL.
		assertEquals(Constant.STR_RELEASE_DIR + "/tone1.mp3", saved.getString(Constant.LIST_ITEM_PROP_SUB5));
		assertEquals(1, Constant.tmpStoreJson.length());

		// Adding the same row again must be refused with the already-included toast, and the
		// basket must still hold one entry.
		openPopup(main, list, 0).findViewById(R.id.btnBasket).performClick();
		waitForToast("이미 포함되어 있습니다.");
		assertEquals(1, Constant.tmpStoreJson.length());
	}

	static String text(MainTab02PopupAct popup, int id) {
		return ((TextView) popup.findViewById(id)).getText().toString();
	}
}
