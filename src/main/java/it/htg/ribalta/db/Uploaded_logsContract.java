/*
 * Names the "uploaded_logs" table, with a filename column and an uploaded column, plus the _ID and
 * _COUNT names from BaseColumns.
 */
package it.htg.ribalta.db;

import android.provider.BaseColumns;

public final class Uploaded_logsContract {

    public Uploaded_logsContract() {
    }

    public static abstract class Uploaded_logsEntry implements BaseColumns {
        public static final String TABLE_NAME = "uploaded_logs";
        public static final String COLUMN_NAME_FILENAME = "filename";
        public static final String COLUMN_NAME_UPLOADED = "uploaded";
    }

}
