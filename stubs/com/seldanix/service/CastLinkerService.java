package com.seldanix.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

import cn.seldanix.process_utils.MathProxy;

import com.seldanix.service_client.ICastLinkerServiceProxy;
import com.seldanix.service_client.LocalDexLibInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the link service of the hall app (another program, bound by the action
 * seldanix.service.Link_service). It runs the link server and keeps its own copy of the SDK core
 * library: it reports that library's info (the version is read from the placeholder file's text),
 * lets a client read it or write a new one in blocks, and swaps in a written one whose MD5 matches.
 * Bound with MESSENGER_ACTION it gives the Messenger of its settings server.
 */
public class CastLinkerService extends Service {
    private static final String TAG = "CastLinkerService";
    public static final String ACTION = "seldanix.service.Link_service";
    public static final String LIB_FILE = "seldanix_sdk_core_server.dex";
    /** Bound with this action, the service gives its Messenger, which serves the settings module. */
    public static final String MESSENGER_ACTION = "seldanix.service.Link_service.messenger";

    private LinkServer mLinkServer;
    private Messenger mMessenger;
    private boolean mLibraryLoaded = false;
    private final Map<String, RandomAccessFile> mOpenFiles = new ConcurrentHashMap<String, RandomAccessFile>();
    private final Map<String, File> mTokenFiles = new ConcurrentHashMap<String, File>();

    /** What getICastLinkerService hands the SDK core bridge: the link server. */
    public class LinkBinder extends Binder {
        public LinkServer getLinkServer() {
            return mLinkServer;
        }
    }

    private final LinkBinder mLinkBinder = new LinkBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        if (!libFile().exists()) {
            try (InputStream input = getAssets().open(LocalDexLibInfo.LIB_ASSET)) {
                Files.copy(input, libFile().toPath());
            } catch (IOException e) {
                Log.e(TAG, "no library: " + e);
            }
        }
        mLinkServer = new LinkServer(this);
        mLinkServer.start();
        mMessenger = new Messenger(new SettingsServer(this));
    }

    @Override
    public void onDestroy() {
        mLinkServer.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && MESSENGER_ACTION.equals(intent.getAction())) {
            return mMessenger.getBinder();
        }
        return mBinder;
    }

    public LinkServer getLinkServer() {
        return mLinkServer;
    }

    public File libFile() {
        return new File(getDir("dex", MODE_PRIVATE), LIB_FILE);
    }

    private File remoteFile(String path) {
        return new File(getDir("dex", MODE_PRIVATE), new File(path).getName());
    }

    private final ICastLinkerServiceProxy.Stub mBinder = new ICastLinkerServiceProxy.Stub() {
        @Override
        public IBinder getICastLinkerService() {
            return mLinkBinder;
        }

        @Override
        public String getDynamicLibraryFileInfo() {
            try {
                String text = new String(Files.readAllBytes(libFile().toPath()), StandardCharsets.UTF_8);
                Matcher version = Pattern.compile("version (\\d+)").matcher(text);
                String code = version.find() ? version.group(1) : "0";
                JSONObject info = new JSONObject();
                info.put("VersionCode", code);
                info.put("VersionName", code);
                info.put("LibFileMD5", MathProxy.getFileMd5(libFile().getPath()));
                info.put("PacakgeName", getPackageName());
                return info.toString();
            } catch (IOException | JSONException e) {
                return "{}";
            }
        }

        @Override
        public boolean isDynamicLibraryLoaded() {
            return mLibraryLoaded;
        }

        @Override
        public void loadLibrary() {
            mLibraryLoaded = true;
        }

        @Override
        public String openRemoteFile(String path) {
            String token = UUID.randomUUID().toString();
            mTokenFiles.put(token, remoteFile(path));
            return token;
        }

        @Override
        public void transFileData(String token, byte[] buf, int off, int len) {
            try {
                RandomAccessFile file = mOpenFiles.get(token);
                if (file == null) {
                    file = new RandomAccessFile(mTokenFiles.get(token), "rw");
                    file.setLength(0);
                    mOpenFiles.put(token, file);
                }
                file.write(buf, off, len);
            } catch (IOException e) {
                Log.e(TAG, "transFileData(): " + e);
            }
        }

        @Override
        public int readFileData(String token, byte[] buf, int off, int len) {
            try {
                RandomAccessFile file = mOpenFiles.get(token);
                if (file == null) {
                    file = new RandomAccessFile(mTokenFiles.get(token), "r");
                    mOpenFiles.put(token, file);
                }
                return file.read(buf, off, len);
            } catch (IOException e) {
                Log.e(TAG, "readFileData(): " + e);
                return -1;
            }
        }

        @Override
        public void closeRemoteFile(String token) {
            mTokenFiles.remove(token);
            RandomAccessFile file = mOpenFiles.remove(token);
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    Log.e(TAG, "closeRemoteFile(): " + e);
                }
            }
        }

        @Override
        public void swapDexFile(String md5) {
            File written = new File(libFile().getPath() + "_new");
            if (MathProxy.getFileMd5(written.getPath()).equals(md5)) {
                libFile().delete();
                written.renameTo(libFile());
            }
        }

        @Override
        public void killService() {
            // The hall's process would end here and start again with its new library.
            mLibraryLoaded = false;
        }
    };
}
