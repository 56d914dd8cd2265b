/*
 * Listens on a loopback port chosen by the system and echoes every text message back to its
 * sender. start returns only after onStart has run, so the bound port, and with it url(), is known
 * by then. Open, close and error events are ignored.
 */
package com.e1c.mobile;

import java.net.InetSocketAddress;

import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

/** A loopback WebSocket server that sends each message back; TLS when given an SSLContext. */
class EchoServer extends WebSocketServer {

    private final String scheme;

    private EchoServer(String scheme) {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.scheme = scheme;
    }

    static EchoServer start(SSLContext tls) throws InterruptedException {
        EchoServer server = new EchoServer(tls == null ? "ws" : "wss");
        if (tls != null)
            server.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(tls));
        server.start();
        // Both sides lock the server, so onStart's notifyAll cannot fall between the port check
        // and wait. The loop also checks the port again after a spurious wakeup.
        synchronized (server) {
            while (server.getPort() == 0)
                server.wait();
        }
        return server;
    }

    String url() {
        return scheme + "://127.0.0.1:" + getPort() + "/";
    }

    @Override
    public synchronized void onStart() {
        notifyAll();
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        conn.send(message);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }
}
