package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI API's tone player, a device that no package registry serves: it makes
 * no sound.
 */
public class Sound {
    public static final int FORMAT_TONE = 1;

    public Sound(byte[] data, int type) {
    }

    public void play(int loop) {
    }

    public void stop() {
    }
}
