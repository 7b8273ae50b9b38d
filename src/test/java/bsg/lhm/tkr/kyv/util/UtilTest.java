/*
 * Pins PhoneUtil and StringUtil helpers to worked values: time conversion, query and page
 * rewriting in URLs, splitting, escaping, preferences and MP3 track length.
 */
package bsg.lhm.tkr.kyv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bsg.lhm.tkr.kyv.adapter.Constant;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	@Test
	public void timeConversionsWrapAtADay() {
		// 3723000 ms is 1 h 2 min 3 s, giving 010203. 90000000 ms is 25 h, which wraps to 010000.
		assertEquals("010203", PhoneUtil.GetHHMMSSForMillisecond(3723000));
		assertEquals("010000", PhoneUtil.GetHHMMSSForMillisecond(90000000));
		assertEquals(3723000, PhoneUtil.GetMillisecondForHHMMSS("010203"));
		assertEquals(10, StringUtil.getYYYYMMDDHH().length());
	}

	@Test
	public void queryAndPageHelpers() {
		// Only p is replaced, even in the second case where q holds the same old value.
		assertEquals("a?p=5&q=2", StringUtil.getReplaceQueryString("a?p=1&q=2", "p", "5"));
		assertEquals("a?p=5&q=1", StringUtil.getReplaceQueryString("a?p=1&q=1", "p", "5"));
		// The page is written as an offset of (page-1)*35 in the last path segment. Page 3 gives
		// 70 and page 2 gives 35, and reading 70 back gives page 3.
		assertEquals("http://x/searchMusic/abc/artist/70", StringUtil.getModifyPageNo("http://x/searchMusic/abc/artist/", "artist", 3));
		assertEquals("http://x/searchMusic/abc/artist/35", StringUtil.getModifyPageNo("http://x/searchMusic/abc/artist/70", "artist", 2));
		assertEquals("abc,3", StringUtil.getStrUnicodeAndPageForArtist("http://x/searchMusic/abc/artist/70"));
		assertEquals("%EB%B8%94,3", StringUtil.getStrUnicodeAndPageForMusic("http://m.example.com/searchMusic/%EB%B8%94/music/70"));
		// Without a page segment, the page defaults to 1.
		assertEquals("abc,1", StringUtil.getStrUnicodeAndPageForMusic("http://m.example.com/searchMusic/abc"));
		assertEquals("abc", StringUtil.getUnicodeForStr("abc,3"));
		assertEquals("3", StringUtil.getPageForStr("abc,3"));
		assertEquals(Arrays.asList("a", "b", "c"), StringUtil.getSeparateStrByLine("a#LINE#b#LINE#c", "#LINE#"));
		assertTrue(StringUtil.isStartGiho("<") && StringUtil.isEndGiho(">>") && !StringUtil.isGihoTab02(">"));
		// Form encoding: a space becomes + and & becomes %26.
		assertEquals("a+b%26c", StringUtil.getEncStr("a b&c"));
		assertEquals("a b&c", StringUtil.getDecStr("a+b%26c"));
	}

	@Test
	public void specialCharactersRoundTrip() {
		String text = "it's \"a\\b/c\"";
		// The quote, double quote, backslash and slash become %27, %22, %5C and %2F. Spaces stay
		// as they are.
		assertEquals("it%27s %22a%5Cb%2Fc%22", StringUtil.strSpecialCharEncode(text));
		assertEquals(text, StringUtil.strSpecialCharDecode(StringUtil.strSpecialCharEncode(text)));
	}

	@Test
	public void preferencesAndTrackLength() {
		StringUtil.setPropertyValue(RuntimeEnvironment.getApplication(), Constant.STR_PREF_PROP_CACHEDIR_PATH, "/music");
		assertEquals("/music", StringUtil.getProperty(RuntimeEnvironment.getApplication(), Constant.STR_PREF_PROP_CACHEDIR_PATH, "x"));
		assertEquals("x", StringUtil.getProperty(RuntimeEnvironment.getApplication(), "missing", "x"));

		// tone3.mp3 lasts 5 s; a missing file gives an empty string.
		assertEquals("5", StringUtil.getMusicTrackLengthBySeconds("stubs/mp3/tone3.mp3"));
		assertEquals("00:05", StringUtil.getMusicTrackLength("stubs/mp3/tone3.mp3"));
		assertEquals("", StringUtil.getMusicTrackLengthBySeconds("stubs/mp3/none.mp3"));
	}
}
