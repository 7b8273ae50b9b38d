/*
 * Turns raw search-result strings into one frame's song list and page buttons. doInBackground
 * calls setGlobalParameter, setInitial, setItemData and setPageLayout in that order on the worker
 * thread. setInitial must run first because it creates the Mp3ListContainer that setItemData
 * fills. The g_ fields are written once by setGlobalParameter and then read by every later step
 * and by the page-button click listener. View work is queued with runOnUiThread, so the UI thread
 * runs onInitial, then onUpdateList, then the paging change, in the order they were posted, and a
 * page click starts a fresh search for the chosen page through SearchServant.
 */
package bsg.lhm.tkr.kyv.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import bsg.lhm.tkr.kyv.R;
import bsg.lhm.tkr.kyv.adapter.Constant;
import bsg.lhm.tkr.kyv.adapter.Mp3ListContainer;
import bsg.lhm.tkr.kyv.adapter.SongBean;
import bsg.lhm.tkr.kyv.http.ErrReportBean;
import bsg.lhm.tkr.kyv.worker.SearchServant;

/**
 * Background step that rebuilds the song list and the paging buttons of one search frame from four
 * strings: the result list, the page list, the current page and the search code. Search code "1"
 * selects bodyFrame1 and "2" selects bodyFrame2. Every view change is posted to mainTabAct with
 * runOnUiThread.
 */
public class SetLayoutForListAsync extends AsyncTask<String, String, String> {
	/**
	 * Tag put into every error report this task sends.
	 */
	String TAG = SetLayoutForListAsync.class.getSimpleName();
	ProgressDialog progDialog = null;
	/**
	 * Callback fired from onPostExecute when the work ends, whether it succeeded or not.
	 */
	IfBooleanWithString ibresult = null;
	Context ctx = null;
	/**
	 * Filled by setGlobalParameter from the four execute arguments; the search code must be "1" or
	 * "2" for any frame to be touched.
	 */
	String g_resultlist, g_pagelist, g_nowpage, g_searchCode;

	/**
	 * nowBlock is the current block of page numbers; the "<" and ">" buttons use it to work out
	 * the page they jump to.
	 */
	public SetLayoutForListAsync(Context ctx,
			IfBooleanWithString ibresult, int nowBlock) {
		this.ctx = ctx;
		this.ibresult = ibresult;
		this.nowBlock = nowBlock;
	}

	@Override
	protected void onPreExecute() {
		// Reuses the dialog if one already exists, so this task shows only one spinner instance.
		if (progDialog == null)
			progDialog = new ProgressDialog(ctx);

		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setMessage(ctx.getResources().getString(
				R.string.do_search_music_list_step2_set_layout));
		// Not cancelable, so the user can't dismiss the spinner while the list is being rebuilt.
		progDialog.setCancelable(false);
		progDialog.show();
	}

	@Override
	protected String doInBackground(String... params) {
		String result = "";
		// Any exception from the four steps is caught here, reported and turned into "Err"; this
		// includes fewer than four arguments.
		try {
			setGlobalParameter(params);
			setInitial();
			setItemData();
			setPageLayout();
			result = "Success";
		} catch (Exception e) {
			String message = Constant.getStrStackTraceData(e);
			ErrReportBean errBean = new ErrReportBean("", TAG, message, "N",
					ctx.getPackageName());
			Constant.sendErrReport(ctx, errBean);
			result = "Err";
		}
		return result;
	}

	/**
	 * Runnables posted by runOnUiThread during doInBackground are already queued on the main
	 * thread ahead of this callback.
	 */
	@Override
	protected void onPostExecute(String strIsFind) {
		if (progDialog != null)
			progDialog.dismiss();
		
		// The result string is not passed on: the callback gets "" for both "Success" and "Err",
		// so callers can't tell from it whether parsing failed.
		ibresult.onReturnTrue("");
	}
	
	private void setGlobalParameter(String... params){
		// Argument order is fixed: result list, page list, current page, search code.
		g_resultlist = params[0];
		g_pagelist = params[1];
		g_nowpage = params[2];
		g_searchCode = params[3];
	}
	
