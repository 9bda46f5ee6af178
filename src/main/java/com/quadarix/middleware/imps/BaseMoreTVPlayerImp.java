/*
 * Adapts the script-facing player interface onto abstract inner* hooks that subclasses implement.
 * Playback commands pass through a PlayerCmdQueue guarded by the SYNC lock: setPlayUrl builds a
 * fresh queue and enqueues command 1, play, pause, resume and seek add commands only while a queue
 * exists, and stop tears it down. Head and tail skipping uses the static HeadTailSkiper, polled
 * from getCurrentTime and applied in onStartPlay together with any seek requested before
 * preparation. getPlayUrl keeps the highest-bitrate URL per bit type, picks the type nearest the
 * default and caches the map for getBitTypes and changeBitType; getRealPlayUrl may route that URL
 * through HttpAgent.
 */
package com.quadarix.middleware.imps;

import android.util.Log;

import com.quadarix.middleware.IVideoCrack;
import com.quadarix.middleware.agent.HttpAgent;
import com.quadarix.middleware.beans.MediaInfo;
import com.quadarix.middleware.beans.UrlInfo;
import com.quadarix.middleware.interfaces.IPlayerEventCallback;
import com.quadarix.middleware.interfaces.forjs.IMoreTVMediaplayer;
import com.quadarix.middleware.log.MLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * 对IMoreTVMediaplayer部分进行了实现，尽可能少的修改javascript
 * 把javascript对player的接口进行逻辑的重新包装，然后由子类实现innerX函数以达硬解软解对于js透明的目的
 *
 */
public abstract class BaseMoreTVPlayerImp implements IMoreTVMediaplayer{
	/**
	 * A static string constant, so every instance locks the same monitor when touching the queue.
	 */
	public static final String SYNC = "BaseMoreTVPlayerImpSync";
	public static final String TAG = "BaseMoreTVPlayerImp";
	/**
	 * Null before setPlayUrl and after stop; each command method checks for null under SYNC.
	 */
	PlayerCmdQueue					mPlayerCmdQueue				= null;
	ArrayList<UrlInfo> bitTypeList;
	/**
	 * getPlayUrl appends to this on every call without resetting it.
	 */
	String bitTypeString = "";
	String curBitType;
	/**
	 * One URL per bit type, filled by getPlayUrl; TreeMap iterates keys in alphabetical order.
	 */
	TreeMap<String ,String>  urlinfoMapCache = new TreeMap<String ,String>();
	private String bitratetypeDefault  = "HD";
	
	// 免代理
	private boolean mUseAgent = false;
	/**
	 * "-1" means no agent session is open; stopAgent checks for it.
	 */
	private String playStrSessionId_ = "-1";
	
	@Override
	public String getBitTypes() {
		// E.g. curBitType "HD" with keys HD and SD builds "HD|HD,SD," and the substring drops the
		// trailing comma; with an empty map "HD|" becomes "HD".
		String bitetypes = curBitType + "|";
		Iterator<Map.Entry<String, String>> iter = urlinfoMapCache.entrySet().iterator();
		 while (iter.hasNext()) {
			    Map.Entry<String, String> entry = iter.next();
			    bitetypes += entry.getKey() + ",";
			    
			  }
		bitetypes = bitetypes.substring(0,bitetypes.length() -1);
		Log.i("BaseMoreTVPlayerImp", "get bit types: " + bitetypes);
		return bitetypes;
	}
	
	public void setBitTypeList(ArrayList<UrlInfo> urlbitTypeList){
		
		Log.i("BaseMoreTVPlayerImp", "set bitType Map size: " + urlbitTypeList.size());
		bitTypeList = urlbitTypeList;
	}
	
	/**
	 * Only records the name; unlike changeBitType it does not switch the URL.
	 */
	public void setCurBitType(String bitTypeString){
		Log.i("BaseMoreTVPlayerImp", "set cur bitType: " + bitTypeString);
		curBitType = bitTypeString;
	}

