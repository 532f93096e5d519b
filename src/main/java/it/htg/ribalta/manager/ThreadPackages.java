/*
 * Sends the server the parcel readings in the local "packages" table that it has not confirmed
 * yet, and marks each one confirmed when the reply is OK. run() reads the rows with conferma_l64
 * "false" into row-holder instances, then queues one Volley request per row to the ws host. When
 * that request fails, the same fields are sent to ws2. Every reply path that returns normally ends
 * in contaRisposta, which counts down a latch sized to the row count, so run() can block until all
 * replies are in or the time limit passes. The static context is shared by every instance and must
 * be set by the Context constructor before run() or any query.
 */
package it.htg.ribalta.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import it.htg.ribalta.R;
import it.htg.ribalta.db.DbUtils;
import it.htg.ribalta.db.HtgRbDbHelper;
import it.htg.ribalta.model.Packages;
import it.htg.ribalta.request.PackagesRequest;
import it.htg.ribalta.response.PackagesResponse;
import it.htg.ribalta.utils.Utils;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Extends Thread; run() sends the unconfirmed rows. An instance built from a Context does the database and
 * network work. An instance built from a Cursor holds one row of the "packages" table.
 */
public class ThreadPackages extends Thread {

    private static final String TAG = ThreadPackages.class.getSimpleName();
    protected AlertDialog dialog=null;
    /**
     * Static, so every instance shares it: rows built from a Cursor never set it, yet they still
     * reach the database and the network through the last Context passed in.
     */
    private static Context context;
    private HtgRbDbHelper helper;
    private Resources res;
    private ArrayList<ThreadPackages> listPackagesManager;
    /**
     * Row values are copied from the packages columns of the same names and start as empty
     * strings. Fields the Cursor constructor does not fill (peso, lunghezza, larghezza, altezza,
     * codice_anomalia, numero_colli_identici) stay empty.
     */
    private String idcollo = "";
    private String statocollo = "";
    private String idspe = "";
    private String deviceid = "";
    private String tipo_lettura = "";
    private String barcode_letto = "";
    private String conferma_l64 = "";
    private String data_odierna = "";
    private String peso_collo_letto = "";
    private String peso_virtuale_letto = "";
    private String operatorcode = "";
    private String chk_collo = "";
    private String rete = "";
    private String peso = "";
    private String lunghezza = "";
    private String larghezza = "";
    private String altezza = "";
    private String codice_anomalia = "";
    private String numero_colli_identici="";
    /**
     * Longest wait for the replies in run(): Volley tries each host 4 times (10+20+40+80 s), and
     * then ws2.
     */
    private static final long ATTESA_MAX_MS = 300000;
    /**
     * Holds one count per row sent in run(); it stays null until run() creates it.
     */
    private CountDownLatch risposte;

    /**
     * Costruttore
     */
    ThreadPackages(Context ctx) {
        // Replaces the shared static context for all instances, including those built earlier.
        ThreadPackages.context = ctx;
        res = ctx.getResources();
        helper = HtgRbDbHelper.getInstance(ThreadPackages.context);
    }

    /**
     * Copies the cursor's current row without moving the cursor, so the caller does the iteration.
     * Context and helper are not set here, so such an instance only carries data.
     */
    ThreadPackages(Cursor cursor) {
        this.idcollo = DbUtils.getStringSafe(cursor, "idcollo");
        this.statocollo = DbUtils.getStringSafe(cursor, "statocollo");
        this.idspe = DbUtils.getStringSafe(cursor, "idspe");
        this.deviceid = DbUtils.getStringSafe(cursor, "deviceid");
        this.tipo_lettura = DbUtils.getStringSafe(cursor, "tipo_lettura");
        this.barcode_letto = DbUtils.getStringSafe(cursor, "barcode_letto");
        this.conferma_l64 = DbUtils.getStringSafe(cursor, "conferma_l64");
        this.data_odierna = DbUtils.getStringSafe(cursor, "data_odierna");
        this.peso_collo_letto = DbUtils.getStringSafe(cursor, "peso_collo_letto");
        this.peso_virtuale_letto = DbUtils.getStringSafe(cursor, "peso_virtuale_letto");
        this.operatorcode = DbUtils.getStringSafe(cursor, "operatorcode");
        this.chk_collo = DbUtils.getStringSafe(cursor, "chk_collo");
        this.rete = DbUtils.getStringSafe(cursor, "rete");
    }

