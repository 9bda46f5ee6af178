/*
 * Runs URL parsing and self-update on one background HandlerThread: public calls post messages to
 * ParserEventHandler, which starts short-lived worker threads, and the workers post their results
 * back to the same handler. A MemoryCache hit for the URL and timestamp skips parsing and posts a
 * success callback straight away. parseringCount tracks parses in flight, so installing a
 * downloaded update is postponed in 2000 ms steps until no parse is running. IParseCallback is
 * always invoked on the handler thread, not on the caller's thread.
 */
package com.quadarix.middleware;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.quadarix.middleware.beans.MediaInfo;
import com.quadarix.middleware.updater.UpdaterImp;
import com.quadarix.middleware.urlparser.UrlParser;
import com.quadarix.middleware.utils.MemoryCache;

import java.util.concurrent.atomic.AtomicInteger;

public class VideoCrackImp implements IVideoCrack {

	public static final String TAG = "VideoCrackImp";
	
	private static final String VERSION = "1.1";
	
	/**
	 * Incremented on the handler thread when a parse is dispatched and decremented by the worker
	 * after its result message is queued; ACTION_UPDATE_FINISH reads it.
	 */
	final AtomicInteger parseringCount = new AtomicInteger();
	
	HandlerThread eThread;
	ParserEventHandler eHandle;
	
	Context mContext;
	
	IParseCallback parseCallback = null;
	
	static final int ACTION_PARSE = 0;
	static final int ACTION_UPDATE = 1;
	static final int ACTION_UPDATE_FINISH = 2;
	static final int ACTION_CALLBACK = 3;
	
	public VideoCrackImp(){
		// The thread is started before getLooper is called, because HandlerThread only has a
		// Looper once it runs; getLooper waits until the looper is ready.
		eThread = new HandlerThread("VideoCrackImp", 0);
		eThread.start();
		
		eHandle = new ParserEventHandler(eThread.getLooper());
	}
	
	@Override
	public  void init(Context con) {
		// Workers hand this context to UrlParser and UpdaterImp, so set it before calling parser
		// or update.
		mContext = con;
	}
	
	@Override
	public  void update(){
		eHandle.sendEmptyMessage(ACTION_UPDATE);
	}

	@Override
	public  void setCallback(IParseCallback cb) {
		
		// Read on the handler thread when a result arrives, so a callback set later still receives
		// results that are already queued.
		this.parseCallback = cb;
	}
	
	@Override
	public  void parser(String url,long curTimestamp) {
		
		MediaInfo mInfo = (MediaInfo)MemoryCache.getInstance().getCache(url,curTimestamp);
		// A cache hit posts ACTION_CALLBACK with arg1 0, which the handler treats as success.
		if(mInfo != null){
			Message msg = eHandle.obtainMessage();
        	msg.what = ACTION_CALLBACK;
            msg.obj = mInfo;
            msg.arg1 = 0;
            eHandle.sendMessage(msg);	
		}else{
			Message msg = eHandle.obtainMessage();
			msg.what = ACTION_PARSE;
	        msg.obj = url;
	        // The timestamp travels to parserImp in arg1 as an int.
	        msg.arg1 = (int)curTimestamp;
	        eHandle.sendMessage(msg);
		}
	}
	
	private void updateImp(final Context con){
		
		new Thread(new Runnable(){

			@Override
			public void run() {
				UpdaterImp updaterimp = new UpdaterImp();
				updaterimp.init(mContext);
				
				// The finish message is posted only when both check and download return true;
				// otherwise the thread ends silently.
				if(updaterimp.check())
				{
					if(updaterimp.download())
					{
					      //下载完成后，发送事件
						Message msg = eHandle.obtainMessage();
			        	msg.what = ACTION_UPDATE_FINISH;
			            msg.obj = updaterimp;
			            eHandle.sendMessage(msg);
			            
					}
				}
			
			}
			
		}).start();
		
	}
	
	private void parserImp(final String url,final int curTimestamp){
		
		new Thread(new Runnable(){

			@Override
			public void run() {
				// The parser is initialised on every parse, before parser is called.
				UrlParser.getInstance().init(mContext);
 					
				IParseResult result = null;
				
				result = UrlParser.getInstance().parser(url, curTimestamp);
				
				Message msg = eHandle.obtainMessage();
	        	msg.what = ACTION_CALLBACK;
	            msg.obj = result.getMediaInfo();
	            msg.arg1 = result.getParserStatus();
	            msg.arg2 = result.getErrCode();
	            eHandle.sendMessage(msg);
	            
	            // The count drops only after the result message is queued, so a pending install
	            // can't slip in between.
	            synchronized (this) {
					parseringCount.decrementAndGet();
				}
			}
			
		}).start();
	}

	@Override
	public String getVersion() {
		return VERSION;
	}
	
	public class ParserEventHandler extends Handler{
		
		public ParserEventHandler(Looper alooper)
		{
			super(alooper);
		}
	
	  @Override
	  public void handleMessage(Message msg) {
		 
		  switch(msg.what){
		  case ACTION_PARSE:
			  // Counted on the handler thread before the worker starts, so an update-finish message
			  // handled later sees the parse as running until every running parse has ended.
			  parseringCount.incrementAndGet();
			  parserImp((String)msg.obj,msg.arg1);
			  break;
		  case ACTION_UPDATE:
			  updateImp(mContext);
			  break;
		  case ACTION_UPDATE_FINISH:
				  synchronized (this) {
					if(parseringCount.get() > 0){
						// 解析进行中，稍后再安装；正在处理的消息不能直接重发，需复制一份
						eHandle.removeMessages(ACTION_UPDATE_FINISH);
						eHandle.sendMessageDelayed(Message.obtain(msg), 2000);
						break;
					}
				}
				  
				 // Install runs on the handler thread once no parse is counted.
				 UpdaterImp updimp = (UpdaterImp) msg.obj;
				 if(updimp != null){
					 updimp.install();
				 }
				 break;
		  case ACTION_CALLBACK:
			  // Status 0 delivers the MediaInfo with error code 0; any other status delivers null
			  // and the error code taken from arg2.
			  if(msg.arg1 == 0){
				  if(parseCallback != null)
					  parseCallback.onParseEvent(msg.arg1,(MediaInfo) msg.obj,0);
			  }else{
				  if(parseCallback != null)
					  parseCallback.onParseEvent(msg.arg1,null,msg.arg2);
			  }
			  break;
		  default:
			  break;
			  
		  }
		  
	  }

	}
	
}
