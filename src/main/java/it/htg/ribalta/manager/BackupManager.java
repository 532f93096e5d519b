/*
 * Static helpers that write, inspect and clean two local tables, packages and confermalettura,
 * each through its own manager singleton. runBackup writes each table only when its
 * SettingsManager flag is on. runBackupAsync runs runBackup on a worker thread and then posts an
 * optional callback to the main thread. trasmissioneOK combines each table's row count with
 * DbUtils.isReteListTrue to decide whether data is still pending. stampaDB and
 * controllo_cancella_RecordFalse use the same two flags to dump rows or delete rows by the rete
 * column. Each step traces through Utils.logError, prefixed with the caller's class name.
 */
package it.htg.ribalta.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import it.htg.ribalta.R;
import it.htg.ribalta.db.DbUtils;
import it.htg.ribalta.utils.Utils;

public class BackupManager {
    
    private static final String TAG = "BackupManager";

    /**
     * Esegue il backup dei dati
     */
    public static void runBackup(Context ctx, String nomeClasseChiamante) {
        // Packages are written before read confirmations, and each step runs only if its own flag
        // is set, so with both flags off only the start and end messages are produced.
        Log.d(TAG, "Inizio backup");
        // scrivo i packages
        if (SettingsManager.getInstance(ctx).isChkspuntacar()) {
            Log.d(TAG, "Scrittura dei packages");
            Utils.logError(ctx, nomeClasseChiamante + " BackupManager: metodo runBackup Scrittura dei packages");
            PackagesManager pm = PackagesManager.getInstance(ctx);
            pm.write_packages();
        }
        // scrivo la conferma lettura
        if (SettingsManager.getInstance().isChkattwsletcollo()) {
            Log.d(TAG, "Scrittura delle letture");
            Utils.logError(ctx, nomeClasseChiamante + " BackupManager: metodo runBackup Scrittura delle letture");
            ConfermaLetturaManager pm = ConfermaLetturaManager.getInstance(ctx);
            pm.write_confermaLettura();
        }
        Log.d(TAG, "Backup terminato");
        Utils.logError(ctx, nomeClasseChiamante + " BackupManager: metodo runBackup Backup terminato");
    }

    /**
     * Each call starts a new plain thread, so overlapping calls run their backups concurrently; if
     * runBackup throws, that thread ends and the callback is never posted.
     */
    public static void runBackupAsync(Context ctx, BackupCallback callback, String nomeClasseChiamante) {
        new Thread(() -> {
            // Esegui il backup in un thread separato
            runBackup(ctx, nomeClasseChiamante);
            // Se presente, notifica alla callback il completamento
            if (callback != null) {
                // A Handler bound to the main Looper moves the notification off the worker thread,
                // so onBackupComplete runs on the main thread; a null callback makes the call fire
                // and forget.
                new Handler(Looper.getMainLooper()).post(callback::onBackupComplete);
            }
        }).start();
    }

    /**
     * Completion hook for runBackupAsync, called on the main thread only after runBackup returns
     * normally.
     */
    public interface BackupCallback {
        void onBackupComplete();
    }

    /**
     * Verifica che non ci siano dati pendenti da trasmettere
     */
    public static boolean trasmissioneOK(Context ctx, String nomeClasseChiamante) {
        final String methodName = "trasmissioneOK";
        // Starts as true and is cleared by either table check. Both checks always run, so each
        // table with pending rows gets its own log line, and the result is true only when neither
        // check fires.
        boolean trasmissioneOK = true;
        // PACKAGES
        long packagesRecordCount = PackagesManager.getInstance(ctx).getRecordsCount();
        boolean reteFalse_1 = DbUtils.isReteListTrue(ctx, "packages");
        // A table with zero rows is never reported, whatever DbUtils.isReteListTrue returns for
        // it.
        if (packagesRecordCount > 0 && reteFalse_1) {
            trasmissioneOK = false;
            Utils.logError(ctx, nomeClasseChiamante + " BackupManager: metodo " + methodName + " Dati pendenti: PackagesManager (" + packagesRecordCount + ")");
        }
        // CONFERMA LETTURA
        long confermaLetturaCount = ConfermaLetturaManager.getInstance(ctx).getRecordsCount();
        boolean reteFalse_2 = !DbUtils.isReteListTrue(ctx, "confermalettura");
        if (confermaLetturaCount > 0 && reteFalse_2) {
            trasmissioneOK = false;
            Utils.logError(ctx, nomeClasseChiamante + " BackupManager: metodo " + methodName + " Dati pendenti: ConfermaLetturaManager (" + confermaLetturaCount + ")");
        }

        // The summary line is logged only on failure; a true result writes nothing here.
        if (!trasmissioneOK) {
            Utils.logError(ctx, nomeClasseChiamante + " BackupManager: metodo " + methodName + " " +
                    " - " + "trasmissioneOK: " + trasmissioneOK + " - Sono presenti dati nel database del terminale");
        }
        return trasmissioneOK;
    }

    /**
     * Metodo per stampare la tabella del database
     */
    public static void stampaDB(Context ctx, String nomeClasseChiamante) {
        // The header is always logged. Rows follow only for tables whose flag is on, so with both
        // flags off just the header appears.
        Utils.logError(ctx, nomeClasseChiamante + " BackupManager: metodo stampaDB - lettura dati presenti sul DB del dispositivo: ");
        //PACKAGES
        if (SettingsManager.getInstance(ctx).isChkspuntacar()) {
            PackagesManager.getInstance(ctx).listRowdb();
        }
        //ConfermaLettura
        if (SettingsManager.getInstance().isChkattwsletcollo()) {
            ConfermaLetturaManager.getInstance(ctx).listRowdb();
        }
    }

    /**
     * Cancella dalle tabelle PACKAGES e CONFERMA LETTURA i record con rete = false
     */
    public static void controllo_cancella_RecordFalse(Context ctx, String nomeClasseChiamante) {
        /* PACKAGES */
        if (SettingsManager.getInstance(ctx).isChkspuntacar()) {
            // Deletes every packages row whose rete column holds the text of the str_false
            // resource and returns how many rows went. A count of zero leaves the log untouched.
            int numRecordDeletedPACKAGES = DbUtils.deleteRowsByColumn(ctx, "packages",
                    "rete", ctx.getString(R.string.str_false), TAG);
            if (numRecordDeletedPACKAGES > 0) {
                Utils.logError(ctx, nomeClasseChiamante + " BackupManager: metodo controllo_cancella_RecordFalse: " +
                        "cancellati colli registrati prima del crash con rete = false, n record cancellati: " + numRecordDeletedPACKAGES);
            }
        }
        /* CONFERMA LETTURA */
        if (SettingsManager.getInstance().isChkattwsletcollo()) {
            // Same cleanup on confermalettura, with its own flag and count, so one table can be
            // cleaned while the other is skipped.
            int numRecordDeletedCONFERMALETTURA = DbUtils.deleteRowsByColumn(ctx, "confermalettura",
                    "rete", ctx.getString(R.string.str_false), TAG);
            if (numRecordDeletedCONFERMALETTURA > 0) {
                Utils.logError(ctx, nomeClasseChiamante + " BackupManager: metodo controllo_cancella_RecordFalse: " +
                        "cancellati colli registrati prima del crash con rete = false, n record cancellati: " + numRecordDeletedCONFERMALETTURA);
            }
        }
    }

}
