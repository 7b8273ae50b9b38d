/*
 * Lists the downloaded songs held in Constant.downStoreJson as rows and plays them one at a time
 * from their local files. onResume builds the rows through putDownloadList, which keeps vtSongList
 * in the same order as the children of llDownload, so one index (g_nNowTrack) selects both a row
 * and its SongBean. Row taps and the prev/next buttons go through onPlayLocalAudio, and deleting a
 * row rebuilds the whole list. One Handler, shared by every Mp3Player created here, receives
 * message codes that start playback, refresh the seek bar and time every 200 ms, and report
 * playback errors.
 */
package bsg.lhm.tkr.kyv.act;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import bsg.lhm.tkr.kyv.R;
import bsg.lhm.tkr.kyv.adapter.Constant;
import bsg.lhm.tkr.kyv.adapter.SongBean;
import bsg.lhm.tkr.kyv.http.ErrReportBean;
import bsg.lhm.tkr.kyv.http.Mp3Player;
import bsg.lhm.tkr.kyv.util.StringUtil;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONObject;

@TargetApi(11)
public class ContentFrag4 extends BaseFrag {

	String				TAG 		= "ContentFrag4";
	View 				rootView	= null;
	Context 			ctx			= null;
	SeekBar 			sbPlaybar	= null;
	Handler 			mp3Handler	= null;
	
	/**
	 * Holds one SongBean per row, added in row order, so index n here matches child n of
	 * llDownload.
	 */
	Vector<SongBean>	vtSongList	= new Vector<SongBean>();

	LinearLayout 		llBottom1;
	LinearLayout 		llBottom2;
	/**
	 * INIT means the play button starts g_nNowTrack from scratch; PLAY and PAUSE mean mp3P holds a
	 * loaded track to pause or resume.
	 */
	PLAY_STATE 			playState;
	private enum PLAY_STATE {
		INIT, PLAY, PAUSE
	}
	/**
	 * Index of the current row and SongBean; -1 only until the first onResume sets it to 0.
	 */
	int g_nNowTrack = -1;
	
	Mp3Player			mp3P;				// MediaPlay Library
	
	@SuppressLint("NewApi")
	public ContentFrag4(Context ctx) {
		this.ctx = ctx;
	}

	// 시스템이 화면을 다시 만들 때 쓰는 생성자
	public ContentFrag4() {
		// Takes its context from Constant.mainTabAct, so that field must already be set whenever
		// the system recreates the fragment with this constructor.
		this(Constant.mainTabAct);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// rootView is set in onCreateView, which the fragment lifecycle runs before onResume.
		sbPlaybar = (SeekBar)rootView.findViewById(R.id.sbPlaybar);
		
		setEventListener();
		
		// Every resume starts again from the first track with nothing playing; onPause has already
		// stopped the player.
		playState = PLAY_STATE.INIT;
		g_nNowTrack = 0;
		
		// JSONObject.length() counts keys, so an empty download history shows body1 instead of the
		// list.
		if (Constant.downStoreJson.length() > 0) {
			rootView.findViewById(R.id.body1).setVisibility(View.GONE);
			rootView.findViewById(R.id.body2).setVisibility(View.VISIBLE);
			
			putDownloadList(Constant.downStoreJson);
			
			llBottom1 = (LinearLayout)rootView.findViewById(R.id.llBottom1);
			llBottom2 = (LinearLayout)rootView.findViewById(R.id.llBottom2);
			
			llBottom1.setVisibility(View.VISIBLE);
			llBottom2.setVisibility(View.GONE);
		}
		else {
			rootView.findViewById(R.id.body1).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.body2).setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onPause() {
		// Stops playback and its update messages so neither continues after the fragment leaves
		// the screen.
		if (mp3P != null) {
			mp3P.onStop();
		}
		if (mp3Handler != null) {
			mp3Handler.removeCallbacksAndMessages(null);
		}
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(
				R.layout.fragment_menu4, null, false);
		
		return rootView;
	}

	private void putDownloadList(JSONObject downStoreJson) {
		int nRow;
		
		try {
			// Clearing the vector and the row views together keeps their indices aligned after a
			// rebuild.
			vtSongList.clear();
			LinearLayout llDownload = (LinearLayout)rootView.findViewById(R.id.llDownload);
			llDownload.removeAllViews();
			
			String strSongBeanInfo;
			String strTitle, strArtist;
			String strDownloadUrl, strLocalPath;
			
			// Loop 돌면서 화면에 붙입니다~~
			Iterator<?> i = Constant.downStoreJson.keys();
			nRow = 0;
			
			while (i.hasNext()) {
				strDownloadUrl = i.next().toString();
				
				if (Constant.downStoreJson.has(strDownloadUrl)) {
					strSongBeanInfo = downStoreJson.get(strDownloadUrl).toString();
					JSONObject songBeanJson = new JSONObject(strSongBeanInfo);
					
					strTitle 		= songBeanJson.get(Constant.LIST_ITEM_PROP_SUB1).toString();
					strArtist 		= "";
					// The loop variable now holds the SUB3 value instead of the JSON key; that
					// value is what the row shows and what its delete button looks up.
					strDownloadUrl 	= songBeanJson.get(Constant.LIST_ITEM_PROP_SUB3).toString();
					strLocalPath 	= songBeanJson.get(Constant.LIST_ITEM_PROP_SUB5).toString();
					
					final String strTitleAndArtist 		= String.format("[%s]%s", strArtist, strTitle);
					final String strFilenameWithExt 	= "";
					// A final copy is needed so the click listener keeps this row's index.
					final int nTrack = nRow;
					
					// 짝수일경우
					if (nRow % 2 == 0) {
					}
					LinearLayout llContent = onCreateView(strTitleAndArtist, strFilenameWithExt, strDownloadUrl, strLocalPath);
					llContent.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.i(TAG, String.valueOf(nTrack));
							onPlayLocalAudio(nTrack);
						}
					});
					llDownload.addView(llContent);
					
					SongBean songBean = new SongBean();
					songBean.setArtist(strArtist);
					songBean.setSongTitle(strTitle);
					songBean.setAdapterSeq(nRow);
					songBean.setLocalPath(strLocalPath);
					
					vtSongList.add(songBean);
					
					nRow++;
				}
			}
			
