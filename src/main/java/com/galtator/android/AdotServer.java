package com.galtator.android;

import java.net.BindException;

/**
 * The ad SDK's local server, which AdotService loads from adot.jar.
 */
public interface AdotServer {
    void setPort(int port);

    /** Starts serving on the set port; a taken port is a BindException. */
    void start() throws BindException;

    void stop();

    boolean isRunning();
}