	public void setInitial(){
		// The container is replaced on this worker thread, and its onInitial setup is deferred to
		// the UI thread below.
		if (g_searchCode.equals("1"))
			Constant.bodyFrame1.mp3Container = new Mp3ListContainer(ctx);
		else if (g_searchCode.equals("2"))
			Constant.bodyFrame2.mp3Container = new Mp3ListContainer(ctx);

		Constant.mainTabAct.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Integer.decode turns "1" or "2" into the int passed to onInitial.
				if (g_searchCode.equals("1"))
					Constant.bodyFrame1.mp3Container.onInitial(Integer
							.decode(g_searchCode));
				else if (g_searchCode.equals("2"))
					Constant.bodyFrame2.mp3Container.onInitial(Integer
							.decode(g_searchCode));

				LinearLayout llPage = (LinearLayout) Constant.mainTabAct
						.findViewById(R.id.llPage);
				// Clears the old page buttons before setPageLayout's later post adds new ones.
				llPage.removeAllViews();
			}
		});
	}

	
	private void setPageLayout() {
		// An empty page list means no paging at all, so the button row is cleared instead of
		// filled.
		if (g_pagelist.equals("")) {
			onRemovePaging();
		} else {
			onCreatePaging(g_pagelist, g_nowpage);
		}
	}
	private void onRemovePaging() {
		Constant.mainTabAct.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LinearLayout llPaging = (LinearLayout) Constant.mainTabAct
						.findViewById(R.id.llPage);
				llPaging.removeAllViews();
			}
		});
	}
	
	private void onCreatePaging(final String strPageList,final String strNowPage){
		Constant.mainTabAct.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				try {
					// Buttons are built inside the UI runnable, the same place they are attached.
					Button[] btnPageNo = onCreateDynamicButtonArray(
							strPageList, strNowPage);
					LinearLayout llPage = null;
					// The row comes from the frame that matches the search code; with any other
					// code llPage stays null and addView throws into the catch.
					if (g_searchCode.equals("1")) {
						llPage = (LinearLayout)Constant.bodyFrame1.rootView.findViewById(R.id.llPage);
					} else if (g_searchCode.equals("2")) {
						llPage = (LinearLayout)Constant.bodyFrame2.rootView.findViewById(R.id.llPage);
					}
					for (int i = 0; i < btnPageNo.length; i++) {
						llPage.addView(btnPageNo[i]);
					}
				} catch (Exception e) {
					String message = Constant.getStrStackTraceData(e);
					ErrReportBean errBean = new ErrReportBean("", TAG, message, "N", ctx.getPackageName());				
					Constant.sendErrReportAsync(ctx, errBean);
				}

			}
		});
	}

	Button[] onCreateDynamicButtonArray(String strPageList, String strNowPage) {
		// A list such as "1,2,3,>" gives four buttons, one for each comma-separated label, in
		// order.
		String[] arrPageList = strPageList.split(",");
		Button[] arrRetBtn = null;
		try {
			arrRetBtn = new Button[arrPageList.length];
			for (int i = 0; i < arrRetBtn.length; i++) {
				LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// The button is 50 by 30 density-independent pixels; at density 2.0 that is 100 by
				// 60 pixels.
				btnParam.width = (int) (50 * Constant.mainTabAct.getResources()
						.getDisplayMetrics().density);
				btnParam.height = (int) (30 * Constant.mainTabAct
						.getResources().getDisplayMetrics().density);

				arrRetBtn[i] = new Button(ctx);
				arrRetBtn[i].setLayoutParams(btnParam);

				arrRetBtn[i].setPadding(0, 0, 0, 0);
				arrRetBtn[i].setText(arrPageList[i]);
				arrRetBtn[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				// Only the label equal to the current page gets the highlight colour; with "1,2,3"
				// and page "2", only the second button is highlighted.
				arrRetBtn[i].setTextColor(Color.parseColor((arrPageList[i]
						.equals(strNowPage)) ? "#2db400" : "#868aa2"));
				arrRetBtn[i].setOnClickListener(pageClickListener);
			}
		} catch (Exception e) {
			// The partly filled array is still returned, and slots that were never filled are
			// null.
			String message = Constant.getStrStackTraceData(e);
			ErrReportBean errBean = new ErrReportBean("", TAG, message, "N",
					ctx.getPackageName());
			Constant.sendErrReport(ctx, errBean);
		}
		return arrRetBtn;
	}

	View.OnClickListener pageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				String strPageno = ((Button) v).getText().toString();
				// Arrows map to the first page of the neighbouring block, at four pages per block:
				// with nowBlock 3, "<" gives (1*4)+1 = 5 and ">" gives 3*4+1 = 13; any other label
				// is sent as it is.
				if (strPageno.equals("<")) {
					strPageno = String.valueOf(((nowBlock - 2) * 4) + 1);
				} else if (strPageno.equals(">")) {
					strPageno = String.valueOf((nowBlock * 4) + 1);
				}

				final String strPageno2 = strPageno;

				// Clicks already arrive on the UI thread, so runOnUiThread runs this body at once.
				Constant.mainTabAct.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						// The keyword is read again from the frame's etKeyword field, so a page
						// request uses whatever text the field holds when the button is clicked.
						String strSearchKeyword = null;
						if (g_searchCode.equals("1")) {
							TextView tvSearchKeyword = (TextView) Constant.bodyFrame1.rootView.findViewById(R.id.etKeyword);
							strSearchKeyword = tvSearchKeyword.getText().toString();
						} else if (g_searchCode.equals("2")) {
							TextView tvSearchKeyword = (TextView) Constant.bodyFrame2.rootView.findViewById(R.id.etKeyword);
							strSearchKeyword = tvSearchKeyword.getText().toString();
						}
						Log.i(TAG, g_searchCode + "," + strSearchKeyword + ","
								+ strPageno2);

						// The search code, keyword and page go to SearchServant, which sends the
						// request for that page.
						SearchServant worker = new SearchServant(ctx);
						worker.sendAsyncGetJson(g_searchCode, strSearchKeyword,
								strPageno2);

					}
				});
			} catch (Exception e) {
				String message = Constant.getStrStackTraceData(e);
				ErrReportBean errBean = new ErrReportBean("", TAG, message, "N",
						ctx.getPackageName());
				Constant.sendErrReport(ctx, errBean);
			}
		}

	
		private int getNextValue(String strButtonValue, String strPage) {
			int nReturn = 0;
			try {
				int nParamPage = Integer.decode(strPage);

				if (strButtonValue.equals("<")) {
					nReturn = nParamPage - 1;
				} else if (strButtonValue.equals(">")) {
					nReturn = nParamPage + 1;
				} else {
					nReturn = Integer.parseInt(strButtonValue);
				}

			} catch (Exception e) {
				String message = Constant.getStrStackTraceData(e);
				ErrReportBean errBean = new ErrReportBean("", TAG, message, "N",
						ctx.getPackageName());
				Constant.sendErrReport(ctx, errBean);
			}
			return nReturn;
		}
	};

	int nowBlock;

	private String getOneString(String strLinkPageNum) {
		String strReturn = strLinkPageNum;
		if ((strLinkPageNum.equals(">") == false)
				&& (strLinkPageNum.equals("<") == false)) {
			if (strLinkPageNum.substring(0, 1).equals("0")) {
				strReturn = strLinkPageNum.substring(1);
			}
		}
		return strReturn;
	}
	
	private void setItemData(){
		try{
			if (g_searchCode.equals("1")) {
				// Clears the old songs so the new rows replace the list rather than extend it.
				Constant.bodyFrame1.mp3Container.onArrSongClear();
			} else if (g_searchCode.equals("2")) {
				Constant.bodyFrame2.mp3Container.onArrSongClear();
			}

			// Rows are separated by "#LINE#" and fields by commas: "Song,host,file.mp3" gives the
			// title "Song" and the download URL "host/file.mp3".
			String[] arrRowList = g_resultlist.split("#LINE#");
			for (int i = 0; i < arrRowList.length; i++) {
				String[] arrColList = arrRowList[i].split(",");
				// Only the first three fields are used. A row with fewer fields, such as one from
				// an empty result list, throws into the catch; that skips onUpdateList and keeps
				// the songs pushed so far.
				final String strTitle = arrColList[0];
				final String strDownloadUrl = String.format("%s/%s",
						arrColList[1], arrColList[2]);

				SongBean songBean = new SongBean();
				songBean.setSongTitle(strTitle);
				songBean.setDownloadUrl(strDownloadUrl);

				if (g_searchCode.equals("1")) {
					Constant.bodyFrame1.mp3Container.onArrSongPush(songBean);
				} else if (g_searchCode.equals("2")) {
					Constant.bodyFrame2.mp3Container.onArrSongPush(songBean);
				}
			}
			
			// The list view is refreshed once, after every row has been pushed.
			Constant.mainTabAct.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					if (g_searchCode.equals("1")) {
						Constant.bodyFrame1.mp3Container.onUpdateList();
					} else if (g_searchCode.equals("2")) {
						Constant.bodyFrame2.mp3Container.onUpdateList();
					}
				}
				
			});
			
		} catch (Exception e){
			String message = Constant.getStrStackTraceData(e);
			ErrReportBean errBean = new ErrReportBean("", TAG, message, "N",
					ctx.getPackageName());
			Constant.sendErrReport(ctx, errBean);
		}
		
	}

}
