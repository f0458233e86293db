/*
 * Forwards each MediaPlayer completion event to the native method nativeOnCompletion, passing back
 * unchanged the long handle supplied to the constructor.
 */
package com.hg.framework;

import android.media.MediaPlayer;

public class MediaPlayerListener implements MediaPlayer.OnCompletionListener
{
    private long nativeHandle;

    public MediaPlayerListener(long nativeHandle)
    {
        this.nativeHandle = nativeHandle;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer)
    {
        nativeOnCompletion(nativeHandle);
    }

    private native void nativeOnCompletion(long nativeHandle);
}
