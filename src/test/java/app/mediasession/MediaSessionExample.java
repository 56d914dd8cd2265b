/*
 * Runs the media-session path end to end and prints instead of asserting. A Robolectric session is
 * wrapped, reached as a MediaSession, given a RecordingCallback and sent a play key. Then its
 * playback state, repeat mode and shuffle mode are changed, so that each change reaches the
 * callback, which prints it.
 */
package app.mediasession;

import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import app.buffer.EmptyBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The caller's part: connects to another app's session, registers its callback, sends a media button. */
@RunWith(RobolectricTestRunner.class)
public class MediaSessionExample {

    @Test
    public void run() throws Exception {
        MediaSessionCompat player = new MediaSessionCompat(RuntimeEnvironment.getApplication(), "player");
        MediaSession session = MediaSession.SessionStub.asInterface(new RemoteSession(player));
        session.registerCallback(new RecordingCallback());
        // KEYCODE_MEDIA_PLAY is a media-session key, so RemoteSession answers 1 and this prints
        // "play handled: true".
        System.out.println("play handled: " + session.sendMediaButton(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY)));

        player.setPlaybackState(new PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_PLAYING, 0, 1f).build());
        player.setRepeatMode(PlaybackStateCompat.REPEAT_MODE_ALL);
        player.setShuffleMode(PlaybackStateCompat.SHUFFLE_MODE_ALL);
        System.out.println("empty buffer: " + EmptyBuffer.emptyBuffer());
    }
}
