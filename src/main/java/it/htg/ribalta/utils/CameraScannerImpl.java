/*
 * Adapts the ZXing camera scanner to the app's scanner interface. initialize keeps the activity,
 * and startScan fires the ZXing scan intent for every barcode format. The host must pass its
 * onActivityResult arguments to handleActivityResult, which sends the text to the listener. The
 * claim, decode, release and destroy hooks do nothing, since the scan runs as a separate screen.
 */
package it.htg.ribalta.utils;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import it.htg.ribalta.scanner.ScannerInterface;

public class CameraScannerImpl implements ScannerInterface {
    private Activity activity;
    private BarcodeListener listener;

    @Override
    public void initialize(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setListener(BarcodeListener listener) {
        this.listener = listener;
    }

    public void startScan() {
        // Returns without scanning until initialize has supplied an activity.
        if (activity == null) return;
        IntentIntegrator scanIntegrator = new IntentIntegrator(activity);
        scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        scanIntegrator.initiateScan();
    }

    @Override
    public void claim() {}

    @Override
    public void startDecode() {}

    @Override
    public void stopDecode() {}

    @Override
    public void release() {}

    @Override
    public void destroy() {}

    // Da chiamare da Activity o Fragment dopo il ritorno da ZXing
    public void handleActivityResult(int requestCode, int resultCode, Intent intentResult) {
        // parseActivityResult returns null for a request code ZXing did not issue, so such
        // results, cancelled scans and empty contents all reach onFailure.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intentResult);
        if (scanningResult != null && scanningResult.getContents() != null && listener != null) {
            listener.onBarcodeRead(scanningResult.getContents());
        } else if (listener != null) {
            listener.onFailure();
        }
    }
}
