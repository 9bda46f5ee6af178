/*
 * Contract for jumping to a navigation history index and fetching history in a chosen direction.
 */
package org.chromium.content.browser;

public interface NavigationClient {

    void goToNavigationIndex(int index);

    NavigationHistory getDirectedNavigationHistory(boolean isForward, int itemLimit);
}
