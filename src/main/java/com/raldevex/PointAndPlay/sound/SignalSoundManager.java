package com.raldevex.PointAndPlay.sound;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

/**
 * Single tone player for the whole process. All state lives on INSTANCE, and the static methods
 * act on it.
 */
public enum SignalSoundManager {

    INSTANCE;

    private int m_sampleRate = 8000;
    private final int m_duration = 1;
    /**
     * Buffers are sized once at initialisation. One second at 8000 Hz gives 8000 samples and 16000
     * bytes, two per 16-bit sample.
     */
    private final int m_numSamples = m_duration * m_sampleRate;
    private final double[] m_sample = new double[m_numSamples];
    private int m_frequency = 400;
    private final byte[] generatedSnd = new byte[2 * m_numSamples];
    private AudioTrack m_audioTrack;
    Handler handler;

    private SignalSoundManager() {
        // A no-argument Handler binds to the Looper of the thread that first touches INSTANCE, and
        // throws if that thread has none. Both playback start and release run on that thread.
        handler = new Handler();
    }

    // signal correctness 0..100 maps to frequency 600..1500, -1 means 400
    public static void setSignalSoundFrequency(int signalCorrectness) {
        int freq;

        if (signalCorrectness == -1)
            freq = 400;
        else {
            if (signalCorrectness > 100) signalCorrectness = 100;
            else if (signalCorrectness < 0) signalCorrectness = 0;
            // The clamped range 0..100 maps linearly onto 600..1500 Hz, so 50 gives 450 + 600 =
            // 1050. Since the lowest mapped value is 600, 400 Hz only ever means -1.
            freq = Math.round(signalCorrectness * (900f) / 100f) + 600;
        }

        INSTANCE.m_frequency = freq;
    }

    public static int getSignalSoundFrequencyCorrectness() {
        // Inverse of the mapping above: 1050 Hz gives (450 / 900) * 100 = 50.
        if (INSTANCE.m_frequency == 400)
            return -1;
        else
            return Math.round((INSTANCE.m_frequency - 600) / 900f * 100f);
    }


    // newSignalFrequencyPercent: 0..100, or -1 for the 400 Hz tone
    public static void changeSignalSoundFrequency(int newSignalFrequencyPercent) {
        // Restarts the tone only when the requested percent differs from the current one.
        if (getSignalSoundFrequencyCorrectness() != newSignalFrequencyPercent) {
            stopPlayingSound();
            setSignalSoundFrequency(newSignalFrequencyPercent);
            startPlayingSound();
        }
    }


    private static void generateTone() {
        // fill out the array
        for (int i = 0; i < INSTANCE.m_numSamples; ++i) {
            // The phase advances by frequency / sample rate cycles per sample, for example 400 /
            // 8000 = 0.05.
            INSTANCE.m_sample[i] = Math.sin(2 * Math.PI * i * (INSTANCE.m_frequency / (double) INSTANCE.m_sampleRate));
        }

        // convert to 16 bit pcm sound array
        // assumes the sample buffer is normalised.
        int idx = 0;
        for (final double dVal : INSTANCE.m_sample) {
            // scale to maximum amplitude
            final short val = (short) (dVal * Short.MAX_VALUE);
            // in 16 bit wav PCM, first byte is the low order byte
            INSTANCE.generatedSnd[idx++] = (byte) (val & 0x00ff);
            // ENCODING_PCM_16BIT expects little-endian samples, so the low byte goes first.
            INSTANCE.generatedSnd[idx++] = (byte) ((val & 0xff00) >>> 8);
        }
    }

    /**
     * Generates a sine wave tone at the current frequency on a background thread
     * and plays it in a loop through the handler.
     */
    public static void startPlayingSound() {
        final Thread thread = new Thread(new Runnable() {

            public void run() {
                // Stopping first queues the old track's release on the handler ahead of the
                // playSound post, so the old track is released before the new one starts.
                stopPlayingSound();
                generateTone();

                INSTANCE.handler.post(new Runnable() {
                    public void run() {
                        INSTANCE.playSound();
                    }
                });
            }
        });

        thread.start();
    }

    private void playSound() {
        // MODE_STATIC needs the whole buffer written before play is called.
        final AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                m_sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, generatedSnd.length,
                AudioTrack.MODE_STATIC);
        // A track that an earlier play left is released before it is replaced.
        if (m_audioTrack != null)
            m_audioTrack.release();
        m_audioTrack = audioTrack;
        audioTrack.write(generatedSnd, 0, generatedSnd.length);

        // Loop points count frames, and a mono 16-bit frame is 2 bytes. So 16000 / 4 = 4000
        // frames, the first half second, repeat endlessly (-1).
        audioTrack.setLoopPoints(0, generatedSnd.length / 4, -1);
        audioTrack.play();
    }

    private void stopPlaying() {
        INSTANCE.handler.post(new Runnable() {
            public void run() {
                if (m_audioTrack != null) {
                    m_audioTrack.pause();
                    m_audioTrack.flush();
                    m_audioTrack.release();
                    // Clearing the field makes a repeated stop a no-op.
                    m_audioTrack = null;
                }
            }
        });
    }

    public static void stopPlayingSound() {
        INSTANCE.stopPlaying();
    }
}
