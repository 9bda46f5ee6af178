/*
 * Drives payment-result broadcasts through the running TV app and checks the script the page is
 * then given. The TvHost rule starts the link service before each test, and the @Before method
 * starts the app. paymentBinds counts the app's bound service connections whose class belongs to
 * the payment manager. pageHears sends one result broadcast to the app's own package, runs the
 * main looper so the receiver handles it, and returns the newest evaluated script. That script is
 * this broadcast's answer only when the broadcast produced one.
 */
package org.chromium.caster_receiver_apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Payment results reach the TV page. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    @Rule
    public final TvHost mHost = new TvHost();
    private ContentShellActivity mActivity;

    @Before
    public void startTvApp() throws Exception {
        mActivity = mHost.startTvApp();
    }

    private int paymentBinds() {
        int binds = 0;
        for (ServiceConnection connection : shadowOf(mHost.app).getBoundServiceConnections()) {
            // startsWith rather than equals, so connection classes nested in the payment manager
            // (named Outer$1 and so on) are counted as well.
            if (connection.getClass().getName().startsWith(SeldanixPaymentManager.class.getName())) {
                binds++;
            }
        }
        return binds;
    }

    private String pageHears(String type, boolean result, String token_status) {
        Bundle extras = new Bundle();
        extras.putString(SeldanixPaymentConfig.PARAM_TYPE, type);
        extras.putBoolean(SeldanixPaymentConfig.PARAM_RESULT, result);
        extras.putString(SeldanixPaymentConfig.BROADCAST_PAYTOKEN_STATUS, token_status);
        extras.putInt(SeldanixPaymentConfig.PARAM_ERRORCODE, 7);
        extras.putString(SeldanixPaymentConfig.PARAM_ERRORCOMMENT, "it's done");
        mHost.app.sendBroadcast(new Intent("com.seldanix.action.PAYMENT_RESULT")
                .setPackage(mHost.app.getPackageName()).putExtras(extras));
        // Broadcast delivery is queued on the main looper, so without this idle the script list
        // would not yet hold the answer.
        ShadowLooper.idleMainLooper();
        List<String> scripts = mActivity.getActiveShell().getContentView().getEvaluatedScripts();
        // Throws if no script was ever evaluated.
        return scripts.get(scripts.size() - 1);
    }

    @Test
    public void paymentServiceIsBoundAndARechargeReachesThePage() {
        assertEquals(1, paymentBinds());
        assertEquals("AppContextReciever.onPaymentResult(1,\"ok\",\"7\",\"it's done\");",
                pageHears("recharge", true, SeldanixPaymentConfig.PAYTOKEN_STATUS_FINISHED));
    }

    @Test
    public void rechargeResultsReachThePageByTokenStatus() {
        // The token status picks the word passed to the page: here "5" gives failed, "2" expired
        // and "6" close, and a false result with "3" also gives failed.
        assertTrue(pageHears("recharge", true, "5").contains("(1,\"failed\","));
        assertTrue(pageHears("recharge", true, "2").contains("(1,\"expired\","));
        assertTrue(pageHears("recharge", true, "6").contains("(1,\"close\","));
        assertTrue(pageHears("recharge", false, "3").contains("(1,\"failed\","));
        // The script count must be unchanged after a query_balance result, since pageHears would
        // otherwise return an older script that the asserts above did not expect.
        int evaluated = mActivity.getActiveShell().getContentView().getEvaluatedScripts().size();
        pageHears("query_balance", true, "3");
        assertEquals(evaluated, mActivity.getActiveShell().getContentView().getEvaluatedScripts().size());
    }
}
