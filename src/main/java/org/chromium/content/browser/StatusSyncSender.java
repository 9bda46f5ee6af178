/*
 * Sender end of the "S_S_" pair. It forwards status reports into the page and pushes the page's
 * active mode to the other side. setActiveMode stores the mode under a lock and posts the send to
 * mMainThreadHandler. Sends happen only while connected, and onConnected resends any mode set
 * earlier. A "TvBrowserIsReady:" report makes it resend the mode and then notify the page script.
 * Acquiring the last-click flag sends "PhoneLastClick:", and a "TvLastClick:" report clears the
 * flag.
 */
package org.chromium.content.browser;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.seldanix.service_phone.CastLinkerSenderPin;

import org.json.JSONObject;

import java.util.concurrent.locks.ReentrantLock;

// This class is used to transfer ModeStatus parameter between ShellSide tv and user_touch phone.
public class StatusSyncSender extends CastLinkerSenderPin
{
	private static final String TAG = "StatusSyncSender";
	private Context mContext;
	private ContentView mContentView;
	
	// unique socket pair id
	private static final String mSocketPairId = "S_S_";
	
	public StatusSyncSender(Context context, ContentView content_view)
	{
		super(context, mSocketPairId);
		this.mContext = context;
		this.mContentView = content_view;
	}
	
	private boolean mIsLastClickSide = false;
	private ReentrantLock mSyncWithJsCall = new ReentrantLock();
	/**
	 * Bound to the looper of the thread that constructs this object; setActiveMode posts its send
	 * there.
	 */
	private Handler mMainThreadHandler = new Handler();
	/**
	 * UNKNOWN means no mode has been set yet, and onConnected skips the resend while it holds.
	 */
	private String mActiveMode = "UNKNOWN";
	static public final String CMD_Report_TvBrowserIsReady = "TvBrowserIsReady:";
	static public final String CMD_Report_TvLastClick      = "TvLastClick:";
	static public final String CMD_Report_ModeStatus       = "ModeStatus:";
	
	@Override
	protected void onMessage(String hot_msg) 
	{
		Log.i(TAG, "onMessage msg=" + hot_msg);
		
		// Prefix checks: for "ModeStatus:{...}", only the JSON text goes to parseServerReport.
		if (hot_msg.indexOf(CMD_Report_ModeStatus) == 0)
		{
			String mode_status_description_json = hot_msg.substring(CMD_Report_ModeStatus.length());
			parseServerReport(mode_status_description_json);
		}
		else if (hot_msg.indexOf(CMD_Report_TvBrowserIsReady) == 0)
		{
			reportTvBrowserIsReady();
		}
		else if (hot_msg.equals(CMD_Report_TvLastClick)) //last user touch has transfer from phone to tv.
		{
			mIsLastClickSide = false;
		}
	}
	
	@Override
	protected void onConnected() 
	{
		Log.i(TAG, "onConnected");
		mIsLastClickSide = false;
		if (!mActiveMode.equals("UNKNOWN"))
		{
			sendActiveModeToTvSide();
		}
	}

	@Override
	protected void onDisconnect() 
	{
		Log.i(TAG, "onDisconnect");
	}
	
	@JavascriptInterface
	public void setActiveMode(String mode)
	{
		mSyncWithJsCall.lock();
		mActiveMode = mode;
		mSyncWithJsCall.unlock();
		// The send runs later on the handler's thread and reads mActiveMode again, so it sends
		// whatever mode is newest at that moment.
		mMainThreadHandler.post(new Runnable(){
			public void run()
			{
				sendActiveModeToTvSide();
			}
		});
	}
	
	@JavascriptInterface
	public boolean IsLastClickSide()
	{
		return mIsLastClickSide;
	}
	
	public void AcquireLastClick()
	{
		mIsLastClickSide = true;
		this.sendMessageToReceiver(StatusSyncReceiver.CMD_Report_PhoneLastClick);
	}
	
	private void parseServerReport(String report_json_str)
	{
		// pass the report as a properly escaped JS string literal
		String jsCommand = "appcontext_.setSyncStatus(" + JSONObject.quote(report_json_str) + ");";
        mContentView.evaluateJavaScript(jsCommand);
	}
	
	private void reportTvBrowserIsReady()
	{
		sendActiveModeToTvSide();
		String jsCommand = "appcontext_.reportTvBrowserIsReady();";
		mContentView.evaluateJavaScript(jsCommand);
	}
	
	private void sendActiveModeToTvSide()
	{
		if (isConnected())
		{
			mSyncWithJsCall.lock();
			// Read under the same lock that setActiveMode writes with; the send itself runs
			// outside the lock.
			String cur_active_mode = mActiveMode;
			mSyncWithJsCall.unlock();
			this.sendMessageToReceiver(StatusSyncReceiver.CMD_Report_ActiveMode +  cur_active_mode);
		}
	}
}