	public void changeBitType(String bitType,int seektime) {
		Log.i("BaseMoreTVPlayerImp", "changeBitType bitType: " + bitType);
		curBitType = bitType;
		// Only bit types cached by the last getPlayUrl can be switched to.
		String url = urlinfoMapCache.get(bitType);
		if(url != null){
			setPlayUrl(url);
			HeadTailSkiper.setbAlreadySkipTail(false);
			HeadTailSkiper.setbAlrealyShowSkipTailPrompt(false);
			Log.i("BaseMoreTVPlayerImp", "changeBitType url=> " + url);
			// If the previous stream reached onStartPlay, isPrepared is still true, so the seek is
			// queued as command 8 behind the new URL; otherwise it waits in mSeekWhenPrepared.
			if(seektime != 0){
				setSeekTime(seektime);
				Log.i("BaseMoreTVPlayerImp", "changeBitType seektime=> " + seektime);
			}
		}else {
			Log.w("BaseMoreTVPlayerImp", "changeBitType Error: bittype not found");
		}
		
		
	}
	
	// 外部接口
	@Override
	final public void 		setExternalPlay(int type, String url, int seektime, int screenmode, String bittype){
		
	}

	@Override
	final public void   	setPlayUrl(String url){
		Log.i(TAG, "setPlayUrl:" + url);
		HeadTailSkiper.reset();
		
		synchronized (SYNC) {
			// A new queue replaces the current one; it receives this player and the parser, and
			// command 1 carries the URL.
			mPlayerCmdQueue = new PlayerCmdQueue();
			mPlayerCmdQueue.init(this, mVideoCrackImp);
			mPlayerCmdQueue.addMessage(1, url);
		}
	}
	
	@Override
	final public void		play(){
		
		synchronized (SYNC) {
			// Commands are dropped while no queue exists.
			if (mPlayerCmdQueue != null)
				mPlayerCmdQueue.addMessage(2, null);
		}
	}
	
	@Override
	final public void		stop(){
					
		synchronized (SYNC) {
			if (mPlayerCmdQueue != null)
			{
				// Queue teardown and innerStop run only when a queue exists; the agent session is
				// closed separately, based on mUseAgent.
				mPlayerCmdQueue.unInit();
				mPlayerCmdQueue = null;
				innerStop();
			}
			
			if (mUseAgent) {
				mUseAgent = false;
				stopAgent();
			}
		}
		
		// Cleared so the next stream starts unprepared and with no leftover seek.
		isPrepared = false;
		mSeekWhenPrepared = 0;
	}
	
	@Override
	final public void		pause(){
		
		synchronized (SYNC) {
			if (mPlayerCmdQueue != null)
				mPlayerCmdQueue.addMessage(4, null);
		}
	}
	
	@Override
	final public void		resume(){
		
		synchronized (SYNC) {
			if (mPlayerCmdQueue != null)
				mPlayerCmdQueue.addMessage(5, null);
		}
	}
	
	@Override
	final public int 		getCurrentTime(){
		
		// Each position poll first checks tail skipping; the time is then read again for the
		// return value.
		checkTail(innerGetCurrentTime());
		return innerGetCurrentTime();
	}
	
	@Override
	final public int 		getTotalTime(){

		return innerGetTotalTime();
	}
	
	@Override
	final public void		setSeekTime(int time){
		synchronized (SYNC) {
			// Before onStartPlay marks the stream prepared, only the latest requested seek is kept
			// and applied there.
			if (mPlayerCmdQueue != null && isPrepared)
			{
				//用户拖动进度条时，检查是否应取消跳过片尾
				HeadTailSkiper.checkCancelSkipTail(time);
					
				mPlayerCmdQueue.addMessage(8, time);
			}
			else
			{
				mSeekWhenPrepared = time;
			}
		}
	}
	
	@Override
	final public void     	useSkip(boolean isUseSkipHeadTail){
		Log.i(TAG, "useSkip: " + isUseSkipHeadTail);
		HeadTailSkiper.setUseSkipHeadTail(isUseSkipHeadTail);
	}

	@Override
	final public int 		getVolume(){
		
		return innerGetVolume();	
	}
	
	@Override
	final public boolean  	setVolume(int vol){	
		
		return innerSetVolume(vol);
	}

	@Override
	final public void     	setMediaPlayerWin(int x, int y, int w, int h){

		innerSetMediaPlayerWin( x,  y,  w,  h);
	}
	
	void setHeadPoint(long p){
		HeadTailSkiper.setHeadpoint(p);
	}
	
	void setTailPoint(long p){
		// The tail point is scaled by 1000 while the head point is stored as given.
		HeadTailSkiper.setTailpoint(p * 1000L);
		
	}
	
