/*
 * Runs on the sending side of the same channel and shows or hides a loading cover according to the
 * receiver's messages. onMessage dispatches the start, loaded, progress and uncover commands:
 * start shows the cover, and each of the others can end the wait, as can a disconnect.
 * mWaitingForTvDone makes show and hide act only when the state changes, so repeated starts or
 * ends are ignored. JavaScript can also begin or stop waiting; those calls are posted to mHandler.
 */
package org.chromium.content.browser;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.seldanix.service_phone.CastLinkerSenderPin;

/**
 * 
 * 用于检测传屏过程中的页面加载完成情况
 */
public class NewPageSensorSender extends CastLinkerSenderPin{
    private static final String TAG = "NewPageSensorSender";
    
    public static final String CMD_PAGE_START_LOAD = "PageStartLoad";
    public static final String CMD_PAGE_UNCOVER = "UnCover";
    public static final String CMD_PAGE_LOADED = "PageLoaded";
    public static final String CMD_PAGE_UPDATE_PROGRESS = "PageProgress";
    private static final String mSocketPairId = "NPS_";
    private Context mContext;
    private int mConnectToken = -1;
    private boolean mWaitingForTvDone = false;   // 是否正在等待TV端加载完成
    private int mLoadDoneLevel = 100;           // 加载完成级别
    private Handler mHandler = new Handler();
    
    private ShellLoadingCoverClient mShellLoadingCoverClient;
    
    public NewPageSensorSender(Context ctx) {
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
        endWaiting();
    }

    @Override
    protected void onMessage(String hot_msg) {
        Log.d(TAG, "onMessage msg=" + hot_msg);
        // Fixed commands need an exact match; progress is matched by prefix because its value
        // follows the text, e.g. "PageProgress8500".
        if (hot_msg.equals(CMD_PAGE_START_LOAD)) {
            startWaiting();
        } else if (hot_msg.equals(CMD_PAGE_LOADED)) {
            endWaiting();
        } else if (hot_msg.indexOf(CMD_PAGE_UPDATE_PROGRESS) == 0) {
            // Passes only the digits after the prefix, e.g. "8500".
            onLoadProgressUpdate(hot_msg.substring(CMD_PAGE_UPDATE_PROGRESS.length()));
        } else if (hot_msg.equals(CMD_PAGE_UNCOVER)) {
            onTvSideUncover();
        }
    }
    
    @JavascriptInterface
    public void startWaitingForTvLoadDone(int load_done_level) {
    	mLoadDoneLevel = load_done_level;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
		    	startWaiting();
			}
		});
    }
    
    @JavascriptInterface
    public void stopWaitingForLoadDone() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
		    	endWaiting();
			}
		});
    }
    
    public void SetShellLoadingCoverClient(ShellLoadingCoverClient control_client) {
    	mShellLoadingCoverClient = control_client;
    }
    
    private void startWaiting() {
        if (!mWaitingForTvDone) {
            Log.i(TAG, "lock in "+System.currentTimeMillis());
            mWaitingForTvDone = true;
            // The cover client must be set before the first message or JavaScript call arrives.
            mShellLoadingCoverClient.showShellCover();
        }
    }
    
    private void endWaiting() {
        if (mWaitingForTvDone) {
            Log.i(TAG, "endWaiting(): unlock in "+System.currentTimeMillis());
            mWaitingForTvDone = false;
            mShellLoadingCoverClient.hideShellCover();
        }
    }
    
    private void onLoadProgressUpdate(String progress) {
    	// The value is on the receiver's 0 to 10000 scale; a non-numeric suffix makes parseInt
    	// throw NumberFormatException.
    	mShellLoadingCoverClient.setLoadingProgress(Integer.parseInt(progress));
        // Dividing by 100 gives whole percent: 8500 becomes 85, which ends the wait when the level
        // is 85 or less.
        if (mLoadDoneLevel <= (Integer.parseInt(progress) / 100)) {
            endWaiting();
        }
    }
    
    private void onTvSideUncover() {
        // Sent by the receiver's fallback timer, so this side drops its cover too.
        endWaiting();
    }
}
