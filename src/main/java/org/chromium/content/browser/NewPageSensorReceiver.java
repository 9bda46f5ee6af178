/*
 * Drives a loading cover on the receiving side and mirrors loading events to the paired sender
 * over a channel opened with pair id "NPS_". pageStartLoading shows the cover, sends the start
 * command and schedules a fallback hide after 8 seconds. pageLoadingUpdate forwards progress and
 * may hide early, and pageDoneLoading hides and sends the loaded command. The show and hide
 * helpers cancel any pending fallback. mShellLoadingCoverClient must be set before any of these
 * run.
 */
package org.chromium.content.browser;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.seldanix.service_client.CastLinkerReceiverPin;

public class NewPageSensorReceiver extends CastLinkerReceiverPin{
    private static final String TAG = "NewPageSensorReceiver";
    
    private static final String mSocketPairId = "NPS_";
    private Context mContext;
    /**
     * Bound to the constructing thread's looper; posted work and the fallback hides run there.
     */
    private Handler mHandler = new Handler();
    private long mUrlChangeTime;        // 页面开始加载的时间
    private boolean mLoading = false;   // 是否已经开始加载标示
    /**
     * Compared with whole percent in pageLoadingUpdate; the default of 100 means only full
     * progress hides early.
     */
    private int mLoadDoneLevel = 100;   // 加载完成级别
    
    private ShellLoadingCoverClient mShellLoadingCoverClient;
    /**
     * Fallback that hides the cover, on the TV and on the phone, when no done event arrives in
     * time. It is cancelled by the immediate show and hide helpers.
     */
    private Runnable mHideShellCoverProcess = new Runnable() {
        @Override
        public void run() {
        	mShellLoadingCoverClient.hideShellCover();
        	sendMessageToSender(NewPageSensorSender.CMD_PAGE_UNCOVER);
        }
    };

    public NewPageSensorReceiver(Context ctx) {
        // Uses the same pair id string as NewPageSensorSender.
        super(ctx, mSocketPairId);
        mContext = ctx;
    }

    @Override
    protected void onConnected() {
        Log.i(TAG, "onConnected");
    }

    @Override
    protected void onDisconnect() {
        Log.i(TAG, "onDisconnect");
    }

    @Override
    protected void onMessage(String hot_msg) {
        Log.i(TAG, "onMessage msg=" + hot_msg);
    }
    
    @JavascriptInterface
    public void startWaitingForTvLoadDone(int load_done_level) {
    	// The level is stored right away, but the state change is posted so that mLoading and the
    	// cover are changed on the handler's thread.
    	mLoadDoneLevel = load_done_level;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
		    	Log.i(TAG, "startWaitingForTvLoadDone():" + System.currentTimeMillis());
		        mLoading = true;
		        immediaShowShellCover();
			}
		});
    }

    public void SetShellLoadingCoverClient(ShellLoadingCoverClient control_client) {
    	mShellLoadingCoverClient = control_client;
    }
    
    public void pageStartLoading() {
        mUrlChangeTime = System.currentTimeMillis();
        immediaShowShellCover();
        sendMessageToSender(NewPageSensorSender.CMD_PAGE_START_LOAD);
        // Fallback: if nothing hides the cover within 8000 ms, the runnable hides it and tells the
        // sender to uncover. mLoading is not set here.
        mHandler.postDelayed(mHideShellCoverProcess, 8000);
    }
    
    public void pageLoadingUpdate(double progress) {
        if (!mLoading) {
        	// Before loading is flagged, progress counts only if it is under 60% and within 1500
        	// ms of the URL change; e.g. 0.3 at 800 ms sets mLoading, while 0.7, or any value
        	// after 1500 ms, is dropped.
        	if ( !(progress * 100 < 60) || (System.currentTimeMillis() - mUrlChangeTime) >= 1500) {
        		return;
    		}
        	mLoading = true;
	    	Log.i(TAG, "pageStartLoading():" + System.currentTimeMillis());
        }
    	// Progress goes out on a 0 to 10000 scale, e.g. 0.85 becomes 8500; the sender divides by
    	// 100 to compare it with its level.
    	mShellLoadingCoverClient.setLoadingProgress((int)(progress * 10000));
    	sendMessageToSender(NewPageSensorSender.CMD_PAGE_UPDATE_PROGRESS + (int)(progress * 10000));
        if ((int)(progress * 100) >= 85) {
            // At 85% or more another fallback hide is posted 3 seconds out; removeCallbacks in the
            // helpers clears every pending copy.
            mHandler.postDelayed(mHideShellCoverProcess, 3000);
        }
        // With level 100 this needs progress 1.0; a lower level hides earlier.
        if ((int)(progress * 100) >= mLoadDoneLevel) {
        	immediaHideShellCover();
        }
    }
    
    public void pageDoneLoading() {
        // Only resets the flag and logs; the cover is hidden in either case.
        if (mLoading) {
            mLoading = false;
            Log.i(TAG, "onPageLoadDone():" + System.currentTimeMillis());
        }
        immediaHideShellCover();
        sendMessageToSender(NewPageSensorSender.CMD_PAGE_LOADED);
    }
    
    private void immediaShowShellCover() {
    	mHandler.removeCallbacks(mHideShellCoverProcess);
    	mShellLoadingCoverClient.showShellCover();
    }
    
    private void immediaHideShellCover() {
    	mHandler.removeCallbacks(mHideShellCoverProcess);
    	mShellLoadingCoverClient.hideShellCover();
    }
}
