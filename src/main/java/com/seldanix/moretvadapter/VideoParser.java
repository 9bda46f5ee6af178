/*
 * Resolves a play address into a playable URL and reports the outcome to a registered
 * VideoCrackerControl as JSON commands: setUrl on success and parseError on failure. init must run
 * before parseVideo is asked to parse, because it creates mVideoCrackImp and installs the result
 * callback. Addresses that need no parsing bypass the parser and go straight to the client as
 * setUrl.
 */
package com.seldanix.moretvadapter;

import android.content.Context;
import android.util.Log;

import com.quadarix.middleware.IParseCallback;
import com.quadarix.middleware.VideoCrackImp;
import com.quadarix.middleware.beans.MediaInfo;

public class VideoParser {
	public interface VideoCrackerControl
	{
		void dispatchMoreTvPlayerControlCommand(String command);
	}
	VideoCrackImp mVideoCrackImp;
	VideoCrackerControl mClient = null;
	private Context mContext;
	private static final String TAG = "VideoParser";
	public VideoParser(Context ctx) {
		mContext = ctx;
	}
	
	public void registerPlayerControlClient(VideoCrackerControl client)
	{
		mClient = client;
	}
	
	public void init() {
		mVideoCrackImp = new VideoCrackImp();
		mVideoCrackImp.init(mContext);
		// state: 0 = success, 1 = failure
		IParseCallback ipc = new IParseCallback() {

			@Override
			public void onParseEvent(int state, MediaInfo mf, int errorcode) {
				if (state == 0){
					// Checks the whole result up front, so case 0 below can read the first entry's
					// URL directly. A bad result is reported as parseError "nullpointer" and no
					// setUrl follows.
					if (mf == null || mf.getuInfos() == null || mf.getuInfos().isEmpty() || mf.getuInfos().get(0) == null) {
						Log.e(TAG,"xyz: error in video parse result");
						if( mClient != null ) {
							String cmd = "{\"cmd\":\"parseError\",\"errCode\":\"nullpointer\"}";
							mClient.dispatchMoreTvPlayerControlCommand(cmd);
						}
						return;
					}
					Log.i(TAG,"xyz-parse ok, url="+mf.getuInfos().get(0).getUrl());
				} 
				
				// States other than 0 and 1 match no case, and no command is sent.
				switch (state)
				{
				case 0:
					// ok
					String video_url = mf.getuInfos().get(0).getUrl();
					if( mClient != null ) {
						String cmd = "{\"cmd\":\"setUrl\",\"url\":\""+video_url+"\"}";
						mClient.dispatchMoreTvPlayerControlCommand(cmd);
					}
					break;
				case 1:
					Log.e(TAG,"xyz:video parse error="+errorcode );
					if( mClient != null ) {
						// An error code of -1 is logged but not forwarded to the client.
						if( errorcode != -1 ) {
							String cmd = "{\"cmd\":\"parseError\",\"errCode\":\""+errorcode+"\"}";
							mClient.dispatchMoreTvPlayerControlCommand(cmd);
						}
					}
					break;
				}
			}
		};
		
		mVideoCrackImp.setCallback(ipc);
    }
	
	public void parseVideo(String playUrl, boolean isPlayerParseUrl) {
		// Null or empty addresses are dropped without notifying the client.
		if(playUrl == null || playUrl.isEmpty()) {
			Log.e(TAG,"parseVideo error playUrl is empty or null");
			return;
		}
		
		if ( isPlayerParseUrl ) {
			// need to use parser
			mVideoCrackImp.parser(playUrl, System.currentTimeMillis());
		}else if( mClient != null ) {
			String cmd = "{\"cmd\":\"setUrl\",\"url\":\""+playUrl+"\"}";
			mClient.dispatchMoreTvPlayerControlCommand(cmd);
		}
	}
}
