/*
 * Buffers events in the local log_buffer table and posts them in batches of up to 30 to the log
 * URL from SettingsManager. insert stores each event with sent = 0 and calls sendBatch once 30 or
 * more are pending; sendBatch reads the oldest rows through getPendingBatch, posts them through
 * NetworkManager's queue, and on success deleteSentBatch removes that many oldest pending rows.
 * The batchInAttesa flag allows one batch in flight, so, as long as new rows get higher _id
 * values, the rows deleted are the ones sent. On failure the rows stay for a later batch.
 */
package it.htg.ribalta.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import it.htg.ribalta.db.HtgRbDbHelper;
import it.htg.ribalta.request.WriteLogRequest;
import it.htg.ribalta.utils.DLog;
import it.htg.ribalta.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicBoolean;

public class LogBufferManager {

    private static final String TAG = "LogBufferManager";
    /**
     * Limits rows per request and is also the pending count at which insert triggers a send.
     */
    private static final int BATCH_SIZE = 30;

    private static LogBufferManager instance;
    private final HtgRbDbHelper helper;
    private final Context context;
    /** True from a batch's POST to its answer: another batch would carry the same oldest rows. */
    private final AtomicBoolean batchInAttesa = new AtomicBoolean(false);

    /**
     * Holding the application context keeps the singleton from pinning an activity or service.
     */
    private LogBufferManager(Context ctx) {
        this.context = ctx.getApplicationContext();
        this.helper = HtgRbDbHelper.getInstance(this.context);
    }

    /**
     * Concurrent first calls create one instance; later calls ignore their context argument.
     */
    public static synchronized LogBufferManager getInstance(Context ctx) {
        if (instance == null) instance = new LogBufferManager(ctx);
        return instance;
    }

    /**
     * The client code comes from SettingsManager at insert time, not from the caller.
     */
    public void insert(String matricola, String db, String app, String op, String riferimento, String note) {
        try {
            SQLiteDatabase d = helper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("matricola", matricola);
            cv.put("cliente", SettingsManager.getInstance(context).getCliente());
            cv.put("nome_database", db);
            cv.put("app", app);
            cv.put("operazione", op);
            cv.put("riferimento", riferimento);
            cv.put("note", note);
            cv.put("data_evento", Utils.getCurrentTimestamp());
            cv.put("sent", 0);
            d.insert("log_buffer", null, cv);

            // Every insert made while 30 or more rows are pending starts a send, unless a batch is
            // still waiting for its answer. Errors are logged and never thrown to the caller.
            if (getPendingCount() >= BATCH_SIZE) sendBatch();
        } catch (Exception e) {
            DLog.e(TAG, "insert errore: " + e.getMessage());
            Utils.logError(context, TAG, " - LogBufferManager: metodo insert errore: [" + e.getMessage() + "]");
        }
    }

    /**
     * Returns 0 both when nothing is pending and when the query fails, so a read error never
     * triggers a send.
     */
    public int getPendingCount() {
        try {
            SQLiteDatabase d = helper.getReadableDatabase();
            Cursor c = d.rawQuery("SELECT COUNT(*) FROM log_buffer WHERE sent = 0", null);
            if (c != null && c.moveToFirst()) {
                int count = c.getInt(0);
                c.close();
                return count;
            }
        } catch (Exception e) {
            DLog.e(TAG, "getPendingCount errore: " + e.getMessage());
            Utils.logError(context, TAG, " - LogBufferManager: metodo getPendingCount errore: [" + e.getMessage() + "]");
        }
        return 0;
    }

