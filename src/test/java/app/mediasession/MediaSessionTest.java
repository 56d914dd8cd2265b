/*
 * Tests both directions of the session binder protocol under Robolectric. Two tests go through a
 * real MediaSessionCompat's binder: one registers a RecordingCallback, and one sends keys through
 * RemoteSession. The third leaves the session out and feeds the callback hand-built parcels, one
 * per transaction code from 1 to 12, through send, then checks that each override recorded the
 * values written. JUnit creates a new instance per test method, so the fields are rebuilt for
 * every test.
 */
package app.mediasession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.ParcelableVolumeInfo;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaSessionTest {

    final MediaSessionCompat player = new MediaSessionCompat(RuntimeEnvironment.getApplication(), "player");
    final RecordingCallback callback = new RecordingCallback();

    @Test
    public void registeredCallbackGetsThePlaybackState() throws Exception {
        // registerCallback goes straight to the player's own binder; in these tests only
        // sendMediaButton goes through RemoteSession.
        MediaSession.SessionStub.asInterface(player.getSessionToken().getExtraBinder().asBinder()).registerCallback(callback);
        player.setPlaybackState(new PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_PAUSED, 5, 1f).build());
        // If onPlaybackStateChanged was never recorded, arg throws NullPointerException instead of
        // failing the assert.
        assertEquals(PlaybackStateCompat.STATE_PAUSED, ((PlaybackStateCompat) callback.arg("onPlaybackStateChanged")).getState());
    }

    @Test
    public void mediaButtonIsAnsweredByTheKey() throws Exception {
        MediaSession session = MediaSession.SessionStub.asInterface(new RemoteSession(player));
        // KEYCODE_MEDIA_NEXT is a media-session key and gives true; KEYCODE_A is not, and gives
        // false.
        assertTrue(session.sendMediaButton(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)));
        assertFalse(session.sendMediaButton(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    }

    /**
     * Builds one incoming call by hand: the interface token first, then whatever args writes. It
     * transacts on the callback's own binder, so no session takes part and no reply is read.
     */
    void send(int code, Consumer<Parcel> args) throws Exception {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("android.support.v4.media.session.IMediaControllerCallback");
        args.accept(data);
        callback.transact(code, data, null, 0);
        data.recycle();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eachTransactionReachesItsMethod() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("k", "v");
        PlaybackStateCompat state = new PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_PLAYING, 9, 1f).build();
        MediaMetadataCompat metadata = new MediaMetadataCompat.Builder().putString(MediaMetadataCompat.METADATA_KEY_TITLE, "song").build();
        MediaSessionCompat.QueueItem item = new MediaSessionCompat.QueueItem(new MediaDescriptionCompat.Builder().setMediaId("m").build(), 42);

        // Arguments go in the order they are read: the event string, then 1 marking a present
        // Bundle, then the bundle. Code 7 writes 0 in that place instead, so onExtrasChanged gets
        // null.
        send(1, p -> { p.writeString("event"); p.writeInt(1); extras.writeToParcel(p, 0); });
        send(2, p -> {});
        send(3, p -> { p.writeInt(1); state.writeToParcel(p, 0); });
        send(4, p -> { p.writeInt(1); metadata.writeToParcel(p, 0); });
        send(5, p -> p.writeTypedList(Collections.singletonList(item)));
        send(6, p -> { p.writeInt(1); TextUtils.writeToParcel("queue", p, 0); });
        send(7, p -> p.writeInt(0));
        // The last constructor argument, 7, is the one read back as currentVolume.
        send(8, p -> { p.writeInt(1); new ParcelableVolumeInfo(1, 3, 2, 10, 7).writeToParcel(p, 0); });
        send(9, p -> p.writeInt(PlaybackStateCompat.REPEAT_MODE_ONE));
        // The asserts expect code 10 to reach onShuffleEnabledChanged and code 11 to reach
        // onCaptioningEnabledChanged, so the 1 written here is checked as true and the 0 below as
        // false.
        send(10, p -> p.writeInt(1));
        send(11, p -> p.writeInt(0));
        send(12, p -> p.writeInt(PlaybackStateCompat.SHUFFLE_MODE_GROUP));

        assertEquals("event", callback.arg("onSessionEvent"));
        assertEquals("v", ((Bundle) callback.calls.get("onSessionEvent").get(1)).getString("k"));
        assertTrue(callback.calls.containsKey("onSessionDestroyed"));
        assertEquals(9, ((PlaybackStateCompat) callback.arg("onPlaybackStateChanged")).getPosition());
        assertEquals("song", ((MediaMetadataCompat) callback.arg("onMetadataChanged")).getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals(42, ((List<MediaSessionCompat.QueueItem>) callback.arg("onQueueChanged")).get(0).getQueueId());
        assertEquals("queue", callback.arg("onQueueTitleChanged").toString());
        assertNull(callback.arg("onExtrasChanged"));
        assertEquals(7, ((ParcelableVolumeInfo) callback.arg("onVolumeInfoChanged")).currentVolume);
        assertEquals(PlaybackStateCompat.REPEAT_MODE_ONE, callback.arg("onRepeatModeChanged"));
        assertEquals(false, callback.arg("onCaptioningEnabledChanged"));
        assertEquals(true, callback.arg("onShuffleEnabledChanged"));
        assertEquals(PlaybackStateCompat.SHUFFLE_MODE_GROUP, callback.arg("onShuffleModeChanged"));
    }
}
