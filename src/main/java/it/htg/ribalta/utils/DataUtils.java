/*
 * Flattens a SettingsData object into a ContentValues map keyed by column name, ready for an
 * SQLite insert or update. The method only copies fields and does no database work itself.
 */
package it.htg.ribalta.utils;

import android.content.ContentValues;

import it.htg.ribalta.model.SettingsData;

/**
 * Utilità per operazioni di conversione e manipolazione su modelli dati dell’app.
 */
public class DataUtils {
    /**
     * Converte un oggetto SettingsData in ContentValues per l'inserimento nel DB.
     * @param sd Un oggetto SettingsData con i parametri app/backend
     * @return ContentValues compatibile con SQLite
     */
    public static ContentValues toContentValues(SettingsData sd) {
        // Each put pairs a column key with one field, and ContentValues keeps only the last value
        // for a key, so two puts with the same key would silently overwrite. A null sd throws
        // NullPointerException at the first field read.
        ContentValues values = new ContentValues();
        // deviceauthorized is the first column written and cliente the last. Adding a
        // SettingsData field needs a put here, or the field is never saved.
        values.put("deviceauthorized", sd.deviceauthorized);
        values.put("db", sd.db);
        values.put("cdpalm", sd.cdpalm);
        values.put("numsede", sd.numsede);
        values.put("cdsede", sd.cdsede);
        values.put("ftpport", sd.ftpport);
        values.put("ftpip", sd.ftpip);
        values.put("ftplogin", sd.ftplogin);
        values.put("ftppwd", sd.ftppwd);
        values.put("ftpremotedir", sd.ftpremotedir);
        values.put("ftpremotent", sd.ftpremotent);
        values.put("dbchkgte", sd.dbchkgte);
        values.put("cmdchkgte", sd.cmdchkgte);
        values.put("dbinspmix", sd.dbinspmix);
        values.put("cmdinspmix", sd.cmdinspmix);
        // The column key here is cmdcheckope while the field is cmdchkope, so code reading this
        // column back must use the key written here.
        values.put("cmdcheckope", sd.cmdchkope);
        // Boolean fields go in as integers because SQLite has no boolean type: true is stored as 1
        // and false as 0.
        values.put("chkerror", sd.chkerror ? 1 : 0);
        values.put("chkautomezzo", sd.chkautomezzo ? 1 : 0);
        values.put("chkcert", sd.chkcert ? 1 : 0);
        values.put("chkpostdate", sd.chkpostdate ? 1 : 0);
        values.put("menuenab", sd.menuenab ? 1 : 0);
        values.put("chkgate", sd.chkgate ? 1 : 0);
        values.put("ws", sd.ws);
        values.put("cmdrepa", sd.cmdrepa);
        values.put("cmdcfrep", sd.cmdcfrep);
        values.put("chkepal", sd.chkepal ? 1 : 0);
        values.put("cmdchkspe", sd.cmdchkspe);
        values.put("ws2", sd.ws2);
        values.put("chkopemag", sd.chkopemag ? 1 : 0);
        values.put("cmdchkopemag", sd.cmdchkopemag);
        values.put("ftps", sd.ftps ? 1 : 0);
        // ftpmode and timeoutsock are copied unchanged; any check on their values has to happen
        // before this call, since none is made here.
        values.put("ftpmode", sd.ftpmode);
        values.put("timeoutsock", sd.timeoutsock);
        values.put("chkspuntacar", sd.chkspuntacar ? 1 : 0);
        values.put("cmdelencospecolli", sd.cmdelencospecolli);
        values.put("chkcfcarnolet", sd.chkcfcarnolet ? 1 : 0);
        values.put("cmdconfermacaricocollo", sd.cmdconfermacaricocollo);
        values.put("cmdcfchiusuraopecar", sd.cmdcfchiusuraopecar);
        values.put("chkfoto", sd.chkfoto ? 1 : 0);
        values.put("chkradiofreq", sd.chkradiofreq ? 1 : 0);
        values.put("titoloapp", sd.titoloapp);
        values.put("cmdassimmcollo", sd.cmdassimmcollo);
        values.put("chktrcvrt", sd.chktrcvrt ? 1 : 0);
        values.put("cmdwscoltrcvrt", sd.cmdwscoltrcvrt);
        values.put("chkaddepalbrd", sd.chkaddepalbrd ? 1 : 0);
        values.put("cmdwsaddepalbrd", sd.cmdwsaddepalbrd);
        values.put("chkletident", sd.chkletident ? 1 : 0);
        values.put("cmdwsinsbrd", sd.cmdwsinsbrd);
        values.put("cmdwscoltrc", sd.cmdwscoltrc);
        values.put("chkwsspemnanl", sd.chkwsspemnanl ? 1 : 0);
        values.put("cmdwsspemnanl", sd.cmdwsspemnanl);
        values.put("chkope", sd.chkope ? 1 : 0);
        values.put("chkesistcollo", sd.chkesistcollo ? 1 : 0);
        values.put("chkcfletcollo", sd.chkcfletcollo ? 1 : 0);
        values.put("chkattwsletcollo", sd.chkattwsletcollo ? 1 : 0);
        values.put("chkwsinsbrd", sd.chkwsinsbrd ? 1 : 0);
        values.put("chkassimmcollo", sd.chkassimmcollo ? 1 : 0);
        values.put("chkwsendcarico", sd.chkwsendcarico ? 1 : 0);
        values.put("chkwdmode", sd.chkwdmode ? 1 : 0);
        values.put("chkwspmix", sd.chkwspmix ? 1 : 0);
        values.put("cmdwspmix", sd.cmdwspmix);
        values.put("chkgestdoc", sd.chkgestdoc ? 1 : 0);
        values.put("ftpremotelog", sd.ftpremotelog);
        values.put("ftpiplog", sd.ftpiplog);
        values.put("ftpusrlog", sd.ftpusrlog);
        values.put("ftppwdlog", sd.ftppwdlog);
        values.put("ftpportlog", sd.ftpportlog);
        values.put("urllog", sd.urllog);
        values.put("chkurllog", sd.chkurllog ? 1 : 0);
        values.put("cliente", sd.cliente);
        return values;
    }

}
