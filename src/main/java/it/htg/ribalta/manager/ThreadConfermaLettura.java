package it.htg.ribalta.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.Response;

import it.htg.ribalta.R;
import it.htg.ribalta.db.DbUtils;
import it.htg.ribalta.db.HtgRbDbHelper;
import it.htg.ribalta.model.ConfermaLettura;
import it.htg.ribalta.request.ConfermaLetturaRequest;
import it.htg.ribalta.response.ConfermaLetturaResponse;
import it.htg.ribalta.utils.Utils;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Resends the reads kept in the "confermalettura" table (saved with rete "false" and deleted only
 * when the server answers OK), for example reads made while offline. Started by
 * ConfermaLetturaManager.write_confermaLettura, which waits on this object until run() is over.
 */
public class ThreadConfermaLettura extends Thread {

    private static final String TAG = ThreadConfermaLettura.class.getSimpleName();

    /**
     * Longest wait for the replies: Volley tries each host 4 times (10+20+40+80 s), and then ws2.
     */
    private static final long ATTESA_MAX_MS = 300000;

    private static final String[] COLONNE = {"operationcode", "istante", "segnacollo", "operatorcode",
            "brdcodeint", "peso", "lunghezza", "larghezza", "altezza", "anomalia", "result", "pmix",
            "colloidentici"};

    private final Context context;
    private CountDownLatch risposte;

    public ThreadConfermaLettura(Context ctx) {
        context = ctx;
    }

    @Override
    public void run() {
        try {
            ArrayList<String[]> righe = leggiRighe();
            risposte = new CountDownLatch(righe.size());
            for (String[] riga : righe) {
                invia(riga);
            }
            if (!risposte.await(ATTESA_MAX_MS, TimeUnit.MILLISECONDS)) {
                Utils.logError(context, " - ThreadConfermaLettura: metodo run risposte mancanti: " + risposte.getCount());
            }
        } catch (Exception e) {
            Utils.logError(context, " - ThreadConfermaLettura: metodo run errore: " + e.getMessage());
        }
    }

    /**
     * The stored reads not yet confirmed, each as the COLONNE values in order.
     */
    private ArrayList<String[]> leggiRighe() {
        ArrayList<String[]> righe = new ArrayList<>();
        SQLiteDatabase db = HtgRbDbHelper.getInstance(context).getReadableDatabase();
        try (Cursor c = db.query("confermalettura", COLONNE, "rete=?",
                new String[]{context.getString(R.string.str_false)}, null, null, null)) {
            while (c.moveToNext()) {
                String[] riga = new String[COLONNE.length];
                for (int i = 0; i < COLONNE.length; i++) {
                    riga[i] = DbUtils.getStringSafe(c, COLONNE[i]);
                }
                righe.add(riga);
            }
        }
        return righe;
    }

    /**
     * Same request and ws/ws2 fallback as LetturaColliActivity.doConfermaLetturaRequest.
     */
    private void invia(String[] r) {
        final String segnacollo = r[2];
        Response.Listener<String> listener = response -> {
            try {
                esito(response, segnacollo);
            } finally {
                risposte.countDown();
            }
        };
        ConfermaLetturaRequest request = ConfermaLetturaRequest.buildRequest(context,
                SettingsManager.getInstance(context).getWs(),
                r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[7], r[8], r[9], r[10], r[11], r[12],
                listener,
                error -> {
                    ConfermaLetturaRequest request2 = ConfermaLetturaRequest.buildRequest(context,
                            SettingsManager.getInstance(context).getWs2(),
                            r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[7], r[8], r[9], r[10], r[11], r[12],
                            listener,
                            error2 -> {
                                Utils.logError(context, " - ThreadConfermaLettura: metodo invia errore segnacollo: ["
                                        + segnacollo + "] " + error2.getMessage());
                                risposte.countDown();
                            });
                    NetworkManager.getInstance(context).addToRequestQueue(request2, TAG);
                });
        NetworkManager.getInstance(context).addToRequestQueue(request, TAG);
    }

    /**
     * OK deletes the stored read; KO or an empty reply keeps it for the next run.
     */
    private void esito(String response, String segnacollo) {
        ArrayList<ConfermaLettura> lista = new ConfermaLetturaResponse(response).getConfermaLetturaList();
        if (lista != null && !lista.isEmpty() && lista.get(0).isOk()) {
            ConfermaLetturaManager.getInstance(context).delete(context, segnacollo);
            Utils.logError(context, " - ThreadConfermaLettura: metodo esito OK segnacollo: [" + segnacollo + "]");
        } else {
            Utils.logError(context, " - ThreadConfermaLettura: metodo esito KO segnacollo: [" + segnacollo + "]");
        }
    }
}
