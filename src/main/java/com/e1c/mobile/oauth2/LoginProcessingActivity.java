/*
 * Runs an OAuth2 login in a Custom Tab and returns the decrypted result as the activity result.
 * onCreate checks that the app can receive its redirect URI, then generates a random AES key and
 * appends it and the package name to the login URL. The first onResume binds to the Custom Tabs
 * service, whose connection callback opens the URL. When an intent with redirect data arrives,
 * onNewIntent stores it, and the next onResume decrypts its "res" parameter and finishes with the
 * extras "vrs", "un" and "pn". The flags connected and keyReady decide which of these two phases
 * onResume runs.
 */
package com.e1c.mobile.oauth2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LoginProcessingActivity extends Activity {

    public CustomTabsClient customTabsClient;
    public CustomTabsServiceConnection serviceConnection;
    public String loginUrl;
    public String clientKey;
    public long nativeHandle;
    /**
     * Set to true once binding succeeds, so every later onResume treats the activity as returning
     * from the browser.
     */
    public boolean connected;
    /**
     * Becomes true only when onCreate passed every check; otherwise the first onResume finishes at
     * once with code 2.
     */
    public boolean keyReady;

    public class LoginServiceConnection extends CustomTabsServiceConnection {
        @Override
        public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient client) {
            customTabsClient = client;
            CustomTabsIntent.Builder customTabsIntentBuilder = new CustomTabsIntent.Builder(customTabsClient.newSession(null));
            customTabsIntentBuilder.setInstantAppsEnabled(false);
            customTabsIntentBuilder.setToolbarColor(0xfffce750);
            customTabsIntentBuilder.setShowTitle(true);
            CustomTabsIntent customTabsIntent = customTabsIntentBuilder.build();
            // Because the URL is launched from this callback, the tab opens only after binding
            // completes.
            customTabsIntent.launchUrl(LoginProcessingActivity.this, Uri.parse(loginUrl));
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the client is cleared here; serviceConnection stays set, so onDestroy still
            // unbinds.
            customTabsClient = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connected = false;
        keyReady = false;

        Bundle bundle = getIntent().getExtras();
        if (bundle == null)
            return;
        nativeHandle = bundle.getLong("native");
        // Setting a default result this early means an early return or a back press still reports
        // cancellation together with the handle.
        setResult(Activity.RESULT_CANCELED, new Intent().putExtra("native", nativeHandle));

        String packageName = getPackageName();

        Intent intentTest = new Intent(Intent.ACTION_VIEW, Uri.parse("e1c://" + packageName + "/oauth2redirect"));
        // If no activity handles the redirect URI, the login could never come back, so keyReady
        // stays false.
        if (intentTest.resolveActivity(getPackageManager()) == null)
            return;

        loginUrl = bundle.getString("url");
        if (loginUrl == null || loginUrl.isEmpty())
            return;

        try {
            SecretKey key = KeyGenerator.getInstance("AES").generateKey();
            // A fresh key is made for each login. Its Base64 text goes out in the URL and later
            // decrypts the reply.
            clientKey = new String(Base64.encode(key.getEncoded(), Base64.NO_WRAP), "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (clientKey == null || clientKey.isEmpty())
            return;

        // Both parameters are appended with "&", so they join the query string already present in
        // the URL.
        loginUrl+="&clikey=" + clientKey;

        loginUrl+="&appid=" + packageName;

        keyReady = true;
    }

    public final void finishWithResult(Intent result, int resultCode) {
        Intent res = result;
        // A null result becomes an empty intent, and either way the native handle is added.
        if (res == null)
            res = new Intent();
        res.putExtra("native", nativeHandle);
        setResult(resultCode, res);
        finish();
    }

    @Override
    public void onDestroy() {
        // The activity unbinds only if onResume bound it, and nulling the field prevents a second
        // unbind.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
        super.onDestroy();
    }

    /**
     * "res" holds Base64 text that decodes to a second Base64 string, which decodes to the
     * ciphertext. That ciphertext is decrypted with AES-CBC, using the key from onCreate and a
     * fixed 16-byte IV. The method returns null for missing data, any decoding or decryption
     * failure, empty plaintext, or a missing "vrs".
     */
    public final Intent parseAuthResult(Uri data) {
        if (data == null)
            return null;

        String resCrypt = data.getQueryParameter("res");

        String resAnsiStrb="";
        try {
            String resCryptAnsiStr = new String(Base64.decode(resCrypt, Base64.DEFAULT));
            byte[] crypted = Base64.decode(resCryptAnsiStr, Base64.DEFAULT);

            byte[] raw = Base64.decode(clientKey, Base64.DEFAULT);
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            byte[] iv = new byte[16];
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);

            byte[] original = cipher.doFinal(crypted);

            resAnsiStrb = new String(original, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Any exception above leaves the string empty, so each failure ends up as a null result
        // here.
        if (resAnsiStrb.isEmpty()) {
            return null;
        }
        // The plaintext is a bare query string, so a dummy prefix is added so that Uri can parse
        // its parameters.
        Uri resUri = Uri.parse("fake.uri?"+resAnsiStrb);
        String vrs = resUri.getQueryParameter("vrs");
        if (vrs == null)
            return null;
        String resultDecoded;
        // A "0" is passed through literally; any other value is Base64-decoded, so "aGk=" becomes
        // "hi".
        if (!vrs.equals("0"))
            resultDecoded = new String(Base64.decode(vrs, Base64.DEFAULT));
        else
            resultDecoded = vrs;

        Bundle trBundle = new Bundle();
        trBundle.putString("vrs",resultDecoded);
        trBundle.putString("un",resUri.getQueryParameter("un"));
        trBundle.putString("pn",resUri.getQueryParameter("pn"));
        Intent authResultIntent = new Intent();
        authResultIntent.putExtras(trBundle);
        return authResultIntent;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes onResume read the redirect's data rather than the original
        // launch intent.
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!connected) {
            if (keyReady) {
                // The service connection is stored so that onDestroy can unbind it.
                if (!CustomTabsClient.bindCustomTabsService(this, "com.android.chrome", serviceConnection = new LoginServiceConnection())) {
                    finishWithResult(null, 2);
                    return;
                }
                connected = true;
            }else{
                // Code 2 is neither OK nor cancel, so OAuth2LoginImpl reports it to native code as
                // an empty result.
                finishWithResult(null, 2);
                return;
            }
        } else {
            Uri data = getIntent().getData();
            // Having no data means the user came back without a redirect, for example by closing
            // the tab, and native code receives "0".
            if (data != null ) {
                Intent result = parseAuthResult(data);
                // A parsed result finishes with RESULT_OK, and a failed parse finishes with code
                // 2.
                finishWithResult(result, result != null ? Activity.RESULT_OK : 2);
            } else {
                finishWithResult(null, Activity.RESULT_CANCELED);
            }
        }
    }

}
