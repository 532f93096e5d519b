/*
 * Contract for scanner backends: set up with an Activity, they report reads or failures to a
 * BarcodeListener.
 */
package it.htg.ribalta.scanner;

import android.app.Activity;

public interface ScannerInterface {

    void initialize(Activity activity);

    void setListener(BarcodeListener listener);
    void startDecode();
    void stopDecode();
    void release();
    void destroy();

    void claim();

    interface BarcodeListener {
        void onBarcodeRead(String barcode);
        void onFailure();
    }
}
