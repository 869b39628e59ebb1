/*
 * Wraps one looping MediaPlayer built from a resource id; play restarts from the beginning and
 * stop pauses. The context is kept in a static field that every instance overwrites.
 */
package com.dallalor.bloodsugar;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class Ton {
    int sound_id;
    public static Context ctx;
    MediaPlayer sound;

    public Ton(int sound_id, Context ctx) {
        this.sound_id = sound_id;
        Ton.ctx = ctx;
        sound = MediaPlayer.create(Ton.ctx, this.sound_id);
        // Plays on the music stream and loops, so the note keeps sounding until stopPlaying.
        sound.setAudioStreamType(AudioManager.STREAM_MUSIC);
        sound.setLooping(true);
    }

    public void release() {
        try {
            // Frees the player, so this Ton can't play after this.
            sound.release();
        } catch (Exception e) {}
    }

    public void playNote() {
        try {
            // Seek errors are ignored so start is still tried, but start itself is not guarded.
            sound.seekTo(0);
        } catch (Exception e) {}
        sound.start();
    }

    public void stopPlaying() {
        try {
            // Pauses rather than stops, so the player stays prepared and playNote can restart it
            // after seeking to 0.
            if (sound.isPlaying())
                sound.pause();
        } catch (Exception e) {}
    }
}
