/*
 * Turns the middleware's UtilsImp requests into JSON command strings for a registered
 * UtilsFeedbackChannel. Progress, script and exit requests are dispatched, while key-tone and
 * network requests are only logged. A command is skipped when no client is registered.
 */
package com.seldanix.moretvadapter;

import android.content.Context;
import android.util.Log;

import com.quadarix.middleware.thirdImps.UtilsImp;

import org.json.JSONObject;

public class UtilsImplSeldanix extends UtilsImp {
	private final static String TAG = "UtilsImplSeldanix";
	public interface UtilsFeedbackChannel
	{
		void dispatchMoreTvUtilsCommand(String params);
	}
	private UtilsFeedbackChannel mClient;
	private Context mContext;
	
	public UtilsImplSeldanix(Context c) {
		mContext = c;
	}
	
	public void registerUtilsClient(UtilsFeedbackChannel client)
	{
		mClient = client;
	}
	
	//隐藏提示页面
	@Override
	public void hideProgress() {
		Log.d(TAG,"moretv hideProgress");
		if( mClient != null ) {
			String cmd = "{\"cmd\":\"hideProgress\"}";
			mClient.dispatchMoreTvUtilsCommand(cmd);
		}
	}
	
	//显示提示页面
	@Override
	public void loadProgress(float fPercent, float fOffset, int uiWinType) {
		// This string is used only in the log, for example 0.5,10.0,2; the dispatched command
		// quotes each value separately.
		String info =  "" + fPercent + "," +
						 ""+	fOffset +	","+
						""+uiWinType+""
				+  	"";
		Log.d(TAG,"moretv loadProgress: "+info);
		if( mClient != null ) {
			String cmd = "{\"cmd\":\"loadProgress\",\"x\":\""+fPercent+"\",\"y\":\""+fOffset+"\",\"type\":\""+uiWinType+"\"}";
			mClient.dispatchMoreTvUtilsCommand(cmd);
		}
	}
	
	//运行JS代码，只传递第一个':'之后的部分
	@Override
	public void runJS(String js) {
		Log.d(TAG,"moretv runJS: "+js);
		// With no ':' indexOf returns -1, so substring(0) keeps the whole text; for example,
		// "js:foo()" sends "foo()". JSONObject.quote escapes quotes and newlines so the command
		// stays valid JSON.
		int index = js.indexOf(':');
		String res = js.substring(index+1);
		
		if( mClient != null ) {
			String cmd = "{\"cmd\":\"runJs\",\"code\":"+JSONObject.quote(res)+"}";
			mClient.dispatchMoreTvUtilsCommand(cmd);
		}
	}
	
	//设置按键音
	@Override
	public void setKeyTone(int toneindex) {
		Log.d(TAG,"moretv setKeyTone");
	}
	
	//设置网络
	@Override
	public void setNetWork() {
		Log.d(TAG,"moretv setNetWork");
	}
	
	//退出应用
	@Override
	public void exitApp() {
		Log.d(TAG,"moretv exitApp");
		if( mClient != null ) {
			String cmd = "{\"cmd\":\"exitApp\"}";
			mClient.dispatchMoreTvUtilsCommand(cmd);
		}
	}
}
