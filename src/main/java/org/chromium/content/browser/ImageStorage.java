package org.chromium.content.browser;

/**
 * Image bytes sent and received by the app manager pins, through the transfer of TransferStorage.
 */
public class ImageStorage extends TransferStorage {
    public interface ImageStorageDelegate extends TransferStorage.TransferDelegate {
        void transferImage(byte[] bitmap_raw_data);
    }

    private final ImageStorageDelegate mDelegate;

    public ImageStorage(ImageStorageDelegate delegate) {
        super(delegate);
        mDelegate = delegate;
    }

    public byte[] getImageBitmapData() {
        return getReceivedData();
    }

    @Override
    protected void transfer(byte[] data) {
        mDelegate.transferImage(data);
    }
}
