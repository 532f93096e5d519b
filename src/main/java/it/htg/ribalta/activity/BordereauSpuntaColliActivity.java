/*
 * Drives the screen where an operator checks off the packages of one bordereau, by barcode scan or
 * typed code, and keeps the server and the local package records in step. A code goes from
 * onBarcodeScanned or the editor action to controlloColli, which looks it up in speList2 and in
 * PackagesManager. Unknown and already-read codes only raise alerts; any other code goes through
 * elaboraLettura to doConfirmPackageRequest, whose response saves the read locally and calls
 * doSpeRequest, and doSpeResponse then rebuilds the list and the totals. Every server call goes
 * first to getWs() and, on a Volley error, once to getWs2(). Fields such as sCollo_da_spuntare,
 * idSpeFromCollo_, stato_ and the nuovo* values carry state between scans, requests and responses.
 * Closing with packages read goes through doConfirmEndRequest, whose response ends the session,
 * sends the buffered files and finishes.
 */
package it.htg.ribalta.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import it.htg.ribalta.Config;
import it.htg.ribalta.R;
import it.htg.ribalta.adapter.BordereauSpuntaColliRecyclerViewAdapter;
import it.htg.ribalta.manager.BordereauManager;
import it.htg.ribalta.manager.FtpSessionBuffer;
import it.htg.ribalta.manager.NetworkManager;
import it.htg.ribalta.manager.PackagesManager;
import it.htg.ribalta.manager.SettingsManager;
import it.htg.ribalta.model.ChkEnd;
import it.htg.ribalta.model.ColloCo;
import it.htg.ribalta.model.Packages;
import it.htg.ribalta.model.PlmBrdEpal;
import it.htg.ribalta.model.Spe;
import it.htg.ribalta.model.WsColTrcVrt;
import it.htg.ribalta.request.ConfirmEndRequest;
import it.htg.ribalta.request.PackagesRequest;
import it.htg.ribalta.request.PlmBrdEpalRequest;
import it.htg.ribalta.request.SpeRequest;
import it.htg.ribalta.request.WsColTrcVrtRequest;
import it.htg.ribalta.response.ChkEndResponse;
import it.htg.ribalta.response.PackagesResponse;
import it.htg.ribalta.response.PlmBrdEpalResponse;
import it.htg.ribalta.response.SpeResponse;
import it.htg.ribalta.response.WsColTrcVrtResponse;
import it.htg.ribalta.utils.BeepUtil;
import it.htg.ribalta.utils.DLog;
import it.htg.ribalta.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ISpeRecycler so that the list adapter, which gets this activity twice in its
 * constructor, can call gotoSpeDetails when a shipment row is chosen.
 */
public class BordereauSpuntaColliActivity extends BaseActivity implements BordereauSpuntaColliRecyclerViewAdapter.ISpeRecycler {

    private static final String TAG = BordereauSpuntaColliActivity.class.getSimpleName();
    private EditText epalItem;
    private TextView numeroBrdItem;
    private TextView risp_message_server;
    Button resetButton;
    Button confermaButton;
    private EditText edtcollo_da_spuntare;
    Button btnAddEpal;
    FloatingActionButton fab;
    private TextView totali_colli_spuntati;
    /**
     * Always this; onCreate stores it here so the anonymous listeners and the adapter constructor
     * can reach the activity without a qualified this.
     */
    private BordereauSpuntaColliActivity bordereauSpuntaColliActivity;
    private RecyclerView bordereauSpuntaColliListRecycler;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private Button saveButton;
    private ProgressDialog progressDialog;
    private Resources res;
    private static final int REQUEST_END = 10;
    private String operatorCode;
    private String brdCode;
    private String targaCode = "";
    private String kminiziali = "";
    private String titolo_operazione;
    private String operationCode;
    private String epal = "";
    private String message = "";
    /**
     * pesoCollo and pesoVirtualeLetto are not reassigned in this class. Every savePackages call
     * here passes both unchanged.
     */
    private String pesoCollo = "0";
    private String pesoVirtualeLetto = "0";
    /**
     * Intent extra keys read by onCreate. SPE_LIST carries a single Spe parcelable, not a list.
     */
    public static final String BRD_CODE = "brdcode";
    public static final String OPERATOR_CODE = "OperatorCode";
    public static final String TARGA_CODE = "targaCode";
    public static final String KM_INIZIALI = "kminiziali";
    public static final String TITOLO_OPERAZIONE = "titoloOperazione";
    public static final String SPE_LIST = "SpeList";
    public static final String SPE_LIST_ALL = "SpeListALL";
    public static final String NOME_BRD_SPUNTA_COLLI ="NomeBrdSuntaColli";
    private Spe spe;
    private Spe _speItem;
    private String numeroInternobrd = "";
    private String brdSpuntaColliNome = "";
    /**
     * Count returned by PackagesManager.getCountTotPackagesLetti for the str_true flag. It is
     * refreshed after each server round trip and in onResume. Above zero, it shows the confirm
     * button and makes the back key ask for confirmation instead of leaving.
     */
    long totColliLettispe = 0L;
    long totColliBRDDaLeggere = 0L;
    public static final String OPERATION_CODE = "OperationCode";
    /**
     * Request code for DettaglioSpedizioneActivity (gotoSpeDetails). ANOMALIE_CREATION_ACTIVITY_ID
     * is the code for AnomaliaActivity; onActivityResult tells the two results apart by these
     * values.
     */
    private static final int BORDEREAUSPUNTA_ACTIVITY_ID = 5;
    private static final int ANOMALIE_CREATION_ACTIVITY_ID = 10;
    /**
     * Time in milliseconds of the last scan accepted by onBarcodeScanned, used for debouncing. It
     * starts at 0, so the first scan always passes.
     */
    private long lastScanTime = 0;
    /**
     * speList holds the result of getSingleSpeditionNumberList and goes to the adapter and to the
     * detail screen. speList2 holds the full list that controlloColli searches. Both are assigned
     * only in onResume, inside its settings check; doSpeResponse stores a new list in
     * BordereauManager but leaves both fields as they are.
     */
    private ArrayList<Spe> speList = null;
    private ArrayList<Spe> speList2= null;
    /**
     * Package codes of the shipment the last accepted code belongs to. doSpeResponse or a
     * detail-screen result fills it. The virtual confirm dialog shows its size, and a successful
     * virtual response saves each entry and then clears it.
     */
    private List<String> colliSpedizione = null;
    public BordereauSpuntaColliRecyclerViewAdapter bordereauSpuntaColliRecyclerViewAdapter = null;
    private ArrayList<ColloCo> listCollo = null;
    private String data = "";
    private String stato_ = "";
    /**
     * idSpeFromCollo holds the lookup result for the current code, replaced by the str_gia_letto
     * text when the code was already read. idSpeFromCollo_ takes the lookup result only for codes
     * not yet read, so it survives a later already-read scan. Requests and the anomaly screen use
     * idSpeFromCollo_.
     */
    private String idSpeFromCollo = "";
    private String idSpeFromCollo_ = "";
    /**
     * Code of the package being handled. validate() sets it again from the entry field, so the
     * confirm request carries the field's text.
     */
    private String sCollo_da_spuntare = "";
    private boolean trovato = false;
    /**
     * Values returned by AnomaliaActivity and sent with the next package confirmation. An OK
     * confirm response resets them to empty, and nuovoColIdentici to the str_1 resource.
     */
    String nuovoPeso = "";
    String nuovoLUN = "";
    String nuovoLAR = "";
    String nuovoALT = "";
    String nuovoANL = "";
    String numeroSpe = "";
    String nuovoColIdentici = "1";
    /**
     * Sum of packages still to read, set by doSpeResponse as a decimal string. It stays empty
     * until the first OK response, and the confirm button compares it with the str_0 resource to
     * pick its message.
     */
    String totaliDaleggere = "";
    String totColliLettispe_ = "";
    Button confermaVirtualeInteraSpedButton;

