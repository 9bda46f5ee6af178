/*
 * Turns payment broadcasts into recharge result messages. It reads the type string from the
 * extras. For a recharge, a true PARAM_RESULT is resolved through the pay-token status into ok,
 * failed, expired or close, and a false result becomes failed. Each message carries the integer
 * error code as a string and the comment, sent through SeldanixPaymentManager.getInstance().
 * Query-balance results are only logged. The manager must already have been constructed.
 */
package org.chromium.caster_receiver_apk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class SeldanixPaymentResultReceiver extends BroadcastReceiver {   
    // -------- Member Variables --------
    private String TAG = "SeldanixPaymentReceiver";

    // ---------- Public Functions ----------

    // Receive the message
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(TAG, "receiver the message, the action is: " + intent.getAction());
        Bundle bundle = intent.getExtras();
        // The type arrives as a string, unlike the integer type used in outgoing messages.
        String type = bundle.getString(SeldanixPaymentConfig.PARAM_TYPE);

        if (type.equalsIgnoreCase(SeldanixPaymentConfig.BROADCAST_TYPE_RECHARGE)) {
            // getBoolean returns false when the extra is absent, so a missing result takes the
            // failure branch.
            if (bundle.getBoolean(SeldanixPaymentConfig.PARAM_RESULT)) {
                Log.v(TAG, "token status = " + bundle.getString(SeldanixPaymentConfig.BROADCAST_PAYTOKEN_STATUS));
                // A status that matches none of the four constants sends no message at all.
                if (bundle.getString(SeldanixPaymentConfig.BROADCAST_PAYTOKEN_STATUS).equals(SeldanixPaymentConfig.PAYTOKEN_STATUS_FINISHED)) {
                    // getInt returns 0 when the error code is absent, so the message then carries
                    // "0".
                    SeldanixPaymentManager.getInstance().sendRechargeMessage(SeldanixPaymentConfig.PAYMENT_OK,
                            String.valueOf(bundle.getInt(SeldanixPaymentConfig.PARAM_ERRORCODE)),
                            bundle.getString(SeldanixPaymentConfig.PARAM_ERRORCOMMENT));
                } else if (bundle.getString(SeldanixPaymentConfig.BROADCAST_PAYTOKEN_STATUS).equals(SeldanixPaymentConfig.PAYTOKEN_STATUS_INVALID)) {
                    SeldanixPaymentManager.getInstance().sendRechargeMessage(SeldanixPaymentConfig.PAYMENT_FAILED, 
                            String.valueOf(bundle.getInt(SeldanixPaymentConfig.PARAM_ERRORCODE)),
                            bundle.getString(SeldanixPaymentConfig.PARAM_ERRORCOMMENT));
                } else if (bundle.getString(SeldanixPaymentConfig.BROADCAST_PAYTOKEN_STATUS).equals(SeldanixPaymentConfig.PAYTOKEN_STATUS_EXPIRED)) {
                    SeldanixPaymentManager.getInstance().sendRechargeMessage(SeldanixPaymentConfig.PAYMENT_EXPIRED, 
                            String.valueOf(bundle.getInt(SeldanixPaymentConfig.PARAM_ERRORCODE)),
                            bundle.getString(SeldanixPaymentConfig.PARAM_ERRORCOMMENT));
                } else if (bundle.getString(SeldanixPaymentConfig.BROADCAST_PAYTOKEN_STATUS).equals(SeldanixPaymentConfig.PAYTOKEN_STATUS_CLOSED)) {
                    SeldanixPaymentManager.getInstance().sendRechargeMessage(SeldanixPaymentConfig.PAYMENT_CLOSE, 
                            String.valueOf(bundle.getInt(SeldanixPaymentConfig.PARAM_ERRORCODE)),
                            bundle.getString(SeldanixPaymentConfig.PARAM_ERRORCOMMENT));
                }
            } else {
                Log.v(TAG, "the recharge result is failed!");
                // A false result is always reported as PAYMENT_FAILED, whatever the token status
                // is.
                SeldanixPaymentManager.getInstance().sendRechargeMessage(SeldanixPaymentConfig.PAYMENT_FAILED, 
                        String.valueOf(bundle.getInt(SeldanixPaymentConfig.PARAM_ERRORCODE)),
                        bundle.getString(SeldanixPaymentConfig.PARAM_ERRORCOMMENT));
            }
        } else if (type.equalsIgnoreCase(SeldanixPaymentConfig.BROADCAST_TYPE_QUERYBALANCE)) {
            // Query-balance outcomes are logged only; nothing is sent to the manager.
            if (bundle.getBoolean(SeldanixPaymentConfig.PARAM_RESULT)) {
                Log.v(TAG, "the query balance result is succeed!");
            } else {
                Log.v(TAG, "the query balance result is failed!");
            }
        }
    }
}
