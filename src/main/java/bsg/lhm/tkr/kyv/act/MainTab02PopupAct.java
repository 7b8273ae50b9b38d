/*
 * Shows one list item passed as a JSON string in the "extra" intent value, checks with the server
 * whether its file exists, and lets the user preview it as a stream or add it to a stored basket.
 * Each onResume runs onDisplayInfo, which parses g_jsonData and starts the server check, and then
 * onButtonEvent, whose click handlers read that data. A preview first asks for a streaming path,
 * then builds an Mp3Player that shares mp3Handler, and the handler's message codes 201 to 206
 * drive the loading dialog, the seek bar and the error reset. While the activity is resumed,
 * Constant.popupFuncAct points to it.
 */
package bsg.lhm.tkr.kyv.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import bsg.lhm.tkr.kyv.AD.Admixer;
import bsg.lhm.tkr.kyv.R;
import bsg.lhm.tkr.kyv.adapter.Constant;
import bsg.lhm.tkr.kyv.async.CheckServerAsync;
import bsg.lhm.tkr.kyv.async.GetStreamingPathAsync;
import bsg.lhm.tkr.kyv.async.IfBooleanWithString;
import bsg.lhm.tkr.kyv.http.ErrReportBean;
import bsg.lhm.tkr.kyv.http.Mp3Player;
import bsg.lhm.tkr.kyv.util.StringUtil;

import org.json.JSONObject;

public class MainTab02PopupAct extends Activity {
	String TAG=MainTab02PopupAct.class.getSimpleName();
	Context ctx=null;
    Mp3Player mp3Player;
    /**
     * Parsed by onDisplayInfo; initPlayer and the basket button read it, so they need that parse
     * to have succeeded.
     */
    JSONObject g_jsonData=null;

    VideoView videoView=null;
	SeekBar skPrelisten=null;
	Button btnPrelisten=null;

	EPlayState playState;
    /**
     * Preview button cycle: INIT goes to PLAY through initPlayer, then PLAY and PAUSE alternate once
     * the player exists; taps before that do nothing. A 205 error message, also sent when no
     * streaming path comes back, puts it back to INIT.
     */
    private static enum EPlayState {INIT,PLAY,PAUSE};
	
	Handler mp3Handler=null;
	/**
	 * Set by initPlayer and cleared by releasePlayer; onPause releases the player only when it is
	 * true.
	 */
	boolean bInitPass=false;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//setContentView()보다 먼저 선언해야 한다.

        setContentView(R.layout.activity_main_tab02_popup);

