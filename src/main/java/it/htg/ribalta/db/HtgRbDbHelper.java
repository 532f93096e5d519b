/*
 * Opens the app's single SQLite database file through one shared helper and defines its five
 * tables as SQL strings: settings, confermalettura, packages, uploaded_logs and the log buffer.
 * getInstance creates the helper lazily, and close resets it, so the next getInstance builds a
 * fresh one. Schema changes are not migrated: whenever the stored version differs from
 * DATABASE_VERSION, in either direction, every table is dropped and onCreate recreates it empty.
 * Column names for two of the tables come from ConfermaLetturaContract and LogBufferContract,
 * while settings, packages and uploaded_logs spell their column names inline.
 */
package it.htg.ribalta.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import it.htg.ribalta.utils.DLog;

public class HtgRbDbHelper extends SQLiteOpenHelper {

    private final static String TAG = HtgRbDbHelper.class.getSimpleName();

    /**
     * Changing this number in either direction wipes every table on the next open, because
     * onUpgrade and onDowngrade both drop and recreate all tables.
     */
    private static final int DATABASE_VERSION = 31;
    private static final String DATABASE_NAME = "HTGRB.db";
    /**
     * The padding spaces let these fragments be joined straight into a CREATE statement: _id +
     * VARCHAR_TYPE + PRIMARY_KEY gives "_id VARCHAR PRIMARY KEY ".
     */
    private static final String PRIMARY_KEY = " PRIMARY KEY ";
    private static final String VARCHAR_TYPE = " VARCHAR";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";
    /**
     * IF EXISTS keeps onUpgrade from failing when a table was never created under the old version.
     */
    private static final String DROP_TABLE_SETTINGS = "DROP TABLE IF EXISTS settings";
    private static final String DROP_TABLE_PACKAGES = "DROP TABLE IF EXISTS packages";
    private static final String DROP_TABLE_CONFERMALETTURA = "DROP TABLE IF EXISTS " + ConfermaLetturaContract.ConfermaLetturaEntry.TABLE_NAME;
    private static final String DROP_TABLE_UPLOADED_LOGS = "DROP TABLE IF EXISTS uploaded_logs";
    private static final String DROP_TABLE_LOG_BUFFER = "DROP TABLE IF EXISTS " + LogBufferContract.LogBufferEntry.TABLE_NAME;

    // chkfoto is declared with a doubled VARCHAR type
    private static final String CREATE_TABLE_SETTINGS =
            "CREATE TABLE settings(" +
                    "_id VARCHAR PRIMARY KEY ," +
                    "deviceauthorized VARCHAR," +
                    "db VARCHAR," +
                    "cdpalm VARCHAR," +
                    "numsede VARCHAR," +
                    "cdsede VARCHAR," +
                    "ftpport VARCHAR," +
                    "ftpip VARCHAR," +
                    "ftplogin VARCHAR," +
                    "ftppwd VARCHAR," +
                    "ftpremotedir VARCHAR," +
                    "ftpremotent VARCHAR," +
                    "dbchkgte VARCHAR," +
                    "cmdchkgte VARCHAR," +
                    "dbinspmix VARCHAR," +
                    "cmdinspmix VARCHAR," +
                    "cmdcheckope VARCHAR," +
                    "chkerror VARCHAR," +
                    "chkautomezzo VARCHAR," +
                    "chkcert VARCHAR," +
                    "chkpostdate VARCHAR," +
                    "menuenab INTEGER," +
                    "chkgate INTEGER," +
                    "ws VARCHAR," +
                    "cmdrepa VARCHAR," +
                    "cmdcfrep INTEGER," +
                    "chkepal INTEGER," +
                    "cmdchkspe INTEGER," +
                    "ws2 VARCHAR," +
                    "chkopemag INTEGER," +
                    "cmdchkopemag INTEGER," +
                    "ftpmode VARCHAR," +
                    "ftps VARCHAR," +
                    "timeoutsock VARCHAR," +
                    "chkspuntacar VARCHAR," +
                    "cmdelencospecolli VARCHAR," +
                    "cmdconfermacaricocollo VARCHAR," +
                    "chkcfcarnolet VARCHAR," +
                    "cmdcfchiusuraopecar VARCHAR," +
                    "chkfoto VARCHAR VARCHAR," +
                    "chkradiofreq VARCHAR," +
                    "titoloapp VARCHAR," +
                    "cmdassimmcollo VARCHAR," +
                    "chktrcvrt VARCHAR," +
                    "cmdwscoltrcvrt VARCHAR," +
                    "chkaddepalbrd VARCHAR," +
                    "cmdwsaddepalbrd VARCHAR," +
                    "chkletident VARCHAR," +
                    "cmdwsinsbrd VARCHAR," +
                    "cmdwscoltrc VARCHAR," +
                    "chkwsspemnanl VARCHAR," +
                    "cmdwsspemnanl VARCHAR," +
                    "chkope VARCHAR," +
                    "chkesistcollo VARCHAR," +
                    "chkcfletcollo VARCHAR," +
                    "chkattwsletcollo VARCHAR," +
                    "chkwsinsbrd VARCHAR," +
                    "chkassimmcollo VARCHAR," +
                    "chkwsendcarico VARCHAR," +
                    "chkwdmode VARCHAR," +
                    "chkwspmix VARCHAR," +
                    "cmdwspmix VARCHAR," +
                    "chkgestdoc VARCHAR," +
                    "ftpremotelog VARCHAR," +
                    "ftpiplog VARCHAR," +
                    "ftpusrlog VARCHAR," +
                    "ftppwdlog VARCHAR," +
                    "ftpportlog VARCHAR," +
                    "urllog VARCHAR," +
                    "chkurllog VARCHAR," +
                    "cliente VARCHAR" +
                    ")";

