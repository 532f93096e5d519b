/*
 * Plays a short notification beep through one shared ToneGenerator, created on first use and
 * reused afterwards.
 */
package it.htg.ribalta.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Short confirmation tone played when a collo read is sent.
 */
public class BeepUtil {

    private static final String TAG = "BeepUtil";
    private static final int BEEP_MS = 150;

    private static BeepUtil instance;

    private final Context context;
    private ToneGenerator toneGenerator;

    private BeepUtil(Context ctx) {
        // Only the application context is kept, so the singleton does not hold on to an Activity.
        context = ctx.getApplicationContext();
    }

    /**
     * The first caller's context is the one stored; later contexts are ignored.
     */
    public static synchronized BeepUtil getInstance(Context ctx) {
        if (instance == null) {
            instance = new BeepUtil(ctx);
        }
        return instance;
    }

    /**
     * Never throws: a device without a tone generator just stays silent.
     */
    public synchronized void beep() {
        try {
            // If creation throws, the field stays null and the next beep tries again.
            if (toneGenerator == null) {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
            }
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_MS);
        } catch (RuntimeException e) {
            Utils.logError(context, " - BeepUtil: metodo beep errore: " + e.getMessage());
        }
    }
}
