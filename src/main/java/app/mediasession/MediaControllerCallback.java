/*
 * Declares the callbacks a media session uses to push state changes to a controller, plus a Binder
 * stub that receives those calls from another process. ControllerCallbackStub registers itself
 * under its descriptor, and onTransact maps each incoming transaction code to the matching
 * abstract method. It reads the arguments from the Parcel in the exact order the sender wrote
 * them. Concrete subclasses supply the method bodies. Apart from the descriptor query, no case
 * writes anything to the reply Parcel.
 */
package app.mediasession;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.ParcelableVolumeInfo;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import java.util.List;

public interface MediaControllerCallback extends IInterface {

    void onRepeatModeChanged(int repeatMode);

    void onPlaybackStateChanged(PlaybackStateCompat playbackState);

    void onShuffleModeChanged(int shuffleMode);

    void onSessionEvent(String event, Bundle bundle);

    void onMetadataChanged(MediaMetadataCompat mediaMetadata);

    void onCaptioningEnabledChanged(boolean enabled);

    void onQueueTitleChanged(CharSequence title);

    void onShuffleEnabledChanged(boolean enabled);

    void onSessionDestroyed();

    void onVolumeInfoChanged(ParcelableVolumeInfo parcelableVolumeInfo);

    void onExtrasChanged(Bundle bundle);

    void onQueueChanged(List<MediaSessionCompat.QueueItem> list);

    abstract class ControllerCallbackStub extends Binder implements MediaControllerCallback {
        /**
         * The sender's interface token must equal this string, or enforceInterface rejects the
         * call before any argument is read.
         */
        private static final String DESCRIPTOR = "android.support.v4.media.session.IMediaControllerCallback";
        /**
         * These numbers are the wire contract with the sending side: each selects one case in
         * onTransact, so renumbering one breaks senders that use the old value.
         */
        static final int TRANSACTION_onCaptioningEnabledChanged = 11;
        static final int TRANSACTION_onExtrasChanged = 7;
        static final int TRANSACTION_onMetadataChanged = 4;
        static final int TRANSACTION_onPlaybackStateChanged = 3;
        static final int TRANSACTION_onQueueChanged = 5;
        static final int TRANSACTION_onQueueTitleChanged = 6;
        static final int TRANSACTION_onRepeatModeChanged = 9;
        static final int TRANSACTION_onSessionDestroyed = 2;
        static final int TRANSACTION_onSessionEvent = 1;
        static final int TRANSACTION_onShuffleEnabledChanged = 10;
        static final int TRANSACTION_onShuffleModeChanged = 12;
        static final int TRANSACTION_onVolumeInfoChanged = 8;

        public ControllerCallbackStub() {
            // Registering under the descriptor lets queryLocalInterface on this binder return the
            // object itself, so callers in the same process skip marshalling.
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns true for every recognised code, and unknown codes fall through to Binder's own
         * handling.
         */
        public boolean onTransact(int _code, Parcel _data, Parcel _reply, int _flags) throws RemoteException {
            boolean _result;
            switch (_code) {
                case TRANSACTION_onSessionEvent:
                    _data.enforceInterface(DESCRIPTOR);
                    // The string comes first, then an int flag: 0 means the Bundle is null, and
                    // any other value means a Bundle follows in the Parcel.
                    onSessionEvent(_data.readString(),_data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(_data) : null);
                    return true;
                case TRANSACTION_onSessionDestroyed:
                    _data.enforceInterface(DESCRIPTOR);
                    onSessionDestroyed();
                    return true;
                case TRANSACTION_onPlaybackStateChanged:
                    _data.enforceInterface(DESCRIPTOR);
                    // This uses the same flag-then-object layout as above, so a sender that writes
                    // flag 0 delivers null to the callback.
                    onPlaybackStateChanged(_data.readInt() != 0 ? PlaybackStateCompat.CREATOR.createFromParcel(_data) : null);
                    return true;
                case TRANSACTION_onMetadataChanged:
                    _data.enforceInterface(DESCRIPTOR);
                    onMetadataChanged(_data.readInt() != 0 ? MediaMetadataCompat.CREATOR.createFromParcel(_data) : null);
                    return true;
                case TRANSACTION_onQueueChanged:
                    _data.enforceInterface(DESCRIPTOR);
                    // The list has no separate flag, because createTypedArrayList itself returns
                    // null when the sender wrote a length of -1.
                    onQueueChanged(_data.createTypedArrayList(MediaSessionCompat.QueueItem.CREATOR));
                    return true;
                case TRANSACTION_onQueueTitleChanged:
                    _data.enforceInterface(DESCRIPTOR);
                    // Reading through the TextUtils creator keeps any styling spans the sender
                    // attached to the title.
                    onQueueTitleChanged(_data.readInt() != 0 ? TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(_data) : null);
                    return true;
                case TRANSACTION_onExtrasChanged:
                    _data.enforceInterface(DESCRIPTOR);
                    onExtrasChanged(_data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(_data) : null);
                    return true;
                case TRANSACTION_onVolumeInfoChanged:
                    _data.enforceInterface(DESCRIPTOR);
                    onVolumeInfoChanged(_data.readInt() != 0 ? ParcelableVolumeInfo.CREATOR.createFromParcel(_data) : null);
                    return true;
                case TRANSACTION_onRepeatModeChanged:
                    _data.enforceInterface(DESCRIPTOR);
                    // The raw int is passed on unchanged, without any range check.
                    onRepeatModeChanged(_data.readInt());
                    return true;
                case TRANSACTION_onCaptioningEnabledChanged:
                    _data.enforceInterface(DESCRIPTOR);
                    // Booleans travel as ints: any nonzero value, such as 1 or 5, becomes true,
                    // and only 0 becomes false.
                    if (_data.readInt() != 0) {
                        _result = true;
                    } else {
                        _result = false;
                    }
                    onCaptioningEnabledChanged(_result);
                    return true;
                case TRANSACTION_onShuffleEnabledChanged:
                    _data.enforceInterface(DESCRIPTOR);
                    if (_data.readInt() != 0) {
                        _result = true;
                    } else {
                        _result = false;
                    }
                    onShuffleEnabledChanged(_result);
                    return true;
                case TRANSACTION_onShuffleModeChanged:
                    _data.enforceInterface(DESCRIPTOR);
                    onShuffleModeChanged(_data.readInt());
                    return true;
                // interface descriptor query
                case INTERFACE_TRANSACTION:
                    // Answers the framework's descriptor query without enforceInterface, since
                    // that query carries no interface token.
                    _reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(_code, _data, _reply, _flags);
            }
        }
    }
}
