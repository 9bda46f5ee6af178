package com.seldanix.interfaces;

import android.os.IBinder;

/**
 * The payment service as the payment manager holds it once bound.
 */
public class PayInterface {
    private final IBinder mService;

    public PayInterface(IBinder service) {
        mService = service;
    }
}
