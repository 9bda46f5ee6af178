/*
 * Sending end of the cookie exchange, paired with the receiving side through
 * CastLinkerSocketDSender under pair id "DCoKi". Control messages are routed by prefix:
 * ":INT:request<port>" opens a SocketClient to that port on the server's IP, and ":EXT:" messages
 * go to CookieStorage, which also sends replies and pushes cookie bytes through the socket client.
 * Each message carries a connection token, and only the current token is accepted. The
 * JavaScript-exposed WaitCookieTransferDone blocks its caller and polls until the storage reports
 * the outgoing transfer done, while the main-thread handler locks touch and shows a waiting
 * animation.
 */
package org.chromium.content.browser;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import cn.seldanix.process_utils.wifi_hotpot.Global;
import cn.seldanix.process_utils.wifi_hotpot.SocketClient;

import com.seldanix.service_phone.CastLinkerSocketDSender;

import org.chromium.net.CookiePort;

public class RemoteCookieDSender implements CastLinkerSocketDSender.FeedbackListener, CookiePort.CookieChannel,
	CookieStorage.CookieStorageDelegate {

	// Log tag
	private static final String TAG = "RemoteCookieDSender";
	
	// Constance values
	private static final String mSocketPairId = "DCoKi";
	
	// Messages prefix
	public static final String CMD_prefix_internal = ":INT:";
	public static final String CMD_prefix_external = ":EXT:";
	/**
	 * Internal command that names the receiver's byte-server port; the port digits follow it
	 * directly.
	 */
	public static final String CMD_internal_request_connect_server = "request";
	
    // Values
	private Handler mMainThreadHandler = null;
    private Context mContext                      = null;
    private CastLinkerSocketDSender mCastLinkerSocketDSender = null;
    private CookieStorage mCookieStorage = null;
    /**
     * -1 while there is no server connection, otherwise the current connection's token. Volatile
     * because the polling loop in WaitCookieTransferDone reads it while callbacks update it.
     */
    private volatile int mConnectToken = -1;
    private int mBytesConnectToken = 1;
    private ContentView mContentView = null;
    private ActivityControlClient mActivityControlClient = null;
    
    /**
     * Cleared at the start of each wait and set by onTransferDone; volatile so the polling loop
     * sees that write.
     */
    private volatile boolean mCookieTransferDone = false;
    
    // Constructor
    public RemoteCookieDSender(Context context, CastLinkerSocketDSender server_port) {
        mContext        = context;
        mCastLinkerSocketDSender = server_port;
        
        mCastLinkerSocketDSender.RegisterSender(mSocketPairId, this);
        
        mCookieStorage = new CookieStorage(this);
        
        // Bound to the constructing thread's looper; receive-done work is moved onto it.
        mMainThreadHandler = new Handler() {
        	@Override
        	public void handleMessage(Message msg) {
        		handleMainThreadMessage(msg);
        		
        		return;
        	}
        };
        
        return;
    }// end Constructor()

    ////////////////////////////////////////////
    @Override
	public void handlerHotMsg(String msg, int conn_token) {
		Log.i(TAG, "handlerHotMsg=" + msg);

		// Drops messages carrying an earlier connection's token, e.g. token 3 after a reconnect
		// that set 4.
		if (mConnectToken != conn_token) {
			Log.w(TAG, "handlerHotMsg old token found=" + conn_token + " current=" + mConnectToken);
			return;
		}

		// ":INT:request45678" becomes handlerInternalMessage("request45678"), and ":EXT:" messages
		// reach CookieStorage with the prefix removed; anything else is only logged.
		if(msg.indexOf(CMD_prefix_internal) == 0) {
			handlerInternalMessage(msg.substring(CMD_prefix_internal.length()));
		} else if(msg.indexOf(CMD_prefix_external) == 0) {
			mCookieStorage.onMessage(msg.substring(CMD_prefix_external.length()));
		} else {
			Log.e(TAG, "handlerHotMsg(): unknow messsage type message=" + msg);
		}
		
		return;
	}

	@Override
	public void onServerConnected(int conn_token) {
		Log.i(TAG, "onServerConnected token=" + conn_token);
		
		mConnectToken = conn_token;
		
		return;
	}

	@Override
	public void onServerDisconnected(int conn_token) {
		Log.i(TAG, "onServerDisconnected token=" + conn_token);
		
		// Going back to -1 also ends any WaitCookieTransferDone loop at its next check; the byte
		// link is closed along with the connection.
		mConnectToken = -1;
		
		closeBytesSocketClient();
		
		return;
	}
	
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
		// Sent without the ":EXT:" prefix, because the receiver feeds these straight to its
		// CookieStorage.
		mCastLinkerSocketDSender.SendMsg(mSocketPairId, msg_to_remote);
	}

	@Override
	public void transferCookie(byte[] cookie_raw_data) {
        // Relies on the byte link opened by an earlier ":INT:request" message; mSocketClient is
        // null until then.
        mSocketClient.sendBytesMsg(cookie_raw_data);
	}

	@Override
	public void onTransferDone() {
		Log.i(TAG, "onTransferDone(): ");
		
		mCookieTransferDone = true;
	}

	@Override
	public void onIncomeData(String msg_to_remote) {
		mCastLinkerSocketDSender.SendMsg(mSocketPairId, msg_to_remote);
	}

	@Override
	public void onReceiveDone(String msg_to_remote) {
		mCastLinkerSocketDSender.SendMsg(mSocketPairId, msg_to_remote);
		
		// Notify the main thread that receiving is done.
		Message task_msg = new Message();
		task_msg.what = MSG_ID_OnReceiveDone;
		
		mMainThreadHandler.sendMessage(task_msg);
	}
	// end CookieStorageDelegate implementation
	////////////////////////////////////////////

	/////////////////////////
	@JavascriptInterface
	public boolean WaitCookieTransferDone() {
		boolean is_transfer_done = false;

		// With no connection it returns false at once and leaves the UI alone.
		if (mConnectToken >= 0) {
			// Cleared before waiting so that a completion from an earlier transfer does not end
			// this wait.
			mCookieTransferDone = false;

			// Posted rather than called, so the UI work runs on the handler's thread;
			// SetActivityControlClient must have been called first.
			mMainThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					// Lock touch event at first.
					mActivityControlClient.lockTouch();
					mActivityControlClient.showWaitingAnimation();
				}
			});
				
			// Wait 5 seconds most
			int check_cnt = 0;
			// Polls every 50 ms and stops once check_cnt exceeds 100, i.e. after 101 sleeps or
			// about 5.05 s. It also stops as soon as the connection drops.
			while((!mCookieTransferDone) && (mConnectToken >= 0)) {
				SystemClock.sleep(50);
				
				check_cnt++;
				if(check_cnt > 100) {
					break;
				}
			}
			
			// The unlock is posted whether the wait succeeded, timed out or lost the connection.
			mMainThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					// Unlock touch event.
					mActivityControlClient.unlockTouch();
					mActivityControlClient.hideWaitingAnimation();
				}
			});
			
			// Reports false after a timeout or a disconnect.
			is_transfer_done = mCookieTransferDone;
		}

		return is_transfer_done;
	}
	/////////////////////////

    public void SetActivityControlClient(ActivityControlClient control_client) {
		mActivityControlClient = control_client;
		
		return;
    }
    
    public void SetContentView(ContentView content_view) {
		mContentView = content_view;
		
		return;
    }
    
    public boolean IsConnected() {
    	return (mConnectToken != -1);
    }
    
    ///////////////////////////////////////
    // Private values
	private SocketClient mSocketClient = null;
    
    // Private functions
    static final int MSG_ID_OnReceiveDone = 1;
    private void handleMainThreadMessage(Message handler_msg) {
		switch(handler_msg.what) {
			case MSG_ID_OnReceiveDone:
				onReceiveDone_inMain();
				
				break;
			default:
				break;
		}// end switch()
    	
    	return;
    }// end handleMainThreadMessage
    
    private void onReceiveDone_inMain() {
    	
    	// Call javascript function in webpage
	 	if(mContentView != null) {	 		
			mContentView.evaluateJavaScript(
					"appcontext_.onCookieReceiveDone();");
	 	}
    	
		return;
    }
    
    /**
     * Replaces any existing link, taking the address from the control channel's server and the
     * port from the request; the first link gets token 2.
     */
    private void setupBytesSocketClient(int d_socket_port) {
    	if(mSocketClient != null) {
    		closeBytesSocketClient();
    	}
    	
    	mBytesConnectToken++;
    	Log.d(TAG, "setupBytesSocket token=" + mBytesConnectToken);
    	MsgListener socket_listener = new MsgListener(mBytesConnectToken);
    	mSocketClient = SocketClient.newInstance(mCastLinkerSocketDSender.GetServerIp(), 
    			d_socket_port, socket_listener);
    	mSocketClient.connectServer();
    	
    	return;
    }

    /**
     * Does nothing when no link exists.
     */
    private void closeBytesSocketClient() {
		if(mSocketClient != null) {
			mSocketClient.stopAcceptMessage();
			mSocketClient.clearClient();
			mSocketClient = null;
		}
		
		return;
    }
	
    private void handlerInternalMessage(String message) {
		if(message.indexOf(CMD_internal_request_connect_server) == 0) {
			
            // For example, "request45678" parses to port 45678.
            setupBytesSocketClient(Integer.parseInt(message.substring(CMD_internal_request_connect_server.length())));
			
			return;
		}// end if request connect server
		else {
			Log.e(TAG, "handlerInternalMessage(): unknown internal message=" + message);
		}
    	    	
    	return;
    }
    
    ////////////////////////////
    // Bytes transfer related
    private class MsgListener implements SocketClient.ClientBytesMsgListener {
    	
    	private int mConnectToken = 1;
        
        public MsgListener(int initToken){
        	mConnectToken = initToken;
        }

        // Implementation of ClientBytesMsgListener interface.
        public void handlerInternalMsg(String hotMsg) {
        	if(hotMsg == Global.INT_CLIENT_SUCCESS){// 初始化成功
        		
        		Log.i(TAG, "MsgListener.handlerInternalMsg() init success");
        		
        	} else if(hotMsg == Global.CLIENT_CONN_STOP){// 监听服务关闭(热点断开 或者 主动调用)
        		
        		Log.i(TAG, "MsgListener.handlerInternalMsg() stopped");
        		
        	} else if(hotMsg.indexOf("IPAddress:") == 0){// 热点信息 ("IPAddress:" + ip)
        		
        		
        		
        	}
        	
        	return;
        }
        
        @Override        
        public void handlerBytesMsg(byte[] bytesMsg, int size) {
        	// Incoming bytes are handed to CookieStorage in arrival order.
        	mCookieStorage.putReceiveBytes(bytesMsg, size);
        	
        	return;
        }

		@Override
		public void handlerErorMsg(String errorMsg) {
			Log.e(TAG, "MsgListener.handlerErorMsg() failed errMsg=" + errorMsg);
			
			return;
		}
    	
    }// End class MsgListener
}// end class RemoteCookieDSender
