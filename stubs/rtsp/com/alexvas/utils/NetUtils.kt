/*
 * Stand-in for com.alexvas.utils.NetUtils of the RTSP client library the app was built with, which
 * Maven Central does not serve. Only the member the app calls, written from its caller.
 */
package com.alexvas.utils

import java.net.InetSocketAddress
import java.net.Socket

object NetUtils {
    /**
     * Opens a TCP connection to the camera. The same [timeout] (ms) bounds the connect and each
     * read, so a camera that stops sending ends the RTSP session instead of blocking it forever.
     */
    @JvmStatic
    fun createSocketAndConnect(host: String, port: Int, timeout: Int): Socket {
        val socket = Socket()
        socket.connect(InetSocketAddress(host, port), timeout)
        socket.soTimeout = timeout
        return socket
    }
}
