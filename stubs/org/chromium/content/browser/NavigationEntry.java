package org.chromium.content.browser;

/**
 * Stand-in for Chromium's NavigationEntry, one item of a NavigationHistory. The project only
 * stores it.
 */
public class NavigationEntry {
}
