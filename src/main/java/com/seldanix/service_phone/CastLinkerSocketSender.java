/*
 * Runs the sending side of a socket link to a receiver device: it finds receivers on the local
 * network and keeps one framed message connection to a chosen one. Receivers are found five ways:
 * multicast announcements, NSD service names, JSON reports sent to a local socket server, an IP
 * scan that probes a fixed port list, and device-info reports over the live link. Each of these
 * paths hands the same Bundle keys to SenderDelegate.onFoundDevice. Socket callbacks arrive on
 * other threads and become Messages on mMainThreadHandler, so connection status, the connect token
 * and reconnect retries change on the one looper thread that built the object. Outgoing text is
 * framed with a length and a rolling index and kept in a bounded queue, so frames the receiver
 * missed can be resent after a reconnect. Incoming frames go to internal handling first and then
 * to FeedbackListeners by their four-character pair id.
 */
package com.seldanix.service_phone;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import cn.seldanix.process_utils.ActivityDiscovery;
import cn.seldanix.process_utils.CurrentAppVersion;
import cn.seldanix.process_utils.wifi_hotpot.Global;
import cn.seldanix.process_utils.wifi_hotpot.MultiCastClientSite;
import cn.seldanix.process_utils.wifi_hotpot.MultiCastServerSite;
import cn.seldanix.process_utils.wifi_hotpot.NsdSystemClient;
import cn.seldanix.process_utils.wifi_hotpot.SocketClient;
import cn.seldanix.process_utils.wifi_hotpot.SocketServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements four listener interfaces so the multicast client, the multicast server, the NSD
 * client and the IP scanner all call back into this one object; getInstance exposes the most
 * recently constructed one.
 */
