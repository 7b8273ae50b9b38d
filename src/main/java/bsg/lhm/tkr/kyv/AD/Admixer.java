/*
 * Wraps the AdMixer SDK to show a bottom banner and a full-screen ad, and stores banner and
 * full-screen outcomes as AdMonitor entries in two static lists. The constructor builds the AdInfo
 * that startAdMixerBottom and onAdFullscreenView both attach. A callback that records an outcome
 * fills the pending monitor, appends it to its list and replaces it with a fresh one. Full-screen
 * readiness lives in bFullAdReady, which the receive callback sets and close or failure clears;
 * isFullAD records a failure when it is polled while the ad is not ready. Close and failure events
 * go to the handler given to setFullAdCloseHandler as message codes, or end the app when
 * Constant.isFinish is set.
 */
package bsg.lhm.tkr.kyv.AD;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import bsg.lhm.tkr.kyv.R;
import bsg.lhm.tkr.kyv.adapter.Constant;
import bsg.lhm.tkr.kyv.util.StringUtil;

import com.admixer.AdInfo;
import com.admixer.AdInfo.RTBVerticalAlign;
import com.admixer.AdMixerManager;
import com.admixer.AdView;
import com.admixer.AdViewListener;
import com.admixer.InterstitialAd;
import com.admixer.InterstitialAdListener;

import java.util.Vector;

public class Admixer {
	String ADMIXER_KEY;
	Context ctx;
	
	AdInfo adInfo = null;
	InterstitialAd interstitialAd = null;
	boolean bFullAdReady = false;
	static String TAG = "Admixer";
	Handler m_interstitialHandler;
	
	/**
	 * Static, so every Admixer instance appends to the same two lists; each entry stands for one
	 * recorded request outcome.
	 */
	public static Vector<AdMonitor> vtAdMonitorForFullAd = new Vector<AdMonitor>();
	public static Vector<AdMonitor> vtAdMonitorForBottomAd = new Vector<AdMonitor>();
	/**
	 * Pending records that the next callback fills; each is replaced right after it is added, so
	 * later callbacks do not overwrite an entry already in a list.
	 */
	AdMonitor adMonitorFullAd;
	AdMonitor adMonitorBottom;
	public Admixer(Context context)
	{
		this.ctx = context;
		 
		ADMIXER_KEY = "YOUR_ADMIXER_APP_CODE";
		
		// 매칭이 실패할 경우 등록된 디폴트 키를 이용한다.
		AdMixerManager.getInstance().setAdapterDefaultAppCode("admob", "123456");
		AdMixerManager.getInstance().setAdapterDefaultAppCode("cauly", "123456");

		// AdMixer 에 등록된 App Code를 여기에 넣어준다.
		if (ADMIXER_KEY != null) {
			// 광고 정보 생성
			if (adInfo == null)
				// 키값설정
				adInfo = new AdInfo(ADMIXER_KEY);

			adInfo.setRTBVerticalAlign(RTBVerticalAlign.Center); //중앙배치로 광고를 보여주고 싶은 경우
			adInfo.setDefaultAdTime(0); // 기본 광고시간을 지정한다.
			adInfo.setInterstitialTimeout(0); // interstitialAd의 timeout을 지정함
			adInfo.setMaxRetryCountInSlot(-1); //광고 로직 실행시 slot에서 광고를 시도할 시도횟수
		}		
	}

	public void startAdMixerBottom(Activity mainAct, int layoutId)
	{
		AdView adViewItem;
		// The cast assumes layoutId names an AdView in the activity's current layout.
		adViewItem = (AdView) mainAct.findViewById(layoutId);
        adViewItem.setAdViewListener(new AdViewListener() {
            @Override
            public void onReceivedAd(String adapterName, AdView view) {
            	// While the app is finishing, received banners are not recorded, but failures
            	// below are recorded either way.
            	if (Constant.isFinish == false)
            	{
            		adMonitorBottom.onReceiveOk(ctx.getResources().getString(R.string.app_name), StringUtil.getYYYYMMDDHH());
            		vtAdMonitorForBottomAd.add(adMonitorBottom);
            		adMonitorBottom = new AdMonitor(AdMonitor.AdType.BOTTOM);
            		Log.d("광고 수신/요청수", "[하단]" + getAdCount(vtAdMonitorForBottomAd));
            	}
            }

            @Override
            public void onFailedToReceiveAd(int errorCode, String errorMsg, AdView view) {
            	adMonitorBottom.onReceiveFail(ctx.getResources().getString(R.string.app_name), StringUtil.getYYYYMMDDHH());
        		vtAdMonitorForBottomAd.add(adMonitorBottom);
        		adMonitorBottom = new AdMonitor(AdMonitor.AdType.BOTTOM);
        		Log.d("광고 수신/요청수", "[하단]" + getAdCount(vtAdMonitorForBottomAd));
            }

            @Override
            public void onClickedAd(String adapterName, AdView view) {
            }
        });

        // optional
        adViewItem.setDefaultAdImage(BitmapFactory.decodeResource(mainAct.getResources(), R.drawable.banner_bottom));

        adViewItem.setAdInfo(adInfo, mainAct);
        // The banner callbacks use the monitor assigned here, at the end of this method, and a
        // fresh one after each outcome they record.
        adMonitorBottom = new AdMonitor(AdMonitor.AdType.BOTTOM);
	}
	
