/*
 * Tests WebSocketClientConnection against EchoServer on loopback by reading the NativeEngine calls
 * its events make. The cases are open and echo, the server going away, a local close, TLS with a
 * keytool certificate, a refused port and an unparsable address. Each call is awaited through next
 * for up to 10 seconds.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebSocketTest {

    @Before
    public void clear() {
        NativeEngine.calls.clear();
    }

    static List<Object> next() throws InterruptedException {
        // Gives null after 10 seconds with no call. assertNext then fails, and subList on that
        // null throws NullPointerException.
        return NativeEngine.calls.poll(10, TimeUnit.SECONDS);
    }

    static void assertNext(Object... call) throws InterruptedException {
        assertEquals(Arrays.asList(call), next());
    }

    /** Connects to `server`, then sends a message that comes back. */
    static WebSocketClientConnection echo(EchoServer server, long handle) throws InterruptedException {
        WebSocketClientConnection connection = WebSocketClientConnection.connect(server.url(), handle);
        assertNext("NativeOnWebSocketOnOpenEvent", handle);
        connection.send("hi");
        assertNext("NativeOnWebSocketOnMessageEvent", handle, "hi");
        return connection;
    }

    @Test
    public void echoThenPeerGoneThenClose() throws Exception {
        EchoServer server = EchoServer.start(null);
        WebSocketClientConnection connection = echo(server, 3);
        server.stop();
        // subList leaves out the close reason. The handle is written 3L because record boxes the
        // long argument as a Long, and an Integer 3 would not equal it.
        assertEquals(Arrays.asList("NativeOnWebSocketClose", 3L), next().subList(0, 2));
        connection.send("late");
        // A send after the peer has gone is reported as an error with a null message, and the send
        // itself does not throw.
        assertNext("NativeOnWebSocketError", 3L, null);

        server = EchoServer.start(null);
        connection = WebSocketClientConnection.connect(server.url(), 4);
        assertNext("NativeOnWebSocketOnOpenEvent", 4L);
        connection.close();
        assertNext("NativeOnWebSocketClose", 0L, "");
        server.stop();
    }

    @Test
    public void secureOverTrustedCertificate() throws Exception {
        File store = File.createTempFile("loopback", ".p12");
        store.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                "-alias", "loopback", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "2",
                "-keystore", store.getPath(), "-storepass", "secret").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        // The default SSLContext reads these properties when it is first created, so the client
        // trusts this certificate only if nothing in the JVM created that context earlier.
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");

        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(store), "secret".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        EchoServer server = EchoServer.start(tls);
        echo(server, 5).close();
        server.stop();
    }

    @Test
    public void refusedAndUnparsable() throws Exception {
        int port;
        // Binds a free port and closes it at once, so nothing is expected to listen there when
        // connect runs.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        WebSocketClientConnection.connect("ws://127.0.0.1:" + port + "/", 6);
        assertEquals(Arrays.asList("NativeOnWebSocketError", 6L), next().subList(0, 2));
        assertEquals(Arrays.asList("NativeOnWebSocketClose", 6L), next().subList(0, 2));

        // The spaces make the address unparsable, and connect returns null instead of a
        // connection.
        assertNull(WebSocketClientConnection.connect("ws://no such host/", 7));
    }
}
