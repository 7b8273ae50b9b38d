/*
 * Replaces the parent's plain GET with one that adds search_code, keyword and page as query
 * parameters taken from the constructor's array, and keeps the parent's main-thread callback.
 */
package bsg.lhm.tkr.kyv.async;

import android.content.Context;

import bsg.lhm.tkr.kyv.http.CKV;
import bsg.lhm.tkr.kyv.http.CRequest;
import bsg.lhm.tkr.kyv.util.StringUtil;

import java.util.Vector;

/**
 * Asks the search URL passed to execute for one page of results and hands the JSON body to the
 * callback, or "Err" when the request failed.
 */
public class GetJsonSearchListAsync extends CheckServerAsync {
	String[] arrSearchParam;	// 검색코드, 검색어, 페이지

	public GetJsonSearchListAsync(Context ctx, IfBooleanWithString ibresult, String[] arrSearchParam) {
		super(ctx, ibresult);
		this.arrSearchParam = arrSearchParam;
	}

	@Override
	protected String doInBackground(String... params) {
		String[] arrKey = { "search_code", "keyword", "page" };
		Vector<CKV> vtParams = new Vector<CKV>();
		for (int i = 0; i < arrKey.length; i++) {
			CKV ckv = new CKV(arrKey[i]);
			// Only the keyword at index 1 is encoded; code and page go as given, e.g. {"1",
			// keyword, "1"}.
			ckv.setValue((i == 1) ? StringUtil.getEncStr(arrSearchParam[i]) : arrSearchParam[i]);
			vtParams.add(ckv);
		}
		String strBody = new CRequest(ctx).getRequestGetSync(ctx, params[0], vtParams);
		// A null body becomes "Err" rather than the parent's "", and the body is not trimmed.
		return (strBody == null) ? "Err" : strBody;
	}
}
