/*
 * Keeps one configuration row as name-to-text pairs: CfgResponse calls set once per child element
 * it reads, and each getter looks up its value by a fixed key. Nothing is converted or validated
 * here, so ports, timeouts and flags all stay strings until a caller turns them into numbers or
 * booleans. The map is plain and unsynchronized, so filling it and reading it from different
 * threads needs coordination from outside.
 */
package it.htg.ribalta.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One row of the configuration (CFG) reply. Each value is kept under the name of its XML element,
 * which is the getter's name without "get" (DB, DEVICE_AUTHORIZED, FTPPORT, ...). An absent value
 * reads as "", never null, because SplashActivity trims them.
 */
public class Cfg {

    /**
     * Keys are element names exactly as read, case included: a getter whose key differs only in
     * case from the XML element finds nothing and returns the empty string.
     */
    private final Map<String, String> values = new HashMap<>();

    /**
     * A repeated name overwrites the earlier value, so the last element wins; for example,
     * set("FTPPORT", "21") then set("FTPPORT", "2121") leaves getFTPPORT() returning "2121".
     */
    public void set(String name, String value) {
        values.put(name, value);
    }

    /**
     * A key that was never set and a key set to null both come back as the empty string, so
     * callers cannot tell an absent element from an empty one.
     */
    private String get(String name) {
        String value = values.get(name);
        return value == null ? "" : value;
    }

    public String getDB() {
        return get("DB");
    }

    public String getDEVICE_AUTHORIZED() {
        return get("DEVICE_AUTHORIZED");
    }

    /**
     * This is text, not a number; Utils.safeParseInt with a default turns an empty or non-numeric
     * value such as "" or "abc" into that default, and " 21 " into 21.
     */
    public String getFTPPORT() {
        return get("FTPPORT");
    }

    public String getFTPPORTLOG() {
        return get("FTPPORTLOG");
    }

    public String getFTPIP() {
        return get("FTPIP");
    }

    public String getFTPLOGIN() {
        return get("FTPLOGIN");
    }

    public String getFTPPWD() {
        return get("FTPPWD");
    }

    public String getFTPREMOTEDIR() {
        return get("FTPREMOTEDIR");
    }

    public String getFTPREMOTENT() {
        return get("FTPREMOTENT");
    }

    public String getFTPMODE() {
        return get("FTPMODE");
    }

    public String getWS() {
        return get("WS");
    }

    public String getWS2() {
        return get("WS2");
    }

    public String getTITOLOAPP() {
        return get("TITOLOAPP");
    }

    public String getFTPREMOTELOG() {
        return get("FTPREMOTELOG");
    }

    public String getCDPALM() {
        return get("CDPALM");
    }

    public String getNUMSEDE() {
        return get("NUMSEDE");
    }

    public String getCDSEDE() {
        return get("CDSEDE");
    }

    public String getDBCHKGTE() {
        return get("DBCHKGTE");
    }

    public String getCMDCHKGTE() {
        return get("CMDCHKGTE");
    }

    public String getDBINSPMIX() {
        return get("DBINSPMIX");
    }

    public String getCMDINSPMIX() {
        return get("CMDINSPMIX");
    }

    public String getCMDREPA() {
        return get("CMDREPA");
    }

    public String getCMDCFREP() {
        return get("CMDCFREP");
    }

    public String getCMDCHKOPE() {
        return get("CMDCHKOPE");
    }

    public String getCMDCHKSPE() {
        return get("CMDCHKSPE");
    }

    public String getCMDCHKOPEMAG() {
        return get("CMDCHKOPEMAG");
    }

    public String getCMDELENCOSPECOLLI() {
        return get("CMDELENCOSPECOLLI");
    }

    public String getCMDCONFERMACARICOCOLLO() {
        return get("CMDCONFERMACARICOCOLLO");
    }

    public String getCMDCFCHIUSURAOPECAR() {
        return get("CMDCFCHIUSURAOPECAR");
    }

    public String getCMDASSIMMCOLLO() {
        return get("CMDASSIMMCOLLO");
    }

    public String getCMDWSCOLTRCVRT() {
        return get("CMDWSCOLTRCVRT");
    }

