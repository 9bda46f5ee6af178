/*
 * Adapts the middleware's MediaPlayerImp to an external player reached only through a registered
 * MoreTvPlayerControl. Each control call becomes a small JSON command string that is passed to
 * that client, and is dropped when no client is registered. The player is not queried for position
 * and length: the client pushes them through updateVideoStatus, and the getters scale them by 1000
 * into milliseconds. Volume is handled locally through AudioManager on the music stream, on a
 * seven-step scale. Player events come back through the indicate methods, which forward to the
 * base-class callbacks.
 */
package com.seldanix.moretvadapter;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.quadarix.middleware.thirdImps.MediaPlayerImp;

public class MediaPlayerImplSeldanix extends MediaPlayerImp{
	private final static String TAG = "MediaPlayerImplSeldanix";
	private Context mContext;
	private AudioManager mAudioManager;
	private int mTotalTime=0;
	private int mCurrentTime=0;
	public interface MoreTvPlayerControl
	{
		void dispatchMoreTvPlayerControlCommand(String command);
	}
	private MoreTvPlayerControl mClient;
	
	public MediaPlayerImplSeldanix(Context c){
		mContext = c;
		mAudioManager = (AudioManager) 
				c.getSystemService(Context.AUDIO_SERVICE); 
	}
	
	public void registerPlayerControlClient(MoreTvPlayerControl client)
	{
		mClient = client;
	}
	
	//通过此接口设定play的URL，parser解析好的播放地址通过此接口传递给播放器
	@Override
	public void innerSetPlayUrl(String url) {
		Log.d(TAG,"moretv:innerSetPlayUrl: url="+url);
		if( mClient != null ) {
			String cmd = "{\"cmd\":\"setUrl\",\"url\":\""+url+"\"}";
			mClient.dispatchMoreTvPlayerControlCommand(cmd);
		}
	}

	//播放视频
	@Override
	public void innerPlay() {
		Log.d(TAG,"moretv innerplay");
		if( mClient != null ) {
			String cmd = "{\"cmd\":\"play\"}";
			mClient.dispatchMoreTvPlayerControlCommand(cmd);
		}
	}
	
	//停止
	@Override
	public void innerStop() {
		Log.d(TAG,"moretv innerStop");
		if( mClient != null ) {
			String cmd = "{\"cmd\":\"stop\"}";
			mClient.dispatchMoreTvPlayerControlCommand(cmd);
		}
	}

	//暂停
	@Override
	public void innerPause() {
		Log.d(TAG,"moretv innerPause");
		if( mClient != null ) {
			String cmd = "{\"cmd\":\"pause\"}";
			mClient.dispatchMoreTvPlayerControlCommand(cmd);
		}
	}

	//恢复播放
	@Override
	public void innerResume() {
		Log.d(TAG,"moretv innerResume");
		if( mClient != null ) {
			String cmd = "{\"cmd\":\"resume\"}";
			mClient.dispatchMoreTvPlayerControlCommand(cmd);
		}
	}

	//播放器的主动查询接口，获取当前播放位置，单位毫秒
	@Override
	public int innerGetCurrentTime() {
		// mCurrentTime holds the value last pushed by updateVideoStatus; for example, 42 returns
		// 42000.
		return mCurrentTime*1000;
	}

	//播放器的主动查询接口，获取当前播放媒体总时间，单位毫秒
	@Override
	public int innerGetTotalTime() {
		// When no total is known (0 after construction or after an end or error reset), the total
		// is fixed at five past the current position until the next push or reset. For example, a
		// current value of 30 stores 35 and returns 35000.
		if(mTotalTime==0){
			mTotalTime=mCurrentTime+5;
		}
		return mTotalTime*1000;
	}

	//播放器的进度控制接口
	@Override
	public void innerSetSeekTime(int uiTime){
		Log.d(TAG,"moretv innerSetSeekTime, time="+uiTime);
		if( mClient != null ) {
			// The time goes out as a quoted JSON string, for example {"cmd":"seek","time":"120"};
			// no unit conversion is done here.
			String cmd = "{\"cmd\":\"seek\",\"time\":\""+uiTime+"\"}";
			mClient.dispatchMoreTvPlayerControlCommand(cmd);
		}
	}