    /**
     * Sends every row the server has not confirmed yet (conferma_l64 "false") with
     * doConfirmPackageRequest; an OK reply marks the row confirmed. The replies arrive on the main
     * thread, so this waits for all of them (at most ATTESA_MAX_MS); its end wakes the caller
     * waiting in PackagesManager.write_packages.
     */
    @Override
    public void run() {
        try {
            ArrayList<ThreadPackages> daInviare = getListConfermaL64Packages();
            // Created before any request goes out, because replies call contaRisposta. With zero
            // rows the count is 0 and await returns at once.
            risposte = new CountDownLatch(daInviare.size());
            for (ThreadPackages p : daInviare) {
                // peso_collo_letto is sent as the new weight. The dimension, anomaly and
                // identical-parcel arguments go out as empty strings, because the Cursor
                // constructor does not fill them.
                doConfirmPackageRequest(p.idcollo, p.statocollo, p.idspe, p.deviceid, p.tipo_lettura,
                        p.peso_collo_letto, p.lunghezza, p.larghezza, p.altezza, p.codice_anomalia,
                        p.numero_colli_identici, p.barcode_letto, p.operatorcode);
            }
            // Example: 3 rows are sent; one gets an OK from ws and one fails on both ws and ws2,
            // so the count is 1 while the third is pending. If that one never answers in time, the
            // log reports 1 missing.
            if (!risposte.await(ATTESA_MAX_MS, TimeUnit.MILLISECONDS)) {
                Utils.logError(context, " - ThreadPackages: metodo run risposte mancanti: " + risposte.getCount());
            }
        } catch (Exception e) {
            Utils.logError(context, " - ThreadPackages: metodo run errore: " + e.getMessage());
        }
    }

    /**
     * Skips the count when run() has not created the latch, as when doConfirmPackageRequest is
     * called directly. Each row's request chain calls this once when it finishes.
     */
    private void contaRisposta() {
        if (risposte != null) {
            risposte.countDown();
        }
    }

    /**************************************** packages **************************************/

