/*
 * Minimal sender pin on pair id "S_Pn". It logs every incoming message and disconnect, and on each
 * connection it sends one fixed test string through sendMessageToReceiver.
 */
package org.chromium.content.browser;

import android.content.Context;
import android.util.Log;

import com.seldanix.service_phone.CastLinkerSenderPin;

public class SampleSenderPin extends CastLinkerSenderPin
{
	private static final String TAG = "SampleSenderPin";
	private Context mContext;
	
	// unique socket pair id
	private static final String mSocketPairId = "S_Pn";
	
	public SampleSenderPin(Context context)
	{
		super(context, mSocketPairId);
		this.mContext = context;
	}
	
	@Override
	protected void onMessage(String hot_msg) 
	{
		Log.i(TAG, "onMessage msg=" + hot_msg);
	}

	@Override
	protected void onConnected() 
	{
		Log.i(TAG, "onConnected");
		// Sent from the connect callback, so the string goes out once for each connection that is
		// established.
		sendMessageToReceiver("SampleSenderPin test pin when connected");
	}

	@Override
	protected void onDisconnect() 
	{
		Log.i(TAG, "onDisconnect");
	}

}
