/*
 * Records microphone audio into a new AMR narrow-band file named by a random UUID. The file goes
 * in a chosen directory, or in the private storage root when no directory is given. record
 * discards any earlier recorder together with its file, then prepares and starts a new recorder.
 * stop halts capture and stamps the end time but keeps the file; cancel and release free the
 * recorder and delete the current file. startTime and stopTime give the elapsed length, and
 * isPrepare gates amplitude reads.
 */
package com.pelvilix.audio;

import android.media.MediaRecorder;
import android.text.TextUtils;

import com.pelvilix.io.Path;

import java.io.File;
import java.util.UUID;

/**
 * MediaRecord功能的封装
 */
public class AudioRecorder {
    private MediaRecorder mMediaRecorder;
    private String mDir;
    private String mCurrentFilePath;
    private boolean isPrepare;
    private long startTime;
    private long stopTime;

    public AudioRecorder(String dir) {
        setDir(dir);
    }

    public synchronized boolean record() {
        try {
            if (mMediaRecorder != null) {
                // cancel both releases the old recorder and deletes its file, so an earlier
                // recording still in place is lost.
                cancel();
            }

            startTime = System.currentTimeMillis();
            stopTime = 0;
            isPrepare = false;
            String filename = generateFileName();

            // Avoids a doubled separator: dir "/a/" gives "/a/<uuid>.amr", and dir "/a" gets a
            // slash inserted between directory and file name.
            if(mDir.endsWith(File.separator)) {
                mCurrentFilePath = mDir.concat(filename);
            } else {
                mCurrentFilePath = String.format("%s/%s", mDir, filename);
            }

            File srcFile = new File(mCurrentFilePath);
            if (!srcFile.exists()) {
                srcFile.createNewFile();
            }

            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setOutputFile(mCurrentFilePath);
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.prepare();
            mMediaRecorder.start();

            // Set only after start succeeds, so getVoiceLevel returns 1 for a recorder that failed
            // to start.
            isPrepare = true;
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    private  String generateFileName() {
        return UUID.randomUUID().toString() + ".amr";
    }

    public String getCurrentFilePath() {
        return mCurrentFilePath;
    }

    /**
     * 获取录音时长
     *
     * @return recording time in seconds
     */
    public long getVoiceTime() {
        // A stopTime of 0 means recording is still running, so the time runs to now; integer
        // division truncates, e.g. 2999 ms gives 2.
        if(stopTime == 0) {
            return (System.currentTimeMillis() - startTime) / 1000;
        }

        return (stopTime - startTime) / 1000;
    }

    /**
     * 获取音量
     *
     * @param maxLevel maxLevel
     * @return Voice level
     */
    public int getVoiceLevel(int maxLevel) {
        if (isPrepare) {
            try {
                // 获取音量值
                return maxLevel * mMediaRecorder.getMaxAmplitude() / 32768 + 1;
            } catch (Exception e) {
            }
        }
        return 1;
    }

    /**
     * 配置保存录音的位置,默认保存到应用的私有存储目录
     *
     * @param dir - 目录
     */
    public void setDir(String dir) {
        if(TextUtils.isEmpty(dir)) {
            mDir = Path.getPrivateStorageRootPath();
        } else {
            mDir = dir;
        }
    }

    /**
     * 停止录音
     */
    public synchronized void stop() {
        // The end time is stamped even when there is no recorder or stop throws, which freezes
        // getVoiceTime from then on.
        stopTime = System.currentTimeMillis();

        if (mMediaRecorder != null) {
            try{
                mMediaRecorder.stop();
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * 取消
     */
    public synchronized void cancel() {
        release();
    }

    /**
     * release
     */
    public synchronized void release() {
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        // Also deletes the current file, so calling release after stop discards the finished
        // recording.
        if (mCurrentFilePath != null) {
            File file = new File(mCurrentFilePath);
            file.delete();
            mCurrentFilePath = null;
        }
    }
}
