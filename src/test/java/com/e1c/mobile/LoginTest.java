/*
 * Drives Start.login through the outcomes of a custom-tab login and checks the single
 * NativeOnResult each one gives. A good password gives a token, an empty password gives "0", and
 * so does a tab closed with no redirect or with back. An unreadable redirect, an unbindable Chrome
 * or an empty URL gives "".
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.support.customtabs.CustomTabsService;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    static final String URL = "https://login.invalid/oauth2?client=mobile";

    App app;

    @Before
    public void launch() {
        app = Start.launch();
        // The queue is static and outlives each test; clearing it after launch leaves only this
        // test's calls in it.
        NativeEngine.calls.clear();
    }

    /**
     * poll does not wait: Start.login must have recorded the result before it returns, or poll
     * gives null and the assert fails.
     */
    void assertResult(long handle, String result, String un, String pn) {
        assertEquals(Arrays.asList("NativeOnResult", handle, result, un, pn), NativeEngine.calls.poll());
    }

    @Test
    public void appStartsInItsPackage() {
        assertSame(app, App.sActivity);
        assertEquals("com.e1c.mobile", app.getPackageName());
    }

    @Test
    public void loginThroughTheCustomTab() throws Exception {
        ChromeCustomTabs.install(app.getApplication());
        Start.login(app, 7, URL, "ann", "pw");
        assertResult(7, LoginServer.result("ann", "pw"), "ann", "pw");

        Start.login(app, 8, URL, "ann", "");
        assertResult(8, "0", "ann", "");

        Start.login(app, 9, URL, null, null);
        assertResult(9, "0", "", "");
    }

    @Test
    public void backOrABadRedirectGivesAResult() throws Exception {
        ChromeCustomTabs.install(app.getApplication());
        Start.login(app, 3, URL, null);
        assertResult(3, "0", "", "");

        Start.login(app, 4, URL, tab -> Uri.parse("e1c://com.e1c.mobile/oauth2redirect"));
        assertResult(4, "", "", "");

        // The redirect is encrypted under this made-up URL's clikey instead of the opened tab's,
        // and it gives the same empty result as a redirect with no res.
        Uri otherKey = Uri.parse(URL + "&clikey=AAAAAAAAAAAAAAAAAAAAAA==&appid=com.e1c.mobile");
        Start.login(app, 5, URL, tab -> LoginServer.redirect(otherKey, "ann", "pw"));
        assertResult(5, "", "", "");
    }

    @Test
    public void noChromeOrNoUrlGivesAnEmptyResult() throws Exception {
        shadowOf(app.getApplication()).declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        Start.login(app, 5, URL, "ann", "pw");
        assertResult(5, "", "", "");

        ChromeCustomTabs.install(app.getApplication());
        Start.login(app, 6, "", "ann", "pw");
        assertResult(6, "", "", "");
    }
}
