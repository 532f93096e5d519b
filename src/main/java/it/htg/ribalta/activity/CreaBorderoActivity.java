/*
 * A screen that creates a bordereau for a driver and then hands it to LetturaColliActivity.
 * onCreate reads the operator, driver, date and operation from the intent into fields, and the
 * request and the launch intents later reuse them. The button sends an InsBrd request to the
 * primary web service and, if that fails, to the secondary one. The first entry of the reply
 * decides what happens next: the request is resent, an error is shown, or the parcel reading
 * screen opens. For the delivery assignment operation with the vehicle check on, a list of
 * bordereaux also appears, and tapping one opens the same screen.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;

import it.htg.ribalta.R;
import it.htg.ribalta.adapter.CreaBorderoRecyclerViewAdapter;
import it.htg.ribalta.manager.BordereauManager;
import it.htg.ribalta.manager.NetworkManager;
import it.htg.ribalta.manager.PackagesManager;
import it.htg.ribalta.manager.SettingsManager;
import it.htg.ribalta.model.InsBRD;
import it.htg.ribalta.request.InsBrdRequest;
import it.htg.ribalta.response.InsBRDResponse;
import it.htg.ribalta.utils.DLog;
import it.htg.ribalta.utils.Utils;

import java.util.ArrayList;

/**
 * Implements IBrdRecycler so the list adapter built in onResume can call gotoBrdDetails on this
 * activity.
 */
public class CreaBorderoActivity extends BaseActivity implements CreaBorderoRecyclerViewAdapter.IBrdRecycler {

    private static final String TAG = CreaBorderoActivity.class.getSimpleName();

    /**
     * Request code for every LetturaColliActivity launch in this class, both from a new bordereau
     * and from a tapped list entry.
     */
    private static final int CREABORDERO_ACTIVITY_ID = 3;
    private static final int LETTURA_ACTIVITY_ID = 4;
    private static final int OPERATOR_ACTIVITY_F_ID = 5;

    /**
     * Intent extra keys. onCreate and the launch intents use literal strings with the same values,
     * so changing a constant here does not change the key they read or write.
     */
    public static final String OPERATOR_CODE_EXTRA = "operatorcode";
    public static final String DATA_ODIERNA_EXTRA = "dataodierna";
    public static final String AUTISTA_CODE = "autistacode";
    public static final String OPEMAG_ID = "opemagid";
    public static final String INT_OPERATOR_CODE_EXTRA = "intoperatorcode";
    public static final String TITOLO_OPERAZIONE_EXTRA = "titoloperazione";
    public static final String ELENCO_BRD_CODE = "elencobrdcode";
    public static final String CODICE_TARGA_EXTRA = "codicetarga";
    public static final String CODICE_OPERAZIONE_EXTRA = "codiceoperazione";
    public static final String OPERATOR_CODE = "OperatorCode";

    Button crea_bordero_Button;

    protected AlertDialog dialog = null;
    private String operatorCode = "";
    private String autistaCode = "";
    private String dataodierna = "";
    private String CODICE_OPERAZIONE = "";
    private String TITOLO_OPERAZIONE = "";


    private String sHubCode = "";

    /**
     * codeTarga and opemagid come from OperatorActivity ("0" and "" when absent); sHubCode is not
     * set anywhere in this class, so LetturaColliActivity always receives its initial value.
     */
    private String codeTarga = "0";
    private String opemagid = "";
    private Resources res;
    private TextView risp_message_server;
    private String brdcodeid = "";

    private RecyclerView creaBorderoListRecycler;
    private ArrayList<InsBRD> elencoBrdCodelist = null;
    private CreaBorderoActivity creaBorderoActivity;
    public CreaBorderoRecyclerViewAdapter creaBorderoRecyclerViewAdapter = null;
    private String INT_OPERATOR_CODE;

