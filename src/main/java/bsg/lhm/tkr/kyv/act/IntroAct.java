/*
 * Splash screen that either shuts the app down when there is no mobile or Wi-Fi connection, or
 * prepares ads and local data and then moves on to MainTabAct. Without a connection it shows a
 * no-connection layout and after 5 s message 100 sends the task back and kills the process. With a
 * connection it registers the handler as the full-screen ad close handler, starts Tapjoy, creates
 * the storage folder and loads saved favorites and download history into Constant, then after 3 s
 * message 103 shows a full-screen ad if one is ready or else sends 999. Message 999 opens
 * MainTabAct and finishes this activity.
 */
package bsg.lhm.tkr.kyv.act;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import bsg.lhm.tkr.kyv.AD.Admixer;
import bsg.lhm.tkr.kyv.R;
import bsg.lhm.tkr.kyv.adapter.Constant;
import bsg.lhm.tkr.kyv.http.ErrReportBean;
import bsg.lhm.tkr.kyv.util.PhoneUtil;
import bsg.lhm.tkr.kyv.util.StringUtil;

import com.tapjoy.Tapjoy;

import java.io.File;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class IntroAct extends BaseAct {

	String TAG = "IntroAct";
	Admixer admixer 	= null;
	Context ctx 		= null;
	Handler adHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 타이틀 제거
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_intro);

		ctx = this;
		
		// These static monitors persist between launches in the same process, so each start clears
		// them.
		Admixer.vtAdMonitorForFullAd.clear();
		Admixer.vtAdMonitorForBottomAd.clear();
		
		admixer = new Admixer(this);
		
		adHandler = new Handler() {
			public void handleMessage(Message msg) {
				// After the 3 s delay: show a full-screen ad if one is loaded, otherwise go
				// straight to the main screen.
				if(103 == msg.what) {
					if(admixer.isFullAD())
					{
						admixer.showFullAD();
					} else {
						sendEmptyMessage(999);
					}
				} else if (999 == msg.what)	{
					Intent intent;
					
					intent = new Intent(IntroAct.this, MainTabAct.class);
					startActivity(intent);
					
					finish();
					
			} else if (100 == msg.what) {		// 3G가 설정 안되어 있는 경우, handler for stop program
				moveTaskToBack(true) ;
				finish() ;
				android.os.Process.killProcess(android.os.Process.myPid() ) ;
			}
			}
		};
		
		if (!PhoneUtil.Is_3G_Connect(this) && !PhoneUtil.Is_Wifi_Connect(this))	{
			// 3G가 설정 안되면.... 5초 후 꺼짐.
			setContentView(R.layout.activity_intro_no_conn);
			adHandler.sendEmptyMessageDelayed(100, 5000);
		} else {	// 3G가 설정되어 있는 상태
			
			// The ad component gets this handler, so it can post to the same message codes when
			// the ad is closed.
			admixer.setFullAdCloseHandler(adHandler);
			admixer.onAdFullscreenView(this);
			
			onCreateTapjoy();				// Tapjoy 연동
			
			//첫 실행시 directory를 만들어 줍니다.
			setCreateFolderAndDictionary();
			
			//3초 후에 Full Screen Ad 로 전환 한다.
			adHandler.sendEmptyMessageDelayed(103, 3000);
		}
		
	}
	
	
	@Override
	protected void onStart() {
		Tapjoy.onActivityStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		Tapjoy.onActivityStop(this);

		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// 화면 꺼짐방지
		onScreenPowerOn();
	}
	
	// 인트로를 떠나면 예약된 메시지(광고, 메인 화면, 종료)를 지운다.
	@Override
	protected void onDestroy() {
		// Clears the pending 100, 103 and 999 messages so none fires after the intro is gone.
		adHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	//해당 APP에 대한 디렉토리를 생성하고 저장된 즐겨찾기/다운로드 기록을 읽음.
	private void setCreateFolderAndDictionary() {
		try {
			
			// 첫 실행시 directory 생성 수행&properties 파일 읽기
			String strDefaultPath = String.format("%s/%s", Environment.getExternalStorageDirectory().getPath(), getResources().getString(R.string.app_name));
    		Constant.STR_RELEASE_DIR = StringUtil.getProperty(IntroAct.this, Constant.STR_PREF_PROP_CACHEDIR_PATH, strDefaultPath);
    		
    		File dirPath = new File(Constant.STR_RELEASE_DIR);
    		if (!dirPath.exists()) {
    			// mkdir creates only the last folder level and its result is not checked.
    			dirPath.mkdir();
    		}
    		
    		String strFavoriteObj = StringUtil.getProperty(IntroAct.this, Constant.STR_PREF_PROP_FAVORITE_DATA, "");
    		String strDownloadHistoryObj = StringUtil.getProperty(IntroAct.this, Constant.STR_PREF_PROP_DOWNLOAD_HISTORY_DATA, "");
    		
    		// An empty stored value becomes an empty JSONObject, because new JSONObject("")
    		// throws; ContentFrag4 later reads downStoreJson from here.
    		if (strFavoriteObj.equals("")) {
    			Constant.tmpStoreJson = new JSONObject();
    		}
    		else {
    			Constant.tmpStoreJson = new JSONObject(strFavoriteObj);
    		}
    		
    		if (strDownloadHistoryObj.equals("")) {
    			Constant.downStoreJson = new JSONObject();
    		}
    		else {
    			Constant.downStoreJson = new JSONObject(strDownloadHistoryObj);
    		}
			
		}
		catch (Exception ex) {
			// Any failure here, including malformed saved JSON, is reported by sending the stack
			// trace through Constant.sendErrReport, and the intro still continues to the 103 step.
			String message = Constant.getStrStackTraceData(ex);
			ErrReportBean errBean = new ErrReportBean("", TAG, message, "N", getPackageName());

			// 서버에 에러 발송
			Constant.sendErrReport(IntroAct.this, errBean);
		}
		
	}
	
}
