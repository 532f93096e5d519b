// Stand-in for the Honeywell AIDC SDK (Honeywell scanner devices): compiles and runs the device branch, no real decoding.
package com.honeywell.aidc;

import java.util.Map;

public class BarcodeReader {

    public interface BarcodeListener {
        void onBarcodeEvent(BarcodeReadEvent event);
        void onFailureEvent(BarcodeFailureEvent event);
    }

    public interface TriggerListener {
        void onTriggerEvent(TriggerStateChangeEvent event);
    }

    /**
     * Keeps no listener, so no barcode or failure event ever arrives, unlike Honeywell's SDK.
     */
    public void addBarcodeListener(BarcodeListener listener) {
    }

    public void removeBarcodeListener(BarcodeListener listener) {
    }

    public void addTriggerListener(TriggerListener listener) {
    }

    public void removeTriggerListener(TriggerListener listener) {
    }

    public void setProperty(String key, String value) {
    }

    public void setProperties(Map<String, Object> properties) {
    }

    public void claim() {
    }

    public void release() {
    }

    public void aim(boolean on) {
    }

    public void light(boolean on) {
    }

    public void decode(boolean on) {
    }
}
