/*
 * Runs a search request off the main thread and, when the JSON reply arrives, shows either a
 * no-results message or the result list with a page bar in one of two body frames.
 * sendAsyncGetJson starts GetJsonSearchListAsync with the search code, keyword and page number.
 * Its callback reads page, totalPage and ResultList and builds a page list in blocks of four. It
 * then hands everything to sendAsyncSetLayout, which starts SetLayoutForListAsync. Errors are
 * reported through Constant, except in sendAsyncSetLayout, which only logs them.
 */
package bsg.lhm.tkr.kyv.worker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bsg.lhm.tkr.kyv.R;
import bsg.lhm.tkr.kyv.adapter.Constant;
import bsg.lhm.tkr.kyv.async.GetJsonSearchListAsync;
import bsg.lhm.tkr.kyv.async.IfBooleanWithString;
import bsg.lhm.tkr.kyv.async.SetLayoutForListAsync;
import bsg.lhm.tkr.kyv.http.ErrReportBean;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchServant {

	String TAG = "SearchServant";
	Context ctx = null;

	public SearchServant(Context ctx) {
		this.ctx = ctx;
	}

	public void sendAsyncGetJson(final String strSearchCode, String strKeyword,
			String strPageNo) {
		try {
			GetJsonSearchListAsync parserAsync = new GetJsonSearchListAsync(
					ctx, new IfBooleanWithString() {
						// Block state shared by the callback's helpers. getBlockForPage sets
						// LAST_BLOCK (the number of four-page blocks), and getBlockPageList sets
						// NOW_BLOCK. onReturnTrue then passes NOW_BLOCK on, so getBlockPageList
						// must run first.
						int LAST_BLOCK = 0;
						int NOW_BLOCK = 0;

						@Override
						@SuppressLint("NewApi")
						public void onReturnTrue(String strResult) {
							// A result of exactly "Err" shows a long toast instead of parsing; any
							// other text is parsed as a JSON object.
							if (strResult.equals("Err")) {
								Toast.makeText(ctx, "서버 점검중입니다", Toast.LENGTH_LONG)
										.show();
							} else {
								try {
									JSONObject objJson = new JSONObject(
											strResult);

									// Missing page, totalPage or ResultList keys become empty
									// strings, which later mean no page bar or no results.
									String strPage = objJson.has("page") ? objJson
											.get("page").toString() : "";

									String strTotalPage = objJson
											.has("totalPage") ? objJson.get(
											"totalPage").toString() : "";

									String strResultList = objJson
											.has("ResultList") ? objJson.get(
											"ResultList").toString() : "";

									String strPageList = getBlockPageList(
											strPage, strTotalPage);

									TextView tvGuide = null;
									LinearLayout llPage = null;
									ListView lstMusic = null;

									// Search code "1" uses bodyFrame1's views and "2" uses
									// bodyFrame2's.
									if (strSearchCode.equals("1")) {
										tvGuide = (TextView) Constant.bodyFrame1.rootView
												.findViewById(R.id.tvGuide);
										llPage = (LinearLayout) Constant.bodyFrame1.rootView
												.findViewById(R.id.llPage);
										lstMusic = (ListView) Constant.bodyFrame1.rootView
												.findViewById(R.id.lstMusic);
									} else if (strSearchCode.equals("2")) {
										tvGuide = (TextView) Constant.bodyFrame2.rootView
												.findViewById(R.id.tvGuide);
										llPage = (LinearLayout) Constant.bodyFrame2.rootView
												.findViewById(R.id.llPage);
										lstMusic = (ListView) Constant.bodyFrame2.rootView
												.findViewById(R.id.lstMusic);
									}

									// An empty ResultList shows the guide text and hides the page
									// bar and list; otherwise it is the reverse, and the list is
									// filled asynchronously.
									if (strResultList.equals("")) {
										tvGuide.setVisibility(View.VISIBLE);
										llPage.setVisibility(View.GONE);
										lstMusic.setVisibility(View.GONE);
										tvGuide.setText("검색결과가 없습니다\r\n다른 단어를 선택해 주세요");
									} else {
										tvGuide.setVisibility(View.GONE);
										llPage.setVisibility(View.VISIBLE);
										lstMusic.setVisibility(View.VISIBLE);
										sendAsyncSetLayout(strSearchCode,
												NOW_BLOCK, strResultList,
												strPageList, strPage);
									}

								} catch (JSONException e) {
									// Parse failures send the stack trace text as an error report
									// tagged with this class and the package name.
									String message = Constant
											.getStrStackTraceData(e);
									ErrReportBean errBean = new ErrReportBean(
											"", TAG, message, "N",
											ctx.getPackageName());
									Constant.sendErrReportAsync(ctx, errBean);
								}

							}
						}

						// Builds the comma-separated page list for the current block of 4 pages,
						// with "<" / ">" markers when earlier / later blocks exist
						private String getBlockPageList(String strPage,
								String strTotalPage) {
							String strReturn = "";
							// Without page or totalPage there is no page bar.
							if (strPage.equals("") || strTotalPage.equals(""))
								return strReturn;
							int nPage = Integer.decode(strPage);
							int nTotalpage = Integer.decode(strTotalPage);

							NOW_BLOCK = getBlockForPage(nPage, nTotalpage);

							// Example: page 6 of 10 gives LAST_BLOCK 3 and NOW_BLOCK 2, so the
							// result is "<,5,6,7,8,>". Page 9 of 10 gives "<,9,10", because the
							// loop stops at the last page and block 3 is the last block.
							if (NOW_BLOCK > 1) {
								strReturn += "<,";
							}
							for (int i = (NOW_BLOCK - 1) * 4 + 1; i <= NOW_BLOCK * 4; i++) {
								strReturn += String.valueOf(i);
								if (i == nTotalpage)
									break;
								if (i < NOW_BLOCK * 4)
									strReturn += ",";
							}
							if (NOW_BLOCK < LAST_BLOCK) {
								strReturn += ",>";
							}

							return strReturn;
						}

						private int getBlockForPage(int nPage, int nTotalpage) {
							int nRetBlock = 0;
							// Total pages divided by four, rounded up: 10 pages give 3 blocks.
							int nBlockCount = nTotalpage / 4;
							if (nTotalpage % 4 != 0)
								nBlockCount = nBlockCount + 1;
							LAST_BLOCK = nBlockCount;

							if (nBlockCount > 0) {
								for (int i = 1; i <= nBlockCount; i++) {
									// Picks the first block whose last page (i*4) is at or after
									// nPage, so page 5 gives block 2 (pages 5 to 8). The second
									// test holds whenever the first does, and a page beyond the
									// last block leaves 0.
									if (i * 4 >= nPage
											&& nPage <= (i + 1) * 4) {
										nRetBlock = i;
										break;
									}
								}
							}

							return nRetBlock;
						}
					}, new String[] { strSearchCode, strKeyword, strPageNo });

			// The task's one parameter comes from a string resource; the search code, keyword and
			// page number went to the constructor.
			parserAsync
					.execute(new String[] { ctx
							.getResources()
							.getString(R.string.get_direct_url_for_sorinara) });

		} catch (Exception e) {
			String message = Constant.getStrStackTraceData(e);
			ErrReportBean errBean = new ErrReportBean("", TAG, message, "N",
					ctx.getPackageName());
			Constant.sendErrReportAsync(ctx, errBean);
		}
	}

	/**
	 * Passes the result list, page list, current page and search code, in that order, plus the
	 * current block; the callback does nothing.
	 */
	private void sendAsyncSetLayout(String strSearchCode, int nNowBlock,
			String strResultList, String strPageList, String strNowPage) {
		try {
			SetLayoutForListAsync setLayout = new SetLayoutForListAsync(ctx,
					new IfBooleanWithString() {
						@Override
						public void onReturnTrue(String strResult) {
						}
					}, nNowBlock);

			setLayout.execute(new String[] { strResultList, strPageList,
					strNowPage, strSearchCode });

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}
}
