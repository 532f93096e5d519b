// Stand-in for the V700 / Ranger Pro scanner SDK (com.zebra.zebrascanner): compiles and runs the device branch, no real decoding.
package com.zebra.zebrascanner;

public class ZebraScanner {

    public interface DecodeCallback {
        void onDecodeComplete(int type, int length, byte[] value, ZebraScanner scanner);
        void onEvent(int type, int value, byte[] payload, ZebraScanner scanner);
    }

    public int openScanner(int port) {
        return 0;
    }

    public int sdlApiSetNumParameter(int param, int value) {
        return 0;
    }

    /**
     * Keeps no callback, so no decode arrives, unlike the scanner SDK.
     */
    public void setDecodeCallback(DecodeCallback callback) {
    }

    public int sdlApiClose() {
        return 0;
    }

    public int sdlApiStopDecode() {
        return 0;
    }
}
