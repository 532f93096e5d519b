/*
 * Stores read-confirmation records in the "confermalettura" SQLite table, one per segnacollo, and
 * reports on them. A single instance is built on the first getInstance call and keeps that call's
 * context in a static field, which the other methods use. saveConfermaLettura builds its row with
 * getConfirmValues and then updates or inserts it. listRete, findSegnacolloCons, listRowdb and
 * getRecordsCount read the table, while delete, deleteSpeConfirmFalse and the two updateRete
 * methods change rows by segnacollo or rete. write_confermaLettura runs ThreadConfermaLettura and
 * blocks until that thread ends.
 */
package it.htg.ribalta.manager;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.htg.ribalta.db.DbUtils;
import it.htg.ribalta.db.HtgRbDbHelper;
import it.htg.ribalta.utils.DLog;
import it.htg.ribalta.utils.Utils;

public class ConfermaLetturaManager {

    private static final String TAG = "ConfermaLetturaManager";

    private static ConfermaLetturaManager instance = null;
    /**
     * Static and set only by the constructor, so the context passed to later getInstance calls is
     * ignored.
     */
    private static Context context;

    /**
     * Built directly instead of through HtgRbDbHelper.getInstance; only findSegnacolloCons reads
     * through it, and the other methods use the shared helper.
     */
    private HtgRbDbHelper helper;

    protected AlertDialog dialog = null;
    private String operationcode = "";
    private String istante = "";
    private String segnacollo = "";
    private String operatorcode = "";
    private String brdcodeint = "";
    private String peso = "";
    private String lunghezza = "";
    private String larghezza = "";
    private String altezza = "";
    private String anomalia = "";
    private String result = "";
    private String pmix = "";
    private String colloidentici = "";
    private String rete = "";

    private ConfermaLetturaManager(Context ctx) {
        context = ctx;
        helper = new HtgRbDbHelper(context);
    }

    /**
     * Synchronized so that two concurrent first calls cannot create two instances; the context of
     * the first call is the one kept.
     */
    public static synchronized ConfermaLetturaManager getInstance(Context c) {
        if (instance == null) {
            instance = new ConfermaLetturaManager(c);
        }
        return instance;
    }

