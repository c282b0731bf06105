package com.norbetra.antiradar.audio;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * The app's sounds: short tones, no sound files.
 */
public enum AudioEngine {
    INSTANCE;

    private ToneGenerator tones;

    /** Signal 2 (object added) is a double beep, any other a single beep. */
    public synchronized void playSignal(int signal) {
        if (tones == null) {
            tones = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
        }
        tones.startTone(signal == 2 ? ToneGenerator.TONE_PROP_BEEP2 : ToneGenerator.TONE_PROP_BEEP, 200);
    }
}
