package it.htg.ribalta.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import it.htg.ribalta.utils.DLog;

/**
 * Static helpers that all go through the shared HtgRbDbHelper instance.
 */
public class DbUtils {

    /**
     * Restituisce true se nella tabella confermalettura NON sono presenti record con campo rete = "false".
     * Il nome tabella passato non viene usato.
     */
    public static boolean isReteListTrue(Context context, String tableName) {
        HtgRbDbHelper mDbHelper = HtgRbDbHelper.getInstance(context);
        boolean result = true;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            // Every row is scanned. An empty table leaves the result true.
            cursor = db.query(ConfermaLetturaContract.ConfermaLetturaEntry.TABLE_NAME,
                    new String[]{ConfermaLetturaContract.ConfermaLetturaEntry.COLUMN_NAME_RETE},
                    null, null, null, null, null);
            int reteIndex = cursor.getColumnIndex(ConfermaLetturaContract.ConfermaLetturaEntry.COLUMN_NAME_RETE);
            while (cursor.moveToNext()) {
                String reteValue = cursor.getString(reteIndex);
                // The comparison ignores case; null or any other text does not count as false.
                if ("false".equalsIgnoreCase(reteValue)) {
                    result = false;
                    break;
                }
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    public static int updateRete(android.content.Context context, String tableName, String columnName, String value) {
        HtgRbDbHelper dbHelper = HtgRbDbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("rete", "true");
        // Always writes the text "true" into rete, whatever row is selected. columnName is joined
        // into the SQL and only value is bound, so columnName must be a known column name. Returns
        // the number of rows updated, 0 if none match.
        return db.update(
                tableName,
                values,
                columnName + "=?",
                new String[]{value}
        );
    }

    /**
     * Ritorna il numero di record nella tabella specificata.
     */
    public static long getRecordsCount(Context context, String tableName, Runnable onNonZero) {
        HtgRbDbHelper dbHelper = HtgRbDbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        long count = DatabaseUtils.queryNumEntries(db, tableName);

        // The callback runs synchronously on the calling thread, and only when at least one row
        // exists.
        if (count > 0 && onNonZero != null) {
            onNonZero.run();
        }

        return count;
    }

    public static String getStringSafe(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        // A missing column (index -1) or an SQL NULL gives "" plus a warning. Callers cannot tell
        // this apart from a stored empty string.
        if (index < 0 || cursor.isNull(index)) {
            DLog.w("DbUtils", "Colonne manquante ou valeur NULL : " + columnName);
            return "";
        }
        return cursor.getString(index);
    }

    public static double getDoubleSafe(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        if (index < 0 || cursor.isNull(index)) {
            DLog.w("DbUtils", "Colonne manquante ou valeur NULL : " + columnName);
            // A missing column or NULL gives 0, which cannot be told apart from a stored zero.
            return 0;
        }
        return cursor.getDouble(index);
    }

    public static float getFloatSafe(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        if (index < 0 || cursor.isNull(index)) {
            DLog.w("DbUtils", "Colonne manquante ou valeur NULL : " + columnName);
            return 0;
        }
        return cursor.getFloat(index);
    }

    /**
     * Scorre tutti i record della tabella specificata e stampa un messaggio di errore per ogni riga.
     * Utilizza un prefisso personalizzato per la stringa finale.
     *
     * @param context  Contesto per i log.
     * @param db       SQLiteDatabase su cui eseguire la query.
     * @param tableName Nome della tabella da leggere.
     * @param columns  Elenco delle colonne da estrarre dai campi.
     * @param prefix   Prefisso da anteporre alla stringa finale.
     */
    public static void listTableRows(Context context, SQLiteDatabase db, String tableName, String[] columns, String prefix) {
        Cursor cursor = null;
        try {
            cursor = db.query(tableName, columns, null, null, null, null, null);
            // Each row is written at error level, so a large table produces one log line per
            // record.
            if (cursor != null && cursor.getCount() > 0) {
                logError(context, prefix + " - numero record presenti a db tabella " + tableName + " = " + cursor.getCount());
                while (cursor.moveToNext()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Record presenti a db della tabella " + tableName + ": ");
                    for (String col : columns) {
                        String value = getStringSafe(cursor, col);
                        sb.append(col).append(": ").append(value).append(" - ");
                    }
                    logError(context, prefix + " - " + sb.toString());
                }
            } else {
                logError(context, prefix + " - Nessun record trovato nella tabella " + tableName + ".");
            }
        } catch (Exception e) {
            // The exception is only logged; the caller gets no signal that the read failed.
            logError(context, prefix + " - Exception durante lettura della tabella " + tableName + ": " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Also used for plain diagnostics, so error-level entries are not always failures.
     */
    public static void logError(Context context, String message) {
        DLog.e("DbUtils", message);
    }

    /**
     * Cancella tutti i record da tableName dove columnName = value.
     * Scrive nell'errore log quante righe sono state cancellate.
     *
     * @param context    Contesto per accedere al database.
     * @param tableName  Nome della tabella da cui cancellare.
     * @param columnName Nome della colonna su cui filtrare.
     * @param value      Valore da cercare per la cancellazione.
     */
    public static int deleteRowsByColumn(
            Context context,
            String tableName,
            String columnName,
            String value,
            String logPrefix
    ) {
        HtgRbDbHelper dbHelper = HtgRbDbHelper.getInstance(context);
        int deletedRows = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // columnName is joined into the SQL and only value is bound.
            String whereClause = columnName + " = ?";
            String[] whereArgs = new String[]{value};
            deletedRows = db.delete(tableName, whereClause, whereArgs);
            DLog.d("DbUtils", "deleteRowsByColumn: table=" + tableName
                    + ", " + columnName + "=" + value
                    + ", deletedRows=" + deletedRows);
            logError(context, logPrefix
                    + " - deleteRowsByColumn: table: " + tableName + " - "
                    + columnName + ": " + value + " - deletedRows: " + deletedRows);
        }catch (Exception e) {
            DLog.e("DbUtils", "Errore deleteRowsByColumn table=" + tableName + " : " + e.getMessage());
            logError(context, logPrefix
                    + " - Errore deleteRowsByColumn table=" + tableName + " : " + e.getMessage());
        }
        // Returns 0 both when no row matched and when the delete threw.
        return deletedRows;
    }
}