	//获取播放器目前的音量，需要以7个级别返回
	@Override
    public int innerGetVolume()
    {
		int vol = mAudioManager.getStreamVolume(
				AudioManager.STREAM_MUSIC);  
		int max_vol = mAudioManager.getStreamMaxVolume(
				AudioManager.STREAM_MUSIC);  
		Log.d(TAG,"moretv innerGetVolume,vol="+vol);
		// Maps the stream volume onto levels 0..7 by rounding. For example, 8 of a maximum of 15
		// gives 0.533*7 = 3.73, which returns 4.
		float frac = (float)vol/(float)max_vol;
    	return  Math.round(frac*7);
    }

	//播放器的音量控制接口，有7个音量级别可调节
	@Override
	public boolean innerSetVolume(int volume) {
		int max_vol = mAudioManager.getStreamMaxVolume(
				AudioManager.STREAM_MUSIC);  
		// Inverse of innerGetVolume: level 4 with a maximum of 15 gives 4/7*15 = 8.57, which is
		// set as 9. Flags 0 means no volume UI is shown, and the method always reports true.
		float frac = volume/7.0f;
		Log.d(TAG,"moretv innerSetVolume, vol="+volume+",max_vol="+max_vol+",frac="+frac);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,  
				Math.round(max_vol*frac), 0);  
		return true;
	}
	
	//媒体窗口设置接口
	@Override
	public void innerSetMediaPlayerWin(int x, int y, int w, int h) {
		Log.d(TAG,"moretv innerSetMediaPlayerWin:"+x+","+y+","+w+","+h);
		if( mClient != null ) {
			// Window values are sent as JSON numbers, unlike the quoted values in the seek and
			// screen-mode commands.
			String cmd = "{\"cmd\":\"setWin\",\"x\":"+x+",\"y\":"+y+",\"w\":"+w+",\"h\":"+h+"}";
			mClient.dispatchMoreTvPlayerControlCommand(cmd);
		}
	}

	@Override
	public void innerChangeScreenMode(int screenmode) {
		Log.d(TAG,"moretv innerChangeScreenMode:"+screenmode);
		if( mClient != null ) {
			String cmd = "{\"cmd\":\"setScreenMode\",\"mode\":\""+screenmode+"\"}";
			mClient.dispatchMoreTvPlayerControlCommand(cmd);
		}
	}
	
	/* Events Notified from Player to UI*/
	
	//开始缓冲
	public void indicateBuffering(int percent) {
		Log.d(TAG,"moretv indicateBuffering");
		super.callBuffering(percent);
	}
	
	//缓冲结束
	public void indicateBufferDone() {
		Log.d(TAG,"moretv indicateBufferDone");
		super.callBufferDone();
	}
	
	//开始播放
	public void indicatePlayStart() {
		Log.d(TAG,"moretv indicatePlayStart");
		super.callStartPlay();
	}
	
	//播放结束
	public void indicatePlayEnd() {
		Log.d(TAG,"moretv indicatePlayEnd");
		super.callPlayEnd();
		
		// Clearing both values makes innerGetTotalTime fall back to its estimate until the client
		// pushes new ones.
		mTotalTime=0;
		mCurrentTime=0;
	}
	
	//播放错误
	public void indicatePlayError() {
		Log.d(TAG,"moretv indicatePlayError");
		super.callPlayError(9);
		
		mTotalTime=0;
		mCurrentTime=0;
	}
	
	/**
	 * Both values are stored as given, and the getters multiply them by 1000.
	 */
	public void updateVideoStatus(int uiTotalTime, int uiCurrTime){
		this.mTotalTime = uiTotalTime;
		this.mCurrentTime = uiCurrTime;
	}
	
	
	/**
	 * Skip prompts are only logged; nothing is sent to the client.
	 */
	@Override
	public void innerSkipHeadPrompt() {
		Log.d(TAG,"moretv skip video head");
	}
	
	@Override
	public void innerSkipTailPrompt() {
		Log.d(TAG,"moretv skip video tail");
	}
}
