// Stand-in for the Datalogic SDK (Datalogic scanner devices): compiles and runs the device branch, no real decoding.
package com.datalogic.decode.configuration;

import com.datalogic.decode.BarcodeManager;

public class DisplayNotification {
    public final BooleanProperty enable = new BooleanProperty();

    public static class BooleanProperty {
        private boolean value;

        public boolean get() {
            return value;
        }

        public void set(boolean value) {
            this.value = value;
        }
    }

    public DisplayNotification(BarcodeManager manager) {
    }

    /**
     * Writes nothing to the scanner here, unlike the Datalogic SDK.
     */
    public void store(BarcodeManager manager, boolean save) {
    }
}
