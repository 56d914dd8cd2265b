/*
 * Wraps a WebSocket client so native code can open a connection, send text and close it. Every
 * connection event is forwarded to native callbacks tagged with the handle given at creation.
 * connect builds the client, installs a TLS socket for "wss" URLs and starts the handshake, whose
 * outcome arrives later as open, message, error or close events. close zeroes the handle before
 * closing, so any event reported after that carries 0.
 */
package com.e1c.mobile;

import android.support.annotation.Keep;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

import java.net.Socket;
import java.net.URI;
import java.nio.channels.NotYetConnectedException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class WebSocketClientConnection extends WebSocketClient {

    public long nativeHandle;
    /**
     * onClose sets this flag, so that close() doesn't ask the library to close a connection that
     * has already ended.
     */
    public boolean closed;

    @Keep
    public WebSocketClientConnection(URI serverUri, long nativeHandle) {
        super(serverUri);
        this.nativeHandle = nativeHandle;
        this.closed = false;
    }

    @Keep
    public static WebSocketClientConnection connect(String url, long nativeHandle) {
        try {
            WebSocketClientConnection webSocketClientConnection = new WebSocketClientConnection(new URI(url), nativeHandle);
            // A timeout of 0 turns off the library's lost-connection check.
            webSocketClientConnection.setConnectionLostTimeout(0);
            if (url.substring(0, 3).equals("wss")) {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // Initialising with a null KeyStore makes the factory use the platform's default
                // trusted certificates.
                tmf.init((KeyStore) null);

                TrustManager[] tms = tmf.getTrustManagers();

                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, tms, null);
                Socket socket = sslContext.getSocketFactory().createSocket();

                // Only these two protocol versions may be negotiated on the socket.
                String[] enabledProtocols = { "TLSv1.1", "TLSv1.2" };
                ((SSLSocket)socket).setEnabledProtocols(enabledProtocols);

                socket.setTcpNoDelay(false);

                webSocketClientConnection.setSocket(socket);
            }
            // connect() returns before the handshake finishes, so success or failure reaches
            // native code through onOpen, onError or onClose.
            webSocketClientConnection.connect();
            return webSocketClientConnection;
        } catch (Exception e) {
            // Any failure during setup, for example a malformed URI, returns null to the native
            // caller instead of throwing.
            e.printStackTrace();
            return null;
        }
    }

    public static native void NativeOnWebSocketClose(long nativeHandle, String reason);
    public static native void NativeOnWebSocketError(long nativeHandle, String ex);
    public static native void NativeOnWebSocketOnMessageEvent(long nativeHandle, String data);
    public static native void NativeOnWebSocketOnOpenEvent(long nativeHandle);

    @Override
    public void onClose(int code, String reason, boolean remote) {
        this.closed = true;
        NativeOnWebSocketClose(this.nativeHandle, reason);
    }

    @Override
    public void onError(Exception ex) {
        NativeOnWebSocketError(this.nativeHandle, ex.getMessage());
    }

    @Override
    public void onMessage(String message) {
        NativeOnWebSocketOnMessageEvent(this.nativeHandle, message);
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        NativeOnWebSocketOnOpenEvent(this.nativeHandle);
    }

    @Keep
    @Override
    public void send(String request) {
        // Send failures are turned into native close or error events rather than being thrown back
        // to native code.
        try {
            super.send(request);
        } catch (NotYetConnectedException ncex) {
            NativeOnWebSocketClose(this.nativeHandle, ncex.getMessage());
        } catch (WebsocketNotConnectedException exc) {
            NativeOnWebSocketError(this.nativeHandle, exc.getMessage());
        }
    }

    @Keep
    @Override
    public void close() {
        // The handle is zeroed before closing, so events produced by this close reach native code
        // with 0 instead of the old handle.
        nativeHandle = 0;
        if (!this.closed) {
            super.close();
        }
    }

}
