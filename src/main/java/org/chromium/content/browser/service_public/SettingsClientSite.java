/*
 * Client side of a settings service reached through a MessengerClient. Put and remove send one-way
 * IPC messages, while get blocks on a synchronous reply and reads its "value" string. Each request
 * is a Bundle of string parameters, wrapped by buildIpcMessage with a fixed service id and a
 * command id from the nested constants. SetMessengerClient must be called before any request,
 * because every sender uses mMessengerClient directly. Incoming async messages are ignored.
 */
package org.chromium.content.browser.service_public;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class SettingsClientSite implements MessengerClient.AsyncIpcMessageReceiver {
    private static final String TAG = "SettingsClientSite";

    private MessengerClient mMessengerClient       = null;
    private Context         mContext = null;

    public SettingsClientSite(Context ctx) {
        mContext = ctx;
    }

    @Override
    public void SetMessengerClient(MessengerClient client) { mMessengerClient = client; }

    @Override
    public void OnAsyncIpcMessage(Bundle ipc_obj) {
    }

    public void putSetting(String name, String value) {
        Log.d(TAG, "putSetting(): name=" + name + " value=" + value);

        Bundle param = new Bundle();
        param.putString("name", name);
        param.putString("value", value);
        Bundle ipc_obj = buildIpcMessage(
                SettingsServerSite.CMD_ID_PutSetting,
                param);

        // Fire-and-forget: the sender does not wait for, or check, any outcome.
        mMessengerClient.SendIpcMessage(
                0,
                ipc_obj);
    }

    public void removeSetting(String name) {
        Log.d(TAG, "removeSetting(): name=" + name);

        Bundle param = new Bundle();
        param.putString("name", name);
        Bundle ipc_obj = buildIpcMessage(
                SettingsServerSite.CMD_ID_RemoveSetting,
                param);

        mMessengerClient.SendIpcMessage(
                0,
                ipc_obj);
    }

    public String getSetting(String name) {
        Log.d(TAG, "getSetting(): name=" + name);

        Bundle param = new Bundle();
        param.putString("name", name);
        Bundle ipc_obj = buildIpcMessage(
                SettingsServerSite.CMD_ID_GetSetting,
                param);

        // Blocks for the reply. A null reply, or a reply without a "value" entry, makes the method
        // return null.
        Bundle rsp_obj = mMessengerClient.SyncIpcMessage(ipc_obj);
        String value = null;
        if(rsp_obj != null)
        {
            value = rsp_obj.getString("value");
        }
        return value;
    }

    private Bundle buildIpcMessage(int cmd_id, Bundle param) {
        // 92 is passed as the first argument for every command of this class, alongside the
        // per-command id.
        return MessengerClient.buildIpcBundle(
                92,
                cmd_id,
                param);
    }

    /**
     * Command ids placed in each message: put is 1, remove is 2, get is 3.
     */
    private class SettingsServerSite {
        public static final int CMD_ID_PutSetting = 1;
        public static final int CMD_ID_RemoveSetting = 2;
        public static final int CMD_ID_GetSetting = 3;
    }
}
