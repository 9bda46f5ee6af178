/*
 * Binds to a cast linker service from either an activity or a service context, reconciles the
 * local SDK dex with the service's copy by version code and MD5, then starts the dynamically
 * loaded bridge and forwards calls to it through SeldaNixTvBridgeProxy. The constructor registers
 * the client in a process-wide map and posts a bind to the main thread after 500 ms; the bind
 * runnable re-posts itself every second while no service is connected. onServiceConnected runs the
 * dex sync, which either kills and rebinds the service or starts the bridge. The proxy is handed
 * mStartBridgeCallback, which builds the bridge once, attaches the service binder and drains the
 * queued on-inited callbacks. Most public methods check the proxy for null first and then only log
 * or do nothing.
 */
package com.seldanix.service_client;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import cn.seldanix.process_utils.MathProxy;
import cn.seldanix.process_utils.SeldaNixPackageInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.chromium.content.browser.service_public.R;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client-side wrapper that binds to the cast linker service, keeps the local SDK dex
 * in sync with the copy held by the service and forwards calls to the dynamically
 * loaded bridge through SeldaNixTvBridgeProxy.
 */

public class SeldaNixTvBridgeClient
{
	private final static String TAG = "SeldaNixTvBridgeClient";
	/**
	 * Sentinel URL set by the no-argument ControlPageSetting constructor.
	 */
	public final static String NO_CONTROL_PAGE = "NO_CONTROL_PAGE";
	
	/**
	 * Registered through setForceCloseActivityEventListener; what the returned boolean changes is
	 * decided by the bridge, not by this class.
	 */
	public static interface ForceCloseActivityEventListener
	{
		public boolean onForceCloseActivity();
	}
	
	public static interface PhoneConnectListener
	{
		public void onConnected();
		public void onDisconnect();
	}

	public static interface StringListener
	{
		public void onStringEvent(String str_name,String str_message);
	}

	public static interface SensorListener
	{
		public void onSensorEvent(int sensor_type,long ts,float[] val);
	}
	
	/**
	 * Process-wide registry keyed by content pair id. Each constructor stores itself, so a second
	 * client with the same id replaces the first; no code here removes entries. getInstance
	 * searches it by context rather than by key.
	 */
	private static Map<String,SeldaNixTvBridgeClient> mSeldaNixTvBridgeClientInProcess = new HashMap<String,SeldaNixTvBridgeClient>();

	private Context mContext;
	private Activity mActivity = null;
	private Application mApplication = null;
	/**
	 * Chooses which SeldaNixTvBridge overload the start callback calls and whether the activity
	 * lifecycle hook is installed.
	 */
	private boolean mIsActivty = false;
	/**
	 * Set only by mStartBridgeCallback after the first bridge construction; gates endBridge,
	 * getLoadedBridgeProxy and the direct callback run in startBridge.
	 */
	private boolean mIsBridgeLoaded = false;
	private LocalDexLibInfo mLocalDexLibInfo;
	private SeldaNixTvBridgeProxy mSeldaNixTvBridgeProxy = null;
	private WebViewProxy mWebViewProxy = null;
	private ICastLinkerServiceProxy mService = null;
	/**
	 * Run once, on the first bridge load, then cleared; a callback added after that stays in the
	 * list and is never run by this class.
	 */
	private List<Runnable> mClientOnInitedCallbacks = new ArrayList<Runnable>();
	/**
	 * Cleared only by disconnectFromService. While false, the bind runnable does nothing and
	 * neither a service disconnect nor a kill schedules a rebind.
	 */
	private boolean mDoReconnectService = true;
	/**
	 * Applied only when the bridge is first constructed, so disableSdkAutoUpdate has effect only
	 * if it is called before that.
	 */
	private boolean mDisableSdkAutoUpdate = false;
	private ControlPageSetting mControlPageSetting = null;
	private Intent mCastLinkerServiceIntent = null;
	private ServiceConnectionImpl mServiceConnectionImpl = new ServiceConnectionImpl();
	private String mContentPairId;
	private Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
	/**
	 * Bind attempt that keeps retrying until onServiceConnected sets mService or reconnecting is
	 * turned off.
	 */
	private Runnable mBindToCastLinkerServer = new Runnable(){
		@Override
		public void run()
		{
			// Dropping pending copies first keeps at most one retry queued, even when
			// manualConnectToService runs this directly while a delayed post is waiting.
			mMainThreadHandler.removeCallbacks(mBindToCastLinkerServer);
			if(mDoReconnectService && (mService == null))
			{
				Log.d(TAG,"bindToCastLinkerServer()");
				mContext.startService(mCastLinkerServiceIntent);
				if(mContext.bindService(mCastLinkerServiceIntent,mServiceConnectionImpl, Context.BIND_AUTO_CREATE) == false)
				{
					Log.e(TAG,"Failed to bind to service");
				}
				// The intent is rebuilt after each attempt, so the next retry targets whichever
				// package getValidSeldaNixHall returns at that moment.
				initServiceIntent(true);
				// Retries every 1000 ms; once mService is set, the next run falls through without
				// posting again.
				mMainThreadHandler.postDelayed(mBindToCastLinkerServer,1000);
			}
		}
	};
	
