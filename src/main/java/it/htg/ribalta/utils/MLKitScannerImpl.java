/*
 * Adapts the Google Play services code scanner to ScannerInterface: startDecode opens a scanning
 * screen over the stored activity and passes a non-null raw value to the listener, while claim,
 * release, stopDecode and destroy hold no state and do nothing.
 */
package it.htg.ribalta.utils;

import android.app.Activity;

import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning;

import it.htg.ribalta.scanner.ScannerInterface;

public class MLKitScannerImpl implements ScannerInterface {

    private BarcodeListener listener;
    private Activity activity;

    @Override
    public void initialize(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void claim() {
    }

    @Override
    public void release() {
    }

    @Override
    public void setListener(BarcodeListener listener) {
        this.listener = listener;
    }

    /**
     * Every call starts a fresh scan for all formats with auto-zoom; a failed scan is only logged
     * and never reaches the listener's onFailure.
     */
    @Override
    public void startDecode() {
        GmsBarcodeScannerOptions options = new GmsBarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_ALL_FORMATS)
                .enableAutoZoom()
                .build();

        GmsBarcodeScanning.getClient(activity, options)
                .startScan()
                .addOnSuccessListener(barcode -> {
                    if (listener != null && barcode.getRawValue() != null) {
                        listener.onBarcodeRead(barcode.getRawValue());
                    }
                })
                .addOnFailureListener(e -> {
                    DLog.e("MLKitScanner", "scan failed: " + e.getMessage());
                });
    }

    @Override
    public void stopDecode() {
    }

    @Override
    public void destroy() {
    }
}
