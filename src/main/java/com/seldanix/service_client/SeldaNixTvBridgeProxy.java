/*
 * Wraps one instance of the SDK core's bridge class, loaded at construction from the library file
 * through a DexClassLoader whose parent is the app's class loader. Every public method forwards to
 * call(), which finds a public method of the bridge by name and argument count and invokes it. A
 * method absent from the loaded library is therefore logged and ignored instead of failing to
 * link. Results come back as Object and each wrapper converts them, with null standing for a
 * failed or missing call. The on_loaded runnable is posted to the main thread only once the bridge
 * instance exists.
 */
package com.seldanix.service_client;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Method;

import org.chromium.content.browser.service_public.WebViewController;

/**
 * Loads the SDK core's bridge class from the library file that LocalDexLibInfo names and calls it.
 * The library can be newer than this app, so every call goes by method name through reflection.
 */
public class SeldaNixTvBridgeProxy {
    private static final String TAG = "SeldaNixTvBridgeProxy";
    public static final String BRIDGE_CLASS_NAME = "com.seldanix.sdk_core.SeldaNixTvBridgeCore";

    private Object mBridge = null;

    public SeldaNixTvBridgeProxy(Context ctx, LocalDexLibInfo lib_info, String content_pair_id,
            Runnable on_loaded) {
        try {
            // getDir creates the private directory when it is absent, and it is passed to
            // DexClassLoader as its optimized-output directory.
            File optimized = ctx.getDir("dex_opt", Context.MODE_PRIVATE);
            // Because the app's loader is the parent, classes the app already has resolve to the
            // app's copies. These include CastLinkerReceiverPin and the client's listener types,
            // so objects passed in match the types the library's methods take.
            DexClassLoader loader = new DexClassLoader(lib_info.getLibPath(),
                    optimized.getAbsolutePath(), null, ctx.getClassLoader());
            mBridge = loader.loadClass(BRIDGE_CLASS_NAME).getConstructor().newInstance();
        } catch (Exception e) {
            Log.e(TAG, "failed to load the bridge from " + lib_info.getLibPath() + ": " + e);
            return;
        }
        // Posted rather than run directly, so on_loaded always runs on the main thread, after this
        // constructor returns.
        new Handler(Looper.getMainLooper()).post(on_loaded);
    }

    private Object call(String name, Object... args) {
        // getMethods lists public methods, inherited ones included, in no fixed order. Because
        // matching uses only the name and the argument count, two overloads with the same name and
        // count could not be told apart. The two SeldaNixTvBridge overloads differ in count, four
        // and three.
        for (Method method : mBridge.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                try {
                    // For primitive parameters, invoke unboxes boxed arguments, such as the
                    // Boolean of setKeyboardEventFlag or the Integer of notifyActivityStateChange.
                    // A void method yields null.
                    return method.invoke(mBridge, args);
                } catch (Exception e) {
                    Log.e(TAG, name + "(): " + e);
                    return null;
                }
            }
        }
        Log.e(TAG, "the bridge has no " + name + "()");
        return null;
    }

    public void SeldaNixTvBridge(Application app, Activity activity, String content_pair_id,
            SeldaNixTvBridgeClient.ControlPageSetting setting) {
        call("SeldaNixTvBridge", app, activity, content_pair_id, setting);
    }

    public void SeldaNixTvBridge(Context ctx, String content_pair_id,
            SeldaNixTvBridgeClient.ControlPageSetting setting) {
        call("SeldaNixTvBridge", ctx, content_pair_id, setting);
    }

    public void disableSdkAutoUpdate() {
        call("disableSdkAutoUpdate");
    }

    public void startBridge(IBinder link_service) {
        call("startBridge", link_service);
    }

    public void setMainServiceBridge(MainServiceBridge main_service_bridge) {
        call("setMainServiceBridge", main_service_bridge);
    }

    public void endBridge() {
        call("endBridge");
    }

    public void registerReceiverPin(CastLinkerReceiverPin pin) {
        call("registerReceiverPin", pin);
    }

    public void sendPinMessage(String pair_id, String message) {
        call("sendPinMessage", pair_id, message);
    }

    public boolean isPhoneConnected() {
        // A null from a missing or failing call, or any non-Boolean result, counts as not
        // connected.
        return Boolean.TRUE.equals(call("isPhoneConnected"));
    }

    public WebViewProxy createWebView(Activity host_activity) {
        // A result of another type throws ClassCastException here, while null passes through as a
        // null WebViewProxy.
        WebViewController controller = (WebViewController) call("createWebView", host_activity);
        return (controller == null) ? null : new WebViewProxy(controller);
    }

    public void addStringListener(String listen_string, SeldaNixTvBridgeClient.StringListener listener) {
        call("addStringListener", listen_string, listener);
    }

    public void setSensorListener(SeldaNixTvBridgeClient.SensorListener listener) {
        call("setSensorListener", listener);
    }

    public void setForceCloseActivityEventListener(
            SeldaNixTvBridgeClient.ForceCloseActivityEventListener listener) {
        call("setForceCloseActivityEventListener", listener);
    }

    public void addPhoneConnectListener(SeldaNixTvBridgeClient.PhoneConnectListener listener) {
        call("addPhoneConnectListener", listener);
    }

    public void sendStringToPhone(String target_name, String message) {
        call("sendStringToPhone", target_name, message);
    }

    public void setKeyboardEventFlag(boolean flag) {
        call("setKeyboardEventFlag", flag);
    }

    public void setTouchEventFlag(boolean flag) {
        call("setTouchEventFlag", flag);
    }

    public void notifyActivityStateChange(int activity_state) {
        call("notifyActivityStateChange", activity_state);
    }

    public String getPhoneDevName() {
        // Returns null when the call fails or the bridge lacks the method.
        return (String) call("getPhoneDevName");
    }

    public void setActivityReadyStatusDelayed() {
        call("setActivityReadyStatusDelayed");
    }

    public void notifyActivityReady() {
        call("notifyActivityReady");
    }

    public void indicateActivitySwitching() {
        call("indicateActivitySwitching");
    }

    public void indicateActivityShutDownWithoutCrash() {
        call("indicateActivityShutDownWithoutCrash");
    }

    public void changeControlPage(SeldaNixTvBridgeClient.ControlPageSetting setting) {
        call("changeControlPage", setting);
    }

    public void indicateSwitchingToMainGame(int time_ms_to_keep_launcher_control_url) {
        call("indicateSwitchingToMainGame", time_ms_to_keep_launcher_control_url);
    }

    public void showPhoneIntroduce() {
        call("showPhoneIntroduce");
    }

    public void hidePhoneIntroduce() {
        call("hidePhoneIntroduce");
    }

    public void downloadFile(String setting_json, SeldaNixTvBridgeClient.DownloadStatusListener listener,
            boolean renew_pause) {
        call("downloadFile", setting_json, listener, renew_pause);
    }

    public void installWebFile(String setting_json, boolean renew) {
        call("installWebFile", setting_json, renew);
    }

    public void enableMultiPlayers(String game_name, String client_url, String json_params) {
        call("enableMultiPlayers", game_name, client_url, json_params);
    }

    public void disableMultiPlayers() {
        call("disableMultiPlayers");
    }
}
