/*
 * Bridges a Chromium content view and the hosting Activity. SetContentViewProxy registers this
 * object as the view's JavaScript state listener, so the page callbacks only arrive once the proxy
 * field is set. On the first document load, the page is marked ready; one second later, on the
 * main thread, the page script is told the browser is ready and the startup screen is ended.
 * Iframe URL changes go both to the Activity and back into the page. The inner storage keeps the
 * latest state string in memory and writes it to a private file on its own background thread,
 * while lifecycle hooks restore it on create.
 */
package org.chromium.caster_receiver_apk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

import org.chromium.content.browser.ContentViewCore;
import org.chromium.content.browser.ContentViewProxy;

// ActivityLifeCycleListener：监听Activity生命周期，响应JavaScript回调
public class ActivityLifeCycleListener implements ContentViewCore.JavaScriptStateListener {
    private static final String       TAG = "ActivityLifeCycleListener"; // for log
    // 成员变量：所属Activity
    private ContentShellActivity      mActivity          = null;
    // 成员变量：网页视图代理
    private ContentViewProxy          mContentViewProxy  = null;
    // 成员变量：判断网页是否已经装载完成
    private boolean                   mIsJavaScriptReady = false;
    // 成员变量：JS状态存储器
    private JavaScriptStateStorage    mJavaScriptStateStorage;
    // 成员变量：主线程Handler
    private Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

    // 构造函数：构建存储器，并指定所属Activity
    public ActivityLifeCycleListener(ContentShellActivity activity) {
        mActivity = activity;
        mJavaScriptStateStorage = new JavaScriptStateStorage(mActivity);
    }

    // callback for JavaScriptStateListener
    @Override
    public void OnDocumentLoadFinished() {
        // The flag makes any later load-finished callbacks do nothing, so the ready report and the
        // startup-screen call happen once per listener instance.
        if (!mIsJavaScriptReady) { // 仅在首次加载完成时执行
            mIsJavaScriptReady = true; // 标记网页已经装载
            StringBuilder js_cmd = new StringBuilder();
            mContentViewProxy.evaluateJavaScript(js_cmd.toString());
            // 延时1秒后通知页面浏览器已就绪，并结束启动画面
            mMainThreadHandler.postDelayed(new Runnable() {
                public void run() {
                    mContentViewProxy.evaluateJavaScript("jStatusSyncReceiver.reportTvBrowserIsReady();");
                    mActivity.getStartupScreenControl().startupMainpageLoadDone();
                }
            }, 1000);
        }
    }

    /**
     * callback for JavaScriptStateListener：iframe地址变化
     * @param notify_text     通知文本
     * @param target_url      目标网址
     *
     */
    @Override
    public void OnIframeUrlChange(String notify_text, String target_url) {
        // JSONObject.quote turns each argument into a quoted, escaped JavaScript string literal.
        // For example, a"b becomes "a\"b", so quotes in a URL cannot break the generated call.
        android.util.Log.i(TAG, "notify_text=" + notify_text + " target_url=" + target_url);
    	// 通知Activity
        mActivity.OnIframeUrlChange(notify_text, target_url);
        // 转发给页面脚本，参数作为转义后的字符串字面量传入
        evalJavaScript("AppContextReciever.onIframeUrlChange(" + JSONObject.quote(notify_text) + "," + JSONObject.quote(target_url) + ")");
    }
    
    // 判断网页是否初始化完成
    public boolean IsSystemJsReady() { return mIsJavaScriptReady; }

    // 指定交互对象--注册回调
    public void SetContentViewProxy(ContentViewProxy content_view_proxy) {
    	mContentViewProxy = content_view_proxy;
    	// Registering here is what makes this listener's callbacks start arriving, so it must come
    	// after the proxy field is assigned.
    	mContentViewProxy.coreRegisterJavaScriptStateListener(this);
    }

    public void OnCreate(Bundle savedInstanceState) {
        android.util.Log.i(TAG, " ActiveLifeCycle onCreate");
        // The restore runs synchronously on the calling thread, so onCreate waits for the file
        // read.
        mJavaScriptStateStorage.RestoreOnCreate(); // 从文件恢复JS状态
    }

    public void OnRestart() {
        android.util.Log.i(TAG, " ActiveLifeCycle onRestart");
    }

    /** 保存状态，完成后通知Activity
     * @param outState 状态包
     */
    public void OnSaveInstanceState(Bundle outState) {
        android.util.Log.i(TAG, " ActiveLifeCycle onSaveInstanceState");
        // Either way the Activity is told saving is done right away; the ready branch only adds a
        // log line.
        if(mIsJavaScriptReady)
        {
            android.util.Log.i(TAG, "Start js OnSaveInstanceState");
        	mActivity.onSaveInstanceStateDone();
        } else
        {
            mActivity.onSaveInstanceStateDone();
        }
    }