	/**
	 * Runs when the bridge becomes available and, through startBridge, again on every later
	 * service connection.
	 */
	private Runnable mStartBridgeCallback = new Runnable()
	{
		public void run()
		{
			boolean is_first_loaded = false;
			// The bridge object is built only once per client; later runs only attach the newly
			// connected service.
			if(mIsBridgeLoaded == false)
			{
				if(mIsActivty == true)
				{
					mSeldaNixTvBridgeProxy.SeldaNixTvBridge(mApplication,mActivity, mContentPairId, mControlPageSetting);
				}
				else
				{
					mSeldaNixTvBridgeProxy.SeldaNixTvBridge(mContext, mContentPairId,mControlPageSetting);
				}
				if(mDisableSdkAutoUpdate == true)
				{
					mSeldaNixTvBridgeProxy.disableSdkAutoUpdate();
				}
				mIsBridgeLoaded = true;
				// Receiver pins and the IME pin are set up once, after the bridge exists.
				CastLinkerReceiverPin.registerAllReceiverPins(SeldaNixTvBridgeClient.this);
				ImeReceiverPin.getInstance(mContext);
				is_first_loaded = true;
			}
			// If the service is gone when this runs, the bridge stays detached until the next
			// connection calls startBridge again.
			if(mService != null)
			{
				try {
					mSeldaNixTvBridgeProxy.startBridge(mService.getICastLinkerService());
					mSeldaNixTvBridgeProxy.setMainServiceBridge(new MainServiceBridge(mService));
				} catch (RemoteException e) {
					Log.e(TAG,"StartBridgeCallback(): RemoteException");
				}
			}
			// The queued callbacks run after the service is attached and only on the first load;
			// clearing the list prevents a second run on reconnect.
			if(is_first_loaded == true)
			{
				for(int i=0;i<mClientOnInitedCallbacks.size();++i)
				{
					mClientOnInitedCallbacks.get(i).run();
				}
				mClientOnInitedCallbacks.clear();
			}
		}
	};
	
	/**
	 * The activity's Application gets a lifecycle hook that disconnects this client when that
	 * activity is destroyed.
	 */
	static public SeldaNixTvBridgeClient createSeldaNixTvBridgeInActivity(Activity activity,String content_pair_id,ControlPageSetting control_page_setting,Runnable oninited_callback)
	{
		return new SeldaNixTvBridgeClient(activity,true,content_pair_id,control_page_setting,oninited_callback);
	}

	/**
	 * No lifecycle hook is installed here, so the owner must call disconnectFromService itself.
	 */
	static public SeldaNixTvBridgeClient createSeldaNixTvBridgeInService(Context service_context,String content_pair_id,ControlPageSetting control_page_setting,Runnable oninited_callback)
	{
		return new SeldaNixTvBridgeClient(service_context,false,content_pair_id,control_page_setting,oninited_callback);
	}
	
	/**
	 * Only cancels a pending bind; mDoReconnectService stays true, so a later service disconnect
	 * still schedules a rebind.
	 */
	public void disableAutoConnectToService()
	{
		mMainThreadHandler.removeCallbacks(mBindToCastLinkerServer);
	}
	
	/**
	 * Runs the bind on the calling thread at once; if a service is already connected it does
	 * nothing.
	 */
	public void manualConnectToService()
	{
		mDoReconnectService = true;
		mBindToCastLinkerServer.run();
	}
	
	/**
	 * Stops all reconnection before unbinding, so the onServiceDisconnected path cannot post a new
	 * bind.
	 */
	public void disconnectFromService()
	{
		mDoReconnectService = false;
		mMainThreadHandler.removeCallbacks(mBindToCastLinkerServer);
		if(mService != null)
		{
			endBridge();
			mService = null;
			mContext.unbindService(mServiceConnectionImpl);
		}
	}
	
	public boolean isPhoneConnected()
	{
		return (mSeldaNixTvBridgeProxy == null)?false:mSeldaNixTvBridgeProxy.isPhoneConnected();
	}

	public WebViewProxy createWebView(Activity host_activity)
	{
		return (mSeldaNixTvBridgeProxy == null)?null:mSeldaNixTvBridgeProxy.createWebView(host_activity);
	}
	
