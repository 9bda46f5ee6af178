package org.chromium.content.browser;

import android.util.Log;

import java.io.ByteArrayOutputStream;

/**
 * The transfer both ends of a bytes channel run over their pin's text messages: the sending end
 * announces the size, the receiving end answers that it is ready, the bytes go over the bytes
 * socket in whatever chunks it reads, and the receiving end says when all have arrived.
 */
abstract class TransferStorage {
    private static final String TAG = "TransferStorage";
    static final String MSG_SIZE = "STORAGE_SIZE:";
    static final String MSG_READY = "STORAGE_READY";
    static final String MSG_DONE = "STORAGE_DONE";

    private byte[] mToSend = null;
    private ByteArrayOutputStream mReceiving = null;
    private int mExpectedSize = 0;
    private byte[] mReceived = null;

    protected abstract void preparedToSend(String msg_to_remote);

    protected abstract void transfer(byte[] data);

    protected abstract void transferDone();

    protected abstract void incomeData(String msg_to_remote);

    protected abstract void receiveDone(String msg_to_remote);

    public synchronized void prepareToSend(byte[] data, int size) {
        mToSend = new byte[size];
        System.arraycopy(data, 0, mToSend, 0, size);
        preparedToSend(MSG_SIZE + size);
    }

    public void onMessage(String message) {
        if (message.startsWith(MSG_SIZE)) {
            synchronized (this) {
                mExpectedSize = Integer.parseInt(message.substring(MSG_SIZE.length()));
                mReceiving = new ByteArrayOutputStream(mExpectedSize);
            }
            incomeData(MSG_READY);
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
            transferDone();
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
        receiveDone(MSG_DONE);
    }

    protected synchronized byte[] getReceivedData() {
        return mReceived;
    }
}