    /**
     * Every column, including _id, is VARCHAR. A VARCHAR primary key is not an alias of SQLite's
     * rowid, so SQLite assigns _id no value of its own. The last column has no COMMA_SEP before
     * the closing bracket, because a trailing comma is a syntax error.
     */
    private static final String CREATE_TABLE_CONFERMALETTURA = "CREATE TABLE "+ ConfermaLetturaContract.ConfermaLetturaEntry.TABLE_NAME + "("+
            ConfermaLetturaContract.ConfermaLetturaEntry._ID + VARCHAR_TYPE + PRIMARY_KEY + COMMA_SEP +
            ConfermaLetturaContract.ConfermaLetturaEntry.COLUMN_NAME_OPERATIONCODE + VARCHAR_TYPE + COMMA_SEP +
            ConfermaLetturaContract.ConfermaLetturaEntry.COLUMN_NAME_ISTANTE + VARCHAR_TYPE + COMMA_SEP +
            ConfermaLetturaContract.ConfermaLetturaEntry.COLUMN_NAME_SEGNACOLLO + VARCHAR_TYPE + COMMA_SEP +
            ConfermaLetturaContract.ConfermaLetturaEntry.COLUMN_NAME_OPERATORCODE + VARCHAR_TYPE + COMMA_SEP +
            ConfermaLetturaContract.ConfermaLetturaEntry.COLUMN_NAME_BRDCODEINT + VARCHAR_TYPE + COMMA_SEP +
            ConfermaLetturaContract.ConfermaLetturaEntry.COLUMN_NAME_PESO + VARCHAR_TYPE + COMMA_SEP +
            ConfermaLetturaContract.ConfermaLetturaEntry.COLUMN_NAME_LUNGHEZZA  + VARCHAR_TYPE + COMMA_SEP  +
            ConfermaLetturaContract.ConfermaLetturaEntry.COLUMN_NAME_LARGHEZZA + VARCHAR_TYPE + COMMA_SEP +
            ConfermaLetturaContract.ConfermaLetturaEntry.COLUMN_NAME_ALTEZZA + VARCHAR_TYPE + COMMA_SEP +
            ConfermaLetturaContract.ConfermaLetturaEntry.COLUMN_NAME_ANOMALIA + VARCHAR_TYPE + COMMA_SEP +
            ConfermaLetturaContract.ConfermaLetturaEntry.COLUMN_NAME_CONSEGNA_RESULT + VARCHAR_TYPE + COMMA_SEP +
            ConfermaLetturaContract.ConfermaLetturaEntry.COLUMN_NAME_CONSEGNA_PMIX + VARCHAR_TYPE + COMMA_SEP +
            ConfermaLetturaContract.ConfermaLetturaEntry.COLUMN_NAME_COLLO_IDENTICI + VARCHAR_TYPE + COMMA_SEP +
            ConfermaLetturaContract.ConfermaLetturaEntry.COLUMN_NAME_RETE + VARCHAR_TYPE +
            ")";

