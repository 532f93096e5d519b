// Stand-in for the Zebra EMDK SDK (com.symbol.emdk, Zebra devices): compiles and runs the device branch, no real decoding.
package com.symbol.emdk.barcode;

import com.symbol.emdk.EMDKBase;

public class BarcodeManager extends EMDKBase {

    public enum DeviceIdentifier { DEFAULT }

    public Scanner getDevice(DeviceIdentifier identifier) {
        return new Scanner();
    }
}
