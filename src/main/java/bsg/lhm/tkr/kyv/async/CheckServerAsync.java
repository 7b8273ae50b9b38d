/*
 * Runs one GET on a worker thread through CRequest and delivers the trimmed body to the callback
 * on the main thread. Subclasses reuse the constructor and onPostExecute and replace only
 * doInBackground.
 */
package bsg.lhm.tkr.kyv.async;

import android.content.Context;
import android.os.AsyncTask;

import bsg.lhm.tkr.kyv.http.CRequest;

/**
 * GETs the URL passed to execute and hands the body text to the callback, e.g. "EXIST[123456]" or
 * "NO EXIST"; "" when the request failed, never null.
 */
public class CheckServerAsync extends AsyncTask<String, Void, String> {
	Context ctx = null;
	IfBooleanWithString ibresult = null;

	public CheckServerAsync(Context ctx, IfBooleanWithString ibresult) {
		this.ctx = ctx;
		this.ibresult = ibresult;
	}

	@Override
	protected String doInBackground(String... params) {
		String strBody = new CRequest(ctx).getRequestGet(ctx, params[0]);
		// Trimming drops surrounding whitespace so callers can compare bodies exactly.
		return (strBody == null) ? "" : strBody.trim();
	}

	@Override
	protected void onPostExecute(String strResult) {
		ibresult.onReturnTrue(strResult);
	}
}
