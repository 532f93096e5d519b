/*
 * Names the "settings" table and the strings for its many columns. Most names are grouped by
 * prefix: "cmd" entries, "chk" entries, "ftp" entries, a few "db" entries, and some single fields
 * such as "ws", "cliente" and "titoloapp". Referring to a column through these constants keeps
 * every use spelled the same. The string values, not the Java identifiers, are what a stored table
 * depends on, so a value can't be edited without affecting existing databases.
 */
package it.htg.ribalta.db;

import android.provider.BaseColumns;

/**
 * Being final stops subclassing. The public no-argument constructor still lets instances be made,
 * though they carry no state and all members are static.
 */
public final class SettingsContract {
    public SettingsContract() {}

    /**
     * BaseColumns adds _ID and _COUNT to the constants declared here, so the row key column is
     * reached as SettingsEntry._ID.
     */
    public static abstract class SettingsEntry implements BaseColumns {
        public static final String TABLE_NAME              = "settings";
        public static final String COLUMN_NAME_DB          = "db";
        public static final String COLUMN_NAME_WS          = "ws";
        public static final String COLUMN_NAME_CLIENTE     = "cliente";
        public static final String COLUMN_NAME_MENUENAB    = "menuenab";
        public static final String COLUMN_NAME_NUMSEDE     = "numsede";
        /**
         * The Java name and the stored value differ here: the constant says CMDCHKOPE, but the
         * column is spelled "cmdcheckope", unlike the "chk" spelling used elsewhere, for example
         * in "cmdchkspe" and "cmdchkopemag". Search by the string value when tracing this column
         * through SQL.
         */
        public static final String COLUMN_NAME_CMDCHKOPE   = "cmdcheckope";
        public static final String COLUMN_NAME_CMDCHKSPE   = "cmdchkspe";
        public static final String COLUMN_NAME_CMDREPA     = "cmdrepa";
        public static final String COLUMN_NAME_CMDCFREP    = "cmdcfrep";
        public static final String COLUMN_NAME_CMDELENCOSPECOLLI = "cmdelencospecolli";
        public static final String COLUMN_NAME_CMDASSIMMCOLLO = "cmdassimmcollo";
        public static final String COLUMN_NAME_CMDCFCHIUSURAOPECAR = "cmdcfchiusuraopecar";
        public static final String COLUMN_NAME_CMDCONFERMACARICOCOLLO = "cmdconfermacaricocollo";
        public static final String COLUMN_NAME_CMDCHKGTE   = "cmdchkgte";
        public static final String COLUMN_NAME_CDSEDE      = "cdsede";
        public static final String COLUMN_NAME_TITOLOAPP   = "titoloapp";
        public static final String COLUMN_NAME_CHKAUTOMEZZO= "chkautomezzo";
        /**
         * The FTP entries form two sets, a plain one (ftpip, ftpport, ftplogin, ftppwd) and one
         * marked "log" (ftpiplog, ftpportlog, ftpusrlog, ftppwdlog), so each plain value has a
         * separate column in the other set.
         */
        public static final String COLUMN_NAME_FTPIP       = "ftpip";
        public static final String COLUMN_NAME_DBCHKGTE    = "dbchkgte";
        public static final String COLUMN_NAME_URLLOG      = "urllog";
        public static final String COLUMN_NAME_FTPMODE     = "ftpmode";
        public static final String COLUMN_NAME_FTPS        = "ftps";
        public static final String COLUMN_NAME_FTPPORT     = "ftpport";
        public static final String COLUMN_NAME_FTPPORTLOG  = "ftpportlog";
        public static final String COLUMN_NAME_FTPIPLOG    = "ftpiplog";
        public static final String COLUMN_NAME_FTPLOGIN    = "ftplogin";
        public static final String COLUMN_NAME_FTPPWD      = "ftppwd";
        /**
         * The "log" counterpart of ftplogin is spelled ftpusrlog, not ftploginlog, so the two FTP
         * sets can't be matched by adding a suffix alone.
         */
        public static final String COLUMN_NAME_FTPUSRLOG   = "ftpusrlog";
        public static final String COLUMN_NAME_FTPREMOTENT = "ftpremotent";
        public static final String COLUMN_NAME_FTPREMOTEDIR= "ftpremotedir";
        public static final String COLUMN_NAME_FTPREMOTELOG= "ftpremotelog";
        public static final String COLUMN_NAME_TIMEOUTSOCK = "timeoutsock";
        public static final String COLUMN_NAME_CHKRADIOFREQ = "chkradiofreq";
        public static final String COLUMN_NAME_CHKLETIDENT = "chkletident";
        public static final String COLUMN_NAME_CHKSPUNTACAR = "chkspuntacar";
        public static final String COLUMN_NAME_CHKGESTDOC  = "chkgestdoc";
        public static final String COLUMN_NAME_CHKFOTO     = "chkfoto";
        public static final String COLUMN_NAME_FTPPWDLOG   = "ftppwdlog";
        public static final String COLUMN_NAME_CDPALM      = "cdpalm";
        public static final String COLUMN_NAME_CHKCFLETCOLLO = "chkcfletcollo";
        public static final String COLUMN_NAME_CHKOPE      = "chkope";
        public static final String COLUMN_NAME_CHKASSIMMCOLLO = "chkassimmcollo";
        public static final String COLUMN_NAME_CHKOPEMAG = "chkopemag";
        public static final String COLUMN_NAME_CHKCFCARNOLET = "chkcfcarnolet";
        public static final String COLUMN_NAME_CHKWDMODE = "chkwdmode";
        public static final String COLUMN_NAME_CHKGATE = "chkgate";
        public static final String COLUMN_NAME_CHKTRCVRT = "chktrcvrt";
        public static final String COLUMN_NAME_CHKWSENDCARICO = "chkwsendcarico";
        public static final String COLUMN_NAME_CHKCERT = "chkcert";
        public static final String COLUMN_NAME_CHKEPAL = "chkepal";
        public static final String COLUMN_NAME_CHKWSINSBRD = "chkwsinsbrd";
        public static final String COLUMN_NAME_CHKWSSPEMNANL = "chkwsspemnanl";
        /**
         * This entry and DBINSPMIX pair a "cmd" column with a "db" column sharing one suffix, as
         * CMDCHKGTE and DBCHKGTE do above. Nothing in the class links them beyond spelling.
         */
        public static final String COLUMN_NAME_CMDINSPMIX = "cmdinspmix";
        public static final String COLUMN_NAME_DBINSPMIX = "dbinspmix";
        /**
         * "ws2" is a column separate from "ws", so each is read and written under its own name.
         */
        public static final String COLUMN_NAME_WS2 = "ws2";
        public static final String COLUMN_NAME_CHKWSPMIX = "chkwspmix";
        public static final String COLUMN_NAME_CHKURLLOG = "chkurllog";
        public static final String COLUMN_NAME_CMDCHKOPEMAG = "cmdchkopemag";
        public static final String COLUMN_NAME_CHKERROR = "chkerror";
        public static final String COLUMN_NAME_CHKPOSTDATE = "chkpostdate";
        public static final String COLUMN_NAME_CHKESISTCOLLO = "chkesistcollo";
        /**
         * Unlike most entries, this one carries none of the cmd, chk, ftp or db prefixes.
         */
        public static final String COLUMN_NAME_DEVICEAUTHORIZED = "deviceauthorized";
        /**
         * Several "cmdws" entries repeat the suffix of a "chk" column declared above, such as
         * CMDWSINSBRD beside CHKWSINSBRD, CMDWSPMIX beside CHKWSPMIX and CMDWSSPEMNANL beside
         * CHKWSSPEMNANL. The pairing rests on spelling only.
         */
        public static final String COLUMN_NAME_CMDWSINSBRD = "cmdwsinsbrd";
        public static final String COLUMN_NAME_CHKADDEPALBRD = "chkaddepalbrd";
        public static final String COLUMN_NAME_CHKATTWSLETCOLLO = "chkattwsletcollo";
        public static final String COLUMN_NAME_CMDWSCOLTRCVRT = "cmdwscoltrcvrt";
        public static final String COLUMN_NAME_CMDWSADDEPALBRD = "cmdwsaddepalbrd";
        public static final String COLUMN_NAME_CMDWSPMIX = "cmdwspmix";
        public static final String COLUMN_NAME_CMDWSSPEMNANL = "cmdwsspemnanl";
        /**
         * This is distinct from COLUMN_NAME_CMDWSCOLTRCVRT despite the shared start; the two
         * strings differ only by the trailing "vrt".
         */
        public static final String COLUMN_NAME_CMDWSCOLTRC = "cmdwscoltrc";
    }
}
