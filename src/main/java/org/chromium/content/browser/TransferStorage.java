package org.chromium.content.browser;

import android.util.Log;

import java.io.ByteArrayOutputStream;

/**
 * The transfer both ends of a bytes channel run over their pin's text messages: the sending end
 * announces the size, the receiving end answers that it is ready, the bytes go over the bytes
 * socket in whatever chunks it reads, and the receiving end says when all have arrived.
 */
abstract class TransferStorage {
    /** What the two storages' delegates share; each adds the call that sends the bytes. */
    interface TransferDelegate {
        void onPreparedToSend(String msg_to_remote);

        void onTransferDone();

        void onIncomeData(String msg_to_remote);

        void onReceiveDone(String msg_to_remote);
    }

    private static final String TAG = "TransferStorage";
    static final String MSG_SIZE = "STORAGE_SIZE:";
    static final String MSG_READY = "STORAGE_READY";
    static final String MSG_DONE = "STORAGE_DONE";

    private byte[] mToSend = null;
    private ByteArrayOutputStream mReceiving = null;
    private int mExpectedSize = 0;
    private byte[] mReceived = null;

    private final TransferDelegate mDelegate;

    TransferStorage(TransferDelegate delegate) {
        mDelegate = delegate;
    }

    protected abstract void transfer(byte[] data);

    public synchronized void prepareToSend(byte[] data, int size) {
        mToSend = new byte[size];
        System.arraycopy(data, 0, mToSend, 0, size);
        mDelegate.onPreparedToSend(MSG_SIZE + size);
    }

    public void onMessage(String message) {
        if (message.startsWith(MSG_SIZE)) {
            synchronized (this) {
                mExpectedSize = Integer.parseInt(message.substring(MSG_SIZE.length()));
                mReceiving = new ByteArrayOutputStream(mExpectedSize);
            }
            mDelegate.onIncomeData(MSG_READY);
        } else if (message.equals(MSG_READY)) {
            byte[] data;
            synchronized (this) {
                data = mToSend;
                mToSend = null;
            }
            if (data != null) {
                transfer(data);
            }
        } else if (message.equals(MSG_DONE)) {
            mDelegate.onTransferDone();
        } else {
            Log.e(TAG, "onMessage(): unknown message=" + message);
        }
    }

    public void putReceiveBytes(byte[] bytes, int size) {
        synchronized (this) {
            if (mReceiving == null) {
                Log.e(TAG, "putReceiveBytes(): no transfer announced");
                return;
            }
            mReceiving.write(bytes, 0, size);
            if (mReceiving.size() < mExpectedSize) {
                return;
            }
            mReceived = mReceiving.toByteArray();
            mReceiving = null;
        }
        mDelegate.onReceiveDone(MSG_DONE);
    }

    protected synchronized byte[] getReceivedData() {
        return mReceived;
    }
}
