/*
 * Records which log files have been uploaded in the uploaded_logs table, and answers whether a
 * given file name is already recorded. getInstance hands out one lazily created instance. The
 * public constructor still allows separate instances, each with its own HtgRbDbHelper.
 */
package it.htg.ribalta.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.htg.ribalta.db.HtgRbDbHelper;

public class UploadLogDao {

    private HtgRbDbHelper helper;
    private static UploadLogDao instance;
    private static Context context;

    /**
     * Synchronized so that callers racing on the first call get the same instance; the Context of
     * that first call is the one kept.
     */
    public static synchronized UploadLogDao getInstance(Context ctx) {
        if (instance == null) {
            instance = new UploadLogDao(ctx);
        }
        return instance;
    }

    public UploadLogDao(Context ctx) {
        UploadLogDao.context = ctx;
        helper = new HtgRbDbHelper(ctx);
    }

    public void markAsUploaded(String filename) {
        SQLiteDatabase db = helper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("filename", filename);
        // With CONFLICT_IGNORE, a repeated name is skipped without an error whenever the table
        // rejects duplicates.
        db.insertWithOnConflict("uploaded_logs", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public boolean isUploaded(String filename) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query("uploaded_logs", new String[]{"filename"}, "filename = ?",
                new String[]{filename}, null, null, null);
        // True when at least one row matches the name.
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }
}
