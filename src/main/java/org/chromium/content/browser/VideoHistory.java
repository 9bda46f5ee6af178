/*
 * Thin wrapper that passes each video history call straight to the shared VideoHistoryDBOperation
 * instance, where the JSON going in and out is handled.
 */
package org.chromium.content.browser;

import android.content.Context;

public class VideoHistory {
	private VideoHistoryDBOperation mVhdbo;

	public VideoHistory(Context context){
		mVhdbo = VideoHistoryDBOperation.getInstance(context);
	}

	public String getAllVideoList(){
		return mVhdbo.getAllVideoHistory();
	}
	
	public void savePlayedVideo(String video_info_json){
		mVhdbo.saveInfos(video_info_json);
	}
	public void emptyVideoHistoryList(){
		mVhdbo.emptyVideoHistoryList();
	}
	
	public void removeItem(String sid){
		mVhdbo.removeItem(sid);
	}
}