    @Override
    protected void permissionsOK(int requestId) {

    }

    @Override
    protected void permissionsKO(int requestId) {

    }

    @Override
    protected void onSpeReceived() {

    }

    @Override
    protected void onImageReceived() {

    }

    /**
     * The SPE_LIST extra is required: spe is dereferenced right after the intent check, and again
     * for the bordereau name and internal number.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bordereauspuntacolli);

        if (getIntent() != null) {
            operatorCode = getIntent().getStringExtra(OPERATOR_CODE);
            brdCode = getIntent().getStringExtra(BRD_CODE);
            titolo_operazione = getIntent().getStringExtra(TITOLO_OPERAZIONE);
            operationCode = getIntent().getStringExtra(OPERATION_CODE);
            targaCode = getIntent().getStringExtra(TARGA_CODE);
            kminiziali = getIntent().getStringExtra(KM_INIZIALI);
            spe = getIntent().getParcelableExtra(SPE_LIST);
        }
        // Starting value for the epal dialog; doSpeResponse replaces it with the server's value
        // after each OK refresh.
        epal = spe.getSpe_numero_epal();

        res = getResources();
        final TextView titolo = findViewById(R.id.titoloperazione);
        final TextView operatoreCli = findViewById(R.id.operatoreCliente);
        totali_colli_spuntati = findViewById(R.id.totaliColliSpuntati);
        risp_message_server = findViewById(R.id.messageQuery);

        edtcollo_da_spuntare = findViewById(R.id.edtcollo_da_spuntare);
        bordereauSpuntaColliListRecycler = findViewById(R.id.recyclerview_bordereauSpuntaColliList);
        bordereauSpuntaColliActivity = this;
        edtcollo_da_spuntare.requestFocus();
        edtcollo_da_spuntare.selectAll();

        brdSpuntaColliNome = spe.getBorderoName();
        numeroInternobrd =spe.getSpe_code_brd();

        titolo.setText(titolo_operazione);
        titolo.setBackgroundColor(getResources().getColor(R.color.finestre_bg));

        // The header shows the bordereau name from spe through the operatoreCode format, not the
        // operator code extra.
        operatoreCli.setText(String.format(res.getString(R.string.operatoreCode), brdSpuntaColliNome));

        btnAddEpal = findViewById(R.id.btnAddEpal);
        resetButton = findViewById(R.id.resetButton);
        confermaButton = findViewById(R.id.confermaButton);
        confermaVirtualeInteraSpedButton = findViewById(R.id.confermaVituarleInteraSpedButton);
        // Reads the list BordereauManager already holds when the screen opens; no request is made
        // here.
        totColliBRDDaLeggere = BordereauManager.getInstance().getTotaliColliDaLeggere(BordereauManager.getInstance().getSpeList());

        // Reset starts hidden; nothing in this class makes it visible, and every path that touches
        // it hides it again.
        resetButton.setVisibility(View.GONE);

        // The add-epal button and the floating button open the same dialog, prefilled with the
        // current epal value.
        btnAddEpal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createEpalPopupDialog(epal);
            }
        });

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createEpalPopupDialog(epal);
            }
        });

        // The virtual confirm dialog uses colliSpedizione. This button is made visible here only
        // in doSpeResponse, right after colliSpedizione is assigned.
        confermaVirtualeInteraSpedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                showConfirmletturaLetturaVirtuaOKDialog();
            }
        });

        // Clears the entry, the server message and the counter label. The counter is set to the
        // bare 0 string, not the labeltotaleColliletti format that doSpeResponse and onResume use.
        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                edtcollo_da_spuntare.setText("");
                risp_message_server.setText("");
                totali_colli_spuntati.setText("0");
                risp_message_server.setBackgroundColor(getResources().getColor(R.color.cardview_light_background));
                // The confirm button is only ever shown, never hidden, by this class, so it
                // appears once any package has been read.
                if (totColliLettispe > 0) {
                    confermaButton.setVisibility(View.VISIBLE);
                }
                resetButton.setVisibility(View.GONE);
                edtcollo_da_spuntare.requestFocus();
            }
        });

        // Does nothing when no package has been read. Otherwise, if totaliDaleggere differs from
        // str_0 (an empty value before the first refresh included), the dialog shows read and
        // to-read counts; if it equals str_0, it shows the closing message with only the read
        // count.
        confermaButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeKeyboard();
                if (totColliLettispe > 0) {
                    if (!totaliDaleggere.equals(res.getString(R.string.str_0))) {
                        showConfirmletturaOKDialog(String.format(res.getString(R.string.messaggio_conferma_fine_lettura_colli), 
                                String.valueOf(totColliLettispe), totaliDaleggere));
                    } else {
                        showConfirmletturaOKDialog(String.format(res.getString(R.string.conferma_chiusura_brd_ass_consegna), 
                                String.valueOf(totColliLettispe)));
                    }
                }
            }
        });

        TextWatcher colloTextWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        edtcollo_da_spuntare.addTextChangedListener(colloTextWatcher);

        // Reacts only to IME_ACTION_DONE with a non-empty field. The code is trimmed and
        // uppercased and written back, so validate() later reads the normalised text. Returning
        // false lets the platform do its default action as well, and the keyboard is closed for
        // any action.
        edtcollo_da_spuntare.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (edtcollo_da_spuntare.getText().length() > 0) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        sCollo_da_spuntare = edtcollo_da_spuntare.getText().toString().trim().toUpperCase();
                        edtcollo_da_spuntare.setText(sCollo_da_spuntare);
                        controlloColli(sCollo_da_spuntare);
                    }
                }
                closeKeyboard();
                return false;
            }
        });

        closeKeyboard();
    }

    //logica per la finestra di dialogo per modificare epal
    private void createEpalPopupDialog(String epal) {
        // Each call builds a new dialog and replaces the epalItem, numeroBrdItem, saveButton and
        // dialog fields, so they always refer to the latest dialog.
        builder = new AlertDialog.Builder(this);
        View myView = getLayoutInflater().inflate(R.layout.popup_epal, null);
        epalItem = myView.findViewById(R.id.epal);
        numeroBrdItem = myView.findViewById(R.id.txtnumeroBrd);
        numeroBrdItem.setText(String.format(res.getString(R.string.messaggio_mod_epal), spe.getBorderoName()));
        numeroBrdItem.setBackgroundColor(Color.MAGENTA);
        epalItem.setText(epal);
        epalItem.selectAll();
        saveButton = myView.findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field only shows a Snackbar. Otherwise the typed text is sent as is,
                // for the bordereau internal code held in spe.
                if (!epalItem.getText().toString().isEmpty()) {
                    doPlmBrdEpalRequest(spe.getSpe_code_brd(), epalItem.getText().toString(), operatorCode);
                } else {
                    Snackbar.make(v, res.getString(R.string.str_campo_epal), Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        builder.setView(myView);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Same two-address pattern as the other requests: getWs() first, and on any error one attempt
     * on getWs2(), whose error opens the settings error dialog. The response handler hides the
     * progress dialog on both paths.
     */
    private void doPlmBrdEpalRequest(String numeroInternobrd, String numero_epal, String codice_operatore) {

        PlmBrdEpalRequest request = PlmBrdEpalRequest.buildRequest(this, SettingsManager.getInstance(getApplicationContext()).getWs(), numeroInternobrd, numero_epal, codice_operatore, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgressDialog();
                doPlmBrdEpalResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PlmBrdEpalRequest request2 = PlmBrdEpalRequest.buildRequest(getApplicationContext(), SettingsManager.getInstance(getApplicationContext()).getWs2(), numeroInternobrd, numero_epal, codice_operatore, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        doPlmBrdEpalResponse(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DLog.e(TAG, "doPlmBrdEpalRequest onErrorResponse error " + error);
                        showSettingsErrorDialog(error);
                    }
                });

                // A getTimeoutsock() value that is not a whole number gives 30000 ms. Volley's
                // default retry count and backoff multiplier are kept.
                request2.setRetryPolicy(new DefaultRetryPolicy(
                        Utils.safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                DLog.e(TAG, "doPlmBrdEpalRequest onErrorResponse error " + error);
                NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request2, TAG);
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(
                Utils.safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Any open progress dialog is hidden first so only one is shown while the request runs.
        hideProgressDialog();
        showStandardProgressDialog(getString(R.string.login_loading));
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);
    }

    /**
     * Only the first parsed item counts. OK shows its code and refetches the shipment list, which
     * is how the new epal reaches the epal field. KO shows the code in the accent colour. An empty
     * list names the configured command in the toast and the log.
     */
    private void doPlmBrdEpalResponse(String response) {

        closeKeyboard();
        hideProgressDialog();

        PlmBrdEpalResponse plmBrdEpalResponse = new PlmBrdEpalResponse(response);
        ArrayList<PlmBrdEpal> plmBrdEpalList = plmBrdEpalResponse.getPlmBrdEpalList();
        if (!plmBrdEpalList.isEmpty()) {
            PlmBrdEpal plmBrdEpal = plmBrdEpalList.get(0);
            if (plmBrdEpal.isOk()) {
                Utils.logError(getApplicationContext()," - BordereauSpuntaColliActivity: metodo doPlmBrdEpalResponse risposta OK - ");
                showCustomToast(this, plmBrdEpal.getCode(), res.getColor(R.color.finestre_bg));
                doSpeRequest(brdCode, targaCode, kminiziali, operationCode);
            } else {
                Utils.logError(getApplicationContext()," - BordereauSpuntaColliActivity: metodo doPlmBrdEpalResponse risposta KO - La show: " + SettingsManager.getInstance(this).getCmdwsaddepalbrd() + " - risponde - " + plmBrdEpal.getCode());
                showCustomToast(this, plmBrdEpal.getCode(), res.getColor(R.color.colorAccent));
            }
        } else {
            showCustomToast(this, String.format(res.getString(R.string.str_empty_show), SettingsManager.getInstance(this).getCmdwsaddepalbrd()), res.getColor(R.color.colorAccent));
            Utils.logError(getApplicationContext()," - BordereauSpuntaColliActivity: metodo doPlmBrdEpalResponse - " + String.format(res.getString(R.string.str_empty_show), SettingsManager.getInstance(this).getCmdwsaddepalbrd()));
        }
    }

    /**
     * The message shows how many packages colliSpedizione holds. OK sends the virtual read for
     * idSpeFromCollo_, the shipment of the last code that was not already read.
     */
    private void showConfirmletturaLetturaVirtuaOKDialog() {
        showMessagesDialogPopup(String.format(getString(R.string.message_collo_ancora_da_leggere), colliSpedizione.size()),
                R.color.colorWarning,
                true,
                getString(R.string.cancel),
                getString(R.string.ok),
                () -> doWsColTrcVrtRequest(idSpeFromCollo_, operationCode, operatorCode),
                null);
    }

    /**
     * Getting getWs() first, then getWs2() once on error, as in doPlmBrdEpalRequest. Both success
     * paths end in doWsColTrcVrtResponse.
     */
    private void doWsColTrcVrtRequest(String idSpeFromCollo_, String operationCode, String operatorCode) {

        WsColTrcVrtRequest request = WsColTrcVrtRequest.buildRequest(this, SettingsManager.getInstance(getApplicationContext()).getWs(), idSpeFromCollo_, operationCode, operatorCode,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgressDialog();
                doWsColTrcVrtResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                WsColTrcVrtRequest request = WsColTrcVrtRequest.buildRequest(getApplicationContext(), SettingsManager.getInstance(getApplicationContext()).getWs2(), idSpeFromCollo_, operationCode, operatorCode, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        doWsColTrcVrtResponse(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DLog.e(TAG, "doWsColTrcVrtRequest onErrorResponse error " + error);
                        showSettingsErrorDialog(error);
                    }
                });

                request.setRetryPolicy(new DefaultRetryPolicy(
                        Utils.safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                DLog.e(TAG, "doWsColTrcVrtRequest onErrorResponse error " + error);
                NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(
                Utils.safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        hideProgressDialog();
        showStandardProgressDialog(getString(R.string.login_loading));
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);
    }

    /**
     * Any non-empty reply hides the virtual button, whether or not it is OK. An empty reply leaves
     * it as it was and only reports the configured command.
     */
    private void doWsColTrcVrtResponse(String response) {

        closeKeyboard();
        hideProgressDialog();

        WsColTrcVrtResponse wsColTrcVrtResponse = new WsColTrcVrtResponse(response);
        ArrayList<WsColTrcVrt> wsColTrcVrtList = wsColTrcVrtResponse.getWsColTrcVrtList();
        if (!wsColTrcVrtList.isEmpty()) {
            confermaVirtualeInteraSpedButton.setVisibility(View.GONE);
            WsColTrcVrt wsColTrcVrt = wsColTrcVrtList.get(0);
            if (wsColTrcVrt.isOk()) {
                Utils.logError(getApplicationContext()," - BordereauSpuntaColliActivity: risposta OK metodo WsColTrcVrtResponse - numeroSpe: " + idSpeFromCollo_ + " - CodiceOperazione: " + operationCode);
                // Each package of the shipment is saved locally with stato str_4 and the count is
                // taken again after each save. With colliSpedizione [A, B, C] there are three
                // saves, totColliLettispe is the count after C, and sCollo_da_spuntare ends as C.
                for (String collo : colliSpedizione) {
                    stato_ = res.getString(R.string.str_4);
                    PackagesManager.getInstance(getApplicationContext()).savePackages(collo, stato_, idSpeFromCollo_, Utils.getDeviceId(getApplicationContext()), operationCode, res.getString(R.string.str_true), res.getString(R.string.str_false), Utils.getTodayDateLog(), pesoCollo, pesoVirtualeLetto, operatorCode, res.getString(R.string.str_true), res.getString(R.string.str_true));
                    totColliLettispe = PackagesManager.getInstance(getApplicationContext()).getCountTotPackagesLetti(res.getString(R.string.str_true));
                    sCollo_da_spuntare = collo;
                }
                // Cleared so a second dialog would report zero packages. The refresh that follows
                // assigns a new list only if idSpeFromCollo is neither str_inesistente nor empty.
                colliSpedizione.clear();
                showCustomToast(getApplicationContext(), String.format(res.getString(R.string.str_conferma_virtuale_spe), wsColTrcVrt.getCode(), wsColTrcVrt.getMessage(),
                        safePesoTrim(wsColTrcVrt.getPesoVirtualeLetto())), res.getColor(R.color.finestre_bg));
                doSpeRequest(brdCode, targaCode, kminiziali, operationCode);
            } else {
                Utils.logError(getApplicationContext()," - BordereauSpuntaColliActivity: risposta kO metodo WsColTrcVrtResponse - la show - " + SettingsManager.getInstance(this).getCmdwscoltrcvrt() + " - numeroSpe: " + idSpeFromCollo_ + " - CodiceOperazione: " + operationCode);
                showCustomToast(this, wsColTrcVrt.getMessage(), res.getColor(R.color.colorAccent));
            }
        } else {
            showCustomToast(this, String.format(res.getString(R.string.str_empty_show), SettingsManager.getInstance(this).getCmdwscoltrcvrt()), res.getColor(R.color.colorAccent));
            Utils.logError(getApplicationContext()," - BordereauSpuntaColliActivity: metodo WsColTrcVrtResponse - " + String.format(res.getString(R.string.str_empty_show), SettingsManager.getInstance(this).getCmdwscoltrcvrt()));
        }
    }

    //finestra di dialogo per confermare la chiusura del bordereau
    private void showConfirmletturaOKDialog(String message) {
        showMessagesDialogPopup(message,
                R.color.colorWarning,
                true,
                getString(R.string.cancel),
                getString(R.string.ok),
                () -> doConfirmEndRequest(brdCode),
                null);
    }

    /**
     * With any package read, back only opens the closing dialog. With none, the NetworkManager is
     * destroyed, the activity goes back, and the session end and file send still run after
     * super.onBackPressed.
     */
    @Override
    public void onBackPressed() {
        hideProgressDialog();
        if (totColliLettispe > 0) {
            showConfirmletturaOKDialog(String.format(res.getString(R.string.messaggio_conferma_fine_lettura_colli), String.valueOf(totColliLettispe), totaliDaleggere));
            // The dialog's OK ends the session and sends the files in doConfirmEndResponse.
            return;
        } else {
            NetworkManager.getInstance(getApplicationContext()).destroy();
            super.onBackPressed();
        }
        // Leaving with nothing read ends the session and sends the files here.
        BordereauManager.getInstance().endLetturaColliSession();
        FtpSessionBuffer.scanAndEnqueueAll(getApplicationContext(), hasFilesToSend());
        FtpSessionBuffer.flushAndSendAsync(
                getApplicationContext(), 
                "utente-onBackPressed-BordereauSpuntaColliActivity",
                count -> Utils.showCustomToast(this, getResources().getQuantityString(R.plurals.files_sent, count, count), res.getColor(R.color.finestre_bg))
                );
    }

    //finestra di dialogo per richiedere conferma della chiusura
    public void showMessagesDialogPopupExit() {
        AlertDialog.Builder myDialog = new AlertDialog.Builder(this);
        myDialog.setTitle(R.string.attention);
        myDialog.setIcon(android.R.drawable.ic_dialog_alert);
        myDialog.setMessage(String.format(res.getString(R.string.messaggio_conferma_fine_lettura_colli), String.valueOf(totColliLettispe), totaliDaleggere));
        myDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                doConfirmEndRequest(brdCode);
            }
        });
        myDialog.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        myDialog.show();
    }

