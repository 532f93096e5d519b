/*
 * Drives the built-in Zebra barcode reader through its native library. initialize keeps the
 * context, claim opens the reader and configures it, and each decode result is handed to the
 * listener on the main thread. release and destroy close the reader, after which the decode calls
 * do nothing until the next claim.
 */
package it.htg.ribalta.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zebra.adc.decoder.BarCodeReader;

import it.htg.ribalta.scanner.ScannerInterface;

import java.io.UnsupportedEncodingException;

public class CustomScannerImpl implements ScannerInterface, BarCodeReader.DecodeCallback, BarCodeReader.ErrorCallback {

    static {
        // These load when the class is first initialised; if one is missing, System.loadLibrary
        // throws UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("IAL");
        System.loadLibrary("SDL");
        System.loadLibrary("barcodereader44");
    }

    private BarCodeReader bcr;
    private BarcodeListener listener;
    private Context context;

    @Override
    public void initialize(Activity activity) {
        this.context = activity;
    }

    @Override
    public void claim() {
        try {
            // Needs the context from initialize, so claim must come after it; if open fails the
            // reader stays null and later calls are skipped.
            bcr = BarCodeReader.open(1, context);
            if (bcr == null) {
                DLog.e("CustomScanner", "BarCodeReader.open returned null");
                return;
            }
            bcr.setDecodeCallback(this);
            bcr.setErrorCallback(this);
            // solo trigger su impulso fisico, NON auto-decode
            bcr.setParameter(765, 0);
            bcr.setParameter(137, 0);
            bcr.setParameter(22, 0);
            bcr.setParameter(23, 0);

            DLog.d("CustomScanner", "claim() OK — in attesa trigger fisico");

        } catch (Exception e) {
            DLog.e("CustomScanner", "claim error: " + e.getMessage());
        }
    }

    @Override
    public void release() {
        try {
            if (bcr != null) {
                bcr.stopDecode();
                bcr.release();
                // Clearing the field makes a second release or destroy a no-op; exceptions from
                // the native side are dropped.
                bcr = null;
            }
        } catch (Exception ignored) {}
    }

    @Override
    public void destroy() {
        release();
    }

    @Override
    public void setListener(BarcodeListener listener) {
        this.listener = listener;
    }

    // =====================================================
    // ZEBRA DECODE CALLBACK
    // =====================================================

    @Override
    public void onDecodeComplete(int symbology,
                                 int length,
                                 byte[] data,
                                 BarCodeReader reader) throws UnsupportedEncodingException {

        try {
            // Stopping here ends the decode session after each read, so the next trigger pull
            // starts a fresh one.
            if (bcr != null) bcr.stopDecode(); // rilascia trigger dopo ogni scan
        } catch (Exception ignored) {}

        if (length > 0 && listener != null) {
            // Bytes are turned into text with the platform default charset; a length of zero or
            // less sends nothing to the listener, not even a failure.
            String barcode = new String(data, 0, length);
            new Handler(Looper.getMainLooper())
                    .post(() -> listener.onBarcodeRead(barcode));
        }
    }

    @Override
    public void onEvent(int event, int info, byte[] data, BarCodeReader reader) {

    }

    @Override
    public void onError(int error, BarCodeReader reader) {

    }

    // =====================================================
    // TRIGGER CONTROL (scan button / side trigger)
    // =====================================================

    @Override
    public void startDecode() {
        try {
            if (bcr != null) bcr.startDecode();
        } catch (Exception ignored) {}
    }

    @Override
    public void stopDecode() {
        try {
            if (bcr != null) bcr.stopDecode();
        } catch (Exception ignored) {}
    }
}
