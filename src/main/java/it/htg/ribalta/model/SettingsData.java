/*
 * Holds the app's configuration as public mutable fields with ready defaults: empty strings for
 * text, false for every flag, and 21 for both FTP ports. Callers read and write the fields
 * directly; only the socket timeout has a helper, getTimeoutValue, which turns its text into a
 * number.
 */
package it.htg.ribalta.model;

public class SettingsData {
	 public String deviceauthorized = "";
	 public String db = "";
	 public String cdpalm = "";
	 public String numsede = "";
	 public String cdsede = "";
	 /**
	  * 21 is the standard FTP control port; ftpportlog below uses the same default.
	  */
	 public int ftpport = 21;
	 public String ftpip = "";
	 public String ftplogin = "";
	 public String ftppwd = "";
	 public String ftpremotedir = "";
	 public String ftpremotent = "";

	 public String dbchkgte = "";
	 public String cmdchkgte = "";
	 public String dbinspmix = "";
	 public String cmdinspmix = "";
	 public String cmdchkope = "";
	 public String ws = "";
	 public String ws2 = "";

	 public String cmdrepa = "";
	 public String cmdcfrep = "";
	 public String cmdchkspe = "";

	 public boolean chkerror = false;
	 public boolean chkautomezzo = false;
	 public boolean chkcert = false;
	 public boolean chkpostdate = false;
	 public boolean menuenab = false;
	 public boolean chkgate = false;
	 public boolean chkepal = false;
	 public boolean chkopemag = false;
	 public String cmdchkopemag = "";

	 public String ftpmode = "";
	 public boolean ftps = false;

	 /**
	  * Kept as text and possibly blank; read it through getTimeoutValue rather than parsing it
	  * directly.
	  */
	 public String timeoutsock = "";

	 public boolean chkspuntacar = false;
	 public String cmdelencospecolli = "";
	 public String cmdconfermacaricocollo = "";
	 public boolean chkcfcarnolet = false;
	 public String cmdcfchiusuraopecar = "";
	 public boolean chkfoto = false;

	 public boolean chkradiofreq = false;

	 public String titoloapp = "";

	 public String cmdassimmcollo = "";

	 public boolean chktrcvrt = false;

	 public String cmdwscoltrcvrt = "";

	 public boolean chkaddepalbrd = false;

	 public String cmdwsaddepalbrd = "";

	 public boolean chkletident = false;

	 public String cmdwsinsbrd = "";

	 public String cmdwscoltrc = "";
	 public boolean chkwsspemnanl = false;
	 public String cmdwsspemnanl = "";
	 public boolean chkope = false;
	 public boolean chkesistcollo = false;
	 public boolean chkcfletcollo = false;
	 public boolean chkattwsletcollo = false;
	 public boolean chkwsinsbrd = false;
	 public boolean chkassimmcollo = false;
	 public boolean chkwsendcarico = false;
	 public boolean chkwdmode = false;

	 public boolean chkwspmix = false;
	 public String cmdwspmix = "";

	 public boolean chkgestdoc = false;

	 public String ftpremotelog = "";
	 public String ftpiplog = "";
	 public String ftpusrlog = "";
	 public String ftppwdlog = "";
	 public int ftpportlog = 21;
	 public String urllog = "";
	 public boolean chkurllog = false;
	 public String cliente = "";

	 /**
	  * Returns timeoutsock trimmed and parsed as an int, or defaultValue when it is null, blank or
	  * not a whole number. Example: " 30 " gives 30 and "3.5" gives defaultValue; a negative value
	  * such as "-5" comes back unchanged as -5.
	  */
	 public int getTimeoutValue(int defaultValue) {
		int result = defaultValue;
		if (timeoutsock != null && !timeoutsock.trim().isEmpty())
			try {
				result = Integer.parseInt(timeoutsock.trim());
			} catch (NumberFormatException e) {
				// valore non numerico: resta il default
			}
		return result;
	 }
}
