/*
 * Keeps a binding to the app's PayService and passes recharge results to a Handler supplied by the
 * caller. The constructor records itself as the static instance, binds, and starts a Timer that
 * re-binds every 5 s while no PayInterface is held. The ServiceConnection sets and clears
 * mPayService. SeldanixPaymentResultReceiver reaches the manager through getInstance and calls
 * sendRechargeMessage, so setMessageHandler must be called before the first result arrives.
 */
package org.chromium.caster_receiver_apk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.seldanix.interfaces.PayInterface;
import com.seldanix.service.PayService;

import java.util.Timer;
import java.util.TimerTask;

public class SeldanixPaymentManager {
    // -------- Member Variables --------
    private String TAG = "SeldanixPaymentManager";

    // context
    private Context mContext = null;

    // payment service
    private PayInterface mPayService = null;
    /**
     * The last constructed manager; it is null until a constructor runs, and each new construction
     * replaces it.
     */
    private static SeldanixPaymentManager mSeldanixPaymentManager = null;
    private Timer mPayServiceTimer = null;

    // result message handler
    private Handler mMessageHandler = null;

    // ---------- Public Interfaces ----------

    // The constructor of SeldanixPaymentManager
    public SeldanixPaymentManager(Context context) {
        mContext = context;

        // Bind to payment service
        mSeldanixPaymentManager = this;
        // The first check comes 5000 ms after construction and then repeats every 5000 ms.
        int seconds = 5;
        int timeDelay = seconds * 1000;
        int timeInterval = seconds * 1000;
        Intent intent = new Intent();
        intent.setClassName(mContext, PayService.class.getName());
        intent.setPackage(mContext.getPackageName());
        mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        mPayServiceTimer = new Timer();
        // The Timer runs the heartbeat task on its own background thread.
        mPayServiceTimer.schedule(new PayServiceTimerTask(), timeDelay, timeInterval);
    }

    // Set Message handler
    public void setMessageHandler(Handler handler) {
        mMessageHandler = handler;
    }

    // Give recharge result message
    public void sendRechargeMessage(String result, String errorCode, String errorComment) {
        // The bundle holds PARAM_TYPE as TYPE_RECHARGE, plus the result, error code and comment
        // strings. Message.what stays 0, so handlers must read the type from the bundle.
        Message msg = new Message();
        Bundle data = new Bundle();

        data.putInt(SeldanixPaymentConfig.PARAM_TYPE, SeldanixPaymentConfig.TYPE_RECHARGE);
        data.putString(SeldanixPaymentConfig.PARAM_RESULT, result);
        data.putString(SeldanixPaymentConfig.PARAM_ERRORCODE, errorCode);
        data.putString(SeldanixPaymentConfig.PARAM_ERRORCOMMENT, errorComment);

        msg.setData(data);
        Log.v(TAG, "send the recharge result message! result = " + result);
        // Throws if setMessageHandler has not been called yet.
        mMessageHandler.sendMessage(msg);
    }

    // Get the instance of this class
    public static SeldanixPaymentManager getInstance() {
        return mSeldanixPaymentManager;
    }

    // ---------- Private Functions ----------

    // Listen for payment service connection changes
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // A non-null PayInterface stops the timer from binding again.
            mPayService = new PayInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Clearing the field lets the next timer tick bind again.
            mPayService = null;
        }
    };

    // Time task class: rebinds the payment service while it is not connected
    public class PayServiceTimerTask extends TimerTask {
        @Override
        public void run() {
            Log.v(SeldanixPaymentConfig.TRANS_PAYMENT_LOG_TAG, "heartbeat: check if service is connected!");
            // Binds only while no service is held; the same connection object is reused each time.
            if (mPayService == null) {
                Intent intent = new Intent();
                intent.setClassName(mContext, PayService.class.getName());
                intent.setPackage(mContext.getPackageName());
                mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }
}
