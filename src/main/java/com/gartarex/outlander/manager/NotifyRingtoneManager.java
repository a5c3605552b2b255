/*
 * Plays the default notification sound and a short vibration for incoming instant messages, but
 * not for the conversation that is currently open. Sound and vibration are each rate-limited to
 * one per second, using timestamps guarded by the instance lock.
 */
package com.gartarex.outlander.manager;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.pelvilix.thread.GlobalThreadQueue;
import com.gartarex.outlander.MyApplication;

import io.rong.imlib.model.Message;

public class NotifyRingtoneManager {

    /** 上次播放时间 */
    private long lastPlayTime = 0;

    /** 上次震动时间*/
    private long lastVibrateTime = 0;

    private static NotifyRingtoneManager mNotifyRingtoneManager;

    /**
     * Target id of the open conversation; while it is null, every message alerts.
     */
    private String mCurrentConversationTargetId;

    public static synchronized NotifyRingtoneManager getInstance() {
        if(mNotifyRingtoneManager == null) {
            mNotifyRingtoneManager = new NotifyRingtoneManager();
        }

        return mNotifyRingtoneManager;
    }

    private NotifyRingtoneManager() {
    }

    public void setCurrentConversationTargetId(String targetId) {
        mCurrentConversationTargetId = targetId;
    }

    public void playMsgRingtone(Message message) {
        if(message.getTargetId().equals(mCurrentConversationTargetId)) {
            return;
        }

        playRingtone();
        shake();
    }

    /**
     * 播放通知音铃声
     */
    private synchronized void playRingtone() {
        long currTime = System.currentTimeMillis();

        // The timestamp below is updated on every call, whether the sound played or not. The gap
        // is therefore measured from the last call, so calls 0.5 s apart after the first stay
        // silent.
        if(currTime - lastPlayTime > 1000) {
            // Ringtone lookup and playback run on a worker thread, off the caller's thread.
            GlobalThreadQueue.shareInstance().postToWork(new Runnable() {
                @Override
                public void run() {
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(MyApplication.getContext(), notification);
                    if(r != null) {
                        r.play();
                    }
                }
            });
        }

        lastPlayTime = currTime;
    }

    private synchronized void shake() {
        long currTime = System.currentTimeMillis();
        if(currTime - lastVibrateTime > 1000) {
            Vibrator vib = (Vibrator) MyApplication.getContext().getSystemService(Context.VIBRATOR_SERVICE);
            if(vib != null) {
                // Vibrates for 300 ms, with the same one-second gap rule as the ringtone.
                vib.vibrate(300);
            }
        }

        lastVibrateTime = currTime;
    }
}
