// Stand-in for the Datalogic SDK (Datalogic scanner devices): compiles and runs the device branch, no real decoding.
package com.datalogic.decode.configuration;

import com.datalogic.decode.BarcodeManager;

public class ScannerProperties {
    public final Format format = new Format();

    public static class Format {
        public final TextProperty labelSuffix = new TextProperty();
    }

    public static class TextProperty {
        public void set(String value) {
        }
    }

    public static ScannerProperties edit(BarcodeManager manager) {
        return new ScannerProperties();
    }

    /**
     * Writes nothing to the scanner, unlike the Datalogic SDK.
     */
    public void store(BarcodeManager manager, boolean save) {
    }
}
