/*
 * Keeps the created activity in the static sActivity so static code can start activities for
 * results from it. It passes results with request code 4000 on to OAuth2LoginImpl.onLoginResult.
 */
package com.e1c.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class App extends Activity {

    public static Activity sActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivity = this;
    }

    /**
     * Needs onCreate to have run first: until then sActivity is null and this throws
     * NullPointerException.
     */
    static void startActivityForResult(Intent intent, boolean flag, int requestCode) {
        // flag: given by the platform's callers, no meaning here
        sActivity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4000)
            OAuth2LoginImpl.onLoginResult(resultCode, data);
    }
}
