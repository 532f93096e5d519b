package it.htg.ribalta.manager;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import it.htg.ribalta.db.DbUtils;
import it.htg.ribalta.db.HtgRbDbHelper;
import it.htg.ribalta.utils.DLog;
import it.htg.ribalta.utils.Utils;

/**
 * Singleton over the "packages" table. Flags such as barcode_letto, conferma_l64 and rete are kept
 * as the strings "true"/"false", and every filter below compares them as exact text.
 */
public class PackagesManager {

    private static Context context;
    private static PackagesManager instance = null;
    private static final String TAG = PackagesManager.class.getSimpleName();
    protected AlertDialog dialog = null;

    /**
     * The Context goes into a static field, so every method, including those that open their own
     * HtgRbDbHelper, uses the one captured here.
     */
    private PackagesManager(final Context context) {
        PackagesManager.context = context;
        this.helper = new HtgRbDbHelper(context);

    }

    /**
     * Synchronized so that concurrent first calls build a single instance. The Context given on
     * later calls is ignored; the first one is kept for the life of the process.
     */
    public static synchronized PackagesManager getInstance(Context context) {
        if (instance == null) {
            instance = new PackagesManager(context);
        }
        return instance;
    }

    /**
     * These fields start as empty strings, and the getters below return them as they are held.
     */
    private HtgRbDbHelper helper = null;
    private String idcollo = "";
    private String statocollo = "";
    private String idspe = "";
    private String deviceid = "";
    private String tipo_lettura = "";
    private String barcode_letto = "";
    private String conferma_l64 = "";
    private String data_odierna = "";
    private String peso_collo_letto = "";
    private String peso_virtuale_letto = "";
    private String operatorcode = "";
    private String chk_collo = "";
    private String rete = "";

