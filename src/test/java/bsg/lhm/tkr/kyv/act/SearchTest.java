/*
 * Checks both search tabs against the served catalog. For the artist tab it covers the page bar of
 * numbered buttons with arrows, the active-page colour and paging. For the title tab it covers the
 * matches, the no-result guide and the server-down toast.
 */
package bsg.lhm.tkr.kyv.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bsg.lhm.tkr.kyv.R;
import bsg.lhm.tkr.kyv.adapter.Constant;
import bsg.lhm.tkr.kyv.worker.SearchServant;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SearchTest extends AppTestSupport {
	@Test
	public void artistSearchListsPagesAndPagesOn() throws Exception {
		MainTabAct main = startApp();
		ListView list = search(main, 1, "햇살", 5);
		LinearLayout llPage = Constant.bodyFrame1.rootView.findViewById(R.id.llPage);

		// The first bar shows pages 1 to 4 and a next arrow. Page 1 is in the active colour and
		// page 2 in the other colour.
		waitFor(() -> pageBar(llPage).equals("1,2,3,4,>"));
		assertEquals("Morning Light 01", list.getAdapter().getItem(0).toString());
		assertEquals(Color.parseColor("#2db400"), ((Button) llPage.getChildAt(0)).getCurrentTextColor());
		assertEquals(Color.parseColor("#868aa2"), ((Button) llPage.getChildAt(1)).getCurrentTextColor());

		// Child 4 is the > arrow. It shows page 5, the last page, which holds two rows starting at
		// Morning Light 21, with a back arrow in front.
		llPage.getChildAt(4).performClick();
		waitFor(() -> pageBar(llPage).equals("<,5"));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Morning Light 21", list.getAdapter().getItem(0).toString());

		// Child 0 is now the < arrow, which brings back the first bar. Page 2 then lists rows from
		// Morning Light 06 and takes the active colour.
		llPage.getChildAt(0).performClick();
		waitFor(() -> pageBar(llPage).equals("1,2,3,4,>"));
		llPage.getChildAt(1).performClick();
		waitFor(() -> list.getAdapter().getItem(0).toString().equals("Morning Light 06"));
		assertEquals(Color.parseColor("#2db400"), ((Button) llPage.getChildAt(1)).getCurrentTextColor());
	}

	@Test
	public void songTitleSearchListsMatchesOrGuides() throws Exception {
		MainTabAct main = startApp();
		ListView list = search(main, 2, "rain", 2);
		assertEquals("Rain Walk", list.getAdapter().getItem(0).toString());
		assertEquals("Rain Dance", list.getAdapter().getItem(1).toString());

		TextView tvGuide = Constant.bodyFrame2.rootView.findViewById(R.id.tvGuide);
		((TextView) Constant.bodyFrame2.rootView.findViewById(R.id.etKeyword)).setText("없는곡");
		Constant.bodyFrame2.rootView.findViewById(R.id.btnSearch).performClick();
		waitFor(() -> tvGuide.getVisibility() == View.VISIBLE);
		assertTrue(tvGuide.getText().toString().startsWith("검색결과가 없습니다"));
		assertEquals(View.GONE, list.getVisibility());

		// With "x" as the last argument, the request must fail and the app shows the maintenance
		// toast.
		new SearchServant(main).sendAsyncGetJson("2", "rain", "x");
		waitForToast("서버 점검중입니다");
	}

	/**
	 * Joins the bar's button labels, for example "1,2,3,4,>", so a whole bar is compared as one
	 * string.
	 */
	static String pageBar(LinearLayout llPage) {
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < llPage.getChildCount(); i++)
			labels.add(((Button) llPage.getChildAt(i)).getText().toString());
		return String.join(",", labels);
	}
}
