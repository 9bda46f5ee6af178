/*
 * Serves the installed launcher apps of this device to a connected sender over a string message
 * channel and a separate byte socket. onMessage routes each incoming text command: icon requests
 * and app-list queries run on a private HandlerThread, launch requests run on the calling thread,
 * and anything else goes to ImageStorage. An icon travels as PNG or JPEG bytes through
 * ImageStorage, which hands them back through transferImage to the byte socket client recorded by
 * the server listener. Launches are counted in LocalAppStatis, and those counts and times decide
 * the order of the next app list.
 */
package org.chromium.content.browser;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Base64;
import android.util.Log;

import cn.seldanix.process_utils.wifi_hotpot.Global;
import cn.seldanix.process_utils.wifi_hotpot.SocketServer;

import com.seldanix.service_client.CastLinkerReceiverPin;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PackageManagerReceiver extends CastLinkerReceiverPin
        implements ImageStorage.ImageStorageDelegate {

    /**
     * Command prefixes; icon and launch commands carry a package name after the prefix, while the
     * list query must match exactly.
     */
    public final static String MSG_ICON_REQUEST = "IconR::";
    public final static String MSG_QUERY_APPS_LIST = "QueryAppsList::";
    public final static String MSG_LAUNCH_APP = "LaunchApp::";
    private final static String TAG = "PackageManagerReceiver";
    /**
     * Pair id passed to the superclass constructor for the string message channel.
     */
    private final static String mSocketPairId = "PMS_";
    /**
     * Packages in this array are never included in the app list, whatever their flags or labels.
     */
    public final static String[] mAppBlackList = { "com.coocaa.appstore",
            "com.android.soundrecorder", "com.google.android.apps.maps",
            "com.android.email", "com.android.mms", "com.android.contacts",
            "com.kiui6.set", "com.android.deskclock",
            "com.android.quicksearchbox", "com.android.gallery3d",
            "com.android.providers.downloads.ui", "com.android.music",
            "com.rk_itvui.allapp",
            "com.google.android.googlequicksearchbox",
            "com.google.android.calendar" };

    private Context mContext;
    private ImageStorage mImageStorage;

    private PackageManager mPackageManager;
    private HandlerThread mSubWorker;
    private Handler mSubWorkerHandler;
    private SocketServer mBytesSocketServer;
    private int mBytesSocketClientId = -1;
    private LocalAppStatis mLocalAppStatis;
    private Handler mMainThreadHandler = null;

    // sysAppList Should add this line for the skyworth's ui
    private String[] skyworthSysAppList = new String[0];
    /**
     * Config files read in this order by getSkyworthSysAppList; a missing or unreadable file is
     * logged and skipped, and the next one is still read.
     */
    private String[] xmlFileList = new String[] {"/skydir/app_config.xml", "/skydir/config/app_config.xml","/skydir/config/product/app_config.xml"};

    /**
     * The worker thread is started before its looper is taken, so the handler can be built. The
     * byte socket server starts last, after the fields its listener uses are set.
     */
    public PackageManagerReceiver(Context ctx) {
        super(ctx, mSocketPairId);
        mContext = ctx;
        mImageStorage = new ImageStorage(this);
        mPackageManager = mContext.getPackageManager();
        mLocalAppStatis = new LocalAppStatis(ctx);
        mSubWorker = new HandlerThread("PackageManagerReceiver_subWorker");
        mSubWorker.start();
        mSubWorkerHandler = new Handler(mSubWorker.getLooper());
        // Binds to the looper of the thread that builds this object; the connect notice is posted
        // and retried there.
        mMainThreadHandler = new Handler();
        startBytesSocketServer();
    }

    /**
     * Counts retries of mNotifySenderToConnect and is reset to zero on each connection.
     */
    private int mTryTimes = 0;

    /**
     * Tells the sender which port to open for image bytes, once the byte server reports a nonzero
     * port. Until then it retries every 300 ms; with ten retries it gives up after about 3 s,
     * eleven tries in all.
     */
    private Runnable mNotifySenderToConnect = new Runnable() {
        public void run() {
            boolean notified = false;
            if (mBytesSocketServer != null && mBytesSocketServer.getPort() != 0) {
                sendMessageToSender("requestConnect" + mBytesSocketServer.getPort());
                notified = true;
            }

            if (!notified && mTryTimes < 10) {
                mTryTimes++;
                mMainThreadHandler.postDelayed(mNotifySenderToConnect, 300);
            }
        }
    };

    @Override
    protected void onConnected() {
        Log.i(TAG, "onConnected");
        // Removing pending callbacks before posting keeps one retry chain at a time, even if
        // onConnected fires again while an earlier chain is still waiting.
        mTryTimes = 0;
        mMainThreadHandler.removeCallbacks(mNotifySenderToConnect);
        mMainThreadHandler.post(mNotifySenderToConnect);
   }

    @Override
    protected void onDisconnect() {
        Log.i(TAG, "onDisconnect");
    }

    @Override
    protected void onMessage(String hot_msg) {
        Log.i(TAG, "onMessage msg=" + hot_msg);
        if (hot_msg.indexOf(MSG_ICON_REQUEST) == 0) {
            onQueryIcon(hot_msg.substring(MSG_ICON_REQUEST.length()));
        } else if (hot_msg.equals(MSG_QUERY_APPS_LIST)) {
            onQueryInstalledAppList();
        } else if (hot_msg.indexOf(MSG_LAUNCH_APP) == 0) {
            launchLocalApp(hot_msg.substring(MSG_LAUNCH_APP.length()));
        } else {
            mImageStorage.onMessage(hot_msg);
        }
    }

    @Override
    public void onPreparedToSend(String not_to_change) {
        sendMessageToSender(not_to_change);
    }

    @Override
    public void transferImage(byte[] bitmap_raw_data) {
        mBytesSocketServer.sendBytesMsgToClient(mBytesSocketClientId,
                bitmap_raw_data);
    }

    @Override
    public void onIncomeData(String not_to_change) {

    }

    @Override
    public void onReceiveDone(String not_to_change) {

    }

    @Override
    public void onTransferDone() {
        Log.i(TAG, "onTransferDone(): ");
    }

    /**
     * Replies "IR_R2" when the package is unknown, or "IR_A" before loading the icon. The icon
     * bytes then go to ImageStorage, which sends them on through onPreparedToSend and
     * transferImage.
     */
    private void onQueryIcon(final String package_name) {
        mSubWorkerHandler.post(new Runnable() {
            public void run() {
                PackageInfo app_info;
                try {
                    app_info = mPackageManager.getPackageInfo(package_name, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w(TAG, "onQueryIcon(): Package not found, package_name="
                            + package_name);
                    sendMessageToSender("IR_R2");
                    return;
                }
                sendMessageToSender("IR_A");
                Drawable icon_drawable = app_info.applicationInfo
                        .loadIcon(mPackageManager);
                Log.i(TAG, "onQueryIcon(): package_name=" + package_name);
                byte[] icon_data = getByteArrayFromDrawable(icon_drawable);
                mImageStorage.prepareToSend(icon_data, icon_data.length);
            }
        });
    }

    // ////Begin skyworth's HOT sys-appList
    private String getSkyworthSysAppList() {
        // Collects the package attribute of every child element, in each config file, whose value
        // attribute contains "sys". The result is comma-joined with a trailing comma, e.g.
        // "a.b,c.d,".
        String sysAppKeyWord = "sys";
        String itemPackage = "package";
        String itemValue = "value";
        String retStr = "";
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        for (int x = 0; x < xmlFileList.length; x++) {
            try {
                DocumentBuilder builder = factory.newDocumentBuilder();
                InputStream mStream = new FileInputStream(xmlFileList[x]);
                Document doc = builder.parse(mStream);
                mStream.close();
                Element root = doc.getDocumentElement();
                NodeList rootNode = root.getChildNodes();
                if (rootNode != null) {
                    for (int i = 0; i < rootNode.getLength(); i++) {
                        Node subItemNode = rootNode.item(i);
                        // Text and comment nodes are skipped. An element lacking either attribute
                        // makes getNamedItem return null, and the exception ends the rest of that
                        // file while keeping the packages already added.
                        if (subItemNode.getNodeType() == Node.ELEMENT_NODE) {
                            String mPackages = subItemNode.getAttributes()
                                                  .getNamedItem(itemPackage)
                                                  .getNodeValue();
                            String mValue = subItemNode.getAttributes()
                                                 .getNamedItem(itemValue)
                                                 .getNodeValue();
                            if (mValue.contains(sysAppKeyWord)) {
                                retStr = retStr + mPackages + ",";
                            }
                        }
                    }
                    Log.i(TAG, "sysapp-list: " + retStr);
                }
            } catch (Exception e) {
                Log.e(TAG,
                        "Error occured when parsing xml file!");
                e.printStackTrace();
            }
        }
        return retStr;
    }
    
    // ////End: skyworth's HOT sys-appList 
    private void onQueryInstalledAppList() {
        // Runs on the worker thread, so the package queries, label loading and XML parsing stay
        // off the caller's thread.
        mSubWorkerHandler.post(new Runnable() {
            public void run() {
                try {
                    Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    List<ResolveInfo> resolve_info_list = mPackageManager
                            .queryIntentActivities(mainIntent, 0);
                    // Sorted before filtering, so the JSON array keeps the usage order from
                    // AppInfoCompare.
                    Collections.sort(resolve_info_list, new AppInfoCompare());
                    JSONArray app_array = new JSONArray();
                    JSONObject app_item = new JSONObject();
                    Log.i(TAG, "app list size=" + resolve_info_list.size());
                    JSONObject device_info = new JSONObject();
                    device_info.put("MANUFACTURER", android.os.Build.MANUFACTURER);
                    device_info.put("MODEL", android.os.Build.MODEL);
                    device_info.put("PRODUCT", android.os.Build.PRODUCT);
                    device_info.put("BRAND", android.os.Build.BRAND);
                    device_info.put("DEVICE", android.os.Build.DEVICE);
                    // Device details go out as their own message before the list.
                    sendMessageToSender("DevInfoUpdate" + device_info.toString());

                    // Should skip the system applications
                    String retList = getSkyworthSysAppList();
                    // The trailing comma leaves no empty entry, because split drops trailing empty
                    // strings: "a.b,c.d," gives ["a.b", "c.d"]. An empty result gives [""], which
                    // matches no package.
                    skyworthSysAppList = retList.split(",");
                    
                    for (int i = 0; i < resolve_info_list.size(); i++) {
                        ResolveInfo resolve_info = resolve_info_list.get(i);
                        String package_name = resolve_info.activityInfo.packageName;
                        String app_name = resolve_info.loadLabel(mPackageManager)
                                .toString();
                        // Apps whose label is just their package name are left out.
                        if (app_name.equals(package_name)) {
                            continue;
                        }
                        boolean in_black_list = false;
                        for (int j = 0; j < mAppBlackList.length; j++) {
                            if (mAppBlackList[j].equals(package_name)) {
                                in_black_list = true;
                                break;
                            }
                        }
                        for (int k = 0; k < skyworthSysAppList.length; k++) {
                            if (skyworthSysAppList[k].equals(package_name)) {
                                in_black_list = true;
                                break;
                            }
                        }
                        if (in_black_list) {
                            continue;
                        }

                        // System apps are kept only when their label has at least one char above
                        // 0x80. For example, "Settings" is dropped, while a label with any
                        // non-ASCII letter stays.
                        if ((resolve_info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            char[] app_name_char = app_name.toCharArray();
                            boolean only_english = true;
                            for (int k = 0; k < app_name_char.length; k++) {
                                if (app_name_char[k] > 0x80) {
                                    only_english = false;
                                    break;
                                }
                            }
                            Log.i(TAG, "app_name=" + app_name + " only_english="
                                    + only_english);
                            if (only_english) {
                                continue;
                            }
                        }

                        // A new JSONObject is made after each put because the array holds a
                        // reference to the object. Skipped apps never touch app_item, so the same
                        // empty object is reused for the next one.
                        app_item.put("AppName", app_name);
                        app_item.put("pname", package_name);
                        app_array.put(app_item);
                        app_item = new JSONObject();
                    }
                    sendMessageToSender("ListUpdate" + app_array.toString());
                } catch (JSONException e) {
                    Log.e(TAG, "onQueryInstalledAppList(): JSON error");
                    sendMessageToSender("ListUpdate[]");
                }
            }
        });
    }

    /**
     * Apps with no launch intent are ignored without a reply. Only a started launch is recorded in
     * LocalAppStatis, and that record feeds the ordering in AppInfoCompare.
     */
    private void launchLocalApp(String package_name) {
        Log.i(TAG, "launching " + package_name);
        Intent it = mPackageManager.getLaunchIntentForPackage(package_name);
        if (it != null) {
            mContext.startActivity(it);
            mLocalAppStatis.updateAppInfoWhenLaunch(package_name,
                    System.currentTimeMillis());
        }
    }

    /**
     * A BitmapDrawable's own bitmap is used as is; any other drawable is drawn into a new
     * ARGB_8888 bitmap of its intrinsic size.
     */
    private byte[] getByteArrayFromDrawable(Drawable icon) {
        Bitmap bitmap_item;
        if (icon instanceof BitmapDrawable) {
            bitmap_item = ((BitmapDrawable) icon).getBitmap();
        } else {
            bitmap_item = Bitmap.createBitmap(icon.getIntrinsicWidth(),
                    icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap_item);
            icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            icon.draw(canvas);
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap_item.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] byte_baos = baos.toByteArray();
        // The PNG bytes are Base64-encoded only for this check. If a line feed or carriage return
        // appears within the first 300 chars, the image is compressed again as JPEG and those
        // bytes are returned instead.
        String test_baos = Base64.encodeToString(byte_baos,byte_baos.length);
        if ( (test_baos.indexOf("\n") >= 0 && test_baos.indexOf("\n") <= 300) || 
                ( test_baos.indexOf("\r") >= 0 && test_baos.indexOf("\r") <= 300) ) {
            Log.w(TAG, " LFCR="+ test_baos.indexOf("\n"));
            ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
            bitmap_item.compress(Bitmap.CompressFormat.JPEG, 100, baos1);
            byte_baos = baos1.toByteArray();
        }
        return byte_baos;
    }

    /**
     * Port 0 is passed to SocketServer.newInstance, and the port it reports is the one
     * mNotifySenderToConnect sends to the sender.
     */
    private void startBytesSocketServer() {
        mBytesSocketServer = SocketServer.newInstance(0,
                new SocketServer.ServerBytesMsgListener() {
                    @Override
                    public void handlerInternalMsg(int client_id, String hotMsg) {
                        Log.i(TAG, "startBytesSocketServer(): msg=" + hotMsg);
                        if (hotMsg.equals(Global.INT_SERVER_SUCCESS)) {
                            Log.i(TAG,
                                    "startBytesSocketServer(): init success");
                        }
                    }

                    @Override
                    public void handlerBytesMsg(int clientId, byte[] bytesMsg,
                            int length) {
                        // Raw bytes from the client go to ImageStorage, which handles them
                        // together with the text messages that onMessage passes to it.
                        mImageStorage.putReceiveBytes(bytesMsg, length);
                    }

                    @Override
                    public void handlerErorMsg(String errorMsg) {
                        Log.e(TAG,
                                "startBytesSocketServer() init failed errMsg="
                                        + errorMsg);
                    }

                    @Override
                    public void handlerClientOnline(int client_id) {
                        // One client id is kept; a new client replaces the old id, and going
                        // offline sets it back to -1 whichever client left.
                        mBytesSocketClientId = client_id;
                    }

                    @Override
                    public void handlerClientOffline(int client_id) {
                        mBytesSocketClientId = -1;
                    }
                });
        mBytesSocketServer.beginListen();
    }

    /**
     * Orders apps by more launches first, then by the later last launch time. Apps with usage data
     * come before apps without. Everything else falls back to label order from a Chinese-locale
     * Collator. Example: counts 5 vs 3 gives -1; counts 3 vs 3 with times 2000 vs 1000 gives -1;
     * equal count and time go to the label compare.
     */
    private class AppInfoCompare implements Comparator<ResolveInfo> {

        @Override
        public int compare(ResolveInfo resolveInfo1, ResolveInfo resolveInfo2) {
            LocalAppStatis.AppStatisData app_statis_1 = mLocalAppStatis
                    .getAppInfoStatis(resolveInfo1.activityInfo.packageName);
            LocalAppStatis.AppStatisData app_statis_2 = mLocalAppStatis
                    .getAppInfoStatis(resolveInfo2.activityInfo.packageName);
            if (app_statis_1 != null && app_statis_2 != null) {
                int aLaunchCount = app_statis_1.launchCnt;
                int bLaunchCount = app_statis_2.launchCnt;
                long aUseTime = app_statis_1.lastLaunchTime;
                long bUseTime = app_statis_2.lastLaunchTime;
                Log.i(TAG, "p1=" + resolveInfo1.activityInfo.packageName
                        + " cnt=" + app_statis_1.launchCnt + " time="
                        + app_statis_1.lastLaunchTime);
                Log.i(TAG, "p2=" + resolveInfo2.activityInfo.packageName
                        + " cnt=" + app_statis_2.launchCnt + " time="
                        + app_statis_2.lastLaunchTime);
                if (aLaunchCount > bLaunchCount) {
                    return -1;
                } else if (aLaunchCount == bLaunchCount) {
                    if (aUseTime > bUseTime) {
                        return -1;
                    } else if (aUseTime < bUseTime) {
                        return 1;
                    }
                } else if (aLaunchCount < bLaunchCount) {
                    return 1;
                }
            } else if (app_statis_1 != null) {
                return -1;
            } else if (app_statis_2 != null) {
                return 1;
            }

            // Reached when neither app has statistics, or when both have the same count and the
            // same last launch time.
            Comparator cmp = Collator.getInstance(Locale.CHINA);
            return cmp.compare(resolveInfo1.loadLabel(mPackageManager).toString(),
                    resolveInfo2.loadLabel(mPackageManager).toString());
        }
    }

}
