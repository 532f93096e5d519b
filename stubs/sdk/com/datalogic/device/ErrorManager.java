// Stand-in for the Datalogic SDK (Datalogic scanner devices): compiles and runs the device branch, no real decoding.
package com.datalogic.device;

public class ErrorManager {
    /**
     * Ignored here; the Datalogic SDK turns its exceptions on or off.
     */
    public static void enableExceptions(boolean enable) {
    }
}
