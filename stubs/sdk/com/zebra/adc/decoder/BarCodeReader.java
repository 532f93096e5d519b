// Stand-in for the Custom V710 / Ranger Pro scanner SDK (com.zebra.adc.decoder): compiles and runs the device branch, no real decoding.
package com.zebra.adc.decoder;

import android.content.Context;

public class BarCodeReader {

    public interface DecodeCallback {
        void onDecodeComplete(int symbology, int length, byte[] data, BarCodeReader reader)
                throws java.io.UnsupportedEncodingException;
        void onEvent(int event, int info, byte[] data, BarCodeReader reader);
    }

    public interface ErrorCallback {
        void onError(int error, BarCodeReader reader);
    }

    public static BarCodeReader open(int readerId, Context context) {
        return new BarCodeReader();
    }

    /**
     * Keeps no callback here, so no decode arrives; the real reader calls it on each decode.
     */
    public void setDecodeCallback(DecodeCallback callback) {
    }

    public void setErrorCallback(ErrorCallback callback) {
    }

    public int setParameter(int param, int value) {
        return 0;
    }

    public void startDecode() {
    }

    public void stopDecode() {
    }

    public void release() {
    }
}
