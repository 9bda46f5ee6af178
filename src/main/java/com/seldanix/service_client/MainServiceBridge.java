package com.seldanix.service_client;

/**
 * Hands the bound link service to the bridge.
 */
public class MainServiceBridge {
    private final ICastLinkerServiceProxy mService;

    public MainServiceBridge(ICastLinkerServiceProxy service) {
        mService = service;
    }
}
