/*
 * Wraps one MediaPlayer and reports to the caller's Handler through integer message codes (what
 * values 202 to 206). The constructor creates the player. onReady sets the source and prepares it
 * synchronously, setEventListener swaps in the playback listeners, and onStart, onPause and
 * onSeekTo drive playback. onStop releases the player and nulls the field. After that the control
 * methods do nothing and the getters return 0, so playing again needs a new instance.
 */
package bsg.lhm.tkr.kyv.http;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class Mp3Player {
	String TAG = "Mp3Player";
	MediaPlayer mp;
	Context ctx;
	Handler mHandler;
	public Mp3Player(Context ctx, Handler handler)
	{
		this.ctx = ctx;
		mHandler = handler;
		mp = new MediaPlayer();
	}
	
	public void onReady(String strMusicUri)
	{	
		try {	
			// 리모트에서 가져오는 경우...
			if(strMusicUri.startsWith("http://"))
				mp.setDataSource(ctx, Uri.parse(strMusicUri));
			else
			{	// 로컬에 있는 경우...
				FileInputStream fis = new FileInputStream( new File(strMusicUri) );
				mp.setDataSource(fis.getFD());
				fis.close();
			}
			
			// MediaPlayer 에서 mp3 파일의 데이터 중 최초 요청 분량만큼 준비된 경우 발생하는 이벤트 
			mp.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
				}
			});
			
			mp.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Returning true marks the error as handled, so the completion listener is not
					// called for it.
					return true;
				}
			});
			
			mp.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mHandler.sendEmptyMessage(202);
				} 
			});
			mp.prepare();
		} catch (IllegalArgumentException e) {
			Message msgErr = Message.obtain();
			msgErr.what = 205;
			msgErr.obj = e.getMessage();
			mHandler.sendMessage(msgErr);
		} catch (SecurityException e) {
			Message msgErr = Message.obtain();
			msgErr.what = 205;
			msgErr.obj = e.getMessage();
			mHandler.sendMessage(msgErr);
		} catch (IllegalStateException e) {
			Message msgErr = Message.obtain();
			msgErr.what = 205;
			msgErr.obj = e.getMessage();
			mHandler.sendMessage(msgErr);
		} catch (IOException e) {
			Message msgErr = Message.obtain();
			msgErr.what = 205;
			msgErr.obj = e.getMessage();
			mHandler.sendMessage(msgErr);
		}
	}
	
	/**
	 * Replaces the three listeners that onReady installs and adds a completion listener, so call
	 * it after onReady. If it is called first, onReady overwrites every listener except the
	 * completion one.
	 */
	public void setEventListener()
	{
		mp.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				mHandler.sendEmptyMessage(203);
			}
		});
		
		mp.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e(TAG,"");
				return true;
			}
		});
		
		mp.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mHandler.sendEmptyMessage(202);
			} 
		});
		
		mp.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mHandler.sendEmptyMessage(206);
			}
		});
	}
	
	public void onStart()
	{
		if(mp!=null)
		{
			mp.start();
			mHandler.sendEmptyMessage(204);
		}
	}
	
	public void onPause()
	{
		if(mp!=null)
			mp.pause();
	}
	
	public void onSeekTo(int nProgress)
	{
		if(mp!=null)
			mp.seekTo(nProgress);
	}
	
	public void onStop()
	{
		if(mp!=null)
		{
			mp.release();
			mp = null;
		}
	}
	
	public int getCurrentPosition()
	{
		return ( mp != null ) ? mp.getCurrentPosition() : 0;
	}
	
	public int getDuration()
	{
		return ( mp != null ) ? mp.getDuration() : 0 ;
	}
}
