/*
 * MediaPlayer that also reports the playback position to a listener. Setting the prepared listener
 * starts a Handler loop that runs every 500 ms. destroy stops the loop and frees the player.
 */
package com.pellerix.quran;

import android.media.MediaPlayer;
import android.os.Handler;

public class SuraPlayer extends MediaPlayer {
    private Runnable runnable;
    private Handler handler;
    private OnProgressChangedListener onProgressChangedListener;

    void setOnProgressChangedListener(OnProgressChangedListener listener) {
        onProgressChangedListener = listener;
    }

    // Also starts reporting the playback position every 500 ms while playing
    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        super.setOnPreparedListener(listener);
        // A Handler made without arguments is bound to the calling thread's Looper, so the loop
        // and the listener calls run on that thread.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // The loop reposts itself even while paused or with no listener; only the report
                // is skipped.
                if (onProgressChangedListener != null && isPlaying())
                    onProgressChangedListener.onProgressChanged(getCurrentPosition());
                handler.postDelayed(this, 500);
            }
        };
        handler.post(runnable);
    }

    /**
     * Clears the listener and the loop before reset and release, so no tick touches a released
     * player.
     */
    void destroy() {
        setOnProgressChangedListener(null);
        if (handler != null && runnable != null)
            handler.removeCallbacks(runnable);
        reset();
        release();
    }

    interface OnProgressChangedListener {
        void onProgressChanged(int progress);
    }
}
