// Stand-in for Chrome's custom-tabs service, which these machines lack: a binder that answers
// ICustomTabsService's newSession, handed to CustomTabsClient.bindCustomTabsService through Robolectric.
package com.e1c.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.customtabs.CustomTabsService;

public class ChromeCustomTabs extends Binder {

    static final String DESCRIPTOR = "android.support.customtabs.ICustomTabsService";
    static final int TRANSACTION_newSession = 3;

    /** Makes the service bindable as Chrome's, for `app`. */
    public static void install(Application app) {
        Intent intent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage("com.android.chrome");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.android.chrome", "CustomTabsConnectionService"), new ChromeCustomTabs());
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Only newSession is answered. Warmup, mayLaunchUrl and the rest fall to Binder's default,
        // which answers none of them, unlike Chrome.
        if (code != TRANSACTION_newSession)
            return super.onTransact(code, data, reply, flags);
        data.enforceInterface(DESCRIPTOR);
        boolean session = data.readStrongBinder() != null;
        reply.writeNoException();
        reply.writeInt(session ? 1 : 0);
        return true;
    }
}
