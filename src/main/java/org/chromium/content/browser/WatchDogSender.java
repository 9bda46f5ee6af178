/*
 * Keeps the "WDog" connection alive and drops it when the receiver goes silent. While connected, a
 * background HandlerThread sends "Ping" every three seconds. Each incoming message restarts a
 * 30-second timer on mHandler, and if the timer fires it calls Disconnect on the given socket
 * sender. The first message arms the timer, not connecting, and onDisconnect stops both the ping
 * loop and the timer.
 */
package org.chromium.content.browser;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;

import com.seldanix.service_phone.CastLinkerSenderPin;
import com.seldanix.service_phone.CastLinkerSocketSender;

public class WatchDogSender extends CastLinkerSenderPin 
{
	private static final String TAG = "WatchDogSender";
	
	private static final String mSocketPairId = "WDog";
	
	private static final int TIME_OUT_MS = 30000;
	private Context mContext;
	private CastLinkerSocketSender mCastLinkerSocketSender;
	private Handler mHandler = new Handler();
	private DelayedCloseConnection mDelayedCloseConnection;
	private HandlerThread mTimerThread;
	/**
	 * Generation counter: each start or stop bumps it, and a ping loop runs only while the value
	 * it captured is current. It is volatile so the loop sees the change.
	 */
	private volatile int mTimerToken = 1;
	private Handler mTimerHandler;
	
	public WatchDogSender(Context context, CastLinkerSocketSender castlinker_sender)
	{
		super(context, mSocketPairId);
		mContext = context;
		mCastLinkerSocketSender = castlinker_sender;
		mDelayedCloseConnection = new DelayedCloseConnection();
		
		mTimerThread = new HandlerThread("WatchDogSender_timer_thread");
		mTimerThread.start();
		mTimerHandler = new Handler(mTimerThread.getLooper());
	}
	
	
	@Override
	protected void onConnected() 
	{
		Log.i(TAG, "onConnected");
		startPingTimer();
	}

	@Override
	protected void onDisconnect() 
	{
		Log.i(TAG, "onDisconnect");
		stopPingTimer();
		stopWatchDog();
	}

	@Override
	protected void onMessage(String hot_msg) 
	{
		Log.i(TAG, "onMessage msg=" + hot_msg);
		parseReceiverSiteMessage(hot_msg);
	}
	
	private void parseReceiverSiteMessage(String hot_message)
	{
		resetWatchDog();
	}
	
	private class DelayedCloseConnection implements Runnable
	{
		public void run()
		{
			Log.w(TAG, "watchDog timeout, will do disconnect");
			mCastLinkerSocketSender.Disconnect();
		}
	};

	private void resetWatchDog()
	{
		// Removing first keeps at most one timeout pending, so the 30 s countdown restarts from
		// the latest message.
		mHandler.removeCallbacks(mDelayedCloseConnection);
		mHandler.postDelayed(mDelayedCloseConnection, TIME_OUT_MS);
	}
	
	private void stopWatchDog()
	{
		mHandler.removeCallbacks(mDelayedCloseConnection);
	}
	
	private void startPingTimer()
	{
		mTimerToken++;
		mTimerHandler.post(new Runnable(){
			public void run()
			{
				int times_cnt = 0;
				int current_token = mTimerToken;
				// For example, start makes the token 2 and this loop captures it; stop makes it 3,
				// and the loop exits after its current one-second sleep.
				while (current_token == mTimerToken)
				{
					if (times_cnt == 0) //1s * 3 = 3s
					{
						sendMessageToReceiver("Ping");
					}
					SystemClock.sleep(1000);
					times_cnt = (times_cnt + 1) % 3;
				}
			}
		});
	}
	
	private void stopPingTimer()
	{
		mTimerToken++;
	}
}