    /**
     * Like settings and confermalettura, this table uses a text _id key and text columns, and it
     * also carries a rete column.
     */
    private static final String CREATE_TABLE_PACKAGES =
            "CREATE TABLE packages(" +
                    "_id VARCHAR PRIMARY KEY ," +
                    "idcollo VARCHAR," +
                    "statocollo VARCHAR," +
                    "idspe VARCHAR," +
                    "deviceid VARCHAR," +
                    "tipo_lettura VARCHAR," +
                    "barcode_letto VARCHAR," +
                    "conferma_l64 VARCHAR," +
                    "data_odierna VARCHAR," +
                    "peso_collo_letto VARCHAR," +
                    "peso_virtuale_letto VARCHAR," +
                    "operatorcode VARCHAR," +
                    "chk_collo VARCHAR," +
                    "rete VARCHAR" +
                    ")";

    /**
     * The table has three text columns, and as elsewhere in this class, _id is text and is not
     * assigned by SQLite.
     */
    private static final String CREATE_TABLE_UPLOADED_LOGS =
            "CREATE TABLE uploaded_logs(" +
                    "_id VARCHAR PRIMARY KEY ," +
                    "filename VARCHAR," +
                    "uploaded VARCHAR" +
                    ")";

    /**
     * This string is public, unlike the other CREATE strings, so it is visible outside this class.
     * AUTOINCREMENT makes SQLite assign _id on insert and never reuse a value, even after rows are
     * deleted. Rows inserted without sent get 0.
     */
    public static final String CREATE_TABLE_LOG_BUFFER =
            "CREATE TABLE " + LogBufferContract.LogBufferEntry.TABLE_NAME + " (" +
                    LogBufferContract.LogBufferEntry.COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    LogBufferContract.LogBufferEntry.COL_MATRICOLA + " VARCHAR," +
                    LogBufferContract.LogBufferEntry.COL_CLIENTE + " VARCHAR," +
                    LogBufferContract.LogBufferEntry.COL_DATABASE + " VARCHAR," +
                    LogBufferContract.LogBufferEntry.COL_APP + " VARCHAR," +
                    LogBufferContract.LogBufferEntry.COL_OPERAZIONE + " VARCHAR," +
                    LogBufferContract.LogBufferEntry.COL_RIFERIMENTO + " VARCHAR," +
                    LogBufferContract.LogBufferEntry.COL_NOTE + " VARCHAR," +
                    LogBufferContract.LogBufferEntry.COL_DATA + " VARCHAR," +
                    LogBufferContract.LogBufferEntry.COL_SENT + " INTEGER DEFAULT 0" +
                    ")";

    /**
     * Set in getInstance and cleared in close.
     */
    private static HtgRbDbHelper instance = null;

    /**
     * Because the method is static synchronized, two threads calling it at once get the same
     * helper, and only the first call builds it.
     */
    public static synchronized HtgRbDbHelper getInstance(Context context) {
        if (null == instance) {
            // Keeping the application context means the singleton holds no reference to the
            // caller's Activity.
            instance = new HtgRbDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public synchronized void close() {
        // After the first close has cleared instance, a second close on the same helper does
        // nothing, and a later getInstance opens the database again.
        if(null != instance){
            super.close();
            instance = null;
        }
    }

    /**
     * SQLiteOpenHelper opens the file only when a readable or writable database is first
     * requested, not in this constructor.
     */
    public HtgRbDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        DLog.v(TAG,"Creating database " + DATABASE_NAME + " Version " + Integer.toString(DATABASE_VERSION));
    }

    /**
     * SQLiteOpenHelper calls this when the file has no schema yet, and onUpgrade calls it again
     * after the drops. The tables do not reference each other, so their creation order does not
     * matter.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SETTINGS);
        db.execSQL(CREATE_TABLE_CONFERMALETTURA);
        db.execSQL(CREATE_TABLE_PACKAGES);
        db.execSQL(CREATE_TABLE_UPLOADED_LOGS);
        db.execSQL(CREATE_TABLE_LOG_BUFFER);
    }

    /**
     * SQLiteOpenHelper runs this inside its version-change transaction, so a failure here rolls
     * back and leaves the stored version unchanged. On success, all stored settings,
     * confermalettura rows, packages, uploaded log records and buffered logs are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop all tables and recreate them
        db.execSQL(DROP_TABLE_SETTINGS);
        db.execSQL(DROP_TABLE_CONFERMALETTURA);
        db.execSQL(DROP_TABLE_PACKAGES);
        db.execSQL(DROP_TABLE_UPLOADED_LOGS);
        db.execSQL(DROP_TABLE_LOG_BUFFER);
        // onCreate must come after every drop, or CREATE TABLE would fail on a table that still
        // exists.
        onCreate(db);
    }

    /**
     * Without this override SQLiteOpenHelper throws when the stored version is higher. Here, going
     * from 31 to 30, for example, rebuilds the tables empty.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }
}