			Button btnPrevTrack = (Button)rootView.findViewById(R.id.btnPrevTrack);
			Button btnNextTrack = (Button)rootView.findViewById(R.id.btnNextTrack);
			
			btnPrevTrack.setEnabled((g_nNowTrack - 1) >= 0);
			// Example with 3 songs and g_nNowTrack 2: prev is enabled (1 >= 0), next is disabled
			// (3 <= 2 is false).
			btnNextTrack.setEnabled((g_nNowTrack + 1) <= (vtSongList.size() - 1));
		}
		catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
		
		Log.i(TAG, "putDownloadList Finish");
		
	}
	
	/**
	 * Inflates one row, fills its text fields and track length, and wires its delete button;
	 * returns null if any step throws after reporting the error.
	 */
	private LinearLayout onCreateView(String strTitleAndArtist, String strFilenameWithExt, final String strDownloadUrl, final String strLocalPath) {
		LinearLayout retLayout = null;
		
		try {
			retLayout = (LinearLayout) ((LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_item_layout_for_fragment_menu4, null);
			
			CheckBox chkSelect = (CheckBox)retLayout.findViewById(R.id.chkSelect);
			chkSelect.setChecked(false);

			TextView tvTitleAndArtist = (TextView)retLayout.findViewById(R.id.tvTitleAndArtist);
			tvTitleAndArtist.setText(strTitleAndArtist);
			
			TextView tvFilenameWithExt = (TextView)retLayout.findViewById(R.id.tvFilenameWithExt);
			tvFilenameWithExt.setText(strFilenameWithExt);
			
			TextView tvDownloadUrl = (TextView)retLayout.findViewById(R.id.tvDownloadUrl);
			tvDownloadUrl.setText(strDownloadUrl);
			
			TextView tvLocalPath = (TextView)retLayout.findViewById(R.id.tvLocalPath);
			tvLocalPath.setText(strLocalPath);
			
			// Local Audio 재생시간 표시
			TextView tvTrackSeconds = (TextView)retLayout.findViewById(R.id.tvTrackSeconds);
			// This seconds text is read back by the 102 message to compute the elapsed time, so it
			// must stay a number Integer.decode accepts.
			tvTrackSeconds.setText(StringUtil.getMusicTrackLengthBySeconds(strLocalPath));
			TextView tvTrackLength = (TextView)retLayout.findViewById(R.id.tvTrackLength);
			tvTrackLength.setText(StringUtil.getMusicTrackLength(strLocalPath));
			
			// 파일 삭제 버튼
			Button btnFileDel = (Button)retLayout.findViewById(R.id.btnFileDel);
			btnFileDel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (Constant.downStoreJson.has(strDownloadUrl)) {
						File delFile = new File(strLocalPath);
						if (delFile.exists()) {
							delFile.delete();
						}
						
						// A row above the current track moves the current track up one. Deleting the
						// current track stops it and goes back to the first track with nothing
						// playing, as on resume.
						int nDelTrack = ((LinearLayout)rootView.findViewById(R.id.llDownload)).indexOfChild((View)v.getParent());
						if (nDelTrack < g_nNowTrack) {
							g_nNowTrack--;
						}
						else if (nDelTrack == g_nNowTrack) {
							if (mp3P != null) {
								mp3P.onStop();
							}
							if (mp3Handler != null) {
								mp3Handler.removeCallbacksAndMessages(null);
							}
							playState = PLAY_STATE.INIT;
							g_nNowTrack = 0;
							((Button)rootView.findViewById(R.id.btnPlay)).setText("▶");
							llBottom1.setVisibility(View.VISIBLE);
							llBottom2.setVisibility(View.GONE);
						}
						
						// Removing the entry, saving the JSON and rebuilding the list renumbers
						// every row, so the click listeners and vtSongList match again.
						Constant.downStoreJson.remove(strDownloadUrl);
						// 추가로 설정한 내용을 PROPERTIES에 저장합니다~
						StringUtil.setPropertyValue(ctx, Constant.STR_PREF_PROP_DOWNLOAD_HISTORY_DATA, Constant.downStoreJson.toString());
						
						putDownloadList(Constant.downStoreJson);
					}
				}
			});
		}
		catch (Exception ex) {
			String message = Constant.getStrStackTraceData(ex);
			ErrReportBean errBean = new ErrReportBean("", TAG, message, "N", ctx.getPackageName());
			// Sends the stack trace through Constant.sendErrReport; the method then returns null.
			Constant.sendErrReport(ctx, errBean);
		}
		
		return retLayout;
	}

	private void setEventListener() {
		final Button btnPlay 			= (Button)rootView.findViewById(R.id.btnPlay);
		final Button btnPrevTrack 		= (Button)rootView.findViewById(R.id.btnPrevTrack);
		final Button btnNextTrack 		= (Button)rootView.findViewById(R.id.btnNextTrack);
		
		btnPrevTrack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index is moved before playing; the enabled state of the buttons keeps it
				// within 0..size-1.
				onPlayLocalAudio(--g_nNowTrack);
				btnPrevTrack.setEnabled((g_nNowTrack - 1) >= 0);
				btnNextTrack.setEnabled((g_nNowTrack + 1) <= (vtSongList.size() - 1));
			}
		});
		
		btnPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// INIT loads and starts the current track, PLAY pauses the loaded player, and
				// PAUSE resumes it.
				if (playState == PLAY_STATE.INIT) {
					onPlayLocalAudio(g_nNowTrack);
				}
				else if (playState == PLAY_STATE.PLAY) {
					mp3P.onPause();
					playState = PLAY_STATE.PAUSE;
					btnPlay.setText("▶");
				}
				else if (playState == PLAY_STATE.PAUSE) {
					mp3P.onStart();
					playState = PLAY_STATE.PLAY;
					btnPlay.setText("||");
				}
			}
		});
		
		btnNextTrack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onPlayLocalAudio(++g_nNowTrack);
				btnPrevTrack.setEnabled((g_nNowTrack - 1) >= 0);
				btnNextTrack.setEnabled((g_nNowTrack + 1) <= (vtSongList.size() - 1));
			}
		});
		
	}
	
	/**
	 * Marks row nNowTrack as checked and highlighted, updates the bottom bar, then replaces any
	 * existing player with a new one for that song's local path. An index outside the list makes
	 * getChildAt return null, and the resulting exception is only logged.
	 */
	void onPlayLocalAudio(final int nNowTrack) {
		try {
			llBottom1.setVisibility(View.GONE);
			llBottom2.setVisibility(View.VISIBLE);
			
			LinearLayout llDownload 		= (LinearLayout)rootView.findViewById(R.id.llDownload);
			
			CheckBox chkSelect;
			View llChild;
			
			for (int i = 0; i < llDownload.getChildCount(); i++) {
				llChild = llDownload.getChildAt(i);
				chkSelect = (CheckBox)llChild.findViewById(R.id.chkSelect);
				chkSelect.setChecked(false);
			}
			llChild = llDownload.getChildAt(nNowTrack);
			chkSelect = (CheckBox)llChild.findViewById(R.id.chkSelect);
			chkSelect.setChecked(true);
			
			// 재생 중인 항목 강조 표시
			for (int i = 0; i < llDownload.getChildCount(); i++) {
				llChild = llDownload.getChildAt(i);
				View ivHighlight = llChild.findViewById(R.id.ivHighlight);
				ivHighlight.setVisibility(View.INVISIBLE);
			}
			llChild = llDownload.getChildAt(nNowTrack);
			View ivHighlight = llChild.findViewById(R.id.ivHighlight);
			ivHighlight.setVisibility(View.VISIBLE);
			
			playState = PLAY_STATE.PLAY;
			
			Button btnPlay = (Button)rootView.findViewById(R.id.btnPlay);
			btnPlay.setText("||");
			
			SongBean bean = vtSongList.get(nNowTrack);

			// Stored only after vtSongList.get succeeds, so an out-of-range index leaves
			// g_nNowTrack unchanged.
			g_nNowTrack = nNowTrack;
			
			Button btnPrevTrack 		= (Button)rootView.findViewById(R.id.btnPrevTrack);
			Button btnNextTrack 		= (Button)rootView.findViewById(R.id.btnNextTrack);
			
			btnPrevTrack.setEnabled((g_nNowTrack - 1) >= 0);
			btnNextTrack.setEnabled((g_nNowTrack + 1) <= (vtSongList.size() - 1));
			
			// 곡 제목
			TextView tvAudioTitle = (TextView)rootView.findViewById(R.id.tvAudioTitle);
			// 총시간
			TextView tvTotalTrack = (TextView)rootView.findViewById(R.id.tvTotalTrack);
			
			tvAudioTitle.setText(bean.getSongTitle());
			tvTotalTrack.setText(StringUtil.getMusicTrackLength(bean.getLocalPath()));
			
			// 재생시간
			TextView tvNowTrack = (TextView)rootView.findViewById(R.id.tvNowTrack);
			tvNowTrack.setText("00:00");
			
			
			// Returns the same Handler every time, so update messages from a replaced player
			// arrive at the same place.
			mp3Handler = getMp3Handler();
			
			if (mp3P != null) {
				// The old player is stopped before it is replaced, so two tracks never play at
				// once.
				mp3P.onStop();
			}
			mp3P = new Mp3Player(ctx, mp3Handler);
			mp3P.setEventListener();
			mp3P.onReady(bean.getLocalPath());
			// Code 201 has no action in the handler.
			mp3Handler.sendEmptyMessage(201);
			
		}
		catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
	}

	/**
	 * Creates the handler once and reuses it; it runs on the thread that first calls this method,
	 * and each code (201 to 206, 102) selects one action on the seek bar, the player or the UI.
	 */
	private Handler getMp3Handler() {
		
		if (mp3Handler == null) {
			mp3Handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 201)
					{
					}
					else if (msg.what == 202)
					{
						sbPlaybar.setProgress(0);
						// The seek bar's max and progress both come from the player (getDuration
						// and getCurrentPosition), so they share units.
						sbPlaybar.setMax(mp3P.getDuration());

						sbPlaybar.setOnSeekBarChangeListener( new OnSeekBarChangeListener(){

							@Override
							public void onProgressChanged(SeekBar seekBar,
									int progress, boolean fromUser) {
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {
							}

							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
								// Seeking happens only when the user releases the thumb, not while
								// dragging.
								mp3P.onSeekTo(sbPlaybar.getProgress());
							}

						});

						mp3P.onStart();
						
						// Starts the 102 loop, which reposts itself every 200 ms until onPause or
						// deleting the current track clears the handler's messages.
						sendEmptyMessageDelayed(102, 200);
						
					}
					// SeekBar 업데이트
					else if (msg.what == 203) 
					{
						sbPlaybar.setProgress(mp3P.getCurrentPosition());
					}
					else if (msg.what == 204)
					{
						sbPlaybar.setProgress(mp3P.getCurrentPosition());
						sendEmptyMessage(204);
					}
					else if(msg.what == 102)
					{
						sbPlaybar.setProgress(mp3P.getCurrentPosition());
						
						// 플레이 시간 update 
						LinearLayout llDownload = (LinearLayout)rootView.findViewById(R.id.llDownload);
						View llChild = llDownload.getChildAt(g_nNowTrack);
						TextView tvTrackSeconds = (TextView)llChild.findViewById(R.id.tvTrackSeconds);		// 음악길이(초단위)
						
						int nTrackSeconds = Integer.decode(tvTrackSeconds.getText().toString());
						// Elapsed seconds are the row's length scaled by progress/max. Example:
						// 180 s, progress 30000 of 60000 gives 90.0, shown as "01:30".
						double dblIng = nTrackSeconds * ((double)sbPlaybar.getProgress() / (double)sbPlaybar.getMax());
						
						TextView tvNowTrack = (TextView)rootView.findViewById(R.id.tvNowTrack);
						tvNowTrack.setTextColor(Color.BLUE);
						
						String strIngProgress  = String.format("%02d:%02d", ((int)dblIng / 60), ((int)dblIng % 60));
						tvNowTrack.setText(strIngProgress);
						
						sendEmptyMessageDelayed(102, 200);
					}
					else if(msg.what == 206)
					{
						sbPlaybar.setProgress(0);
					}
					else if(msg.what == 205)
					{
						// Back in INIT, the next play press reloads the current track instead of
						// resuming.
						playState = PLAY_STATE.INIT;
						Button btnPlay = (Button)rootView.findViewById(R.id.btnPlay);
						btnPlay.setText("▶");
						
						mp3P.onStop();

						Toast.makeText(ctx, "파일을 재생할수 없습니다", Toast.LENGTH_LONG).show();
					}
				}
			};
		}
		
		return mp3Handler;
	}
	
}
