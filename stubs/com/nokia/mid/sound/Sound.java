package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI API's tone player, a device that no package registry serves: it makes
 * no sound and only keeps whether it is playing.
 */
public class Sound {
    public static final int FORMAT_TONE = 1;

    private boolean playing;

    public Sound(byte[] data, int type) {
    }

    public void play(int loop) {
        playing = true;
    }

    public void stop() {
        playing = false;
    }

    public void release() {
        playing = false;
    }
}