	private void checkTail(long curTime)
	{
		// Skipping the tail takes precedence over the prompt; the end event goes through the
		// JsCodeRunnerImp singleton, not mPlayerEventCallback.
		if (HeadTailSkiper.shouldSkipTail(curTime)) {
			HeadTailSkiper.setbAlreadySkipTail(true);
			Log.i(TAG,"skip tail!");
			JsCodeRunnerImp.getInstance().onPlayEnd();
		}else if(HeadTailSkiper.shouldShowSkipTailPrompt(curTime)){
			HeadTailSkiper.setbAlrealyShowSkipTailPrompt(true);
			innerSkipTailPrompt();
			Log.i(TAG,"show skip tail prompt!");
		}
	}
	
	private 	int 		mSeekWhenPrepared			= 0;					//准备完成时的SEEK时间

	private 	boolean 	isPrepared					= false;				//准备完成
	
	IPlayerEventCallback 	mPlayerEventCallback 	= null;					//播放器回调
	public final void setJsCodeRunner(IPlayerEventCallback jsCodeRunner)
	{
		mPlayerEventCallback = jsCodeRunner;
	}
	
	
	IVideoCrack 			mVideoCrackImp			= null;					//视频地址解析
	public final void setVideoCrackImp(IVideoCrack videoCrackImp)
	{
		mVideoCrackImp = videoCrackImp;
	}
	
	protected final void onBuffering(int iPercent)
	{
		if (mPlayerEventCallback != null)
		{
			mPlayerEventCallback.onBuffering(iPercent);
		}
	}
	
	protected final void onShowSpeed(int iSpeed)
	{
		if (mPlayerEventCallback != null)
		{
			mPlayerEventCallback.onShowSpeed(iSpeed);
		}
	}
	
	protected final void onBufferDone()
	{
		if (mPlayerEventCallback != null)
		{
			mPlayerEventCallback.onBufferDone();
		}
	}
	
	protected final void onStartPlay()
	{
		// Nothing here runs without a callback, including setting isPrepared.
		if (mPlayerEventCallback != null)
		{	
			Log.i(TAG, "onStartPlay");
			mPlayerEventCallback.onStartPlay();
			isPrepared = true;
			int headpoint = 0;
			if (HeadTailSkiper.shouldSkipHead()) {
				headpoint = (int) HeadTailSkiper.getHeadpoint();
				HeadTailSkiper.setShowSkipHeadPromptFlag(true);
				
				innerSkipHeadPrompt();
			}
			
			Log.i(TAG, "onStartPlay,headpoint:" + headpoint+",mSeekWhenPrepared:" + mSeekWhenPrepared);
			if ((headpoint != 0 ) ||(mSeekWhenPrepared!=0))
			{
				// The larger target wins: head point 30000 with a pending seek of 120000 seeks to
				// 120000, and the pending seek is then cleared.
				innerSetSeekTime((headpoint>mSeekWhenPrepared) ? headpoint : mSeekWhenPrepared);
				mSeekWhenPrepared = 0;
			}
			
		}
	}
	
	protected final void onPlayEnd()
	{
		if (mPlayerEventCallback != null)
		{
			mPlayerEventCallback.onPlayEnd();
		}
	}
	
	protected final void onPlayError(int playerErrorType)
	{
		if (mPlayerEventCallback != null)
		{
			mPlayerEventCallback.onPlayError(playerErrorType);
		}
	}
	
	private String getUrlByBittype(String bittype){
		String url = null;
		// Returns the first case-insensitive match, or null when none matches.
		for(int i=0;i< bitTypeList.size();i++){
			UrlInfo urli = bitTypeList.get(i);
			Log.i("BaseMoreTVPlayerImp", "bittype: " + urli.getBitType());
			if(urli.getBitType().equalsIgnoreCase(bittype)){
				url = urli.getUrl();
				break;
			}
		}
		return url;
	}
	
	
	