    public ArrayList<ThreadPackages> getListConfermaL64Packages(){
        // Returns one instance per row whose conferma_l64 holds the string "false". The list is
        // empty when the database is closed or the query throws; both cases are logged.
        ArrayList<ThreadPackages> colli = new ArrayList<ThreadPackages>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = HtgRbDbHelper.getInstance(context).getReadableDatabase();
            if (db != null && db.isOpen()) {
                cursor = db.query("packages", null,
                        "conferma_l64=?",
                        new String[]{"false"},
                        null,
                        null,
                        null);
                while (cursor.moveToNext()) {
                    colli.add(new ThreadPackages(cursor));
                }
            } else {
                Utils.logError(context, TAG + ": database chiuso, impossibile leggere i dati.");
            }
        } catch (IllegalStateException ise) {
            Utils.logError(context, TAG + ": DB in stato illegale: " + ise.getMessage());
        } catch (Exception e) {
            Utils.logError(context, TAG + ": Errore generico in " + "getListPackages" + ": " + e.getMessage());
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            if (cursor != null) cursor.close();
        }
        return colli;
    }

    /**
     * Works like getListConfermaL64Packages but selects rows whose rete column is the string
     * "true". It also returns an empty list on a closed database or an error.
     */
    public ArrayList<ThreadPackages> getListPackages(){
        ArrayList<ThreadPackages> colli = new ArrayList<ThreadPackages>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = HtgRbDbHelper.getInstance(context).getReadableDatabase();
            if (db != null && db.isOpen()) {
                cursor = db.query("packages", null,
                        "rete = ?",
                        new String[]{"true"},
                        null,
                        null,
                        null);
                while (cursor.moveToNext()) {
                    colli.add(new ThreadPackages(cursor));
                }
            } else {
                Utils.logError(context, TAG + ": database chiuso, impossibile leggere i dati.");
            }
        } catch (IllegalStateException ise) {
            Utils.logError(context, TAG + ": DB in stato illegale: " + ise.getMessage());
        } catch (Exception e) {
            Utils.logError(context, TAG + ": Errore generico in " + "getListPackages" + ": " + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        return colli;
    }

    /**
     * Deletes the rows that match both the parcel id and the shipment id, using the given Context
     * rather than the static one. Returns the number removed: 0 when nothing matched, the database
     * is closed or the delete throws.
     */
    public int delete(Context c, String collo, String spe) {
        int deleted = 0;
        try {
            SQLiteDatabase db = HtgRbDbHelper.getInstance(c).getWritableDatabase();
            if (db != null && db.isOpen()) {
                deleted = db.delete(
                        "packages",
                        "idcollo=? and idspe=?",
                        new String[]{collo, spe});
            } else {
                Utils.logError(c, TAG + ": metodo delete database non aperta");
            }
        } catch (Exception e) {
            Utils.logError(c, TAG + ": metodo delete errore di suppressione " + e.getMessage());
        }
        return deleted;
    }

    /**
     * Queues a confirm request to the ws host; if that fails after its retry, the same fields are
     * resent to ws2. A reply body from either host goes to doConfirmPackageResponse, while a
     * failure on ws2 only counts the reply and hides the dialog. The method returns at once and
     * the replies arrive later.
     */
    public void doConfirmPackageRequest(String idcollo, String statocollo, String idspe, final String deviceid,
                                        String tipo_lettura, String nuovoPeso, String lunghezza, String larghezza,
                                        String altezza, String codice_anomalia, String numero_colli_identici, final String barcode_letto,
                                        final String operatorcode) {
        // The dialog is shown only when one has been set and is currently hidden.
        if(dialog!=null && !dialog.isShowing()){
            dialog.show();
        }
        PackagesRequest packagesRequest = PackagesRequest.buildRequest(
                context,
                SettingsManager.getInstance(context.getApplicationContext()).getWs(),
                idcollo,
                statocollo,
                idspe,
                tipo_lettura,
                nuovoPeso,
                lunghezza,
                larghezza,
                altezza,
                codice_anomalia,
                numero_colli_identici,
                barcode_letto,
                operatorcode,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        doConfirmPackageResponse(s, idcollo, idspe);
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Fallback to ws2 with the same arguments. It is built only after ws has
                        // failed, so at most one of the two hosts answers with a body for this
                        // row.
                        PackagesRequest packagesRequest2 =PackagesRequest.buildRequest(
                                context,
                                SettingsManager.getInstance(context.getApplicationContext()).getWs2(),
                                idcollo,
                                statocollo,
                                idspe,
                                tipo_lettura,
                                nuovoPeso,
                                lunghezza,
                                larghezza,
                                altezza,
                                codice_anomalia,
                                numero_colli_identici,
                                barcode_letto,
                                operatorcode,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String s) {
                                        doConfirmPackageResponse(s, idcollo, idspe);
                                    }

                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Ends this row's reply path even though nothing is
                                        // confirmed. The row keeps conferma_l64 "false", so the
                                        // next run() picks it up again.
                                        contaRisposta();
                                        if(dialog!=null && dialog.isShowing()){
                                            dialog.dismiss();
                                        }
                                    }
                                });
                        // ws2 gets the same timeout setting and single retry as the first request.
                        packagesRequest2.setRetryPolicy(new DefaultRetryPolicy(Utils.safeParseInt(SettingsManager.getInstance(context.getApplicationContext()).getTimeoutsock(), 30000), 1, 1f));
                        NetworkManager.getInstance(context.getApplicationContext()).addToRequestQueue(packagesRequest2, TAG);
                    }
                });
        // getTimeoutsock is in milliseconds, 30000 when it does not parse as an int. With 1 retry
        // and backoff 1f, Volley doubles the timeout on the retry: "5000" gives 5000 ms, then
        // 10000 ms.
        packagesRequest.setRetryPolicy(new DefaultRetryPolicy(Utils.safeParseInt(SettingsManager.getInstance(context.getApplicationContext()).getTimeoutsock(), 30000), 1, 1f));
        NetworkManager.getInstance(context.getApplicationContext()).addToRequestQueue(packagesRequest, TAG);

    }

    /**
     * Reads only the first parsed entry. OK marks the row confirmed through updateConfermaL64, by
     * shipment id and parcel id. KO or an empty list shows a toast and leaves the row unconfirmed.
     */
    private void doConfirmPackageResponse(String s, String idcollo, String idspe) {
        if(dialog!=null && !dialog.isShowing()){
            dialog.show();
        }
        PackagesResponse packagesResponse = new PackagesResponse(s);
        ArrayList<Packages> packagesArrayList = packagesResponse.getPackagesList();
        if (!packagesArrayList.isEmpty()) {
            Packages packages = packagesArrayList.get(0);
            if (packages.isOk()) {
                Utils.logError(context, " - ThreadPackages: metodo doConfirmPackageResponse risposta OK - collo: " + idcollo + " - idspe: " + idspe);
                PackagesManager.getInstance(context).updateConfermaL64(idspe, idcollo);
            } else {
                Utils.logError(context, " - ThreadPackages: metodo doConfirmPackageResponse risposta KO - collo: " + idcollo + " - idspe: " + idspe);
                // The toast text joins the confirm command name from settings with the server's
                // code and description.
                Utils.showCustomToast(context, "La show: "+ SettingsManager.getInstance(context).getCmdconfermacaricocollo() + packages.getCode()+ " - "+ packages.getDescription(), context.getColor(R.color.colorAccent));

            }
        } else {
            // mostro toast no colli presenti
            Utils.showCustomToast(context, String.format(context.getResources().getString(R.string.str_show_vuota), SettingsManager.getInstance(context).getCmdconfermacaricocollo()), context.getColor(R.color.colorAccent));
        }
        // Reached on the OK, KO and empty paths alike, so run() does not wait on this row once its
        // reply has been handled.
        contaRisposta();
    }
}
