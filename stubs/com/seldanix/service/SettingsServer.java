package com.seldanix.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

/**
 * Stand-in for the settings server of the link service (module 92 of its Messenger): it keeps
 * named settings in its own preferences, puts (command 1), removes (2) and answers a get (3) with
 * the value, echoing the request's sync id.
 */
public class SettingsServer extends Handler {
    private static final String TAG = "SettingsServer";
    private final SharedPreferences mSettings;

    public SettingsServer(Context ctx) {
        super(startThread());
        mSettings = ctx.getSharedPreferences("link_service_settings", Context.MODE_PRIVATE);
    }

    private static android.os.Looper startThread() {
        HandlerThread thread = new HandlerThread("SettingsServer");
        thread.start();
        return thread.getLooper();
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle ipc_obj = msg.getData();
        if (ipc_obj.getInt("module") != 92) {
            Log.w(TAG, "not a settings message: module " + ipc_obj.getInt("module"));
            return;
        }
        Bundle param = ipc_obj.getBundle("param");
        String name = param.getString("name");
        switch (ipc_obj.getInt("cmd")) {
            case 1:
                mSettings.edit().putString(name, param.getString("value")).commit();
                break;
            case 2:
                mSettings.edit().remove(name).commit();
                break;
            case 3:
                Bundle reply = new Bundle();
                reply.putInt("sync_id", ipc_obj.getInt("sync_id"));
                reply.putString("value", mSettings.getString(name, null));
                Message answer = Message.obtain();
                answer.setData(reply);
                try {
                    msg.replyTo.send(answer);
                } catch (RemoteException e) {
                    Log.e(TAG, "reply failed: " + e);
                }
                break;
            default:
                Log.w(TAG, "unknown command " + ipc_obj.getInt("cmd"));
        }
    }
}