    /**
     * Blocks the caller until the started thread has ended (a Thread notifies waiters on itself
     * when it terminates), so a thread that ends before the wait is not waited for. An
     * interruption ends the wait early and is only printed.
     */
    public void write_confermaLettura() {
        ThreadConfermaLettura confermaLetturaTx = new ThreadConfermaLettura(context);
        confermaLetturaTx.start();
        synchronized (confermaLetturaTx) {
            try {
                while (confermaLetturaTx.isAlive()) confermaLetturaTx.wait();

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false as soon as any row's rete reads "false" ignoring case, and true when none
     * does, including on an empty table. For example, rows "true" and "FALSE" give false. Any
     * query error also returns false, so a failure looks the same as a flagged row.
     */
    public boolean listRete() {
        HtgRbDbHelper h = HtgRbDbHelper.getInstance(context);
        SQLiteDatabase db = h.getReadableDatabase();
        Cursor c = null;
        try {
            String[] columns = new String[]{"rete"};
            c = db.query("confermalettura",
                    columns,
                    null,
                    null,
                    null,
                    null,
                    null);
            // Throws if the column is missing, and the catch turns that into false.
            int reteIndex = c.getColumnIndexOrThrow("rete");
            while (c.moveToNext()) {
                String reteValue = c.getString(reteIndex);
                if ("false".equalsIgnoreCase(reteValue)) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            DLog.e(TAG, "Errore dans listRete " + e.getMessage());
            return false;
        } finally {
            if (c != null) c.close();
        }
    }

    /**
     * Column names match the parameter names. In operatorcode each double quote becomes a single
     * quote, so ab"c is stored as ab'c; the other values go in unchanged. A null operatorcode
     * throws here, and saveConfermaLettura's catch logs it.
     */
    private ContentValues getConfirmValues(String operationcode, String istante, String segnacollo, String operatorcode,
                                           String brdcodeint, String peso, String lunghezza,
                                           String larghezza, String altezza, String anomalia, String result, String pmix,
                                           String colloidentici, String rete) {
        ContentValues values = new ContentValues();
        values.put("operationcode", operationcode);
        values.put("istante", istante);
        values.put("segnacollo", segnacollo);
        operatorcode = operatorcode.replace("\"", "'");
        values.put("operatorcode", operatorcode);
        values.put("brdcodeint", brdcodeint);
        values.put("peso", peso);
        values.put("lunghezza", lunghezza);
        values.put("larghezza", larghezza);
        values.put("altezza", altezza);
        values.put("anomalia", anomalia);
        values.put("result", result);
        values.put("pmix", pmix);
        values.put("colloidentici", colloidentici);
        values.put("rete", rete);
        return values;
    }

    public void saveConfermaLettura(String operationcode,
                                    String istante, String segnacollo, String operatorcode,
                                    String brdcodeint, String peso, String lunghezza,
                                    String larghezza, String altezza, String anomalia, String result,
                                    String pmix, String colloidentici, String rete) {

        // Every field plus the device id is logged before the database is touched, so the attempt
        // is recorded even when the write fails.
        Utils.logError(context, " - ConfermaLetturaManager: metodo saveConfermaLettura - "
                + " codice operazione: " + operationcode
                + " - istante: " + istante
                + " - IMEI/UUID: " + Utils.getDeviceId(context)
                + " - segnacollo: " + segnacollo
                + " - codice operatore: " + operatorcode
                + " - codice interno brd: " + brdcodeint
                + " - peso: " + peso
                + "  - lunghezza: " + lunghezza
                + " - larghezza: " + larghezza
                + " - altezza: " + altezza
                + " - anomalia: " + anomalia
                + " - result: " + result
                + " - pmix: " + pmix
                + " - colloidentici: " + colloidentici
                + " - rete: " + rete);

        HtgRbDbHelper h = HtgRbDbHelper.getInstance(context);
        SQLiteDatabase db = null;
        Cursor c = null;

        try {
            db = h.getWritableDatabase();
            // Only pmix is turned from null into an empty string; the other nulls reach
            // ContentValues as they are.
            if (pmix == null) {
                pmix = "";
            }

            ContentValues values = getConfirmValues(operationcode, istante, segnacollo, operatorcode, brdcodeint, peso, lunghezza,
                    larghezza, altezza, anomalia, result, pmix, colloidentici, rete);
            String[] whereArgs = new String[]{segnacollo};
            String[] columns = new String[]{"*"};
            // This query chooses the write. If at least one row has this segnacollo, every such
            // row is overwritten; otherwise a new row is inserted. Saving the same parcel twice
            // therefore replaces its row instead of adding a second one.
            c = db.query("confermalettura",
                    columns,
                    "segnacollo=?",
                    whereArgs,
                    null,
                    null,
                    null);
            long ris = 0;
            if (c.getCount() > 0) {
                ris = db.update("confermalettura",
                        values,
                        "segnacollo=?",
                        whereArgs);
            } else {
                ris = db.insert("confermalettura",
                        null,
                        values);
            }
            // ris is the number of rows updated, or the new row id (-1 when the insert fails); it
            // is only logged.
            DLog.d(TAG, "saveConfermaLetturaResponse " + ris);
        } catch (Exception e) {
            // Errors are logged together with the segnacollo and swallowed, so the caller gets no
            // signal of failure.
            Utils.logError(context, " - ConfermaLetturaManager: errore saveConfermaLetturaResponse segnacollo: "
                    + segnacollo + ": " + e.getMessage());
        } finally {
            if (c != null && !c.isClosed()) c.close();
        }
    }

    /**
     * updateRete and updateReteRiavvio both delegate to DbUtils.updateRete on this table. They
     * differ only in the column name passed, "segnacollo" here and "rete" below, and they return
     * whatever DbUtils returns.
     */
    public int updateRete(String rete) {
        return DbUtils.updateRete(context, "confermalettura", "segnacollo", rete);
    }

    public int updateReteRiavvio(String rete) {
        return DbUtils.updateRete(context, "confermalettura", "rete", rete);
    }

    public long getRecordsCount() {
        // DbUtils receives listRowdb as a callback; when, or whether, it runs during the count is
        // decided by DbUtils.
        return DbUtils.getRecordsCount(context, "confermalettura", new Runnable() {
            @Override
            public void run() {
                listRowdb();
            }
        });
    }
    /**
     * Reads the fourteen stored columns and hands them to DbUtils.listTableRows with a log prefix;
     * errors are logged through DbUtils.logError instead of being thrown.
     */
    public void listRowdb() {
        HtgRbDbHelper h = HtgRbDbHelper.getInstance(context);
        try {
            SQLiteDatabase db = h.getReadableDatabase();
            String[] columns = new String[]{"operationcode", "istante", "segnacollo",
                    "operatorcode", "brdcodeint",
                    "peso", "lunghezza", "larghezza", "altezza",
                    "anomalia", "result", "pmix", "colloidentici", "rete"
            };
            DbUtils.listTableRows(context, db, "confermalettura", columns, " - ConfermaLetturaManager: metodo listRowdb");
        } catch (Exception e) {
            DbUtils.logError(context, " - ConfermaLetturaManager: metodo listRowdb - Errore: " + e.getMessage());
        }
    }

    /**
     * Returns how many rows carry this segnacollo, or 0 when none do.
     */
    public long findSegnacolloCons(String segnacollo) {
        long ris = 0;
        SQLiteDatabase db2 = helper.getWritableDatabase();
        String[] whereArgs = new String[]{segnacollo};
        String[] columns = new String[]{"*"};
        Cursor c = db2.query("confermalettura",
                columns,
                "segnacollo=?",
                whereArgs,
                null,
                null,
                null);
        ris = c.getCount();
        c.close();
        return ris;
    }

    /**
     * Reaches the shared helper through the context parameter, not the static field. Returns the
     * number of rows removed for segnacollo id, and 0 when the database is closed or the delete
     * throws; both cases are logged.
     */
    public int delete(Context context, String id) {
        String whereClause = "segnacollo= ?";
        String[] whereArgs = new String[]{id};
        int result = 0;
        try {

            SQLiteDatabase db = HtgRbDbHelper.getInstance(context).getWritableDatabase();
            if (db == null || !db.isOpen()) {
                Utils.logError(context, " - ConfermaLetturaManager: metodo Delete database non disponibile");
            } else {
                result = db.delete("confermalettura", whereClause, whereArgs);
            }

        } catch (Exception e) {
            Utils.logError(context, " - ConfermaLetturaManager: metodo Delete errore durante la cancellazione: " + e.getMessage());
        }
        return result;

    }

    /**
     * Follows the same flow as delete but removes every row whose rete equals the given value.
     * SQLite compares text case-sensitively here, so passing "false" removes rows stored as
     * "false" but not "FALSE", which listRete would still report.
     */
    public int deleteSpeConfirmFalse(Context context, String rete) {
        String whereClause = "rete= ?";
        String[] whereArgs = new String[]{rete};
        int result = 0;
        try {
            SQLiteDatabase db = HtgRbDbHelper.getInstance(context).getWritableDatabase();
            if (db == null || !db.isOpen()) {
                Utils.logError(context, " - ConfermaLetturaManager: metodo Delete database non disponibile");
            } else {
                result = db.delete("confermalettura", whereClause, whereArgs);
            }
        } catch (Exception e) {
            Utils.logError(context, " - ConfermaLetturaManager: metodo Delete errore durante la cancellazione: " + e.getMessage());
        }
        return result;
    }

    public String getOperationcode() {
        return this.operationcode;
    }

    public String getIstante() {
        return this.istante;
    }

    public String getSegnacollo() {
        return this.segnacollo;
    }

    public String getOperatorcode() {
        return this.operatorcode;
    }

    public String getBrdcodeint() {
        return this.brdcodeint;
    }

    public String getPeso() {
        return this.peso;
    }

    public String getLunghezza() {
        return this.lunghezza;
    }

    public String getLarghezza() {
        return this.larghezza;
    }

    public String getAltezza() {
        return this.altezza;
    }

    public String getResult() {
        return this.result;
    }

    public String getPmix() {
        return this.pmix;
    }

    public String getColloidentici() {
        return this.colloidentici;
    }

    public String getRete() {
        return rete;
    }

    /**
     * Reports the instance's in-memory fields, not any database row.
     */
    @Override
    public String toString() {
        return "ConfermaLetturaManager{" +
                "operationcode=\'" + operationcode + "\'" +
                ", istante=\'" + istante + "\'" +
                ", segnacollo=\'" + segnacollo + "\'" +
                ", operatorcode=\'" + operatorcode + "\'" +
                ", brdcodeint=\'" + brdcodeint + "\'" +
                ", peso=\'" + peso + "\'" +
                ", lunghezza=\'" + lunghezza + "\'" +
                ", larghezza=\'" + larghezza + "\'" +
                ", altezza=\'" + altezza + "\'" +
                ", anomalia=\'" + anomalia + "\'" +
                ", result=\'" + result + "\'" +
                ", pmix=\'" + pmix + "\'" +
                ", colloidentici=\'" + colloidentici + '\'' +
                ", rete=\'" + rete + '\'' +
                '}';
    }
}
