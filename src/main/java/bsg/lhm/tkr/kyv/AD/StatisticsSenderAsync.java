/*
 * Uploads ad statistics on a background thread while a spinner dialog that cannot be cancelled
 * covers the screen. getAdResult groups each Vector<AdMonitor> passed to execute by its hour
 * string. onSendToServer then posts one EUC-KR encoded form request for each hour, carrying the
 * counts. When the work ends, onPostExecute dismisses the dialog and passes the empty result
 * string to the listener's onReturnTrue, whether or not sending succeeded.
 */
package bsg.lhm.tkr.kyv.AD;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import bsg.lhm.tkr.kyv.R;
import bsg.lhm.tkr.kyv.async.IfBooleanWithString;
import bsg.lhm.tkr.kyv.http.CRequest;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class StatisticsSenderAsync extends AsyncTask<Vector<AdMonitor>, String, String> {
	String TAG = "StatisticsSenderAsync";
	ProgressDialog progDialog = null;
	Context ctx = null;
	IfBooleanWithString ibresult = null;

	/**
	 * @param ctx - Activity 형태로 넘긴다.
	 * @param ibresult - 결과값을 반환한다.(리스너 개념으로 사용하면 됨)
	 */
	public StatisticsSenderAsync(Context ctx, IfBooleanWithString ibresult)
	{
		this.ctx = ctx;
		this.ibresult = ibresult;
	}
	@Override
	protected void onPreExecute() {
		// The dialog is set as not cancellable, so the user cannot dismiss it with the back key
		// while the upload runs.
		if (progDialog == null)
			progDialog = new ProgressDialog(ctx);

		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setMessage("종료 준비중입니다\n잠시만 기다려 주십시오");
		progDialog.setCancelable(false);
		progDialog.show();		
	}

	@Override
	protected String doInBackground(Vector<AdMonitor>... adMonitorEnumList) {
		ArrayList<AdMonitorResultCount> arrResultForType;
		try {
			// Each vector is grouped and sent on its own. If an exception is thrown, the remaining
			// vectors are skipped and the dialog is closed, and the task still returns an empty
			// string.
			if (adMonitorEnumList.length > 0) {
				for (int i=0; i<adMonitorEnumList.length; i++) {
					arrResultForType = getAdResult(adMonitorEnumList[i]);
					onSendToServer(arrResultForType);
				}
			}
			else
				Log.i(TAG, "없음");
		} catch (Exception e) {
			if (progDialog != null)
				progDialog.dismiss();
		}

		return "";
	}

	/**
	 * 수신 시간별로 광고 요청/수신 건수를 집계한다.
	 */
	public ArrayList<AdMonitorResultCount> getAdResult(Vector<AdMonitor> vtTypeMonitorList)
	{
		// The first pass keeps the first monitor seen for each distinct hour string, in order of
		// first appearance. These entries supply the company, app name, hour and ad type for their
		// group.
		ArrayList<AdMonitor> arrMonitorYyyymmddhh = new ArrayList<AdMonitor>();
		for (int i=0; i<vtTypeMonitorList.size(); i++) {

			AdMonitor adMonitor = vtTypeMonitorList.get(i);
			String strYyyymmddhh = adMonitor.getYyyyMMddHH();

			boolean isExistence = false;
			for (int j=0; j<arrMonitorYyyymmddhh.size(); j++)
			{
				if (arrMonitorYyyymmddhh.get(j).getYyyyMMddHH().equals(strYyyymmddhh))
				{
					isExistence = true;
					break;
				}
			}

			if (isExistence == false)
				arrMonitorYyyymmddhh.add(adMonitor);
		}

		ArrayList<AdMonitorResultCount> retAdResult = new ArrayList<AdMonitorResultCount>();
		int ARRAY_LENGTH = arrMonitorYyyymmddhh.size();

		int[] nRequestCount = new int[ARRAY_LENGTH];
		int[] nRecvCount = new int[ARRAY_LENGTH];

		// The second pass counts, for each kept hour, every monitor with that hour as a request
		// and each successful one as a reception. For example, hours H1, H1, H2 with success true,
		// false, true give H1 2 requests and 1 reception, and H2 1 and 1.
		for (int i=0; i<arrMonitorYyyymmddhh.size(); i++)
		{
			nRequestCount[i] = 0;
			nRecvCount[i] = 0;

			for (int j=0; j<vtTypeMonitorList.size(); j++) {
				AdMonitor typeAd = vtTypeMonitorList.get(j);
				if (arrMonitorYyyymmddhh.get(i).getYyyyMMddHH().equals(typeAd.getYyyyMMddHH())) {
					nRequestCount[i]++;
					if (typeAd.isRecvSuccess())
						nRecvCount[i]++;
				}
			}

			// The group takes its label and ad type from the first entry seen for that hour.
			AdMonitorResultCount admonitorResult = new AdMonitorResultCount(arrMonitorYyyymmddhh.get(i).getAdType());
			admonitorResult.setParentProperty(arrMonitorYyyymmddhh.get(i));
			admonitorResult.setReqcount(nRequestCount[i]);
			admonitorResult.setRecvcount(nRecvCount[i]);
			retAdResult.add(admonitorResult);
		}

		return retAdResult;
	}

	/**
	 * Each grouped result is sent synchronously on this background thread. The hour string must
	 * have at least ten characters, which are split into four for the year, then two each for the
	 * month, day and hour.
	 */
	public void onSendToServer(ArrayList<AdMonitorResultCount> arrResultForType)
	{
		CRequest request = new CRequest();
		for (int i=0; i<arrResultForType.size(); i++)
		{
			AdMonitorResultCount adResult = arrResultForType.get(i);
			Log.i("adResult.getYyyy", adResult.getYyyyMMddHH().substring(0,4));
			Log.i("adResult.getMM", adResult.getYyyyMMddHH().substring(4,6));
			Log.i("adResult.getdd", adResult.getYyyyMMddHH().substring(6,8));
			Log.i("adResult.getHH", adResult.getYyyyMMddHH().substring(8,10));
			Log.i("adResult.getYyyyMMddHH()", adResult.getYyyyMMddHH());
			Log.i("adResult.getAdCom()", adResult.getAdCom());
			Log.i("adResult.getAdType().toString()", adResult.getAdType().toString());
			Log.i("adResult.getAppName()", adResult.getAppName());
			Log.i("adResult.getReqcount()", String.valueOf(adResult.getReqcount()));
			Log.i("adResult.getRecvcount()", String.valueOf(adResult.getRecvcount()));
			Log.i(TAG, "-------------------------------------------------------------------------");
			
			ArrayList<NameValuePair> nvParams = new ArrayList<NameValuePair>();
			nvParams.add(new BasicNameValuePair("yyyy", adResult.getYyyyMMddHH().substring(0,4)));
			nvParams.add(new BasicNameValuePair("mm", adResult.getYyyyMMddHH().substring(4,6)));
			nvParams.add(new BasicNameValuePair("dd", adResult.getYyyyMMddHH().substring(6,8)));
			nvParams.add(new BasicNameValuePair("hh", adResult.getYyyyMMddHH().substring(8,10)));
			nvParams.add(new BasicNameValuePair("ad_com", adResult.getAdCom()));
			nvParams.add(new BasicNameValuePair("ad_type", adResult.getAdType().toString()));
			nvParams.add(new BasicNameValuePair("app_name", adResult.getAppName()));
			nvParams.add(new BasicNameValuePair("req_count", String.valueOf(adResult.getReqcount())));
			nvParams.add(new BasicNameValuePair("recv_count", String.valueOf(adResult.getRecvcount())));
			// The endpoint comes from a string resource, and only a RESULT field in the JSON reply
			// is logged. A parse error is logged and the loop moves on to the next hour, so one
			// bad reply does not stop the rest.
			String strJsonData = request.getRequestPostWithEncoding(ctx, ctx.getResources().getString(R.string.get_satistics_for_sorinara), nvParams, "EUC-KR");
			try {
				JSONObject objJson = new JSONObject(strJsonData);
				if (objJson.has("RESULT")) {
					Log.i(TAG, objJson.get("RESULT").toString());
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}

	@Override
	protected void onPostExecute(String strResult) {
		// This runs on the UI thread after doInBackground, and the listener always receives
		// onReturnTrue.
		if (progDialog != null)
			progDialog.dismiss();
		ibresult.onReturnTrue(strResult);
	}

}
