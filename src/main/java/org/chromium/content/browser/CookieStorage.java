package org.chromium.content.browser;

/**
 * Cookie bytes sent and received by a cookie pin, through the transfer of TransferStorage.
 */
public class CookieStorage extends TransferStorage {
    public interface CookieStorageDelegate extends TransferStorage.TransferDelegate {
        void transferCookie(byte[] cookie_raw_data);
    }

    private final CookieStorageDelegate mDelegate;

    public CookieStorage(CookieStorageDelegate delegate) {
        super(delegate);
        mDelegate = delegate;
    }

    public byte[] getCookieData() {
        return getReceivedData();
    }

    @Override
    protected void transfer(byte[] data) {
        mDelegate.transferCookie(data);
    }
}
