// Stand-in for the Zebra EMDK SDK (com.symbol.emdk, Zebra devices): compiles and runs the device branch, no real decoding.
package com.symbol.emdk;

import android.content.Context;

import com.symbol.emdk.barcode.BarcodeManager;

public class EMDKManager {

    public interface EMDKListener {
        void onOpened(EMDKManager manager);
        void onClosed();
    }

    public enum FEATURE_TYPE { BARCODE }

    public static EMDKResults getEMDKManager(Context context, EMDKListener listener) {
        // Calls onOpened at once; the EMDK does so asynchronously.
        listener.onOpened(new EMDKManager());
        return new EMDKResults();
    }

    public EMDKBase getInstance(FEATURE_TYPE type) {
        return new BarcodeManager();
    }

    public void release() {
    }
}
