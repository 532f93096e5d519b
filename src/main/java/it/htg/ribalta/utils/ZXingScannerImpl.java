/*
 * Adapts ZXing's camera capture to ScannerInterface. startDecode launches the capture screen for a
 * result, and handleActivityResult stores the returned text in letto. claim, run when the screen
 * resumes, then passes that text to the listener on the main thread. letto is the only state the
 * result path and claim share, so a code waits there until the next claim and is delivered exactly
 * once. The release, destroy and stopDecode methods have no camera session to manage and do
 * nothing.
 */
package it.htg.ribalta.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import it.htg.ribalta.scanner.ScannerInterface;

/**
 * Camera scanning through ZXing (IntentIntegrator). startDecode opens the capture screen; the
 * result comes back in the Activity's onActivityResult (IntentIntegrator.REQUEST_CODE), which
 * must pass it to handleActivityResult; the code is handed on once the screen has resumed (claim).
 */
public class ZXingScannerImpl implements ScannerInterface {
    private Activity activity;
    private BarcodeListener listener;
    /**
     * Holds at most one code between handleActivityResult and claim; a second result that arrives
     * before claim overwrites the first.
     */
    private String letto;

    @Override
    public void initialize(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setListener(BarcodeListener listener) {
        this.listener = listener;
    }

    @Override
    public void startDecode() {
        // Without initialize there is no Activity to start the capture screen from, so the call is
        // ignored.
        if (activity == null) return;
        IntentIntegrator scanIntegrator = new IntentIntegrator(activity);
        scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        scanIntegrator.initiateScan();
    }

    @Override
    public void stopDecode() {}

    /**
     * Called in the screen's onResume: a code read by the camera screen, which Android hands back
     * before onResume, goes on after it, as a hardware scanner's read reaches a resumed screen.
     */
    @Override
    public void claim() {
        if (letto == null || listener == null) return;
        String codice = letto;
        // Cleared before posting, so a later claim, such as the next onResume, cannot deliver the
        // same code again.
        letto = null;
        // Posting defers the callback until the current main-thread message, such as onResume, has
        // returned, so the listener runs on a screen that has finished resuming.
        new Handler(Looper.getMainLooper()).post(() -> listener.onBarcodeRead(codice));
    }

    @Override
    public void release() {}

    @Override
    public void destroy() {}

    // Da chiamare da onActivityResult: i risultati non di ZXing vengono ignorati
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // parseActivityResult gives null for request codes that are not ZXing's, so other activity
        // results pass through untouched. A result that arrives while no listener is set is
        // dropped: it is neither stored nor reported.
        if (scanningResult == null || listener == null) return;
        if (scanningResult.getContents() != null) {
            letto = scanningResult.getContents();
        } else {
            listener.onFailure();
        }
    }
}
