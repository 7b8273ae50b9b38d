/*
 * Hosts the app's main screen: it publishes itself in Constant, preloads a fullscreen ad, builds
 * the four tab fragments once and swaps them into one frame as the tab buttons are pressed. The
 * same fragment instances are reused on every switch, so their views and lists persist across
 * tabs. A folder-picker result is saved and forwarded to the basket tab's handler, and a back
 * press sends the ad statistics before either showing the ad or ending the process.
 */
package bsg.lhm.tkr.kyv.act;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;

import bsg.lhm.tkr.kyv.AD.Admixer;
import bsg.lhm.tkr.kyv.AD.StatisticsSenderAsync;
import bsg.lhm.tkr.kyv.R;
import bsg.lhm.tkr.kyv.adapter.Constant;
import bsg.lhm.tkr.kyv.async.IfBooleanWithString;
import bsg.lhm.tkr.kyv.util.StringUtil;

/**
 * Main screen: four tab buttons (artist search, song search, basket, downloads) over one frame.
 */
public class MainTabAct extends BaseAct {
	String TAG = "MainTabAct";
	Admixer admixer = null;
	Fragment[] arrFrame = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 다시 만들어지는 탭 화면들이 이 화면을 쓰도록 super.onCreate 보다 먼저 둔다.
		Constant.mainTabAct = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_tab);

		// 종료 광고를 위해 전면광고를 미리 요청한다.
		admixer = new Admixer(this);
		admixer.setFullAdCloseHandler(new Handler());
		admixer.onAdFullscreenView(this);

		// Each ContentFragSearch registers itself in Constant while it is built, so bodyFrame1 and
		// bodyFrame2 point at these two instances.
		arrFrame = new Fragment[] { new ContentFragSearch(this, "1"), new ContentFragSearch(this, "2"),
				new ContentFrag3(this), new ContentFrag4(this) };

		int[] arrTabId = { R.id.btnTab1, R.id.btnTab2, R.id.btnTab3, R.id.btnTab4 };
		for (int i = 0; i < arrTabId.length; i++) {
			// Copied into a final value per iteration so each listener keeps its own 1-based tab
			// number; button index 0 maps to tab 1.
			final int nTab = i + 1;
			findViewById(arrTabId[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					replaceFragment(nTab);
				}
			});
		}
		replaceFragment(1);
	}

	// n 번째 탭(1~4)의 화면을 보여준다.
	public void replaceFragment(int n) {
		// n must be 1 to 4, since it indexes arrFrame at n - 1; commit schedules the swap rather
		// than running it at once.
		getFragmentManager().beginTransaction().replace(R.id.flBody, arrFrame[n - 1]).commit();
	}

	// 폴더 선택 결과(500)를 저장하고 임시보관함의 경로에 표시한다.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 500 counts and the request code is not checked; the value saved is
		// whatever STR_RELEASE_DIR holds at this moment, so it must already name the chosen
		// folder.
		if (resultCode == 500) {
			StringUtil.setPropertyValue(this, Constant.STR_PREF_PROP_CACHEDIR_PATH, Constant.STR_RELEASE_DIR);
			Message.obtain(Constant.bodyFrame3.mHandler, 101, Constant.STR_RELEASE_DIR).sendToTarget();
		}
	}

	// 광고 통계를 보낸 뒤, 종료 광고가 있으면 보여주고 없으면 앱을 끝낸다.
	@Override
	@SuppressWarnings("unchecked")
	public void onBackPressed() {
		Constant.isFinish = true;
		new StatisticsSenderAsync(this, new IfBooleanWithString() {
			@Override
			public void onReturnTrue(String strResult) {
				// The choice is made only after the statistics task calls back, and its result
				// string is ignored.
				if (admixer.isFullAD())
					admixer.showFullAD();
				else
					onKillAndroid(MainTabAct.this);
			}
		}).execute(Admixer.vtAdMonitorForFullAd, Admixer.vtAdMonitorForBottomAd);
	}

	public void onKillAndroid(Context ctx) {
		moveTaskToBack(true);
		finish();
		// Ending the process also drops all the static state held in Constant.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
