/*
 * Blocking HTTP helpers built on Apache DefaultHttpClient: two GET variants, a POST with a chosen
 * charset, and a static query-string builder. Each request makes its own client with the timeouts
 * from Constant. A request returns the response body only for status 200, with every line followed
 * by "\n"; any other status or any failure gives null. The two GET methods share the
 * getReturnValue field, and their failures are sent as error reports through
 * Constant.sendErrReport, while POST failures are only logged.
 */
package bsg.lhm.tkr.kyv.http;

import android.content.Context;
import android.util.Log;

import bsg.lhm.tkr.kyv.adapter.Constant;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CRequest {
	String TAG = CRequest.class.getSimpleName();
	Context g_ctx = null;
	/**
	 * With this constructor g_ctx stays null; the request methods take their Context as an
	 * argument.
	 */
	public CRequest(){
		
	}
	public CRequest(Context ctx){
		this.g_ctx = ctx;
	}
	
	/**
	 * Both GET methods share this field and clear it before each request. getRequestGetSync writes
	 * it from the worker thread and reads it after join.
	 */
	String getReturnValue = null;
	/**
	 * Runs on the calling thread and blocks it until the response is read or a timeout ends the
	 * request; strUrlPlusParam must already carry its query string.
	 */
	public String getRequestGet(Context ctx, String strUrlPlusParam){
		getReturnValue = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpParams params = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(params, Constant.SET_CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, Constant.SET_SO_TIMEOUT);
        
		try {
 			HttpGet reqGet = new HttpGet(strUrlPlusParam);
	        HttpResponse resGet = httpClient.execute(reqGet);
	        
	        if(resGet.getStatusLine().getStatusCode() == 200){
				 BufferedReader br = new BufferedReader(new InputStreamReader(resGet.getEntity().getContent()));
				 StringBuilder sb = new StringBuilder();
				 // readLine drops line endings, so a body "a\r\nb" comes back as "a\nb\n".
				 while(true){
					 String str = br.readLine();
					 if(str == null){
						 break;
					 }
					 sb.append(str).append("\n");
				 }
				 br.close();
				 getReturnValue = sb.toString();
			 }
		} catch (Exception e) {
			String message = Constant.getStrStackTraceData(e);
			// ctx supplies the report's package name.
			ErrReportBean errBean = new ErrReportBean("",TAG,message,"N",ctx.getPackageName());
			Constant.sendErrReport(ctx, errBean);
			getReturnValue = null;
		}
		return getReturnValue;
	}

	/**
	 * The request runs on a new thread, but join makes the caller wait for it, so this blocks just
	 * as getRequestGet does.
	 */
	public String getRequestGetSync(final Context ctx, final String strUrl,
			final Vector<CKV> vtParams) {
		getReturnValue = null;
		Thread netWorker = new Thread(new Runnable() {
			@Override
			public void run() {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpParams params = httpClient.getParams();

				HttpConnectionParams.setConnectionTimeout(params,
						Constant.SET_CONNECTION_TIMEOUT);
				HttpConnectionParams.setSoTimeout(params,
						Constant.SET_SO_TIMEOUT);

				try {
					// The query string comes from getParams, so the values are not URL-encoded.
					HttpGet reqGet = new HttpGet(strUrl + getParams(vtParams));
					HttpResponse resGet = httpClient.execute(reqGet);

					if (resGet.getStatusLine().getStatusCode() == 200) {
						BufferedReader br = new BufferedReader(
								new InputStreamReader(resGet.getEntity()
										.getContent()));
						StringBuilder sb = new StringBuilder();
						while (true) {
							String str = br.readLine();
							if (str == null) {
								break;
							}
							sb.append(str).append("\n");
						}
						br.close();
						getReturnValue = sb.toString();

					}
				} catch (Exception e) {
					String message = Constant.getStrStackTraceData(e);
					ErrReportBean errBean = new ErrReportBean("", TAG, message,
							"N", ctx.getPackageName());
					Constant.sendErrReport(ctx, errBean);
					getReturnValue = null;
				}
			}
		});

		// Daemon, so this thread alone does not keep the process running.
		netWorker.setDaemon(true);
		netWorker.start();
		
		try {
			netWorker.join();
		} catch (Exception e) {
			// If the wait is interrupted, the method returns whatever the field holds at that
			// moment, which is still null unless the worker has already finished.
			Log.e(TAG, e.getMessage());
		}

		return getReturnValue;
	}
	
	/**
	 * Builds "?k1=v1&k2=v2" from the pairs, so keys a and b with values 1 and 2 give "?a=1&b=2".
	 * Keys and values are inserted as given, without encoding. An empty vector returns "".
	 */
	public static String getParams(Vector<CKV> vtParams) {
		String strGetParam = "";
		CKV ckv1;
		if (vtParams.size() > 0) {
			ckv1 = vtParams.get(0);

			strGetParam = String.format("?%s=%s", ckv1.getKey(),
					ckv1.getValue());
			// Starts at 1 because the first pair was written with "?" instead of "&".
			for (int i = 1; i < vtParams.size(); i++) {
				CKV ckv = vtParams.get(i);
				strGetParam += String.format("&%s=%s", ckv.getKey(),
						ckv.getValue());
			}
			return strGetParam;
		} else {
			return strGetParam;
		}
	}
	
	public String getRequestPostWithEncoding(Context ctx, String strUrl, ArrayList<NameValuePair> nameValuePairs, String strEncoding){
		String returnValue = null;
		try {
			// An empty charset falls back to UTF-8; a null one throws on equals, and the method
			// returns null.
			if(strEncoding.equals(""))
				strEncoding = "UTF-8";
			
			DefaultHttpClient httpClient = new DefaultHttpClient();
	        HttpParams httpParams = httpClient.getParams();
	        HttpConnectionParams.setConnectionTimeout(httpParams, Constant.SET_CONNECTION_TIMEOUT);
	        HttpConnectionParams.setSoTimeout(httpParams, Constant.SET_SO_TIMEOUT);
	        HttpPost httpPost=new HttpPost(strUrl);
	        
	        // The same charset encodes the form body and decodes the response.
	        UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(nameValuePairs, strEncoding);
	        httpPost.setEntity(entityRequest);
	        
	        HttpResponse resPost = httpClient.execute(httpPost);

            if(resPost.getStatusLine().getStatusCode() == 200){
				 BufferedReader br = new BufferedReader(new InputStreamReader(resPost.getEntity().getContent(),strEncoding));
				 StringBuilder sb = new StringBuilder();
				 while(true){
					 String str = br.readLine();
					 if(str == null){
						 break;
					 }
					 sb.append(str).append("\n");
				 }
				 br.close();
				 returnValue = sb.toString();
			 }
		} catch (Exception e) {
			// Failures here are only logged, not sent as error reports.
			Log.e("", String.valueOf(e.getMessage()));
			returnValue = null;
		}
		return returnValue;
	}
	/**
	 * Same as getRequestPostWithEncoding with the charset fixed to UTF-8.
	 */
	public String getRequestPost(Context ctx, String strUrl, ArrayList<NameValuePair> nameValuePairs){
		return getRequestPostWithEncoding(ctx, strUrl, nameValuePairs, "UTF-8");
	}
}