    /**
     * 取得JS状态的"存储器"
     * @return JS状态存储器
     */
    public JavaScriptStateStorage GetJavaScriptStateStorage() {
    	return mJavaScriptStateStorage;
    }

    // 在网页中执行JS代码
    private void evalJavaScript(String js_code) {
    	// Without a proxy the code is not run, and only an error is logged.
    	if (mContentViewProxy != null)
    		mContentViewProxy.evaluateJavaScript(js_code);
    	else
    		android.util.Log.e(TAG, "contentView is null while evalJavascript()");
    	
    }

	/*
	 * JS状态存储器：保存状态，并在后台线程写入文件
	 */
    public class JavaScriptStateStorage {
        // 成员变量：当前保存的状态
        private String               mSavedState = "{}";
        // 成员变量：写文件线程
        private HandlerThread        mSaveToFileThread = null;
        // 成员变量：写文件线程的Handler
        private Handler              mSaveToFileThreadHandler = null;
        // 成员变量：读取文件的块长
        private static final int     DATA_BLOCK = 1024;
        // 成员变量：创建线程的Handler
        private Handler              mMainThread = new Handler();
        /**
         * This field shadows the outer mActivity; it is set once by the constructor.
         */
        private ContentShellActivity mActivity = null;

        // 构造函数
        public JavaScriptStateStorage(ContentShellActivity activity) {
            mActivity = activity;
            // 启动写文件线程
            mSaveToFileThread = new HandlerThread("JsStorage_save_to_file");
            // The thread must be started before getLooper is called, since getLooper returns null
            // for a thread that was never started.
            mSaveToFileThread.start();
            mSaveToFileThreadHandler = new Handler(mSaveToFileThread.getLooper());
        }

        // 保存状态，并在后台线程写入文件
        public void Save(final String state) {
            // The in-memory value changes before the write is queued, so Get returns the new state
            // at once. All writes run in order on one thread, so the file ends up with the last
            // Save.
            mSavedState = state;
            mSaveToFileThreadHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // 写入应用私有文件
                            FileOutputStream fos = mActivity.openFileOutput(
                                                       "JavascriptSavedInstanceState.json",
                                                       Context.MODE_PRIVATE);
                            byte[] state_bytes = state.getBytes();
                            try {
                                fos.write(state_bytes, 0, state_bytes.length );
                            } finally {
                                // Closing in finally releases the file even when write throws; the
                                // IOException is then logged by the outer catch.
                                fos.close();
                            }
                        }catch(IOException e) { android.util.Log.e(TAG,"IO error on Save()"); }

                        // 回到创建线程通知保存完成
                        mMainThread.post(new Runnable(){
                            // The done notice sits outside the try, so it is posted even after an
                            // IO error. It runs on the thread that built this storage, whose
                            // Handler was created there.
                            @Override
                            public void run() { mActivity.onSaveInstanceStateDone(); }
                        });
                    }
                }
            );
        }

        // 从文件恢复状态
        public void RestoreOnCreate() {
            byte[] byte_buffer = new byte[DATA_BLOCK]; // 数据块，1K字节
            // Bytes are gathered and decoded once, so a character split between blocks stays whole.
            ByteArrayOutputStream str_b = new ByteArrayOutputStream();
            try{
                // The same private file name as Save is used. A missing file throws
                // FileNotFoundException, an IOException, which leaves mSavedState at "{}".
                FileInputStream fis = mActivity.openFileInput("JavascriptSavedInstanceState.json");
                int read_bytes = 0;
                while(true){
                    read_bytes = fis.read(byte_buffer, 0, DATA_BLOCK);
                    // read returns -1 at end of file. A 2500-byte file is read as 1024, 1024 and
                    // 452 bytes, then the loop breaks.
                    if ( read_bytes <= 0) break;
                    str_b.write(byte_buffer, 0, read_bytes);
                }
                fis.close();
                // The bytes are decoded with the platform default charset, the same one
                // String.getBytes used in Save.
                mSavedState = str_b.toString();
            }catch(IOException e) {
            	android.util.Log.e(TAG,"IO error on RestoreOnCreate()");
            }
        }

        // 读取
        public String Get() {
        	// Returns the last saved or restored string, or "{}" if neither has happened.
        	return mSavedState;
        }
    }
}
