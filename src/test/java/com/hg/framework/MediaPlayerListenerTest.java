/*
 * Checks that a MediaPlayerListener used as a player's completion listener passes its handle to
 * the native game when playback ends.
 */
package com.hg.framework;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import nativegame.NativeGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerListenerTest
{
    @Test
    public void completedSoundReachesTheGameWithItsHandle() throws Exception
    {
        NativeGame.clear();
        // Robolectric's player needs media info for the data source. Here it gets a 100 ms
        // duration and no preparation delay, so prepare returns ready and playback can complete.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("sound.ogg"), new ShadowMediaPlayer.MediaInfo(100, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("sound.ogg");
        player.setOnCompletionListener(new MediaPlayerListener(42L));
        player.prepare();
        player.start();
        // Advancing the main looper clock by 200 ms, past the 100 ms duration, completes playback.
        // The recorded event carries 42, the handle given to the listener's constructor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(List.of("MediaPlayerListener.nativeOnCompletion(42)"), NativeGame.events());
    }
}