	//库内使用接口，根据传入的url列表，每种类型取码率最高的url，再按默认码率类型选择最终播放的url。
	public String getPlayUrl(ArrayList<UrlInfo> urllist) {  	
		String playUrl = null;  			
		TreeMap<String ,String>  urlinfoMap = new TreeMap<String ,String>();  
		TreeMap<String ,Integer>  biteratefoMap = new TreeMap<String ,Integer>();  			
		for(int i =0;i< urllist.size();i++){  				
			String bitetype = urllist.get(i).getBitType();  				
			int urlbitrate =  urllist.get(i).getBitrate();  				
			
			// Keeps one URL per type, the one with the highest bitrate; e.g. SD at 800 then SD at
			// 1200 keeps the 1200 URL, and on a tie the first one stays.
			if(!urlinfoMap.containsKey(bitetype)){  					
				urlinfoMap.put(bitetype, urllist.get(i).getUrl());  					
				biteratefoMap.put(bitetype, urlbitrate);  				
			}else{  					
				int curbitrate = biteratefoMap.get(bitetype);  					
				if(urlbitrate > curbitrate){  						
					urlinfoMap.put(bitetype, urllist.get(i).getUrl());  						
					biteratefoMap.put(bitetype, urlbitrate);  					
				}  				
			}  		  			
		}  			
		String[] bittype = new String[urlinfoMap.size()];  			
		int i =0;  	
		Iterator<Map.Entry<String, String>> iter = urlinfoMap.entrySet().iterator();  			
		while (iter.hasNext()) {  			    
			Map.Entry<String, String> entry = iter.next();  			    
			bittype[i] = entry.getKey();  	
			bitTypeString += entry.getKey();  	
			bitTypeString += ",";  
			
			i++;  	
			}  			
		// Unrecognised type names are dropped here; if none remain the choice falls back to "SD".
		ArrayList<Integer> arrayList = sortBittybes(bittype);  	
		String bitetypeString = "SD";  	
		if(arrayList != null && arrayList.size() >0 ){  		
			// E.g. available [0,2] with default HD (1): the search goes upward first and picks 2,
			// so "SD" is chosen.
			int playbitetypenum = getProperBitType(arrayList, mapBittype2num(bitratetypeDefault));  	
			bitetypeString = mapNum2Bitetype(playbitetypenum);  	
		}  	
		Log.i(TAG, "choosed,bitetype:" + bitetypeString);  		
		curBitType = bitetypeString;
		// Null when the chosen type isn't in the map, e.g. an empty list falls back to "SD" with
		// no SD entry.
		playUrl = urlinfoMap.get(bitetypeString);  			
		Log.i(TAG, "choose,url:" + playUrl);
		
		// Replaces the cache used by getBitTypes and changeBitType.
		urlinfoMapCache = urlinfoMap;
		return playUrl;  	
		}  

    /**
     * Maps XD, HD, SD and ST to 0 to 3, skips other names and returns the numbers ascending.
     */
    private static ArrayList<Integer> sortBittybes(String[] s) {
    	 	ArrayList<Integer> bitrate = new ArrayList<Integer>();
    	 	for(int i=0;i< s.length;i++)
    	 	{
    	 		if(s[i].equals("XD"))
       	 			 bitrate.add(0);
    	 		else if(s[i].equals("HD"))
       	 			 bitrate.add(1);
    	 		else if(s[i].equals("SD"))
       	 			 bitrate.add(2);
    	 		else if(s[i].equals("ST"))
       	 			 bitrate.add(3);
    	 	}
    	 	Collections.sort(bitrate);
    	 	return bitrate;
    }
    
  /**
   * Searches from the preferred number toward 3 first, then back down toward 0, and returns the
   * first number present in the list.
   */
  private static int getProperBitType(ArrayList<Integer> arrayList,int bittypenum) {
		int properbit = bittypenum;
		for(int i = bittypenum;i <=3;i++){
			for(int j=0;j<arrayList.size();j++){	
				if(arrayList.get(j).equals(i)){
					properbit = arrayList.get(j);
					return properbit;
				}
			}
		}
		for(int i = bittypenum;i >=0;i--){
			for(int j=0;j<arrayList.size();j++){	
				if(arrayList.get(j).equals(i)){
					properbit = arrayList.get(j);
					return properbit;
				}	
			}
		}
		return arrayList.get(0);
    }

