// Stand-in for the Honeywell AIDC SDK (Honeywell scanner devices): compiles and runs the device branch, no real decoding.
package com.honeywell.aidc;

import android.content.Context;

public class AidcManager {

    public interface CreatedCallback {
        void onCreated(AidcManager manager);
    }

    public static void create(Context context, CreatedCallback callback) {
        // Calls back inside create; Honeywell's SDK calls back asynchronously.
        callback.onCreated(new AidcManager());
    }

    public BarcodeReader createBarcodeReader() {
        return new BarcodeReader();
    }

    public void close() {
    }
}
