/*
 * Drives an EMDK barcode scanner. initialize asks EMDK for its manager, which arrives later in
 * onOpened, where the default scanner is picked. claim registers this object as data and status
 * listener, enables the scanner and arms a read; release and destroy undo those steps in reverse.
 * A claim made before onOpened is remembered in claimPending and replayed once the scanner exists.
 * Each decoded barcode is posted to the listener on the main thread, and every return to IDLE arms
 * a new read, so the trigger keeps working after each scan.
 */
package it.htg.ribalta.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.symbol.emdk.EMDKManager;
import com.symbol.emdk.barcode.BarcodeManager;
import com.symbol.emdk.barcode.ScanDataCollection;
import com.symbol.emdk.barcode.Scanner;
import com.symbol.emdk.barcode.ScannerException;
import com.symbol.emdk.barcode.ScannerResults;
import com.symbol.emdk.barcode.StatusData;

import it.htg.ribalta.scanner.ScannerInterface;

/**
 * Zebra / Motorola Solutions scanner through EMDK. The hardware trigger is handled by EMDK
 * (TriggerType.HARD), so startDecode/stopDecode do nothing.
 */
public class ZebraScannerImpl implements ScannerInterface, EMDKManager.EMDKListener,
        Scanner.DataListener, Scanner.StatusListener {

    private static final String TAG = "ZebraScanner";

    private EMDKManager emdkManager;
    private Scanner scanner;
    private BarcodeListener listener;
    /**
     * Set by claim while the scanner is not yet available. release clears it, so a screen that
     * gave the scanner back before EMDK opened does not receive it afterwards.
     */
    private boolean claimPending = false;

    @Override
    public void initialize(Activity activity) {
        try {
            // The application context is used, so the manager is not tied to the Activity that
            // asked. The result comes back in onOpened, and never does if this call throws.
            EMDKManager.getEMDKManager(activity.getApplicationContext(), this);
        } catch (Exception e) {
            DLog.e(TAG, "initialize error: " + e.getMessage());
        }
    }

    @Override
    public void onOpened(EMDKManager manager) {
        emdkManager = manager;
        BarcodeManager barcodeManager = (BarcodeManager) manager.getInstance(EMDKManager.FEATURE_TYPE.BARCODE);
        scanner = barcodeManager.getDevice(BarcodeManager.DeviceIdentifier.DEFAULT);
        // Replays a claim that was requested before the manager opened, for example by a screen
        // that resumed during startup.
        if (claimPending) {
            claimPending = false;
            claim();
        }
    }

    @Override
    public void onClosed() {
        // Once the references are dropped, a later claim only sets claimPending until a new
        // onOpened arrives.
        emdkManager = null;
        scanner = null;
    }

    @Override
    public void claim() {
        if (scanner == null) {
            claimPending = true;
            return;
        }
        try {
            scanner.addDataListener(this);
            scanner.addStatusListener(this);
            // With HARD, EMDK starts decoding on the physical trigger; read() only arms the
            // scanner to wait for it.
            scanner.triggerType = Scanner.TriggerType.HARD;
            scanner.enable();
            scanner.read();
        } catch (ScannerException e) {
            DLog.e(TAG, "claim error: " + e.getMessage());
        }
    }

    @Override
    public void release() {
        claimPending = false;
        if (scanner == null) return;
        try {
            // The pending read is cancelled before the scanner is disabled. The listeners are
            // removed even if either call throws, so no data reaches a screen that has given up
            // the scanner.
            scanner.cancelRead();
            scanner.disable();
        } catch (ScannerException e) {
            DLog.e(TAG, "release error: " + e.getMessage());
        }
        scanner.removeDataListener(this);
        scanner.removeStatusListener(this);
    }

    @Override
    public void destroy() {
        // release runs first because it needs the scanner reference that the next line drops.
        release();
        scanner = null;
        if (emdkManager != null) {
            emdkManager.release();
            emdkManager = null;
        }
    }

    @Override
    public void setListener(BarcodeListener listener) {
        this.listener = listener;
    }

    @Override
    public void startDecode() {
    }

    @Override
    public void stopDecode() {
    }

    @Override
    public void onData(ScanDataCollection scanDataCollection) {
        // Null collections and any result other than SUCCESS are ignored without a word; the
        // listener's onFailure is never called from here.
        if (scanDataCollection == null || scanDataCollection.getResult() != ScannerResults.SUCCESS) return;
        for (ScanDataCollection.ScanData data : scanDataCollection.getScanData()) {
            String barcode = data.getData();
            // Null or empty strings are skipped, and so is everything when no listener is set.
            // Each remaining code in a multi-code collection gets its own post.
            if (barcode != null && !barcode.isEmpty() && listener != null) {
                // Posting to the main looper makes the listener run on the UI thread, whatever
                // thread EMDK calls onData on.
                new Handler(Looper.getMainLooper()).post(() -> listener.onBarcodeRead(barcode));
            }
        }
    }

    @Override
    public void onStatus(StatusData statusData) {
        // A fine lettura lo scanner torna IDLE: nuova read() per il prossimo trigger
        if (statusData.getState() == StatusData.ScannerStates.IDLE && scanner != null) {
            try {
                scanner.read();
            } catch (ScannerException e) {
                DLog.e(TAG, "read error: " + e.getMessage());
            }
        }
    }
}
