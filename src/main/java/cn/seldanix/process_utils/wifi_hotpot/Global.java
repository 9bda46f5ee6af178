package cn.seldanix.process_utils.wifi_hotpot;

/**
 * Status strings that SocketClient and SocketServer hand to their listeners. Listeners compare
 * some of them by identity, so the sockets pass these very objects.
 */
public class Global {
    public static final String INT_SERVER_SUCCESS = "INT_SERVER_SUCCESS";
    public static final String INT_CLIENT_SUCCESS = "INT_CLIENT_SUCCESS";
    public static final String CLIENT_CONN_STOP = "CLIENT_CONN_STOP";
}
