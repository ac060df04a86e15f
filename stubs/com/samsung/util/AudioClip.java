/*
 * Stand-in for the Samsung handset sound API (com.samsung.util.AudioClip), which no package
 * registry serves. Only the members that the game calls; it hands the clip on to the host's
 * javax.microedition.media player.
 */
package com.samsung.util;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class AudioClip {
    public static final int TYPE_MIDI = 3;
    private final Player player;

    /** type 3 is MIDI, the only kind the game plays. */
    public AudioClip(int type, byte[] data, int offset, int length) throws java.io.IOException {
        try {
            player = Manager.createPlayer(new ByteArrayInputStream(data, offset, length),
                    type == TYPE_MIDI ? "audio/midi" : "audio/x-wav");
            player.realize();
        } catch (javax.microedition.media.MediaException e) {
            throw new java.io.IOException(e.getMessage());
        }
    }

    /** Plays the clip and then repeats it loop more times; the volume is the host's own. */
    public void play(int loop, int volume) {
        try {
            player.stop();
            player.setMediaTime(0);
            player.setLoopCount(loop + 1);
            player.start();
        } catch (Exception e) {
        }
    }

    public void stop() {
        try {
            player.stop();
        } catch (Exception e) {
        }
    }
}