	/**
	 * Replaces any current web view. createWebView receives mActivity, which is null for a client
	 * created in a service; a null result is only logged.
	 */
	public void showWebView(String url)
	{
		if(mSeldaNixTvBridgeProxy != null)
		{
			if(mWebViewProxy != null)
			{
				Log.i(TAG,"WebView switched");
				mWebViewProxy.destroyView(null);
			}
			mWebViewProxy = createWebView(mActivity);
			if(mWebViewProxy != null)
			{
				mWebViewProxy.showView(url);
			}
			else
			{
				Log.e(TAG,"showWebView(): failed, maybe not available host activity");
			}
		}
	}
	
	/**
	 * The reference is dropped even if no view exists; in that case the callback is never run.
	 */
	public void destroyWebView(Runnable callback)
	{
		if(mSeldaNixTvBridgeProxy != null)
		{
			if(mWebViewProxy != null)
			{
				mWebViewProxy.destroyView(callback);
			}
			mWebViewProxy = null;
		}
	}
	
	public void addOnInitedCallback(Runnable callback)
	{
		mClientOnInitedCallbacks.add(callback);
	}
	
	public void addStringListener(StringListener listener)
	{
		addStringListener("phoneBroadcast",listener);
	}
	
	/**
	 * A null name is handled like a missing proxy: logged and ignored. Listeners registered before
	 * the proxy exists are lost, so register them from an on-inited callback.
	 */
	public void addStringListener(String listen_string,StringListener listener)
	{
		if((mSeldaNixTvBridgeProxy == null) || (listen_string == null))
		{
			Log.e(TAG,"addStringListener(): SeldaNixTvBridgeProxy is not ready yet");
		}
		else
		{
			mSeldaNixTvBridgeProxy.addStringListener(listen_string,listener);
		}
	}
	
	public void setSensorListener(SensorListener listener)
	{
		if(mSeldaNixTvBridgeProxy == null)
		{
			Log.e(TAG,"setSensorListener(): SeldaNixTvBridgeProxy is not ready yet");
		}
		else
		{
			mSeldaNixTvBridgeProxy.setSensorListener(listener);
		}
	}

	public void setForceCloseActivityEventListener(ForceCloseActivityEventListener listener)
	{
		if(mSeldaNixTvBridgeProxy == null)
		{
			Log.e(TAG,"setForceCloseActivityEventListener(): SeldaNixTvBridgeProxy is not ready yet");
		}
		else
		{
			mSeldaNixTvBridgeProxy.setForceCloseActivityEventListener(listener);
		}
	}
	
	public void addPhoneConnectListener(PhoneConnectListener listener)
	{
		if(mSeldaNixTvBridgeProxy == null)
		{
			Log.e(TAG,"addPhoneConnectListener(): SeldaNixTvBridgeProxy is not ready yet");
		}
		else
		{
			mSeldaNixTvBridgeProxy.addPhoneConnectListener(listener);
		}
	}
	
	/**
	 * Uses the default target name "tvBroadcast".
	 */
	public void sendStringToPhone(String message)
	{
		sendStringToPhone("tvBroadcast",message);
	}
	
	public void sendStringToPhone(String target_name,String message)
	{		
		if(mSeldaNixTvBridgeProxy == null)
		{
			Log.e(TAG,"sendStringToPhone(): SeldaNixTvBridgeProxy is not ready yet");
		}
		else
		{
			mSeldaNixTvBridgeProxy.sendStringToPhone(target_name,message);
		}
	}
	
	public void setKeyboardEventFlag(boolean keyboard_event_flag)
	{
		if(mSeldaNixTvBridgeProxy == null)
		{
			Log.e(TAG,"setKeyboardEventFlag(): SeldaNixTvBridgeProxy is not ready yet");
		}
		else
		{
			mSeldaNixTvBridgeProxy.setKeyboardEventFlag(keyboard_event_flag);
		}
	}
	
	public void setTouchEventFlag(boolean touch_event_flag)
	{
		if(mSeldaNixTvBridgeProxy == null)
		{
			Log.e(TAG,"setTouchEventFlag(): SeldaNixTvBridgeProxy is not ready yet");
		}
		else
		{
			mSeldaNixTvBridgeProxy.setTouchEventFlag(touch_event_flag);
		}
	}

	public void notifyActivityStateChange(int activity_state)
	{
		if(mSeldaNixTvBridgeProxy != null)
		{
			mSeldaNixTvBridgeProxy.notifyActivityStateChange(activity_state);
		}
	}

	/**
	 * Returns "UNKNOWN" until the proxy exists.
	 */
	public String getPhoneDevName()
	{
		return (mSeldaNixTvBridgeProxy == null)?"UNKNOWN":mSeldaNixTvBridgeProxy.getPhoneDevName();
	}
	
