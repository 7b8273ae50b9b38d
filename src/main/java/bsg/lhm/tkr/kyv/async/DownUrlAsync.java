/*
 * Downloads a batch of songs one after another over a single HTTP client, while a non-cancelable
 * horizontal progress dialog shows on the main thread. Each song is decoded from its text form,
 * fetched, written into the current release folder under its stored file name, and added to the
 * download history, which is saved once after the whole batch. The callback gets "Success" or
 * "Err", and any failure stops the rest of the batch.
 */
package bsg.lhm.tkr.kyv.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import bsg.lhm.tkr.kyv.adapter.Constant;
import bsg.lhm.tkr.kyv.adapter.SongBean;
import bsg.lhm.tkr.kyv.http.ErrReportBean;
import bsg.lhm.tkr.kyv.util.ConvertUtil;
import bsg.lhm.tkr.kyv.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * Executed with the comma-joined songs (ConvertUtil text) and their total size in bytes. Saves each
 * song in Constant.STR_RELEASE_DIR, records it in the download history and calls back.
 */
public class DownUrlAsync extends AsyncTask<String, Integer, String> {
	String TAG = "DownUrlAsync";
	ProgressDialog progDialog = null;
	Context ctx = null;
	IfBooleanWithString ibresult = null;

	public DownUrlAsync(Context ctx, IfBooleanWithString ibresult) {
		this.ctx = ctx;
		this.ibresult = ibresult;
	}

	@Override
	protected void onPreExecute() {
		progDialog = new ProgressDialog(ctx);
		progDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progDialog.setMessage("다운로드 중입니다");
		progDialog.setCancelable(false);
		progDialog.show();
	}

	@Override
	protected String doInBackground(String... params) {
		// params[1] is the batch total that becomes the bar's maximum, e.g. 6192 + 8208 = 14400
		// bytes for two songs.
		int nTotalBytes = (int) Long.parseLong(params[1]);
		int nDownBytes = 0;
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, Constant.SET_CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, Constant.SET_SO_TIMEOUT);

			// 목록 끝의 쉼표 뒤는 빈 항목이다.
			for (String strSongData : params[0].split(",")) {
				if (strSongData.equals(""))
					continue;
				SongBean songBean = (SongBean) ConvertUtil.fromString(strSongData);
				// Only the file name of the stored local path is kept, so "/old/dir/tone1.mp3"
				// lands at STR_RELEASE_DIR/tone1.mp3 whatever folder was chosen earlier.
				File localFile = new File(Constant.STR_RELEASE_DIR, new File(songBean.getLocalPath()).getName());

				HttpResponse res = httpClient.execute(new HttpGet(songBean.getDownloadUrl()));
				InputStream is = res.getEntity().getContent();
				// An existing file with that name is overwritten.
				FileOutputStream fos = new FileOutputStream(localFile);
				byte[] buffer = new byte[8192];
				int nRead;
				while ((nRead = is.read(buffer)) != -1) {
					fos.write(buffer, 0, nRead);
					nDownBytes += nRead;
					// Progress counts across the whole batch, not per file: with a total of 14400,
					// the bar stands at 6192 once a first song of 6192 bytes is written.
					publishProgress(nTotalBytes, nDownBytes);
				}
				fos.close();
				is.close();

				JSONObject jsonDownObj = new JSONObject();
				jsonDownObj.put(Constant.LIST_ITEM_PROP_SUB1, songBean.getSongTitle());
				jsonDownObj.put(Constant.LIST_ITEM_PROP_SUB3, songBean.getDownloadUrl());
				jsonDownObj.put(Constant.LIST_ITEM_PROP_SUB5, localFile.getPath());
				// Keyed by download URL, so downloading the same URL again replaces its history
				// entry instead of adding one.
				Constant.downStoreJson.put(songBean.getDownloadUrl(), jsonDownObj);
			}
			// Written once, after the last song; if a later song fails, earlier entries stay in
			// downStoreJson in memory but this save does not happen.
			StringUtil.setPropertyValue(ctx, Constant.STR_PREF_PROP_DOWNLOAD_HISTORY_DATA, Constant.downStoreJson.toString());
		} catch (Exception e) {
			String message = Constant.getStrStackTraceData(e);
			ErrReportBean errBean = new ErrReportBean("", TAG, message, "N", ctx.getPackageName());
			// sendErrReport needs no dialog and starts its own thread, which suits this worker
			// thread.
			Constant.sendErrReport(ctx, errBean);
			return "Err";
		}
		return "Success";
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Both values come from publishProgress, so the maximum is set again on every update.
		progDialog.setMax(values[0]);
		progDialog.setProgress(values[1]);
	}

	@Override
	protected void onPostExecute(String strResult) {
		progDialog.dismiss();
		ibresult.onReturnTrue(strResult);
	}
}
