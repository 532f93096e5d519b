/*
 * Names the SQLite table "packages" and its column strings so that queries can refer to them
 * through constants, not repeated literals. The nested entry type also inherits the _ID and _COUNT
 * names from BaseColumns.
 */
package it.htg.ribalta.db;

import android.provider.BaseColumns;

public final class PackagesContract {

    public PackagesContract() {
    }

    /**
     * Because it is abstract and holds only static constants, the entry type serves as a namespace
     * and cannot be instantiated directly.
     */
    public static abstract class PackagesEntry implements BaseColumns {

        /**
         * The string values, not the Java names, are what a created table holds, so changing a
         * value renames the table or column in the schema.
         */
        public static final String TABLE_NAME = "packages";

        public static final String COLUMN_NAME_IDCOLLO = "idcollo";
        public static final String COLUMN_NAME_SPEID = "idspe";
        public static final String COLUMN_NAME_DATA_ODIERNA = "data_odierna";
        public static final String COLUMN_NAME_RETE = "rete";
        public static final String COLUMN_NAME_TIPO_LETTURA = "tipo_lettura";
        public static final String COLUMN_NAME_DEVICEID = "deviceid";
        public static final String COLUMN_NAME_BARCODE_LETTO = "barcode_letto";
        public static final String COLUMN_NAME_PESO_COLLO_LETTO = "peso_collo_letto";
        public static final String COLUMN_NAME_PESO_VIRTUALE_LETTO = "peso_virtuale_letto";
        public static final String COLUMN_NAME_CHK_COLLO = "chk_collo";
        public static final String COLUMN_NAME_CONFERMA_L64 = "conferma_l64";
        public static final String COLUMN_NAME_OPERATORCODE = "operatorcode";
        public static final String COLUMN_NAME_STATOCOLLO = "statocollo";

    }
}