    public String getCMDWSADDEPALBRD() {
        return get("CMDWSADDEPALBRD");
    }

    public String getCMDWSINSBRD() {
        return get("CMDWSINSBRD");
    }

    public String getCMDWSCOLTRC() {
        return get("CMDWSCOLTRC");
    }

    public String getCMDWSSPEMNANL() {
        return get("CMDWSSPEMNANL");
    }

    public String getCMDWSPMIX() {
        return get("CMDWSPMIX");
    }

    /**
     * Like every CHK getter, this returns the server's raw text; Utils.parseBool maps "SI", "1",
     * "true" and similar to true, and everything else, including "", to false.
     */
    public String getCHKERROR() {
        return get("CHKERROR");
    }

    public String getCHKAUTOMEZZO() {
        return get("CHKAUTOMEZZO");
    }

    public String getCHKCERT() {
        return get("CHKCERT");
    }

    public String getCHKPOSTDATE() {
        return get("CHKPOSTDATE");
    }

    public String getMENUENAB() {
        return get("MENUENAB");
    }

    public String getCHKGATE() {
        return get("CHKGATE");
    }

    public String getCHKOPEMAG() {
        return get("CHKOPEMAG");
    }

    public String getCHKEPAL() {
        return get("CHKEPAL");
    }

    public String getFTPS() {
        return get("FTPS");
    }

    public String getCHKSPUNTACAR() {
        return get("CHKSPUNTACAR");
    }

    public String getCHKCFCARNOLET() {
        return get("CHKCFCARNOLET");
    }

    /**
     * This is a string; converting it with Utils.safeParseInt keeps an absent value from throwing,
     * since "" yields the given default.
     */
    public String getTIMEOUTSOCK() {
        return get("TIMEOUTSOCK");
    }

    public String getCHKFOTO() {
        return get("CHKFOTO");
    }

    public String getCHKRADIOFREQ() {
        return get("CHKRADIOFREQ");
    }

    public String getCHKTRCVRT() {
        return get("CHKTRCVRT");
    }

    public String getCHKADDEPALBRD() {
        return get("CHKADDEPALBRD");
    }

    public String getCHKLETIDENT() {
        return get("CHKLETIDENT");
    }

    public String getCHKWSSPEMNANL() {
        return get("CHKWSSPEMNANL");
    }

    public String getCHKOPE() {
        return get("CHKOPE");
    }

    public String getCHKESISTCOLLO() {
        return get("CHKESISTCOLLO");
    }

    public String getCHKCFLETCOLLO() {
        return get("CHKCFLETCOLLO");
    }

    public String getCHKATTWSLETCOLLO() {
        return get("CHKATTWSLETCOLLO");
    }

    public String getCHKWSINSBRD() {
        return get("CHKWSINSBRD");
    }

    public String getCHKASSIMMCOLLO() {
        return get("CHKASSIMMCOLLO");
    }

    public String getCHKWSENDCARICO() {
        return get("CHKWSENDCARICO");
    }

    public String getCHKWDMODE() {
        return get("CHKWDMODE");
    }

    public String getCHKWSPMIX() {
        return get("CHKWSPMIX");
    }

    public String getCHKGESTDOC() {
        return get("CHKGESTDOC");
    }

    /**
     * The getters FTPIPLOG, FTPUSRLOG, FTPPWDLOG and FTPPORTLOG read keys separate from FTPIP,
     * FTPLOGIN, FTPPWD and FTPPORT, so each of them can be empty independently.
     */
    public String getFTPIPLOG() {
        return get("FTPIPLOG");
    }

    public String getFTPUSRLOG() {
        return get("FTPUSRLOG");
    }

    public String getFTPPWDLOG() {
        return get("FTPPWDLOG");
    }

    public String getURLLOG() {
        return get("URLLOG");
    }

    public String getCHKURLLOG() {
        return get("CHKURLLOG");
    }

    /**
     * This is the last key read from the map; adding a field needs only a new getter with the
     * exact element name, because CfgResponse already stores every child element.
     */
    public String getCLIENTE() {
        return get("CLIENTE");
    }
}
