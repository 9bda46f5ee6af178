/*
 * Drives a remote device over a paired control channel plus a separate byte socket, asking for the
 * remote app list, app icons and device info, and launching remote apps. Requests go out as tagged
 * strings through sendMessageToReceiver. Replies come back through onMessage, which routes them by
 * tag to the stored ResultListener, to the device-info parser, or to ImageStorage. When the remote
 * asks for a connection, a SocketClient is opened to the port it names, and its raw bytes are fed
 * into ImageStorage, whose callbacks report completion back here. Only one listener is kept per
 * request kind, so a later request replaces the earlier callback.
 */
package org.chromium.content.browser;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import cn.seldanix.process_utils.wifi_hotpot.Global;
import cn.seldanix.process_utils.wifi_hotpot.SocketClient;

import com.seldanix.service_phone.CastLinkerSenderPin;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageManagerSender extends CastLinkerSenderPin implements
																 ImageStorage.ImageStorageDelegate{
	// Log tag
	private static final String TAG = "PackageManagerSender";
	
	// Constant values
	private static final String mSocketPairId = "PMS_";
	
	// Constant values
	public static final String MSG_REQUEST_CONNECT_SERVER = "requestConnect";
	/**
	 * Incoming control messages start with one of these tags. The accept tag must match the whole
	 * message; the others are prefixes followed by their payload (JSON, a port number or a reason
	 * code).
	 */
	public static final String MSG_DEVICE_INFO_UPDATED = "DevInfoUpdate";
	public static final String MSG_APPS_LIST_UPDATED = "ListUpdate";
	public static final String MSG_ICON_REQUEST_ACCEPTED = "IR_A";
	public static final String MSG_ICON_REQUEST_REJECTED = "IR_R";
	
	// Constant values on reject reason
	public static final int REJECTED_REASON_UNKNOWN = 1;
	/**
	 * Evaluates to 2; a rejection message "IR_R2" is parsed into this value.
	 */
	public static final int REJECTED_REASON_APK_NO_EXSIT = REJECTED_REASON_UNKNOWN + 1;
	
	// Value
	private Context mContext = null;
	private ImageStorage mImageStorage = null;
	private Handler mMainThreadHandler = null;
	
	// Values
	private int mBytesConnectToken = 1; // Start from 1
	/**
	 * Byte link to the remote. It is created when the remote sends a connect request and closed on
	 * disconnect or before a new one is opened.
	 */
	private SocketClient mBytesSocketClient = null;
	/**
	 * Starts with every field "UNKNOWN" and is filled in place by updateDeviceInfo, so a reference
	 * handed out earlier sees later updates.
	 */
	private DeviceInfo mTvDeviceInfo = new DeviceInfo();
	/**
	 * Keyed by request tag, so each request kind has at most one listener; a newer call of the
	 * same kind overwrites the older one.
	 */
	private HashMap<String, ResultListener> mResultListeners = 
			new HashMap<String, ResultListener>();
	/**
	 * Set when the remote accepts an icon request and cleared by the next onReceiveDone, so only
	 * that completion fires OnIconBitmapReceived.
	 */
	private boolean mIconStartReceiving = false;
	
	// Constructor
    public PackageManagerSender(Context context) {
        super(context, mSocketPairId);
        
        mContext = context;
        mImageStorage = new ImageStorage(this);
        // The Handler binds to the looper of the constructing thread; the icon-received callback
        // is posted through it.
        mMainThreadHandler = new Handler();
        
        return;
    }
    
    @Override
    protected void onConnected() {
    	Log.i(TAG, "onConnected");
    	
    	return;
    }// end onConnected
    
    @Override
    protected void onDisconnect() {
    	Log.i(TAG, "onDisconnect");
    	
    	// The byte socket is kept only as long as the control connection.
    	closeBytesSocketClient();
    	
    	return;
    }// end onDisconnect
    
    @Override
    protected void onMessage(String msg) {
    	Log.i(TAG, "onMessage msg=" + msg);
    	
        // Accept must equal the whole message, while the other branches test prefixes. No tag is a
        // prefix of another, so branch order does not change which branch matches.
        if(msg.equals(MSG_ICON_REQUEST_ACCEPTED)) {
        	mIconStartReceiving = true;
        } else if(msg.indexOf(MSG_ICON_REQUEST_REJECTED) == 0) {
        	try {
        		// The reason code follows the tag: "IR_R1" gives 1 (unknown) and "IR_R2" gives 2
        		// (package missing). A non-numeric suffix is only logged, and no listener is
        		// called.
        		int reject_reason = Integer.parseInt(msg.substring(MSG_ICON_REQUEST_REJECTED.length()));
        		ResultListener listener = mResultListeners.get(ICON_REQUEST_CALLBACK_KEY);
        		if(listener != null) {
        			listener.OnIconRequestRejected(reject_reason);
        		}
        	} catch(NumberFormatException e) {
        		Log.e(TAG, "handlerHotMsg(): NumberFormatException of MSG_ICON_REQUEST_REJECTED");
        	}
        } else if(msg.indexOf(MSG_APPS_LIST_UPDATED) == 0) {
        	ResultListener listener = mResultListeners.get(QUERY_APPS_CALLBACK_KEY);
        	if(listener != null) {
        		// Passes the rest of the message, e.g. the JSON after "ListUpdate", on the thread
        		// that delivered onMessage, not through the main-thread handler.
        		listener.OnAppsListUpdated(msg.substring(MSG_APPS_LIST_UPDATED.length()));
        	}
        } else if(msg.indexOf(MSG_DEVICE_INFO_UPDATED) == 0) {
        	updateDeviceInfo(msg.substring(MSG_DEVICE_INFO_UPDATED.length()));
        } else if(msg.indexOf(MSG_REQUEST_CONNECT_SERVER) == 0){
            // For example, "requestConnect10713" opens the byte socket to port 10713 on the
            // address given by the base class.
            setupBytesSocketClient(Integer.parseInt(msg.substring(MSG_REQUEST_CONNECT_SERVER.length())));
        } else {
			// Any message without a known tag is treated as part of the image-transfer exchange
			// and handed to ImageStorage.
			mImageStorage.onMessage(msg);
        } 
    	
    	return;    	
    }// end onMessage

    //////////////////////////////
    // ImageStorageDelegate override.
	@Override
	public void onPreparedToSend(String msg_to_remote) {
	}

	@Override
	public void transferImage(byte[] bitmap_raw_data) {
	}

	@Override
	public void onTransferDone() {
		Log.i(TAG, "onTransferDone(): ");
	}

	@Override
	public void onIncomeData(String msg_to_remote) {
		sendMessageToReceiver(msg_to_remote);
	}

	@Override
	public void onReceiveDone(String msg_to_remote) {
		// Answers the remote first, then reports locally.
		sendMessageToReceiver(msg_to_remote);
		
		if(mIconStartReceiving) {
			mIconStartReceiving = false;
			
			// Unlike the reject and list callbacks, which run on the onMessage thread, this one is
			// posted to the main-thread handler. The listener is looked up only when the post
			// runs, so a RequestIcon made in between receives this callback.
			mMainThreadHandler.post(new Runnable() {
				@Override
				public void run() {
	        		ResultListener listener = mResultListeners.get(ICON_REQUEST_CALLBACK_KEY);
	        		if(listener != null) {
	        			listener.OnIconBitmapReceived();
	        		}
				}
			});
		}
	}
	// end ImageStorageDelegate override
	///////////////////////////////////
    

	/////////////////////////
	@JavascriptInterface
	public void LaunchRemoteApp_JS(String apk_package_name) {
		LaunchRemoteApp(apk_package_name);
	}
	/////////////////////////
	
	private static final String ICON_REQUEST_CALLBACK_KEY = "IconR::";
	private static final String QUERY_APPS_CALLBACK_KEY = "QueryAppsList::";
    /**
     * Stores the listener before sending, so a quick reply already finds it. The wire form is
     * "IconR::" plus the package name; the remote answers with IR_A followed by bytes, or with
     * IR_R plus a reason.
     */
    public void RequestIcon(String package_name, ResultListener result_listener) {
		mResultListeners.put(ICON_REQUEST_CALLBACK_KEY, result_listener);
    	sendMessageToReceiver(ICON_REQUEST_CALLBACK_KEY + package_name);
    	
    	return;
    }
    
    /**
     * Sends only the tag "QueryAppsList::"; the reply arrives as "ListUpdate" followed by JSON.
     */
    public void QueryAppsList(ResultListener result_listener) {
		mResultListeners.put(QUERY_APPS_CALLBACK_KEY, result_listener);
    	sendMessageToReceiver(QUERY_APPS_CALLBACK_KEY);
    	
    	return;
    }
    
    public void LaunchRemoteApp(String apk_package_name) {
    	// Fire-and-forget: no listener is registered and no reply is handled.
    	sendMessageToReceiver("LaunchApp::" + apk_package_name);
    	return;
    }
    
    public DeviceInfo GetTvDeviceInfo() {
    	return mTvDeviceInfo;
    } 
    
    /**
     * Meant to be read after OnIconBitmapReceived; returns what ImageStorage assembled from the
     * byte socket.
     */
    public byte[] GetAppIconData() {
    	return mImageStorage.getImageBitmapData();
    }
    
    public interface ResultListener {
    	public void OnAppsListUpdated(String apps_list_json);
    	public void OnIconRequestRejected(int reject_reason);
    	public void OnIconBitmapReceived();
    }
    
	public class DeviceInfo {
		public String MANUFACTURER = "UNKNOWN";
		public String MODEL = "UNKNOWN";
		public String PRODUCT = "UNKNOWN";
		public String BRAND = "UNKNOWN";
		public String DEVICE = "UNKNOWN";
	}
	
	// Connect socket data related
    // Private functions
    private void setupBytesSocketClient(int data_client_port) {
    	// Closes any existing link first, so only one byte socket is open at a time.
    	if(mBytesSocketClient != null) {
    		closeBytesSocketClient();
    	}
    	
    	// The token starts at 1, so the first link gets 2, and each new link hands a fresh value
    	// to its listener.
    	mBytesConnectToken++;
    	Log.i(TAG, "setupBytesSocket token=" + mBytesConnectToken);
    	MsgListener socket_listener = new MsgListener(mBytesConnectToken);
    	mBytesSocketClient = SocketClient.newInstance(getTvIp(), 
    			data_client_port, socket_listener);
    	mBytesSocketClient.connectServer();
    	
    	return;
    }

    /**
     * Does nothing when no link exists, so it may run again after the link is gone.
     */
    private void closeBytesSocketClient() {
		if(mBytesSocketClient != null) {
			mBytesSocketClient.stopAcceptMessage();
			mBytesSocketClient.clearClient();
			mBytesSocketClient = null;
		}
		
		return;
    }
	
    ////////////////////////////
    // TCP call back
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
        	// Raw chunks from the byte socket are passed to ImageStorage in arrival order.
        	mImageStorage.putReceiveBytes(bytesMsg, size);
        	
        	return;
        }

		@Override
		public void handlerErorMsg(String errorMsg) {
			Log.e(TAG, "MsgListener.handlerErorMsg() failed errMsg=" + errorMsg);
			
			return;
		}
		// end TCP call back
		//////////////////////
    }// end class MsgListener
    
    
    ///////////////////////////
    private void updateDeviceInfo(String device_info_json) {
		// The org.json getString throws when a key is missing. Fields are assigned in order, so if
		// "BRAND" is missing, MANUFACTURER, MODEL and PRODUCT take the new values while BRAND and
		// DEVICE keep their old ones.
		try {
			JSONObject device_info = new JSONObject(device_info_json);
			mTvDeviceInfo.MANUFACTURER = device_info.getString("MANUFACTURER");
			mTvDeviceInfo.MODEL = device_info.getString("MODEL");
			mTvDeviceInfo.PRODUCT = device_info.getString("PRODUCT");
			mTvDeviceInfo.BRAND = device_info.getString("BRAND");
			mTvDeviceInfo.DEVICE = device_info.getString("DEVICE");
		} catch(JSONException e) {
			Log.e(TAG, "updateDeviceInfo(): JSON error");
		}
		
		return;
	}
    
}// end class PackageManagerSender
