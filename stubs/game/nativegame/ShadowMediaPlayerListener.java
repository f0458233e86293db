/*
 * Stand-in for the native game's MediaPlayerListener function (JNI): records each call in
 * NativeGame.
 */
package nativegame;

import com.hg.framework.MediaPlayerListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaPlayerListener.class)
public class ShadowMediaPlayerListener
{
    @Implementation
    protected void nativeOnCompletion(long nativeHandle)
    {
        NativeGame.record("MediaPlayerListener.nativeOnCompletion", nativeHandle);
    }
}
