/*
 * Measures how long a TCP connection to a host and port takes to open, as a rough latency probe.
 * pingHost times only the connect call, closes the socket in every case, and returns the elapsed
 * milliseconds or -1 if connecting fails.
 */
package com.lanrato.riversdk.d;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * @ClassName: SocketLatency
 * @Description: 测量到指定主机端口的TCP连接耗时
 */

public class SocketLatency {


    /**
     * 返回建立连接所用的毫秒数, 连接失败时返回 -1
     */
    public static int pingHost(String host, int port, int timeout) {

        Socket socket = null;

        try {
            // 开始ping
            long start = System.currentTimeMillis();
            // The socket is created before connect so the finally block can close it even when
            // connect throws.
            socket = new Socket();
            // The timeout is in milliseconds; by Socket.connect's contract a value of 0 waits
            // without limit.
            socket.connect(new InetSocketAddress(host, port),timeout);
            long finish = System.currentTimeMillis();
            // Wall-clock difference cast to int, so a connect from 1000 to 1150 returns 150.
            return (int)(finish - start);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including an unresolvable host or a timeout, collapses into -1 after
            // the stack trace is printed.
            return -1;
        } finally {
            if (socket != null ) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
