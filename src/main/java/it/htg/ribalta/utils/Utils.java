/*
 * Collects static helpers shared across the app: date and time strings in fixed formats, the
 * device id, the network check, flag and number parsing, toasts and a daily log file. Logging runs
 * from logError to appendLog, which serializes file writes on one lock, and optionally into
 * LogBufferManager for upload. The only state kept is the stored fallback device id.
 */
package it.htg.ribalta.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.Toast;

import it.htg.ribalta.BuildConfig;
import it.htg.ribalta.Constants;
import it.htg.ribalta.R;
import it.htg.ribalta.interfaces.OnChecksListener;
import it.htg.ribalta.manager.LogBufferManager;
import it.htg.ribalta.manager.NetworkManager;
import it.htg.ribalta.manager.SettingsManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Static helpers used by the whole app: dates, device id, the daily log file, toasts and small
 * parsing utilities.
 */
public class Utils {

    private static final String TAG = "Utils";

    /**
     * Log lines come from the UI thread and from the FTP threads: one writer at a time.
     */
    private static final Object LOG_LOCK = new Object();

    /**
     * The device id is at most this long (LetturaColliActivity pads it to 17 in the PLM record).
     */
    private static final int DEVICE_ID_MAX = 17;
    private static final String PREF_DEVICE_ID = "device_id";

