/*
 * Takes a parse result for a PlayerCmdQueue and, on success, copies the playable URL and stream
 * details into it; on failure it sets UNKNOWN_URL. It then wakes one thread waiting on the shared
 * parser lock.
 */
package com.quadarix.middleware.imps;

import android.util.Log;

import com.quadarix.middleware.IParseCallback;
import com.quadarix.middleware.beans.MediaInfo;

class PlayerCmdQueueParseCallback implements IParseCallback {
	final PlayerCmdQueue queue;
	
	PlayerCmdQueueParseCallback(PlayerCmdQueue queue){
		this.queue=queue;
	}
	
	@Override
	public void onParseEvent(int state, MediaInfo mf, int errorCode) {
		
		// The lock is the interned string literal, so it is one monitor shared with any code that
		// synchronizes on the same literal.
		synchronized("PARSER_SYNC"){

			// mf is only dereferenced when state is 0, because && short-circuits; success also
			// needs a non-empty getuInfos() and a queue that is not destroyed.
			if (state == 0 && 
					mf.getuInfos().size() > 0 && !queue.mIsDestroy){
				//解析成功
				queue.setHeadTailPoint(mf);
				queue.checkHeaders(mf);
				queue.parserUrl=queue.mPlayer.getRealPlayUrl(mf);
				queue.setBitTypesInPlayer(mf.getuInfos());
				Log.i("PlayerCmdQueue", queue.parserUrl);
			}else{
				queue.parserUrl=PlayerCmdQueue.UNKNOWN_URL;	
			}
			
			// wake the thread waiting on the parse result
			"PARSER_SYNC".notify();
		}
	}

}
