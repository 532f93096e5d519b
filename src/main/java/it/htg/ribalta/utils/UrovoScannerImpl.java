/*
 * Connects a Urovo device scanner to ScannerInterface through broadcasts. initialize opens one
 * ScanManager shared by all instances and configures it on a background thread, which publishes
 * the broadcast action in cachedAction when done. claim registers a BroadcastReceiver for that
 * action, waiting for the configuration if needed, and release unregisters it. The receiver,
 * context and registration flag are static, so only one receiver is live at a time across
 * instances. Barcodes are read from the string extra or, failing that, a byte-array extra, then
 * normalized and passed to the listener captured at registration.
 */
package it.htg.ribalta.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.ScanManager;
import android.device.scanner.configuration.PropertyID;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import it.htg.ribalta.scanner.ScannerInterface;

import java.lang.reflect.Field;

public class UrovoScannerImpl implements ScannerInterface {

    private static final String TAG = "UrovoScannerImpl";

    /**
     * Static so the opened scanner and its configuration survive across activities; initialize
     * configures it only while this is null.
     */
    private static ScanManager sharedScanManager;
    private static BroadcastReceiver currentReceiver;
    private static boolean registered = false;
    private static Context currentContext;
    private static String cachedAction = null;

    private BarcodeListener listener;
    /** From claim to release: a registration delayed past release must not happen. */
    private boolean claimed = false;
    /**
     * Replaces each U+FFFD with U+001D, the GS control character; null stays null so the caller's
     * empty check still applies.
     */
    private String normalizeBarcode(String raw) {
        if (raw == null) return null;
        return raw.replace("\ufffd", "\u001D");
    }
    @Override
    public void initialize(Activity activity) {
        currentContext = activity.getApplicationContext();
        try {
            if (sharedScanManager == null) {
                sharedScanManager = new ScanManager();
                // The scanner is opened only when its state reports it closed, so an already open
                // scanner is not reopened.
                boolean state = sharedScanManager.getScannerState();
                if (!state) sharedScanManager.openScanner();
                sharedScanManager.enableAllSymbologies(true);

                // Configuration runs off the calling thread; cachedAction is set only at the end
                // of the success path or in the fallback, and claim polls it to learn that setup
                // is done.
                new Thread(() -> {
                    try {
                        // 1. Broadcast mode
                        int outputMode = sharedScanManager.getOutputMode();
                        if (outputMode != 0)
                            sharedScanManager.switchOutputMode(0);

                        // 2. Parametri del broadcast: action, tag del dato, tag del tipo
                        int[] symIds = {200000, 200002, 200001};

                        String[] symVal = {
                                "android.intent.ACTION_DECODE_DATA",
                                "barcode_string",
                                "barcodeType"
                        };
                        // The three values pair by position with symIds, so both arrays must keep
                        // the same order and length.
                        sharedScanManager.setParameterString(symIds, symVal);

                        int[] intIds = {70000, 12, 2597, 2598};
                        int[] intVals = {0, 1, 1, 200};
                        sharedScanManager.setParameterInts(intIds, intVals);

                        cachedAction = "android.intent.ACTION_DECODE_DATA";
                        Log.d("UrovoScanner", "initialize OK — action: " + cachedAction);

                    } catch (Exception e) {
                        // If configuration fails partway, the action already stored under key
                        // 200000 is read back, and the default action is used when it is missing
                        // or blank.
                        try {
                            int[] keyIds = {200000};
                            String[] values = sharedScanManager.getParameterString(keyIds);
                            if (values != null && values.length > 0 && values[0] != null && !values[0].isEmpty())
                                cachedAction = values[0];
                            else
                                cachedAction = "android.intent.ACTION_DECODE_DATA";
                        } catch (Exception e2) {
                            cachedAction = "android.intent.ACTION_DECODE_DATA";
                        }
                        Log.e("UrovoScanner", "config error, fallback action: " + cachedAction);
                    }
                    // Elenco dei campi di PropertyID nel log
                    try {
                        Field[] fields = PropertyID.class.getDeclaredFields();
                        StringBuilder sb = new StringBuilder("PropertyID fields:\n");
                        for (Field f : fields) {
                            try { sb.append(f.getName()).append(" = ").append(f.get(null)).append("\n"); }
                            catch (Exception ignored) {}
                        }
                        // Log spezzato in blocchi da 500 caratteri
                        String content = sb.toString();
                        // The dump is logged in 500-character parts so each log call stays short;
                        // content of 1201 characters gives PART0, PART1 and PART2.
                        int chunkSize = 500;
                        for (int i = 0; i < content.length(); i += chunkSize) {
                            Log.d("PropertyID", "PART" + (i/chunkSize) + ": " +
                                    content.substring(i, Math.min(i + chunkSize, content.length())));
                        }
                    } catch (Exception e) {
                        Log.e("PropertyID", "error: " + e.getMessage());
                    }
                }).start();
            }
            Log.v("UrovoScanner", "initialize chiamato");
        } catch (Exception e) {
            Log.e("UrovoScanner", "initialize error: " + e.getMessage());
            // Leaving the field null lets the next initialize retry from scratch.
            sharedScanManager = null;
        }
    }

