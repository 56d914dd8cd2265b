/*
 * Bridges native code and the OAuth login screen. login starts LoginProcessingActivity with the
 * URL and the native handle. onLoginResult later hands the outcome to NativeOnResult, keyed by the
 * handle that travelled through the activity's result extras.
 */
package com.e1c.mobile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;

import com.e1c.mobile.oauth2.LoginProcessingActivity;

public class OAuth2LoginImpl {

    static public native void NativeOnResult(long nativeHandle, String result, String un, String pn);

    @Keep
    static public void login(long nativeHandle, String url) {
        Uri.parse(url);
        Intent loginIntent = new Intent(App.sActivity, LoginProcessingActivity.class);
        loginIntent.putExtra("url", url);
        loginIntent.putExtra("native", nativeHandle);
        App.startActivityForResult(loginIntent, true, 4000);
    }

    @Keep
    static public void onLoginResult(int resultCode, Intent data) {
        Bundle bundle = data.getExtras();
        // Only RESULT_OK forwards the decrypted "vrs", "un" and "pn" values. A cancel sends "0" as
        // the result, and any other code, such as the activity's 2, sends an empty string.
        if (resultCode == Activity.RESULT_OK) {
            NativeOnResult(bundle.getLong("native"), bundle.getString("vrs"), bundle.getString("un"), bundle.getString("pn"));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            NativeOnResult(bundle.getLong("native"), "0","","");
        } else
            NativeOnResult(bundle.getLong("native"), "","","");
    }
}