    /**
     * Unrecognised names map to 0, the same as XD.
     */
    private static int mapBittype2num(String bittype) {
    	 	int num = 0;
    	 	if(bittype.equals("XD"))
    	 			num = 0;
    	 	else if(bittype.equals("HD"))
    	 			num = 1;
    	 	else if(bittype.equals("SD"))
    	 			num = 2;
    	 	else if(bittype.equals("ST"))
    	 			num = 3;
    	 	return num;
     }
    /**
     * Any number outside 0 to 3 maps to "XD".
     */
    private static String mapNum2Bitetype(int num) {
    	 	String bittype = "XD";
    	 	if(num == 0)
    	 			bittype = "XD";
    	 	else if(num == 1)
    	 			bittype = "HD";
    	 	else if(num == 2)
    	 			bittype = "SD";
    	 	else if(num == 3)
    	 			bittype = "ST";
    	 		
    	 	return bittype;
    }
    
    
	/**
	 * Subclass hooks; the wrappers above call several of them directly, e.g. innerStop,
	 * innerGetCurrentTime and innerSetSeekTime.
	 */
	abstract public void 	innerPlay();
	abstract public void 	innerStop();
	abstract public void 	innerPause();
	abstract public void 	innerResume();
	abstract public int 	innerGetCurrentTime();
	abstract public int 	innerGetTotalTime();
	abstract public void 	innerSetSeekTime(int time);
	abstract public int 	innerGetVolume();
	abstract public boolean	innerSetVolume(int v);
	abstract public void    innerSetPlayUrl(String url);
	abstract public void 	innerSetMediaPlayerWin(int x, int y, int w, int h);
	
	abstract public void innerSkipHeadPrompt();
	abstract public void innerSkipTailPrompt();	
	
	public final void  		innerSetScreenMode(int screenmode){
		
	}
		
	public final void		innerSetBitRate(int bitrate){
		
	}
	
	public final void      	innerSetBitRateType(String v){
	
	}
	@Override
	public final void changeScreenMode(int screenmode) {
		innerChangeScreenMode(screenmode);
	}
	public abstract void 	innerChangeScreenMode(int screenmode);

	@Override
	public final void setScreenMode(int screenmode) {
		innerSetScreenMode(screenmode);
	}

	@Override
	public final void setBitRate(int bitrate) {
		innerSetBitRate(bitrate);
	}

	@Override
	public final void setBitRateType(String v) {
		// Stored as the preferred type for the next getPlayUrl call.
		bitratetypeDefault = v;
		innerSetBitRateType(v);

	}
	
	@Override
	public String getBitRateType()
	{
		return bitratetypeDefault;
	}
	
	// *************************以下内容跟免代理相关***************************
	private String startAgent(MediaInfo mf, String url, HashMap<String, String> header){
		String mediaType = null;
		String initUrl = url;
		HashMap<String,String> httpHeaders = header;

		// Media type and headers from MediaInfo override the header argument.
		if(mf != null){
			if(mf.getmInfo().getMediaType()!= null){
				mediaType = mf.getmInfo().getMediaType();
			}
			httpHeaders = mf.getmInfo().getHeader();
		}
		
		// Only URLs the agent supports get a session id, a start notice and a rewritten URL;
		// others are returned unchanged.
		if (HttpAgent.getInstance().isSupportUrl(url))
		{
			playStrSessionId_ = HttpAgent.getInstance().generateUID(url);
			
			MLog.i(TAG, "headers is " + httpHeaders);
			HttpAgent.getInstance().setRequestHeaders(httpHeaders);
		
			HttpAgent.getInstance().NotifyPlayStart(initUrl,playStrSessionId_,mediaType);
			// With no media type the plain generatePlayUrl form is used; otherwise the media type
			// is passed along.
			if(mediaType == null)
				initUrl = HttpAgent.getInstance().generatePlayUrl(playStrSessionId_, url);
			else
				initUrl = HttpAgent.getInstance().generatePlayUrl1(playStrSessionId_, url,mediaType);
		}
		return initUrl;
	}
	
	private void stopAgent()
	{
		// The id is reset after the stop notice, so a second stop sends nothing.
		if (!playStrSessionId_.equalsIgnoreCase("-1") )
		{
			HttpAgent.getInstance().NotifyPlayStop(playStrSessionId_);
			playStrSessionId_ = "-1";
		}
	}
	
	public String getRealPlayUrl(MediaInfo mf){
		
		String playUrl = getPlayUrl(mf.getuInfos());
		// The agent is used only when MediaInfo has headers and its useAgent flag is set;
		// mUseAgent lets stop close the session later.
		if (mf.getmInfo().getHeader() != null&& mf.getmInfo().isUseAgent()) {
			mUseAgent = true;
			playUrl = startAgent(mf, playUrl, null);
		}
		return playUrl;
	}
	

}
