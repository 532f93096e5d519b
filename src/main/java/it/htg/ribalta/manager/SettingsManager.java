/*
 * Keeps one shared copy of the app's settings, stored as a single row of the SQLite table
 * "settings". On first run, when that table is empty, the row is built from the bundled properties
 * resource R.raw.htgrb and inserted. Later runs read it back column by column.
 * getInstance(Context) must run once before anything else, because it stores the application
 * context and the database helper that every other method uses. getData loads the cache lazily,
 * saveSettings writes a changed row and replaces the cache, and the many getters read straight
 * from the cached SettingsData.
 */
package it.htg.ribalta.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.htg.ribalta.R;
import it.htg.ribalta.db.HtgRbDbHelper;
import it.htg.ribalta.model.SettingsData;
import it.htg.ribalta.utils.DLog;
import it.htg.ribalta.utils.DataUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SettingsManager {
	/**
	 * Keys looked up in the bundled properties resource on first run. The database branch of
	 * loadSettings does not use these constants; it uses lowercase column names instead.
	 */
	private static final String 
	FTPLOGIN = "FTPLOGIN", 
	FTPPWD = "FTPPWD", 
	FTPPORT = "FTPPORT", 
	FTPPORTLOG = "FTPPORTLOG", 
	FTPIP = "FTPIP", 
	FTPIPLOG = "FTPIPLOG", 
	FTPREMOTEDIR = "FTPREMOTEDIR", 
	FTPREMOTENT = "FTPREMOTENT", 
	FTPREMOTELOG = "FTPREMOTELOG", 
	FTPMODE = "FTPMODE", 
	NUMSEDE = "NUMSEDE", 
	CDSEDE = "CDSEDE", 
	CDPALM = "CDPALM", 
	DB = "DB", 
	FTPUSRLOG = "FTPUSRLOG", 
	FTPPWDLOG = "FTPPWDLOG", 
	URLLOG = "URLLOG", 
    MENUENAB = "MENUENAB", 
    DBINSPMIX = "DBINSPMIX", 
    CMDINSPMIX = "CMDINSPMIX", 
    DBCHKGTE = "DBCHKGTE", 
    CMDCHKGTE = "CMDCHKGTE", 
    CMDCHKOPE = "CMDCHKOPE", 
    WS = "WS", 
    CMDREPA = "CMDREPA", 
    CMDCFREP = "CMDCFREP", 
    CHKEPAL = "CHKEPAL", 
    CMDCHKSPE = "CMDCHKSPE", 
    WS2 = "WS2", 
    CHKOPEMAG = "CHKOPEMAG", 
    CMDCHKOPEMAG = "CMDCHKOPEMAG", 
    CHKTRCVRT = "CHKTRCVRT",
    CHKLETIDENT = "CHKLETIDENT",
    CHKOPE = "CHKOPE",
    CMDASSIMMCOLLO = "CMDASSIMMCOLLO",
    CMDWSCOLTRCVRT = "CMDWSCOLTRCVRT",
    CMDWSADDEPALBRD = "CMDWSADDEPALBRD",
    CHKADDEPALBRD = "CHKADDEPALBRD",
    CHKESISTCOLLO = "CHKESISTCOLLO",
    CHKCFLETCOLLO = "CHKCFLETCOLLO",
    CHKATTWSLETCOLLO = "CHKATTWSLETCOLLO",
    CMDCONFERMACARICOCOLLO = "CMDCONFERMACARICOCOLLO",
    CMDELENCOSPECOLLI = "CMDELENCOSPECOLLI",
    CMDCFCHIUSURAOPECAR = "CMDCFCHIUSURAOPECAR",
    CMDWSCOLTRC = "CMDWSCOLTRC",
    CMDWSINSBRD = "CMDWSINSBRD",
    CMDWSSPEMNANL = "CMDWSSPEMNANL", 
	CHKWSSPEMNANL = "CHKWSSPEMNANL",
	CHKWSINSBRD = "CHKWSINSBRD",
	CHKASSIMMCOLLO = "CHKASSIMMCOLLO", 
	CHKWSPMIX = "CHKWSPMIX",
	CHKWSENDCARICO = "CHKWSENDCARICO",
	CMDWSPMIX = "CMDWSPMIX",
    CHKWDMODE = "CHKWDMODE",
	FTPS = "FTPS";

	/**
	 * Unlike the other keys, these three are public. loadSettings still reads each of them from
	 * the resource, like any other key.
	 */
	public static final String DEVICEAUTHORIZED = "DEVICEAUTHORIZED";
	public static final String CHKGESTDOC = "CHKGESTDOC";
	public static final String TIMEOUTSOCK = "TIMEOUTSOCK";

	/**
	 * Keys for flags whose resource value goes through Boolean.parseBoolean, so any text other
	 * than "true" (in any case) gives false.
	 */
	private static final String
    CHKERROR = "CHKERROR", 
	CHKAUTOMEZZO = "CHKAUTOMEZZO", 
	CHKRADIOFREQ = "CHKRADIOFREQ",
	CHKPOSTDATE = "CHKPOSTDATE",
	CHKURLLOG = "CHKURLLOG",
	CHKCERT = "CHKCERT", 
    CHKGATE = "CHKGATE", 
    CHKSPUNTACAR = "CHKSPUNTACAR",
    CHKCFCARNOLET = "CHKCFCARNOLET",
    CHKFOTO = "CHKFOTO";

	/**
	 * Log tag passed to every DLog call in this class.
	 */
	private static final String TAG = "SettingsManager";
	
	private static final String CLIENTE = "CLIENTE";
	private static final String TITOLOAPP = "TITOLOAPP";
	
	/**
	 * Cached settings, null until getData, loadSettings or setData assigns it. The field getters
	 * below read it directly and never trigger a load.
	 */
	SettingsData data;
	
	/**
	 * Fixed value returned by getCfg; nothing in this class changes it.
	 */
	private String cfg = "@PLM.CFG.E02";
	/**
	 * Manager-level copies that only getSettingsData reads. The getters below read data instead,
	 * so these keep their initial values unless other code changes them.
	 */
	private String deviceauthorized = "";
	private String db = "";
	private String cdpalm = "";
	private String numsede = "";
	private String cdsede = "";
	/**
	 * The initial ports match the "21" default used for FTPPORT and FTPPORTLOG when the resource
	 * lacks those keys.
	 */
	private int ftpport = 21;
	private int ftpportlog = 21;
	private String ftpip = "";
	private String ftplogin = "";
	private String ftppwd = "";
	private String ftpremotedir = "";
	private String ftpremotent = "";
	
	private String dbchkgte = "";
	private String cmdchkgte = "";
    
	private String dbinspmix = "";
    private String cmdinspmix = "";
    
    private String cmdchkope = "";
    
    private String ws = "";
    
    private String cmdrepa = "";
    
    private String cmdcfrep = "";
    
    private String cmdchkspe = "";
    
    private boolean chkerror = false;
    private boolean chkautomezzo = false;
    private boolean chkcert = false;
    private boolean chkpostdate = false;
    private boolean menuenab = false;
    private boolean chkgate = false;
    private boolean chkepal = false;
	
    private String ws2 = "";
    private boolean chkopemag = false;
    private String cmdchkopemag = "";
    
    private String ftpmode = "";
    private boolean ftps = false;
    private String timeoutsock = "";
    
    private boolean chkspuntacar = false;
    private String cmdelencospecolli = "";
    private String cmdconfermacaricocollo = "";
    
    private boolean chkcfcarnolet = false;
    private String cmdcfchiusuraopecar = "";
    
    private boolean chkfoto = false;
    private boolean chkradiofreq = false;
    
    private String titoloapp = "";
    
    private String cmdassimmcollo = "";
    private boolean chktrcvrt = false;
    private String cmdwscoltrcvrt = "";
    
    private boolean chkaddepalbrd = false;
    private String cmdwsaddepalbrd = "";
    
    private boolean chkletident = false;
    private String cmdwsinsbrd = "";
    private String cmdwscoltrc = "";
    private boolean chkwsspemnanl = false;
    private String cmdwsspemnanl = "";
    
    private boolean chkope = false;
    private boolean chkesistcollo = false;
    private boolean chkcfletcollo = false;
    private boolean chkattwsletcollo = false;
    private boolean chkwsinsbrd = false;
    private boolean chkassimmcollo = false;
    private boolean chkwsendcarico = false;
    private boolean chkwdmode = false;
    private boolean chkwspmix = false;
    private String cmdwspmix = "";
    private boolean chkgestdoc = false;
    
    private String ftpremotelog = "";
    private String ftpiplog = "";
    private String ftpusrlog = "";
    private String ftppwdlog = "";
    private String urllog = "";
    private boolean chkurllog = false;
    private String cliente = "";

	/**
	 * Created by the first getInstance(Context) call and kept for the life of the process.
	 */
	private static SettingsManager instance;
	/**
	 * Opens the database for loadSettings and saveSettings. deleteTable builds its own helper
	 * instead.
	 */
	private HtgRbDbHelper helper;
	/**
	 * Static and set only in the constructor. getData passes it back to getInstance, which returns
	 * the existing instance at that point.
	 */
	private static Context appContext;
	
	/**
	 * Keeps only the application context, so the instance does not hold on to whichever component
	 * called getInstance first.
	 */
	private SettingsManager(Context context) {
        appContext = context.getApplicationContext();
        helper = new HtgRbDbHelper(appContext);
	}
	
	/**
	 * Synchronized so that two threads racing on the first call create only one instance. On later
	 * calls the context argument is ignored.
	 */
	public static synchronized SettingsManager getInstance(Context context){
		if (instance == null) {
	        instance = new SettingsManager(context);
	    }
	    
	    return instance;
	}
	
	/**
	 * On a null cache, getInstance(appContext) returns this same instance. loadSettings both
	 * assigns data and returns it, so the assignment here stores the same object again.
	 */
	public synchronized SettingsData getData(){
		if(data==null)
			data = getInstance(appContext).loadSettings();
		return data;
	}
	
	/**
	 * Replaces only the in-memory cache; nothing is written to the database. Use saveSettings to
	 * persist.
	 */
	public synchronized void setData(SettingsData settingsData){
		data = settingsData;
	}
	
	/**
	 * Loads the settings row from the database; on first run it is created
	 * from the bundled properties resource.
	 */
	public SettingsData loadSettings(){
		// A fresh object on each call, so a reload drops the old cache. It is assigned to the
		// field before it is filled, so getters called meanwhile see the fields set so far.
		data = new SettingsData();
		SQLiteDatabase db = helper.getWritableDatabase();

        // The limit of "1" means count below is either 0 or 1, even if more rows exist.
        Cursor c = db.query("settings", null, null, null, null, null, null, "1");
        
        int count = c.getCount();
        DLog.v(TAG, "loadSettings count " + count);
        
        // An empty table means first run: seed the row from the properties resource, then insert
        // it.
        if(count==0){
        	InputStream rawResource = appContext.getResources().openRawResource(R.raw.htgrb);
	        
	        Properties properties = new Properties();
	        try   
	        {  
	        	// Any key absent from the resource gets the default passed to getProperty. A key
	        	// that is present with an empty value yields "", not the default.
	        	properties.load(rawResource);
	        	
	        	data.deviceauthorized = properties.getProperty(DEVICEAUTHORIZED, "");
	        	data.db = properties.getProperty(DB, "");
	        	data.cdpalm = properties.getProperty(CDPALM, "");
	        	data.numsede = properties.getProperty(NUMSEDE, "");
	        	data.cdsede = properties.getProperty(CDSEDE, "");
	            
	            try{
	            	// "2121" parses to 2121, and a missing key parses the default "21". A present
	            	// but empty or non-numeric value, e.g. "FTPPORT=" or "abc", throws. The
	            	// exception is only logged, and data.ftpport keeps whatever a new SettingsData
	            	// holds.
	            	data.ftpport = Integer.parseInt(properties.getProperty(FTPPORT, "21"));
	            } catch (NumberFormatException ex) {
            		DLog.e(TAG, "loadSettings NumberFormatException " + ex.getMessage());
            	}
	            
	            try{
	            	// Same handling as the FTP port: on NumberFormatException the log-server port
	            	// keeps the SettingsData default.
	            	data.ftpportlog = Integer.parseInt(properties.getProperty(FTPPORTLOG, "21"));
	            } catch (NumberFormatException ex) {
            		DLog.e(TAG, "loadSettings NumberFormatException " + ex.getMessage());
            	}
	            
	            data.ftpip = properties.getProperty(FTPIP, "");
	            data.ftplogin = properties.getProperty(FTPLOGIN, "");
	            data.ftppwd = properties.getProperty(FTPPWD, "");
	            data.ftpremotedir = properties.getProperty(FTPREMOTEDIR, "");
	            data.ftpremotent = properties.getProperty(FTPREMOTENT, "");
	            
	            data.ws = properties.getProperty(WS, "");
	            
	            data.dbchkgte = properties.getProperty(DBCHKGTE, "");
	            data.cmdchkgte = properties.getProperty(CMDCHKGTE, "");
	            
	            data.dbinspmix = properties.getProperty(DBINSPMIX, "");
	            data.cmdinspmix = properties.getProperty(CMDINSPMIX, "");
	            
	            data.cmdrepa = properties.getProperty(CMDREPA, "");
	            
	            data.cmdcfrep = properties.getProperty(CMDCFREP, "");
	            
	            data.cmdchkope = properties.getProperty(CMDCHKOPE, "");
	            
	            data.cmdchkspe = properties.getProperty(CMDCHKSPE, "");
	    		
	    		data.ws2 = properties.getProperty(WS2, "");
	    		data.cmdchkopemag = properties.getProperty(CMDCHKOPEMAG, "");
	    		
	    		data.ftpmode = properties.getProperty(FTPMODE, "");
	            
	            // Boolean.parseBoolean gives true only for "true" in any case. "1", "yes" or an
	            // empty value all give false.
	            String strChkerror = properties.getProperty(CHKERROR, "false");
	            data.chkerror = Boolean.parseBoolean(strChkerror);
	            
	            String strAutomezzo = properties.getProperty(CHKAUTOMEZZO, "false");
	            data.chkautomezzo = Boolean.parseBoolean(strAutomezzo);
	            
	            String strCert = properties.getProperty(CHKCERT, "false");
	            data.chkcert = Boolean.parseBoolean(strCert);
	            
	            String strPostDate = properties.getProperty(CHKPOSTDATE, "false");
	            data.chkpostdate = Boolean.parseBoolean(strPostDate);
	            
	            String strMenuenab = properties.getProperty(MENUENAB, "false");
	            data.menuenab = Boolean.parseBoolean(strMenuenab);
	            
	            String strChkgate = properties.getProperty(CHKGATE, "false");
	            data.chkgate = Boolean.parseBoolean(strChkgate);
	            
	            String strChkopemag = properties.getProperty(CHKOPEMAG, "false");
	            data.chkopemag = Boolean.parseBoolean(strChkopemag);
	            
	            String strChkepal = properties.getProperty(CHKEPAL, "false");
	            data.chkepal = Boolean.parseBoolean(strChkepal);
	            
	            String strFtps = properties.getProperty(FTPS, "false");
	            data.ftps = Boolean.parseBoolean(strFtps);
	            
	            // Kept as text. The default "300000" applies only when the key is missing, so
	            // "TIMEOUTSOCK=" leaves an empty string.
	            data.timeoutsock = properties.getProperty(TIMEOUTSOCK, "300000");
	            
	            String strChkspuntacar = properties.getProperty(CHKSPUNTACAR, "false");
	            data.chkspuntacar = Boolean.parseBoolean(strChkspuntacar);
	            
	            data.cmdelencospecolli = properties.getProperty(CMDELENCOSPECOLLI, "");
	            data.cmdconfermacaricocollo = properties.getProperty(CMDCONFERMACARICOCOLLO, "");
	            
	            String strChkcfcarnolet = properties.getProperty(CHKCFCARNOLET, "false");
	            data.chkcfcarnolet = Boolean.parseBoolean(strChkcfcarnolet);
	            
	            data.cmdcfchiusuraopecar = properties.getProperty(CMDCFCHIUSURAOPECAR, "");
	            
	            String strChkfoto = properties.getProperty(CHKFOTO, "false");
	            data.chkfoto = Boolean.parseBoolean(strChkfoto);
	            
	            String strChkradiofreq = properties.getProperty(CHKRADIOFREQ, "false");
	            data.chkradiofreq = Boolean.parseBoolean(strChkradiofreq);
	            
	            data.titoloapp = properties.getProperty(TITOLOAPP, "");
	            
	            data.cmdassimmcollo = properties.getProperty(CMDASSIMMCOLLO, "");
	            
	            String strChktrcvrt = properties.getProperty(CHKTRCVRT, "false");
	            data.chktrcvrt = Boolean.parseBoolean(strChktrcvrt);
	            
	            data.cmdwscoltrcvrt = properties.getProperty(CMDWSCOLTRCVRT, "");
	            
	            String strChkaddepalbrd = properties.getProperty(CHKADDEPALBRD, "false");
	            data.chkaddepalbrd = Boolean.parseBoolean(strChkaddepalbrd);
	            
	            data.cmdwsaddepalbrd = properties.getProperty(CMDWSADDEPALBRD, "");
	            
	            String strChkLetIdent = properties.getProperty(CHKLETIDENT, "false");
	            data.chkletident = Boolean.parseBoolean(strChkLetIdent);
	            
	            data.cmdwsinsbrd = properties.getProperty(CMDWSINSBRD, "");
	            data.cmdwscoltrc = properties.getProperty(CMDWSCOLTRC, "");
	            
	            String strChkwsspemnanl = properties.getProperty(CHKWSSPEMNANL, "false");
	            data.chkwsspemnanl = Boolean.parseBoolean(strChkwsspemnanl);
	            
	            data.cmdwsspemnanl = properties.getProperty(CMDWSSPEMNANL, "");
	            
	            String strChkope = properties.getProperty(CHKOPE, "false");
	            data.chkope = Boolean.parseBoolean(strChkope);
	            
	            String strChkesistcollo = properties.getProperty(CHKESISTCOLLO, "false");
	            data.chkesistcollo = Boolean.parseBoolean(strChkesistcollo);
	            
	            String strChkcfletcollo = properties.getProperty(CHKCFLETCOLLO, "false");
	            data.chkcfletcollo = Boolean.parseBoolean(strChkcfletcollo);
	            
	            String strChkattwsletcollo = properties.getProperty(CHKATTWSLETCOLLO, "false");
	            data.chkattwsletcollo = Boolean.parseBoolean(strChkattwsletcollo);
	            
	            String strChkwsinsbrd = properties.getProperty(CHKWSINSBRD, "false");
	            data.chkwsinsbrd = Boolean.parseBoolean(strChkwsinsbrd);
	            
	            String strChkassimmcollo = properties.getProperty(CHKASSIMMCOLLO, "false");
	            data.chkassimmcollo = Boolean.parseBoolean(strChkassimmcollo);
	            
	            String strChkwsendcarico = properties.getProperty(CHKWSENDCARICO, "false");
	            data.chkwsendcarico = Boolean.parseBoolean(strChkwsendcarico);
	            
	            String strChkwdmode = properties.getProperty(CHKWDMODE, "false");
	            data.chkwdmode = Boolean.parseBoolean(strChkwdmode);
	            
	            String strChkwspmix = properties.getProperty(CHKWSPMIX, "false");
	            data.chkwspmix = Boolean.parseBoolean(strChkwspmix);
	            
	            data.cmdwspmix = properties.getProperty(CMDWSPMIX, "");
	            
	            String strChkgestdoc = properties.getProperty(CHKGESTDOC, "false");
	            data.chkgestdoc = Boolean.parseBoolean(strChkgestdoc);
	            
	            data.ftpremotelog = properties.getProperty(FTPREMOTELOG, "");
	            data.ftpiplog = properties.getProperty(FTPIPLOG, "");
	            data.ftpusrlog = properties.getProperty(FTPUSRLOG, "");
	            data.ftppwdlog = properties.getProperty(FTPPWDLOG, "");
	            data.urllog = properties.getProperty(URLLOG, "");
	            
	            String strChkURLLOG = properties.getProperty(CHKURLLOG, "false");
	            data.chkurllog = Boolean.parseBoolean(strChkURLLOG);
	            
	            data.cliente = properties.getProperty(CLIENTE, "");
	
	        }  
	        catch (IOException e)   
	        {  
	            DLog.e(TAG, "loadSettings IOException " + e.getMessage());
	        }
	        finally
	        {
	            // Runs on both the success and failure paths, so the resource stream is always
	            // closed. A failure to close is ignored.
	            try { rawResource.close(); } catch (IOException ignored) { }
	        }
			
	        // Inserts whatever data now holds, complete or partial, so the next loadSettings finds
	        // count 1 and takes the database branch.
	        db.insert("settings", null, DataUtils.toContentValues(data));
		}else{
            // Safe to move here because count is 1 in this branch.
            c.moveToFirst();
    		try{
    			// getColumnIndexOrThrow throws IllegalArgumentException when a column is missing,
    			// and that is caught below. Fields after the missing column then keep the defaults
    			// of the new SettingsData.
    			data.deviceauthorized = c.getString(c.getColumnIndexOrThrow("deviceauthorized"));
        		data.db = c.getString(c.getColumnIndexOrThrow("db"));
        		data.cdpalm = c.getString(c.getColumnIndexOrThrow("cdpalm"));
        		data.numsede = c.getString(c.getColumnIndexOrThrow("numsede"));
        		data.cdsede = c.getString(c.getColumnIndexOrThrow("cdsede"));
        		data.ftpport = c.getInt(c.getColumnIndexOrThrow("ftpport"));
        		data.ftpportlog = c.getInt(c.getColumnIndexOrThrow("ftpportlog"));
        		data.ftpip = c.getString(c.getColumnIndexOrThrow("ftpip"));
        		data.ftplogin = c.getString(c.getColumnIndexOrThrow("ftplogin"));
        		data.ftppwd = c.getString(c.getColumnIndexOrThrow("ftppwd"));
        		data.ftpremotedir = c.getString(c.getColumnIndexOrThrow("ftpremotedir"));
        		data.ftpremotent = c.getString(c.getColumnIndexOrThrow("ftpremotent"));
        		data.dbchkgte = c.getString(c.getColumnIndexOrThrow("dbchkgte"));
        		data.cmdchkgte = c.getString(c.getColumnIndexOrThrow("cmdchkgte"));
        		data.dbinspmix = c.getString(c.getColumnIndexOrThrow("dbinspmix"));
        		data.cmdinspmix = c.getString(c.getColumnIndexOrThrow("cmdinspmix"));
        		// The column is named cmdcheckope, while the field and constant use cmdchkope. A
        		// schema change must keep this mapping.
        		data.cmdchkope = c.getString(c.getColumnIndexOrThrow("cmdcheckope"));
        		data.chkerror = getBoolean(c, "chkerror");
        		data.chkautomezzo = getBoolean(c, "chkautomezzo");
        		data.chkcert = getBoolean(c, "chkcert");
        		data.chkpostdate = getBoolean(c, "chkpostdate");
        		data.menuenab = getBoolean(c, "menuenab");
        		data.chkgate = getBoolean(c, "chkgate");
        		data.ws = c.getString(c.getColumnIndexOrThrow("ws"));
        		data.cmdrepa = c.getString(c.getColumnIndexOrThrow("cmdrepa"));
        		data.cmdcfrep = c.getString(c.getColumnIndexOrThrow("cmdcfrep"));
        		data.chkepal = getBoolean(c, "chkepal");
        		data.cmdchkspe = c.getString(c.getColumnIndexOrThrow("cmdchkspe"));
        		data.ws2 = c.getString(c.getColumnIndexOrThrow("ws2"));
        		data.chkopemag = getBoolean(c, "chkopemag");
        		data.cmdchkopemag = c.getString(c.getColumnIndexOrThrow("cmdchkopemag"));
        		data.ftpmode = c.getString(c.getColumnIndexOrThrow("ftpmode"));
        		data.ftps = getBoolean(c, "ftps");
        		// Only this string column gets normalised. A SQL NULL (getString returns null) or
        		// a whitespace-only value becomes "300000", the same default the resource branch
        		// uses.
        		data.timeoutsock = c.getString(c.getColumnIndexOrThrow("timeoutsock"));
				if(data.timeoutsock==null || data.timeoutsock.trim().isEmpty())
					data.timeoutsock = "300000";
        		data.chkspuntacar = getBoolean(c, "chkspuntacar");
        		data.cmdelencospecolli = c.getString(c.getColumnIndexOrThrow("cmdelencospecolli"));
        		data.cmdconfermacaricocollo = c.getString(c.getColumnIndexOrThrow("cmdconfermacaricocollo"));
        		data.chkcfcarnolet = getBoolean(c, "chkcfcarnolet");
        		data.cmdcfchiusuraopecar = c.getString(c.getColumnIndexOrThrow("cmdcfchiusuraopecar"));
        		data.chkfoto = getBoolean(c, "chkfoto");
        		data.chkradiofreq = getBoolean(c, "chkradiofreq");
        		data.titoloapp = c.getString(c.getColumnIndexOrThrow("titoloapp"));
        		data.cmdassimmcollo = c.getString(c.getColumnIndexOrThrow("cmdassimmcollo"));
        		data.chktrcvrt = getBoolean(c, "chktrcvrt");
        		data.cmdwscoltrcvrt = c.getString(c.getColumnIndexOrThrow("cmdwscoltrcvrt"));
        		data.chkaddepalbrd = getBoolean(c, "chkaddepalbrd");
        		data.cmdwsaddepalbrd = c.getString(c.getColumnIndexOrThrow("cmdwsaddepalbrd"));
        		data.chkletident = getBoolean(c, "chkletident");
        		data.cmdwsinsbrd = c.getString(c.getColumnIndexOrThrow("cmdwsinsbrd"));
        		data.cmdwscoltrc = c.getString(c.getColumnIndexOrThrow("cmdwscoltrc"));
        		data.chkwsspemnanl = getBoolean(c, "chkwsspemnanl");
        		data.cmdwsspemnanl = c.getString(c.getColumnIndexOrThrow("cmdwsspemnanl"));
        		data.chkope = getBoolean(c, "chkope");
        		data.chkesistcollo = getBoolean(c, "chkesistcollo");
        		data.chkcfletcollo = getBoolean(c, "chkcfletcollo");
        		data.chkattwsletcollo = getBoolean(c, "chkattwsletcollo");
        		data.chkwsinsbrd = getBoolean(c, "chkwsinsbrd");
        		data.chkassimmcollo = getBoolean(c, "chkassimmcollo");
        		data.chkwsendcarico = getBoolean(c, "chkwsendcarico");
        		data.chkwdmode = getBoolean(c, "chkwdmode");
        		data.chkwspmix = getBoolean(c, "chkwspmix");
        		data.cmdwspmix = c.getString(c.getColumnIndexOrThrow("cmdwspmix"));
        		data.chkgestdoc = getBoolean(c, "chkgestdoc");
        		data.ftpremotelog = c.getString(c.getColumnIndexOrThrow("ftpremotelog"));
        		data.ftpiplog = c.getString(c.getColumnIndexOrThrow("ftpiplog"));
        		data.ftpusrlog = c.getString(c.getColumnIndexOrThrow("ftpusrlog"));
        		data.ftppwdlog = c.getString(c.getColumnIndexOrThrow("ftppwdlog"));
        		data.urllog = c.getString(c.getColumnIndexOrThrow("urllog"));
        		data.chkurllog = getBoolean(c, "chkurllog");
        		data.cliente = c.getString(c.getColumnIndexOrThrow("cliente"));
    		}catch(IllegalArgumentException ex){
    			// A missing column aborts the rest of the read. The data built so far is still
    			// returned and cached.
    			DLog.e(TAG, "loadSettings IllegalArgumentException " + ex.getMessage());
    		}
		}
		
    	// Both branches reach here. The cursor is closed before the database, and each call
    	// reopens the database through getWritableDatabase.
    	c.close();
        db.close();
        
		return data;
	}
	
	/**
	 * Flags are stored as integers. Only 1 maps to true; 0 or any other value, e.g. 2, maps to
	 * false. A missing column throws IllegalArgumentException, which loadSettings catches.
	 */
	private boolean getBoolean(Cursor c, String columnName){
    	return c.getInt(c.getColumnIndexOrThrow(columnName))==1;
    }
	
	/**
	 * Removes every row but leaves the cache as it is. The next loadSettings sees count 0 and
	 * reseeds the row from the resource.
	 */
	public void deleteTable(){
		SQLiteDatabase db = new HtgRbDbHelper(appContext).getWritableDatabase();
		db.delete("settings", null, null);
		db.close();
	}
	
	/**
	 * The update has no where clause, so it rewrites every row in the table. The cache is replaced
	 * only when at least one row changed. On an empty table nothing is inserted, update returns 0,
	 * and the method returns false.
	 */
	public boolean saveSettings(SettingsData data){
		SQLiteDatabase db = helper.getWritableDatabase();
		int update = db.update("settings", 
				DataUtils.toContentValues(data), 
				null, 
				null);
		db.close(); 
		if(update>0){
			this.data = data;
			return true;
		}
		return false;
	}
	
	/**
	 * Builds a new object from the manager's own fields, not from data. Only part of SettingsData
	 * is copied: dbchkgte, the cmd fields, titoloapp, chkspuntacar, chkcfcarnolet and the FTP log
	 * fields other than urllog keep the SettingsData defaults.
	 */
	public SettingsData getSettingsData(){
		SettingsData item = new SettingsData();
		
		item.deviceauthorized = this.deviceauthorized;
		item.db = this.db;
		item.cdpalm = this.cdpalm;
		item.numsede = this.numsede;
		item.cdsede = this.cdsede;
		
		item.ftpport = this.ftpport;
		item.ftpportlog = this.ftpportlog;
		item.ftpip = this.ftpip;
		item.ftplogin = this.ftplogin;
		item.ftppwd = this.ftppwd;
		item.ftpmode = this.ftpmode;
		item.ftpremotedir = this.ftpremotedir;
		item.ftpremotent = this.ftpremotent;
		
		item.ws = this.ws;
		item.ws2 = this.ws2;
		
		item.timeoutsock = this.timeoutsock;
		
		item.chkerror = this.chkerror;
		item.chkautomezzo = this.chkautomezzo;
		item.chkcert = this.chkcert;
		item.chkpostdate = this.chkpostdate;
		item.menuenab = this.menuenab;
		item.chkgate = this.chkgate;
		
		item.chkepal = this.chkepal;
		item.chkopemag = this.chkopemag;
		item.ftps = this.ftps;
		
		item.chkfoto = this.chkfoto;
		item.chkradiofreq = this.chkradiofreq;

		item.chktrcvrt = this.chktrcvrt;
		item.chkaddepalbrd = this.chkaddepalbrd;
		
		item.chkletident = this.chkletident;
		
		item.chkwsspemnanl = this.chkwsspemnanl;
		
		item.chkope = this.chkope;
		item.chkesistcollo = this.chkesistcollo;
		item.chkcfletcollo = this.chkcfletcollo;
		item.chkattwsletcollo = this.chkattwsletcollo;
		
		item.chkwsinsbrd = this.chkwsinsbrd;
		item.chkassimmcollo = this.chkassimmcollo;
		item.chkwsendcarico = this.chkwsendcarico;
		item.chkwdmode = this.chkwdmode;
		item.chkwspmix = this.chkwspmix;
		item.chkgestdoc = this.chkgestdoc;
		
		item.urllog = this.urllog;
		item.chkurllog = this.chkurllog;
		
		item.cliente = this.cliente;
		
		return item;
	}

	/**
	 * The only getter that does not need data to be loaded.
	 */
	public String getCfg() {
		return cfg;
	}

	/**
	 * This and the getters below dereference data directly. Calling any of them before getData,
	 * loadSettings or setData has run throws NullPointerException.
	 */
	public String getDeviceauthorized() {
		return data.deviceauthorized;
	}

	public String getDb() {
		return data.db;
	}

	public String getCdpalm() {
		return data.cdpalm;
	}

	public String getNumsede() {
		return data.numsede;
	}

	public String getCdsede() {
		return data.cdsede;
	}

	/**
	 * Either the stored integer or the parsed resource value; 21 when the resource lacked the key.
	 */
	public int getFtpport() {
		return data.ftpport;
	}

	public int getFtpportlog() {
		return data.ftpportlog;
	}
	
	public String getFtpip() {
		return data.ftpip;
	}

	public String getFtplogin() {
		return data.ftplogin;
	}

	public String getFtppwd() {
		return data.ftppwd;
	}

	public String getFtpremotedir() {
		return data.ftpremotedir;
	}
	
	public String getFtpremotent() {
		return data.ftpremotent;
	}

	public String getDbchkgte() {
		return data.dbchkgte;
	}

	public String getCmdchkgte() {
		return data.cmdchkgte;
	}
	
	public String getDbinspmix(){
		return data.dbinspmix;
	}
	
	public String getCmdinspmix(){
		return data.cmdinspmix;
	}

	/**
	 * Returns the value read from the cmdcheckope column.
	 */
	public String getCmdcheckope() {
		return data.cmdchkope;
	}

	/**
	 * Some flag getters return the boxed Boolean type while later ones return boolean. Callers
	 * comparing with == should account for boxing.
	 */
	public Boolean getChkerror() {
		return data.chkerror;
	}
	
	public Boolean getChkAutomezzo() {
		return data.chkautomezzo;
	}
	
	public Boolean getChkcert() {
		return data.chkcert;
	}
	
	public Boolean isChkpostdate() {
		return data.chkpostdate;
	}
	
	public Boolean getMenuenab() {
		return data.menuenab;
	}
	
	public Boolean getChkgate() {
		return data.chkgate;
	}
	
	public String getWs() {
		return data.ws;
	}

	public String getCmdrepa() {
		return data.cmdrepa;
	}

	public String getCmdcfrep() {
		return data.cmdcfrep;
	}
	
	public Boolean getChkepal() {
		return data.chkepal;
	}

	public String getCmdchkspe() {
		return data.cmdchkspe;
	}

	public String getWs2() {
		return data.ws2;
	}
	
	public Boolean getChkopemag() {
		return data.chkopemag;
	}

	public String getCmdchkopemag() {
		return data.cmdchkopemag;
	}

	public String getFtpmode() {
		return data.ftpmode;
	}
	
	public Boolean getFtps() {
		return data.ftps;
	}
	
	/**
	 * Returned as text for the caller to parse. Only a database value that is null or blank is
	 * replaced with "300000"; an empty resource entry stays empty.
	 */
	public String getTimeoutsock() {
		return data.timeoutsock;
	}
	
	public boolean isChkspuntacar() {
		return data.chkspuntacar;
	}
	
	public String getCmdelencospecolli(){
		return data.cmdelencospecolli;
	}
	
	public String getCmdconfermacaricocollo(){
		return data.cmdconfermacaricocollo;
	}

	public boolean isChkcfcarnolet() {
		return data.chkcfcarnolet;
	}

	public String getCmdcfchiusuraopecar() {
		return data.cmdcfchiusuraopecar;
	}
	
	public boolean isChkfoto() {
		return data.chkfoto;
	}

	public boolean isChkradiofreq() {
		return data.chkradiofreq;
	}

	public String getTitoloapp() {
		return data.titoloapp;
	}

	public String getCmdassimmcollo() {
		return data.cmdassimmcollo;
	}
	
	public boolean isChktrcvrt() {
		return data.chktrcvrt;
	}

	public String getCmdwscoltrcvrt(){
		return data.cmdwscoltrcvrt;
	}
	
	public boolean isChkaddepalbrd() {
		return data.chkaddepalbrd;
	}

	public String getCmdwsaddepalbrd() {
		return data.cmdwsaddepalbrd;
	}
	
	public boolean isChkletident() {
		return data.chkletident;
	}

	public String getCmdwsinsbrd() {
		return data.cmdwsinsbrd;
	}

	public String getCmdwscoltrc() {
		return data.cmdwscoltrc;
	}

	public boolean isChkwsspemnanl() {
		return data.chkwsspemnanl;
	}

	public String getCmdwsspemnanl() {
		return data.cmdwsspemnanl;
	}

	/**
	 * Does not create anything and is not synchronized. It returns null until getInstance(Context)
	 * has run once.
	 */
	public static SettingsManager getInstance() {
		return instance;
	}

	/**
	 * Each of these flags comes either from Boolean.parseBoolean on the resource or from an
	 * integer column equal to 1.
	 */
	public boolean isChkope() {
		return data.chkope;
	}

	public boolean isChkesistcollo() {
		return data.chkesistcollo;
	}

	public boolean isChkcfletcollo() {
		return data.chkcfletcollo;
	}

	public boolean isChkattwsletcollo() {
		return data.chkattwsletcollo;
	}

	public boolean isChkwsinsbrd() {
		return data.chkwsinsbrd;
	}

	public boolean isChkassimmcollo() {
		return data.chkassimmcollo;
	}

	public boolean isChkwsendcarico() {
		return data.chkwsendcarico;
	}

	public boolean isChkwdmode() {
		return data.chkwdmode;
	}
	
	public boolean isChkwspmix() {
		return data.chkwspmix;
	}

	public String getCmdwspmix() {
		return data.cmdwspmix;
	}
	
	public boolean isChkgestdoc() {
		return data.chkgestdoc;
	}
	
	/**
	 * These log-destination values are loaded by both branches of loadSettings but are not copied
	 * by getSettingsData.
	 */
	public String getFtpremotelog() {
		return data.ftpremotelog;
	}

	public String getFtpiplog() {
		return data.ftpiplog;
	}

	public String getFtpusrlog() {
		return data.ftpusrlog;
	}

	public String getFtppwdlog() {
		return data.ftppwdlog;
	}

	public String getUrllog() {
		return data.urllog;
	}
	
	/**
	 * Read from CHKURLLOG on first run and from the chkurllog integer column afterwards.
	 */
	public boolean isChkurllog() {
		return data.chkurllog;
	}
	
	/**
	 * Last value read in each branch of loadSettings. A missing column earlier in the read leaves
	 * it at its SettingsData default.
	 */
	public String getCliente() {
		return data.cliente;
	}
}