	public void setActivityReadyStatusDelayed()
	{
		if(mSeldaNixTvBridgeProxy != null)
		{
			mSeldaNixTvBridgeProxy.setActivityReadyStatusDelayed();
		}
	}
	public void notifyActivityReady()
	{
		if(mSeldaNixTvBridgeProxy != null)
		{
			mSeldaNixTvBridgeProxy.notifyActivityReady();
		}
	}

	public void indicateActivitySwitching()
	{
		if(mSeldaNixTvBridgeProxy != null)
		{
			mSeldaNixTvBridgeProxy.indicateActivitySwitching();
		}
	}

	public void indicateActivityShutDownWithoutCrash()
	{
		if(mSeldaNixTvBridgeProxy != null)
		{
			mSeldaNixTvBridgeProxy.indicateActivityShutDownWithoutCrash();
		}
	}

	/**
	 * The setting is stored only when the proxy exists; otherwise the constructor's setting
	 * remains and is the one used at first bridge construction.
	 */
	public void changeControlPage(ControlPageSetting page_setting)
	{
		if(mSeldaNixTvBridgeProxy != null)
		{
			mControlPageSetting = page_setting;
			mSeldaNixTvBridgeProxy.changeControlPage(page_setting);
		}
	}
	
	public void indicateSwitchingToMainGame(int time_ms_to_keep_launcher_control_url)
	{
		if(mSeldaNixTvBridgeProxy != null)
		{
			mSeldaNixTvBridgeProxy.indicateSwitchingToMainGame(time_ms_to_keep_launcher_control_url);
		}
	}
	
	public void showPhoneIntroduce()
	{
		if(mSeldaNixTvBridgeProxy == null)
		{
			Log.e(TAG,"showPhoneIntroduce(): mSeldaNixTvBridgeProxy not ready");
		}
		else
		{
			mSeldaNixTvBridgeProxy.showPhoneIntroduce();
		}
	}
	
	public void hidePhoneIntroduce()
	{
		if(mSeldaNixTvBridgeProxy == null)
		{
			Log.e(TAG,"hidePhoneIntroduce(): mSeldaNixTvBridgeProxy not ready");
		}
		else
		{
			mSeldaNixTvBridgeProxy.hidePhoneIntroduce();
		}
	}
	
	public static interface DownloadStatusListener
	{
		public void onProgressUpdate(double completed_part);
		public void onFailed(int error_code);
		public void onFinished();
	}
		
	/**
	 * Packs the options into a JSON string; a null move_to_folder is encoded as "NO_MOVE", and
	 * renew_pause travels separately. Without a proxy nothing happens and the listener is never
	 * called.
	 */
	public void downloadFile(
			String download_url,
			String suggest_file_name,
			String move_to_folder,
			DownloadStatusListener listener,
			int speed_limit_kbs,
			int thread_max,
			boolean renew_pause)
	{
		String setting_str;
		try
		{
			JSONObject setting_json = new JSONObject();
			setting_json.put("download_url", download_url);
			setting_json.put("suggest_file_name",suggest_file_name);
			setting_json.put("speed_limit_kbs", speed_limit_kbs);
			setting_json.put("thread_max", thread_max);
			if(move_to_folder != null)
			{
				setting_json.put("move_to_folder", move_to_folder);
			}
			else
			{
				setting_json.put("move_to_folder", "NO_MOVE");
			}
			setting_str = setting_json.toString();
		}
		catch(JSONException e)
		{
			Log.e(TAG,"downloadFile(): JSON error");
			return ;
		}
		if(mSeldaNixTvBridgeProxy != null)
		{
			mSeldaNixTvBridgeProxy.downloadFile(setting_str,listener,renew_pause);
		}
	}

	/**
	 * Same JSON keys as downloadFile, except move_to_folder.
	 */
	public void installWebFile(String download_url,String apk_file_name,int speed_limit_kbs,int thread_max,boolean renew)
	{
		String settings_str;
		try
		{
			JSONObject setting_json = new JSONObject();
			setting_json.put("download_url", download_url);
			setting_json.put("suggest_file_name",apk_file_name);
			setting_json.put("speed_limit_kbs", speed_limit_kbs);
			setting_json.put("thread_max", thread_max);
			settings_str = setting_json.toString();
		}
		catch(JSONException e)
		{
			Log.e(TAG,"installWebFile(): JSON error");
			return ;
		}
		if(mSeldaNixTvBridgeProxy != null)
		{
			mSeldaNixTvBridgeProxy.installWebFile(settings_str,renew);
		}
	}
	
	/**
	 * Local dex info, which syncDexFile may overwrite with the service's info after pulling its
	 * library.
	 */
	public String getLibInfo()
	{
		return mLocalDexLibInfo.getLibInfoJson();
	}
	
