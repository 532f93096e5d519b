/*
 * Drives a Zebra scanner through the ZebraScanner SDK for ScannerInterface. initialize creates the
 * SDK objects; claim opens the device, sets decoder parameters and registers this class for decode
 * callbacks; release closes the device once. Decoded bytes become a string that is posted to the
 * listener on the main thread. A failed open or a destroy nulls mZebraScanner, after which claim
 * and release return at once until initialize runs again.
 */
package it.htg.ribalta.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zebra.zebrascanner.ZebraScanner;
import com.zebra.zebrascanner.ZebraUtils;

import it.htg.ribalta.scanner.ScannerInterface;

public class RangerProScannerImpl implements ScannerInterface, ZebraScanner.DecodeCallback {

    private static final String TAG = "CustomScanner";

    private ZebraScanner mZebraScanner;
    private ZebraUtils mZebraUtils;
    private BarcodeListener listener;

    private static Context currentContext;
    /**
     * Static, so this flag is shared by every instance; claim and release both reset it to false.
     */
    private static boolean isDecoding = false;
    /**
     * Guards release against closing twice; claim reopens the scanner and clears it.
     */
    private boolean isClosed = false;

    @Override
    public void initialize(Activity activity) {
        currentContext = activity.getApplicationContext();
        mZebraScanner = new ZebraScanner();
        mZebraUtils   = new ZebraUtils();
        isClosed      = false;
        Log.d(TAG, "initialize OK");
    }

    @Override
    public void claim() {
        if (mZebraScanner == null) return;

        isDecoding = false;
        isClosed   = false;

        // 1. openScanner sulla porta 0, in alternativa sulla porta 2
        int ret = mZebraScanner.openScanner(0);

        if (ret != 0) ret = mZebraScanner.openScanner(2);

        if (ret != 0) {
            Log.e(TAG, "openScanner failed: " + ret);
            mZebraScanner = null;
            return;
        }

        // 2. Parametri del decoder
        mZebraScanner.sdlApiSetNumParameter(0x02FC, 5);

        mZebraScanner.sdlApiSetNumParameter(0x88, 3);

        // 3. Registra callback
        mZebraScanner.setDecodeCallback(this);

        Log.d(TAG, "claim() — scanner aperto OK con ret: " + ret);
    }

    @Override
    public void release() {
        if (mZebraScanner == null) return;
        if (isClosed) return; // già chiuso, non fare nulla

        try {
            isDecoding = false;
            int ret = mZebraScanner.sdlApiClose();
            isClosed = true;
            Log.d(TAG, "release() — sdlApiClose: " + ret);
        } catch (Exception e) {
            Log.e(TAG, "release() error: " + e.getMessage());
            // Set here too, so a close that failed is not attempted again until claim clears the
            // flag.
            isClosed = true;
        }
    }

    @Override
    public void destroy() {
        Log.d(TAG, "destroy()");
        release();
        mZebraScanner = null;
    }

    @Override
    public void setListener(BarcodeListener listener) {
        this.listener = listener;
    }


    @Override
    public void startDecode() {
    }

    @Override
    public void stopDecode() {
    }

    @Override
    public void onDecodeComplete(int type, int length, byte[] value, ZebraScanner zebraScanner) {

        // length = -3: esito ignorato, senza fermare la decodifica
        if (length == -3) return;

        // Only the first length bytes become the string, decoded with the platform default
        // charset; the Handler runs the listener on the main looper rather than on the callback's
        // thread.
        if (length > 0 && value != null) {
            String barcode = new String(value, 0, length);
            Log.d(TAG, "onDecodeComplete: " + barcode);
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(() ->
                        listener.onBarcodeRead(barcode));
            }
        } else if (length == -1) {
            Log.d(TAG, "decode cancelled");
        } else if (length == 0) {
            Log.d(TAG, "decode timeout");
        }

        // Every outcome except -3 ends here, including cancel and timeout.
        doStopDecode();
    }

    @Override
    public void onEvent(int type, int value, byte[] payload, ZebraScanner zebraScanner) {
    }

    /**
     * Stops only when a decode is marked as running and the scanner is still open, so calls after
     * release or destroy do nothing.
     */
    private void doStopDecode() {
        if (mZebraScanner != null && isDecoding && !isClosed) {
            mZebraScanner.sdlApiStopDecode();
            isDecoding = false;
        }
    }

}
