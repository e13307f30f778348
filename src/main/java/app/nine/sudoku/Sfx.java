/*
 * Plays short sounds and vibrations for game events. Each is gated by the Prefs sound and haptics
 * flags, read at the moment of playing. The constructor looks up a vibrator, then builds a
 * SoundPool and loads four WAV assets. If any step of the pool setup throws, the pool is dropped
 * and a ToneGenerator is created instead. tick, place, win and lose each call play and then buzz
 * with their own duration. release frees both audio objects, and play finds neither afterwards.
 */
package app.nine.sudoku;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;

/**
 * Sound effects and haptics.
 *
 * Sound is bundled as WAV assets (assets/sfx/) and played through a
 * {@link SoundPool} with {@link AudioAttributes#USAGE_MEDIA}. If the pool
 * can't be set up, a {@link ToneGenerator} plays plain tones instead.
 */
final class Sfx {

    private final Prefs prefs;
    private SoundPool pool;
    private int tickId, placeId, winId, loseId;
    private Vibrator vibrator;
    private ToneGenerator tone;

    Sfx(Context c, Prefs prefs) {
        this.prefs = prefs;
        // Haptics: best-effort.
        try {
            // VibratorManager exists only from Android 12 (API level S), so older versions fetch
            // the Vibrator service directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                VibratorManager vm = (VibratorManager)
                        c.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                vibrator = vm == null ? null : vm.getDefaultVibrator();
            } else {
                vibrator = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
            }
        } catch (Throwable t) { vibrator = null; }

        try {
            AudioAttributes a = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            pool = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(a).build();
            tickId  = load(c, pool, "sfx/tick.wav");
            placeId = load(c, pool, "sfx/place.wav");
            winId   = load(c, pool, "sfx/win.wav");
            loseId  = load(c, pool, "sfx/lose.wav");
        } catch (Throwable t) {
            pool = null; // degrade to ToneGenerator below; the game must not die
            try { tone = new ToneGenerator(
                    android.media.AudioManager.STREAM_MUSIC, 40);
            } catch (Throwable ignored) { tone = null; }
        }
    }

    /**
     * openFd throws if the asset is stored compressed in the APK, which sends the constructor to
     * its ToneGenerator fallback. The returned id is what play later hands to the pool.
     */
    private static int load(Context c, SoundPool pool, String asset) throws Exception {
        AssetFileDescriptor afd = c.getAssets().openFd(asset);
        try {
            return pool.load(afd, 1);
        } finally { afd.close(); }
    }

    /**
     * backup is a ToneGenerator tone type, played for 40 ms only when the pool is absent or the id
     * is 0. The tone exists only when pool setup failed, so a zero id with a working pool plays
     * nothing.
     */
    private void play(int id, int backup) {
        if (!prefs.sound()) return;
        try {
            if (pool != null && id != 0) pool.play(id, 0.55f, 0.55f, 1, 0, 1f);
            else if (tone != null) tone.startTone(backup, 40);
        } catch (Throwable ignored) { /* audio must never take the game down */ }
    }

    /** Short tick. */
    void tick() { play(tickId, ToneGenerator.TONE_PROP_BEEP); buzz(12); }
    /** A digit placed. */
    void place() { play(placeId, ToneGenerator.TONE_PROP_ACK); buzz(8); }
    void win() { play(winId, ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD); buzz(24); }
    void lose() { play(loseId, ToneGenerator.TONE_PROP_NACK); buzz(18); }

    /**
     * ms is the vibration length. It is skipped when haptics are off, no vibrator was found, or
     * the hardware reports none.
     */
    void buzz(int ms) {
        if (!prefs.haptics() || vibrator == null) return;
        try {
            if (!vibrator.hasVibrator()) return;
            vibrator.vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE));
        } catch (Throwable ignored) {}
    }

    /**
     * Each object is nulled after release so later play calls skip it instead of touching a
     * released object.
     */
    void release() {
        try { if (pool != null) pool.release(); } catch (Throwable ignored) {}
        pool = null;
        try { if (tone != null) tone.release(); } catch (Throwable ignored) {}
        tone = null;
    }
}