	public String getServiceVerName()
	{
		String lib_info_string = mLocalDexLibInfo.getLibInfoJson();
		String ver_name = "0.0.0.0";
		try
		{
			JSONObject lib_info_json = new JSONObject(lib_info_string);
			ver_name = lib_info_json.getString("VersionName");
		}
		catch (JSONException e)
		{
			Log.e(TAG, "getServiceVerName(): JSON error");
		}
		return ver_name;
	}
	
	/**
	 * Null game name or URL aborts; null json_params becomes "{}".
	 */
	public void enableMultiPlayers(String game_name,String client_url,String json_params)
	{
		if((client_url == null) || (game_name == null))
		{
			Log.e(TAG,"enableMultiPlayers(): client_url is NULL, game_name is NULL");
			return ;
		}
		if(json_params == null)
		{
			json_params = "{}";
		}
		if(mSeldaNixTvBridgeProxy != null)
		{
			mSeldaNixTvBridgeProxy.enableMultiPlayers(game_name,client_url,json_params);
		}
	}
	
	public void disableMultiPlayers()
	{
		if(mSeldaNixTvBridgeProxy != null)
		{
			mSeldaNixTvBridgeProxy.disableMultiPlayers();
		}
	}
	
	/**
	 * Matches by Context identity, not by content pair id; returns null when no client was created
	 * with that exact object.
	 */
	public static SeldaNixTvBridgeClient getInstance(Context service_context)
	{
		return getSeldaNixTvBridgeClientHasSameContext(service_context);
	}
	
	/**
	 * Returns the proxy only after the bridge has been built, not merely after the proxy was
	 * created.
	 */
	public SeldaNixTvBridgeProxy getLoadedBridgeProxy()
	{
		return ((mSeldaNixTvBridgeProxy == null)||(mIsBridgeLoaded == false))?null:mSeldaNixTvBridgeProxy;
	}
		
	public void disableSdkAutoUpdate()
	{
		mDisableSdkAutoUpdate = true;
	}
	
	/**
	 * Both callers pass true. When getValidSeldaNixHall finds an app, the intent is pinned to its
	 * package; otherwise it stays implicit on the action.
	 */
	private void initServiceIntent(boolean use_best_service)
	{
		mCastLinkerServiceIntent = new Intent("seldanix.service.Link_service");
		if(use_best_service == true)
		{
			ApplicationInfo best_service_container = SeldaNixPackageInfo.getValidSeldaNixHall(mContext);
			if(best_service_container != null)
			{
				Log.d(TAG,"initServiceIntent(): change intent to" + best_service_container.packageName);
				mCastLinkerServiceIntent.setPackage(best_service_container.packageName);
			}
		}
	}	
	
	private SeldaNixTvBridgeClient(Context ctx,boolean is_activty,String content_pair_id,ControlPageSetting control_page_setting,Runnable oninited_callback)
	{
		Log.i(TAG,"content_pair_id=" + content_pair_id);
		mContentPairId = content_pair_id;
		// Registration happens before any other setup, so getInstance can find the client even
		// before the service is bound.
		mSeldaNixTvBridgeClientInProcess.put(content_pair_id, this);
		mIsActivty = is_activty;
		if(is_activty == true)
		{
			mActivity = (Activity) ctx;
			mApplication = mActivity.getApplication();
			registerActivityLifecycleListener(mApplication);
		}
		mContext = ctx;
		mControlPageSetting = control_page_setting;
		mClientOnInitedCallbacks.add(oninited_callback);
		mLocalDexLibInfo = new LocalDexLibInfo(ctx,2);
		initServiceIntent(true);
		// First bind attempt after 500 ms; later ones come from the runnable's one-second retries.
		mMainThreadHandler.postDelayed(mBindToCastLinkerServer,500);
	}
	
	/**
	 * The bridge starts only when the sync confirms this is the best service; otherwise the sync
	 * has already triggered a rebind.
	 */
	private void syncDexFileAndStartBridge()
	{
		if(syncDexFile() == true)
		{
			startBridge();
		}
	}
	
