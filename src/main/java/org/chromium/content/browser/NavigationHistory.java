/*
 * Ordered list of navigation entries plus the index of the current one, filled by package code
 * through addEntry and setCurrentEntryIndex and read through the public getters.
 */
package org.chromium.content.browser;

import java.util.ArrayList;

public class NavigationHistory {

    private ArrayList<NavigationEntry> entries;

    /**
     * Not checked against the entry count; it is 0 until set, even when the list is empty.
     */
    private int mCurrentEntryIndex;
    
    public NavigationHistory() {
        entries = new ArrayList<NavigationEntry>();
    }

    protected void addEntry(NavigationEntry entry) {
        entries.add(entry);
    }

    void setCurrentEntryIndex(int currentEntryIndex) {
        this.mCurrentEntryIndex = currentEntryIndex;
    }

    public int getEntryCount() {
        return entries.size();
    }

    /**
     * ArrayList.get throws IndexOutOfBoundsException for an index outside 0 to count-1.
     */
    public NavigationEntry getEntryAtIndex(int index) {
        return (NavigationEntry) entries.get(index);
    }

    public int getCurrentEntryIndex() {
        return mCurrentEntryIndex;
    }
}