    /**
     * Oldest rows come first, and columns are renamed for the server: nome_database becomes
     * "database", data_evento becomes "data". With nothing pending the object still holds an empty
     * "eventi" array; it is empty only if an error comes before the final put.
     */
    public JSONObject getPendingBatch() {
        JSONArray events = new JSONArray();
        JSONObject result = new JSONObject();
        Cursor c = null;
        try {
            SQLiteDatabase d = helper.getReadableDatabase();
            c = d.query("log_buffer", null, "sent = 0", null, null, null, "_id ASC", String.valueOf(BATCH_SIZE));

            while (c.moveToNext()) {
                JSONObject obj = new JSONObject();
                obj.put("matricola", c.getString(c.getColumnIndexOrThrow("matricola")));
                obj.put("cliente", c.getString(c.getColumnIndexOrThrow("cliente")));
                obj.put("database", c.getString(c.getColumnIndexOrThrow("nome_database")));
                obj.put("app", c.getString(c.getColumnIndexOrThrow("app")));
                obj.put("operazione", c.getString(c.getColumnIndexOrThrow("operazione")));
                obj.put("riferimento", c.getString(c.getColumnIndexOrThrow("riferimento")));
                obj.put("note", c.getString(c.getColumnIndexOrThrow("note")));
                obj.put("data", c.getString(c.getColumnIndexOrThrow("data_evento")));
                events.put(obj);
            }

            result.put("eventi", events);
        } catch (Exception e) {
            DLog.e(TAG, "getPendingBatch errore: " + e.getMessage());
            Utils.logError(context, TAG, " - LogBufferManager: metodo getPendingBatch errore: [" + e.getMessage() + "]");
        } finally {
            if (c != null) c.close();
        }
        return result;
    }

    /**
     * Rows are deleted, never marked; shown code never sets sent to 1. Example: ids 1–30 go out
     * while inserts add 31–35; on the answer the 30 lowest pending ids are exactly 1–30.
     */
    public void deleteSentBatch(int count) {
        try {
            SQLiteDatabase d = helper.getWritableDatabase();
            String sql = "DELETE FROM log_buffer WHERE _id IN (SELECT _id FROM log_buffer WHERE sent = 0 ORDER BY _id ASC LIMIT " + count + ")";
            d.execSQL(sql);
            DLog.e(TAG, "deleteSentBatch - eliminati: [" + count + "] record log");
        } catch (Exception e) {
            DLog.e(TAG, "deleteSentBatch errore: " + e.getMessage());
            Utils.logError(context, TAG, " - LogBufferManager: metodo deleteSentBatch errore: [" + e.getMessage() + "]");
        }
    }

    public void sendBatch() {
        // Tests and claims the flag in one step, so two threads calling at once can't both post.
        if (!batchInAttesa.compareAndSet(false, true)) return;
        JSONObject request = getPendingBatch();
        // Releasing the flag here matters: left set, no batch would ever be sent again.
        if (request.length() == 0) {
            batchInAttesa.set(false);
            return;
        }

        JSONArray events = request.optJSONArray("eventi");
        // Captured before the POST so success deletes as many rows as were sent, not as many as
        // are pending then.
        int batchSize = events != null ? events.length() : 0; // <-- numero esatto eventi

        String url = SettingsManager.getInstance(context).getUrllog();

        WriteLogRequest req = new WriteLogRequest(
                url,
                request,
                response -> {
                    // Deleting before clearing the flag stops a new batch from reading rows about
                    // to be removed.
                    deleteSentBatch(batchSize);
                    batchInAttesa.set(false);
                },
                error -> {
                    batchInAttesa.set(false);
                    // mantieni il batch, ritenterà al prossimo giro
                    Utils.logError(context, TAG, " - LogBufferManager: metodo sendBatch error: [" + error.getMessage() + "]");
                    // logga codice/contenuto della risposta
                    if (error.networkResponse != null) {
                        // networkResponse is null when no HTTP answer arrived, such as on a
                        // timeout.
                        Utils.logError(context, TAG, " - LogBufferManager: metodo sendBatch API error STATUS: [" + error.networkResponse.statusCode + "] BODY: [" + new String(error.networkResponse.data) + "]");
                    }
                }
        );

        NetworkManager.getInstance(context).addToRequestQueue(req, TAG);
    }



}
