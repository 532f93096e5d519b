// Stand-in for the Datalogic SDK (Datalogic scanner devices): compiles and runs the device branch, no real decoding.
package com.datalogic.decode;

public class BarcodeManager {

    public void stopDecode() {
    }

    /**
     * Registers nothing here, so onRead never fires, unlike the Datalogic SDK.
     */
    public void addReadListener(ReadListener listener) {
    }

    public void addStartListener(StartListener listener) {
    }

    public void addStopListener(StopListener listener) {
    }

    public void addTimeoutListener(TimeoutListener listener) {
    }

    public void removeReadListener(ReadListener listener) {
    }

    public void removeStartListener(StartListener listener) {
    }

    public void removeStopListener(StopListener listener) {
    }

    public void removeTimeoutListener(TimeoutListener listener) {
    }
}
