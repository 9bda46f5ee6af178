/*
 * Receiving end of a cookie exchange that uses two links: string messages through a shared
 * CastLinkerSocketDReceiver under pair id "DCoKi", and raw bytes through a SocketServer started in
 * the constructor. When a sender comes online, a retrying task sends it the server's port in an
 * ":INT:request" message so it can open the byte link. CookieStorage drives the transfer: its
 * outgoing messages get an ":EXT:" prefix for the sender's router, its bytes go to the connected
 * byte client, and incoming bytes are fed back into it. When a receive finishes, the page is told
 * through JavaScript on the handler's thread.
 */
package org.chromium.content.browser;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.seldanix.process_utils.wifi_hotpot.Global;
import cn.seldanix.process_utils.wifi_hotpot.SocketServer;

import org.chromium.net.CookiePort;

public class RemoteCookieDReceiver implements CastLinkerSocketDReceiver.MessageListener, CookiePort.CookieChannel,
	CookieStorage.CookieStorageDelegate{

	// Log tag
	private static final String TAG = "RemoteCookieDReceiver";
	
	// Constance values
	private static final String mSocketPairId = "DCoKi";
	public static final int BYTES_SOCKET_CONNECT_PORT = 10713;
	
    // Values
    private Context mContext                      = null;
    private CastLinkerSocketDReceiver mCastLinkerSocketDReceiver = null;
    private CookieStorage mCookieStorage = null;
    private Handler mMainThreadHandler = null;
    private ContentViewProxy mContentViewProxy = null;
    
    private boolean mSenderConnected = false;
	/**
	 * Counts retries of the port notification; it is reset whenever a sender comes online.
	 */
	private int mTryTimes = 0;
    
    // Constructor
    public RemoteCookieDReceiver(Context context, CastLinkerSocketDReceiver server_port) {
        mContext        = context;
        mCastLinkerSocketDReceiver = server_port;
        mCastLinkerSocketDReceiver.AddListener(mSocketPairId, this);
        
        mCookieStorage = new CookieStorage(this);
        
        // Bound to the constructing thread's looper; receive-done work is moved here from the
        // storage callback.
        mMainThreadHandler = new Handler() {
        	@Override
        	public void handleMessage(Message msg) {
        		switch(msg.what) {
        			case MSG_ID_OnReceiveDone:
        				onReceiveDone_inMain();
        				
        				break;
        			default:
        				break;
        		}// end switch()
        		
        		return;
        	}
        };// end mMainThreadHandler
        
        // Started here so the port can be sent as soon as a sender comes online; the notifier
        // retries while getPort() still reads 0.
        startBytesSocketServer();
        
        return;
    }// end Constructor()

    //////////////////////////////////
    // MessageListener override.
	@Override
	public boolean handlerHotMsgThread(String msg) {
		return false;
	}
	
	@Override
	public void handlerHotMsg(String msg) {
		// Messages from the sender arrive without the ":EXT:" prefix and go straight to
		// CookieStorage.
		mCookieStorage.onMessage(msg);
		return;
	}

	@Override
	public void handlerClientOnline(int clientId) {	
		Log.i(TAG, "handlerClientOnline");
		
		mSenderConnected = true;
		
		// Reset try times.
		// In case of multiple transfer request.
		mTryTimes = 0;
		// Removing first keeps at most one notifier chain pending when senders come online
		// repeatedly.
		mMainThreadHandler.removeCallbacks(mNotifySenderToConnect);
		mMainThreadHandler.post(mNotifySenderToConnect);
		
		return;
	}
	
	@Override
	public void handlerClientOffline(int clientId) {
		Log.i(TAG, "handlerClientOffline");
		
		mSenderConnected = false;
		
		return;
	}
	// end MessageListener override.
	/////////////////////////////
	
	/////////////////////////////
	// CookieChannel override
	@Override
	public void sendRawData(byte[] cookie_raw_data, int cookie_raw_data_size) {
		mCookieStorage.prepareToSend(cookie_raw_data, cookie_raw_data_size);
	}

	@Override
	public byte[] getArrivedRawData() {
		return mCookieStorage.getCookieData();
	}
	// end CookieChannel override
	///////////////////////////////
	
	////////////////////////////////
	// CookieStorageDelegate implementation
	@Override
	public void onPreparedToSend(String msg_to_remote) {
		// The ":EXT:" prefix makes the sender's handlerHotMsg route this message to its own
		// CookieStorage.
		mCastLinkerSocketDReceiver.SendMsg(mSocketPairId, RemoteCookieDSender.CMD_prefix_external + 
				msg_to_remote);
	}

	@Override
	public void transferCookie(byte[] cookie_raw_data) {
		// Sends to the byte client recorded by the server listener below; that id is -1 while no
		// byte client is connected.
		mBytesSocketServer.sendBytesMsgToClient(mBytesSocketClientId, cookie_raw_data);
	}

	@Override
	public void onTransferDone() {
		Log.i(TAG, "onTransferDone(): ");
	}

	@Override
	public void onIncomeData(String msg_to_remote) {
		mCastLinkerSocketDReceiver.SendMsg(mSocketPairId, RemoteCookieDSender.CMD_prefix_external + 
				msg_to_remote);
	}

	@Override
	public void onReceiveDone(String mst_to_remote) {
		mCastLinkerSocketDReceiver.SendMsg(mSocketPairId, RemoteCookieDSender.CMD_prefix_external + 
				mst_to_remote);
		
		// Notify the main thread that receiving is done.
		Message task_msg = new Message();
		task_msg.what = MSG_ID_OnReceiveDone;
		
		mMainThreadHandler.sendMessage(task_msg);
	}
	// end CookieStorageDelegate implementation
	////////////////////////////////////////////

    public void SetContentViewProxy(ContentViewProxy content_view_proxy) {
		mContentViewProxy = content_view_proxy;
		
		return;
    }
    
    ///////////////////////////////////////
    // Private values        
    private SocketServer mBytesSocketServer = null;
    /**
     * -1 means no byte client; the server listener sets it on connect and clears it on disconnect.
     */
    private int mBytesSocketClientId = -1;
    
    // Private functions
    private void startBytesSocketServer() {
        // Created with port argument 0; the port in use is read later through getPort(), and the
        // notifier waits while it reads 0.
        mBytesSocketServer = SocketServer.newInstance(0, new SocketServer.ServerBytesMsgListener() {
			@Override
			public void handlerInternalMsg(int clientId, String hotMsg) {
				
				Log.i(TAG, "startBytesSocketServer(): msg=" + hotMsg);
				

	        	if(hotMsg.equals(Global.INT_SERVER_SUCCESS)){// 初始化成功
	        		
	        		Log.i(TAG, "startBytesSocketServer(): init success");
	        		
	        	}
			}

			@Override
			public void handlerBytesMsg(int clientId, byte[] bytesMsg, int size) {
				/*
				 Throw received bytes msg into InputStream
				*/
				mCookieStorage.putReceiveBytes(bytesMsg, size);
				
				return;
			}

			@Override
			public void handlerErorMsg(String errorMsg) {
				Log.e(TAG, "startBytesSocketServer() init failed errMsg=" + errorMsg);
			}

			@Override
			public void handlerClientOnline(int clientId) {
				mBytesSocketClientId = clientId;
			}

			@Override
			public void handlerClientOffline(int clientId) {
				mBytesSocketClientId = -1;
			}
        	
        });
        mBytesSocketServer.beginListen();
        
        return;
    }
    
    private Runnable mNotifySenderToConnect = new Runnable() {
		@Override
		public void run() {
			boolean is_sent = false;
			// Sends, for example, ":INT:request45678" when the server reports port 45678; the
			// sender parses the digits after "request".
			if ((mBytesSocketServer != null) && (mBytesSocketServer.getPort() != 0)){
				mCastLinkerSocketDReceiver.SendMsg(mSocketPairId, 
						RemoteCookieDSender.CMD_prefix_internal + 
						RemoteCookieDSender.CMD_internal_request_connect_server + 
						mBytesSocketServer.getPort());
				is_sent = true;
			}
			
			// While the port is not ready, it retries every 300 ms as long as mTryTimes is below
			// 10. That gives the first run plus up to 10 retries, about 3 seconds in all, after
			// which nothing is sent until the next sender comes online.
			if(!is_sent) {
				// Try 10 times.
				if(mTryTimes < 10) {
					mTryTimes++;
					// try every 300 ms.
					mMainThreadHandler.postDelayed(mNotifySenderToConnect, 300);
				}
			}
		}
    };// end notify sender to connect.
    
    ////////////////////////////////////
    // Called in main thread of Activity
    static final int MSG_ID_OnReceiveDone = 1;
    private void onReceiveDone_inMain() {
    	
    	// Call javascript function in webpage
	 	if(mContentViewProxy != null) {	 		
			// Skipped when SetContentViewProxy has not been called.
			mContentViewProxy.evaluateJavaScript(
					"AppContextReciever.onCookieReceiveDone();");
	 	}
    	
		return;
    }
}// end class RemoteCookieDReceiver
