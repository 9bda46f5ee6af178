/*
 * Receiver end of the "S_S_" pair, the same pair id StatusSyncSender uses, exchanging
 * "Prefix:payload" strings. Incoming "ActiveMode:" text is passed into the page through the
 * ContentViewProxy, which must be set first or the mode is dropped. Page script pushes mode status
 * JSON through setModeStatus, which stores it and sends it back. Each side keeps a last-click
 * flag: AcquireLastClick sets the local flag and tells the peer, whose handler clears its own
 * flag, and a new connection clears it.
 */
package org.chromium.content.browser;

import android.content.Context;
import android.util.Log;

import com.seldanix.service_client.CastLinkerReceiverPin;

import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

// This class is used to transfer ModeStatus parameter between ShellSide tv and user_touch phone.
public class StatusSyncReceiver extends CastLinkerReceiverPin
{
	private static final String TAG = "StatusSyncReceiver";
	private Context mContext;
	private ContentViewProxy mContentViewProxy;
	
	// unique socket pair id
	private static final String mSocketPairId = "S_S_";
	
	public StatusSyncReceiver(Context context)
	{
		super(context, mSocketPairId);
		this.mContext = context;
	}
	
	/**
	 * Guards mModeStatusList, so storing the status string and sending it do not interleave.
	 */
	private ReentrantLock mModeStatusLock = new ReentrantLock();
	private boolean mIsLastClickSide = false;
	static public final String CMD_Report_ActiveMode      = "ActiveMode:";
	static public final String CMD_Report_PhoneLastClick  = "PhoneLastClick:";
	
	private String mModeStatusList = "{\"video\":\"idle\",\"page_cast\":\"idle\",\"focus\":\"video\"}";
	
	@Override
	protected void onMessage(String hot_msg) 
	{
		Log.i(TAG, "onMessage msg=" + hot_msg);
		
		// An indexOf of 0 is a prefix match, so "ActiveMode:video" yields "video".
		if (hot_msg.indexOf(CMD_Report_ActiveMode) == 0)
		{
			String active_mode = hot_msg.substring(CMD_Report_ActiveMode.length());
			setActiveMode(active_mode);
		}
		else if (hot_msg.equals(CMD_Report_PhoneLastClick)) //last user touch has transfer from tv to phone.
		{
			mIsLastClickSide = false;
		}
	}

	@Override
	protected void onConnected() 
	{
		Log.i(TAG, "onConnected");
		mIsLastClickSide = false;
	}

	@Override
	protected void onDisconnect() 
	{
		Log.i(TAG, "onDisconnect");
	}
	
	@JavascriptInterface
	public void setModeStatus(String mode_status_list_json)
	{
		Log.i(TAG, "setModeStatus=" + mode_status_list_json);
		mModeStatusLock.lock();
		// The prefix lets StatusSyncSender.onMessage route the text, so {"video":"playing"} is
		// stored as ModeStatus:{"video":"playing"}.
		mModeStatusList = "ModeStatus:" + mode_status_list_json;
		mModeStatusLock.unlock();
		reportModeStatus();
	}
	
	@JavascriptInterface
	public void reportTvBrowserIsReady()
	{
		this.sendMessageToSender(StatusSyncSender.CMD_Report_TvBrowserIsReady);
	}
	
	@JavascriptInterface
	public boolean IsLastClickSide()
	{
		return mIsLastClickSide;
	}
	
	public void setContentViewProxy(ContentViewProxy content_view_proxy)
	{
		mContentViewProxy = content_view_proxy;
	}
	
	public void AcquireLastClick()
	{
		mIsLastClickSide = true;
		this.sendMessageToSender(StatusSyncSender.CMD_Report_TvLastClick);
	}
	
	private void reportModeStatus()
	{
		mModeStatusLock.lock();
		this.sendMessageToSender(mModeStatusList);
		mModeStatusLock.unlock();
	}
	
	private void setActiveMode(String active_mode)
	{
		if (mContentViewProxy != null)
		{
			// quote() builds a JS string literal, so "video" becomes
			// AppContextReciever.setActiveMode("video"); and quotes inside the mode cannot end the
			// call early.
			mContentViewProxy.evaluateJavaScript("AppContextReciever.setActiveMode(" + JSONObject.quote(active_mode) + ");");
		}
	}
}
