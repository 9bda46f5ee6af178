package org.chromium.content.browser;

/**
 * Image bytes sent and received by the app manager pins, through the transfer of TransferStorage.
 */
public class ImageStorage extends TransferStorage {
    public interface ImageStorageDelegate {
        void onPreparedToSend(String msg_to_remote);

        void transferImage(byte[] bitmap_raw_data);

        void onTransferDone();

        void onIncomeData(String msg_to_remote);

        void onReceiveDone(String msg_to_remote);
    }

    private final ImageStorageDelegate mDelegate;

    public ImageStorage(ImageStorageDelegate delegate) {
        mDelegate = delegate;
    }

    public byte[] getImageBitmapData() {
        return getReceivedData();
    }

    @Override
    protected void preparedToSend(String msg_to_remote) {
        mDelegate.onPreparedToSend(msg_to_remote);
    }

    @Override
    protected void transfer(byte[] data) {
        mDelegate.transferImage(data);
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
