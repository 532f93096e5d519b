/*
 * Adapts a Honeywell AIDC barcode reader to ScannerInterface and forwards its read and failure
 * events to the app's BarcodeListener. AidcManager creates the reader asynchronously, so a claim
 * that arrives before the reader exists is held in claimPending and carried out when creation
 * finishes. release clears that pending claim. destroy closes the manager and drops the reader, so
 * initialize must run again before a later claim has any effect.
 */
package it.htg.ribalta.utils;

import android.app.Activity;

import com.honeywell.aidc.AidcManager;
import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.TriggerStateChangeEvent;

import it.htg.ribalta.scanner.ScannerInterface;

import java.util.HashMap;
import java.util.Map;

public class HoneywellScannerImpl implements ScannerInterface,
        BarcodeReader.BarcodeListener,
        BarcodeReader.TriggerListener {

    private AidcManager aidcManager;
    private BarcodeReader barcodeReader;
    private ScannerInterface.BarcodeListener listener;
    /**
     * Set when claim arrives before the AidcManager callback has produced a reader; that callback
     * consumes it once.
     */
    private boolean claimPending = false;

    @Override
    public void initialize(Activity activity) {
        // Creation is asynchronous, so barcodeReader stays null until this callback runs; claim
        // checks that null to decide whether to defer.
        AidcManager.create(activity, manager -> {
            aidcManager = manager;
            barcodeReader = manager.createBarcodeReader();

            if (claimPending) {
                claimPending = false;
                claimInternal();
            }
        });
    }

    @Override
    public void claim() {
        if (barcodeReader == null) {
            claimPending = true;
            return;
        }
        claimInternal();
    }

    /**
     * Listeners are attached and properties set before claim so that no event is missed; if any
     * step throws, the remaining steps, including claim, are skipped and the error is only logged.
     */
    private void claimInternal() {
        try {
            barcodeReader.addBarcodeListener(this);
            barcodeReader.setProperty("TRIG_CONTROL_MODE", "autoControl");
            barcodeReader.addTriggerListener(this);
            barcodeReader.setProperties(getDefaultProperties());
            barcodeReader.claim();
        } catch (Exception e) {
            DLog.e("HoneywellScanner", "claimInternal error: " + e.getMessage());
        }
    }

    @Override
    public void release() {
        // Clearing the flag stops a still-pending AidcManager callback from claiming after the app
        // has released.
        claimPending = false;
        if (barcodeReader != null) {
            try {
                barcodeReader.removeBarcodeListener(this);
                barcodeReader.removeTriggerListener(this);
                barcodeReader.release();
            } catch (Exception e) {
                DLog.e("HoneywellScanner", "release error: " + e.getMessage());
            }
        }
    }

    @Override
    public void destroy() {
        release();
        if (aidcManager != null) {
            aidcManager.close();
            aidcManager = null;
        }
        // With the reader null, a later claim only sets claimPending, which nothing acts on until
        // initialize runs again.
        barcodeReader = null;
    }

    @Override
    public void setListener(ScannerInterface.BarcodeListener listener) {
        this.listener = listener;
    }

    @Override
    public void startDecode() {
    }

    @Override
    public void stopDecode() {
    }

    @Override
    public void onBarcodeEvent(BarcodeReadEvent event) {
        DLog.d("HoneywellScanner", "onBarcodeEvent: " + event.getBarcodeData());
        if (listener != null) {
            listener.onBarcodeRead(event.getBarcodeData());
        }
    }

    @Override
    public void onFailureEvent(BarcodeFailureEvent event) {
        if (listener != null) {
            listener.onFailure();
        }
    }

    /**
     * The trigger state is passed unchanged to aim, light and decode, so pressing starts all three
     * and releasing stops them; errors here are ignored.
     */
    @Override
    public void onTriggerEvent(TriggerStateChangeEvent event) {
        if (barcodeReader == null) return;
        try {
            barcodeReader.aim(event.getState());
            barcodeReader.light(event.getState());
            barcodeReader.decode(event.getState());
        } catch (Exception ignored) {
        }
    }

    /**
     * Each key is a reader property switched on with true; the map is applied in claimInternal
     * after TRIG_CONTROL_MODE has been set.
     */
    private Map<String, Object> getDefaultProperties() {
        Map<String, Object> props = new HashMap<>();
        props.put("DEC_CODE128_ENABLED", true);
        props.put("DEC_GS1_128_ENABLED", true);
        props.put("DEC_QR_ENABLED", true);
        props.put("DEC_CODE39_ENABLED", true);
        props.put("DEC_DATAMATRIX_ENABLED", true);
        props.put("DEC_EAN13_ENABLED", true);
        props.put("DEC_EAN8_ENABLED", true);
        props.put("DEC_I25_ENABLED", true);
        props.put("DEC_WINDOW_MODE", true);
        return props;
    }
}
