// Stand-in for another app's media session: MediaSessionCompat's own binder throws on sendMediaButton
// from API 21 on, so this binder answers it, from the key it reads, and hands every other call on to the session.
package app.mediasession;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

public class RemoteSession extends Binder {

    static final String DESCRIPTOR = "android.support.v4.media.session.IMediaSession";
    static final int TRANSACTION_sendMediaButton = 2;

    private final IBinder session;

    public RemoteSession(MediaSessionCompat session) {
        this.session = session.getSessionToken().getExtraBinder().asBinder();
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != TRANSACTION_sendMediaButton)
            return session.transact(code, data, reply, flags);
        data.enforceInterface(DESCRIPTOR);
        // A real session passes the key on to its callback; here no callback runs, and any
        // media-session key code answers 1.
        KeyEvent key = data.readInt() != 0 ? KeyEvent.CREATOR.createFromParcel(data) : null;
        reply.writeNoException();
        reply.writeInt(key != null && KeyEvent.isMediaSessionKey(key.getKeyCode()) ? 1 : 0);
        return true;
    }
}
