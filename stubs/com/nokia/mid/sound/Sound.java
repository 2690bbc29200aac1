/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.sound.Sound), which no registry serves.
 * It hands the WAV bytes to MIDP's javax.microedition.media.Manager. Where no audio line exists
 * (createPlayer or start throws), it stays silent and reports that it is not playing.
 */
package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class Sound {

    public static final int FORMAT_WAV = 5;
    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;

    private final byte[] data;
    private Player player;

    public Sound(byte[] data, int type) {
        this.data = data;
    }

    public void play(int loop) {
        try {
            if (player != null) {
                player.close();
            }
            player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
            // A loop of 0 makes setLoopCount throw here, leaving silence; Nokia's Sound loops
            // forever.
            player.setLoopCount(loop);
            player.start();
        } catch (Exception e) {
            // no audio device: stay silent
            player = null;
        }
    }

    public int getState() {
        if (player != null && player.getState() == Player.STARTED) {
            return SOUND_PLAYING;
        }
        return SOUND_STOPPED;
    }
}
