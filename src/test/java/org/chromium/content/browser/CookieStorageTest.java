/*
 * Checks that CookieStorage, told to expect ten bytes, answers ready, and gives its data and the
 * done message only once all ten have arrived across chunks.
 */
package org.chromium.content.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CookieStorageTest {
    @Test
    public void receivesATransferSplitAcrossChunksOnlyWhenWhole() {
        final List<String> said = new ArrayList<String>();
        CookieStorage storage = new CookieStorage(new CookieStorage.CookieStorageDelegate() {
            public void onPreparedToSend(String msg) {
            }
            public void transferCookie(byte[] data) {
            }
            public void onTransferDone() {
            }
            // Incoming and receive-done messages both land in said, in order, so said holds ready
            // first and done second.
            public void onIncomeData(String msg) {
                said.add(msg);
            }
            public void onReceiveDone(String msg) {
                said.add(msg);
            }
        });
        storage.onMessage(TransferStorage.MSG_SIZE + 10);
        assertEquals(TransferStorage.MSG_READY, said.get(0));
        byte[] chunk = "abcdefgh".getBytes();
        // Each call takes only the given count from its chunk: 4 then 3 bytes give abcdefg, 7 of
        // 10, so no data yet.
        storage.putReceiveBytes(chunk, 4);
        storage.putReceiveBytes("efghij".getBytes(), 3);
        assertNull(storage.getCookieData());
        // The last 3 bytes, hij, make ten; the rest of this chunk is not taken.
        storage.putReceiveBytes("hij-ignored".getBytes(), 3);
        assertEquals(TransferStorage.MSG_DONE, said.get(1));
        assertArrayEquals("abcdefghij".getBytes(), storage.getCookieData());
    }
}
