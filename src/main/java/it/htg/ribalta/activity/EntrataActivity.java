/*
 * Entry menu screen. It reads a title, operator code, date and operation code from the launching
 * intent, shows the title and operator, and wires three buttons that each open another screen with
 * their own extras. doSpeRequest sends a shipment request to the primary web service and, if that
 * fails, repeats it on the secondary one. A reply whose first item is OK is stored in
 * BordereauManager and opens BordereauSpuntaColliActivity, which replaces this screen. Each time
 * the screen comes back to the front with the radio-frequency setting on, it clears the message
 * area, the stored barcode reading and the Spe OK flag.
 */
package it.htg.ribalta.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import it.htg.ribalta.R;
import it.htg.ribalta.manager.BordereauManager;
import it.htg.ribalta.manager.NetworkManager;
import it.htg.ribalta.manager.PackagesManager;
import it.htg.ribalta.manager.SettingsManager;
import it.htg.ribalta.model.Spe;
import it.htg.ribalta.request.SpeRequest;
import it.htg.ribalta.response.SpeResponse;
import it.htg.ribalta.utils.DLog;
import it.htg.ribalta.utils.Utils;

import java.util.ArrayList;

public class EntrataActivity extends BaseActivity {

    /**
     * Used both as the log tag and as the Volley request tag when requests are queued.
     */
    private static final String TAG = "EntrataActivity";

    /**
     * Forwarded to each next screen under a different key: "autistacode", "operatorcode" or
     * OPERATOR_CODE.
     */
    private String autistaCode;

    /**
     * Nothing in this class assigns these two, so the request and the next intent always carry "0"
     * for vehicle and starting km.
     */
    private String codice_mezzo = "0";
    private String km_iniziale = "0";

    /**
     * Starts as the intent's title, then each button handler overwrites it with its own title, and
     * the new value stays in the field afterwards.
     */
    private String TITOLO_OPERAZIONE ;
    private String CODICE_OPERAZIONE ;
    private String dataodierna;
    /**
     * Public keys, so the screens that launch this one put their extras under the same names.
     */
    public static final String TITOLO_OPERAZIONE_EXTRA="titoloperazione";
    public static final String CODICE_OPERAZIONE_EXTRA="codiceoperazione";
    public static final String OPERATOR_CODE="OperatorCode";
    public static final String DATA_ODIERNA_EXTRA="dataodierna";
    private Resources res;
    Button btnEntrata_libera;
    Button btnEntrata_brd;
    Button btnRettificaEpal;