    /**
     * Blocks the caller until the ThreadPackages thread has ended: a Thread notifies waiters on
     * itself when it terminates, and a thread already ended is not waited for. An interrupt ends
     * the wait early; it is only printed and the caller carries on.
     */
    public void write_packages() {
        ThreadPackages threadPackages = new ThreadPackages(context);
        // start the thread
        threadPackages.start();
        // wait while thread is processing
        synchronized (threadPackages) {
            try {
                while (threadPackages.isAlive()) threadPackages.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * listRowdb is passed to DbUtils as a callback; when it runs is up to DbUtils.
     */
    public long getRecordsCount() {
        return DbUtils.getRecordsCount(context, "packages", () -> listRowdb());
    }

    /**
     * The column list must match the table. Any failure is logged through DbUtils and not
     * rethrown.
     */
    public void listRowdb() {
        HtgRbDbHelper dbHelper = new HtgRbDbHelper(context);
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String[] cols = {"idcollo", "statocollo", "idspe", "deviceid", "tipo_lettura", "barcode_letto", "conferma_l64", "data_odierna", "peso_collo_letto", "peso_virtuale_letto", "operatorcode", "chk_collo", "rete"};
            DbUtils.listTableRows(context, db, "packages", cols, " - PackagesManager: metodo listRowdb");
        } catch (Exception e) {
            DbUtils.logError(context, " - PackagesManager: metodo listRowdb - Errore: " + e.getMessage());
        }
    }

    /**
     * Keys are table column names. A null argument is stored as NULL, which later counts as 0 in
     * getSommaPesoTotale.
     */
    private ContentValues getPackagesValues(String idcollo, String statocollo, String idspe, String deviceid,
                                            String tipo_lettura, String barcode_letto, String conferma_l64,
                                            String data_odierna, String peso_collo_letto, String peso_virtuale_letto,
                                            String operatorcode, String chk_collo, String rete) {
        ContentValues values = new ContentValues();
        values.put("idcollo", idcollo);
        values.put("statocollo", statocollo);
        values.put("idspe", idspe);
        values.put("deviceid", deviceid);
        values.put("tipo_lettura", tipo_lettura);
        values.put("barcode_letto", barcode_letto);
        values.put("conferma_l64", conferma_l64);
        values.put("data_odierna", data_odierna);
        values.put("peso_collo_letto", peso_collo_letto);
        values.put("peso_virtuale_letto", peso_virtuale_letto);
        values.put("operatorcode", operatorcode);
        values.put("chk_collo", chk_collo);
        values.put("rete", rete);
        return values;
    }


    /**
     * This is an upsert keyed on idcollo + idspe. If any row matches the pair, every matching row
     * is overwritten with all thirteen values; otherwise one new row is inserted. A null idcollo
     * or idspe cannot be bound as a query argument, so the call throws, is caught and logged, and
     * nothing is saved.
     */
    public void savePackages(String idcollo, String statocollo, String idspe, String deviceid, String tipo_lettura, String barcode_letto, String conferma_l64, String data_odierna, String peso_collo_letto, String peso_virtuale_letto, String operatorcode, String chk_collo, String rete) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();

            // A closed handle is reported and the save is skipped instead of throwing.
            if (!db.isOpen()) {
                DLog.e(TAG, "Database e' chiuso — impossibile salvare Package!");
                return;
            }

            ContentValues values = getPackagesValues(idcollo, statocollo, idspe, deviceid, tipo_lettura, barcode_letto, conferma_l64, data_odierna, peso_collo_letto, peso_virtuale_letto, operatorcode, chk_collo, rete);

            // Controlla se esiste già un record con idcollo + idspe
            String selection = "idcollo=? AND idspe=?";
            String[] selectionArgs = {idcollo, idspe};
            // The constant "1" column is enough because only the presence of a matching row
            // decides between update and insert.
            cursor = db.query("packages", new String[]{"1"}, selection, selectionArgs, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                int rowsUpdated = db.update("packages", values, selection, selectionArgs);
                DLog.d(TAG, "Aggiornati " + rowsUpdated + " record Package per idcollo " + idcollo + " e idspe " + idspe);
                // The full row is written through Utils.logError on success too, so every save
                // leaves a log entry with the device id.
                Utils.logError(context, " - PackagesManager: metodo savePackages - collo: " + idcollo + " - statocollo: " + statocollo + " - idspe: " + idspe + " - IMEI/UUID: " + deviceid + " - tipo_lettura: " + tipo_lettura + " - barcode_letto: " + barcode_letto + " - conferma_l64: " + conferma_l64 + " - data_odierna: " + data_odierna + " - peso_collo_letto: " + peso_collo_letto + " - peso_virtuale_letto: " + peso_virtuale_letto + " - operatorcode: " + operatorcode + " - chk_collo: " + chk_collo + " - rete: " + rete);
            } else {
                // insert returns -1 when the row cannot be written; that value is logged as
                // newRowId rather than raised.
                long newRowId = db.insert("packages", null, values);
                DLog.d(TAG, "Inserito nuovo record Package con id " + newRowId);
                Utils.logError(context, " - PackagesManager: metodo savePackages - collo: " + idcollo + " - statocollo: " + statocollo + " - idspe: " + idspe + " - IMEI/UUID: " + deviceid + " - tipo_lettura: " + tipo_lettura + " - barcode_letto: " + barcode_letto + " - conferma_l64: " + conferma_l64 + " - data_odierna: " + data_odierna + " - peso_collo_letto: " + peso_collo_letto + " - peso_virtuale_letto: " + peso_virtuale_letto + " - operatorcode: " + operatorcode + " - chk_collo: " + chk_collo + " - rete: " + rete + " - newRowId: " + newRowId);
            }

        } catch (Exception e) {
            Utils.logError(context, " - PackagesManager: errore savePackages idcollo=" + idcollo + ": " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Only the cursor is closed. The database comes from the shared helper and stays open
            // for the other methods that use it.
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
    }

    /**
     * Aggiorna il campo {@code rete} dei record nella tabella {@code packages}
     * filtrando per il valore di {@code idspe}.
     *
     * @param idspe  Valore del campo {@code idspe} da aggiornare.
     * @return       Numero di righe modificate.
     */
    public int updateRete(String idspe) {
        // Which value rete receives is decided by DbUtils.updateRete; only the table and key
        // column are fixed here.
        return DbUtils.updateRete(context, "packages", "idspe", idspe);
    }

    /**
     * Restituisce il numero totale di package letti per una specifica spedizione (idspe).
     *
     * @param idspe Identificativo della spedizione.
     * @return Numero di package salvati per quella spedizione.
     */
    public long getCountPackagesLettiSpe(String idspe, String barcode_letto) {
        long count = 0;

        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            HtgRbDbHelper dbHelper = new HtgRbDbHelper(context);
            db = dbHelper.getReadableDatabase();

            String selection = "idspe=? AND barcode_letto=?";
            String[] selectionArgs = {idspe, barcode_letto};
            String[] columns = {"COUNT(*)"};

            cursor = db.query("packages", columns, selection, selectionArgs, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getLong(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "Errore durante getCountPackagesLettiSpe: " + e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) db.close();
        }

        return count;
    }

    /**
     * Verifica se esiste un package con idspe + barcode_letto + idcollo specificati nella tabella packages.
     *
     * @param idspe
     * @param barcode
     * @param idcollo
     * @return true se esiste almeno una riga, altrimenti false.
     */
    public boolean getPackagesLettiSpe(String idspe, String barcode, String idcollo) {
        SQLiteDatabase db = new HtgRbDbHelper(context).getReadableDatabase();
        Cursor cursor = null;
        boolean exists = false;

        try {
            String selection = "idspe=? and barcode_letto=? and idcollo=?";
            String[] selectionArgs = {idspe, barcode, idcollo};

            cursor = db.query(
                    "packages",   // table
                    new String[]{"1"},    // colonna (minimizza il carico)
                    selection,
                    selectionArgs,
                    null, null, null
            );

            exists = (cursor != null && cursor.getCount() > 0);

        } finally {
            if (cursor != null) cursor.close();
            db.close();
        }

        return exists;
    }

    /**
     * Conta il numero di package con barcode_letto = 'true' per una specifica spedizione (idspe).
     *
     * @param idspe ID della spedizione
     * @return numero di package con barcode_letto true per quella spedizione
     */
    public long getCountPackagesLettiSpeConfermaL64OK(String idspe) {
        SQLiteDatabase db = new HtgRbDbHelper(context).getReadableDatabase();
        Cursor cursor = null;
        long count = 0;

        try {
            // Query specifica sulla tabella packages
            String sql = "SELECT COUNT(*) FROM packages WHERE idspe=? AND barcode_letto=?";
            String[] args = {idspe, "true"};

            cursor = db.rawQuery(sql, args);

            if (cursor.moveToFirst()) {
                count = cursor.getLong(0);
            }

        } finally {
            if (cursor != null) cursor.close();
            db.close();
        }

        return count;
    }

    /**
     * Conta il numero di package letti con conferma_l64 = 'true' in tutto il db.
     *
     * @return numero di package letti con conferma_l64 true
     */
    public long getCountPackagesLettiSpeConfermaL64OK() {
        SQLiteDatabase db = new HtgRbDbHelper(context).getReadableDatabase();
        Cursor cursor = null;
        long count = 0;

        try {
            String sql = "SELECT COUNT(*) FROM packages WHERE conferma_l64=?";
            String[] args = {"true"};

            cursor = db.rawQuery(sql, args);

            if (cursor.moveToFirst()) {
                count = cursor.getLong(0);
            }

        } finally {
            if (cursor != null) cursor.close();
            db.close();
        }

        return count;
    }

    /**
     * Restituisce il numero totale di package che hanno
     * barcode_letto in un valore specifico oppure conferma_l64 in un altro.
     *
     * @param barcodeValore valore da ricercare per barcode_letto
     * @param confermaValore valore da ricercare per conferma_l64
     * @return numero totale di record soddisfacenti almeno uno dei criteri
     */
    public long getCountTotPackagesLettiSpe(String barcodeValore, String confermaValore) {
        SQLiteDatabase db = new HtgRbDbHelper(context).getReadableDatabase();
        Cursor cursor = null;
        long count = 0;

        try {
            String sql = "SELECT COUNT(*) FROM packages WHERE barcode_letto=? OR conferma_l64=?";
            String[] args = {barcodeValore, confermaValore};

            cursor = db.rawQuery(sql, args);

            if (cursor.moveToFirst()) {
                count = cursor.getLong(0);
            }

        } finally {
            if (cursor != null) cursor.close();
            db.close();
        }

        return count;
    }

    /**
     * Restituisce il numero totale di package che hanno
     * barcode_letto in un valore specifico.
     *
     * @param barcodeValore valore da ricercare per barcode_letto
     * @return numero totale di record soddisfacenti il criterio
     */
    public long getCountTotPackagesLetti(String barcodeValore) {
        long count = 0;

        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            HtgRbDbHelper dbHelper = new HtgRbDbHelper(context);
            db = dbHelper.getReadableDatabase();

            String selection = "barcode_letto=?";
            String[] selectionArgs = {barcodeValore};
            String[] columns = {"COUNT(*)"};

            cursor = db.query("packages", columns, selection, selectionArgs, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getLong(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "Errore dans getCountTotPackagesLetti : " + e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) db.close();
        }

        return count;
    }

    /**
     * Calcola la somma totale del peso di tutti i colli
     * registrati nella tabella {@code packages}:
     *
     * <pre>{@code
     * SELECT SUM(COALESCE(peso_collo_letto, 0) + COALESCE(peso_virtuale_letto, 0)) 
     * FROM packages;
     * }</pre>
     *
     * @return la somma totale del peso per tutti i colli; {@code 0.0} se la tabella è vuota.
     */
    public double getSommaPesoTotale() {
        double sommaPeso = 0.0;
        Cursor cursor = null;
        SQLiteDatabase db = null;

        try {
            db = new HtgRbDbHelper(context).getReadableDatabase();
            String query = "SELECT SUM(" +
                    "COALESCE(peso_collo_letto, 0) + " +
                    "COALESCE(peso_virtuale_letto, 0)) " +
                    "FROM packages";
            cursor = db.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                sommaPeso = cursor.getDouble(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "Errore in getSommaPesoTotale : " + e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) db.close();
        }

        return sommaPeso;
    }

    /**
     * Cancella tutti i record relativi a una specifica spedizione.
     *
     * @param idspe Identificativo della spedizione
     * @return Numero di record eliminati
     */
    public int delete(String idspe) {
        int rowsDeleted = 0;
        try {
            HtgRbDbHelper dbHelper = new HtgRbDbHelper(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            String whereClause = "idspe=?";
            String[] whereArgs = {idspe};

            rowsDeleted = db.delete("packages", whereClause, whereArgs);
            db.close();
            Log.d(TAG, "Packages eliminati per idspe=" + idspe + ": " + rowsDeleted);

        } catch (Exception e) {
            Log.e(TAG, "Errore nel delete(): " + e.getMessage(), e);
        }

        return rowsDeleted;
    }

    /**
     * Cancella tutti i record relativi a un idcollo specifico.
     *
     * @param idcollo Identificativo del collo da eliminare
     * @return Numero di record eliminati
     */
    public int deleteCollo(String idcollo) {
        int rowsDeleted = 0;
        try {
            HtgRbDbHelper dbHelper = new HtgRbDbHelper(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            // Condizione per la cancellazione
            String whereClause = "idcollo=?";
            String[] whereArgs = {idcollo};

            // Esecuzione della DELETE
            rowsDeleted = db.delete("packages", whereClause, whereArgs);
            db.close();
            Log.d(TAG, "Suppression de " + rowsDeleted + " enregistrement(s) avec idcollo = " + idcollo);

        } catch (Exception e) {
            Log.e(TAG, "Errore lors de deleteCollo(idcollo=" + idcollo + "): " + e.getMessage(), e);
        }

        return rowsDeleted;
    }

    /**
     * Cancella tutti i record con conferma_l64 = 'true'.
     *
     * @return Numero di record eliminati
     */
    public int deleteConfirmL64True() {
        int rowsDeleted = 0;
        try {
            HtgRbDbHelper dbHelper = new HtgRbDbHelper(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            String whereClause = "conferma_l64 = ?";
            String[] whereArgs = {"true"};

            rowsDeleted = db.delete("packages", whereClause, whereArgs);
            db.close();
            Log.d(TAG, "Suppression de " + rowsDeleted + " enregistrement(s) avec conferma_l64 = true");

        } catch (Exception e) {
            Log.e(TAG, "Errore lors de deleteConfirmL64True(): " + e.getMessage(), e);
        }

        return rowsDeleted;
    }

    /**
     * Cancella tutti i record con barcode_letto = 'true'.
     *
     * @return Numero di record eliminati
     */
    public int deleteBarcodeLetto() {
        int rowsDeleted = 0;
        try {
            HtgRbDbHelper dbHelper = new HtgRbDbHelper(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            String whereClause = "barcode_letto = ?";
            String[] whereArgs = {"true"};

            rowsDeleted = db.delete("packages", whereClause, whereArgs);
            db.close();
            Log.d(TAG, "Suppression de " + rowsDeleted + " enregistrement(s) avec barcode_letto = 'true'");

        } catch (Exception e) {
            Log.e(TAG, "Errore lors de deleteBarcodeLetto(): " + e.getMessage(), e);
        }

        return rowsDeleted;
    }

    /**
     * Restituisce il valore di barcode_letto per un dato idcollo
     *
     * @param idcollo Identificativo del collo da cercare
     * @return Valore di barcode_letto oppure null se non trovato
     */
    public String findIdcolloletto(String idcollo) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String barcodeLetto = null;
        Cursor cursor = null;

        try {
            String[] columns = {"barcode_letto"};
            String selection = "idcollo=?";
            String[] selectionArgs = {idcollo};

            cursor = db.query("packages", columns, selection, selectionArgs, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                int colIndex = cursor.getColumnIndex("barcode_letto");
                if (colIndex >= 0) {
                    barcodeLetto = cursor.getString(colIndex);
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "Errore dans findIdcolloletto: " + e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return barcodeLetto;
    }

    /**
     * Imposta il campo conferma_l64 = 'true' per tutti i record con idspe e idcollo specificati.
     *
     * @param idspe   Identificativo della spedizione
     * @param idcollo Identificativo del collo
     * @return Numero di righe modificate
     */
    public int updateConfermaL64(String idspe, String idcollo) {
        int rowsUpdated = 0;
        try {
            SQLiteDatabase db = new HtgRbDbHelper(context).getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("conferma_l64", "true");

            String whereClause = "idspe=? AND idcollo=?";
            String[] whereArgs = {idspe, idcollo};

            rowsUpdated = db.update("packages", values, whereClause, whereArgs);
            db.close();
            Log.d(TAG, "updateConfermaL64 - aggiornate " + rowsUpdated + " righe per idspe=" + idspe + " e idcollo=" + idcollo);

        } catch (Exception e) {
            Log.e(TAG, "Errore in updateConfermaL64: " + e.getMessage(), e);
        }

        return rowsUpdated;
    }

    /**
     * Aggiorna il campo peso_virtuale_letto per una specifica spedizione (idspe) e un idcollo.
     *
     * @param idspe                Identificativo della spedizione.
     * @param idcollo              Identificativo del collo.
     * @param peso_virtuale_letto  Nuovo valore di peso_virtuale_letto da impostare.
     * @return Numero di righe aggiornate.
     */
    public int updatePesoVirtualeSpe(String idspe, String idcollo, String peso_virtuale_letto) {
        int rowsAffected = 0;
        try {
            SQLiteDatabase db = new HtgRbDbHelper(context).getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("peso_virtuale_letto", peso_virtuale_letto);

            String whereClause = "idspe=? AND idcollo=?";
            String[] whereArgs = {idspe, idcollo};

            rowsAffected = db.update("packages", values, whereClause, whereArgs);
            db.close();
            Log.d(TAG, "updatePesoVirtualeSpe - aggiornate " + rowsAffected + " righe per idspe=" + idspe + " e idcollo=" + idcollo);

        } catch (Exception e) {
            Log.e(TAG, "Errore in updatePesoVirtualeSpe: " + e.getMessage(), e);
        }

        return rowsAffected;
    }

    /**
     * Restituisce il valore di peso_virtuale_letto per una spedizione (idspe) e un idcollo.
     *
     * @param idspe   Identificativo della spedizione
     * @param idcollo Identificativo del collo
     * @return Valore di peso_virtuale_letto oppure null se non trovato
     */
    public String getPesoVirtualeSpe(String idspe, String idcollo) {
        String pesoVirtuale = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;

        try {
            db = new HtgRbDbHelper(context).getReadableDatabase();

            String[] columns = {"peso_virtuale_letto"};
            String selection = "idspe=? AND idcollo=?";
            String[] selectionArgs = {idspe, idcollo};

            cursor = db.query("packages", columns, selection, selectionArgs, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                pesoVirtuale = cursor.getString(cursor.getColumnIndexOrThrow("peso_virtuale_letto"));
            }

        } catch (Exception e) {
            Log.e(TAG, "Errore in getPesoVirtualeSpe : " + e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) db.close();
        }

        return pesoVirtuale;
    }

    /**
     * Elimina i record dalla tabella 'packages' dove rete = valore passato e conferma_l64 = false
     *
     * @param context    Context Android
     * @param rete       Valore di rete da filtrare (es. "true" o "false")
     * @return numero di righe eliminate
     */
    public int deleteSetPackagesConfirmFalse(Context context, String rete) {
        HtgRbDbHelper dbHelper = new HtgRbDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String whereClause = "rete = ? AND conferma_l64 = ?";
        String[] whereArgs = {rete, "false"};

        int rowsDeleted = db.delete("packages", whereClause, whereArgs);
        db.close();
        return rowsDeleted;
    }

    /**
     * Conta il numero di record nella tabella "packages" corrispondenti
     * a un determinato idcollo dove barcode_letto = 'true'.
     *
     * @param idcollo Il valore da cercare nel campo idcollo
     * @return Numero di record trovati
     */
    public long findSpeCheckBySpeUnique(String idcollo) {
        long count = 0;
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = null;

        try {
            String sql = "idcollo=? and barcode_letto='true'";
            cursor = db.query("packages", new String[]{"*"}, sql, new String[]{idcollo}, null, null, null);

            if (cursor != null) {
                count = cursor.getCount();
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }

        return count;
    }

    /**
     * Verifica se esiste almeno un record nella tabella packages
     * con idcollo = 'idcollo' e barcode_letto = 'true'.
     *
     * @param idcollo valore di idcollo da cercare
     * @return true se trovato, false altrimenti
     */
    public boolean findSpeCheckbarcodeLetto(String idcollo) {
        Cursor cursor = null;
        boolean exists = false;

        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            cursor = db.query(
                    "packages",
                    new String[]{"1"},
                    "idcollo = ? AND barcode_letto = ?",
                    new String[]{idcollo, "true"},
                    null, null,
                    null,
                    "1"
            );

            exists = (cursor != null && cursor.moveToFirst());

        } catch (Exception e) {
            Log.e(TAG, "Errore in findSpeCheckbarcodeLetto: " + e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }

        return exists;
    }

    /**
     * Verifica se esiste almeno una riga nella tabella packages
     * con i valori di idcollo e idspe specificati.
     *
     * @param idcollo  identificativo del collo
     * @param idspe identificativo della spedizione
     * @return true se almeno una riga esiste, false altrimenti
     */
    public boolean findCheckbarcode(String idcollo, String idspe) {
        SQLiteDatabase db = helper.getReadableDatabase();
        boolean exists = false;

        try {
            String selection = "idcollo=? AND idspe=?";
            String[] selectionArgs = new String[]{idcollo.trim(), idspe.trim()};

            Cursor cursor = db.query(
                    "packages",
                    new String[]{"1"}, // restituiamo solo un valore qualsiasi
                    selection,
                    selectionArgs,
                    null, null, null,
                    "1" // LIMIT 1 equivalente
            );

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        exists = true;
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Errore findCheckbarcode: " + e.getMessage(), e);
        }

        return exists;
    }

    /**
     * Restituisce true se nessun record ha rete = 'false'.
     */
    public boolean listRete() {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        boolean existszero = false;

        try {
            String query = "rete = ?";
            String[] args = new String[]{"false"};

            cursor = db.query("packages", new String[]{"1"}, query, args, null, null, null, "1");
            existszero = !(cursor != null && cursor.moveToFirst());

        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }

        return existszero;
    }

    public String getIdcollo() {
        return idcollo;
    }

    public String getStatocollo() {
        return statocollo;
    }

    public String getIdspe() {
        return idspe;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public String getTipo_lettura() {
        return tipo_lettura;
    }

    public String getBarcode_letto() {
        return barcode_letto;
    }

    public String getConferma_l64() {
        return conferma_l64;
    }

    public String getData_odierna() {
        return data_odierna;
    }

    public String getPeso_collo_letto() {
        return peso_collo_letto;
    }

    public String getPeso_virtuale_letto() {
        return peso_virtuale_letto;
    }

    public String getOperatorcode() {
        return operatorcode;
    }

    public String getChk_collo() {
        return chk_collo;
    }
}