public class CastLinkerSocketSender implements MultiCastClientSite.MultiCastClientListener,
		NsdSystemClient.NsdListener, MultiCastServerSite.MultiCastServerDelegate, ActivityDiscovery.IpScanListener
{
	/**
	 * Prefix of this sender's own multicast announcement. getCastingMessage appends the report
	 * server's port to it, and onMultiCastMessage uses it to recognise its own announcement heard
	 * back.
	 */
	public static final String MULTI_CAST_KEYWORD = "SenderSite";
	public static final String COMMAND_GET_PORT = "COMMAND_GET_PORT";
	/**
	 * Connection states held in mConnectionStatus, changed only by handler-thread code. A first
	 * attempt goes NO_CONNECTION, CONNECTING, CONNECTED. After a drop the status goes
	 * CONNECTION_LOST, then alternates RECONNECTING and RECONNECTING_FAIL until an accept, a
	 * reject or the retry limit.
	 */
	static final int STATUS_NO_CONNECTION = 1;
	static final int STATUS_CONNECTING = 2;
	static final int STATUS_CONNECTING_FAIL = 3;
	static final int STATUS_CONNECTING_REJECT = 4;
	static final int STATUS_CONNECTED = 5;
	static final int STATUS_CONNECTION_LOST = 6;
	static final int STATUS_RECONNECTING = 7;
	static final int STATUS_RECONNECTING_FAIL = 8;
	static final int STATUS_RECONNECTING_REJECT = 9;
	/**
	 * The what codes for mMainThreadHandler; each *_toMain method builds one and
	 * HandleMainThreadMessage routes it.
	 */
	static final int MSG_ID_SetConnectStatus = 0;
	static final int MSG_ID_AcceptMsg = 2;
	static final int MSG_ID_ConnectToReceiver = 3;
	static final int MSG_ID_Disconnect = 4;
	static final int MSG_ID_SetReceiverIp = 5;
	private static final String TAG = "CastLinkerSocketSender";
	/**
	 * Overwritten by every constructor call; a second instance replaces the first after an error
	 * log.
	 */
	private static CastLinkerSocketSender mSingleInstance;
	private MultiCastServerSite mMultiCastServerSite;
	private NsdSystemClient mNsdSystemClient;
	private ActivityDiscovery mNetworkDiscovery;
	/**
	 * Local socket server that receivers report their details to; its port is the number this
	 * sender multicasts.
	 */
	private SocketServer mReceiverIpGetter;
	private Context mContext;
	private SenderDelegate mSenderDelegate;
	private Handler mMainThreadHandler = null;
	/**
	 * Generation number of the current connection. It rises on each ConnectToReceiver and each
	 * Disconnect_inMain, and every socket listener and queued handler message carries the value it
	 * was made with. Events from an older socket therefore fail the equality checks in
	 * Msg_SetConnectStatus and Msg_AcceptMsg. Reconnect attempts keep the same value.
	 */
	private int mConnectToken = 1;
	private int mQuickConnectToken = 1;
	/**
	 * Registration order of pair ids; connect and disconnect events go out in this order, while
	 * mListeners maps each id to its listener.
	 */
	private List<String> mPairIdList = new ArrayList<String>();
	private HashMap<String, FeedbackListener> mListeners = new HashMap<String, FeedbackListener>();
	private SocketClient mSocketClient = null;
	// 锁定socket
	private ReentrantLock mSocketClientLocker = new ReentrantLock();
	private SocketClient mQuickConnectSocket = null;
	/**
	 * Target of the current or last connection; every reconnect attempt reuses this address and
	 * port.
	 */
	private String mServerIp = "";
	private int mServerPort = 0;
	private MultiCastClientSite mMultiCastClientSite;
	private boolean mMultiCastReceiverEnabled = false;
	protected Handler mHandler = new Handler();
	private String mDeviceName;
	/**
	 * Time this sender last heard its own announcement. It starts at construction, so the watchdog
	 * waits a full 15 seconds before its first restart.
	 */
	private long mLastSelfMultiCastTimeStamp = System.currentTimeMillis();
	private int mConnectionStatus = STATUS_NO_CONNECTION;
	/**
	 * Retries made in the current reconnect sequence; reset to zero when a live link drops.
	 */
	private int mReconnectTryCnt = 0;
	/**
	 * NSD service string per receiver IP, synchronized because background report loops read it
	 * while callbacks write it. An entry's presence and value keep its report loop alive.
	 */
	private Map<String, String> mNsdDevicesList = Collections
			.synchronizedMap(new HashMap<String, String>());
	/**
	 * Candidate ports for the IP scan, filled once by the constructor's background thread;
	 * mReceiverPortListReady turns true only after the whole list has parsed.
	 */
	private List<Integer> mReceiverPortList = new ArrayList<Integer>();
	private boolean mReceiverPortListReady = false;
	private boolean mIpScanEnabled = false;
	/**
	 * One port tester per scanned IP, so an IP seen again during the same detection run is
	 * skipped; cleared when detection stops.
	 */
	private Map<String, ConnectRecieverTester> mConnectTestingIp = new HashMap<String, ConnectRecieverTester>();
	/**
	 * Set after a QRcv_connect_rejected message so that the next plain connect_rejected message is
	 * swallowed once instead of acting on the status again.
	 */
	private boolean mIgonreOldRejectEvent = false;
	/**
	 * Framed outgoing messages, newest last, capped at 200. They are kept across a dropped link so
	 * missed frames can be resent, and cleared by Disconnect_inMain.
	 */
	private LinkedList<String> mMessageQueue = new LinkedList<String>();
	/**
	 * Index of the last frame queued. The first frame after a reset gets 1, and 2047 wraps to 0.
	 * mReceiverMessageIndex holds the index of the last frame received, which is reported back on
	 * reconnect.
	 */
	private int mMessageIndex = 0;
	private int mReceiverMessageIndex = 0;
	/**
	 * Guards the queue and both indexes, which socket threads and the handler thread both touch.
	 */
	private ReentrantLock mMessageQueueLocker = new ReentrantLock();
	/**
	 * True when the current link came from a first connect rather than a reconnect; decides
	 * whether a dropped-online-event notice gets answered.
	 */
	private boolean mIsNewConnection = true;
	/**
	 * Checks every 10 seconds once ResumeDeviceDetecting arms it. If both multicast sides are
	 * running but this sender has not heard its own announcement for over 15 seconds, it restarts
	 * both.
	 */
	private Runnable mMultiCastWatchDog = new Runnable()
	{

		@Override
		public void run()
		{
			if (mMultiCastServerSite.isRunning()
					&& mMultiCastClientSite.isRunning())
			{
				if (System.currentTimeMillis() - mLastSelfMultiCastTimeStamp > 15000)
				{
					Log.w(TAG, "mMultiCastWatchDog: restart multi caster");
					mMultiCastServerSite.restart();
					mMultiCastClientSite.restart();
				}
			}
			// Reschedules itself whatever happened; only StopDeviceDetectingInternal and
			// ResumeDeviceDetecting remove it.
			mHandler.postDelayed(mMultiCastWatchDog, 10000);
		}
	};

	/**
	 * Posted 300 ms after a drop or a failed retry; issueConnecting then moves CONNECTION_LOST or
	 * RECONNECTING_FAIL to RECONNECTING.
	 */
	private Runnable mReconnectProcess = new Runnable()
	{

		@Override
		public void run()
		{
			issueConnecting();
		}

	};
	/**
	 * Starts the IP scan once the port list is parsed and a delegate is set, polling every second
	 * until both hold.
	 */
	private Runnable mStartIpScanForSearchTV = new Runnable()
	{

		@Override
		public void run()
		{
			// Drops any queued copy first, because ResumeDeviceDetecting also calls run() directly
			// and the poll must not run as two chains.
			mHandler.removeCallbacks(mStartIpScanForSearchTV);
			if (mReceiverPortListReady && mSenderDelegate != null)
			{
				mIpScanEnabled = true;
				mNetworkDiscovery.startDiscovering();
			} else mHandler.postDelayed(mStartIpScanForSearchTV, 1000);
		}
	};

	/**
	 * Both handlers bind to the calling thread's Looper, so the caller needs one, and all later
	 * state changes happen on that thread.
	 */
	public CastLinkerSocketSender(final Context ctx, String device_name)
	{
		mContext = ctx;
		mDeviceName = device_name;
		// Created before any socket or multicast starts, since their callbacks post here.
		mMainThreadHandler = new Handler()
		{

			@Override
			public void handleMessage(Message msg)
			{
				HandleMainThreadMessage(msg);
			}

		};
		// 创建多播服务器
		mMultiCastServerSite = new MultiCastServerSite(ctx, this);
		// 创建多播客户端监听广播
		mMultiCastClientSite = new MultiCastClientSite(ctx);
		// 开始组播接收线程
		mMultiCastClientSite.setListener(this);
		// The client listens from now on, but receiver announcements are ignored until
		// ResumeDeviceDetecting sets mMultiCastReceiverEnabled.
		mMultiCastClientSite.start();

		// getCastingMessage returns null until this server exists.
		StartReceiverIpGetter();
		if (mSingleInstance != null)
		{
			Log.e(TAG, "CastLinkerSocketSender: duplicate instance");
		}
		mSingleInstance = this;
		mNetworkDiscovery = new ActivityDiscovery(ctx, this);
		mNsdSystemClient = new NsdSystemClient(ctx, this);
		// 初始化连接端口
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					// Fixed candidate port list, parsed here off the handler thread.
					String json_str = "[{\"port\":10820},{\"port\":10903},{\"port\":10920},{\"port\":10712},{\"port\":10411},{\"port\":10218},{\"port\":11012},{\"port\":10504}]";
					Log.i(TAG, "CastLinkerSocketSender: port map:" + json_str);
					JSONArray jArr = new JSONArray(json_str);
					for (int i = 0; i < jArr.length(); i++)
					{
						JSONObject jo = jArr.getJSONObject(i);
						if (jo != null)
						{
							mReceiverPortList.add(jo.getInt("port"));
						}
					}
				} catch (Exception e)
				{
					// On a parse error the ready flag never turns true, so the IP scan poll keeps
					// waiting.
					Log.e(TAG, "CastLinkerSocketSender: error");
					return;
				}
				mReceiverPortListReady = true;
			}
		}).start();
	}

	/**
	 * May be called off the handler thread. The work is posted so that mConnectTestingIp is only
	 * touched on the handler thread, and IPs found after detection stopped are ignored.
	 */
	@Override
	public void onIpScanned(final String ip)
	{
		if (mIpScanEnabled)
		{
			mHandler.post(new Runnable()
			{

				@Override
				public void run()
				{
					if (mConnectTestingIp.get(ip) == null)
					{
						ConnectRecieverTester tester = new ConnectRecieverTester(
								ip, mReceiverPortList,
								CastLinkerSocketSender.this);
						mConnectTestingIp.put(ip, tester);
						tester.startTesting();
						Log.i(TAG, "IPSCAN Scanded ip=" + ip);

					} else
					{
						Log.i(TAG, "IPSCAN ignore Scanded ip=" + ip);
					}
				}
			});

		}
	}

	/**
	 * Payload for this sender's multicast: a report server on port 40123 gives "SenderSite40123".
	 */
	@Override
	public String getCastingMessage()
	{
		return (mReceiverIpGetter != null) ? MULTI_CAST_KEYWORD
				+ mReceiverIpGetter.getPort() : null;
	}

	@Override
	public void onMultiCastMessage(final String from_ip, String hot_msg)
	{
		Log.i(TAG, "onMultiCastMessage(): from ip=" + from_ip + " message="
				+ hot_msg);
		// A message from the local IP with this sender's prefix only refreshes the watchdog
		// timestamp.
		if (from_ip.equals(mMultiCastServerSite.getLocalIpAddr())
				&& hot_msg.indexOf(MULTI_CAST_KEYWORD) == 0)
		{
			// 本地信息
			mLastSelfMultiCastTimeStamp = System.currentTimeMillis();
			return;
		}
		if (hot_msg.indexOf(CastLinkerSocketReceiver.MULTI_CAST_KEYWORD) == 0)
		{
			// json识别
			if (mMultiCastReceiverEnabled == false)
			{
				Log.i(TAG,
						"onMultiCastMessage(): mMultiCastReceiverEnabled is not enabled");
				return;
			}
			// 检查是否该由senderDelistate处理
			if (mSenderDelegate != null)
			{
				Bundle tv_device_info = new Bundle();
				String tv_uuid = "unknown";
				String cast_message = hot_msg
						.substring(CastLinkerSocketReceiver.MULTI_CAST_KEYWORD
								.length());
				JSONObject cast_message_json;
				String tv_device_name;
				int tv_socket_port;
				try
				{
					Log.d(TAG, "msg to json=" + cast_message);
					cast_message_json = new JSONObject(cast_message);
					tv_device_name = cast_message_json.getString("name");
					tv_socket_port = cast_message_json.getInt("port");
				} catch (JSONException e)
				{
					Log.e(TAG, "onMultiCastMessage(): JSON error");
					return;
				}
				try
				{
					tv_uuid = cast_message_json.getString("uuid");
					Log.i(TAG, "zyl: tv uuid=" + tv_uuid);
				} catch (JSONException e)
				{
					Log.e(TAG, "onMultiCastMessage: JSON needs uuid error");
				}
				String tv_revision = "0.0.0.0";
				try
				{
					tv_revision = cast_message_json.getString("TvRev");
				} catch (JSONException e)
				{
					Log.e(TAG,
							"onMultiCastMessage: JSON needs revision info error");
				}
				// A zero port is logged and the device is not reported.
				if (tv_socket_port == 0)
				{
					Log.e(TAG,
							"onMultiCastMessage(): tv_socket_port is zero");
				} else
				{

					tv_device_info.putString("TvDeviceName", tv_device_name);
					tv_device_info.putString("FromIp", from_ip);
					tv_device_info.putInt("TvSocketPort", tv_socket_port);
					tv_device_info.putString("TvUuid", tv_uuid);
					tv_device_info.putString("Revisions",
							getRevisionInfo(tv_revision));
					mSenderDelegate.onFoundDevice(tv_device_info);
				}
			}
		}

	}

	/**
	 * Accepts an NSD service name only if it contains the [END] marker. Storing it replaces any
	 * older entry for that IP, which ends the older report loop, and a new loop starts for the new
	 * string.
	 */
	@Override
	public void foundDevice(String from_ip, String service_name_string)
	{
		Log.d(TAG, "foundDevice(): NSD ip=" + from_ip
				+ " service_name_string=" + service_name_string);
		if (service_name_string.indexOf("[END]") < 0)
		{
			Log.e(TAG,
					"foundDevice(): NSD format error, not contains END code");
		} else
		{
			if (mNsdDevicesList.containsKey(from_ip))
			{
				Log.i(TAG,
						"foundDevice(): NSD will replace old service in the same ip");
			}
			mNsdDevicesList.put(from_ip, service_name_string);
			loopReportNsdDevice(from_ip, service_name_string);
		}
	}

	@Override
	public void removeDevice(String service_name_string)
	{
		// Removes one entry with this value; its report loop sees the change and stops within one
		// 5-second cycle.
		mNsdDevicesList.values().remove(service_name_string);
	}

	/**
	 * 恢复设备检测
	 */
	public void ResumeDeviceDetecting()
	{
		// Posted so it runs on the handler thread. It starts or re-arms the IP scan poll, starts
		// announcing, enables receiver announcements and restarts the watchdog.
		mHandler.post(new Runnable()
		{

			@Override
			public void run()
			{
				mStartIpScanForSearchTV.run();
				mMultiCastServerSite.start();
				mMultiCastReceiverEnabled = true;
				// Removed first so repeated resumes leave a single watchdog chain.
				mHandler.removeCallbacks(mMultiCastWatchDog);
				mHandler.postDelayed(mMultiCastWatchDog, 10000);
			}
		});

	}

	public void StopDeviceDetecting()
	{
		mHandler.post(new Runnable()
		{

			@Override
			public void run()
			{
				StopDeviceDetectingInternal();
			}
		});

	}

	/**
	 * Hands off to the handler thread; the connect itself happens in Msg_ConnectToReceiver.
	 */
	public void ConnectToReceiver(String ip, int port)
	{
		ConnectToReceiver_toMain(ip, port);
	}

	public void Disconnect()
	{
		Log.w(TAG, "manual disconnect happen");
		Disconnect_toMain();
	}

	/**
	 * The value 20 here, against 8 in SpeedUpSenderMultiCast, goes straight to
	 * MultiCastServerSite.
	 */
	public void SlowDownSenderMultiCast()
	{
		mMultiCastServerSite.setCastingInterval(20);
	}

	public void SpeedUpSenderMultiCast()
	{
		mMultiCastServerSite.setCastingInterval(8);
	}

	public void setDelegate(SenderDelegate delegate)
	{
		mSenderDelegate = delegate;
	}

	public static CastLinkerSocketSender getInstance()
	{
		return mSingleInstance;
	}

	/**
	 * Pair ids must be exactly four characters, because dispatchAccepteMessage reads the id from
	 * the first four characters of each incoming payload; any other length is logged and ignored.
	 */
	public void RegisterSender(final String pair_id, FeedbackListener listener)
	{
		if (pair_id.length() != 4)
		{
			Log.e(TAG, "listener ID should has make of 3 charactor.");
		} else
		{
			// A repeated id replaces the listener but keeps its single place in mPairIdList.
			if (mPairIdList.contains(pair_id))
			{
				Log.e(TAG,
						"RegisterSender(): detected same id, will replace the old one id="
								+ pair_id);
			} else
			{
				mPairIdList.add(pair_id);
			}
			mListeners.put(pair_id, listener);
			Log.i(TAG, "RegisterSender pair_id=" + pair_id);
			// A listener registered during a live link still gets onServerConnected. The status is
			// checked again when the post runs, in case the link dropped in between.
			if (mConnectionStatus == STATUS_CONNECTED)
			{
				mHandler.post(new Runnable()
				{

					@Override
					public void run()
					{
						if (mConnectionStatus == STATUS_CONNECTED)
						{
							mListeners.get(pair_id).onServerConnected(
									mConnectToken);
						}
					}
				});

			}
		}
	}

	public void UnregisterSender(String id)
	{
		// mPairIdList changes only when the id was actually registered.
		FeedbackListener removed_item = mListeners.remove(id);
		if (removed_item != null)
		{
			mPairIdList.remove(id);
		}
	}

	public FeedbackListener GetDummyFeedbackListener()
	{
		return new DummyFeedbackListener();
	}

	public String GetServerIp()
	{
		return mServerIp;
	}

	/**
	 * Needs the handler thread, as StopDeviceDetecting arranges, because it walks
	 * mConnectTestingIp.
	 */
	public void StopDeviceDetectingInternal()
	{
		Log.i(TAG, "StopDeviceDetectingInternal(): ENTER");
		mIpScanEnabled = false;
		mHandler.removeCallbacks(mStartIpScanForSearchTV);
		mNetworkDiscovery.stopDiscovering();
		// Keys are copied out before each tester is stopped. Clearing the map afterwards lets the
		// same IPs be probed again after the next resume.
		Object[] ip_list = mConnectTestingIp.keySet().toArray();
		Log.i(TAG, "StopDeviceDetectingInternal(): ip_list.length="
				+ ip_list.length);
		for (int i = 0; i < ip_list.length; i++)
		{
			ConnectRecieverTester receiver_tester = mConnectTestingIp
					.get(ip_list[i]);
			if (receiver_tester != null)
			{
				receiver_tester.forceStopTesting();
			}
		}
		mConnectTestingIp.clear();
		Log.i(TAG, "StopDeviceDetectingInternal(): loop END ip_list.length="
				+ ip_list.length);
		mMultiCastServerSite.stop();
		mMultiCastReceiverEnabled = false;
		mHandler.removeCallbacks(mMultiCastWatchDog);
	}

	public void SendMsg(String pair_id, String msg)
	{
		mMessageQueueLocker.lock();
		// 当前消息发送id
		mMessageIndex = (mMessageIndex + 1) % 2048;
		StringBuilder msg_data = new StringBuilder();
		msg_data.append(String.format("%03X", mMessageIndex));
		msg_data.append(pair_id);
		msg_data.append(":");
		msg_data.append(msg);
		// The length counts index, pair id, colon and text. Index 26, pair "ABCD" and "hi" give
		// "01AABCD:hi", 10 characters, so the queued frame is "000A01AABCD:hi".
		int msg_len = msg_data.length();
		msg_data.insert(0, String.format("%04X", msg_len));
		final String send_message = msg_data.toString();
		mMessageQueue.add(send_message);
		// Past 200 frames the oldest is dropped and can no longer be resent after a reconnect.
		if (mMessageQueue.size() > 200)
		{ // too much unhandled message
			// remove oldest first
			mMessageQueue.removeFirst();
		}
		mMessageQueueLocker.unlock();
		Log.i(TAG, "SendMsg msg=" + msg_data.toString());
		// The socket lock keeps the socket from being cleared by recycleOldSocketClient between
		// the null check and the send. Before the receiver accepts the connection the frame stays
		// only in the queue, which the accept of a reconnect resends from.
		mSocketClientLocker.lock();
		if (mSocketClient != null && mConnectionStatus == STATUS_CONNECTED)
		{
			mSocketClient.sendMsg(send_message);
		}
		mSocketClientLocker.unlock();
	}

	/**
	 * Receivers send one JSON report per message to this server; each valid report reaches the
	 * delegate through Msg_SetReceiverIp.
	 */
	private void StartReceiverIpGetter()
	{
		mReceiverIpGetter = SocketServer.newInstance(0,
				new SocketServer.ServerMsgListener()
				{

					@Override
					public void handlerHotMsg(int client_id, String hotMsg)
					{
						Log.i(TAG, "mReceiverIpGetter msg=" + hotMsg);
						// The server's own startup notice; any other message is treated as a
						// receiver's JSON report.
						if (hotMsg.equals(Global.INT_SERVER_SUCCESS))
						{
							Log.i(TAG, "socket server init success");
						} else
						{
							JSONObject msg_json_obj;
							String tv_revision = "0.0.0.0";
							try
							{
								msg_json_obj = new JSONObject(hotMsg);
							} catch (JSONException e)
							{
								Log.e(TAG,
										"ReceiverIpGetter:handlerHotMsg(): JSON whole error");
								return;
							}
							try
							{
								tv_revision = msg_json_obj
										.getString("TvRev");
							} catch (JSONException e)
							{
								Log.e(TAG,
										"ReceiverIpGetter:handlerHotMsg(): JSON needs revision info error");
							}
							String tv_uuid = "unknown";
							try
							{
								tv_uuid = msg_json_obj.getString("uuid");
							} catch (JSONException e)
							{
								Log.e(TAG,
										"ReceiverIpGetter:handlerHotMsg(): JSON needs uuid info error");
							}
							// name, ip and port are required, and a missing one drops the report;
							// uuid and TvRev fall back to the defaults set above.
							try
							{
								SetReceiverIp_toMain(
										msg_json_obj.getString("name"),
										msg_json_obj.getString("ip"),
										msg_json_obj.getInt("port"), tv_uuid, tv_revision);
							} catch (JSONException e)
							{
								Log.e(TAG,
										"ReceiverIpGetter:handlerHotMsg(): JSON error");
							}
						}
					}

					@Override
					public void handlerErorMsg(String errorMsg)
					{
						Log.e(TAG,
								"ReceiverIpGetter:handlerErorMsg(): init failed errMsg="
										+ errorMsg);
					}

					@Override
					public void handlerClientOnline(int client_id,
							String ip_addr)
					{
					}

					@Override
					public void handlerClientOffline(int client_id)
					{
					}
				});
		// 开放的端口
		mReceiverIpGetter.beginListen();
	}

	/**
	 * The *_toMain helpers pack arguments into a Message for mMainThreadHandler; here the IP
	 * travels in the Bundle and the port in arg1.
	 */
	private void ConnectToReceiver_toMain(String ip, int port)
	{
		Message handler_msg = new Message();
		Bundle data_obj = new Bundle();
		handler_msg.what = MSG_ID_ConnectToReceiver;
		handler_msg.arg1 = port;
		data_obj.putString("IP", ip);
		handler_msg.setData(data_obj);
		mMainThreadHandler.sendMessage(handler_msg);
	}

	private void Disconnect_toMain()
	{
		Message handler_msg = new Message();
		handler_msg.what = MSG_ID_Disconnect;
		mMainThreadHandler.sendMessage(handler_msg);
	}

	/**
	 * arg1 carries the socket listener's token and arg2 is 1 for connected or 0 for stopped or
	 * failed.
	 */
	private void SetConnectStatus_toMain(int listenerId, int connect)
	{
		Message handler_msg = new Message();
		handler_msg.what = MSG_ID_SetConnectStatus;
		handler_msg.arg1 = listenerId;
		handler_msg.arg2 = connect;
		mMainThreadHandler.sendMessage(handler_msg);
	}

	/**
	 * Runs on a socket thread. It checks the frame header, records the receiver's message index,
	 * and passes the payload after the header to the handler thread.
	 */
	private void AcceptMsg_toMain(int listenerId, String hotMsg)
	{
		Message handler_msg = new Message();
		Bundle data_obj = new Bundle();
		Log.i(TAG, "AcceptMsg_toMain(): hotMsg=" + hotMsg);
		// A frame shorter than its length field is dropped without a log.
		if (hotMsg.length() < 4)
		{
			// 消息长度丢失
		} else
		{
			int message_len = 0;
			try
			{
				message_len = Integer.valueOf(hotMsg.substring(0, 4), 16);
			} catch (Exception e)
			{
				Log.e(TAG, "AcceptMsg_toMain(): message length decode error");
				return;
			}
			// Frame "0008005abcde": 8 plus 4 equals its 12 characters, the index "005" is 5, and
			// "abcde" goes on as HOTMSG. A length under 3 cannot hold the index.
			if (message_len < 3 || message_len + 4 != hotMsg.length())
			{
				Log.e(TAG, "Msg_AcceptMsg(): message length error");
			} else
			{
				mMessageQueueLocker.lock();
				try
				{
					// Kept under the queue lock as the receiver's latest index, which the next
					// reconnect reports back. A bad index leaves the old value, and the payload is
					// still passed on.
					mReceiverMessageIndex = Integer.valueOf(
							hotMsg.substring(4, 7), 16);
				} catch (NumberFormatException e)
				{
					Log.e(TAG,
							"AcceptMsg_toMain(): message index decode error");
				}
				mMessageQueueLocker.unlock();
				handler_msg.what = MSG_ID_AcceptMsg;
				handler_msg.arg1 = listenerId;
				data_obj.putString("HOTMSG", hotMsg.substring(7));
				handler_msg.setData(data_obj);
				mMainThreadHandler.sendMessage(handler_msg);
			}

		}

	}

	private void SetReceiverIp_toMain(String dev_name, String ip,
			int socket_port, String uuid, String tv_revision)
	{
		Message handler_msg = new Message();
		Bundle data_obj = new Bundle();
		handler_msg.what = MSG_ID_SetReceiverIp;
		data_obj.putString("name", dev_name);
		data_obj.putString("ip", ip);
		data_obj.putInt("port", socket_port);
		data_obj.putString("uuid", uuid);
		data_obj.putString("TvRev", tv_revision);
		handler_msg.setData(data_obj);
		mMainThreadHandler.sendMessage(handler_msg);
	}

	/**
	 * Runs on the looper thread that built the object, one message at a time, so the Msg_* methods
	 * never overlap.
	 */
	private void HandleMainThreadMessage(Message handler_msg)
	{
		switch (handler_msg.what)
		{
		case MSG_ID_SetConnectStatus:
			Msg_SetConnectStatus(handler_msg);
			break;
		case MSG_ID_AcceptMsg:
			Msg_AcceptMsg(handler_msg);
			break;
		case MSG_ID_ConnectToReceiver:
			Msg_ConnectToReceiver(handler_msg);
			break;
		case MSG_ID_Disconnect:
			Msg_Disconnect(handler_msg);
			break;
		case MSG_ID_SetReceiverIp:
			Msg_SetReceiverIp(handler_msg);
			break;
		default:
			break;
		}
	}

	/**
	 * Only failure reports (arg2 of 0) change the status; a report of 1 changes nothing here, and
	 * CONNECTED is set when the receiver's connect_accepted message arrives.
	 */
	private void Msg_SetConnectStatus(Message handler_msg)
	{
		final int connect_token = handler_msg.arg1;
		final int is_connect = handler_msg.arg2;
		// Events from a recycled socket carry -100 and those from an earlier link carry an old
		// token; both are dropped.
		if (connect_token != mConnectToken)
		{
			// 过期的连接!
			Log.w(TAG, "Msg_SetConnectStatus got expired socket connecting event...");
		} else
		{
			if (is_connect == 0)
			{
				// A failure during a first connect closes everything and tells the delegate, which
				// must already be set.
				if (mConnectionStatus == STATUS_CONNECTING)
				{
					Disconnect_inMain();
					mSenderDelegate.onConnectClosed();
				} else if (mConnectionStatus == STATUS_CONNECTED)
				{
					// A drop of a live link keeps the queue and indexes and schedules a reconnect
					// in 300 ms with the same token.
					mConnectionStatus = STATUS_CONNECTION_LOST;
					mReconnectTryCnt = 0;
					recycleOldSocketClient();
					mHandler.postDelayed(mReconnectProcess, 300);
				} else if (mConnectionStatus == STATUS_RECONNECTING)
				{
					mConnectionStatus = STATUS_RECONNECTING_FAIL;
					// Up to 30 further retries, 300 ms apart, before the link is given up and
					// closed.
					if (mReconnectTryCnt < 30)
					{
						mReconnectTryCnt++;
						Log.i(TAG, "ludl_recon try reconnect cnt="
								+ mReconnectTryCnt);
						recycleOldSocketClient();
						mHandler.postDelayed(mReconnectProcess, 300);
					} else
					{
						Log.i(TAG,
								"ludl_recon reconnect failed, do disconnection");
						Disconnect_inMain();
						dispatchDisconnectEvent(connect_token);
					}
				} else
				{
					Log.e(TAG,
							"Msg_SetConnectStatus(0): unhandled status="
									+ mConnectionStatus);
				}
			}
		}

	}

	/**
	 * Internal control messages are tried first, then pair dispatch; a payload that neither
	 * handles is only logged.
	 */
	private void Msg_AcceptMsg(Message handler_msg)
	{
		String hot_msg = handler_msg.peekData().getString("HOTMSG");
		final int connect_token = handler_msg.arg1;
		if (connect_token != mConnectToken)
		{
			Log.i(TAG,
					"Msg_AcceptMsg(): got expired connection message="
							+ hot_msg);
		} else
		{
			boolean be_handled = handleInternalMessage(hot_msg, connect_token);
			if (!be_handled)
			{
				be_handled = dispatchAccepteMessage(hot_msg, connect_token);
			}
			if (!be_handled)
			{
				Log.e(TAG, "Msg_AcceptMsg(): found unhandled hot message");
			}
		}

	}

	/**
	 * Any live socket is torn down first. The token then rises so that socket's leftover events
	 * are dropped, and issueConnecting starts the new attempt, moving NO_CONNECTION to CONNECTING.
	 */
	private void Msg_ConnectToReceiver(Message handler_msg)
	{
		Bundle data_obj = handler_msg.peekData();
		if (data_obj == null)
		{
			Log.e(TAG, "failed parse message");
		} else
		{
			mServerIp = data_obj.getString("IP");
			mServerPort = handler_msg.arg1;
			Log.i(TAG, "contentToReceiver ip=" + mServerIp + " port="
					+ mServerPort);
			if (mSocketClient != null)
			{
				Log.e(TAG,
						"Msg_ConnectToReceiver(): previous connection is alive before new connecting");
				Disconnect_inMain();
			}
			mConnectToken++;
			Log.i(TAG, "contentToReceiver token=" + mConnectToken);
			issueConnecting();
		}

	}

	/**
	 * Does nothing when already disconnected, so a repeated Disconnect raises no second event.
	 */
	private void Msg_Disconnect(Message handler_msg)
	{
		Log.i(TAG, "ludl_recon Msg_Disconnect");
		if (mConnectionStatus != STATUS_NO_CONNECTION)
		{
			// The token is saved before Disconnect_inMain raises it, so listeners hear the token
			// of the link that closed.
			int connect_token = mConnectToken;
			sendInternalMessage(INTERNAL_MSG_SENDER_MANUAL_DISCONNECT);
			// Blocks the handler thread for 300 ms between sending the notice and closing the
			// socket.
			SystemClock.sleep(300);
			Disconnect_inMain();
			dispatchDisconnectEvent(connect_token);
		}

	}

	/**
	 * Reports a receiver that sent its details to the report server; uuid and TvRev already carry
	 * their defaults from the socket thread.
	 */
	private void Msg_SetReceiverIp(Message handler_msg)
	{
		Bundle data_obj = handler_msg.peekData();
		if (mSenderDelegate != null)
		{
			String tv_revision = data_obj.getString("TvRev");
			Bundle tv_device_info = new Bundle();
			tv_device_info.putString("TvDeviceName", data_obj.getString("name"));
			tv_device_info.putString("FromIp", data_obj.getString("ip"));
			tv_device_info.putInt("TvSocketPort", data_obj.getInt("port"));
			tv_device_info.putString("TvUuid", data_obj.getString("uuid"));
			tv_device_info.putString("Revisions", getRevisionInfo(tv_revision));
			mSenderDelegate.onFoundDevice(tv_device_info);
		}
	}

	/**
	 * Matches payloads by prefix at position 0, or by exact text for two of them. It returns true
	 * when one was recognised, so Msg_AcceptMsg skips pair dispatch. The two reject prefixes
	 * cannot be confused because each must start the payload.
	 */
	private boolean handleInternalMessage(String hotmsg, int connect_token)
	{
		boolean be_handled = false;
		if (hotmsg.indexOf(CastLinkerSocketReceiver.INTERNAL_MSG_CONN_REJECTED) == 0)
		{
			if (mIgonreOldRejectEvent)
			{
				mIgonreOldRejectEvent = false;
				be_handled = true;
			} else
			{
				// The reason reaches the delegate wrapped in a one-key JSON object.
				String reject_reason = messagePayload(hotmsg,
						CastLinkerSocketReceiver.INTERNAL_MSG_CONN_REJECTED);
				if (mConnectionStatus == STATUS_CONNECTING)
				{
					mConnectionStatus = STATUS_CONNECTING_REJECT;
					mSenderDelegate
							.onConnectRejected("{\"PhoneConnected\":\""
									+ reject_reason + "\"}");
					Disconnect_inMain();
				} else if (mConnectionStatus == STATUS_RECONNECTING)
				{
					Log.i(TAG, "ludl_recon rejected");
					mConnectionStatus = STATUS_RECONNECTING_REJECT;
					Disconnect_inMain();
					dispatchDisconnectEvent(connect_token);
				} else
				{
					Log.e(TAG,
							"handleInternalMessage(): on connect rejected unhandled status="
									+ mConnectionStatus);
				}
				be_handled = true;
			}

		} else if (hotmsg
				.indexOf(CastLinkerSocketReceiver.INTERNAL_MSG_CONN_ACCEPTED) == 0)
		{
			// First accept: this device's name and app version go to the receiver, then pair
			// listeners and the delegate hear of the connection.
			if (mConnectionStatus == STATUS_CONNECTING)
			{
				mIsNewConnection = true;
				mConnectionStatus = STATUS_CONNECTED;
				sendInternalMessage(INTERNAL_MSG_SENDER_DEVNAME + mDeviceName);
				String device_detail_info = null;
				try
				{
					JSONObject device_detail_info_obj = new JSONObject();

					device_detail_info_obj.put("phoneRevision",
							CurrentAppVersion.getVerName(mContext));

					device_detail_info = device_detail_info_obj.toString();
				} catch (JSONException e)
				{
					Log.e(TAG,
							"INTERNAL_MSG_CONN_ACCEPTED: JSON error");
				}
				if (device_detail_info != null)
				{
					sendInternalMessage(INTERNAL_MSG_SENDER_DEVINFO + ":"
							+ device_detail_info);
				}
				dispatchConnectedEvent(connect_token);
			} else if (mConnectionStatus == STATUS_RECONNECTING)
			{
				// Reconnect accept. The last index received from the receiver and the device name
				// go out first; then any frames the receiver missed are resent, judged by the
				// index the receiver put right after the accepted prefix.
				mIsNewConnection = false;
				mConnectionStatus = STATUS_CONNECTED;
				sendInternalMessage(INTERNAL_MSG_SENDER_RECEIVED_MSG_INDEX
						+ mReceiverMessageIndex);
				sendInternalMessage(INTERNAL_MSG_SENDER_DEVNAME + mDeviceName);
				mMessageQueueLocker.lock();
				int received_index = -1;
				try
				{
					// The index follows the prefix directly; no separator character is skipped,
					// unlike in messagePayload.
					received_index = Integer.parseInt(hotmsg
							.substring(CastLinkerSocketReceiver.INTERNAL_MSG_CONN_ACCEPTED
									.length()));
				} catch (NumberFormatException e)
				{
					Log.e(TAG,
							"handleInternalMessage(): received index decode error");
				}
				if (received_index >= 0 && received_index < 2048)
				{
					// the two messages sent just above are not resent
					int unhandle_index = mMessageIndex - 2;
					// Example: if the index was 10 before the two sends, mMessageIndex is now 12
					// and unhandle_index is 10, so received_index 7 gives 3 missed frames. Across
					// the wrap, unhandle_index 1 and received_index 2046 give 1 + 2048 - 2046 = 3.
					int no_send_cnt;
					if (unhandle_index < received_index)
					{
						no_send_cnt = unhandle_index + 2048 - received_index;
					} else
					{
						no_send_cnt = unhandle_index - received_index;
					}
					// The missed frames are the last no_send_cnt before the two just queued: with
					// 12 frames queued and 3 missed, positions 7, 8 and 9 are sent. If the count
					// exceeds what the queue still holds, nothing is resent.
					if (no_send_cnt >= 0 && no_send_cnt < mMessageQueue.size() - 2)
					{
						for (int i = mMessageQueue.size() - 2 - no_send_cnt; i < mMessageQueue
								.size() - 2; i++)
						{
							Log.i(TAG,
									"ludl_recon resend msg="
											+ mMessageQueue.get(i));
							mSocketClient.sendMsg(mMessageQueue.get(i));
						}
					} else
					{
						Log.e(TAG,
								"handleInternalMessage(): unsended message is out of range, no_send_cnt="
										+ no_send_cnt);
					}

					Log.i(TAG, "ludl_recon handleInternalMessage(): re_send_cnt="
							+ no_send_cnt + " mMessageIndex=" + mMessageIndex
							+ " received_index=" + received_index);
				} else
				{
					Log.e(TAG,
							"handleInternalMessage(): received index is out of range, received_index="
									+ received_index);
				}
				mMessageQueueLocker.unlock();
			} else
			{
				Log.e(TAG,
						"handleInternalMessage(): on connect accepted unhandled status="
								+ mConnectionStatus);
			}
			// Sent after any accept message, whatever the status was.
			sendInternalMessage(INTERNAL_MSG_GET_DEVICE_INFO);
			be_handled = true;
		} else if (hotmsg
				.indexOf(CastLinkerSocketReceiver.INTERNAL_MSG_SERVICE_CLIENT_ONLINE) == 0)
		{
			String online_client_pair_id = messagePayload(hotmsg,
					CastLinkerSocketReceiver.INTERNAL_MSG_SERVICE_CLIENT_ONLINE);
			onServiceClientOnline(online_client_pair_id);
			be_handled = true;
		} else if (hotmsg
				.equals(CastLinkerSocketReceiver.INTERNAL_MSG_SERVICE_FORCE_DISCONN))
		{
			// Receiver-forced close; it needs the exact text, not just a prefix.
			Log.i(TAG,
					"ludl_recon INTERNAL_MSG_SERVICE_FORCE_DISCONN happend");
			Disconnect_inMain();
			dispatchDisconnectEvent(connect_token);
			be_handled = true;
		} else if (hotmsg
				.equals(CastLinkerSocketReceiver.INTERNAL_MSG_ON_TV_DROPPED_ONLINE_EVENT))
		{
			// Only a first connection answers this; after a reconnect the notice is still counted
			// as handled.
			if (mIsNewConnection)
			{
				sendInternalMessage(INTERNAL_MSG_SENDER_FIRE_ONLINE_EVENT);
			}
			be_handled = true;
		} else if (hotmsg
				.indexOf(CastLinkerSocketReceiver.INTERNAL_MSG_REPORT_DEVINFO) == 0)
		{
			// Device info sent by the receiver over the live link. All five fields are required
			// here, unlike on the multicast path.
			String report_device_info = messagePayload(hotmsg,
					CastLinkerSocketReceiver.INTERNAL_MSG_REPORT_DEVINFO);
			try
			{
				JSONObject device_info_json_obj = new JSONObject(
						report_device_info);
				if (mSenderDelegate != null)
				{
					Bundle tv_device_info = new Bundle();
					tv_device_info.putString("TvDeviceName",
							device_info_json_obj.getString("name"));
					tv_device_info.putString("FromIp",
							device_info_json_obj.getString("ip"));
					tv_device_info.putInt("TvSocketPort",
							device_info_json_obj.getInt("port"));
					tv_device_info.putString("TvUuid",
							device_info_json_obj.getString("uuid"));
					tv_device_info.putString(
							"Revisions",
							getRevisionInfo(device_info_json_obj
									.getString("TvRev")));
					mSenderDelegate.onFoundDevice(tv_device_info);
				}
			} catch (JSONException e)
			{
				Log.e(TAG,
						"INTERNAL_MSG_REPORT_DEVINFO: JSON error");
			}
			be_handled = true;
		} else if (hotmsg.indexOf(CastLinkerSocketReceiver.INTERNAL_MSG_CONN_REJECTED_2) == 0)
		{
			// Second reject form: the reason goes to the delegate raw, and the flag set below
			// swallows the next plain reject.
			String reject_reason = messagePayload(hotmsg,
					CastLinkerSocketReceiver.INTERNAL_MSG_CONN_REJECTED_2);
			if (mConnectionStatus == STATUS_CONNECTING)
			{
				mConnectionStatus = STATUS_CONNECTING_REJECT;
				mSenderDelegate.onConnectRejected(reject_reason);
				Disconnect_inMain();
			} else if (mConnectionStatus == STATUS_RECONNECTING)
			{
				Log.i(TAG, "ludl_recon rejected");
				mConnectionStatus = STATUS_RECONNECTING_REJECT;
				Disconnect_inMain();
				dispatchDisconnectEvent(connect_token);
			} else
			{
				Log.e(TAG,
						"handleInternalMessage(): on connect rejected unhandled status="
								+ mConnectionStatus);
			}
			mIgonreOldRejectEvent = true;
			be_handled = true;
		}
		return be_handled;
	}

	/**
	 * Drops the prefix plus one separator character: "connect_rejected:busy" gives "busy". A
	 * message of only the prefix gives an empty string.
	 */
	private static String messagePayload(String msg, String prefix)
	{
		int start = prefix.length() + 1;
		return (msg.length() >= start) ? msg.substring(start) : "";
	}

	/**
	 * The payload layout matches SendMsg, with a four-character pair id, one separator, then the
	 * text. "ABCD:play" goes to listener ABCD as "play"; an unknown id leaves the payload
	 * unhandled.
	 */
	private boolean dispatchAccepteMessage(String hotmsg, int connect_token)
	{
		boolean be_handled = false;
		if (hotmsg.length() < 5)
		{ // message header error
			Log.e(TAG, "No pair id found hotmsg=" + hotmsg);
		} else
		{
			// dispatch to pairs
			String pair_id = hotmsg.substring(0, 4);
			String msg = hotmsg.substring(5);
			Log.i(TAG, "pair_id=" + pair_id + " msg=" + msg
					+ " connect_token=" + connect_token);
			if (mListeners.containsKey(pair_id))
			{
				mListeners.get(pair_id).handlerHotMsg(msg, connect_token);
				be_handled = true;
			}
		}
		return be_handled;
	}

	private void Disconnect_inMain()
	{
		// A pending retry is cancelled so it cannot reopen a socket after the disconnect. One is
		// pending after a lost connection and between retries, when no socket exists.
		if (mConnectionStatus == STATUS_RECONNECTING || mConnectionStatus == STATUS_CONNECTION_LOST
				|| mConnectionStatus == STATUS_RECONNECTING_FAIL)
		{
			mHandler.removeCallbacks(mReconnectProcess);
		}
		if (mSocketClient != null)
		{
			recycleOldSocketClient();
		}
		// Indexes and queue are reset so the next connection numbers frames from 1 and has nothing
		// to resend.
		mMessageQueueLocker.lock();
		mMessageIndex = 0;
		mReceiverMessageIndex = 0;
		mMessageQueue.clear();
		mMessageQueueLocker.unlock();
		// The token is bumped so that anything still queued from the old socket is discarded.
		mConnectToken++;
		mConnectionStatus = STATUS_NO_CONNECTION;
	}

	private void onServiceClientOnline(String service_pair_id)
	{
		Log.i(TAG,
				"onServiceClientOnline(): unhandled service client online message pair_id="
						+ service_pair_id);
	}

	/**
	 * Uses the same framing as SendMsg but with no pair id or separator. It shares the index
	 * counter and queue, so internal frames count in the receiver's index and can be resent after
	 * a reconnect. Callers are handler-thread code, the same thread that clears mSocketClient.
	 */
	private void sendInternalMessage(String message_to_server)
	{
		mMessageQueueLocker.lock();
		// 这个消息的index
		mMessageIndex = (mMessageIndex + 1) % 2048;
		StringBuilder msg_data = new StringBuilder();
		msg_data.append(String.format("%03X", mMessageIndex));
		msg_data.append(message_to_server);
		int msg_len = msg_data.length();
		msg_data.insert(0, String.format("%04X", msg_len));
		final String send_message = msg_data.toString();
		mMessageQueue.add(send_message);
		if (mMessageQueue.size() > 200)
		{
			// too much unhandled message
			// remove oldest first
			mMessageQueue.removeFirst();
		}
		mMessageQueueLocker.unlock();
		if (mSocketClient != null)
		{
			mSocketClient.sendMsg(send_message);
		} else
		{
			Log.d(TAG,
					"sendInternalMessage(): no connection, now status="
							+ mConnectionStatus);
		}
	}

	/**
	 * Opens a new socket whose listener is stamped with the current token. The status move depends
	 * on where the attempt came from; the socket reports its result later through
	 * SenderMsgListener.
	 */
	private void issueConnecting()
	{
		SenderMsgListener socket_listener = new SenderMsgListener(
				mConnectToken);
		mSocketClient = SocketClient.newInstance(mServerIp, mServerPort,
				socket_listener);
		mSocketClient.connectServer();
		if (mConnectionStatus == STATUS_NO_CONNECTION)
		{
			mConnectionStatus = STATUS_CONNECTING;
		} else if (mConnectionStatus == STATUS_CONNECTION_LOST || 
				mConnectionStatus == STATUS_RECONNECTING_FAIL)
		{
			mConnectionStatus = STATUS_RECONNECTING;
		} else
		{
			Log.e(TAG, "issueConnecting(): unhandled status="
					+ mConnectionStatus);
		}
	}

	// 清除旧连接
	private void recycleOldSocketClient()
	{
		// The listener's token is invalidated first so late callbacks from this socket are
		// dropped, then the socket is stopped and cleared. All of this happens under the socket
		// lock, so SendMsg never sees a half-recycled client.
		if (mSocketClient == null)
		{
			Log.e(TAG,
					"clearOldSocketClient(): nothing to recycle");
			return;
		}
		mSocketClientLocker.lock();
		SenderMsgListener socket_listener = (SenderMsgListener) mSocketClient
				.getMsgListener();
		socket_listener.recycle();
		mSocketClient.stopAcceptMessage();
		mSocketClient.clearClient();
		mSocketClient = null;
		mSocketClientLocker.unlock();
	}

	// 成功回传
	private void dispatchConnectedEvent(int connect_token)
	{
		// Every registered pair listener hears first, then the delegate, which must be set.
		Log.i(TAG, "ludl_recon dispatchConnectedEvent");
		for (int i = 0; i < mPairIdList.size(); i++)
		{
			String pair_id = mPairIdList.get(i);
			mListeners.get(pair_id).onServerConnected(connect_token);
		}
		mSenderDelegate.onConnectSuccess();
	}

	private void dispatchDisconnectEvent(int connect_token)
	{
		// The reverse of dispatchConnectedEvent: the delegate hears first, then the pair
		// listeners.
		Log.i(TAG, "ludl_recon dispatchDisconnectEvent");
		mSenderDelegate.onConnectClosed();
		for (int i = 0; i < mPairIdList.size(); i++)
		{
			String pair_id = mPairIdList.get(i);
			mListeners.get(pair_id).onServerDisconnected(connect_token);
		}
	}

	// 定期上报NSD设备, 直到该IP的服务被移除或替换
	private void loopReportNsdDevice(final String from_ip,
			final String service_name_string)
	{
		// The JSON sits between the receiver prefix plus one character and the [END] marker. name
		// and port are required; uuid and TvRev default. A parse error means no loop starts.
		final Bundle tv_device_info = new Bundle();
		try
		{
			JSONObject description = new JSONObject(service_name_string.substring(
					CastLinkerSocketReceiver.MULTI_CAST_KEYWORD.length() + 1,
					service_name_string.indexOf("[END]")));
			tv_device_info.putString("TvDeviceName", description.getString("name"));
			tv_device_info.putString("FromIp", from_ip);
			tv_device_info.putInt("TvSocketPort", description.getInt("port"));
			tv_device_info.putString("TvUuid", description.optString("uuid", "unknown"));
			tv_device_info.putString("Revisions", getRevisionInfo(description.optString("TvRev", "0.0.0.0")));
		} catch (JSONException e)
		{
			Log.e(TAG, "loopReportNsdDevice(): JSON error");
			return;
		}
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// The loop ends once the IP's entry is removed or replaced by a different string.
				// Each pass reports on the handler thread and then sleeps 5 seconds.
				while (mNsdDevicesList.containsKey(from_ip)
						&& mNsdDevicesList.get(from_ip).equals(
								service_name_string))
				{
					mHandler.post(new Runnable()
					{

						@Override
						public void run()
						{
							if (mSenderDelegate != null)
							{
								mSenderDelegate.onFoundDevice(tv_device_info);
							}
						}

					});

					SystemClock.sleep(5000);
				}
			}
		}).start();
	}

	/**
	 * Pairs the receiver's version with this app's in a small JSON string; on a JSON error the
	 * caller gets "{}".
	 */
	private String getRevisionInfo(String tv_revision)
	{
		String phone_revision = CurrentAppVersion.getVerName(mContext);
		String revision_string = "{}";
		try
		{
			JSONObject revsion_json = new JSONObject();
			revsion_json.put("tv_revision", tv_revision);
			revsion_json.put("phone_revision", phone_revision);
			revision_string = revsion_json.toString();
		} catch (JSONException e)
		{
			Log.e(TAG,
					"getRevisionInfo(): JSON error");
		}
		return revision_string;
	}

	/**
	 * App-facing callbacks. The onFoundDevice Bundle carries TvDeviceName, FromIp, TvSocketPort,
	 * TvUuid and Revisions.
	 */
	public interface SenderDelegate
	{
		public void onFoundDevice(Bundle device_info);

		public void onConnectSuccess();

		public void onConnectRejected(String reject_reason);

		public void onConnectClosed();
	}

	/**
	 * Per-pair-id listener; each callback carries the connect token of the link it concerns.
	 */
	public interface FeedbackListener
	{
		public void onServerConnected(int token_number);

		public void onServerDisconnected(int token_number);

		public void handlerHotMsg(String hotMsg, int connect_token);
	}

	/**
	 * Ignores every callback.
	 */
	private class DummyFeedbackListener implements FeedbackListener
	{

		@Override
		public void onServerConnected(int token_number)
		{
		}

		@Override
		public void onServerDisconnected(int token_number)
		{
		}

		@Override
		public void handlerHotMsg(String hotMsg, int connect_token)
		{
		}
	}

	/**
	 * Socket callbacks for the real link, bound to one token. They run on socket threads and
	 * forward status and payloads to the handler thread.
	 */
	private class SenderMsgListener implements SocketClient.ClientMsgListener
	{
		private int mPrivateConnectToken;

		public SenderMsgListener(int connect_token)
		{
			mPrivateConnectToken = connect_token;
		}

		@Override
		public void handlerHotMsg(String hotMsg, SocketClient client_self)
		{
			// Each message is one of four kinds: connected, stopped, an address notice, or a
			// framed payload.
			if (hotMsg == Global.INT_CLIENT_SUCCESS)
			{
				SetConnectStatus_toMain(mPrivateConnectToken, 1);
				Log.i(TAG, "contentToReceiver init success");
			} else if (hotMsg == Global.CLIENT_CONN_STOP)
			{
				SetConnectStatus_toMain(mPrivateConnectToken, 0);
				Log.i(TAG, "contentToReceiver stopped");
				Log.i(TAG, "ludl_recon contentToReceiver stopped");
			} else if (hotMsg.indexOf("IPAddress:") == 0)
			{
				Log.i(TAG, "contentToReceiver " + hotMsg);
			} else
			{
				AcceptMsg_toMain(mPrivateConnectToken, hotMsg);
			}
		}

		@Override
		public void handlerErorMsg(String errorMsg)
		{
			Log.e(TAG,
					"contentToReceiver failed errMsg=" + errorMsg);
			SetConnectStatus_toMain(mPrivateConnectToken, 0);
			// A failed connection also drops the server IP's NSD entry, which ends its report
			// loop.
			if (mNsdDevicesList.containsKey(mServerIp))
			{
				mNsdDevicesList.remove(mServerIp);
			}
		}

		public void recycle()
		{
			// -100 never equals a live token, which counts up from 1.
			mPrivateConnectToken = -100;
		}
	}

	/**
	 * Probes one IP on one port at a time, in list order. The first port whose reply carries
	 * receiver info reports the device; a failure moves on to the next port, and the tester stops
	 * silently after the last one. Its result callbacks run on the sender's mHandler.
	 */
	private static class ConnectRecieverTester
	{
		List<Integer> mPortList = null;
		int mPortListIndex = -1;
		ConnectTestSenderMsgListener mConnectTestSenderMsgListener = null;
		String mIpAddr = null;
		SocketClient mTestSocketClient = null;
		private int mThreadIndex = 0;
		private boolean mUnderTesting = true;
		private CastLinkerSocketSender mSender = null;

		public ConnectRecieverTester(String ip_addr, List<Integer> port_list,
				CastLinkerSocketSender sender)
		{
			mPortList = port_list;
			mIpAddr = ip_addr;
			mSender = sender;
		}

		public void startTesting()
		{
			testNextPort();
		}

		public void forceStopTesting()
		{
			// Clearing mTestSocketClient also sends any pending test result to the "testing
			// stopped" branch.
			if (mTestSocketClient != null)
			{
				mTestSocketClient.stopAcceptMessage();
				mTestSocketClient.clearClient();
				mTestSocketClient = null;
			}
		}

		private void testNextPort()
		{
			Log.d(TAG, "ConnectRecieverTester:testNextPort(): ENTER mThreadIndex="
					+ mThreadIndex);
			// The index starts at -1, so the first call tests the first port.
			mPortListIndex++;
			if (mPortListIndex < mPortList.size())
			{
				ConnectTestSenderMsgListener message_listener = new ConnectTestSenderMsgListener(
						new ConnectTestSenderMsgListener.ConnectTestResultListener()
						{

							@Override
							public void OnTestFinish(
									boolean is_service_available,
									String receiver_info_json_str)
							{
								if (mTestSocketClient == null)
								{
									Log.d(TAG,
											"ConnectRecieverTester:testing stopped");
								} else
								{
									mTestSocketClient.stopAcceptMessage();
									mTestSocketClient.clearClient();
									mTestSocketClient = null;
									Log.d(TAG,
											"ConnectRecieverTester:IPSCAN test result ip="
													+ mIpAddr
													+ " port="
													+ mPortList
															.get(mPortListIndex)
													+ " result="
													+ is_service_available);
									if (is_service_available == true)
									{
										addDeviceToList(receiver_info_json_str);
									} else
									{
										testNextPort();
									}
								}
							}

						}, mSender.mHandler);
				mTestSocketClient = SocketClient.newInstance(mIpAddr,
						mPortList.get(mPortListIndex),
						message_listener);
				mTestSocketClient.connectServer();
				Log.i(TAG,
						"IPSCAN test ip=" + mIpAddr + " port="
								+ mPortList.get(mPortListIndex));
			}
		}

		/**
		 * Builds the same Bundle as the other discovery paths from the receiver's JSON. All fields
		 * are required, and FromIp is the scanned IP.
		 */
		private void addDeviceToList(String receiver_info_json_str)
		{
			if (mSender != null && mSender.mSenderDelegate != null)
			{
				try
				{
					Bundle tv_device_info = new Bundle();
					Log.d(TAG,
							"ConnectRecieverTester:addDeviceToList deviceinfo="
									+ receiver_info_json_str);
					JSONObject receiver_info_json = new JSONObject(
							receiver_info_json_str);
					tv_device_info.putString("TvDeviceName",
							receiver_info_json.getString("name"));
					tv_device_info.putString("FromIp", mIpAddr);
					tv_device_info.putInt("TvSocketPort",
							receiver_info_json.getInt("port"));
					tv_device_info.putString("TvUuid",
							receiver_info_json.getString("uuid"));
					tv_device_info.putString(
							"Revisions",
							mSender.getRevisionInfo(receiver_info_json
									.getString("TvRev")));
					mSender.mSenderDelegate.onFoundDevice(tv_device_info);
				} catch (JSONException e)
				{
					Log.e(TAG,
							"ConnectRecieverTester:addDeviceToList(): JSON error");
				}
			} else
			{
				Log.e(TAG,
						"ConnectRecieverTester:addDeviceToList(): NOT Sender delegate set");
			}
		}
	}

	/**
	 * Turns one probe socket's events into a single pass or fail result, and allows 2 seconds for
	 * the receiver info to arrive.
	 */
	private static class ConnectTestSenderMsgListener implements
			SocketClient.ClientMsgListener
	{
		private ConnectTestResultListener mConnectTestResultListener = null;
		private boolean mIsResultSent = false;
		Handler mTesterThreadHandler = null;

		public ConnectTestSenderMsgListener(
				ConnectTestResultListener result_listener,
				Handler tester_handler)
		{
			mConnectTestResultListener = result_listener;
			mTesterThreadHandler = tester_handler;
			if (mConnectTestResultListener == null)
			{
				Log.e(TAG,
						"ConnectTestSenderMsgListener(): result_listener is null");
			}
			// mWaitDeviceInfoTimeout is already set here, because field initializers run before
			// the constructor body even though it is declared further down.
			mTesterThreadHandler.postDelayed(mWaitDeviceInfoTimeout, 2000);
		}

		@Override
		public void handlerHotMsg(String hotMsg, SocketClient client_self)
		{
			if (hotMsg == Global.INT_CLIENT_SUCCESS)
			{
				Log.i(TAG, "ConnectTestSenderMsgListener init success");
			} else if (hotMsg == Global.CLIENT_CONN_STOP)
			{
				reportResult(false, null);
				Log.i(TAG, "ConnectTestSenderMsgListener stopped");
			} else if (hotMsg.indexOf("IPAddress:") == 0)
			{
				Log.i(TAG, "ConnectTestSenderMsgListener " + hotMsg);
			} else
			{
				onInternalMessage(hotMsg);
			}
		}

		@Override
		public void handlerErorMsg(String errorMsg)
		{
			Log.e(TAG,
					"contentToReceiver failed errMsg=" + errorMsg);
			reportResult(false, null);
		}

		private void reportResult(final boolean result,
				final String device_info_json)
		{
			// The timeout is cancelled and the result posted. mIsResultSent lets only the first of
			// several reports (stop, error, timeout, message) reach the listener.
			mTesterThreadHandler.removeCallbacks(mWaitDeviceInfoTimeout);
			mTesterThreadHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (mIsResultSent == false)
					{
						mIsResultSent = true;
						mConnectTestResultListener.OnTestFinish(result,
								device_info_json);
					}
				}
			});

		}

		private void onInternalMessage(String hot_msg)
		{
			Log.i(TAG,
					"ConnectTestSenderMsgListener onInternalMessage message="
							+ hot_msg);
			// Only a receiver-info message counts as success, and its payload is the JSON passed
			// on; any other message fails the probe.
			if (hot_msg.indexOf(CastLinkerSocketReceiver.CONNECT_TEST_MSG_REPORT_RECEIVER_INFO) == 0)
			{
				reportResult(true,
						messagePayload(hot_msg,
								CastLinkerSocketReceiver.CONNECT_TEST_MSG_REPORT_RECEIVER_INFO));
			} else
			{
				reportResult(false, null);
			}
		}

		public interface ConnectTestResultListener
		{
			void OnTestFinish(boolean is_service_available,
					String receiver_info_json_str);
		}

		private Runnable mWaitDeviceInfoTimeout = new Runnable()
		{

			@Override
			public void run()
			{
				Log.i(TAG,
						"ConnectTestSenderMsgListener connect time out");
				reportResult(false, null);
			}
		};
	}

	/**
	 * Prefixes and exact texts of messages from the receiver side, matched in
	 * handleInternalMessage, onMultiCastMessage, loopReportNsdDevice and the probe listener.
	 */
	private static class CastLinkerSocketReceiver
	{
		public static final String MULTI_CAST_KEYWORD = "ReceiverSite";
		public static final String NSD_NAME_END_CODE = "[END]";
		public static final String INTERNAL_MSG_CONN_ACCEPTED = "connect_accepted";
		public static final String INTERNAL_MSG_CONN_REJECTED = "connect_rejected";
		public static final String INTERNAL_MSG_CONN_REJECTED_2 = "QRcv_connect_rejected";
		public static final String INTERNAL_MSG_SERVICE_CLIENT_ONLINE = "service_client_online";
		public static final String INTERNAL_MSG_SERVICE_FORCE_DISCONN = "for_disconnect";
		public static final String INTERNAL_MSG_REPORT_DEVINFO = "QRcv_reportDeviceInfo";
		public static final String INTERNAL_MSG_ON_TV_DROPPED_ONLINE_EVENT = "dropped_online_event";
		public static final String CONNECT_TEST_MSG_REPORT_RECEIVER_INFO = "QRcv_ReportInfo";

	}

	/**
	 * Prefixes of internal messages this sender sends through sendInternalMessage. The device name
	 * and the received index are appended directly, and device info after a colon.
	 */
	public final static String INTERNAL_MSG_SENDER_DEVNAME = "sender_devname";
	public final static String INTERNAL_MSG_SENDER_DEVINFO = "sender_devinfo";
	/** 手动断开 */
	public final static String INTERNAL_MSG_SENDER_MANUAL_DISCONNECT = "sender_m_discon";
	public final static String INTERNAL_MSG_SENDER_RECEIVED_MSG_INDEX = "recvIdx";
	/** 在线消息 */
	public final static String INTERNAL_MSG_SENDER_FIRE_ONLINE_EVENT = "r_online_event";
	/** 获取设备信息 */
	public final static String INTERNAL_MSG_GET_DEVICE_INFO = "QSnd_get_device_info";

}
