package com.rentetor.audio;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Records the microphone to one file and plays one audio file; it holds one recorder and one
 * player reference at a time.
 */
public class RecordAudioUtil {
    private String mfilepath;
    private MediaRecorder mRecorder;
    private MediaPlayer mMediaPlayer;
    private static RecordAudioUtil recordutil;
    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static RecordAudioUtil getSDKInterface() {
        if (recordutil == null) {
            synchronized (RecordAudioUtil.class) {
                recordutil = new RecordAudioUtil();
            }
        }
        return recordutil;
    }

    public void AudioInit(Activity activity) {
        String permissions[] = {
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        };
        // From Android 13 (API 33) READ_MEDIA_AUDIO takes the place of READ_EXTERNAL_STORAGE. The
        // check below reads exactly two entries, so both arrays must keep two.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_MEDIA_AUDIO,
            };
        }
        if (ContextCompat.checkSelfPermission(activity, permissions[0]) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(activity, permissions[1]) != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous and its answer arrives in the activity's
            // onRequestPermissionsResult. Callers carry on without waiting for it.
            ActivityCompat.requestPermissions(activity, permissions, 0x2329);
        }
    }

    public void StartAudio(Activity activity, String path, String files) {
        AudioInit(activity);
        // E.g. path "/x/rec" and files "a.m4a" give "/x/rec/a.m4a"; a trailing slash on path
        // yields a double slash.
        mfilepath = path + "/" + files;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        Log.e("unity", "mkdirs:" + path);
        // A recorder left from an earlier start gives the microphone back first.
        if (mRecorder != null) {
            mRecorder.release();
        }
        mRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, then format, then output file and encoder
            // settings, then prepare, then start. Without the microphone permission the source
            // already fails.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setOutputFile(mfilepath);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setAudioChannels(1);
            mRecorder.setAudioSamplingRate(44100);
            // 192000 bit/s is 24000 bytes/s, about 1.44 MB per minute of recording.
            mRecorder.setAudioEncodingBitRate(192000);
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            // A recorder that did not start is released, so StopRecording has nothing to stop.
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * MediaRecorder pause and resume exist from API 24.
     */
    public void PauseRecording() {
        if (mRecorder != null) {
            mRecorder.pause();
        }
    }

    public void ResumeRecording() {
        if (mRecorder != null) {
            mRecorder.resume();
        }
    }

    public void StopRecording() {
        if (mRecorder != null) {
            // stop throws when no audio has arrived yet, e.g. right after start; release still runs.
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mRecorder.release();
        }
        Recordingdestroy();
    }

    /**
     * Only cancels the timer task and drops the reference; the recorder is not released here, so
     * in StopRecording it runs after release.
     */
    public void Recordingdestroy() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mRecorder != null) {
            mRecorder = null;
        }
    }

    public void PlayingAudio(Activity activity, String path) {
        // A sound still playing is stopped and released before the new one.
        StopPlayingAudio();
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(mp -> mp.start());
        } catch (IOException e) {
            e.printStackTrace();
            mMediaPlayer.release();
            Playingdestroy();
            return;
        }
        // On completion the player is stopped, released and dropped, so later pause or resume
        // calls do nothing. A player that is no longer the current one leaves the current alone.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (mediaPlayer == mMediaPlayer) {
                    StopPlayingAudio();
                }
            }
        });
    }

    public void pausePlaying() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    /**
     * MediaPlayer has no resume; start on a paused player continues from the paused position.
     */
    public void resumePlaying() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    /**
     * reset comes before release. The field is then nulled, so the null checks turn later calls
     * into no-ops.
     */
    public void StopPlayingAudio() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            Playingdestroy();
        }
    }

    public void Playingdestroy() {
        if (mMediaPlayer != null) {
            mMediaPlayer = null;
        }
    }
}