	/**
	 * Returns true only when the connected service is the best container or no best container
	 * exists. Version codes of 5000 and above count as debug: if either side is debug, or the
	 * codes are equal, nothing is copied. For example, client 12 and service 10 push the local dex
	 * to the service; client 10 and service 12 pull the service dex; client 5001 and service 12
	 * copy nothing.
	 */
	private boolean syncDexFile()
	{
		boolean synced = false;
		String service_package_name = null;
		try {
			String client_json_str = mLocalDexLibInfo.getLibInfoJson();
			String service_json_str = mService.getDynamicLibraryFileInfo();
			Log.i(TAG,"syncDexFile(): local lib dex info=" + client_json_str);
			Log.i(TAG,"syncDexFile(): remote lib dex info=" + service_json_str);

			// Defaults stay in place for any field not parsed before a JSON error; if neither side
			// parses, both codes are 0 and the equal-version branch runs.
			int client_vercode = 0;
			int service_vercode = 0;
			String client_md5 = "0";
			String service_md5 = "0";
			try
			{
				JSONObject client_info_json = new JSONObject(client_json_str);
				JSONObject service_info_json = new JSONObject(service_json_str);
				client_vercode = Integer.parseInt(client_info_json.getString("VersionCode"));
				service_vercode = Integer.parseInt(service_info_json.getString("VersionCode"));
				client_md5 = client_info_json.getString("LibFileMD5");
				service_md5 = service_info_json.getString("LibFileMD5");
				// If "PacakgeName" is absent, service_package_name stays null, which the final
				// check treats as not the best service whenever a best container exists.
				if(service_info_json.has("PacakgeName") == true)
				{
					service_package_name = service_info_json.getString("PacakgeName");
				}
			}
			catch(JSONException e)
			{
				Log.e(TAG,"syncDexFile(): JSON error");
			}
			if((client_vercode == service_vercode) || !(isNotDebugVersion(client_vercode) && isNotDebugVersion(service_vercode)))
			{
				ApplicationInfo best_service_container = SeldaNixPackageInfo.getValidSeldaNixHall(mContext);
				// With matching versions the service is kept only if no best container exists or
				// it reports the best container's package.
				if((best_service_container == null) || ((service_package_name != null) && service_package_name.equals(best_service_container.packageName)))
				{
					// Equal versions with different MD5 are only logged; no file is copied either
					// way.
					if(!client_md5.equals(service_md5))
					{
						Log.e(TAG,"syncDexFile(): version code is same but MD5 is different, may connect with debug service");
					}
				}
				else
				{
					Log.i(TAG,"syncDexFile(): Not the best service when vercode match");
					killAndReconnectService();
					return synced;
				}
			}
			else if(client_vercode > service_vercode)
			{
				Log.i(TAG,"syncDexFile(): copyDexFileToService");
				copyDexFileToService(client_md5);
				// A service that already loaded its old library must restart to pick up the
				// swapped file, so this returns before loadLibrary.
				if(mService.isDynamicLibraryLoaded() == true)
				{
					killAndReconnectService();
					return synced;
				}
			}
			else if(client_vercode < service_vercode)
			{
				Log.i(TAG,"syncDexFile(): copyDexFileFromService");
				copyDexFileFromService(service_md5);
				// The local info follows the service's only when its library was swapped in
				if(service_md5.equals(MathProxy.getFileMd5(mLocalDexLibInfo.getLibPath())))
				{
					mLocalDexLibInfo.overrideLibInfo(service_json_str);
				}
				// A proxy already exists, so the old dex is loaded in this process; the new file
				// takes effect only after a restart, and the user is told with a toast.
				if(mSeldaNixTvBridgeProxy != null)
				{
					Log.e(TAG,"syncDexFile(): Oh my god, loaded dex is changed, need to restart activity, but how?...");
					Toast.makeText(mContext, mContext.getResources().getString(R.string.Client_Restartapp), 2000).show();
				}
			}
			
			// Reached on every path that did not return early, including after a JSON error.
			mService.loadLibrary();
		} catch (RemoteException e) {
			Log.e(TAG,"syncDexFile(): RemoteException");
		}

		// Runs even after a RemoteException. For example, service reports package A while the best
		// container is B: kill, rebind, return false. No best container found: return true.
		ApplicationInfo best_service_container = SeldaNixPackageInfo.getValidSeldaNixHall(mContext);
		if((best_service_container != null) && ((service_package_name == null) || !service_package_name.equals(best_service_container.packageName)))
		{
			killAndReconnectService();
		}
		else
		{
			synced = true;
		}
		return synced;
	}
	
	/**
	 * The proxy is created once and reused across reconnects. If the bridge is already loaded the
	 * callback runs directly to attach the new service; otherwise the proxy, which holds the
	 * callback, is left to run it.
	 */
	private void startBridge()
	{
		if(mSeldaNixTvBridgeProxy == null)
		{
			mSeldaNixTvBridgeProxy = new SeldaNixTvBridgeProxy(mContext,mLocalDexLibInfo,mContentPairId,mStartBridgeCallback);
		}
		if(mIsBridgeLoaded == true)
		{
			mStartBridgeCallback.run();
		}
	}
	
	/**
	 * Does nothing until the bridge has loaded, so a disconnect before then leaves the proxy
	 * untouched.
	 */
	private void endBridge()
	{
		if(mIsBridgeLoaded == true)
		{
			mSeldaNixTvBridgeProxy.endBridge();
		}
	}
	
