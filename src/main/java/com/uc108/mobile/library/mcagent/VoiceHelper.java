/*
 * Records microphone audio into an AMR-NB temp file in the activity's cache directory and plays
 * voice files through one MediaPlayer. All state is static, so only one recording and one playback
 * exist at a time. startVoiceRecording must come before finishVoiceRecording, which returns the
 * file path and the elapsed milliseconds and leaves the file to the caller. playVoice replaces any
 * current playback. Completion, error, stop and a failed start all go through finishPlaying, which
 * clears the shared player and listener and then calls back once with a reason.
 */
package com.uc108.mobile.library.mcagent;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.File;

public class VoiceHelper {
    private static MediaRecorder sRecorder;
    private static File sRecordFile;
    /**
     * Holds the elapsedRealtime value taken when the recorder started; finishVoiceRecording
     * subtracts it to get the duration in milliseconds.
     */
    private static long sRecordStart;
    private static MediaPlayer sPlayer;
    private static OnVoicePlay sOnVoicePlay;
    /**
     * Outlives individual players: playVoice applies it to each new player, and setPlayerVolume
     * applies it to the current one.
     */
    private static float sVolume = 1.0f;

    public interface OnVoicePlay {
        void onFinish(String reason);
    }

    public static class VoiceRecordResult {
        public boolean success;
        public String path = "";
        public int duration;
    }

    /**
     * Releases any earlier recorder first, which also deletes that recorder's unfinished file.
     * MCAgent.activity must be set, because its cache directory holds the file. On any exception
     * the partial recorder and temp file are dropped and false is returned.
     */
    public static synchronized boolean startVoiceRecording() {
        releaseRecorder();
        try {
            sRecordFile = File.createTempFile("voice", ".amr", MCAgent.activity.getCacheDir());
            sRecorder = new MediaRecorder();
            sRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            sRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            sRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            sRecorder.setOutputFile(sRecordFile.getAbsolutePath());
            sRecorder.prepare();
            sRecorder.start();
            // Taken only after start() succeeds, so setup time does not count toward the duration.
            sRecordStart = SystemClock.elapsedRealtime();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            releaseRecorder();
            return false;
        }
    }

    /**
     * With no recorder, or when stop() throws, the result keeps success false, an empty path and a
     * zero duration. For example, a start at 10000 and a finish at 13500 give a duration of 3500
     * ms.
     */
    public static synchronized Object finishVoiceRecording() {
        VoiceRecordResult result = new VoiceRecordResult();
        if (sRecorder != null) {
            try {
                sRecorder.stop();
                result.duration = (int) (SystemClock.elapsedRealtime() - sRecordStart);
                result.path = sRecordFile.getAbsolutePath();
                result.success = true;
                // Nulling the file before releaseRecorder keeps the finished file from being
                // deleted. After a failed stop the field stays set, so releaseRecorder deletes the
                // file.
                sRecordFile = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            releaseRecorder();
        }
        return result;
    }

    private static void releaseRecorder() {
        if (sRecorder != null) {
            sRecorder.release();
            sRecorder = null;
        }
        if (sRecordFile != null) {
            sRecordFile.delete();
            sRecordFile = null;
        }
    }

    /**
     * amr is passed to setDataSource as a path or URI string. Playback that is already running
     * ends first with reason "stop". prepare() runs synchronously on the calling thread.
     */
    public static void playVoice(String amr, OnVoicePlay onVoicePlay) {
        stopVoicePlaying();
        MediaPlayer player = new MediaPlayer();
        sPlayer = player;
        sOnVoicePlay = onVoicePlay;
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finishPlaying(mp, "finish");
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                finishPlaying(mp, "error");
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener and onFinish is not called a second time.
                return true;
            }
        });
        try {
            player.setDataSource(amr);
            player.setVolume(sVolume, sVolume);
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            finishPlaying(player, "error");
        }
    }

    /**
     * The value is stored even when nothing is playing, so the next playVoice uses it.
     */
    public static void setPlayerVolume(float volume) {
        sVolume = volume;
        if (sPlayer != null) {
            sPlayer.setVolume(volume, volume);
        }
    }

    public static void stopVoicePlaying() {
        if (sPlayer != null) {
            finishPlaying(sPlayer, "stop");
        }
    }

    /**
     * A callback from a player that has since been replaced fails the identity check and is
     * ignored. The shared fields are cleared before release and the callback, so an onFinish that
     * starts new playback is not undone by this method.
     */
    private static void finishPlaying(MediaPlayer player, String reason) {
        if (player != sPlayer) {
            return;
        }
        OnVoicePlay onVoicePlay = sOnVoicePlay;
        sPlayer = null;
        sOnVoicePlay = null;
        player.release();
        onVoicePlay.onFinish(reason);
    }
}