        Admixer admixer=new Admixer(this);
        admixer.startAdMixerBottom(this,R.id.ad_view);
    }
    
    @Override
    protected void onResume(){
    	super.onResume();
        Constant.popupFuncAct =this;
	    ctx=this;

        // Runs before onButtonEvent, so g_jsonData is parsed before any listener that reads it
        // exists.
        onDisplayInfo();
        onButtonEvent();
    }
    
    @Override
    protected void onPause(){
    	super.onPause();
        Constant.popupFuncAct =null;
        if(bInitPass==true)
        	releasePlayer();
    }
    
    @Override
    public void onBackPressed(){
    	this.finish();
		
		// finish() only schedules the close, so the player is still stopped after it.
		if(mp3Player!=null)
			mp3Player.onStop();
    	return;
    }
    
    private void initPlayer(){
    	bInitPass=true;
    	
    	skPrelisten=(SeekBar)findViewById(R.id.sbPrelisten);

    	try {
    		// The streaming request reuses the download link: "…/download_bycom.asp?x=1" becomes
    		// "…/download_bycom.asp?x=1&down_yn=Y", then "…/get_streaming_path.asp?x=1&down_yn=Y".
    		String strMusicUri=g_jsonData.get(Constant.LIST_ITEM_PROP_SUB3).toString()+"&down_yn=Y";

    		final String strReqMusicUrlPath=strMusicUri.replace("download_bycom.asp", "get_streaming_path.asp");
    		
			mp3Handler=getMp3Handler();
    		// The loading dialog appears before the async request starts, so it covers the whole
    		// wait.
    		mp3Handler.sendEmptyMessage(201);
			
        	GetStreamingPathAsync asyncStreaming=new GetStreamingPathAsync(ctx, new IfBooleanWithString() {
				@Override
				public void onReturnTrue(String responseText) {
		    		try {
	        			JSONObject objJson=new JSONObject(responseText);
	        			if(objJson.has("UrlPath"))
	        			{
	        				String strDirectUrlPath=objJson.get("UrlPath").toString();

	    			    	// The player gets the same handler that already shows the loader, so
	    			    	// its messages reach the cases in getMp3Handler.
	    			    	mp3Player=new Mp3Player(ctx, mp3Handler);
	    			    	mp3Player.setEventListener();
	    			    	
	    	    			mp3Player.onReady(strDirectUrlPath);
	        			}
	        			else
	        				mp3Handler.sendEmptyMessage(205);
		    		}
		    		catch(Exception e){
                        Log.e(TAG, e.getMessage());
                        mp3Handler.sendEmptyMessage(205);
		    		}
				
				}
        	});
        	asyncStreaming.execute(strReqMusicUrlPath);
    		
    	}
    	catch(Exception e){
            Log.e(TAG, e.getMessage());
    	}
    }
    
    @SuppressLint("HandlerLeak")
	private Handler getMp3Handler(){
    	// Created once and reused; releasePlayer does not clear it, so later previews post to the
    	// same handler.
    	if(mp3Handler==null)
    	{
    		mp3Handler=new Handler(){
    			public void handleMessage(Message msg){
    	    		if(msg.what==201){//로딩 표시
                        MainTab02PopupAct.this.skPrelisten.setVisibility(View.VISIBLE);
    	    			// progressDialog keeps only the newest dialog, which the 202 and 205 cases
    	    			// dismiss.
    	    			progressDialog=new ProgressDialog(ctx);
    	    			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	    			progressDialog.setMessage("PlayerLoading");
    	    			progressDialog.show();
    	    		}
    	    		else if(msg.what==202){//재생 시작
                        // The seek bar takes the player's duration as its range, so positions from
                        // getCurrentPosition and onSeekTo share one scale; without a player the
                        // range is 0.
                        MainTab02PopupAct.this.skPrelisten.setMax(mp3Player!=null?mp3Player.getDuration():0);

                        MainTab02PopupAct.this.skPrelisten.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
    						@Override
    						public void onStopTrackingTouch(SeekBar seekBar){
    							// The player seeks only when the thumb is released, not on every
    							// progress change while dragging.
    							mp3Player.onSeekTo(seekBar.getProgress());
    						}
    						@Override
    						public void onStartTrackingTouch(SeekBar seekBar){}
    						@Override
    						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){}
    					});
    					
                        if(MainTab02PopupAct.this.progressDialog!=null)
                        	MainTab02PopupAct.this.progressDialog.dismiss();

                        MainTab02PopupAct.this.mp3Player.onStart();
    	    		}
	    			else if(msg.what==203){//진행 위치 갱신
                        MainTab02PopupAct.this.skPrelisten.setProgress(mp3Player.getCurrentPosition());
	    			}
		    		else if(msg.what==204){//진행 위치 갱신 반복
                        MainTab02PopupAct.this.skPrelisten.setProgress(mp3Player.getCurrentPosition());
    	    			// Re-posts itself with no delay, so the progress update repeats for as
    	    			// long as the handler keeps receiving it.
    	    			mp3Handler.sendEmptyMessage(204);
    	    		}
    	    		else if(msg.what==206){//진행 위치 초기화
                        MainTab02PopupAct.this.skPrelisten.setProgress(0);
    	    		}
    	    		else if(msg.what==205){//재생 오류
    	    			// Back to INIT, so the next tap runs initPlayer again and requests a new
    	    			// streaming path.
    	    			playState=EPlayState.INIT;
                        ((Button)findViewById(R.id.btnPrelisten)).setText("미리 듣기");
                        if(mp3Player!=null)
                            mp3Player.onStop();

                        Toast.makeText(ctx, "파일을 재생할수 없습니다", Toast.LENGTH_LONG).show();

    	    			if(progressDialog!=null)
    	    				progressDialog.dismiss();
    	    		}
    	    	}
    		};
    	}

    	return mp3Handler;
    }
    
    private void releasePlayer(){
        // playState is not changed here; the next onResume sets it back to INIT through
        // onButtonEvent.
        skPrelisten.setVisibility(View.GONE);
		skPrelisten.setProgress(0);
        
        btnPrelisten.setText("미리 듣기");
        bInitPass=false;
        
        if(mp3Player!=null)
        	mp3Player.onStop();
    }
    
    private void onButtonEvent(){
    	Button btnBasket=(Button)findViewById(R.id.btnBasket);
    	btnPrelisten=(Button)findViewById(R.id.btnPrelisten);
    	
    	// Reset on every onResume, because onButtonEvent runs each time.
    	playState=EPlayState.INIT;
    	btnPrelisten.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
                if(playState==EPlayState.INIT)
                {
                    MainTab02PopupAct.this.initPlayer();

                    // Switches to PLAY right away, even though the player is only created later in
                    // the async callback.
                    playState=EPlayState.PLAY;
                    btnPrelisten.setText("일시 정지");
                }
			    else if(playState==EPlayState.PLAY && mp3Player!=null)
                {
                    mp3Player.onPause();
                    playState=EPlayState.PAUSE;
                    btnPrelisten.setText("이어 듣기");
                }
			    else if(playState==EPlayState.PAUSE && mp3Player!=null)
                {
                    mp3Player.onStart();
                    playState=EPlayState.PLAY;
                    btnPrelisten.setText("일시 정지");
                }
			}
		});
    	btnBasket.setOnClickListener(new View.OnClickListener() {
			@Override
				public void onClick(View v){
				try{
					if(mp3Player!=null)
						mp3Player.onStop();
					
					// The lookup key is the same "&down_yn=Y" link used as the put key below, so
					// each download link is stored only once.
					if(Constant.tmpStoreJson.has(g_jsonData.get(Constant.LIST_ITEM_PROP_SUB3).toString()+"&down_yn=Y"))
					{
                        Toast.makeText(ctx,"이미 포함되어 있습니다.", Toast.LENGTH_SHORT).show();
						MainTab02PopupAct.this.finish();
					}
					else if(g_jsonData.has(Constant.LIST_ITEM_PROP_SUB3))
					{
						String strTitle=g_jsonData.get(Constant.LIST_ITEM_PROP_SUB1).toString();
						String strDownloadUrl=g_jsonData.get(Constant.LIST_ITEM_PROP_SUB3).toString()+"&down_yn=Y";
						String strLocalPath=g_jsonData.get(Constant.LIST_ITEM_PROP_SUB5).toString();

                        JSONObject jsonDownObj=new JSONObject();
                        jsonDownObj.put(Constant.LIST_ITEM_PROP_SUB1, strTitle);
                        jsonDownObj.put(Constant.LIST_ITEM_PROP_SUB3, strDownloadUrl);
						
						TextView tvFileSize=(TextView)findViewById(R.id.tvFileSize);
                        // The size comes from the label filled by the server check, so it is
                        // whatever text that label shows.
                        jsonDownObj.put(Constant.LIST_ITEM_PROP_SUB4, tvFileSize.getText().toString());
                        jsonDownObj.put(Constant.LIST_ITEM_PROP_SUB5, strLocalPath);

						Constant.tmpStoreJson.put(strDownloadUrl,jsonDownObj);
                        // The whole basket map is serialized and written again under the favorites
                        // preference on every addition.
                        StringUtil.setPropertyValue(ctx, Constant.STR_PREF_PROP_FAVORITE_DATA, Constant.tmpStoreJson.toString());
                        Toast.makeText(ctx,"처리되었습니다", Toast.LENGTH_SHORT).show();
						MainTab02PopupAct.this.finish();
					}
				}
				catch(Exception e){
					// Failures, such as a missing key in g_jsonData, are sent as an error report
					// with the stack trace instead of being shown.
					String strStackTraceMsg=Constant.getStrStackTraceData(e);
		    		ErrReportBean errReportBean=new ErrReportBean("", TAG, strStackTraceMsg, "N", getPackageName());
					Constant.sendErrReportAsync(ctx, errReportBean);
				}
			}
		});
        Button btnClose = (Button) this.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new Button.OnClickListener() {
			@Override
            public void onClick(View v){
                if(mp3Player!=null)
                    mp3Player.onStop();
                MainTab02PopupAct.this.finish();
            }
        });
    }
    
    private void onDisplayInfo(){
    	try{
    		// A null or malformed extra throws here and goes to the report below, leaving
    		// g_jsonData null.
    		String strExtra=getIntent().getStringExtra("extra");
    		g_jsonData=new JSONObject(strExtra);
    		
    		String strTitle=g_jsonData.get(Constant.LIST_ITEM_PROP_SUB1).toString();
    		TextView tvTitle=(TextView)findViewById(R.id.tvTitle);
    		tvTitle.setText(strTitle);
    		
    		String strDownloadUrl=g_jsonData.get(Constant.LIST_ITEM_PROP_SUB3).toString();
    		CheckServerAsync asyncCheck=new CheckServerAsync(this, new IfBooleanWithString() {
				@Override
				public void onReturnTrue(String responseText) {
					Button btnBasket=(Button)findViewById(R.id.btnBasket);
					TextView tvGuide=(TextView)findViewById(R.id.tvGuide);
					TextView tvFileSize=(TextView)findViewById(R.id.tvFileSize);
					// Any other reply matches neither branch, so the buttons keep the state they
					// have in the layout.
					if(responseText.startsWith("EXIST"))
					{
						btnPrelisten=(Button)findViewById(R.id.btnPrelisten);
						
						btnBasket.setEnabled(true);
						btnPrelisten.setEnabled(true);//스트리밍 실행 부분
						
						tvGuide.setText("※ 다운로드 가능");
						tvGuide.setTextColor(Color.BLUE);
						// Strips the wrapper around the size: "EXIST[3.2MB]" becomes "3.2MB".
						String strFileSize=responseText.replace("EXIST[", "").replace("]", "");
						tvFileSize.setText(strFileSize);
					}
					else if(responseText.startsWith("NO EXIST"))
					{
						btnBasket.setEnabled(false);
						btnPrelisten.setEnabled(false);
						
						tvGuide.setText("※ 다운로드 불가");
						tvGuide.setTextColor(Color.RED);
					}
				}
			});
    		asyncCheck.execute(strDownloadUrl);
    	}
		catch(Exception e){
			String strStackTraceMsg=Constant.getStrStackTraceData(e);
    		ErrReportBean errReportBean=new ErrReportBean("", TAG, strStackTraceMsg, "N", getPackageName());
			Constant.sendErrReportAsync(this, errReportBean);
    	}
    }
}