	private static SeldaNixTvBridgeClient getSeldaNixTvBridgeClientHasSameContext(Context service_context)
	{
		// Keys are copied to an array first and each value is looked up again, skipping any that
		// map to null.
		Object[] keys_list = mSeldaNixTvBridgeClientInProcess.keySet().toArray();
		SeldaNixTvBridgeClient client;
		for(int i=0;i<keys_list.length;++i)
		{
			client = mSeldaNixTvBridgeClientInProcess.get(keys_list[i]);
			if((client != null) && (client.mContext == service_context))
			{
				return client;
			}
		}
		return null;
	}
	
	/**
	 * Streams the local dex to the service in DATA_BLOCK chunks, closes the remote file, then asks
	 * the service to swap it in. Each chunk is filled completely unless the file ends; a 40 KiB
	 * file goes out as 16, 16 and 8 KiB, while an exactly 32 KiB file sends a final empty chunk.
	 */
	private void copyDexFileToService(String local_dex_md5)
	{
		FileInputStream input_stream = null;
		String remote_file_token = null;
		File file = new File(mLocalDexLibInfo.getLibPath());
		try {
			remote_file_token = mService.openRemoteFile("/dex/seldanix_sdk_core_server.dex_new");
			input_stream = new FileInputStream(file);
			byte[] buffer = new byte[DATA_BLOCK];
			for(int readbytes,len,done=0;done==0;)
			{
				readbytes = 0;
				while(readbytes < buffer.length)
				{
					len = input_stream.read(buffer, readbytes, buffer.length-readbytes);
					if(len==-1)
					{
						done = 1;
						break;
					}
					readbytes += len;
				}
				mService.transFileData(remote_file_token,buffer,0,readbytes);
			}
		}
		catch(IOException e)
		{
			Log.e(TAG,"copyDexFileToService: IO error ");
		}catch(Exception e)
		{
			Log.e(TAG,"copyDexFileToService: lang error ");
		}
		finally
		{
			if (remote_file_token != null)
			{
				try 
				{
					mService.closeRemoteFile(remote_file_token);
				} catch (RemoteException e) 
				{
					Log.e(TAG,"copyDexFileToService: closeRemoteFile RemoteException");
				}
			}
			if(input_stream != null)
			{
				try 
				{
					input_stream.close();
				} catch (IOException e) 
				{
					Log.e(TAG,"copyDexFileToService: IO error when close input stream");
				}
			}						
		}
		// Runs even when the copy above failed; the local MD5 is its only argument.
		try {
			mService.swapDexFile(local_dex_md5);
		} catch (RemoteException e) {
			Log.e(TAG,"copyDexFileToService: swapDexFile RemoteException");
		}
	}
	
	/**
	 * Writes to the library path plus "_new" and replaces the live file only if the written file's
	 * MD5 equals the service's. On a mismatch the old library stays in place and the "_new" file
	 * is left behind.
	 */
	private void copyDexFileFromService(String remote_dex_md5)
	{
		FileOutputStream output_stream = null;
		String remote_file_token = null;
		File file = new File(mLocalDexLibInfo.getLibPath() + "_new");
		try {
			remote_file_token = mService.openRemoteFile("/dex/seldanix_sdk_core_server.dex");
			output_stream = new FileOutputStream(file);
			byte[] buffer = new byte[DATA_BLOCK];
			for(int readbytes,len,done=0;done==0;)
			{
				readbytes = 0;
				while(readbytes < buffer.length)
				{
					// The remote read signals end of file with -1, the same convention as
					// InputStream.read.
					len = mService.readFileData(remote_file_token,buffer, readbytes,buffer.length-readbytes);
					if(len==-1)
					{
						done = 1;
						break;
					}
					readbytes += len;
				}
				output_stream.write(buffer, 0, readbytes);
			}
			output_stream.flush();
		}
		catch(IOException e)
		{
			Log.e(TAG,"copyDexFileFromService: IO error ");
		}catch(Exception e)
		{
			Log.e(TAG,"copyDexFileFromService: lang error ");
		}
		finally
		{
			if (remote_file_token != null)
			{
				try 
				{
					mService.closeRemoteFile(remote_file_token);
				} catch (RemoteException e) 
				{
					Log.e(TAG,"copyDexFileFromService: RemoteException");
				}
			}
			if(output_stream != null)
			{
				try 
				{
					output_stream.close();
				} catch (IOException e) 
				{
					Log.e(TAG,"copyDexFileFromService: IO error when close output stream");
				}
			}		
		}
		String md5_of_new_dex = MathProxy.getFileMd5(mLocalDexLibInfo.getLibPath() + "_new");
		if(md5_of_new_dex.equals(remote_dex_md5) == true)
		{
			// Replacement is a delete followed by a rename of the verified "_new" file.
			File old_dex_file = new File(mLocalDexLibInfo.getLibPath());
			old_dex_file.delete();
			file.renameTo(old_dex_file);
		}
		else
		{
			Log.e(TAG,"copyDexFileFromService(): not swapped");
		}
	}
	
