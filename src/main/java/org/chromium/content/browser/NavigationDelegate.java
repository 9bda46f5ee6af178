/*
 * Static forwarder that passes back, forward, home-page and URL navigation requests to a single
 * navigationOp supplied from outside. setDelegate wraps that implementation in the one static
 * instance. Every static method checks the instance first: with none set, the queries return false
 * and the actions do nothing. isValid tells callers whether a delegate has been installed.
 */
package org.chromium.content.browser;

/**
 * 定义了外部模块对navigation的控制接口的委托对象
 *
 */
public class NavigationDelegate {

    /**
     * The object that every forwarded call reaches.
     */
    private navigationOp mOperationInterface;

    /**
     * Private, so instances come only from setDelegate.
     */
    private NavigationDelegate(navigationOp op) {
        mOperationInterface = op;
    }

    public static NavigationDelegate mInstance = null;

    /**
     * set new client
     */
    public static void setDelegate(navigationOp new_client) {
        // A null argument is ignored, so this cannot remove an installed delegate; a non-null one
        // replaces the previous delegate.
        if (null != new_client) {
            mInstance = new NavigationDelegate (new_client);
        }
    }

    public static boolean isValid() {
        return mInstance != null;
    }

    /**
     * if navigation can goback
     */
    public static boolean navCanGoBack() {
        if (mInstance == null) {
            return false;
        }
        return mInstance.mOperationInterface.navCanGoBack();
    }

    /**
     * if navigation can go forward
     */
    public static boolean navCanGoForward() {
        if (mInstance == null) {
            return false;
        }
        return mInstance.mOperationInterface.navCanGoForward();
    }

    /**
     * go back
     */
    public static void navGoBack() {
        if (mInstance != null) {
            mInstance.mOperationInterface.navGoBack();
        }
    }

    /**
     * go forward
     */
    public static void navGoForward() {
        if (mInstance != null) {
            mInstance.mOperationInterface.navGoForward();
        }
    }

    /**
     * go back to homepage
     */
    public static void navBackToHomePage() {
        if (mInstance != null) {
            mInstance.mOperationInterface.navBackToHomePage();
        }
    }
    
    /**
     * navigation to new url
     */
    public static void navToNewUrl(String url) {
        if (mInstance != null) {
            mInstance.mOperationInterface.navToNewUrl(url);
        }
    }

    /**
     * 声明了上层应用需要给的接口
     *
     */
    public static interface navigationOp {

        public boolean navCanGoBack();

        public boolean navCanGoForward();

        public void navGoBack();

        public void navGoForward();

        public void navBackToHomePage();

        public void navToNewUrl(String url);
    }
}
