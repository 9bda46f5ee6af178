/*
 * Stores played-video records in the video_history_list table and reads them back as JSON.
 * getInstance returns one shared instance; it keeps the first caller's Context and ignores later
 * ones. Each operation opens its own database through DBHelper and closes it in finally. SQL and
 * JSON errors are caught and logged rather than thrown, so callers get no failure signal.
 */
package org.chromium.content.browser;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 *视频播放记录，更新，查询的处理器
 */
public class VideoHistoryDBOperation {
	private Context context;
	
	private static VideoHistoryDBOperation dao=null;
	private static String TAG = "VideoHistoryDBOperation";
	//利用单例模式获得 VideoHistoryDBOperation的唯一对象
	public static VideoHistoryDBOperation getInstance(Context context){
		if(dao == null){
			dao = new VideoHistoryDBOperation(context);
		}
		return dao;
	}
	private VideoHistoryDBOperation(Context context){
		this.context = context;
	}
	
	/**
	 * Returns null if opening fails; callers then throw on first use, and their own catch handles
	 * it.
	 */
	public SQLiteDatabase getConnection(){
		SQLiteDatabase sqliteDatabase = null;
		try{
			sqliteDatabase = new DBHelper(context).getReadableDatabase();
		}catch(Exception e){
		}
		
		return sqliteDatabase;
	}
	
	//获得所有的视频播放记录
	public synchronized String getAllVideoHistory(){
		JSONArray jarr = new JSONArray();
		SQLiteDatabase database = getConnection();
		Cursor cursor = null;
		try{
			// Newest first by _id, giving for example
			// [{"poster_url":"...","sid":"a1","title":"..."}]. An error keeps the rows added so
			// far, or returns "[]".
			String sql = "select poster_url, sid, title from "
	                 + "video_history_list" +
	                 " order by _id desc";
			cursor = database.rawQuery(sql, null);

			while(cursor.moveToNext()){
				String poster_url    = cursor.getString(0);
				String sid           = cursor.getString(1);
				String video_title        = cursor.getString(2);

				JSONObject jo = new JSONObject();
				jo.put("poster_url", poster_url);
				jo.put("sid", sid);
				jo.put("title", video_title);
				jarr.put(jo);
			}
		} catch(Exception e){	
			e.printStackTrace();
		}
		finally{
			if(database !=null)
				database.close();
			if(cursor != null)
				cursor.close();
		}
		
		return jarr.toString();
	}
	//保存数据信息
	public synchronized void saveInfos(String info){
		SQLiteDatabase database = getConnection();
		try{
			// Input keys differ from the column names: icon1 fills poster_url and totalSecond
			// fills duration. A missing key throws, and nothing is inserted.
			JSONObject jo = new JSONObject(info);
			String sql = "insert into " + "video_history_list" +
			                   "(poster_url,sid,title,duration,score) values (?,?,?,?,?)";
			Object bindArgs[] = new Object[5];
			bindArgs[0] = jo.getString("icon1");
			bindArgs[1] = jo.getString("sid");
			bindArgs[2] = jo.getString("title");
			bindArgs[3] = jo.getInt("totalSecond");
			bindArgs[4] = jo.getInt("score");
			database.execSQL(sql, bindArgs);
		}
		catch(Exception e){
			e.printStackTrace();
		} 
		finally{
			if(database !=null)
				database.close();
		}
	}
	//删除一个视频播放记录
	public void removeItem(String sid){
		SQLiteDatabase database = getConnection();
		try{
			// Deletes every row whose sid matches, so repeated saves of one video are all removed.
			database.delete("video_history_list", "sid=?",new String[]{sid});
		} catch (Exception e) {
			Log.e(TAG, "delete(): SQL error");
		}
		finally{
			if(database !=null)
				database.close();
		}
	}
	//清空视频播放记录
	public void emptyVideoHistoryList(){
		SQLiteDatabase database = getConnection();
		try{
			database.execSQL("delete from " + "video_history_list");
		} catch (Exception e) {
			Log.e(TAG, "delete(): SQL error");
		}
		finally{
			if(database !=null)
				database.close();
		}
	}
}