    /**
     * Sent as the response value when the button is pressed.
     */
    private String sValore_Risposta = "SI";
    private boolean flag = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crea_bordero);

        res = getResources();

        risp_message_server = findViewById(R.id.messageQuery);
        TextView titoloOperazione = findViewById(R.id.titoloperazione);
        TextView codiceOperatore = findViewById(R.id.code_operatore);
        creaBorderoListRecycler = findViewById(R.id.recyclerview_creaBorderoList);
        creaBorderoActivity = this;
        operatorCode = getIntent().getStringExtra("OperatorCode");
        dataodierna = getIntent().getStringExtra("dataodierna");
        // Upper-cased once here; the header shows this form and every request and intent sends it.
        autistaCode = getIntent().getStringExtra("autistacode").toUpperCase();
        INT_OPERATOR_CODE = getIntent().getStringExtra("intoperatorcode");
        TITOLO_OPERAZIONE = getIntent().getStringExtra("titoloperazione");
        elencoBrdCodelist = getIntent().getParcelableArrayListExtra("elencobrdcode");
        // A missing operation code becomes "", so the equals check in onResume always has a
        // non-null string.
        CODICE_OPERAZIONE = Utils.getValueOrDefault(getIntent().getStringExtra("codiceoperazione"),"");
        codeTarga = Utils.getValueOrDefault(getIntent().getStringExtra(CODICE_TARGA_EXTRA), codeTarga);
        opemagid = Utils.getValueOrDefault(getIntent().getStringExtra(OPEMAG_ID), opemagid);

        titoloOperazione.setText(String.format(res.getString(R.string.assegna_brd), TITOLO_OPERAZIONE));
        titoloOperazione.setBackgroundColor(getResources().getColor(R.color.finestre_bg));

        // The header shows the operator code and then the upper-cased driver code.
        codiceOperatore.setText(String.format(getString(R.string.operatoreOperazione), operatorCode, autistaCode));

        crea_bordero_Button = findViewById(R.id.crea_bordero_Button);

        crea_bordero_Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The fields are read at click time, so the values come from onCreate.
                doInsBrdRequest(autistaCode, sValore_Risposta, dataodierna);
            }
        });

    }

    /**
     * The primary request's success hides the progress dialog and parses the reply. Its failure
     * builds a second request with the same arguments against getWs2, with the same timeout rule,
     * and queues it. Only the second request's error is shown to the user, through
     * showSettingsErrorDialog.
     */
    private void doInsBrdRequest(final String autistaCode, final String sValore_Risposta, final String dataodierna) {
        final InsBrdRequest req = InsBrdRequest.buildRequest(
                CreaBorderoActivity.this, SettingsManager.getInstance(getApplicationContext()).getWs(), autistaCode, sValore_Risposta, dataodierna,
                response -> {
                    hideProgressDialog();
                    doInsBrdResponse(response);

                }, error -> {
                    // in caso di errore si riprova sul web service secondario
                    final InsBrdRequest reqErr = InsBrdRequest.buildRequest(
                            CreaBorderoActivity.this.getApplicationContext(), SettingsManager.getInstance(getApplicationContext()).getWs2(), autistaCode, sValore_Risposta, dataodierna,
                            response -> doInsBrdResponse(response),
                            error1 -> {
                                DLog.e(TAG, "doInsBrdRequest onErrorResponse error " + error1);
                                showSettingsErrorDialog(error1);
                            });
                    reqErr.setRetryPolicy(new DefaultRetryPolicy(Utils.safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000), 1, 1.0f));
                    DLog.e(TAG, "doInsBrdRequest onErrorResponse error " + error);
                    // The fallback is queued under the same TAG as the first request.
                    NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(reqErr, TAG);
                });

        // A timeout setting that does not parse as an int gives 30000.
        final int timeout = Utils.safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000);
        // Volley's DefaultRetryPolicy with one retry and backoff 1.0 gives two attempts with the
        // same timeout each; a setting of "15000" allows two 15-second tries.
        req.setRetryPolicy(new DefaultRetryPolicy(timeout, 1, 1.0f));
        hideProgressDialog();
        showStandardProgressDialog(getString(R.string.login_loading));
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(req, TAG);
    }

    /**
     * Parses the raw reply into InsBRD entries. Empty or unparsable output, a failed entry and a
     * success all end here, whichever web service answered.
     */
    private void doInsBrdResponse(final String response) {
        hideProgressDialog();
        final InsBRDResponse r = new InsBRDResponse(response);
        final ArrayList<InsBRD> list = r.getInsBrdList();

        // A null or empty list shows the timestamp, the insert command name, the database and an
        // empty-answer text in the accent colour, then writes the same text to the error log.
        if (list == null || list.isEmpty()) {

            informazione_T(String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(),
                            SettingsManager.getInstance(this).getCmdwsinsbrd(),
                            SettingsManager.getInstance(getApplicationContext()).getDb(),
                            String.format(res.getString(R.string.empty_show_answer), SettingsManager.getInstance(this).getCmdwsinsbrd())),
                    R.color.colorAccent, risp_message_server);
            // Element 0 of a fresh Throwable's stack trace is the current method, so the log names
            // doInsBrdResponse.
            Utils.logError(getApplicationContext(), " - " + this.getClass().getSimpleName() +
                    ": metodo " + new Throwable().getStackTrace()[0].getMethodName() + " - La show: " +
                    String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(),
                            SettingsManager.getInstance(this).getCmdwsinsbrd(),
                            SettingsManager.getInstance(getApplicationContext()).getDb(),
                            String.format(res.getString(R.string.empty_show_answer), SettingsManager.getInstance(this).getCmdwsinsbrd())));

        } else {
            // Only the first entry of the reply is looked at.
            final InsBRD brd = list.get(0);
            if (brd.isOk()) {

                // The code is compared, ignoring case, with the str_0 resource. On a match the
                // request is sent again with the SI value and its reply comes back through this
                // method, so this repeats for as long as the server returns that code.
                if (brd.getBrdCodeIntBrd().equalsIgnoreCase(res.getString(R.string.str_0))) {

                    doInsBrdRequest(autistaCode, res.getString(R.string.message_valore_risposta_SI), dataodierna);

                } else {
                    // Any other code opens the parcel reading screen with the same context extras
                    // that gotoBrdDetails sends.
                    Intent letturaColliIntent = new Intent(this, LetturaColliActivity.class);
                    letturaColliIntent.putExtra("codiceoperazione", CODICE_OPERAZIONE);
                    letturaColliIntent.putExtra("dataodierna", dataodierna);
                    letturaColliIntent.putExtra("OperatorCode", operatorCode);
                    letturaColliIntent.putExtra("codicehub", sHubCode);
                    letturaColliIntent.putExtra("titoloperazione", TITOLO_OPERAZIONE);
                    letturaColliIntent.putExtra("codicetarga", codeTarga);
                    letturaColliIntent.putExtra("opemagid", opemagid);
                    letturaColliIntent.putExtra("autistacode", autistaCode);
                    // The whole InsBRD entry goes under "brdcodeid", not just its code.
                    letturaColliIntent.putExtra("brdcodeid", brd);
                    // The result comes back under CREABORDERO_ACTIVITY_ID, and onActivityResult
                    // then passes it on to the caller and closes this screen whatever the code.
                    startActivityForResult(letturaColliIntent, CREABORDERO_ACTIVITY_ID);

                }
            } else {
                // An entry that is not OK has its brdCodeId text shown as the server message and
                // logged like the empty case.
                informazione_T(String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(),
                        SettingsManager.getInstance(this).getCmdwsinsbrd(),
                        SettingsManager.getInstance(getApplicationContext()).getDb(),
                        brd.getBrdCodeId().toString()), R.color.colorAccent, risp_message_server);
                Utils.logError(getApplicationContext(), " - " + this.getClass().getSimpleName() +
                        ": metodo " + new Throwable().getStackTrace()[0].getMethodName() + " - La show: " +
                        String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(),
                                SettingsManager.getInstance(this).getCmdwsinsbrd(),
                                SettingsManager.getInstance(getApplicationContext()).getDb(),
                                brd.getBrdCodeId().toString()));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Closing through the home button sets no result, so the caller gets
                // RESULT_CANCELED.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }




    private boolean validate() {
        return false;
    }


    @Override
    public void showErrorDialog(final VolleyError error, final String snetworkmessage, final String sgenericmessage) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.attention);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        // Not cancelable, so only the OK button closes the dialog.
        builder.setCancelable(false);
        if (NetworkManager.isNetworkProblem(error)) {
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // niente di particolare
                }
            });
            builder.setMessage(snetworkmessage);
        } else {
            builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // niente di particolare
                }
            });
            builder.setMessage(sgenericmessage);
        }

        builder.create();
        builder.show();
    }


    /**
     * Base-class hook with no work to do on this screen.
     */
    @Override
    protected void onImageReceived() {

    }

    /**
     * Base-class hook with no work to do on this screen.
     */
    @Override
    protected void onSpeReceived() {

    }
    @Override
    protected void onResume() {
         updateLogo();
        // The list only appears when the vehicle check setting is on and the operation is the
        // delivery assignment one. It is rebuilt on every resume from the list received in
        // onCreate.
        if (SettingsManager.getInstance(getApplicationContext()).getChkAutomezzo()){
            if (CODICE_OPERAZIONE.equals(res.getString(R.string.codice_operazione_assegnazione_consegna))) {
                creaBorderoListRecycler.setVisibility(View.VISIBLE);
                creaBorderoListRecycler.setLayoutManager(new LinearLayoutManager(this));
                // The activity is passed both as the context and as the IBrdRecycler callback.
                creaBorderoRecyclerViewAdapter = new CreaBorderoRecyclerViewAdapter(this, elencoBrdCodelist, operatorCode, dataodierna, autistaCode, CODICE_OPERAZIONE, creaBorderoActivity, this);
                creaBorderoListRecycler.setHasFixedSize(true);
                creaBorderoListRecycler.setAdapter(creaBorderoRecyclerViewAdapter);
            }
        }
        // Each resume clears the server message, deletes the stored barcode read and resets the
        // shipment-OK flag before the base class runs.
        informazione_T("", R.color.cardview_light_background, risp_message_server);
        PackagesManager.getInstance(getApplicationContext()).deleteBarcodeLetto();
        BordereauManager.getInstance().setSpeOK(false);
        super.onResume();
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches pass RESULT_OK back to the caller; only the second one is reached, since
        // LetturaColliActivity is started with CREABORDERO_ACTIVITY_ID.
        if (requestCode == LETTURA_ACTIVITY_ID) {
            if (resultCode == RESULT_OK) {
                final Intent in = new Intent();
                setResult(RESULT_OK, in);
                finish();
            }
        } else if (requestCode == CREABORDERO_ACTIVITY_ID) {
            // Whatever LetturaColliActivity returns, including its code and data on cancel, is
            // passed back to this screen's caller unchanged.
            setResult(resultCode, data);
            finish();
        }

    }

    /**
     * Permission results need no handling on this screen.
     */
    @Override
    protected void permissionsOK(int requestCode) {

    }

    @Override
    protected void permissionsKO(int requestCode) {

    }

    /**
     * Opens LetturaColliActivity for a bordereau tapped in the list, with the same extras as a
     * newly created one and the same request code, so its result is also forwarded and this screen
     * closes.
     */
    @Override
    public void gotoBrdDetails(InsBRD brd) {
        Intent letturaColliDetailsIntent = new Intent(this, LetturaColliActivity.class);
        letturaColliDetailsIntent.putExtra("codiceoperazione", CODICE_OPERAZIONE);
        letturaColliDetailsIntent.putExtra("dataodierna", dataodierna);
        letturaColliDetailsIntent.putExtra("OperatorCode", operatorCode);
        letturaColliDetailsIntent.putExtra("codicehub", sHubCode);
        letturaColliDetailsIntent.putExtra("titoloperazione", TITOLO_OPERAZIONE);
        letturaColliDetailsIntent.putExtra("codicetarga", codeTarga);
        letturaColliDetailsIntent.putExtra("opemagid", opemagid);
        letturaColliDetailsIntent.putExtra("autistacode", autistaCode);
        letturaColliDetailsIntent.putExtra("brdcodeid", brd);
        startActivityForResult(letturaColliDetailsIntent, CREABORDERO_ACTIVITY_ID);
    }
}
