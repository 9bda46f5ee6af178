/*
 * Checks VideoHistory saving, listing, removing and emptying played-video records given as JSON
 * strings.
 */
package org.chromium.content.browser;

import static org.junit.Assert.assertEquals;


import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoHistoryTest {
    @Test
    public void savesListsNewestFirstRemovesAndEmpties() throws Exception {
        VideoHistory history = new VideoHistory(RuntimeEnvironment.getApplication());
        // Empties first so the counts below depend only on the saves in this test.
        history.emptyVideoHistoryList();
        history.savePlayedVideo("{\"icon1\":\"p1.png\",\"sid\":\"s1\",\"title\":\"One\",\"totalSecond\":60,\"score\":7}");
        history.savePlayedVideo("{\"icon1\":\"p2.png\",\"sid\":\"s2\",\"title\":\"Two\",\"totalSecond\":90,\"score\":8}");
        // a record without a score is not saved
        history.savePlayedVideo("{\"icon1\":\"p3.png\",\"sid\":\"s3\",\"title\":\"Three\",\"totalSecond\":30}");

        // The list is newest first, so s2 leads, and a record's icon1 comes back under poster_url.
        JSONArray list = new JSONArray(history.getAllVideoList());
        assertEquals(2, list.length());
        assertEquals("s2", list.getJSONObject(0).getString("sid"));
        assertEquals("p1.png", list.getJSONObject(1).getString("poster_url"));

        // Removal is by sid, leaving only s1.
        history.removeItem("s2");
        list = new JSONArray(history.getAllVideoList());
        assertEquals(1, list.length());
        assertEquals("One", list.getJSONObject(0).getString("title"));

        history.emptyVideoHistoryList();
        // An emptied history lists as an empty JSON array.
        assertEquals("[]", history.getAllVideoList());
    }
}
