/*
 * Names the confermalettura table and its fourteen columns as constants, with _id coming from
 * BaseColumns. HtgRbDbHelper builds the table from these constants, and DbUtils reads the rete
 * column by the same name.
 */
package it.htg.ribalta.db;

import android.provider.BaseColumns;

public final class ConfermaLetturaContract {

    // Inner class that defines the table and colums content
    public static abstract class ConfermaLetturaEntry implements BaseColumns {

        public static final String TABLE_NAME = "confermalettura";
        public static final String COLUMN_NAME_OPERATIONCODE = "operationcode";
        public static final String COLUMN_NAME_ISTANTE = "istante";
        public static final String COLUMN_NAME_SEGNACOLLO = "segnacollo";
        public static final String COLUMN_NAME_OPERATORCODE = "operatorcode";
        public static final String COLUMN_NAME_BRDCODEINT = "brdcodeint";
        public static final String COLUMN_NAME_PESO = "peso";
        public static final String COLUMN_NAME_LUNGHEZZA = "lunghezza";
        public static final String COLUMN_NAME_LARGHEZZA = "larghezza";
        public static final String COLUMN_NAME_ALTEZZA = "altezza";
        public static final String COLUMN_NAME_ANOMALIA = "anomalia";
        /**
         * The field name and the stored column name differ here: the column is plain result.
         */
        public static final String COLUMN_NAME_CONSEGNA_RESULT = "result";
        public static final String COLUMN_NAME_CONSEGNA_PMIX = "pmix";
        public static final String COLUMN_NAME_COLLO_IDENTICI = "colloidentici";
        /**
         * The value is stored as text. isReteListTrue returns false as soon as any row holds false
         * in any letter case, and updateRete writes the string true.
         */
        public static final String COLUMN_NAME_RETE = "rete";

    }
}
