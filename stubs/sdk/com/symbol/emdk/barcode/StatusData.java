// Stand-in for the Zebra EMDK SDK (com.symbol.emdk, Zebra devices): compiles and runs the device branch, no real decoding.
package com.symbol.emdk.barcode;

public class StatusData {

    public enum ScannerStates { IDLE }

    private final ScannerStates state;

    public StatusData(ScannerStates state) {
        this.state = state;
    }

    public ScannerStates getState() {
        return state;
    }
}
