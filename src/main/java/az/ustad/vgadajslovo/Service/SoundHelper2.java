/*
 * Holds four MediaPlayer instances made once from raw resources and lets only one sound play at a
 * time. Play pauses the loop and the last player started, rewinds the new one, starts it and keeps
 * it in current. Stop and Resume act on the loop and current. Release frees every player and nulls
 * the fields, after which each method does nothing.
 */
package az.ustad.vgadajslovo.Service;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import az.ustad.vgadajslovo.R;

/**
 * The game's sounds: start, loop, correct and wrong. MediaPlayer.create may give null, so every
 * method skips a missing player, and none throws.
 */
public class SoundHelper2 {

    private MediaPlayer soundStart;
    private MediaPlayer soundLoop;
    private MediaPlayer soundCorrect;
    private MediaPlayer soundWrong;
    /**
     * The player last started by Play or Resume; Stop pauses it as well as the loop.
     */
    private MediaPlayer current;

    public SoundHelper2(Context context) {
        soundStart = Create(context, R.raw.sound_start);
        soundLoop = Create(context, R.raw.sound_loop);
        soundCorrect = Create(context, R.raw.sound_correct);
        soundWrong = Create(context, R.raw.sound_wrong);
        try {
            // Only the loop repeats; the other sounds end on their own.
            if (soundLoop != null) soundLoop.setLooping(true);
        } catch (Exception e) {
            Log.e("SoundHelper2", e.toString());
        }
    }

    private static MediaPlayer Create(Context context, int resId) {
        try {
            // MediaPlayer.create returns a prepared player, so Play can seek and start it without
            // a prepare call.
            return MediaPlayer.create(context, resId);
        } catch (Exception e) {
            Log.e("SoundHelper2", e.toString());
            return null;
        }
    }

    public void playSoundStart() {
        Play(soundStart);
    }

    public void playSoundLoop() {
        Play(soundLoop);
    }

    public void playSoundCorrect() {
        Play(soundCorrect);
    }

    public void playSoundWrong() {
        Play(soundWrong);
    }

    /**
     * Stops what is playing and plays mediaPlayer from its start.
     */
    private void Play(MediaPlayer mediaPlayer) {
        if (mediaPlayer == null) return;
        // Stopping first means each new sound cuts off the loop and any earlier effect.
        Stop();
        try {
            // Rewinding lets a paused or finished player play again from the beginning.
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
            // current changes only after start has not thrown.
            current = mediaPlayer;
        } catch (Exception e) {
            Log.e("SoundHelper2", e.toString());
        }
    }

    /**
     * Pauses the loop and the sound that is playing.
     */
    public void Stop() {
        Pause(soundLoop);
        Pause(current);
    }

    private static void Pause(MediaPlayer mediaPlayer) {
        try {
            // Only a playing player is paused, so a stopped or finished one is left as it is.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.pause();
        } catch (Exception e) {
            Log.e("SoundHelper2", e.toString());
        }
    }

    /**
     * Plays the loop on from where it stopped.
     */
    public void Resume() {
        try {
            // No seek here, so the loop goes on from its paused position; a loop already playing
            // is left alone.
            if (soundLoop != null && !soundLoop.isPlaying()) {
                soundLoop.start();
                current = soundLoop;
            }
        } catch (Exception e) {
            Log.e("SoundHelper2", e.toString());
        }
    }

    public void Release() {
        for (MediaPlayer mediaPlayer : new MediaPlayer[]{soundStart, soundLoop, soundCorrect, soundWrong}) {
            try {
                if (mediaPlayer != null) mediaPlayer.release();
            } catch (Exception e) {
                Log.e("SoundHelper2", e.toString());
            }
        }
        // With the fields null, later calls skip them instead of touching released players.
        soundStart = soundLoop = soundCorrect = soundWrong = current = null;
    }
}
