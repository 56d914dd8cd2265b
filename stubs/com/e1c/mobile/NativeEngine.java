// Stand-in for the platform's native engine, a host these machines lack: Robolectric shadows
// take the place of the `native` callbacks, record each call with all its arguments and print it.
package com.e1c.mobile;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class NativeEngine {

    public static final BlockingQueue<List<Object>> calls = new LinkedBlockingQueue<>();

    static void record(Object... call) {
        System.out.println("native engine <- " + Arrays.toString(call));
        calls.add(Arrays.asList(call));
    }

    /**
     * Unlike the native methods these shadows replace, nothing reaches the engine: each call is
     * only printed and queued in calls.
     */
    @Implements(OAuth2LoginImpl.class)
    public static class Login {
        @Implementation
        public static void NativeOnResult(long nativeHandle, String result, String un, String pn) {
            record("NativeOnResult", nativeHandle, result, un, pn);
        }
    }

    @Implements(WebSocketClientConnection.class)
    public static class WebSocket {
        @Implementation
        public static void NativeOnWebSocketClose(long nativeHandle, String reason) {
            record("NativeOnWebSocketClose", nativeHandle, reason);
        }

        @Implementation
        public static void NativeOnWebSocketError(long nativeHandle, String ex) {
            record("NativeOnWebSocketError", nativeHandle, ex);
        }

        @Implementation
        public static void NativeOnWebSocketOnMessageEvent(long nativeHandle, String data) {
            record("NativeOnWebSocketOnMessageEvent", nativeHandle, data);
        }

        @Implementation
        public static void NativeOnWebSocketOnOpenEvent(long nativeHandle) {
            record("NativeOnWebSocketOnOpenEvent", nativeHandle);
        }
    }
}
