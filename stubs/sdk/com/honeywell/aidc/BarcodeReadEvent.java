// Stand-in for the Honeywell AIDC SDK (Honeywell scanner devices): compiles and runs the device branch, no real decoding.
package com.honeywell.aidc;

public class BarcodeReadEvent {
    private final String barcodeData;

    public BarcodeReadEvent(String barcodeData) {
        this.barcodeData = barcodeData;
    }

    public String getBarcodeData() {
        return barcodeData;
    }
}
