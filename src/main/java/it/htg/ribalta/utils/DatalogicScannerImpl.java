/*
 * Connects a Datalogic device's built-in scanner to the app's scanner interface. claim creates the
 * BarcodeManager, removes the label suffix, turns off the scan notification popup while
 * remembering its earlier state, and registers this object for read, start, stop and timeout
 * events. release undoes those steps in reverse. Reads reach the listener on the main thread, and
 * decoding is started by the hardware trigger, not by this class.
 */
package it.htg.ribalta.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.datalogic.decode.BarcodeManager;
import com.datalogic.decode.DecodeException;
import com.datalogic.decode.DecodeResult;
import com.datalogic.decode.ReadListener;
import com.datalogic.decode.StartListener;
import com.datalogic.decode.StopListener;
import com.datalogic.decode.TimeoutListener;
import com.datalogic.decode.configuration.DisplayNotification;
import com.datalogic.decode.configuration.ScannerProperties;
import com.datalogic.device.ErrorManager;

import it.htg.ribalta.scanner.ScannerInterface;

public class DatalogicScannerImpl implements
        ScannerInterface,
        ReadListener,
        StartListener,
        StopListener,
        TimeoutListener {

    private static final String TAG = "DatalogicScanner";

    private BarcodeManager mBarcodeManager;
    private BarcodeListener listener;
    /**
     * Popup state read during claim and written back by release.
     */
    private boolean previousNotification;
    /**
     * Set by a read or a timeout so that the stop event that follows is not logged; onScanStopped
     * clears it.
     */
    private boolean ignoreStop = false;

    @Override
    public void initialize(Activity activity) {
        // Turns on exceptions for Datalogic API errors; claim switches them off again before
        // storing settings.
        ErrorManager.enableExceptions(true);
        Log.d(TAG, "initialize OK");
    }

    @Override
    public void claim() {
        try {
            mBarcodeManager = new BarcodeManager();

            ScannerProperties props = ScannerProperties.edit(mBarcodeManager);

            // Rimuove line feed in uscita
            props.format.labelSuffix.set("");

            ErrorManager.enableExceptions(false);
            // With exceptions off, a failed store does not throw, so claim goes on with its
            // remaining steps.
            props.store(mBarcodeManager, true);

            // Disabilita popup di notifica scansione
            DisplayNotification dn = new DisplayNotification(mBarcodeManager);
            previousNotification = dn.enable.get();
            dn.enable.set(false);
            try {
                dn.store(mBarcodeManager, false);
            } catch (Exception e) {
                Log.e(TAG, "Cannot disable Display Notification: " + e.getMessage());
            }

            registerListeners();
            Log.d(TAG, "claim() OK");
        } catch (Exception e) {
            Log.e(TAG, "claim() error: " + e.getMessage());
            // A claim that failed leaves the manager null, so release then does nothing;
            // registerListeners catches its own errors, so a failure there still keeps the
            // manager.
            mBarcodeManager = null;
        }
    }

    @Override
    public void release() {
        try {
            if (mBarcodeManager != null) {
                mBarcodeManager.stopDecode();
                releaseListeners();

                // Ripristina stato popup notifica
                DisplayNotification dn = new DisplayNotification(mBarcodeManager);
                // Restores the popup state that claim saved before disabling it.
                dn.enable.set(previousNotification);
                dn.store(mBarcodeManager, false);

                // The field is cleared whether or not the steps above succeeded, so a second
                // release is a no-op.
                mBarcodeManager = null;
                Log.d(TAG, "release() OK");
            }
        } catch (Exception e) {
            Log.e(TAG, "release() error: " + e.getMessage());
            mBarcodeManager = null;
        }
    }

    @Override
    public void destroy() {
        release(); // mantiene lifecycle coerente
        Log.d(TAG, "destroy()");
    }

    @Override
    public void setListener(BarcodeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScanTimeout() {
        ignoreStop = true;
        Log.d(TAG, "onScanTimeout");
    }

    // =====================================================
    // DATALOGIC CALLBACKS
    // =====================================================

    @Override
    public void onRead(DecodeResult decodeResult) {
        // The flag is set even when decodeResult is null, so a null read also hides the next stop
        // log.
        ignoreStop = true; // il prossimo stop non viene loggato

        if (decodeResult == null) return;

        String barcode = decodeResult.getText();
        Log.d(TAG, "onRead: " + barcode);

        // Null or empty text is dropped without telling the listener.
        if (barcode != null && !barcode.isEmpty() && listener != null) {
            new Handler(Looper.getMainLooper())
                    .post(() -> listener.onBarcodeRead(barcode));
        }
    }

    @Override
    public void onScanStarted() {
        Log.d(TAG, "onScanStarted");
    }

    @Override
    public void onScanStopped() {
        // Example: after a read, the following stop is silent and the flag goes back to false; a
        // later start and stop with no read then logs onScanStopped.
        if (!ignoreStop) {
            Log.d(TAG, "onScanStopped");
        } else {
            ignoreStop = false;
        }
    }

    private void registerListeners() {
        try {
            mBarcodeManager.addReadListener(this);
            mBarcodeManager.addStartListener(this);
            mBarcodeManager.addStopListener(this);
            mBarcodeManager.addTimeoutListener(this);
        } catch (Exception e) {
            Log.e(TAG, "registerListeners error: " + e.getMessage());
        }
    }

    private void releaseListeners() {
        try {
            mBarcodeManager.removeReadListener(this);
            mBarcodeManager.removeStartListener(this);
            mBarcodeManager.removeStopListener(this);
            mBarcodeManager.removeTimeoutListener(this);
        } catch (DecodeException e) {
            Log.e(TAG, "releaseListeners error: " + e.getMessage());
        }
    }

    // =====================================================
    // TRIGGER CONTROL (scan button / side trigger)
    // =====================================================

    @Override
    public void startDecode() {
        // Datalogic gestisce decode automaticamente via hardware trigger
    }

    @Override
    public void stopDecode() {
        // Datalogic non richiede stop manuale
    }

}