    private TextView risp_message_server;
    protected AlertDialog dialog= null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_entrata);
        res = getResources();
        risp_message_server = findViewById(R.id.messageQuery);
        Intent i = getIntent();
        TITOLO_OPERAZIONE = i.getStringExtra(TITOLO_OPERAZIONE_EXTRA);
        autistaCode =  i.getStringExtra(OPERATOR_CODE);
        dataodierna = i.getStringExtra(DATA_ODIERNA_EXTRA);
        CODICE_OPERAZIONE = i.getStringExtra(CODICE_OPERAZIONE_EXTRA);

        TextView titoloOperazione = findViewById(R.id.titoloperazione);
        TextView codiceOperatore = findViewById(R.id.code_operatore);
        titoloOperazione.setText(TITOLO_OPERAZIONE);
        titoloOperazione.setBackgroundColor(getResources().getColor(R.color.finestre_bg));
        codiceOperatore.setText(autistaCode);

        // Has to run after setContentView because it looks views up by id. onResume relies on the
        // button fields it assigns, and it runs after onCreate.
        ActivitySetting();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home button closes the screen and reports the item as handled. Any other
        // item goes to the superclass.
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }
    @Override
    protected void onImageReceived() {     }
    @Override
    protected void onSpeReceived() {    }
    @Override
    protected void permissionsOK(int permCode) {    }
    @Override
    protected void permissionsKO(int permCode) {    }

    /**
     * The free-entry button keeps its operation code to itself, so the bordereau button always
     * sends the CODICE_OPERAZIONE from the intent. Each handler sets TITOLO_OPERAZIONE before
     * using it.
     */
    public void ActivitySetting() {
        btnEntrata_libera = findViewById(R.id.entrata_libera_btn);
        btnEntrata_libera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The free-entry operation code comes from a resource, not from the intent.
                String codiceLibera = res.getString(R.string.codice_operazione_entrata_linea);
                TITOLO_OPERAZIONE = res.getString(R.string.titolo_operazione_entrata_libera);

                Intent intent1 = new Intent(EntrataActivity.this, LetturaColliActivity.class);
                intent1.putExtra(CODICE_OPERAZIONE_EXTRA, codiceLibera);
                intent1.putExtra(TITOLO_OPERAZIONE_EXTRA, TITOLO_OPERAZIONE);
                // LetturaColliActivity gets the operator under "autistacode", not under
                // OPERATOR_CODE.
                intent1.putExtra("autistacode", autistaCode);

                startActivity(intent1);
            }
        });

        btnEntrata_brd = findViewById(R.id.entrata_brd_btn);
        btnEntrata_brd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TITOLO_OPERAZIONE = res.getString(R.string.titolo_operazione_spunta_scarico);
                Intent i = new Intent(EntrataActivity.this, OperatorActivity.class);
                i.putExtra(TITOLO_OPERAZIONE_EXTRA, TITOLO_OPERAZIONE);
                i.putExtra(CODICE_OPERAZIONE_EXTRA, CODICE_OPERAZIONE);
                i.putExtra("titoloperazione", TITOLO_OPERAZIONE);
                // Here the operator travels under the lowercase key "operatorcode".
                i.putExtra("operatorcode", autistaCode);
                startActivity(i);
            }
        });

        btnRettificaEpal = findViewById(R.id.rettificaEpal_btn);
        btnRettificaEpal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TITOLO_OPERAZIONE = res.getString(R.string.titolo_operazione_rettifica_epal);
                Intent irett = new Intent(EntrataActivity.this, RettificaEpalActivity.class);
                irett.putExtra(TITOLO_OPERAZIONE_EXTRA, TITOLO_OPERAZIONE);
                // RettificaEpalActivity receives only the title and is_anomalia=false, with no
                // operator or operation code.
                irett.putExtra("is_anomalia", false);
                startActivity(irett);
                return;
            }
        });

    }

    /**
     * The progress dialog opens before the first request is queued and is closed by doSpeResponse.
     * operatorCode is final so the nested listeners can reuse it for the secondary request.
     */
    private void doSpeRequest(final String operatorCode) {
        SpeRequest request = SpeRequest.buildRequest(
                this,
                SettingsManager.getInstance(getApplicationContext()).getWs(),
                operatorCode,
                codice_mezzo,
                km_iniziale,
                CODICE_OPERAZIONE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A success from either service ends in doSpeResponse.
                        doSpeResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // retry on the secondary web service
                        SpeRequest request = SpeRequest.buildRequest(
                                getApplicationContext(),
                                SettingsManager.getInstance(getApplicationContext()).getWs2(),
                                operatorCode,
                                codice_mezzo,
                                km_iniziale,
                                CODICE_OPERAZIONE,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        doSpeResponse(response);
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        DLog.e(TAG, "doCheckOpeRequest onErrorResponse error " + error);
                                        // The user sees an error only after both the primary and
                                        // the secondary service have failed.
                                        showSettingsErrorDialog(error);
                                    }
                                });
                        // The timeout setting is used as the initial timeout in milliseconds. A
                        // non-numeric value gives 30000.
                        request.setRetryPolicy(new DefaultRetryPolicy(
                                Utils.safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                        ));
                        DLog.e(TAG, "doCheckOpeRequest onErrorResponse error " + error);
                        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);
                    }
                });

        // Volley's default policy allows one retry and grows the timeout by the backoff multiplier
        // of 1. For example, a setting of "5000" gives a first attempt of 5000 ms and a retry of
        // 10000 ms. The secondary request starts only after these attempts are used up.
        request.setRetryPolicy(new DefaultRetryPolicy(
                Utils.safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        // Any dialog already showing is closed first, so only one progress dialog is on screen.
        hideProgressDialog();
        showStandardProgressDialog(getString(R.string.login_loading));
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);
    }

    private void doSpeResponse(String s){
        hideProgressDialog();

        SpeResponse response = new SpeResponse(s);
        ArrayList<Spe> speList = response.getSpeList();
        // An empty list just closes the progress dialog: no navigation and no message.
        if (!speList.isEmpty()) {
            // The raw response and the device id are logged whenever the list is non-empty,
            // whether the outcome is OK or an error.
            Utils.logError(getApplicationContext()," - EntrataActivity: metodo doSpeResponse - "+ Utils.getDeviceId(this)+" - "+s);
            // Only the first item decides the outcome, but the whole list is passed on.
            Spe spe = speList.get(0);
            if (spe.isOk()) {
                // The accent colour is replaced straight away, so the message area ends up empty
                // with the light card background.
                risp_message_server.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                risp_message_server.setText("");
                risp_message_server.setBackgroundColor(getResources().getColor(R.color.cardview_light_background));

                // The list goes both into the BordereauManager singleton and into the intent, so
                // the next screen can read either one.
                BordereauManager.getInstance().setSpeList(speList);

                Intent intent = new Intent(this, BordereauSpuntaColliActivity.class);

                intent.putExtra(OPERATOR_CODE, autistaCode);
                intent.putExtra("brdcode", CODICE_OPERAZIONE);
                // The same operation code is sent under both "brdcode" and "OperationCode".
                intent.putExtra("OperationCode", CODICE_OPERAZIONE);
                intent.putExtra("targaCode", codice_mezzo);
                intent.putExtra("kminiziali", km_iniziale);
                // Passing spe and speList as extras relies on Spe being Serializable or
                // Parcelable.
                intent.putExtra("NomeBrdSuntaColli", spe);
                intent.putExtra("SpeList", speList);
                startActivity(intent);
                // Finishing here means the back button on the next screen skips this menu.
                EntrataActivity.this.finish();
            } else {
                String errorMessage = spe.getErrorMessage();
                // The message_server format is filled, in order, with the current timestamp, the
                // command setting, the database setting and the server's error text. It is then
                // shown both as an alarm and in the message area in the accent colour.
                String message = String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), SettingsManager.getInstance(getApplicationContext()).getCmdelencospecolli(),
                        SettingsManager.getInstance(getApplicationContext()).getDb(),errorMessage);
                alarmAlert(message);
                informazione_T(message, R.color.colorAccent,risp_message_server);
            }
        }
    }

    @Override
    public void showErrorDialog(VolleyError error, String messageNetworkError, String messageTechnicalError) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setTitle(R.string.attention);
        bld.setIcon(android.R.drawable.ic_dialog_alert);
        bld.setCancelable(false);
        if (NetworkManager.isNetworkProblem(error)) {
            bld.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            bld.setMessage(messageNetworkError);
        } else {
            bld.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            bld.setMessage(messageTechnicalError);
        }

        bld.create().show();
    }
    @Override
    protected void onResume() {
        super.onResume();
        updateLogo();
        SettingsManager settings = SettingsManager.getInstance(getApplicationContext());
        // With the radio-frequency setting off, none of this reset happens, so the old message and
        // button state stay as they were.
        if ( settings.isChkradiofreq()) {
            clear_risp_m_s(risp_message_server);
            btnEntrata_brd.setVisibility(View.VISIBLE);
            PackagesManager pm = PackagesManager.getInstance(getApplicationContext());
            // The stored barcode reading and the Spe OK flag are cleared so each return to this
            // menu starts a fresh operation.
            pm.deleteBarcodeLetto();
            BordereauManager.getInstance().setSpeOK(false);
            // The getChkepal setting is passed to BaseActivity's setVisibility helper for the EPAL
            // correction button.
            setVisibility(btnRettificaEpal,settings.getChkepal());
        }
    }

    /**
     * The parameter hides the field of the same name; onResume passes that field in.
     */
    private void clear_risp_m_s (TextView risp_message_server){
        risp_message_server.setText("");
        risp_message_server.setBackgroundColor(getResources().getColor(R.color.cardview_light_background));
    }
}
