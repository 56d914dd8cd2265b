// Stand-in for the platform's login server, which these machines lack: from the URL that the custom tab
// opens (its clikey and appid) and a user's name and password it makes the redirect to the app.
package com.e1c.mobile;

import android.net.Uri;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LoginServer {

    /** What a login gives: "0" (refused) with no password, else the user's token. */
    public static String result(String user, String password) throws Exception {
        if (password.isEmpty())
            return "0";
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
    }

    public static Uri redirect(Uri opened, String user, String password) throws Exception {
        String result = result(user, password);
        if (!result.equals("0"))
            result = Base64.encodeToString(result.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        String query = "vrs=" + Uri.encode(result) + "&un=" + Uri.encode(user) + "&pn=" + Uri.encode(password);

        // the app puts its key into the URL unencoded: a '+' of it reads as a space
        byte[] key = Base64.decode(opened.getQueryParameter("clikey").replace(' ', '+'), Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        byte[] crypted = Base64.encode(cipher.doFinal(query.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        String res = Base64.encodeToString(crypted, Base64.NO_WRAP);
        return Uri.parse("e1c://" + opened.getQueryParameter("appid") + "/oauth2redirect?res=" + Uri.encode(res));
    }
}