	private void registerActivityLifecycleListener(Application application)
	{
		Log.d(TAG,"initialize");
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
		{
			public void onActivityCreated(Activity activity, Bundle savedInstanceState)
			{
				
			}

			public void onActivityDestroyed(Activity activity)
			{
				// Only the activity this client was created with triggers a disconnect; other
				// activities of the same app are ignored.
				if(mActivity != activity)
				{
					Log.i(TAG,"onActivityDestroyed(): other activity");
				}
				else
				{
					Log.d(TAG,"onActivityDestroyed"
								+ " activity="+activity
								+ " do disconnect from service");
					disconnectFromService();
					// Unregistering keeps the hook from running after the client has disconnected.
					mApplication.unregisterActivityLifecycleCallbacks(this);
				}
			}
			public void onActivityPaused(Activity activity){}
			
			public void onActivityResumed(Activity activity){}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState){}		

			public void onActivityStarted(Activity activity){}

			public void onActivityStopped(Activity activity){}
		});			
	}
	
	/**
	 * Android delivers these callbacks on the main thread, the same thread as the bind retries, so
	 * they do not overlap with them.
	 */
	private class ServiceConnectionImpl implements ServiceConnection
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			Log.d(TAG,"onServiceConnected()'ed to " + name);
			mService = ICastLinkerServiceProxy.Stub.asInterface(service);
			// Every connection re-runs the sync, so a rebind after killAndReconnectService checks
			// versions and package again.
			syncDexFileAndStartBridge();
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			Log.d(TAG,"onServiceDisconnected()'ed to " + name);
			// If mService was already cleared by disconnectFromService or killAndReconnectService,
			// this does nothing, so the bridge is not ended twice and no second rebind is queued.
			if(mService != null)
			{
				endBridge();
				mService = null;
				if(mDoReconnectService == true)
				{
					mMainThreadHandler.postDelayed(mBindToCastLinkerServer,500);
				}
			}
		}		
	}
	
	/**
	 * Asks the service to kill itself, unbinds and clears mService, then schedules a rebind after
	 * 500 ms unless reconnecting is disabled. The kill is attempted even if it throws, and the
	 * unbind still happens.
	 */
	private void killAndReconnectService()
	{
		try {
			mService.killService();
		} catch (RemoteException e) {
			Log.e(TAG,"syncDexFile(): killService RemoteException");
		}
		mContext.unbindService(mServiceConnectionImpl);
		mService = null;
		if(mDoReconnectService == true)
		{
			mMainThreadHandler.postDelayed(mBindToCastLinkerServer,500);
		}
	}

	/**
	 * Codes below 5000 count as release: 4999 is release, 5000 is debug.
	 */
	private boolean isNotDebugVersion(int ver_code)
	{
		return ver_code < 5000;
	}
	
	/**
	 * 16 * 1024 = 16384 bytes per transfer chunk in both copy directions.
	 */
	static final int DATA_BLOCK = 1024*16;
	
	/**
	 * A control page URL plus a JSON object of string settings; handed to the bridge at
	 * construction and again through changeControlPage.
	 */
	static public class ControlPageSetting
	{
		JSONObject setting_storage_ = new JSONObject();
		String control_page_url_;
		
		public ControlPageSetting()
		{
			// Uses the sentinel URL with an empty config.
			this.control_page_url_ = NO_CONTROL_PAGE;
		}

		public ControlPageSetting(String control_page_url,String versionName)
		{
			this.setUrl(control_page_url,versionName);
		}

		/**
		 * A null versionName is skipped by addSettingValue, so an earlier VersionName survives.
		 */
		public void setUrl(String control_page_url,String versionName)
		{
			control_page_url_ = control_page_url;
			this.addSettingValue("VersionName", versionName);
		}

		public String getUrl()
		{
			return control_page_url_;
		}

		/**
		 * A null key or value is ignored; repeating a key overwrites the earlier value.
		 */
		public void addSettingValue(String key_name,String value)
		{
			if((key_name != null) && (value != null))
			{
				try {
					setting_storage_.put(key_name, value);
				} catch (JSONException e) {
					Log.e(TAG,"SetValue(): JSON error, key_name=" + key_name + " value=" + value);
				}
			}
		}
		
		/**
		 * Returns the stored object itself, so a caller's changes alter this setting directly.
		 */
		public JSONObject getConfig()
		{
			return setting_storage_;
		}
	}
}
