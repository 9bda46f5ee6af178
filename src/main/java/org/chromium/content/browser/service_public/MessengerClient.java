/*
 * Sends bundles to a service's Messenger and routes what comes back. Each bundle carries module,
 * command and parameter keys. SyncIpcMessage adds a fresh sync id, parks a one-slot queue under it
 * and blocks until the reply thread drops the matching reply in or the wait runs out. Replies
 * arrive on a HandlerThread that the constructor starts, and a message whose sync id has no waiter
 * goes to every registered async receiver in turn.
 */
package org.chromium.content.browser.service_public;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Carries IPC bundles to the link service's Messenger. Each bundle names a module, a command and
 * its parameters; a synchronous call waits for the reply to its own request, and every other
 * message from the service goes to the async receivers.
 */
public class MessengerClient {
    private static final String TAG = "MessengerClient";
    public static final String KEY_MODULE = "module";
    public static final String KEY_CMD = "cmd";
    public static final String KEY_PARAM = "param";
    public static final String KEY_SYNC_ID = "sync_id";
    private static final long SYNC_TIMEOUT_MS = 3000;

    public interface AsyncIpcMessageReceiver {
        void SetMessengerClient(MessengerClient client);

        void OnAsyncIpcMessage(Bundle ipc_obj);
    }

    private final Messenger mServer;
    private final Messenger mReplyTo;
    private final List<AsyncIpcMessageReceiver> mReceivers = new CopyOnWriteArrayList<AsyncIpcMessageReceiver>();
    /**
     * Maps a sync id to the one-slot queue its caller waits on; an entry lives only from just
     * before the send until the reply or the timeout.
     */
    private final Map<Integer, BlockingQueue<Bundle>> mPendingReplies = new ConcurrentHashMap<Integer, BlockingQueue<Bundle>>();
    /**
     * Ids count up from 1, so a message without KEY_SYNC_ID reads as 0, finds no waiter and goes
     * to the receivers.
     */
    private final AtomicInteger mNextSyncId = new AtomicInteger(1);

    public MessengerClient(Messenger server) {
        mServer = server;
        HandlerThread reply_thread = new HandlerThread("MessengerClient_reply");
        reply_thread.start();
        // Replies and receivers run on this thread, not the caller's; a SyncIpcMessage made here,
        // such as inside OnAsyncIpcMessage, would block the thread that has to deliver its reply
        // and would return null after SYNC_TIMEOUT_MS.
        mReplyTo = new Messenger(new Handler(reply_thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Bundle ipc_obj = msg.getData();
                // Removing rather than reading hands each reply to one waiter; a second message
                // with the same id then goes to the receivers.
                BlockingQueue<Bundle> waiting = mPendingReplies.remove(ipc_obj.getInt(KEY_SYNC_ID, 0));
                if (waiting != null) {
                    waiting.offer(ipc_obj);
                } else {
                    for (AsyncIpcMessageReceiver receiver : mReceivers) {
                        receiver.OnAsyncIpcMessage(ipc_obj);
                    }
                }
            }
        });
    }

    public void addAsyncIpcMessageReceiver(AsyncIpcMessageReceiver receiver) {
        mReceivers.add(receiver);
        receiver.SetMessengerClient(this);
    }

    public static Bundle buildIpcBundle(int module_id, int cmd_id, Bundle param) {
        Bundle ipc_obj = new Bundle();
        ipc_obj.putInt(KEY_MODULE, module_id);
        ipc_obj.putInt(KEY_CMD, cmd_id);
        ipc_obj.putBundle(KEY_PARAM, param);
        return ipc_obj;
    }

    public void SendIpcMessage(int what, Bundle ipc_obj) {
        Message msg = Message.obtain(null, what);
        msg.setData(ipc_obj);
        msg.replyTo = mReplyTo;
        try {
            mServer.send(msg);
        } catch (RemoteException e) {
            Log.e(TAG, "SendIpcMessage(): " + e);
        }
    }

    /** Sends the bundle and waits for its reply; null when none comes in time. */
    public Bundle SyncIpcMessage(Bundle ipc_obj) {
        int sync_id = mNextSyncId.getAndIncrement();
        BlockingQueue<Bundle> reply = new ArrayBlockingQueue<Bundle>(1);
        // Registered before the send so a fast reply cannot arrive while no waiter is listed.
        mPendingReplies.put(sync_id, reply);
        ipc_obj.putInt(KEY_SYNC_ID, sync_id);
        SendIpcMessage(0, ipc_obj);
        try {
            return reply.poll(SYNC_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return null;
        } finally {
            // Clears the entry after a timeout too, so a late reply goes to the receivers.
            mPendingReplies.remove(sync_id);
        }
    }
}
