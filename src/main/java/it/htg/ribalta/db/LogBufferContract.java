/*
 * Names the log_buffer table and its ten columns as constants. HtgRbDbHelper's
 * CREATE_TABLE_LOG_BUFFER builds the table from them, with _id as an autoincrement key and sent
 * defaulting to 0.
 */
package it.htg.ribalta.db;

import android.provider.BaseColumns;

public class LogBufferContract {
    public static abstract class LogBufferEntry implements BaseColumns {
        public static final String TABLE_NAME = "log_buffer";
        /**
         * This equals BaseColumns._ID, which is "_id".
         */
        public static final String COL_ID = "_id";
        public static final String COL_MATRICOLA = "matricola";
        public static final String COL_CLIENTE = "cliente";
        public static final String COL_DATABASE = "nome_database";
        public static final String COL_APP = "app";
        public static final String COL_OPERAZIONE = "operazione";
        public static final String COL_RIFERIMENTO = "riferimento";
        public static final String COL_NOTE = "note";
        public static final String COL_DATA = "data_evento";
        public static final String COL_SENT = "sent";
    }
}