	public void onAdFullscreenView(Activity act)
	{
        // The InterstitialAd is created once per Admixer and reused; each call attaches AdInfo and
        // a new listener again, then issues a new load.
        if (interstitialAd == null)
			interstitialAd = new InterstitialAd(ctx); 

        interstitialAd.setAdInfo(adInfo, act); // 전면 광고 등록
        
        interstitialAd.setInterstitialAdListener(new InterstitialAdListener() {

			@Override public void onInterstitialAdShown(String adName, InterstitialAd ad) {}
			@Override public void onLeftClicked(String adName, InterstitialAd ad) {}
			@Override public void onRightClicked(String adName, InterstitialAd ad) {}

			@Override
			public void onInterstitialAdClosed(InterstitialAd ad) {
            	// Readiness is cleared first, so isFullAD reports false until the next load
            	// succeeds.
            	bFullAdReady = false;
				// When the app is finishing, closing the ad ends the process through the main tab
				// activity; otherwise message 999 goes to the handler, which must already be set
				// through setFullAdCloseHandler.
				if (Constant.isFinish == true)
				{
					Constant.mainTabAct.onKillAndroid(ctx);
				}
				else
					m_interstitialHandler.sendEmptyMessage(999);
			}

			@Override
            public void onInterstitialAdFailedToReceive(int errorCode, String errorMsg,
                    InterstitialAd ad) {
                Log.w(TAG, "전면광고 수신실패");
            	// A failed load is only logged and sent to the handler as 1002; it is not appended
            	// to the full-screen list here, since isFullAD records the failure when it is
            	// polled.
            	bFullAdReady = false;
            	m_interstitialHandler.sendEmptyMessage(1002);
            }

            @Override
            public void onInterstitialAdReceived(String adapterName, InterstitialAd ad) {

                Log.w(TAG, "전면광고 수신성공");
            	// Readiness is set before the record is made, so isFullAD returns true from this
            	// point until the ad is closed or a load fails.
            	bFullAdReady = true;
            	adMonitorFullAd.onReceiveOk(ctx.getResources().getString(R.string.app_name), StringUtil.getYYYYMMDDHH());
            	vtAdMonitorForFullAd.add(adMonitorFullAd);
            	adMonitorFullAd = new AdMonitor(AdMonitor.AdType.FULL_AD);
            	Log.w("광고 수신/요청수", "[전면]" + getAdCount(vtAdMonitorForFullAd));
            }

        });

        interstitialAd.loadInterstitial();	// 광고 Request
        // A fresh monitor is created after each load request and after each recorded outcome, so
        // every list entry keeps its own result.
        adMonitorFullAd = new AdMonitor(AdMonitor.AdType.FULL_AD);
	}
	
	public void showFullAD()
	{
		// onAdFullscreenView must have run first, otherwise interstitialAd is null.
		interstitialAd.showInterstitial();
	}
	
	/**
	 * 전면광고가 수신이 됬을때
	 * @return 전면광고 수신 여부
	 */
	public boolean isFullAD()
	{
		// Each poll while the ad is not ready counts as one failed full-screen request, unless the
		// app is finishing: any pending load is stopped and the pending monitor is stored as
		// failed. For example, two polls before the ad arrives add two failure entries.
		if (bFullAdReady == false) {
			if (Constant.isFinish == false) {
				if (getInterstitialAd() != null)
					getInterstitialAd().stopInterstitial();
				adMonitorFullAd.onReceiveFail(ctx.getResources().getString(R.string.app_name), StringUtil.getYYYYMMDDHH());
				vtAdMonitorForFullAd.add(adMonitorFullAd);
				adMonitorFullAd = new AdMonitor(AdMonitor.AdType.FULL_AD);
				Log.w("광고 수신/요청수", "[전면]" + getAdCount(vtAdMonitorForFullAd));
			}
		}

		return bFullAdReady;
	}
	
	public void onAdStop(Activity act, int layoutId)
	{
		AdView adViewItem;
		adViewItem = (AdView) act.findViewById(layoutId);

		// optional
		adViewItem.setDefaultAdImage(BitmapFactory.decodeResource(act.getResources(), R.drawable.banner_bottom));
		// The banner view is disabled with the default image already set as its fallback.
		adViewItem.setEnabled(false);
		
		// This needs onAdFullscreenView to have run before, so that interstitialAd exists.
		interstitialAd.stopInterstitial();
	}
    public InterstitialAd getInterstitialAd() {
    	return interstitialAd;
    }
    
    /**
     * This handler receives the close and failure message codes from the full-screen listener.
     */
    public void setFullAdCloseHandler(Handler handler)
    {
    	m_interstitialHandler = handler;
    }

    /**
     * Counts successful entries against all entries and formats the result as received/requested.
     * For example, success, failure, success gives "2/3", and an empty list gives "0/0".
     */
    public static String getAdCount(Vector<AdMonitor> vtAdList)
    {
    	int nReqCount = 0;
    	int nRecvCount = 0;
    	
    	for (int i=0; i<vtAdList.size(); i++)
    	{
    		AdMonitor adMonitor = vtAdList.get(i);
    		if (adMonitor.isRecvSuccess())
    			nRecvCount++;
    		nReqCount++;
    	}
    	
    	return String.format("%d/%d", nRecvCount,nReqCount);
    }
}
