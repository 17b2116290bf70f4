/*
 * Loops one raw resource by holding two MediaPlayer copies of it, one playing and one queued. When
 * the playing copy finishes, the completion listener releases it, promotes the queued copy and
 * queues a fresh one, so playback continues without another start call.
 */
package com.fendebex.sudoku;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays a clip in a loop with no gap by chaining two internal players with setNextMediaPlayer. The
 * four overrides forward to the current player; release() frees both.
 */
public class LoopMediaPlayer extends MediaPlayer {
    private Context mContext = null;
    private int mResId = 0;

    private MediaPlayer mCurrentPlayer = null;
    private MediaPlayer mNextPlayer = null;

    public static LoopMediaPlayer create(Context context, int resId) {
        return new LoopMediaPlayer(context, resId);
    }

    private LoopMediaPlayer(Context context, int resId) {
        this.mContext = context;
        this.mResId = resId;

        // MediaPlayer.create returns an already prepared player, or null if creation fails.
        this.mCurrentPlayer = MediaPlayer.create(context, resId);

        createNextMediaPlayer();
    }

    private void createNextMediaPlayer() {
        mNextPlayer = MediaPlayer.create(mContext, mResId);
        // setNextMediaPlayer makes the platform start mNextPlayer as soon as the current one
        // completes.
        mCurrentPlayer.setNextMediaPlayer(mNextPlayer);
        mCurrentPlayer.setOnCompletionListener(onCompletionListener);
    }

    /**
     * The swap must come before createNextMediaPlayer, because that method wires whatever
     * mCurrentPlayer then holds.
     */
    private final OnCompletionListener onCompletionListener = player -> {
        player.release();

        mCurrentPlayer = mNextPlayer;
        createNextMediaPlayer();
    };

    @Override
    public boolean isPlaying() throws IllegalStateException {
        // Each override skips the call when no current player exists.
        return mCurrentPlayer != null && mCurrentPlayer.isPlaying();
    }

    @Override
    public void start() throws IllegalStateException {
        if (mCurrentPlayer != null) mCurrentPlayer.start();
    }

    @Override
    public void stop() throws IllegalStateException {
        if (mCurrentPlayer != null) mCurrentPlayer.stop();
    }

    @Override
    public void pause() throws IllegalStateException {
        if (mCurrentPlayer != null) mCurrentPlayer.pause();
    }

    /** Releases the two internal players as well as this one. */
    @Override
    public void release() {
        if (mCurrentPlayer != null) mCurrentPlayer.release();
        if (mNextPlayer != null) mNextPlayer.release();
        super.release();
    }
}
