/*
 * Subclasses ControllerCallbackStub so that each callback transaction ends in one of these
 * overrides, and funnels every override into record, keyed by its method name. Tests read the
 * arguments back through arg or the calls map; a later call of the same method overwrites the
 * earlier one.
 */
package app.mediasession;

import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.ParcelableVolumeInfo;
import android.support.v4.media.session.PlaybackStateCompat;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A caller's callback: prints each call and keeps the last arguments of each method. */
class RecordingCallback extends MediaControllerCallback.ControllerCallbackStub {

    /**
     * ConcurrentHashMap rejects null values, but each value is a list from Arrays.asList, which is
     * never null even when an argument is null.
     */
    final Map<String, List<Object>> calls = new ConcurrentHashMap<>();

    private void record(String method, Object... args) {
        System.out.println(method + Arrays.toString(args));
        calls.put(method, Arrays.asList(args));
    }

    /**
     * Every record stores at least one argument, so get(0) never fails for a recorded method. For
     * an unrecorded method, calls.get gives null and this throws NullPointerException.
     */
    Object arg(String method) {
        return calls.get(method).get(0);
    }

    public void onRepeatModeChanged(int repeatMode) { record("onRepeatModeChanged", repeatMode); }
    public void onPlaybackStateChanged(PlaybackStateCompat playbackState) { record("onPlaybackStateChanged", playbackState); }
    public void onShuffleModeChanged(int shuffleMode) { record("onShuffleModeChanged", shuffleMode); }
    public void onSessionEvent(String event, Bundle bundle) { record("onSessionEvent", event, bundle); }
    public void onMetadataChanged(MediaMetadataCompat mediaMetadata) { record("onMetadataChanged", mediaMetadata); }
    public void onCaptioningEnabledChanged(boolean enabled) { record("onCaptioningEnabledChanged", enabled); }
    public void onQueueTitleChanged(CharSequence title) { record("onQueueTitleChanged", title); }
    public void onShuffleEnabledChanged(boolean enabled) { record("onShuffleEnabledChanged", enabled); }
    /**
     * The cast makes args a one-element array holding null. A bare null would pass a null array,
     * and Arrays.asList would throw.
     */
    public void onSessionDestroyed() { record("onSessionDestroyed", (Object) null); }
    public void onVolumeInfoChanged(ParcelableVolumeInfo parcelableVolumeInfo) { record("onVolumeInfoChanged", parcelableVolumeInfo); }
    public void onExtrasChanged(Bundle bundle) { record("onExtrasChanged", bundle); }
    public void onQueueChanged(List<MediaSessionCompat.QueueItem> list) { record("onQueueChanged", list); }
}
