/*
 * Shared constants for the payment flow. They cover the bundle keys for requests and results, and
 * the type strings found in incoming broadcasts. They also hold the result strings that
 * SeldanixPaymentManager puts into handler messages, the pay-token status strings that
 * SeldanixPaymentResultReceiver compares, and the integer message types.
 */
package org.chromium.caster_receiver_apk;

public class SeldanixPaymentConfig {     
    /**
     * Key names for bundle and intent extras.
     */
    public static final String APPKEY = "appkey";
    public static final String APPSECRET = "appsecret";
    public static final String SERIALNUMBER = "serialnumber";
    public static final String CNYAMOUNT = "cnyamount";
    public static final String GOODDESC = "gooddesc";
    public static final String TOKEN = "token";
    public static final String USERID = "userid";
    public static final String RECHARGE_TYPE = "recharge_type";
    public static final String RECHARGE_TYPE_DIRECT = "direct_recharge";
    public static final String RECHARGE_URL = "recharge_url";
    public static final String TRANS_PAYMENT_LOG_TAG = "seldanix_payment_log";

    public static final String PAYMENT_PACKAGE_NAME = "org.chromium.caster_receiver_apk";
    public static final String SELDANIX_PAYMENT_SERVICE = "com.seldanix.service.PayService_new";

    /**
     * Values of PARAM_TYPE in incoming broadcasts; the receiver matches them ignoring case.
     */
    public static final String BROADCAST_TYPE_RECHARGE = "recharge";
    public static final String BROADCAST_TYPE_QUERYBALANCE = "query_balance";
    /**
     * Also the extra key under which the receiver reads the token status string.
     */
    public static final String BROADCAST_PAYTOKEN_STATUS = "paytoken_status";

    public static final String PARAM_TYPE = "type";
    public static final String PARAM_RESULT = "result";
    public static final String PARAM_BALANCE = "balance";
    public static final String PARAM_ERRORCODE = "errorcode";
    public static final String PARAM_ERRORCOMMENT = "errorcomment";

    /**
     * Result strings placed under PARAM_RESULT in recharge messages.
     */
    public static final String PAYMENT_OK = "ok";
    public static final String PAYMENT_CANCEL = "cancel";
    public static final String PAYMENT_EXPIRED = "expired";
    public static final String PAYMENT_FAILED = "failed";
    public static final String PAYMENT_CLOSE = "close";

    /**
     * Compared with equals against the broadcast token status. The receiver maps FINISHED,
     * INVALID, EXPIRED and CLOSED to PAYMENT_OK, PAYMENT_FAILED, PAYMENT_EXPIRED and
     * PAYMENT_CLOSE.
     */
    public static final String PAYTOKEN_STATUS_EXPIRED = "2";
    public static final String PAYTOKEN_STATUS_FINISHED = "3";
    public static final String PAYTOKEN_STATUS_INVALID = "5";
    public static final String PAYTOKEN_STATUS_CLOSED = "6";

    /**
     * Integer type stored under PARAM_TYPE in outgoing messages, while incoming broadcasts carry a
     * string under the same key.
     */
    public static final int TYPE_RECHARGE = 1;
    public static final int TYPE_QUERYBALANCE = 2;

    public static String USER_ACTION_LAUNCH_PAYMENT_THIRDPARTY_WEBAPP = "start";
    public static String USER_ACTION_CANCEL_PAYMENT_THIRDPARTY_WEBAPP = "cancel";
    public static String USER_ACTION_PAYMENT_THIRDPARTY_WEBAPP_RECHARGE_OK = "successed";
    public static String USER_ACTION_PAYMENT_THIRDPARTY_WEBAPP_RECHARGE_FAILED= "failed";
    public static String USER_ACTION_PAYMENT_THIRDPARTY_WEBAPP_RECHARGE_EXPIRED= "expired";
    public static String USER_ACTION_PAYMENT_THIRDPARTY_WEBAPP_RECHARGE_CLOSE= "close";
}
