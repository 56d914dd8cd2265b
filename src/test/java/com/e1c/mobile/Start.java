/*
 * Plays the native engine's part under Robolectric. start logs in once, then opens a WebSocket to
 * an echo server, or to ws.url if set, and sends each comma-separated ws.messages entry. In login,
 * OAuth2LoginImpl.login starts LoginProcessingActivity for a result; login then runs that activity
 * through the lifecycle a custom tab causes and hands its result back to App, whose
 * onActivityResult passes it on.
 */
package com.e1c.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.e1c.mobile.oauth2.LoginProcessingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The start: launches App as Android would, then does the native engine's part (see README). */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        App app = launch();
        ChromeCustomTabs.install(app.getApplication());
        login(app, 1, System.getProperty("login.url", "https://login.invalid/oauth2?client=mobile"),
                System.getProperty("login.user", "user"), System.getProperty("login.password", "secret"));

        NativeEngine.calls.clear();
        String url = System.getProperty("ws.url");
        EchoServer echo = url == null ? EchoServer.start(null) : null;
        WebSocketClientConnection connection = WebSocketClientConnection.connect(url == null ? echo.url() : url, 2);
        // take blocks with no timeout until the open event arrives. Each take in the loop waits
        // for the event its message brings, which is the echo in the default setup.
        NativeEngine.calls.take();
        for (String message : System.getProperty("ws.messages", "hello").split(",")) {
            connection.send(message);
            NativeEngine.calls.take();
        }
        connection.closeBlocking();
        if (echo != null)
            echo.stop();
    }

    static App launch() {
        return Robolectric.buildActivity(App.class).setup().get();
    }

    /** Logs in through the custom tab; a null user closes the tab with no redirect. */
    static void login(App app, long handle, String url, String user, String password) throws Exception {
        login(app, handle, url, tab -> user == null ? null : LoginServer.redirect(tab, user, password));
    }

    interface Server { Uri redirect(Uri tab) throws Exception; }

    /** Logs in through the custom tab; with no server back is pressed before the tab opens. */
    static void login(App app, long handle, String url, Server server) throws Exception {
        OAuth2LoginImpl.login(handle, url);
        // This is the intent App was asked to start; in receiveResult below, its request code
        // decides whether onActivityResult passes the result on to the login.
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        ActivityController<LoginProcessingActivity> controller = Robolectric.buildActivity(LoginProcessingActivity.class, started.intent).setup();
        LoginProcessingActivity activity = controller.get();
        if (server == null)
            activity.onBackPressed();
        // Runs what the activity posted to the main looper before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        if (!activity.isFinishing()) {
            Intent tab = shadowOf(activity).getNextStartedActivity();
            System.out.println("custom tab opens " + tab.getData());
            // Pause and stop are what the activity goes through when the custom tab covers it.
            // Restart and resume below stand for the tab closing, and the redirect is delivered in
            // between through onNewIntent.
            controller.pause().stop();
            Uri redirect = server.redirect(tab.getData());
            if (redirect != null) {
                System.out.println("login server redirects to " + redirect);
                controller.newIntent(new Intent(Intent.ACTION_VIEW, redirect));
            }
            controller.restart().resume();
        }
        // Runs in every case, so each login ends in exactly one onActivityResult on App.
        shadowOf(app).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
    }
}
