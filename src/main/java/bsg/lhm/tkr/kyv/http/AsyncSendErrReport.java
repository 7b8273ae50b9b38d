/*
 * Sends one error report to a fixed server as a GET query and reports back whether the server
 * accepted it. The five execute arguments are paired with keys in order and turned into a query
 * string by CRequest.getParams. A spinner dialog shows from onPreExecute until onPostExecute hands
 * the outcome to the callback.
 */
package bsg.lhm.tkr.kyv.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import bsg.lhm.tkr.kyv.adapter.Constant;
import bsg.lhm.tkr.kyv.async.IfBooleanWithString;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class AsyncSendErrReport extends AsyncTask<String, Void, String> {
	private static final String TAG = AsyncSendErrReport.class.getSimpleName();
	
    ProgressDialog progDialog = null;
    Context ctx = null;
    IfBooleanWithString ibresult = null;
    
    /**
     * Connection and socket read timeouts in milliseconds, 20 seconds each.
     */
    int SET_CONNECTION_TIMEOUT = 20000;
    int SET_SO_TIMEOUT = 20000;
    
    public AsyncSendErrReport(Context ctx, IfBooleanWithString ibresult){
    	this.ctx = ctx;
    	this.ibresult = ibresult;
    }
    @Override
    protected void onPreExecute() {
        if(progDialog == null)
        	progDialog = new ProgressDialog(ctx);

        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setMessage("오류레포트 서버로 전송중입니다");
        progDialog.setCancelable(false);
        progDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
		// params must hold at least five values in this key order; the loop runs before the try,
		// so fewer values throw out of doInBackground.
		String[] arrStrReportKey = { "url", "tag", "err_message", "resolve",
				"package_name" }; // params[]로 넘어온 값들에 대한 각각의 key 를 지정해준다.
		Vector<CKV> vtParams = new Vector<CKV>();
		CKV[] arrCkv = new CKV[arrStrReportKey.length];
		for (int i = 0; i < arrCkv.length; i++) {
			arrCkv[i] = new CKV(arrStrReportKey[i]);
			arrCkv[i].setValue(params[i]);
			vtParams.add(arrCkv[i]);// Ckv Vector에 이값들을 add
		}
		
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams,
					SET_CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, SET_SO_TIMEOUT);
			
			String strUrl = "http://www.reports.example/app2/err_report_insert.asp";
	        // Values go into the URL without encoding, exactly as getParams joins them.
	        HttpGet reqGet = new HttpGet(strUrl + CRequest.getParams(vtParams));
	        HttpResponse resGet = httpClient.execute(reqGet);
			if(resGet.getStatusLine().getStatusCode() == 200){
	            BufferedReader br = new BufferedReader(new InputStreamReader(resGet.getEntity().getContent()));
	            StringBuilder sb = new StringBuilder();
	            while(true){
	                String str = br.readLine();
	                if(str == null){
	                    break;
	                }
	                sb.append(str).append("\n");
	            }
	            br.close();

	            // The whole body, with its lines joined by "\n", must parse as one JSON object
	            // whose RESULT is "Success".
	            JSONObject jsonObj = new JSONObject(sb.toString());
	            if(jsonObj.getString("RESULT").equals("Success")){
					return "Success";
	            }
			}
		} catch (Exception e) {
			
		}
        // Null covers every other outcome: a non-200 status, any other RESULT, or any exception,
        // which is dropped here.
        return null;
    }

	@Override
    protected void onPostExecute(String strResultData) {
        if(progDialog != null)
        	progDialog.dismiss();

        // The callback receives either "Success" or null.
        ibresult.onReturnTrue(strResultData);
    }
}
