/*
 * Holds the app's preference keys, JSON field keys, network timeouts and the mutable static state
 * the screens share, and sends error reports. Screens register themselves in the static fields so
 * other classes can reach their views and handlers directly; these references last until the
 * process ends. Error reports come in two forms: sendErrReport builds the query itself and fetches
 * it on a plain thread, while sendErrReportAsync passes the five fields to AsyncSendErrReport and
 * logs its result.
 */
package bsg.lhm.tkr.kyv.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import bsg.lhm.tkr.kyv.act.ContentFrag3;
import bsg.lhm.tkr.kyv.act.ContentFragSearch;
import bsg.lhm.tkr.kyv.act.MainTabAct;
import bsg.lhm.tkr.kyv.async.IfBooleanWithString;
import bsg.lhm.tkr.kyv.http.AsyncSendErrReport;
import bsg.lhm.tkr.kyv.http.CKV;
import bsg.lhm.tkr.kyv.http.CRequest;
import bsg.lhm.tkr.kyv.http.ErrReportBean;
import bsg.lhm.tkr.kyv.util.StringUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Shared settings and the state the screens hand to each other.
 */
public class Constant {
	static String TAG = "Constant";

	public static final String STR_PREF_NAME = "mp3down_pref";
	public static final String STR_PREF_PROP_CACHEDIR_PATH = "cachedir_path";
	public static final String STR_PREF_PROP_FAVORITE_DATA = "favorite_data";
	public static final String STR_PREF_PROP_DOWNLOAD_HISTORY_DATA = "download_history_data";
	// The folder IntroAct makes under external storage; it equals the app_name string.
	public static final String STR_DIR_NAME = "Mp3Down";
	/**
	 * Null until something assigns it; Mp3ListContainer and DownUrlAsync build local file paths
	 * from it, and MainTabAct saves it as the chosen folder.
	 */
	public static String STR_RELEASE_DIR = null;

	public static final String LIST_ITEM_PROP_SUB1 = "sub1";	// 곡 제목
	public static final String LIST_ITEM_PROP_SUB3 = "sub3";	// 다운로드 URL
	public static final String LIST_ITEM_PROP_SUB4 = "sub4";	// 파일 크기
	public static final String LIST_ITEM_PROP_SUB5 = "sub5";	// 로컬 경로

	/**
	 * Both are in milliseconds; DownUrlAsync applies them to connecting and to waiting on socket
	 * reads.
	 */
	public static final int SET_CONNECTION_TIMEOUT = 20000;
	public static final int SET_SO_TIMEOUT = 20000;

	public static JSONObject tmpStoreJson = new JSONObject();	// 임시보관함
	/**
	 * DownUrlAsync keys entries by download URL, so a song downloaded twice keeps one entry, and
	 * saves the whole object as text after each batch.
	 */
	public static JSONObject downStoreJson = new JSONObject();	// 다운로드 기록
	public static boolean isFinish = false;
	public static String g_preWord = "";

	public static MainTabAct mainTabAct = null;
	public static Activity popupFuncAct = null;
	public static ContentFragSearch bodyFrame1 = null;
	public static ContentFragSearch bodyFrame2 = null;
	public static ContentFrag3 bodyFrame3 = null;

	// 오류 내용을 쿼리스트링에 실을 수 있도록 인코딩한다.
	public static String getStrStackTraceData(Exception e) {
		// Prints the full stack trace, causes included, into text before it is encoded.
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return StringUtil.getEncStr(sw.toString());
	}

	// 대화상자 없이 작업 스레드에서 보낸다. CRequest 의 요청 메소드는 실패를 다시 보고하므로 쓰지 않는다.
	public static void sendErrReport(Context ctx, ErrReportBean bean) {
		// Keys and values pair up by position, so the two arrays must keep the same length and
		// order.
		String[] arrKey = { "url", "tag", "err_message", "resolve", "package_name" };
		String[] arrValue = { bean.getUrl(), bean.getTag(), bean.getErrMessage(),
				bean.getResolve(), bean.getPackageName() };
		Vector<CKV> vtParams = new Vector<CKV>();
		for (int i = 0; i < arrKey.length; i++) {
			CKV ckv = new CKV(arrKey[i]);
			ckv.setValue(arrValue[i]);
			vtParams.add(ckv);
		}
		final String strUrl = "http://www.reports.example/app2/err_report_insert.asp"
				+ CRequest.getParams(vtParams);
		// The request runs on its own thread, so the caller never waits for it, and the response
		// body is only logged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, StringUtil.getSourceForUrl(strUrl));
			}
		}).start();
	}

	/**
	 * Returns at once; the bean's fields go to AsyncSendErrReport in the same order as
	 * sendErrReport's keys, and only the logged result comes back.
	 */
	public static void sendErrReportAsync(Context ctx, ErrReportBean bean) {
		new AsyncSendErrReport(ctx, new IfBooleanWithString() {
			@Override
			public void onReturnTrue(String strResult) {
				Log.i(TAG, "sendErrReportAsync: " + strResult);
			}
		}).execute(bean.getUrl(), bean.getTag(), bean.getErrMessage(),
				bean.getResolve(), bean.getPackageName());
	}
}
