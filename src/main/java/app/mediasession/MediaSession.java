/*
 * Declares a two-method session interface and the client-side plumbing to call it across
 * processes. asInterface hands back the local object when the binder lives in this process, and
 * otherwise wraps the binder in SessionProxy. The proxy marshals each call into a Parcel, sends it
 * with transact, then reads back any remote exception and the result. The transaction numbers 3
 * and 2 and the descriptor must match the numbering on the receiving side.
 */
package app.mediasession;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.KeyEvent;

public interface MediaSession extends IInterface {

    void registerCallback(MediaControllerCallback callback) throws RemoteException;

    boolean sendMediaButton(KeyEvent keyEvent) throws RemoteException;

    abstract class SessionStub extends Binder implements MediaSession {
        private static final String DESCRIPTOR = "android.support.v4.media.session.IMediaSession";

        public static MediaSession asInterface(IBinder obj) {
            // A null binder yields a null interface rather than a proxy around nothing.
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // queryLocalInterface returns a match only when this process registered the
            // descriptor, so any other result is treated as remote.
            if (!(iin instanceof MediaSession)) {
                return new SessionProxy(obj);
            }
            return (MediaSession) iin;
        }

        public static class SessionProxy implements MediaSession {
            public IBinder remote;

            public SessionProxy(IBinder remote) {
                this.remote = remote;
            }

            public void registerCallback(MediaControllerCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sending the callback's binder lets the remote session call back into it. A
                    // null callback is sent as a null binder.
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    this.remote.transact(3, _data, _reply, 0);
                    // Rethrows any exception the remote side wrote into the reply, so remote
                    // failures surface here as exceptions.
                    _reply.readException();
                } finally {
                    // The finally block returns both Parcels to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean sendMediaButton(KeyEvent mediaButton) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    boolean _result;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The int flag 1 followed by the event, or 0 alone for null, is the same
                    // layout the receiving side decodes.
                    if (mediaButton != null) {
                        _data.writeInt(1);
                        mediaButton.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    // The remote boolean arrives as an int, so any nonzero value means true.
                    if (_reply.readInt() != 0) {
                        _result = true;
                    } else {
                        _result = false;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