    /**
     * A new SimpleDateFormat is made on every call, since one instance cannot be shared between
     * threads; times use the device's default time zone.
     */
    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.ITALY).format(date);
    }

    /**
     * Data e ora leggibili, prefisso delle righe di log e dei messaggi del server.
     */
    public static String getCurrentTimestamp() {
        return format("dd/MM/yyyy HH:mm:ss", new Date());
    }

    /**
     * dd/MM/yyyy: UscitaDateHubActivity toglie le "/" e confronta con una data ddMMyyyy.
     */
    public static String getTodayDate() {
        return format("dd/MM/yyyy", new Date());
    }

    /**
     * ddMMyyyy: nome del file di log del giorno e data_odierna dei colli.
     */
    public static String getTodayDateLog() {
        return format("ddMMyyyy", new Date());
    }

    /**
     * Istante della lettura: i primi 8 caratteri sono la data ddMMyyyy.
     */
    public static String getColIst() {
        // Fourteen digits, 8 for the date and 6 for the time; at 09:05:03 the last six are 090503.
        return format("ddMMyyyyHHmmss", new Date());
    }

    public static String getCurrentTime() {
        return format("HHmmss", new Date());
    }

    /**
     * Suffisso dei nomi delle foto: solo cifre, con i millisecondi perché due foto dello stesso
     * collo non abbiano lo stesso nome.
     */
    public static String getDatalinea() {
        // 17 digits: 4 for the year, 10 for month through second, and 3 for milliseconds.
        return format("yyyyMMddHHmmssSSS", new Date());
    }

    /**
     * Oggi se è un giorno feriale, altrimenti l'ultimo venerdì, nel formato di getTodayDate.
     */
    public static String getLastWorkingDay() {
        Calendar cal = Calendar.getInstance();
        // Saturday steps back once to Friday and Sunday steps back twice; the device's default
        // time zone decides which day it is.
        while (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
                || cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            cal.add(Calendar.DAY_OF_MONTH, -1);
        }
        return format("dd/MM/yyyy", cal.getTime());
    }

    /**
     * File delle letture: caricato come .TMP e rinominato .TXT sul server da FtpUploader.
     */
    public static String getFileName(String prefix) {
        // Fixed-width stamps with the most significant part first make names sort by creation
        // time; two calls with the same prefix in one millisecond give the same name.
        return prefix + format("yyyyMMddHHmmssSSS", new Date()) + Constants.FILE_EXTENSION_TMP;
    }

    public static String getFileNameCsv(String prefix) {
        return prefix + format("yyyyMMddHHmmssSSS", new Date()) + Constants.FILE_EXTENSION_CSV;
    }

    /**
     * filesDir/type, creata se manca: le stesse cartelle che FtpSessionBuffer scandisce.
     */
    public static File getFilesFolder(Context ctx, String type) {
        File folder = new File(ctx.getFilesDir(), type);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    /**
     * La matricola del dispositivo: ANDROID_ID, oppure un id generato una volta e salvato.
     * Mai null, al massimo 17 caratteri.
     */
    public static String getDeviceId(Context ctx) {
        String id = null;
        try {
            // A failing lookup is logged and treated the same as a missing id.
            id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            DLog.e(TAG, "getDeviceId " + e.getMessage());
        }
        if (id == null || id.trim().isEmpty()) {
            SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREF_RIBALTA, Context.MODE_PRIVATE);
            id = prefs.getString(PREF_DEVICE_ID, null);
            if (id == null) {
                // A UUID's 32 hex digits are cut to 16 and saved at once, so later calls, even
                // after a restart, return the same value until the app data is cleared.
                id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                prefs.edit().putString(PREF_DEVICE_ID, id).apply();
            }
        }
        // Locale.ROOT keeps the case change independent of the device language; a 20-character id
        // would be cut to its first 17.
        id = id.trim().toUpperCase(Locale.ROOT);
        return id.length() > DEVICE_ID_MAX ? id.substring(0, DEVICE_ID_MAX) : id;
    }

    public static String VersionName(Context ctx) {
        try {
            String name = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            if (name != null && !name.isEmpty()) {
                return name;
            }
        } catch (Exception e) {
            DLog.e(TAG, "VersionName " + e.getMessage());
        }
        // Used when the package manager fails or reports no name.
        return BuildConfig.VERSION_NAME;
    }

    /**
     * True quando PIN, configurazione e nome dispositivo salvati sono tutti presenti.
     */
    public static boolean checkPin(String pin, String cfgId, String deviceName) {
        // A whitespace-only value counts as missing, so a PIN of spaces gives false.
        return !isEmpty(pin) && !isEmpty(cfgId) && !isEmpty(deviceName);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * Controlli prima del login: la rete. Senza rete il dialog costruito qui (non mostrato) va al
     * listener, che lo mostra.
     */
    public static void performChecks(Activity act, OnChecksListener listener) {
        // When online, the listener runs at once and no dialog is built.
        if (NetworkManager.getInstance(act).isOnline()) {
            listener.onChecksOK();
            return;
        }
        // The dialog is not cancelable, so Back cannot dismiss it: the user either opens settings
        // or closes this activity.
        AlertDialog dialog = new AlertDialog.Builder(act)
                .setTitle(R.string.attention)
                .setMessage(R.string.login_network_error)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .setPositiveButton(R.string.settings, (d, which) -> startNetworkSettings(act))
                .setNegativeButton(R.string.ok, (d, which) -> act.finish())
                .create();
        listener.onChecksKO(dialog, OnChecksListener.KO_NETWORK);
    }

    /**
     * Apre le impostazioni di rete; chiamata anche con il context dell'applicazione.
     */
    public static void startNetworkSettings(Context ctx) {
        try {
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            // NEW_TASK is needed when ctx is not an Activity, such as the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } catch (Exception e) {
            logError(ctx, " - Utils: metodo startNetworkSettings errore: " + e.getMessage());
        }
    }

    /**
     * Flag ricevuti dal server: true per "true", "1", "si", "s", "y", "yes" (maiuscole o minuscole).
     */
    public static boolean parseBool(String s) {
        if (s == null) {
            return false;
        }
        // The value is trimmed and lowercased first, so " SI " and "Yes" are true; "no", "0", ""
        // and anything else are false.
        String v = s.trim().toLowerCase(Locale.ROOT);
        return v.equals("true") || v.equals("1") || v.equals("si") || v.equals("s")
                || v.equals("y") || v.equals("yes");
    }

    public static int safeParseInt(String s, int def) {
        if (s == null) {
            return def;
        }
        try {
            // The value is trimmed first, so " 21 " gives 21; "", "abc" or a value beyond the int
            // range give def.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * def quando v è null o vuoto.
     */
    public static String getValueOrDefault(String v, String def) {
        // A non-blank v is returned untrimmed, spaces included.
        return isEmpty(v) ? def : v;
    }

    /**
     * Toast con lo sfondo del colore dato (già risolto, non un id di risorsa). Chiamabile anche da
     * un thread in background.
     */
    public static void showCustomToast(Context ctx, String msg, int color) {
        Runnable show = () -> {
            try {
                TextView text = new TextView(ctx);
                text.setText(msg);
                text.setTextColor(Color.WHITE);
                text.setBackgroundColor(color);
                // 12 dp converted to pixels: with a density of 2.0 the padding is 24 px.
                int pad = (int) (12 * ctx.getResources().getDisplayMetrics().density);
                text.setPadding(pad, pad, pad, pad);
                Toast toast = new Toast(ctx.getApplicationContext());
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(text);
                toast.show();
            } catch (Exception e) {
                DLog.e(TAG, "showCustomToast " + e.getMessage());
            }
        };
        // Views and toasts must be built on the main thread; from any other thread the work is
        // posted there, so the toast appears later and its errors are logged there instead of
        // being thrown to the caller.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    /**
     * Aggiunge una riga con data e ora al log del giorno, logs/ddMMyyyy.LOG, e con chkurllog anche
     * al buffer che LogBufferManager invia a URLLOG. Non lancia mai.
     */
    public static void logError(Context ctx, String msg) {
        // The file line is written first; appendLog itself does nothing for a null ctx.
        appendLog(ctx, getCurrentTimestamp() + msg);
        if (ctx == null) {
            return;
        }
        try {
            SettingsManager sm = SettingsManager.getInstance(ctx);
            if (sm.getData().chkurllog) {
                // The buffered message has no timestamp prefix, unlike the file line.
                LogBufferManager.getInstance(ctx).insert(getDeviceId(ctx), sm.getDb(),
                        ctx.getString(R.string.app_name), "logError", sm.getCdpalm(), msg);
            }
        } catch (RuntimeException e) {
            // Failures go to DLog rather than to logError, so a failing buffer cannot call back
            // into this method.
            DLog.e(TAG, "logError " + e.getMessage());
        }
    }

    /**
     * Only the log file: LogBufferManager writes its own errors here, so they are not buffered again.
     */
    public static void logError(Context ctx, String tag, String msg) {
        // The tag is joined straight to msg: tag "X" and msg ": boom" give " - X: boom" after the
        // timestamp.
        appendLog(ctx, getCurrentTimestamp() + " - " + tag + msg);
    }

    /**
     * Aggiunge la riga così com'è al log del giorno.
     */
    public static void appendLog(Context ctx, String line) {
        if (ctx == null) {
            return;
        }
        // The lock is held across open, write and close, so lines from different threads never
        // interleave; it only orders writers within this process.
        synchronized (LOG_LOCK) {
            // FileWriter uses the platform default charset; the file is opened in append mode on
            // every call, and the date in the name starts a new file each day.
            try (Writer out = new FileWriter(new File(getFilesFolder(ctx, Constants.FILE_FOLDER_LOG),
                    getTodayDateLog() + Constants.FILE_EXTENSION_LOG), true)) {
                out.write(line);
                out.write("\n");
            } catch (IOException | RuntimeException e) {
                DLog.e(TAG, "appendLog " + e.getMessage());
            }
        }
    }
}