    @Override
    public void claim() {
        // Unregistering first keeps a repeated claim from leaving two receivers registered.
        unregisterReceiver();
        claimed = true;

        if (cachedAction != null) {
            registerReceiverWithAction(cachedAction);
        } else {
            // Attende la configurazione avviata in initialize (max 10 tentativi da 500 ms)
            new Thread(() -> {
                // Polls up to 10 times at 500 ms, about 5 s, then uses the default action even if
                // configuration has not finished.
                int attempts = 10;
                while (cachedAction == null && attempts-- > 0) {
                    try { Thread.sleep(500); } catch (Exception ignored) {}
                }
                String action = cachedAction != null ? cachedAction : "android.intent.ACTION_DECODE_DATA";
                new Handler(Looper.getMainLooper()).post(() -> {
                    // Registration runs on the main thread and is skipped if release came during
                    // the wait, since release sets claimed to false.
                    if (claimed) registerReceiverWithAction(action);
                });
            }).start();
        }
    }

    private void registerReceiverWithAction(String action) {
        if (sharedScanManager == null || currentContext == null) return;

        // The listener is captured now, so setListener must be called before claim; a later change
        // reaches the receiver only after the next claim.
        BarcodeListener currentListener = listener;

        currentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String barcode = intent.getStringExtra("barcode_string");

                if (barcode != null) {
                    StringBuilder hex = new StringBuilder("UrovoHEX: ");
                    for (char c : barcode.toCharArray())
                        hex.append(String.format("[%02X]", (int) c));

                    // Log spezzato in blocchi da 200 caratteri
                    String hexStr = hex.toString();
                    int chunkSize = 200;
                    for (int i = 0; i < hexStr.length(); i += chunkSize) {
                        Log.d("UrovoScanner", "PART" + (i/chunkSize) + ": " +
                                hexStr.substring(i, Math.min(i + chunkSize, hexStr.length())));
                    }

                    Log.d("UrovoScanner", hex.toString());
                }
                // Fallback via byte[] quando manca la stringa
                String descrambled = null;
                if (barcode == null || barcode.isEmpty()) {
                    // Fallback example: a length of 20 with a 12-byte array reads only 12 bytes;
                    // ISO-8859-1 maps each byte to one char, and the default charset is used only
                    // if that decoding throws.
                    byte[] rawBytes = intent.getByteArrayExtra("barcode");
                    int len = intent.getIntExtra("length", 0);
                    if (rawBytes != null && len > 0) {
                        len = Math.min(len, rawBytes.length);
                        try {
                            descrambled = new String(rawBytes, 0, len, "ISO-8859-1");
                        } catch (Exception e) {
                            descrambled = new String(rawBytes, 0, len);
                        }
                    }
                }
                String result = (barcode != null && !barcode.isEmpty()) ? barcode : descrambled;
                result = normalizeBarcode(result);
                // Empty results are dropped, so the listener never receives an empty string.
                if (result == null || result.isEmpty()) return;
                if (currentListener != null) currentListener.onBarcodeRead(result);
            }
        };

        IntentFilter filter = new IntentFilter(action);
        // From Android 13 a receiver for non-system broadcasts must state whether it is exported;
        // exported lets broadcasts sent from outside this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            currentContext.registerReceiver(currentReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            currentContext.registerReceiver(currentReceiver, filter);
        }
        registered = true;
    }

    @Override
    public void destroy() {
        // sharedScanManager conservato tra le activity
    }

    @Override
    public void release() {
        claimed = false;
        unregisterReceiver();
    }

    @Override
    public void setListener(BarcodeListener listener) {
        this.listener = listener;
    }

    @Override public void startDecode() {}
    @Override public void stopDecode()  {}

    private void unregisterReceiver() {
        if (registered && currentReceiver != null && currentContext != null) {
            // Exceptions from unregistering, such as for a receiver already removed, are ignored;
            // the flags are reset either way.
            try { currentContext.unregisterReceiver(currentReceiver); } catch (Exception ignored) {}
            registered = false;
            currentReceiver = null;
        }
    }
}
