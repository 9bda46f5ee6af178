/*
 * Keeps per-package launch counts and last launch times in one JSON object and saves it to three
 * private files in turn. The constructor starts a background HandlerThread and posts a load of all
 * three files to it. The loaded text goes back through a handler bound to the constructing thread,
 * which keeps the copy with the newest save_time as the live object. Until that restore runs, the
 * live object is null, so updates are dropped and lookups return null. Each update bumps one
 * package's count, stamps a save time and posts a write of a string snapshot to the next file slot
 * in the cycle.
 */
package org.chromium.content.browser;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalAppStatis {
	private static final String TAG = "LocalAppStatis";
	private static final String STORAGE_FILE_NAME = new String("LocalAppStatis0000.json");
	private static final int FILE_MAX_CNT = 3;
	/**
	 * Plain holder filled by getAppInfoStatis; being a non-static inner class, it needs an
	 * enclosing LocalAppStatis instance.
	 */
	public class AppStatisData {
	    int launchCnt;
	    long lastLaunchTime;
	}
	private Context mContext;

    private HandlerThread mFileOpThread;        // 用于读写文件的线程
    private Handler mFileOpThreadHandler;        // 对应与mFileOpThread的handler
    /**
     * Bound to the looper of the constructing thread, so restoreWithLastestAppData runs there;
     * that thread must have a looper.
     */
    private Handler mMainThreadHandler = new Handler();
    /**
     * Maps a package name to an object with "cnt" and "time", plus a top-level "save_time" stamped
     * before each write; null until the asynchronous restore finishes.
     */
    private JSONObject mAppStatis;
    /**
     * Next file slot to write, 0 to 2; restore points it past the newest file, and each write
     * advances it modulo FILE_MAX_CNT.
     */
    private int mFileOpCnt = 0;
    
    public LocalAppStatis(Context ctx) {
    	mContext = ctx;

		// 创建并启动文件读写线程
		mFileOpThread = new HandlerThread("JsStorage_save_to_file");
		mFileOpThread.start();
		mFileOpThreadHandler = new Handler(mFileOpThread.getLooper());
		
		// 从文件中加载过去存储的应用统计数据
		loadFromFile();
    }

    /**
     * 应用启动时，数据更新
     */
	public void updateAppInfoWhenLaunch(String package_name, long launch_time) {
		// Launches reported before the restore has run are discarded, not queued.
		if (mAppStatis == null) {
			return;
		}
		JSONObject app_statis_item = null;
		int launch_cnt = 0;
		long last_launch_time = 0;
		try {
			// A missing package makes getJSONObject throw, and the catch builds a fresh item with
			// cnt 0 and time 0.
			app_statis_item = mAppStatis.getJSONObject(package_name);
		} catch (JSONException e) {
			try {
				app_statis_item = new JSONObject();
				app_statis_item.put("cnt", launch_cnt);
				app_statis_item.put("time", last_launch_time);
			} catch (JSONException e1) {
				Log.e(TAG, "updateAppInfoWhenLaunch(): JSON error when new item");
				return;
			}
		}
		try {
			// If cnt can't be read, launch_cnt stays 0, so the count restarts at 1.
			launch_cnt = app_statis_item.getInt("cnt");
		} catch (JSONException e) {
			Log.e(TAG, "updateAppInfoWhenLaunch(): JSON error when get detail");
		}
		// Example: a stored cnt of 4 becomes 5, and time becomes launch_time.
		launch_cnt++;
		last_launch_time = launch_time;
		try {
			app_statis_item.put("cnt", launch_cnt);
			app_statis_item.put("time", last_launch_time);
			// Needed when the item was just created; for an existing item it puts back the same
			// object.
			mAppStatis.put(package_name, app_statis_item);
		} catch (JSONException e) {
			Log.e(TAG, "updateAppInfoWhenLaunch(): JSON error when refresh item");
		}
		
		saveToFile();
	}
	
	/**
	 * Copies the stored fields into a new holder; returns null when data isn't loaded yet or the
	 * package, cnt or time is missing.
	 */
	public AppStatisData getAppInfoStatis(String package_name) {
		if (mAppStatis == null) {
			return null;
		}
		AppStatisData app_data = new AppStatisData();
		try {
			JSONObject app_statis_item = mAppStatis.getJSONObject(package_name);
			app_data.launchCnt = app_statis_item.getInt("cnt");
			app_data.lastLaunchTime = app_statis_item.getLong("time");
		} catch (JSONException e) {
			Log.w(TAG, "getAppInfoStatis(): no found");
			return null;
		}
		return app_data;
	}
	
	/**
     * 通过线程异步方式，归档当前应用统计数据
     */
    private void saveToFile() {
		try {
			// The stamp goes into the live object itself; restore strips it again after reading.
			mAppStatis.put("save_time", System.currentTimeMillis());
		} catch (JSONException e) {
			Log.e(TAG, "saveToFile(): JSON erro");
		}
		// Serialized on the calling thread so the background write gets a fixed snapshot even if
		// later updates change mAppStatis.
		final String app_statis_current = mAppStatis.toString();

		mFileOpThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
    				// 按照文件数量进行轮循写文件
    				String file_name = new String(STORAGE_FILE_NAME);
    				// Example: slot 0 turns "LocalAppStatis0000.json" into
    				// "LocalAppStatis-0.json"; the slots are -0, -1 and -2.
    				file_name = file_name.replace("0000", String.format("-%d", mFileOpCnt));
    				// Three writes in a row cycle through all slots, so the two snapshots before
    				// the latest stay on disk.
    				mFileOpCnt = (mFileOpCnt + 1) % FILE_MAX_CNT;

    				FileOutputStream fos = mContext.openFileOutput(file_name, Context.MODE_PRIVATE);
    				try {
    					fos.write(app_statis_current.getBytes(), 0, app_statis_current.length());
    				} finally {
    					fos.close();
    				}
        		} catch (IOException e) {
        			Log.e(TAG, "IO error on Save()");
    			}
			}
		});
	}
	
    /**
     * 从文件中加载应用统计数据
     */
	private void loadFromFile() {
		mFileOpThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				// A slot whose file can't be opened or read stays null and is skipped during
				// restore.
				final String[] app_data = new String[FILE_MAX_CNT];
        		for(int i = 0; i < FILE_MAX_CNT; i++) {
        			try {
    	    			byte[] byte_buffer = new byte[1024];
    					StringBuilder str_b = new StringBuilder();
    					// 依次读取各个轮循文件
    					String file_name = new String(STORAGE_FILE_NAME);
    					file_name = file_name.replace("0000", String.format("-%d", i));

    					FileInputStream fis = mContext.openFileInput(file_name);    			    				
    					while(true){
    						// read returns -1 at end of stream, and any count that is not positive
    						// ends the loop.
    						int read_bytes = fis.read(byte_buffer, 0, 1024);
    						if (read_bytes > 0) {
    							// Each chunk of up to 1024 bytes is decoded on its own with the
    							// platform default charset.
    							String tmp_str = new String(byte_buffer, 0, read_bytes);
    							str_b.append(tmp_str);
    						} else {
    							break ;	
    						}
    					}
    					fis.close();
    			        // 将读入的string 数据发送到主线程进行json 解析
    					app_data[i] = str_b.toString();
					} catch (IOException e) {
						Log.w(TAG, "IO error on loadFromFile()");
					}
				}
        		// Hands the raw strings to the constructing thread, so parsing and the assignment
        		// of mAppStatis happen there.
        		mMainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
				        restoreWithLastestAppData(app_data);
					}
        		});
			}
		});
	}
	
	/**
	 * 用3份数据中最新的，恢复应用统计数据
	 * @param app_data : 3份数据指针
	 */
	private void restoreWithLastestAppData(String[] app_data) {
        // Picks the parsed slot with the largest save_time; ties go to the higher index because
        // the check uses >=.
        long latest_save_time = 0;
        JSONObject latest_data = null;
        for (int i = 0; i < FILE_MAX_CNT; i++) {
        	try {
        		if (app_data[i] == null) {
        			continue;
        		}
        		JSONObject app_data_item = new JSONObject(app_data[i]);
        		long save_time = app_data_item.getLong("save_time");
        		// Removed so the restored object holds only package entries until the next save
        		// stamps it again.
        		app_data_item.remove("save_time");
        		if (save_time >= latest_save_time) {
        			latest_save_time = save_time;
        			latest_data = app_data_item;
        			// The next write goes to the slot after the newest, overwriting the oldest;
        			// e.g. newest in slot 2 makes the next write go to slot 0.
        			mFileOpCnt = (i + 1) % FILE_MAX_CNT;
				}
			} catch (JSONException e) {
				// Unparsable text or a missing save_time skips only that slot.
				Log.e(TAG, "restoreWithLastestAppData(): JSON error");
			}
        }
        if (latest_data == null) {
        	Log.e(TAG, "restoreWithLastestAppData(): No valid data");
        	// With no usable slot, starts empty so that updates are accepted from then on;
        	// mFileOpCnt keeps its current value.
        	latest_data = new JSONObject();
        }
        mAppStatis = latest_data;
	}
}
