// Stand-in for the Zebra EMDK SDK (com.symbol.emdk, Zebra devices): compiles and runs the device branch, no real decoding.
package com.symbol.emdk.barcode;

public class Scanner {

    public enum TriggerType { HARD }

    public interface DataListener {
        void onData(ScanDataCollection scanDataCollection);
    }

    public interface StatusListener {
        void onStatus(StatusData statusData);
    }

    public TriggerType triggerType;

    /**
     * Keeps no listener, so onData never fires, unlike the EMDK's Scanner.
     */
    public void addDataListener(DataListener listener) {
    }

    public void addStatusListener(StatusListener listener) {
    }

    public void removeDataListener(DataListener listener) {
    }

    public void removeStatusListener(StatusListener listener) {
    }

    public void enable() throws ScannerException {
    }

    public void disable() throws ScannerException {
    }

    public void read() throws ScannerException {
    }

    public void cancelRead() throws ScannerException {
    }
}