    /**
     * validate() reloads sCollo_da_spuntare from the entry field, and that value is what gets
     * sent. stato_ is set to str_1 before the request because doConfirmPackageResponse saves with
     * the field, not with a parameter. An empty field sends nothing and gives no beep.
     */
    public void elaboraLettura(String scannedCollo, String elencoIdspe) {
        if (validate()) {
            BeepUtil.getInstance(getApplicationContext()).beep();

            stato_ = res.getString(R.string.str_1);
            doConfirmPackageRequest(sCollo_da_spuntare, stato_, elencoIdspe, Utils.getDeviceId(getApplicationContext()),
                    operationCode, nuovoPeso, nuovoLUN, nuovoLAR, nuovoALT, nuovoANL, nuovoColIdentici, brdCode, operatorCode);
        }
    }

    /**
     * Sends to getWs(). On any error the same request goes once to getWs2(), and an error there
     * opens the settings error dialog. No progress dialog is opened here, although the response
     * handler hides one.
     */
    public void doConfirmPackageRequest(String idcollo, String statocollo, String idspe, String deviceid, String tipo_lettura,
                                        String nuovoPeso, String nuovoLUN, String nuovoLAR, String nuovoALT, String nuovoANL, String nuovoColIdentici, String brdCode, String operatorCode) {

        PackagesRequest request = PackagesRequest.buildRequest(getApplicationContext(), SettingsManager.getInstance(getApplicationContext()).getWs(), idcollo, statocollo, idspe, tipo_lettura,
                nuovoPeso, nuovoLUN, nuovoLAR, nuovoALT, nuovoANL, nuovoColIdentici, brdCode, operatorCode,
                new Response.Listener<String>() {

                    public void onResponse(String response) {
                        // idcollo and idspe are handed to the response handler, so the local save
                        // uses the values of this request even if later scans change the fields.
                        doConfirmPackageResponse(response, idcollo, idspe);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PackagesRequest request2 = PackagesRequest.buildRequest(getApplicationContext(), SettingsManager.getInstance(getApplicationContext()).getWs2(), idcollo, statocollo, idspe, tipo_lettura,
                        nuovoPeso, nuovoLUN, nuovoLAR, nuovoALT, nuovoANL, nuovoColIdentici, brdCode, operatorCode,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                doConfirmPackageResponse(response, idcollo, idspe);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showSettingsErrorDialog(error);
                    }
                });

                request2.setRetryPolicy(new DefaultRetryPolicy(
                        Utils.safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request2, TAG);
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(
                Utils.safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);
    }

    /**
     * Hides any progress dialog, then acts on the first parsed item only. The OK and KO branches
     * both save the package locally; they differ in the twelfth savePackages argument, str_true
     * for OK and str_false for KO.
     */
    private void doConfirmPackageResponse(String response, String scollo, String idspe) {

        hideProgressDialog();

        PackagesResponse packagesResponse = new PackagesResponse(response);
        ArrayList<Packages> packages = packagesResponse.getPackagesList();
        if (!packages.isEmpty()) {
            Packages packagesItem = packages.get(0);
            if (packagesItem.isOk()) {
                Utils.logError(getApplicationContext()," - BordereauSpuntaColliActivity: metodo doConfirmPackageResponse  risposta OK - Collo: " + scollo + " - numeroSpe: " + idspe);

                // The local save is for the package the server confirmed; the field
                // sCollo_da_spuntare is set to it afterwards.
                PackagesManager.getInstance(getApplicationContext()).savePackages(scollo, stato_, idspe, Utils.getDeviceId(getApplicationContext()),
                        operationCode, res.getString(R.string.str_true), res.getString(R.string.str_false), Utils.getTodayDateLog(), pesoCollo, pesoVirtualeLetto, operatorCode,
                        res.getString(R.string.str_true), res.getString(R.string.str_true));
                // Anomaly values apply to one confirmation only, so they go back to empty, and
                // colli identici back to str_1, before the next scan.
                nuovoLUN = "";
                nuovoLAR = "";
                nuovoALT = "";
                nuovoPeso = "";
                nuovoANL = "";
                nuovoColIdentici = res.getString(R.string.str_1);
                sCollo_da_spuntare = scollo;

                alarmOk(scollo);

                // The refetch is what updates the list, totals and messages; doSpeResponse uses
                // the idSpeFromCollo and numeroSpe left by controlloColli.
                doSpeRequest(brdCode, targaCode, kminiziali, operationCode);

            } else {
                Utils.logError(getApplicationContext()," - BordereauSpuntaColliActivity: metodo doConfirmPackageResponse risposta KO -  Collo: " + scollo + " - numeroSpe: " + idspe + " - " + packagesItem.getCode());

                PackagesManager.getInstance(getApplicationContext()).savePackages(scollo, stato_, idspe, Utils.getDeviceId(getApplicationContext()),
                        operationCode, res.getString(R.string.str_true), res.getString(R.string.str_false), Utils.getTodayDateLog(), pesoCollo, pesoVirtualeLetto, operatorCode,
                        res.getString(R.string.str_false), res.getString(R.string.str_true));
                // On KO the server code is shown and deleteCollo is called for the same code after
                // the save. The entry keeps its text, selected and focused, and the list is not
                // refetched.
                confermaVirtualeInteraSpedButton.setVisibility(View.GONE);
                informazione(packagesItem.getCode(), R.color.colorAccent, risp_message_server);
                PackagesManager.getInstance(getApplicationContext()).deleteCollo(scollo);
                edtcollo_da_spuntare.selectAll();
                edtcollo_da_spuntare.requestFocus();
            }
        } else {
            // An empty reply only reports the configured command: nothing is saved, and the
            // anomaly values and stato_ keep what they held.
            showCustomToast(this, String.format(res.getString(R.string.str_empty_show), SettingsManager.getInstance(this).getCmdconfermacaricocollo()), res.getColor(R.color.colorAccent));
            Utils.logError(getApplicationContext()," - BordereauSpuntaColliActivity: metodo doConfirmPackageResponse risposta - " + String.format(res.getString(R.string.str_empty_show), SettingsManager.getInstance(this).getCmdconfermacaricocollo()));
        }
    }

    private void doSpeRequest(final String _autistaCode, String _codeTarga, String _km_iniziali, String _CODICE_OPERAZIONE) {

        // Every caller passes brdCode, targaCode, kminiziali and operationCode, in that order, as
        // the four parameters.
        SpeRequest request = SpeRequest.buildRequest(this, SettingsManager.getInstance(getApplicationContext()).getWs(), _autistaCode, _codeTarga, _km_iniziali, _CODICE_OPERAZIONE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                doSpeResponse(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                SpeRequest request = SpeRequest.buildRequest(getApplicationContext(), SettingsManager.getInstance(getApplicationContext()).getWs2(), _autistaCode, _codeTarga, _km_iniziali, _CODICE_OPERAZIONE, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        doSpeResponse(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DLog.e(TAG, "doSpeRequest onErrorResponse error " + error);
                        showSettingsErrorDialog(error);
                    }
                });

                request.setRetryPolicy(new DefaultRetryPolicy(
                        Utils.safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                DLog.e(TAG, "doSpeRequest onErrorResponse error " + error);
                NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);
            }
        });

        // getTimeoutsock() that is not a whole number gives 30000.
        // Volley uses it as the initial timeout in milliseconds.
        request.setRetryPolicy(new DefaultRetryPolicy(
                Utils.safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        hideProgressDialog();
        showStandardProgressDialog(getString(R.string.login_loading));
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);
    }

    /**
     * The parsed list is stored in BordereauManager before any check, so even an empty or failed
     * reply replaces the manager's list. With a null or empty list only the message background is
     * reset.
     */
    private void doSpeResponse(String response) {

        hideProgressDialog();
        SpeResponse speResponse = new SpeResponse(response);
        ArrayList<Spe> listaSpedizioni = speResponse.getSpeList();
        BordereauManager.getInstance().setSpeList(speResponse.getSpeList());
        risp_message_server.setBackgroundColor(getResources().getColor(R.color.cardview_light_background));
        if (listaSpedizioni != null && !listaSpedizioni.isEmpty()) {
            Utils.logError(getApplicationContext()," - BordereauSpuntaColliActivity: metodo doSpeResponse - " + Utils.getDeviceId(this) + " - " + response);
            Spe speItem = listaSpedizioni.get(0);
            if (speItem.isOk()) {
                epal = speItem.getSpe_numero_epal();
                // Clears the manager flag that onResume checks before it refetches, so returning
                // to the screen does not send a new request until something sets it again.
                BordereauManager.getInstance().setSpeOK(false);

                // The adapter and the to-read total use getSingleSpeditionNumberList applied to
                // the result of removeSpeColletto, not the raw reply.
                ArrayList<Spe> spedizioniList = BordereauManager.getInstance().removeSpeColletto(speResponse.getSpeList());

                ArrayList<Spe> spedizioniSingole = BordereauManager.getInstance().getSingleSpeditionNumberList(spedizioniList);

                int totDaLeggere = 0;
                int y = 0;
                // y runs alongside the loop so each entry is read by index. A value that is not a
                // whole number makes Integer.parseInt throw NumberFormatException. For example,
                // "4", "0" and "2" give totaliDaleggere "6".
                for (Spe spedizione : spedizioniSingole) {
                    totDaLeggere = totDaLeggere + Integer.parseInt(spedizioniSingole.get(y).getSpe_total_packages_to_read());
                    y = y + 1;
                }
                totaliDaleggere = String.valueOf(totDaLeggere);

                // The message depends on the last lookup. The str_inesistente value shows the code
                // with that id, an empty id (no scan yet) shows the still-to-read text, and any
                // other id shows the code with its shipment number and loads that shipment's
                // packages.
                if (idSpeFromCollo.equalsIgnoreCase(res.getString(R.string.str_inesistente))) {
                    informazione(String.format(res.getString(R.string.collo), sCollo_da_spuntare,  idSpeFromCollo), R.color.OrangeRed, risp_message_server);
                } else if (idSpeFromCollo.equalsIgnoreCase("")) {
                    informazione_T(String.format(res.getString(R.string.colli_ancora_leggere), ""), R.color.DarkOrchid, risp_message_server);
                } else {
                    informazione(String.format(res.getString(R.string.collo), sCollo_da_spuntare, numeroSpe), R.color.OrangeRed, risp_message_server);
                    ArrayList<Spe> elencoSpe = BordereauManager.getInstance().getSpeList();
                    colliSpedizione = BordereauManager.getInstance().getColliFromCodiceSpedizioneUscita(elencoSpe, idSpeFromCollo);
                    // The virtual button is touched only when the chktrcvrt setting is on. It
                    // shows when the shipment has packages and getVirtualeOK accepts it, and it is
                    // hidden otherwise.
                    if (SettingsManager.getInstance(this).isChktrcvrt()) {
                        if (colliSpedizione.size() > 0 && BordereauManager.getInstance().getVirtualeOK(elencoSpe, idSpeFromCollo)) {
                            confermaVirtualeInteraSpedButton.setVisibility(View.VISIBLE);
                        } else {
                            confermaVirtualeInteraSpedButton.setVisibility(View.GONE);
                        }
                    }
                }

                bordereauSpuntaColliListRecycler.setVisibility(View.VISIBLE);
                bordereauSpuntaColliListRecycler.setLayoutManager(new LinearLayoutManager(this));
                // A new adapter is built on each OK reply, with the filtered list; the list passed
                // to the detail screen stays the speList from onResume.
                bordereauSpuntaColliRecyclerViewAdapter = new BordereauSpuntaColliRecyclerViewAdapter(this, spedizioniSingole, operatorCode, brdCode, operationCode, targaCode, kminiziali,
                        bordereauSpuntaColliActivity, this);
                bordereauSpuntaColliListRecycler.setHasFixedSize(true);
                bordereauSpuntaColliListRecycler.setAdapter(bordereauSpuntaColliRecyclerViewAdapter);

                totColliLettispe = PackagesManager.getInstance(getApplicationContext()).getCountTotPackagesLetti(res.getString(R.string.str_true));
                totali_colli_spuntati.setText(String.format(res.getString(R.string.labeltotaleColliletti), String.valueOf(totColliLettispe)));

                if (totColliLettispe > 0) {
                    confermaButton.setVisibility(View.VISIBLE);
                }
                resetButton.setVisibility(View.GONE);
                // Clearing the field lets the next scan through, since onBarcodeScanned fills the
                // field only when it is empty.
                edtcollo_da_spuntare.setText("");
                edtcollo_da_spuntare.requestFocus();

            } else {
                // KO shows the same text three ways: an alarm, the message area and the log. The
                // text holds a timestamp, the configured command, the database and the server
                // error.
                alarmAlert(String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), SettingsManager.getInstance(getApplicationContext()).getCmdelencospecolli(),
                        SettingsManager.getInstance(getApplicationContext()).getDb(), speItem.getErrorMessage()));
                informazione(String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), SettingsManager.getInstance(getApplicationContext()).getCmdelencospecolli(),
                        SettingsManager.getInstance(getApplicationContext()).getDb(), speItem.getErrorMessage()), R.color.colorAccent, risp_message_server);
                Utils.logError(getApplicationContext()," - BordereauSpuntaColliActivity: metodo doSpeResponse KO: - " + String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), SettingsManager.getInstance(getApplicationContext()).getCmdelencospecolli(),
                        SettingsManager.getInstance(getApplicationContext()).getDb(), speItem.getErrorMessage()));
            }
        }
    }

    /**
     * Every caller passes brdCode. An error on getWs() retries once on getWs2(). An error
     * there opens the settings error dialog; doConfirmEndResponse and its finish() are not reached.
     */
    public void doConfirmEndRequest(String _autistacode) { //Chiamata al server per confermare la chiusura del bordereau

        // Any earlier progress dialog is closed before a new one is shown just before the request
        // is queued.
        hideProgressDialog();

        ConfirmEndRequest request = ConfirmEndRequest.buildRequest(getApplicationContext(), SettingsManager.getInstance(getApplicationContext()).getWs(), _autistacode,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) { //Gestione risposta server
                        doConfirmEndResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ConfirmEndRequest request2 = ConfirmEndRequest.buildRequest(getApplicationContext(), SettingsManager.getInstance(getApplicationContext()).getWs2(), _autistacode,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                doConfirmEndResponse(response);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showSettingsErrorDialog(error);
                    }
                });

                request2.setRetryPolicy(new DefaultRetryPolicy(
                        Utils.safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request2, TAG);
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(
                Utils.safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        showStandardProgressDialog(getString(R.string.login_loading));
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);
    }

    /**
     * Whatever the reply (OK, KO or empty), the entry is cleared, the session ends, the buffered
     * files are queued and sent, and the activity finishes. KO and empty replies only add a toast.
     * The send goes on after finish(), and its callback reports how many files were sent.
     */
    private void doConfirmEndResponse(String response) {

        hideProgressDialog();

        ChkEndResponse chkEndResponse = new ChkEndResponse(response);
        ArrayList<ChkEnd> chkEndList = chkEndResponse.getChkEndList();
        if (chkEndList != null && !chkEndList.isEmpty()) {
            ChkEnd chkEnd = chkEndList.get(0);
            if (chkEnd.isOk()) {
                Utils.logError(getApplicationContext()," - BordereauSpuntaColliActivity: metodo doConfirmEndResponse risposta OK - ");
            } else {
                Utils.logError(getApplicationContext()," - BordereauSpuntaColliActivity: metodo doConfirmEndResponse risposta KO -");
                showCustomToast(this, chkEnd.getCode(), res.getColor(R.color.colorAccent));
            }
        } else {
            showCustomToast(this, String.format(res.getString(R.string.str_empty_show), SettingsManager.getInstance(this).getCmdcfchiusuraopecar()), res.getColor(R.color.colorAccent));
        }
        clearEdtRmFocus(edtcollo_da_spuntare);
        BordereauManager.getInstance().endLetturaColliSession();
        FtpSessionBuffer.scanAndEnqueueAll(getApplicationContext(), hasFilesToSend());
        FtpSessionBuffer.flushAndSendAsync(
                getApplicationContext(), 
                "utente-onBackPressed-BordereauSpuntaColliActivity",
                count -> Utils.showCustomToast(this, getResources().getQuantityString(R.plurals.files_sent, count, count), res.getColor(R.color.finestre_bg))
                );
        finish();
    }

    /**
     * Trims but does not uppercase, and overwrites sCollo_da_spuntare even when the result is
     * empty.
     */
    private boolean validate() {
        boolean valid = true;
        sCollo_da_spuntare = edtcollo_da_spuntare.getText().toString().trim();
        if (sCollo_da_spuntare.isEmpty()) {
            valid = false;
        }
        return valid;
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateLogo();
        // Everything inside runs only when the chkradiofreq setting is on and the operation code
        // equals the entrata_linea or spunta_scarico resource, ignoring case. Otherwise speList
        // and speList2 are not assigned here, and controlloColli has no list to search.
        if (SettingsManager.getInstance(getApplicationContext()).isChkradiofreq() && (operationCode.equalsIgnoreCase(res.getString(R.string.codice_operazione_entrata_linea)) || (operationCode.equalsIgnoreCase(res.getString(R.string.codice_operazione_spunta_scarico))))) {
            if (SettingsManager.getInstance(this).isChkaddepalbrd()) {
                fab.setVisibility(View.VISIBLE);
            }
            // The refetch is asynchronous. The adapter below is built first from the list
            // BordereauManager holds now, and the reply rebuilds it.
            if (BordereauManager.getInstance().isSpeOK){
                doSpeRequest(brdCode, targaCode, kminiziali, operationCode);
            }
            
            // Ripristina lo stato dei bottoni quando si torna all'activity
            if (edtcollo_da_spuntare.getText().toString().isEmpty()) {
                if (totColliLettispe > 0) {
                    confermaButton.setVisibility(View.VISIBLE);
                }
                resetButton.setVisibility(View.GONE);
            }

            // These are the only assignments of the two lists; later scans are matched against the
            // manager's list as it was at this point.
            speList2 = BordereauManager.getInstance().getSpeList();
            speList = BordereauManager.getInstance().getSingleSpeditionNumberList(BordereauManager.getInstance().getSpeList());

            bordereauSpuntaColliListRecycler.setVisibility(View.VISIBLE);
            bordereauSpuntaColliListRecycler.setLayoutManager(new LinearLayoutManager(this));
            bordereauSpuntaColliRecyclerViewAdapter = new BordereauSpuntaColliRecyclerViewAdapter(this, speList, operatorCode, brdCode, operationCode, targaCode, kminiziali, bordereauSpuntaColliActivity, this);
            bordereauSpuntaColliListRecycler.setHasFixedSize(true);
            bordereauSpuntaColliListRecycler.setAdapter(bordereauSpuntaColliRecyclerViewAdapter);

            totColliLettispe = PackagesManager.getInstance(getApplicationContext()).getCountTotPackagesLetti(res.getString(R.string.str_true));
            totali_colli_spuntati.setText(String.format(res.getString(R.string.labeltotaleColliletti), String.valueOf(totColliLettispe)));

            edtcollo_da_spuntare.requestFocus();
        }
        closeKeyboard();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    protected void onBarcodeScanned(String scannedBarCode) {
        super.onBarcodeScanned(scannedBarCode);

        // debounce: ignora le scansioni a meno di 500ms dalla precedente
            long now = System.currentTimeMillis();
            // If the interval is 500, a scan at 1300 after one accepted at 1000 gives 300, is
            // logged and dropped, and lastScanTime stays 1000, so a scan at 1600 passes.
            if (now - lastScanTime < Config.MIN_SCAN_INTERVAL_MS) {
                Utils.logError(getApplicationContext()," - BordereauSpuntaColliActivity: metodo onBarcodeScanned Scan ignorato: intervallo corto tra due scans");
                return;
            }
            // The time is recorded before the focus check, so a scan that arrives while the field
            // is unfocused or filled still starts a new interval.
            lastScanTime = now;

            runOnUiThread(() -> {
                // The field fills only while it has focus and is empty; a code already waiting in
                // it is never overwritten. Unlike the editor path, the scanned text is neither
                // trimmed nor uppercased here.
                if (edtcollo_da_spuntare.hasFocus()) {
                    if (edtcollo_da_spuntare.getText().length() == 0) {
                        data = scannedBarCode;
                        edtcollo_da_spuntare.setText(scannedBarCode);
                        controlloColli(data);
                    }
                }
            });
        }

    /**
     * Sets idSpeFromCollo and numeroSpe from speList2, and sets idSpeFromCollo_ only when
     * PackagesManager has no read for the code. A code already read has idSpeFromCollo replaced by
     * the str_gia_letto text; the switch below compares with literal strings, so the branch taken
     * depends on what the lookup and that resource return.
     */
    public void controlloColli(String nrColloDaSpuntare) {
        idSpeFromCollo = BordereauManager.getInstance().getIdSpeBarcodeFromElencoSpedizione(speList2, nrColloDaSpuntare);
        numeroSpe = BordereauManager.getInstance().getSpeSpeNumber(speList2, nrColloDaSpuntare);
        boolean isPackageRead = PackagesManager.getInstance(getApplicationContext()).findSpeCheckbarcodeLetto(nrColloDaSpuntare);
        if (!isPackageRead) {
            idSpeFromCollo_ = idSpeFromCollo;
        }
        if (isPackageRead) {
            idSpeFromCollo = res.getString(R.string.str_gia_letto);
        }

      switch (idSpeFromCollo) {
            case "INESISTENTE":
                // An unknown code raises an alarm, clears the field and hides the virtual button.
                // No request is sent.
                informazione(String.format(getString(R.string.message_collo_non_trovato), nrColloDaSpuntare), R.color.colorAccent, risp_message_server);
                edtVisible(edtcollo_da_spuntare, String.format(getString(R.string.message_collo_non_trovato), nrColloDaSpuntare));
                confermaVirtualeInteraSpedButton.setVisibility(View.GONE);
                break;
            case "GIALETTO":
                informazione(String.format(getString(R.string.message_collo_gia_letto), nrColloDaSpuntare), R.color.colorWarning, risp_message_server);
                // For a code already read, the popup's action opens AnomaliaActivity for that code
                // and the last unread shipment id. Its OK result resends the confirmation with the
                // anomaly values (see onActivityResult).
                showCustomPopupDialog(String.format(getString(R.string.message_collo_letto), nrColloDaSpuntare), R.color.colorWarning, true, () -> {
                    Intent codiceAnomaliaIntent = new Intent(BordereauSpuntaColliActivity.this, AnomaliaActivity.class);
                    codiceAnomaliaIntent.putExtra("codicecollo", nrColloDaSpuntare);
                    codiceAnomaliaIntent.putExtra("anomalia_extra", titolo_operazione);
                    codiceAnomaliaIntent.putExtra("operator_extra", operatorCode);
                    codiceAnomaliaIntent.putExtra("codeoperationextra", operationCode);
                    codiceAnomaliaIntent.putExtra("internalcodespeextra", idSpeFromCollo_);
                    startActivityForResult(codiceAnomaliaIntent, ANOMALIE_CREATION_ACTIVITY_ID);
                });
                edtVisible(edtcollo_da_spuntare, String.format(getString(R.string.message_collo_gia_letto), nrColloDaSpuntare));
                break;
            default:
                // Passes idSpeFromCollo_, which was just copied from the lookup because the code
                // is not yet read.
                elaboraLettura(nrColloDaSpuntare, idSpeFromCollo_);
                break;
        }
    }

    /**
     * Alarm, then an empty focused field ready for the next scan. The parameter shadows the field
     * of the same name, and every caller passes that field.
     */
    private void edtVisible(EditText edtcollo_da_spuntare, String message) {
        alarmAlert(message);
        edtcollo_da_spuntare.setText("");
        edtcollo_da_spuntare.requestFocus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Request code 5 comes from the shipment detail screen and sets the current package and
     * shipment without sending anything. Request code 10 comes from the anomaly screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BORDEREAUSPUNTA_ACTIVITY_ID) {
            if (resultCode == RESULT_OK) {
                if (data != null) {

                    // With RESULT_OK and data, the "internalcodeshipment" extra must be present,
                    // since getOrderCode is called on it. Its order code becomes both shipment
                    // ids, so a following virtual confirm targets that shipment.
                    _speItem = data.getParcelableExtra("internalcodeshipment");
                    sCollo_da_spuntare = data.getStringExtra("scollo"); // codice del collo restituito dal dettaglio spedizione
                    idSpeFromCollo = _speItem.getOrderCode();
                    idSpeFromCollo_ = idSpeFromCollo;
                    numeroSpe = _speItem.getSpeditionNumber();
                    // Replaces colliSpedizione with the detail screen's list; it is null if the
                    // "ElencoColli" extra is missing.
                    colliSpedizione = data.getStringArrayListExtra("ElencoColli");
                    
                    informazione(String.format(res.getString(R.string.collo), data.getStringExtra("scollo"), _speItem.getSpeditionNumber()), R.color.finestre_bg, risp_message_server);
                }
            }
        } else if (requestCode == ANOMALIE_CREATION_ACTIVITY_ID) {
            // Skipped for codice_operazione_rettiro_fattori. data must be non-null and carry
            // "codicecollo", which is trimmed. Missing values become "", colli identici included.
            // The resend is for that package, with stato_ and idSpeFromCollo_ from the earlier
            // scan.
            if (!operationCode.equals(res.getString(R.string.codice_operazione_rettiro_fattori)) && resultCode == RESULT_OK) {
                String nuovoPesoItem = data.getStringExtra("peso_extra");
                String nuovoLUNitem = data.getStringExtra("lun_extra");
                String nuovoLARItem = data.getStringExtra("lar_extra");
                String nuovoALTItem = data.getStringExtra("alt_extra");
                String nuovoANLItem = data.getStringExtra("anomalia_extra");
                String sCollo = data.getStringExtra("codicecollo").trim();
                String nuovo_colli_identici = data.getStringExtra("colidentici_extra");

                nuovoPeso = nuovoPesoItem == null ? "" : nuovoPesoItem;
                nuovoLUN = nuovoLUNitem == null ? "" : nuovoLUNitem;
                nuovoLAR = nuovoLARItem == null ? "" : nuovoLARItem;
                nuovoALT = nuovoALTItem == null ? "" : nuovoALTItem;
                nuovoANL = nuovoANLItem == null ? "" : nuovoANLItem;
                nuovoColIdentici = nuovo_colli_identici == null ? "" : nuovo_colli_identici;

                doConfirmPackageRequest(sCollo, stato_, idSpeFromCollo_, Utils.getDeviceId(getApplicationContext()), operationCode, nuovoPeso,
                        nuovoLUN, nuovoLAR, nuovoALT, nuovoANL, nuovoColIdentici, brdCode, operatorCode);

            }
        }
    }

    @Override
    public void gotoSpeDetails(Spe spedizione, ArrayList<String> colli) {
        Intent intent = new Intent(this, DettaglioSpedizioneActivity.class);
        intent.putExtra("operatorcode", operatorCode);
        intent.putExtra("operationcode", operationCode);
        // The detail screen gets brdCode under "autistacode" and kminiziali under "servizi", and
        // that screen reads them by these keys.
        intent.putExtra("autistacode", brdCode);
        intent.putExtra("targacode", targaCode);
        intent.putExtra("servizi", kminiziali);

        intent.putExtra("internalcodeshipment", spedizione);
        // Sends speList from onResume, not the list the adapter received in doSpeResponse.
        intent.putParcelableArrayListExtra("SpeList", speList);
        intent.putStringArrayListExtra("ElencoColli", colli);

        // Removing focus makes onBarcodeScanned ignore scans while the detail screen is open;
        // onResume asks for focus again when its settings check passes.
        edtcollo_da_spuntare.clearFocus();
        startActivityForResult(intent, BORDEREAUSPUNTA_ACTIVITY_ID);
    }
}
