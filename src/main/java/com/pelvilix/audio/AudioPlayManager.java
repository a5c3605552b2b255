/*
 * Plays one audio source at a time through a single MediaPlayer held by a lazily created
 * singleton. playAudio stops and releases any player that is still live and reports it to the
 * listener as finished with 0. It then builds, prepares and starts a new player. The completion
 * callback, the error callback and stopPlay each release the player and clear the current path.
 * The public release flag records whether the current player has already been released, and each
 * path checks it before releasing.
 */
package com.pelvilix.audio;

import android.media.MediaPlayer;

import com.orhanobut.logger.Logger;

/**
 * Audio playback manager.
 */
public class AudioPlayManager {
    private static AudioPlayManager manager;
    private PlayerListener listener;
    private String mPath;
    private MediaPlayer mMediaPlayer;
    public boolean release = false;

    /**
     * 播放状态监听
     */
    public interface PlayerListener {
        /**
         * @param state 0 结束 -1 为错误
         */
        void onCompleted(int state);
    }

    /**
     * Creation happens under the class lock, so two threads cannot both see null and build
     * separate instances.
     */
    public static AudioPlayManager getInstance() {
        synchronized (AudioPlayManager.class) {
            if (manager == null) {
                manager = new AudioPlayManager();
            }
        }
        return manager;
    }

    public void setPlayerListener(PlayerListener lis) {
        listener = lis;
    }

    public void playAudio(String path) {
        try {
            if (mMediaPlayer != null && !release) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                // A track that is replaced is reported as finished normally (0) before the new one
                // starts.
                if (listener != null) {
                    listener.onCompleted(0);
                }
                release = true;
            }
            mPath = path;
            mMediaPlayer = new MediaPlayer();
            release = false;
            mMediaPlayer.setDataSource(path);
            // prepare() blocks until the source is ready. A failure in setDataSource, prepare or
            // start is only logged and releases the player, and the listener is not told.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    if (!release)
                        mMediaPlayer.release();
                    release = true;
                    if (listener != null) {
                        listener.onCompleted(0);
                    }
                    mPath = null;
                }
            });
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int what, int extra) {
                    if (!release)
                        mMediaPlayer.release();
                    release = true;
                    if (listener != null) {
                        listener.onCompleted(-1);
                    }
                    mPath = null;
                    // Returning false tells MediaPlayer that the error was not handled here.
                    return false;
                }
            });
        } catch (Exception e) {
            Logger.d("播放声音异常:" + e.getMessage());
            if (mMediaPlayer != null && !release) {
                mMediaPlayer.release();
                release = true;
            }
        }
    }

    /**
     * Cleared to null by the completion callback, the error callback and stopPlay.
     */
    public String getCurrPlayPath() {
        return mPath;
    }

    /**
     * Notifies the listener with 0 even when nothing is playing, then stops and releases the
     * player only if it is still live.
     */
    public void stopPlay() {
        mPath = null;
        if (listener != null) {
            listener.onCompleted(0);
        }
        if (mMediaPlayer != null && !release) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            release = true;
        }
    }
}
