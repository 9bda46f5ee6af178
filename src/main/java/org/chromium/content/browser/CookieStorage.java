package org.chromium.content.browser;

/**
 * Cookie bytes sent and received by a cookie pin, through the transfer of TransferStorage.
 */
public class CookieStorage extends TransferStorage {
    public interface CookieStorageDelegate {
        void onPreparedToSend(String msg_to_remote);

        void transferCookie(byte[] cookie_raw_data);

        void onTransferDone();

        void onIncomeData(String msg_to_remote);

        void onReceiveDone(String msg_to_remote);
    }

    private final CookieStorageDelegate mDelegate;

    public CookieStorage(CookieStorageDelegate delegate) {
        mDelegate = delegate;
    }

    public byte[] getCookieData() {
        return getReceivedData();
    }

    @Override
    protected void preparedToSend(String msg_to_remote) {
        mDelegate.onPreparedToSend(msg_to_remote);
    }

    @Override
    protected void transfer(byte[] data) {
        mDelegate.transferCookie(data);
    }

    @Override
    protected void transferDone() {
        mDelegate.onTransferDone();
    }

    @Override
    protected void incomeData(String msg_to_remote) {
        mDelegate.onIncomeData(msg_to_remote);
    }

    @Override
    protected void receiveDone(String msg_to_remote) {
        mDelegate.onReceiveDone(msg_to_remote);
    }
}
