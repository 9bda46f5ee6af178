/*
 * Keeps a local HTTP server running on a port kept in default shared preferences, and relays
 * video-play broadcasts between apps. The server is loaded by reflection from a jar in the assets.
 * onCreate starts a looper thread that owns mHandler, loads the server, and sets a 30-second
 * repeating START_SDK alarm that AdotReceiver turns back into startService. It also registers
 * mReceiver and posts a channel report. Each onStart posts either a self-report to the local
 * server or a self-check that scans UDP for running servers and settles on a single port.
 * mReceiver forwards parse requests, starts AdotPlayer or posts an error toast on parse results,
 * and maps seek positions onto HLS segment starts.
 */
package com.galtator.android;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.galtator.android.utils.LogUtils;
import com.galtator.android.utils.NetworkUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AdotService extends Service implements Runnable {
	private static final String TAG = "AdotSelfService";
	/**
	 * Action of the repeating alarm broadcast that onCreate schedules; AdotReceiver starts the
	 * service when it gets this action.
	 */
	static final String ACTION_STARTSDK = "com.galtator.action.START_SDK";
	static final String ACTION_PARSE_REQUEST = "com.galtator.action.PARSE_VIDEO_REQ";
	static final String ACTION_PLAY_WITHSDK = "com.galtator.action.PLAY_VIDEO_START_WITHSDK";
	static final String ACTION_ASYNC_SEEK = "com.galtator.action.SEEK_ASYNC";
	static final String ACTION_SET_PORT = "com.galtator.action.NotifyAdotPort";
	static final String ACTION_SET_DEBUG = "com.galtator.action.SetDebug";
	/**
	 * Only senders holding this permission reach mReceiver.
	 */
	static final String PERMISSION_ADOT = "com.galtator.permission.ADOT";
	/**
	 * Message codes for mHandler: WHAT_PLAY_ERR shows a toast, while WHAT_ERROR is ignored and
	 * only removed in onDestroy.
	 */
	private static final int WHAT_PLAY_ERR = -2;
	private static final int WHAT_ERROR = -1;
	/**
	 * Static, so every service instance in the process shares one server; initAdotServer creates
	 * it once.
	 */
	private static AdotServer adotServer;
	private Handler mHandler;
	/**
	 * Written on the looper thread in run and read by onDestroy on the main thread.
	 */
	private volatile Looper mLooper;
	/**
	 * Set false in onCreate and true in onDestroy; each self-check reads it under mutex before
	 * doing anything.
	 */
	private boolean stop = false;
	private Object mutex = new Object();
	/**
	 * Per-segment durations from the "duration" extra of a parse-OK broadcast, in the same unit as
	 * the seek positions they are summed against.
	 */
	private int[] hlsPartDurations;

	private Runnable SelfReportRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Calls the local server's report path on the stored port; any failure is only
				// printed.
				getHttpText("http://127.0.0.1:" + getAdotPort() + "/base/report", "UTF-8");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	};
	private Runnable PostSdkChannel = new Runnable() {
		@Override
		public void run() {
			// Host comes from a system property with a default; the query is package name, version
			// code (-1 if unknown) and the NetworkUtils uuid, joined by commas.
			String url = "http://" + System.getProperty("adot.stats.host", "stats.example") + "/sdkchannel?" + getPackageName() + ","
					+ AdotService.getVersionCode(AdotService.this, getPackageName()) + "," + NetworkUtils.getUuid(AdotService.this);
			try {
				getHttpText(url, "UTF-8");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	private Runnable SelfCheckRunnable = new Runnable() {
		@Override
		public void run() {
			// Holding mutex serializes self-checks, so a check posted while one is running waits,
			// including through the random sleep below.
			synchronized (mutex) {
				if (stop)
					return;
				int myPid = android.os.Process.myPid();
				try {
					// Random pause of 0 to just under 2000 ms before the scan.
					Thread.sleep((int) (Math.random() * 2000));
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				HashMap<Integer, Integer> pids = getAdotPid();
				StringBuffer buffer = new StringBuffer();
				Iterator<Integer> it = pids.keySet().iterator();
				while (it.hasNext()) {
					int pid = it.next();
					buffer.append(pid + ",");
				}
				LogUtils.d(TAG, "PID list:" + buffer.toString() + ",myPid=" + myPid);
				// No server answered, so one is started in this process on the stored port or the
				// next free one.
				if (pids.size() == 0) {
					try {
						startServer();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (pids.size() > 1&& pids.containsKey(myPid)) {
					if (adotServer != null) {
						adotServer.stop();
					}
					LogUtils.e(TAG, "Stop Current Process");
					pids.remove(myPid);
				}

				// Only a single surviving server's port is written; with zero or several left, the
				// stored port stays as it was.
				if (pids.size() == 1) {
					int port = pids.values().iterator().next();
					setAdotPort(port);
				}
			}
		}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not supported; clients reach the service only through startService and
		// broadcasts.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Goes to the foreground before any other setup.
		setNotification();
		stop = false;
		// The looper thread assigns mHandler; onStart and onDestroy wait until it exists.
		new Thread(this).start();
		try {
			initAdotServer();
		} catch (Exception ex) {
			LogUtils.e(TAG, "Error=" + ex.getMessage());
			ex.printStackTrace();
			// If loading fails, the alarm, the receiver and the channel report are all skipped.
			return;
		}
		Intent startIntent = new Intent(ACTION_STARTSDK);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, startIntent, 0);
		// First fires immediately, then every 30000 ms, so self-checks keep running and the
		// service keeps getting restarted.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 30000, sender);
		IntentFilter filter = new IntentFilter();
		filter.addAction(CommonConstant.ACTION_PLAYER_START);
		filter.addAction(ACTION_PLAY_WITHSDK);
		filter.addAction(CommonConstant.ACTION_VIDEO_PARSEOK);
		filter.addAction(CommonConstant.ACTION_VIDEO_PARSEFAIL);
		filter.addAction(ACTION_SET_PORT);
		filter.addAction(ACTION_ASYNC_SEEK);
		filter.addAction(ACTION_SET_DEBUG);
		registerReceiver(mReceiver, filter, PERMISSION_ADOT, null);
		// Runs on its own thread because network calls are not allowed on the main thread.
		new Thread(PostSdkChannel).start();
		
	}

	/**
	 * Called for each startService. It polls in 100 ms waits until the looper thread has made
	 * mHandler, and ignores a null intent.
	 */
	public void onStart(Intent intent, int startId) {
		if (intent != null) {
			while (mHandler == null) {
				synchronized (this) {
					try {
						this.wait(100);
					} catch (InterruptedException e) {
					}
				}
			}
			String action = intent.getAction();
			// A connectivity change sends a report after 1 s and a channel post right away; any
			// other action, such as the alarm's START_SDK, schedules a self-check after 1 s.
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				mHandler.postDelayed(SelfReportRunnable, 1000);
				mHandler.post(PostSdkChannel);
			} else {
				mHandler.postDelayed(SelfCheckRunnable, 1000);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adotServer != null) {
			adotServer.stop();
		}
		// onDestroy can run before the looper thread has set mHandler, so it waits the same way
		// onStart does.
		while (mHandler == null) {
			synchronized (this) {
				try {
					this.wait(100);
				} catch (InterruptedException e) {
				}
			}
		}
		stop = true;
		mHandler.removeMessages(WHAT_ERROR);
		mHandler.removeCallbacks(SelfCheckRunnable);
		mHandler.removeCallbacks(SelfReportRunnable);
		mHandler.removeCallbacks(PostSdkChannel);
		// Ends Looper.loop in run, which ends the background thread.
		this.mLooper.quit();
	}

	/**
	 * Loads the server if needed, then, if it is not running, tries ports starting at the stored
	 * one and moves up by one on each BindException, at most 1000 tries. For example, 8300 busy
	 * and 8301 free leaves it running on 8301. Other start exceptions propagate, and if all tries
	 * fail it returns quietly.
	 */
	private void startServer() throws Exception {
		if (adotServer == null) {
			initAdotServer();
		}
		if (adotServer != null && adotServer.isRunning() == false) {
			int tryTimes = 0;
			int port = getAdotPort();
			while (tryTimes < 1000) {
				adotServer.setPort(port);
				try {
					adotServer.start();
					Log.d(TAG, "AdotSDK is running at " + port);
					return;
				} catch (BindException e) {
					port++;
					tryTimes++;
				}
			}
		}
	}

	private void setNotification() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// A notification with only the ongoing flag set, posted and reused for startForeground
		// under the id android.R.string.ok.
		Notification notification = new Notification();
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notificationManager.notify(android.R.string.ok, notification);
		startForeground(android.R.string.ok, notification);
	}

	/**
	 * Body of the thread started in onCreate: background priority, a looper, and a handler bound
	 * to it. It loops until onDestroy quits the looper.
	 */
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		Looper.prepare();
		mLooper = Looper.myLooper();
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case WHAT_ERROR:
					break;
				case WHAT_PLAY_ERR:
					// Runs on the looper thread, which was prepared with a Looper, so the toast
					// can be shown from there.
					Toast.makeText(AdotService.this, "当前连接无法播放!", Toast.LENGTH_LONG).show();
					break;
				}
			}
		};

		Looper.loop();
	}

	/**
	 * When no server exists yet, copies the asset jar over the app's private adot.jar. It then
	 * loads the named class through YDClassLoader.forName with the jar path and this class's
	 * loader, and builds it with its Context constructor.
	 */
	void initAdotServer() throws Exception {
		if (adotServer == null) {
			File file = getFileStreamPath("adot.jar");
			copyFileFromAssets(file, "adot.jar");
			Class cls = YDClassLoader.forName(file.getAbsolutePath(), "com.galtator.android.http.MyHttpServer", AdotService.class.getClassLoader());
			Constructor ctor = cls.getDeclaredConstructor(Context.class);
			adotServer = (AdotServer) ctor.newInstance(this);
		}
	}

	/**
	 * Overwrites the target file in 4096-byte chunks; an IOException is only printed and can leave
	 * a partial file.
	 */
	private void copyFileFromAssets(File file, String assetFile) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			InputStream input = getAssets().open(assetFile);
			byte[] bytes = new byte[4096];
			int readed = 0;
			while ((readed = input.read(bytes)) != -1) {
				fos.write(bytes, 0, readed);
			}
			input.close();
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// Returns the start time of the HLS segment containing the given position
	private int getAdjustPostion(int position) {
		if (hlsPartDurations != null) {
			int curPos = 0;
			int idx = 0;

			// Adds durations until the total reaches position and returns where that segment
			// began. With {10,10,10}: 15 gives 10, 20 gives 10, and 40 runs past the end and gives
			// the total 30.
			for (idx = 0; idx < hlsPartDurations.length; ++idx) {
				curPos += hlsPartDurations[idx];
				if (curPos >= position) {
					return curPos - hlsPartDurations[idx];
				}
			}
			return curPos;

		} else {
			return position;
		}
	}

	private final int getAdotPort() {
		return getAdotPort(AdotService.this);
	}

	private final void setAdotPort(int port) {
		setAdotPort(AdotService.this, port);
	}

	/**
	 * The port is stored as a string; if it is missing or fails to parse, 8300 is used.
	 */
	static final int getAdotPort(Context context) {
		String p = PreferenceManager.getDefaultSharedPreferences(context).getString("AdotPort", "8300");
		int i = 8300;
		try {
			i = Integer.parseInt(p);
		} catch (Exception e) {
		}
		return i;
	}

	static final void setAdotPort(Context context, int port) {
		// commit writes synchronously, so a following getAdotPort sees the new value.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("AdotPort", String.valueOf(port)).commit();
	}

	/**
	 * Sends a GET with identity encoding, buffers the whole body and decodes it with the given
	 * charset. A failing connection or an unknown charset throws an IOException; the connection
	 * and streams are released in finally.
	 */
	public static final String getHttpText(final String url, final String encoding) throws IOException {
		URL u = new URL(url);
		ByteArrayOutputStream bos = null;
		HttpURLConnection urlConnection = null;
		BufferedInputStream instream = null;
		try {
			urlConnection = (HttpURLConnection) u.openConnection();
			urlConnection.setRequestProperty("Accept-Encoding", "identity");
			bos = new ByteArrayOutputStream();
			instream = new BufferedInputStream(urlConnection.getInputStream(), 8092);
			byte[] bytes = new byte[4096];
			int readed = 0;
			while ((readed = instream.read(bytes)) != -1) {
				bos.write(bytes, 0, readed);
			}
			return new String(bos.toByteArray(), encoding);
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e) {
				}
			}
			if (instream != null) {
				try {
					instream.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Broadcasts the "ScanTV" probe and collects JSON replies into a pid-to-port map, where a
	 * repeated pid keeps its last port. Any exception outside the receive handlers ends the scan
	 * and returns what was gathered so far.
	 */
	public static final HashMap<Integer, Integer> getAdotPid() {
		HashMap<Integer, Integer> pids = new HashMap<Integer, Integer>();
		try {
			InetAddress serverAddress = InetAddress.getByName(System.getProperty("adot.scan.address", "255.255.255.255"));
			DatagramSocket socket = new DatagramSocket();
			sendPacket(socket, serverAddress);
			long startTime = System.currentTimeMillis();
			int soTimeout = 500;
			int elapsedTime = 0;
			// elapsedTime only moves on a timeout or an unparsable reply, and the probe is resent
			// then. With no replies: timeouts at about 100, 450 and 750 ms, each followed by a 250
			// ms sleep, end the loop near 1000 ms.
			while (elapsedTime < soTimeout) {
				socket.setSoTimeout(Math.min(soTimeout - elapsedTime, 100));
				byte[] replyBuffer = new byte[1024];
				DatagramPacket reply = new DatagramPacket(replyBuffer, replyBuffer.length);
				try {
					socket.receive(reply);
					// The 1024-byte buffer is decoded whole; trim removes the trailing zero
					// characters left from unused bytes.
					String dataReceived = new String(reply.getData()).trim();
					JSONObject obj = new JSONObject(dataReceived);
					// Only replies whose ip is loopback and whose pid is positive are kept; a
					// missing pid or port throws JSONException and counts as a bad reply.
					if ("127.0.0.1".equals(obj.optString("ip"))) {
						int pid = obj.getInt("pid");
						int port = obj.getInt("port");
						if (pid > 0) {
							pids.put(pid, port);
						}
					}
				} catch (JSONException e) {
					elapsedTime = (int) (System.currentTimeMillis() - startTime);
					if (elapsedTime < soTimeout) {
						sendPacket(socket, serverAddress);
					}
				} catch (SocketTimeoutException e) {
					elapsedTime = (int) (System.currentTimeMillis() - startTime);
					if (elapsedTime < soTimeout) {
						sendPacket(socket, serverAddress);
					}
				}
				Thread.sleep(250);
			}
			socket.close();
		} catch (Exception e) {
		}
		return pids;
	}

	private static void sendPacket(DatagramSocket socket, InetAddress groupAddr) throws IOException {
		byte[] outbuf = "ScanTV".getBytes();
		// Target port comes from the adot.scan.port system property, default 9000.
		DatagramPacket packet = new DatagramPacket(outbuf, outbuf.length, groupAddr, Integer.getInteger("adot.scan.port", 9000));
		socket.send(packet);
	}

	/**
	 * Connects to read the Content-Type header, returning "unknow" if an IOException occurs.
	 */
	public static String getContentType(String url) {
		URL u;
		HttpURLConnection urlConnection = null;
		try {
			u = new URL(url);
			urlConnection = (HttpURLConnection) u.openConnection();
			return urlConnection.getContentType();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return "unknow";
	}

	/**
	 * Returns -1 when the package cannot be looked up.
	 */
	public static final int getVersionCode(Context mContext, String pName) {
		PackageInfo pinfo = null;
		try {
			pinfo = mContext.getPackageManager().getPackageInfo(pName, PackageManager.GET_CONFIGURATIONS);
		} catch (Exception e) {
		}
		return pinfo != null ? pinfo.versionCode : -1;
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtils.d(TAG, "action=" + action + "," + context.getPackageName() + "," + getPackageName());
			if (CommonConstant.ACTION_PLAYER_START.equals(action) || ACTION_PLAY_WITHSDK.equals(action)) {
				// Re-broadcasts a play request as a parse request, copying all extras and adding
				// this package as srcApp.
				Intent i = new Intent(ACTION_PARSE_REQUEST);
				i.putExtras(intent);
				i.putExtra("srcApp", getPackageName());
				sendBroadcast(i);
			} else if (CommonConstant.ACTION_VIDEO_PARSEOK.equals(action) || CommonConstant.ACTION_VIDEO_PARSEFAIL.equals(action)) {
				if (CommonConstant.ACTION_VIDEO_PARSEOK.equals(action)) {
					// Only a parse-OK result replaces the durations; a failure leaves the earlier
					// ones in place.
					hlsPartDurations = intent.getIntArrayExtra("duration");
				}
				Intent playerCheckIntent = new Intent();
				playerCheckIntent.setClass(context, AdotPlayer.class);
				// Goes on only if AdotPlayer resolves as an activity.
				ResolveInfo resolveInfo = getPackageManager().resolveActivity(playerCheckIntent, 0);
				if (resolveInfo != null) {
					ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
					// Takes the top activity of the most recent task; if it is already AdotPlayer,
					// nothing is done.
					ComponentName companent = am.getRunningTasks(1).get(0).topActivity;
					String cn = companent.getClassName();
					LogUtils.d(TAG, "currentApp is " + cn);
					if (AdotPlayer.class.getName().equals(cn)) {
						LogUtils.d(TAG, "Current App is AdotPlayer exit handle");
					} else {
						LogUtils.d(TAG, "Start AdotPlayer");
						if (CommonConstant.ACTION_VIDEO_PARSEOK.equals(action)) {
							Intent playIntent = new Intent(context, AdotPlayer.class);
							String playlink = intent.getStringExtra("url");
							playIntent.putExtra("url", playlink);
							// NEW_TASK is needed to start an activity from a receiver context;
							// CLEAR_TASK clears any task it joins first.
							playIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							context.startActivity(playIntent);
						} else if (CommonConstant.ACTION_VIDEO_PARSEFAIL.equals(action)) {
							// The failure goes to the looper thread, which shows the toast.
							mHandler.sendEmptyMessage(WHAT_PLAY_ERR);
						}
					}
				}
			} else if (ACTION_ASYNC_SEEK.equals(action)) {
				int position = intent.getIntExtra("position", -1);
				// With known durations and a positive position, the segment start is broadcast to
				// any receiver. Otherwise the raw position, possibly -1, goes only to this
				// package.
				if (null != hlsPartDurations && 0 < hlsPartDurations.length && 0 < position) {
					int adjustposition = getAdjustPostion(position);

					LogUtils.d(TAG, "sendBroadcast " + adjustposition + " to com.galtator.action.HLS_GET_SEEKTIME");
					Intent i = new Intent("com.galtator.action.HLS_GET_SEEKTIME");
					i.putExtra("seekTo", adjustposition);
					sendBroadcast(i);
				} else {
					Intent i = new Intent("com.galtator.action.HLS_SEEKTO");
					i.putExtra("position", position);
					i.setPackage(getPackageName());
					sendBroadcast(i);
				}
			} else if (ACTION_SET_PORT.equals(action)) {
				// A missing extra stores port 0.
				int port = intent.getIntExtra("AdotPort", 0);
				LogUtils.e(TAG, "Set Port = " + port);
				setAdotPort(port);
			} else if (ACTION_SET_DEBUG.equals(action)) {
				boolean debug = intent.getBooleanExtra("debug", false);
				// Sets the shared static debug flag in CommonConstant.
				CommonConstant.debug = debug;
			}
		}

	};
}
