/*
 * Lets a user enter an operator code (or a bordereau code for spunta operations) by keyboard or
 * barcode scan, optionally checks it against a web service, and then opens the next screen for the
 * chosen operation. onCreate reads the operation code and title from the launching intent and,
 * together with SettingsManager flags, picks the field label, the hint and the operator type sTipo
 * sent with the check. The login button, the two editor-action listeners and onBarcodeScanned all
 * lead into doCheckOpeRequest, doSpeRequest or onLogin. Each of the four request methods calls the
 * primary web service and, on a Volley error, repeats once on the secondary one before showing an
 * error dialog. Shared fields such as autistaCode, codeTarga and opemagid carry the read values
 * into the intents that onLogin builds, and onActivityResult closes this screen when a child
 * returns RESULT_OK.
 */
package it.htg.ribalta.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import it.htg.ribalta.Config;
import it.htg.ribalta.R;
import it.htg.ribalta.manager.BordereauManager;
import it.htg.ribalta.manager.FtpSessionBuffer;
import it.htg.ribalta.manager.NetworkManager;
import it.htg.ribalta.manager.PackagesManager;
import it.htg.ribalta.manager.SettingsManager;
import it.htg.ribalta.model.ChkOpe;
import it.htg.ribalta.model.ChkOpeMag;
import it.htg.ribalta.model.InsBRD;
import it.htg.ribalta.model.Spe;
import it.htg.ribalta.request.ChkOpeMagRequest;
import it.htg.ribalta.request.ChkOpeRequest;
import it.htg.ribalta.request.InsBrdRequest;
import it.htg.ribalta.request.SpeRequest;
import it.htg.ribalta.response.ChkOpeMagResponse;
import it.htg.ribalta.response.ChkOpeResponse;
import it.htg.ribalta.response.InsBRDResponse;
import it.htg.ribalta.response.SpeResponse;
import it.htg.ribalta.utils.AppUtils;
import it.htg.ribalta.utils.DLog;
import it.htg.ribalta.utils.Utils;

import java.util.ArrayList;

public class OperatorActivity extends BaseActivity {
    /**
     * Intent extra keys read in onCreate and reused when building intents for the next screens;
     * some child intents use literal keys such as "OperatorCode" or "autistacode" instead, so both
     * sides must be kept in step when renaming.
     */
    public static final String OPERATOR_CODE_EXTRA = "operatorcode";
    public static final String INT_OPERATOR_CODE_EXTRA = "intoperatorcode";
    public static final String TITOLO_OPERAZIONE_EXTRA = "titoloperazione";
    public static final String TITOLO_OPERAZIONE_MASTER_EXTRA = "titoloperazionemaster";
    public static final String CODICE_OPERAZIONE_EXTRA = "codiceoperazione";
    public static final String CODICE_HUB_EXTRA = "codicehub";
    public static final String DATA_ODIERNA_EXTRA = "dataodierna";
    /**
     * Request codes for startActivityForResult; onActivityResult finishes this screen with
     * RESULT_OK when the child started with any of them returns RESULT_OK.
     */
    private static final int OPERATOR_ACTIVITY_ID = 3;
    private static final int LETTURA_ACTIVITY_ID = 4;
    private static final int OPERATOR_ACTIVITY_F_ID = 5;
    private static final String TAG = OperatorActivity.class.getSimpleName();

    /**
     * The login and reset buttons take turns being visible: informazione shows reset and hides
     * login, pulisci does the reverse.
     */
    Button loginButton, resetButton;
    private EditText loginAutistaCode, targaCode;
    private TextView operatorcodetxt, risp_message_server;

    private View targaContainer, servizioContainer;
    private Spinner servizio_spinner;

    /**
     * Resources are cached once in onCreate because almost every branch compares against string
     * resources.
     */
    private Spe speList;
    private Resources res;

    /**
     * Time in ms of the last accepted barcode scan; onBarcodeScanned drops scans that arrive
     * sooner than Config.MIN_SCAN_INTERVAL_MS after it.
     */
    private long lastScanTime = 0;

    protected AlertDialog dialog = null;

    /**
     * State shared across the callbacks: sTipo is the operator type sent with the operator check
     * and is replaced in onCreate for most operations; codeTarga and km_iniziali start as "0" and
     * are sent as-is to the Spe request unless validate or the plate field overwrite codeTarga;
     * opemagid is filled by the service spinner; autistaCode holds the last read operator or
     * bordereau code.
     */
    private String sTipo = "A", opemagid = "", sHubCode = "", codeTarga = "0", autistaCode = "", dataodierna = "", km_iniziali = "0", ritornoServer = "";
    private String OPERATOR_CODE, CODICE_OPERAZIONE = "", TITOLO_OPERAZIONE = "", OPEMAG_ID, INT_OPERATOR_CODE;
    /**
     * sValore_Risposta is replaced from resources in onCreate before any request uses it and is
     * the answer sent on the first InsBrd call.
     */
    private String sValore_Risposta = "NO", TITOLO_OPERAZIONE_M = "";
    /**
     * Set on the first spinner selection callback and never cleared in this class, so it only
     * marks the very first selection made during the activity's life.
     */
    private boolean flag = false;

    ArrayList<InsBRD> elencoBrdCode = new ArrayList<InsBRD>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operator);
        res = getResources();
        // The home button is handled in onOptionsItemSelected, where it simply finishes the
        // screen.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        sValore_Risposta = res.getString(R.string.message_valore_risposta_NO);

        targaContainer = findViewById(R.id.targaContainer);
        servizioContainer = findViewById(R.id.servizioContainer);

        loginAutistaCode = findViewById(R.id.loginautistaCode);

        final TextView titoloOperazioneTxt  = findViewById(R.id.titoloperazione);
        final TextView label_autistaCode = findViewById(R.id.label_autistaCode);

        // These extras may be absent and are then passed on unchanged in later intents; the
        // titles, by contrast, are dereferenced in the branch chain below, so the launcher must
        // supply TITOLO_OPERAZIONE.
        sHubCode = getIntent().getStringExtra(CODICE_HUB_EXTRA);
        dataodierna = getIntent().getStringExtra(DATA_ODIERNA_EXTRA);
        INT_OPERATOR_CODE = getIntent().getStringExtra(INT_OPERATOR_CODE_EXTRA);

        TITOLO_OPERAZIONE = getIntent().getStringExtra(TITOLO_OPERAZIONE_EXTRA);
        TITOLO_OPERAZIONE_M = getIntent().getStringExtra(TITOLO_OPERAZIONE_MASTER_EXTRA);
        OPERATOR_CODE = Utils.getValueOrDefault(getIntent().getStringExtra(OPERATOR_CODE_EXTRA), "");
        CODICE_OPERAZIONE = Utils.getValueOrDefault(getIntent().getStringExtra(CODICE_OPERAZIONE_EXTRA), "");


        // The first matching branch decides the label, hint and sTipo. Because && binds tighter
        // than ||, the test is (entrata title and entrata-linea code) or (inventario code and
        // inventario title), then ANDed with the InsBRD flag; an inventario operation with
        // isChkwsinsbrd false lands here with tipo_autista, while the same operation with the flag
        // true falls to the next branch and gets tipo_facchino.
        if (((TITOLO_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.titolo_operazione_entrata)) &&
                CODICE_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.codice_operazione_entrata_linea))) ||
                CODICE_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.codice_operazione_inventario)) &&
                        TITOLO_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.titolo_operazione_inventario)))
                        && !SettingsManager.getInstance(this).isChkwsinsbrd() ) {
            label_autistaCode.setText(res.getString(R.string.codice_operatore_di_magazzino));
            loginAutistaCode.setHint(res.getString(R.string.inserire_codice_operatore_magazzino_hint));
            sTipo = res.getString(R.string.tipo_autista);
        }else
            if (((TITOLO_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.titolo_operazione_entrata)) &&
                    CODICE_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.codice_operazione_entrata_linea)))   ||
                    CODICE_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.codice_operazione_inventario)) &&
                            TITOLO_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.titolo_operazione_inventario))) && SettingsManager.getInstance(this).isChkwsinsbrd() ) {

                sTipo = res.getString(R.string.tipo_facchino);
                label_autistaCode.setText(res.getString(R.string.codice_operatore_di_magazzino));
                loginAutistaCode.setHint(res.getString(R.string.inserire_codice_operatore_magazzino_hint));
        }else if(CODICE_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.codice_operazione_radio_frequenza)) &&
                TITOLO_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.titolo_operazione_gestione_doc))){
            sTipo = res.getString(R.string.tipo_facchino);
            label_autistaCode.setText(res.getString(R.string.codice_operatore_di_magazzino));
            loginAutistaCode.setHint(res.getString(R.string.inserire_codice_operatore_magazzino_hint));
        }else
            if(((CODICE_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.codice_operazione_entrata_linea)) &&
            TITOLO_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.titolo_operazione_spunta_scarico))) ||
            TITOLO_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.titolo_operazione_spunta_carico))) && SettingsManager.getInstance(this).isChkradiofreq()) {

            label_autistaCode.setText(res.getString(R.string.codice_bordereau));
            loginAutistaCode.setHint(res.getString(R.string.inserire_bordereau_hint));
        }else if(CODICE_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.codice_operazione_assegnazione_consegna))&&
            TITOLO_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.titolo_operazione_assegnazione_consegna)) && SettingsManager.getInstance(this).isChkwsinsbrd()){
            label_autistaCode.setText(res.getString(R.string.codice_autista_padroncino));
            loginAutistaCode.setHint(res.getString(R.string.inserire_codice_autista_padroncino_hint));
            sTipo = res.getString(R.string.tipo_autista);
        }else if(CODICE_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.codice_operazione_assegnazione_consegna)) &&
            TITOLO_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.titolo_operazione_assegnazione_consegna)) && !SettingsManager.getInstance(this).isChkwsinsbrd() ){
            label_autistaCode.setText(res.getString(R.string.codice_operatore_di_magazzino));
            loginAutistaCode.setHint(res.getString(R.string.inserire_codice_operatore_magazzino_hint));
            sTipo = res.getString(R.string.tipo_autista);
        }else
            if (CODICE_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.codice_operazione_uscita_linea)) &&
            TITOLO_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.titolo_operazione_uscita_linea)) && SettingsManager.getInstance(this).isChkwdmode()){
            label_autistaCode.setText(res.getString(R.string.codice_autista_padroncino));
            loginAutistaCode.setHint(res.getString(R.string.inserire_codice_autista_padroncino_hint));
            sTipo = res.getString(R.string.tipo_autista);
        }else if(CODICE_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.codice_operazione_uscita_linea)) &&
            TITOLO_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.titolo_operazione_uscita_linea)) && !SettingsManager.getInstance(this).isChkwdmode()){
            label_autistaCode.setText(res.getString(R.string.codice_operatore_di_magazzino));
            loginAutistaCode.setHint(res.getString(R.string.inserire_codice_operatore_magazzino_hint));
            sTipo = res.getString(R.string.tipo_autista);
        }else
            if (TITOLO_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.titolo_operazione_uscita))  ) {
            label_autistaCode.setText(res.getString(R.string.codice_operatore_di_magazzino));
            loginAutistaCode.setHint(res.getString(R.string.inserire_codice_operatore_magazzino_hint));
                sTipo = res.getString(R.string.tipo_facchino);
        }
        else if (TITOLO_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.titolo_operazione_uscita_pmix)) && SettingsManager.getInstance(this).isChkwdmode()) {
            label_autistaCode.setText(res.getString(R.string.codice_operatore_di_magazzino));
            loginAutistaCode.setHint(res.getString(R.string.inserire_codice_operatore_magazzino_hint));
            sTipo = res.getString(R.string.tipo_facchino);
        }else if(TITOLO_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.titolo_operazione_uscita_pmix)) && !SettingsManager.getInstance(this).isChkwdmode() ){
            label_autistaCode.setText(res.getString(R.string.codice_operatore_di_magazzino));
            loginAutistaCode.setHint(res.getString(R.string.inserire_codice_operatore_magazzino_hint));
            sTipo = res.getString(R.string.tipo_autista);
     }else if(TITOLO_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.titolo_operazione_rittiro_fattori))){
            label_autistaCode.setText(res.getString(R.string.codice_operatore_di_magazzino));
            loginAutistaCode.setHint(res.getString(R.string.inserire_codice_operatore_magazzino_hint));
            sTipo = res.getString(R.string.tipo_facchino);
        }

        // When no branch matched, the label and hint keep the layout's values and sTipo keeps its
        // initial value.
        targaCode = findViewById(R.id.targaCode);
        operatorcodetxt = findViewById(R.id.code_operatore);
        risp_message_server = findViewById(R.id.messageQuery);
        servizio_spinner = findViewById(R.id.Servizio_spinner);
        operatorcodetxt.setText(OPERATOR_CODE);

        titoloOperazioneTxt.setText(TITOLO_OPERAZIONE);
        titoloOperazioneTxt.setBackgroundColor(getResources().getColor(R.color.finestre_bg));

        // The spinner is made focusable in touch mode so that requestFocus, used below and in the
        // service flows, can actually move focus onto it.
        servizio_spinner.setFocusable(true);
        servizio_spinner.setFocusableInTouchMode(true);

        // With the opemag setting on, focus starts on the spinner; onResume then runs
        // clear_edt_tv_foc, which puts focus back on the operator field.
        if (SettingsManager.getInstance(this).getChkopemag()){
        servizio_spinner.requestFocus();
        }

        loginButton = findViewById(R.id.loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is trimmed and upper-cased here, whereas validate only trims, so the
                // request carries the upper-case form.
                OperatorActivity.this.autistaCode = loginAutistaCode.getText().toString().trim().toUpperCase();
                // A check runs only when the opemag setting is off and the operation is not
                // assegnazione; otherwise the code goes straight to onLogin. Inside the check path
                // the spunta test comes first, so with isChkspuntacar on a spunta title calls
                // doSpeRequest even when isChkope is also on.
                if (!SettingsManager.getInstance(getApplicationContext()).getChkopemag() && !CODICE_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.codice_operazione_assegnazione_consegna))){
                    if (SettingsManager.getInstance(getApplicationContext()).isChkspuntacar() && (TITOLO_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.titolo_operazione_spunta_scarico)) || TITOLO_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.titolo_operazione_spunta_carico)))){
                        Utils.logError(getApplicationContext()," - OperatorActivity: loginButton metodo onClick - codiceOperazione: "+CODICE_OPERAZIONE+" - codice operatore: "+autistaCode+" - controllo operatore: "+SettingsManager.getInstance().isChkope());
                        doSpeRequest(autistaCode, codeTarga, km_iniziali, CODICE_OPERAZIONE);

                    }else if (SettingsManager.getInstance().isChkope()){
                        Utils.logError(getApplicationContext()," - OperatorActivity: loginButton metodo onClick - codiceOperazione: "+CODICE_OPERAZIONE+" - codice operatore: "+autistaCode+" - controllo operatore: "+SettingsManager.getInstance().isChkope());
                        doCheckOpeRequest(autistaCode, sTipo);

                    }else {
                        Utils.logError(getApplicationContext()," - OperatorActivity: loginButton metodo onClick - codiceOperazione: "+CODICE_OPERAZIONE+" - codice operatore: "+autistaCode+" - controllo operatore: "+SettingsManager.getInstance().isChkope());
                        onLogin(autistaCode);
                    }
                }else{
                    Utils.logError(getApplicationContext()," - OperatorActivity: loginButton metodo onClick - codiceOperazione: "+CODICE_OPERAZIONE+" - codice operatore: "+autistaCode+" - controllo operatore: "+SettingsManager.getInstance().isChkope());
                    onLogin(autistaCode);
                }
            }
        });

        resetButton = findViewById(R.id.resetButton);
        // Reset restores the screen after an error message; see pulisci.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pulisci();
            }
        });

        // Runs on each change of either field so the login button follows validate(); validate
        // also copies the trimmed texts into autistaCode and codeTarga as a side effect.
        TextWatcher loginFieldsWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // By De Morgan the button state is left alone only when the opemag setting is on
                // and the code equals assegnazione exactly (case-sensitive equals).
                if (!SettingsManager.getInstance(getApplicationContext()).getChkopemag() || !CODICE_OPERAZIONE.equals(res.getString(R.string.codice_operazione_assegnazione_consegna))){
                loginButton.setEnabled(validate());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        // One watcher serves both fields because validate looks at both in vehicle mode.
        loginAutistaCode.addTextChangedListener(loginFieldsWatcher);
        targaCode.addTextChangedListener(loginFieldsWatcher);

        // Returning false leaves the default IME handling in place after this listener runs.
        loginAutistaCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // In vehicle mode (getChkAutomezzo with assegnazione or uscita linea) the operator
                // code is only the first of two fields: NEXT, PREVIOUS or DONE either checks it
                // or, with the check off, unlocks the plate field; login itself happens once the
                // plate is entered.
                if (SettingsManager.getInstance(getApplicationContext()).getChkAutomezzo() && (CODICE_OPERAZIONE.equals(res.getString(R.string.codice_operazione_assegnazione_consegna)) || CODICE_OPERAZIONE.equals(res.getString(R.string.codice_operazione_uscita_linea)))){
                    if(loginAutistaCode.hasFocus() && loginAutistaCode.getText().length() > 0 && (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_PREVIOUS || actionId == EditorInfo.IME_ACTION_DONE)){
                        autistaCode = loginAutistaCode.getText().toString().trim().toUpperCase();
                        loginAutistaCode.setText(autistaCode);
                        clearEdtRmFocus(loginAutistaCode);
                        if (SettingsManager.getInstance().isChkope()) {
                            Utils.logError(getApplicationContext()," - OperatorActivity: loginAutistaCode metodo onEditorAction - codiceOperazione: "+CODICE_OPERAZIONE+" - codice operatore: "+autistaCode+" - controllo operatore: "+SettingsManager.getInstance().isChkope());
                            doCheckOpeRequest(autistaCode, sTipo);
                        }else {
                            targaCode.setEnabled(true);
                            targaCode.requestFocus();
                        }
                        closeKeyboard();
                    }


                }else{
                    // Outside vehicle mode only PREVIOUS and DONE submit, and barcodes read
                    // earlier are deleted first so the next session starts empty. The last branch
                    // also needs validate(): a code of only spaces passes the length test here but
                    // fails validate after trimming, so nothing is sent.
                    if (loginAutistaCode.hasFocus() && loginAutistaCode.getText().length() > 0 && ( EditorInfo.IME_ACTION_PREVIOUS == actionId || EditorInfo.IME_ACTION_DONE == actionId)) {
                        autistaCode = loginAutistaCode.getText().toString().trim().toUpperCase();
                        loginAutistaCode.setText(autistaCode);
                        PackagesManager.getInstance(getApplicationContext()).deleteBarcodeLetto();

                        if (SettingsManager.getInstance(getApplicationContext()).isChkspuntacar() && (TITOLO_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.titolo_operazione_spunta_scarico)) || TITOLO_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.titolo_operazione_spunta_carico)))) {
                            Utils.logError(getApplicationContext()," - OperatorActivity: loginAutistaCode metodo onEditorAction - codiceOperazione: "+CODICE_OPERAZIONE+" - codice operatore: - "+autistaCode+" - controllo operatore: "+SettingsManager.getInstance().isChkope());
                            doSpeRequest(autistaCode, codeTarga, km_iniziali, CODICE_OPERAZIONE);

                        }else if (SettingsManager.getInstance().isChkope()) {
                            Utils.logError(getApplicationContext()," - OperatorActivity: loginAutistaCode metodo onEditorAction - codiceOperazione: "+CODICE_OPERAZIONE+" - codice operatore: "+autistaCode+" - controllo operatore: "+SettingsManager.getInstance().isChkope());
                            doCheckOpeRequest(autistaCode, sTipo);

                        }else if (validate()) {
                            Utils.logError(getApplicationContext()," - OperatorActivity: loginAutistaCode metodo  onEditorAction - codiceOperazione: "+CODICE_OPERAZIONE+" - codice operatore: "+autistaCode+" - controllo operatore: "+SettingsManager.getInstance().isChkope());
                            onLogin(autistaCode);
                        }

                        closeKeyboard();

                    }
                }
                return false;
            }
        });


        targaCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only DONE with text stores the plate and beeps; the validate call below runs on
                // any editor action and can log in with a plate the text watcher already stored.
                if (targaCode.hasFocus() && targaCode.getText().length() > 0 && (EditorInfo.IME_ACTION_DONE == actionId)) {

                    codeTarga = targaCode.getText().toString().trim();
                    targaCode.setText(codeTarga);

                    beep();
                }

                if (validate()) {
                    // onLogin uses the autistaCode field, last written by validate or by the
                    // operator field's handlers.
                    onLogin(autistaCode);
                    closeKeyboard();
                }
                return false;
            }
        });

        // Tapping the server message copies its last '-'-separated part without dots; for the text
        // "A - B - XY12." the copied value is "XY12", and a text without '-' is copied whole minus
        // its dots.
        risp_message_server.setOnClickListener(v -> {
            ClipboardManager clipboardManager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
            String codice = risp_message_server.getText().toString().split("-")[risp_message_server.getText().toString().split("-").length -1].replace(".", "").trim();
            ClipData clip = ClipData.newPlainText(res.getString(R.string.str_label), codice);
            clipboardManager.setPrimaryClip(clip);
            showCustomToast(this, String.format(res.getString(R.string.str_copiato), codice), res.getColor(R.color.colorSuccess));
        });

    }

    /**
     * Restores input after an error shown by informazione: empties both fields and their error
     * color, clears the message and swaps reset back for login. Emptying the operator field fires
     * the text watcher, so the login button stays disabled until a valid code is typed again.
     */
    private void pulisci() {
        loginAutistaCode.setText("");
        loginAutistaCode.setTextColor(Color.BLACK);
        loginAutistaCode.requestFocus();
        targaCode.setText("");
        targaCode.setTextColor(Color.BLACK);
        clear_risp_m_s(risp_message_server);
        resetButton.setVisibility(View.GONE);
        loginButton.setVisibility(View.VISIBLE);
    }

    /**
     * Checks the operator code on the primary web service and, on any Volley error, sends the same
     * request once to the secondary service; both success paths end in doChkOpeResponse, and only
     * a failure on the secondary shows the settings error dialog.
     */
    private void doCheckOpeRequest(final String autistaCode, final String sTipo) {

        final ChkOpeRequest chkOpeRequest = ChkOpeRequest.buildRequest(this, SettingsManager.getInstance(getApplicationContext()).getWs(), autistaCode, sTipo, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                doChkOpeResponse(result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // retry on the secondary web service
                final ChkOpeRequest chkOpeRequest = ChkOpeRequest.buildRequest(getApplicationContext(), SettingsManager.getInstance(getApplicationContext()).getWs2(), autistaCode, sTipo, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        doChkOpeResponse(result);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DLog.e(TAG, "doCheckOpeRequest onErrorResponse error " + error);
                        showSettingsErrorDialog(error);
                    }
                });
                // The timeout setting is parsed as milliseconds for DefaultRetryPolicy, and a
                // non-numeric value gives 30000. The fallback gets the same
                // policy, so the worst case is two full timeout-and-retry cycles.
                chkOpeRequest.setRetryPolicy(new DefaultRetryPolicy(Utils.safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000) ,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                // The fallback is queued under the same TAG as the primary, so both belong to the
                // same tag in the request queue.
                DLog.e(TAG, "doCheckOpeRequest onErrorResponse error " + error);
                NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(chkOpeRequest, TAG);

            }
        });

        chkOpeRequest.setRetryPolicy(new DefaultRetryPolicy((Utils.safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000)),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Any dialog left by an earlier request is hidden first so only one progress dialog is
        // shown; each response handler hides it again on arrival.
        hideProgressDialog();
        showStandardProgressDialog(getString(R.string.login_loading));
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(chkOpeRequest, TAG);
    }

    /**
     * Interprets the operator check reply. Two markers are searched in the raw text before the
     * parsed list is used: a database connection error and an unregistered device; each disables
     * login, shows the message and returns. Otherwise only the first parsed ChkOpe decides the
     * next step.
     */
    private void doChkOpeResponse(String result) {
        hideProgressDialog();
        ChkOpeResponse chkOpeResponse = new ChkOpeResponse(result);


        if (result.contains(res.getString(R.string.str_error_connect))) {

            alarmAlert(String.format(res.getString(R.string.message_server_db_non_connesso), Utils.getCurrentTimestamp(), SettingsManager.getInstance(getApplicationContext()).getCmdcheckope(), SettingsManager.getInstance(getApplicationContext()).getDb()));
            loginButton.setEnabled(false);
            informazione(String.format(res.getString(R.string.message_server_db_non_connesso), Utils.getCurrentTimestamp(), SettingsManager.getInstance(getApplicationContext()).getCmdcheckope(), SettingsManager.getInstance(getApplicationContext()).getDb()),R.color.colorAccent);
            Utils.logError(getApplicationContext()," - OperatorActivity: Server non connesso metodo doCheckOpeResponse : "+String.format(res.getString(R.string.message_server_db_non_connesso), Utils.getCurrentTimestamp(), SettingsManager.getInstance(getApplicationContext()).getCmdcheckope(), SettingsManager.getInstance(getApplicationContext()).getDb())+" - codiceOperazione: "+CODICE_OPERAZIONE+" - codice operatore: "+autistaCode+" - controllo operatore: "+SettingsManager.getInstance().isChkope());
            return;
        }

        if (result.contains(res.getString(R.string.str_matricola_non_registrata))) {
            alarmAlert(String.format(res.getString(R.string.str_matricola_non_registrata_id), Utils.getCurrentTimestamp(), SettingsManager.getInstance(getApplicationContext()).getCmdcheckope(), Utils.getDeviceId(getApplicationContext()), SettingsManager.getInstance(getApplicationContext()).getDb()));
            loginButton.setEnabled(false);
            informazione(String.format(res.getString(R.string.str_matricola_non_registrata_id), Utils.getCurrentTimestamp(), SettingsManager.getInstance(getApplicationContext()).getCmdcheckope(), Utils.getDeviceId(getApplicationContext()), SettingsManager.getInstance(getApplicationContext()).getDb()),R.color.colorAccent);
            Utils.logError(getApplicationContext()," - OperatorActivity: metodo doCheckOpeResponse - INFO: "+String.format(res.getString(R.string.str_matricola_non_registrata_id), Utils.getCurrentTimestamp(), SettingsManager.getInstance(getApplicationContext()).getCmdcheckope(), Utils.getDeviceId(getApplicationContext()), SettingsManager.getInstance(getApplicationContext()).getDb())+" - codiceOperazione: "+CODICE_OPERAZIONE+" - codice operatore: "+autistaCode+" - controllo operatore: "+SettingsManager.getInstance().isChkope());

            return;
        }

        ArrayList<ChkOpe> chkOpeList = chkOpeResponse.getChkOpeList();

        // The message area's background is reset before any branch below may recolor it.
        risp_message_server.setBackgroundColor(getResources().getColor(R.color.cardview_light_background));

        if (chkOpeList != null && !chkOpeList.isEmpty()) {

            loginAutistaCode.setTextColor(Color.BLACK);
            clear_risp_m_s(risp_message_server);
            ChkOpe chkOpeResult = chkOpeList.get(0);

            // Ok branch, in order: an uscita title logs in with the values returned by the server
            // instead of the typed code; vehicle mode unlocks the plate field and waits; opemag
            // with assegnazione fetches the service list; anything else logs in directly.
            if (chkOpeResult.isOk()) {
                Utils.logError(getApplicationContext()," - OperatorActivity: metodo doCheckOpeResponse - codiceOperazione: "+CODICE_OPERAZIONE+" - codice operatore: "+autistaCode+" - controllo operatore: "+SettingsManager.getInstance().isChkope()+" - risposta: "+chkOpeResult.isOk());
                clearEdtRmFocus(loginAutistaCode);

                DLog.e(TAG,"Targa - "+SettingsManager.getInstance(getApplicationContext()).getChkAutomezzo());

                if(TITOLO_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.titolo_operazione_uscita))){
                    // For uscita the check's description and code replace OPERATOR_CODE and
                    // INT_OPERATOR_CODE, which startUscitaActivity then forwards.
                    OPERATOR_CODE = Utils.getValueOrDefault(chkOpeResult.getDescription(), "");
                    INT_OPERATOR_CODE = Utils.getValueOrDefault(chkOpeResult.getCode(), "");
                    onLogin(OPERATOR_CODE);
                }else {
                        if (SettingsManager.getInstance(getApplicationContext()).getChkAutomezzo() && (CODICE_OPERAZIONE.equals(res.getString(R.string.codice_operazione_assegnazione_consegna)) || CODICE_OPERAZIONE.equals(res.getString(R.string.codice_operazione_uscita_linea)))) {

                            // Login is disabled because it now waits for the plate; the text
                            // watcher enables it again once both fields validate.
                            loginButton.setEnabled(false);
                            targaCode.setEnabled(true);
                            targaCode.requestFocus();

                        } else {
                            if (SettingsManager.getInstance(getApplicationContext()).getChkopemag() && CODICE_OPERAZIONE.equals(res.getString(R.string.codice_operazione_assegnazione_consegna))) {

                                doCheckOpeMagRequest(autistaCode);

                            } else {
                                // No service choice is needed on this path, so the spinner row is
                                // hidden before logging in.
                                servizioContainer.setVisibility(View.GONE);
                                clearEdtRmFocus(loginAutistaCode);

                                onLogin(autistaCode);
                            }
                        }
                }
            } else {

                // A negative reply shows the server code, marks the field in the error color and
                // disables login.
                informazione(String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), SettingsManager.getInstance(getApplicationContext()).getCmdcheckope(), SettingsManager.getInstance(getApplicationContext()).getDb(), chkOpeResult.getCode()),R.color.colorAccent);
                Utils.logError(getApplicationContext()," - OperatorActivity: metodo doCheckOpeResponse: "+String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), SettingsManager.getInstance(getApplicationContext()).getCmdcheckope(), SettingsManager.getInstance(getApplicationContext()).getDb(), chkOpeResult.getCode())+" - codiceOperazione: "+CODICE_OPERAZIONE+" - codice operatore: "+autistaCode+" - controllo operatore: "+SettingsManager.getInstance().isChkope()+" - risposta: "+chkOpeResult.isOk());
                error_camp(R.color.colorAccent, loginAutistaCode);
                loginButton.setEnabled(false);

                // When the returned code contains the msg_error_operatore text, that text is kept
                // in ritornoServer and the typed code is written back; rewriting the field fires
                // the text watcher, which can enable the login button again.
                if (chkOpeResult.getCode().contains(res.getString(R.string.msg_error_operatore))) {
                    ritornoServer = res.getString(R.string.msg_error_operatore);
                    loginAutistaCode.setText(autistaCode);
                    error_camp(R.color.colorAccent, loginAutistaCode);
                }
            }
        } else {
            // A null or empty list is reported with the command and database names from settings,
            // disables login and swaps to the reset button.
            alarmAlert(String.format(res.getString(R.string.message_server_db),
                    SettingsManager.getInstance(getApplicationContext()).getCmdcheckope(),
                    SettingsManager.getInstance(getApplicationContext()).getDb(), Utils.getCurrentTimestamp()));
            loginButton.setEnabled(false);
            informazione(String.format(res.getString(R.string.message_server_db), SettingsManager.getInstance(getApplicationContext()).getCmdcheckope(), SettingsManager.getInstance(getApplicationContext()).getDb(), Utils.getCurrentTimestamp()),R.color.colorAccent);
            Utils.logError(getApplicationContext()," - OperatorActivity: metodo doCheckOpeResponse  - INFO: "+String.format(res.getString(R.string.message_server_db), SettingsManager.getInstance(getApplicationContext()).getCmdcheckope(), SettingsManager.getInstance(getApplicationContext()).getDb(), Utils.getCurrentTimestamp())+" - codiceOperazione: "+CODICE_OPERAZIONE+" - codice operatore: "+autistaCode+" - controllo operatore: "+SettingsManager.getInstance().isChkope());
        }

    }

    /**
     * Shows a message through informazione_T and swaps the login button for the reset button, so a
     * new attempt by button first needs pulisci.
     */
    private void informazione(String message,int color) {
        informazione_T(message, color, risp_message_server);
        resetButton.setVisibility(View.VISIBLE);
        loginButton.setVisibility(View.GONE);
    }

    /**
     * Sends the bordereau insert for the operator with the given answer and date, using the same
     * primary-then-secondary pattern as doCheckOpeRequest; replies go to doInsBrdResponse.
     */
    private void doInsBrdRequest(final String autistaCode, final String sValore_Risposta, final String dataodierna) {

        final InsBrdRequest insBrdRequest = InsBrdRequest.buildRequest(this, SettingsManager.getInstance(getApplicationContext()).getWs(), autistaCode, sValore_Risposta, dataodierna, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                doInsBrdResponse(result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // retry on the secondary web service
                final InsBrdRequest insBrdRequest = InsBrdRequest.buildRequest(getApplicationContext(), SettingsManager.getInstance(getApplicationContext()).getWs2(), autistaCode, sValore_Risposta, dataodierna, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        doInsBrdResponse(result);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DLog.e(TAG, "doInsBrdRequest onErrorResponse error " + error);
                        showSettingsErrorDialog(error);
                    }
                });
                insBrdRequest.setRetryPolicy(new DefaultRetryPolicy(Utils.safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                DLog.e(TAG, "doInsBrdRequest onErrorResponse error " + error);
                NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(insBrdRequest, TAG);
            }
        });
        insBrdRequest.setRetryPolicy(new DefaultRetryPolicy(Utils.safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        showStandardProgressDialog(getString(R.string.login_loading));
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(insBrdRequest, TAG);
    }

    /**
     * Only the first InsBRD decides: ok with a code matching the str_0 resource sends the insert
     * again with the SI answer; ok with any other code opens CreaBorderoActivity with the whole
     * list; a KO shows the returned code; a null or empty list shows the empty-result message.
     */
    private void doInsBrdResponse(String result) {
        hideProgressDialog();
        InsBRDResponse insBRDResponse = new InsBRDResponse(result);
        ArrayList<InsBRD> insBrdList = insBRDResponse.getInsBrdList();

        if (insBrdList != null && !insBrdList.isEmpty()) {

            InsBRD insBrdResult = insBrdList.get(0);

            if (insBrdResult.isOk()) {

                if (insBrdResult.getBrdCodeIntBrd().equalsIgnoreCase(res.getString(R.string.str_0))) {
                    // The repeat uses the autistaCode and dataodierna fields, and its reply comes
                    // back to this same method.
                    doInsBrdRequest(autistaCode, res.getString(R.string.message_valore_risposta_SI), dataodierna);

                } else {

                    Intent intent = new Intent(this, CreaBorderoActivity.class);

                    intent.putExtra("codiceoperazione", CODICE_OPERAZIONE);
                    intent.putExtra("dataodierna", dataodierna);
                    intent.putExtra("OperatorCode", OPERATOR_CODE);
                    intent.putExtra("titoloperazione", TITOLO_OPERAZIONE);
                    intent.putExtra("codicetarga", codeTarga);
                    intent.putExtra("opemagid", opemagid);
                    intent.putExtra("autistacode", autistaCode);
                    // The whole reply list travels as a parcelable list, so InsBRD has to stay
                    // Parcelable.
                    intent.putParcelableArrayListExtra("elencobrdcode", insBrdList);

                    clearEdtRmFocus(loginAutistaCode);
                    clearEdtRmFocus(targaCode);

                    // Started with OPERATOR_ACTIVITY_F_ID, whose result handling finishes this
                    // screen for assegnazione and uscita linea.
                    startActivityForResult(intent, OPERATOR_ACTIVITY_F_ID);

                }
            } else {
              informazione(String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), SettingsManager.getInstance(getApplicationContext()).getCmdwsinsbrd(), SettingsManager.getInstance(getApplicationContext()).getDb(), insBrdResult.getBrdCodeIntBrd().toString()),R.color.colorAccent);
              Utils.logError(getApplicationContext()," - OperatorActivity: metodo doInsBrdResponse KO - INFO: "+String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), SettingsManager.getInstance(getApplicationContext()).getCmdwsinsbrd(), SettingsManager.getInstance(getApplicationContext()).getDb(), insBrdResult.getBrdCodeIntBrd().toString()));
            }
        } else {
            informazione(String.format(res.getString(R.string.empty_show), Utils.getCurrentTimestamp(), SettingsManager.getInstance(getApplicationContext()).getCmdwsinsbrd()),R.color.colorAccent);
        }
    }

    /**
     * Fetches the ChkOpeMag entries for the operator, with the same secondary-service fallback;
     * the reply fills the service spinner.
     */
    private void doCheckOpeMagRequest(String autistaCode) {


        final ChkOpeMagRequest chkOpeMagRequest = ChkOpeMagRequest.buildRequest(this, SettingsManager.getInstance(getApplicationContext()).getWs(), autistaCode, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                doChkOpeMagResponse(result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // retry on the secondary web service
                final ChkOpeMagRequest chkOpeMagRequest = ChkOpeMagRequest.buildRequest(getApplicationContext(), SettingsManager.getInstance(getApplicationContext()).getWs2(), autistaCode, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        doChkOpeMagResponse(result);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DLog.e(TAG, "doCheckOpeMagRequest onErrorResponse error " + error);
                        showSettingsErrorDialog(error);
                    }
                });
                chkOpeMagRequest.setRetryPolicy(new DefaultRetryPolicy(Utils.safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                DLog.e(TAG, "doCheckOpeMagRequest onErrorResponse error " + error);
                NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(chkOpeMagRequest, TAG);
            }
        });
        chkOpeMagRequest.setRetryPolicy(new DefaultRetryPolicy(Utils.safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        hideProgressDialog();
        showStandardProgressDialog(getString(R.string.login_loading));
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(chkOpeMagRequest, TAG);
    }

    /**
     * A non-empty list shows the spinner and each selection stores the item's id in opemagid,
     * which startLetturaColliActivity and CreaBorderoActivity receive. A null or empty list shows
     * the empty-result alarm and swaps to the reset button.
     */
    private void doChkOpeMagResponse(String result) {
        hideProgressDialog();
        ChkOpeMagResponse chkOpeMagResponse = new ChkOpeMagResponse(result);
        final ArrayList<ChkOpeMag> chkOpeMagList = chkOpeMagResponse.getChkOpeMagList();

        if (chkOpeMagList != null && !chkOpeMagList.isEmpty()) {
            servizioContainer.setVisibility(View.VISIBLE);
            // ArrayAdapter displays each ChkOpeMag through its toString().
            ArrayAdapter spinnerArrayAdapter = new ArrayAdapter<ChkOpeMag>(this, android.R.layout.simple_spinner_item, chkOpeMagList);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            servizio_spinner.setAdapter(spinnerArrayAdapter);

            // The listener is replaced on each reply, so only the latest list is consulted for the
            // single-entry test.
            servizio_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // the first call comes from setting the adapter, not from the user
                    if (!flag) {
                        flag = true;
                    } else {
                        loginButton.requestFocus();
                    }

                    // getSelectedItem returns the item at the current position, so opemagid
                    // follows the latest selection.
                    ChkOpeMag chkOpeMagResult = (ChkOpeMag) parent.getSelectedItem();
                    opemagid = chkOpeMagResult.getId();

                    // With exactly one entry there is nothing to choose: the spinner still opens
                    // via performClick, but login runs at once with that id. With two or more,
                    // login waits for the login button, which with the opemag setting on goes
                    // straight to onLogin.
                    if (chkOpeMagList.size() == 1) {

                        clearEdtRmFocus(loginAutistaCode);
                        servizio_spinner.requestFocus();
                        servizio_spinner.performClick();

                        onLogin(autistaCode);

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }

            });
        } else {
            // The log line formats with message_server while the screen uses empty_show, so the
            // two texts differ.
            alarmErr(String.format(res.getString(R.string.empty_show), Utils.getCurrentTimestamp(),SettingsManager.getInstance(getApplicationContext()).getCmdchkopemag()));
            informazione(String.format(res.getString(R.string.empty_show), Utils.getCurrentTimestamp(), SettingsManager.getInstance(getApplicationContext()).getCmdchkopemag()),R.color.colorAccent);
            Utils.logError(getApplicationContext()," - OperatorActivity: metodo doChkOpeMagResponse KO - INFO: "+String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), SettingsManager.getInstance(getApplicationContext()).getCmdchkopemag(), SettingsManager.getInstance(getApplicationContext()).getDb(), res.getString(R.string.empty_show)));
        }

    }

    /**
     * nomeBordereau receives the typed code, which spunta mode labels as a bordereau code;
     * codiceTarga and kmIniziali are the current fields, "0" unless changed.
     */
    private void doSpeRequest(String nomeBordereau, String codiceTarga, String kmIniziali, String codiceOperazione) {

        final SpeRequest speRequest = SpeRequest.buildRequest(this, SettingsManager.getInstance(getApplicationContext()).getWs(), nomeBordereau, codiceTarga, kmIniziali, codiceOperazione, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                doSpeResponse(result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // retry on the secondary web service
                final SpeRequest speRequest = SpeRequest.buildRequest(getApplicationContext(), SettingsManager.getInstance(getApplicationContext()).getWs2(), nomeBordereau, codiceTarga, kmIniziali, codiceOperazione, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        doSpeResponse(result);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DLog.e(TAG, "doCheckOpeRequest onErrorResponse error " + error);
                        showSettingsErrorDialog(error);
                    }
                });
                // Set the new policy for the request
                speRequest.setRetryPolicy(new DefaultRetryPolicy(Utils.safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                DLog.e(TAG, "doCheckOpeRequest onErrorResponse error " + error);
                NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(speRequest, TAG);
            }
        });
        speRequest.setRetryPolicy(new DefaultRetryPolicy(Utils.safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        hideProgressDialog();
        showStandardProgressDialog(getString(R.string.login_loading));
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(speRequest, TAG);
    }

    /**
     * Parses the Spe list: an ok first entry leads to the all-loaded notice or to
     * BordereauSpuntaColliActivity, a KO shows the server error, and a null or empty list shows
     * the empty-result message.
     */
    private void doSpeResponse(String result) {

        hideProgressDialog();
        SpeResponse speResponse = new SpeResponse(result);
        // This local list shadows the speList field, which stays unchanged.
        ArrayList<Spe> speList = speResponse.getSpeList();

        risp_message_server.setBackgroundColor(getResources().getColor(R.color.cardview_light_background));

        if (speList != null && !speList.isEmpty()) {

            Utils.logError(getApplicationContext(), " - OperatorActivity: metodo doSpeResponse - " + result);

            Spe speResult = speList.get(0);

            if (speResult.isOk()) {
                loginAutistaCode.clearFocus();
                // removeSpeColletto receives a fresh getSpeList() result; when it returns an empty
                // list the label_spe_tutte_caricate message is shown and the code is selected so
                // the next read replaces it.
                ArrayList<Spe> allSpes = BordereauManager.getInstance().removeSpeColletto(speResponse.getSpeList());
                if(allSpes.size() == 0){
                    loginAutistaCode.selectAll();
                    informazione(String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), SettingsManager.getInstance(getApplicationContext()).getCmdelencospecolli(), SettingsManager.getInstance(getApplicationContext()).getDb(), res.getString(R.string.label_spe_tutte_caricate)), R.color.DeepPink);
                }else {
                    risp_message_server.setText("");
                    PackagesManager.getInstance(getApplicationContext()).deleteBarcodeLetto();
                    // The filtered list is stored in BordereauManager before the next screen
                    // starts, while the intent carries only the first Spe.
                    BordereauManager.getInstance().setSpeList(allSpes);
                    Intent intent = new Intent(this, BordereauSpuntaColliActivity.class);
                    intent.putExtra("SpeList", speResult);
                    intent.putExtra("brdcode", autistaCode);
                    intent.putExtra("targaCode", codeTarga);
                    intent.putExtra("kminiziali", km_iniziali);
                    intent.putExtra("OperatorCode", OPERATOR_CODE);
                    intent.putExtra("OperationCode", CODICE_OPERAZIONE);
                    intent.putExtra("titoloOperazione", TITOLO_OPERAZIONE);

                    clearEdtRmFocus(loginAutistaCode);
                    startActivity(intent);
                    // Plain startActivity, so this screen stays open: login is re-enabled and the
                    // field cleared for the next bordereau, which also fires the text watcher.
                    loginButton.setEnabled(true);
                    loginAutistaCode.setText("");
                }
            } else {
                // The same formatted text is used for the alarm, the on-screen message and the
                // log.
                alarmAlert(String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), SettingsManager.getInstance(getApplicationContext()).getCmdelencospecolli(), SettingsManager.getInstance(getApplicationContext()).getDb(), speResult.getErrorMessage()));
                informazione(String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), SettingsManager.getInstance(getApplicationContext()).getCmdelencospecolli(), SettingsManager.getInstance(getApplicationContext()).getDb(), speResult.getErrorMessage()), R.color.colorAccent);
                Utils.logError(getApplicationContext(), " - OperatorActivity: metodo doSpeResponse KO - " + String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), SettingsManager.getInstance(getApplicationContext()).getCmdelencospecolli(), SettingsManager.getInstance(getApplicationContext()).getDb(), speResult.getErrorMessage()));
                error_camp(R.color.colorAccent, loginAutistaCode);
                loginButton.setEnabled(false);
            }
        } else {
            informazione(String.format(res.getString(R.string.empty_show), Utils.getCurrentTimestamp(), SettingsManager.getInstance(getApplicationContext()).getCmdelencospecolli()), R.color.colorAccent);
            Utils.logError(getApplicationContext(), " - OperatorActivity: metodo doSpeResponse - " + String.format(String.format(res.getString(R.string.empty_show), Utils.getCurrentTimestamp(), SettingsManager.getInstance(getApplicationContext()).getCmdelencospecolli())));
            error_camp(R.color.colorAccent, loginAutistaCode);
        }
    }


    /**
     * Clears focus and disables the field only when it has focus; onActivityResult re-enables the
     * operator field after an OPERATOR_ACTIVITY_F_ID return.
     */
    private void clearEdtRmFocusEn(EditText et) {
        if (et.hasFocus()) {
            et.clearFocus();
            et.setEnabled(false);
        }
    }

    /**
     * Empties a message view and restores its neutral background.
     */
    private void clear_risp_m_s(TextView risp_m_s) {
        risp_m_s.setText("");
        risp_m_s.setBackgroundColor(getResources().getColor(R.color.cardview_light_background));
    }

    /**
     * A network problem shows networkError and any other error shows serverError. Both buttons only
     * dismiss the dialog.
     */
    @Override
    public void showErrorDialog(VolleyError error, String networkError, String serverError) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.attention);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        // Not cancelable, so neither the back key nor a touch outside closes it.
        builder.setCancelable(false);
        if (NetworkManager.isNetworkProblem(error)) {
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setMessage(networkError);
        } else {
            builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
                builder.setMessage(serverError);
        }
        builder.create();
        builder.show();
    }

    @Override
    protected void onSpeReceived() {

    }

    @Override
    protected void onImageReceived() {
        // Images received while this screen is shown only refresh the image-check menu item.
        updateImageCheckMenuVisibility();
    }

    @Override
    protected void permissionsKO(int requestCode) {

    }

    @Override
    protected void permissionsOK(int requestCode) {

    }

    /**
     * Routes a non-empty code to the next step; the checks run in a fixed order and the first true
     * one wins, so an entrata-linea operation with radio-frequency and wd mode on opens
     * EntrataActivity even though isRadioFrequenza is tested later. An empty code shows an alarm
     * instead.
     */
    private void onLogin(final String autistaCode) {

        if (autistaCode.isEmpty()) {
            handleEmptyOperatorCode();
            return;
        }

        Utils.logError(getApplicationContext()," - OperatorActivity: onLogin - codiceOperazione: "+CODICE_OPERAZIONE+" - operatore: "+autistaCode+" - targa: "+codeTarga+" - chkope: "+SettingsManager.getInstance().isChkope()+res.getString(R.string.str_stato_invio_dati)+" "+BordereauManager.getInstance().isFileUploadBlocked());

        clearEdtRmFocus(loginAutistaCode);

        if (isEntrataRadioFreq()) {
            startEntrataActivity(autistaCode);
        } else if (isAssegnazioneBrd()) {
            // Assegnazione with InsBRD and wd mode first inserts a bordereau; which screen opens
            // depends on the reply in doInsBrdResponse.
            doInsBrdRequest(autistaCode, sValore_Risposta, dataodierna);
        } else if (isUscitaWdMode()) {
            startUscitaActivity();
        } else if (isRadioFrequenza()) {
            startAutomezzoActivity(autistaCode);
        } else {
            startLetturaColliActivity(autistaCode);
        }
    }

    /**
     * Case-sensitive equals on the operation code, combined with both the radio-frequency and
     * wd-mode settings.
     */
    private boolean isEntrataRadioFreq() {
        return CODICE_OPERAZIONE.equals(res.getString(R.string.codice_operazione_entrata_linea)) &&
                SettingsManager.getInstance(this).isChkradiofreq() && SettingsManager.getInstance(this).isChkwdmode();
    }

    private boolean isAssegnazioneBrd() {
        return CODICE_OPERAZIONE.equals(res.getString(R.string.codice_operazione_assegnazione_consegna)) &&
                SettingsManager.getInstance(this).isChkwsinsbrd() && SettingsManager.getInstance(this).isChkwdmode();
    }

    /**
     * Needs wd mode and an uscita title; the operation code is not checked.
     */
    private boolean isUscitaWdMode() {
        return SettingsManager.getInstance(this).isChkwdmode() &&
                TITOLO_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.titolo_operazione_uscita));
    }

    private boolean isRadioFrequenza() {
        return CODICE_OPERAZIONE.equals(res.getString(R.string.codice_operazione_radio_frequenza));
    }

    /**
     * EntrataActivity gets the operator under the literal key "OperatorCode", not
     * OPERATOR_CODE_EXTRA.
     */
    private void startEntrataActivity(String autistaCode) {
        Intent intent = new Intent(this, EntrataActivity.class);
        intent.putExtra("OperatorCode", autistaCode);
        intent.putExtra(DATA_ODIERNA_EXTRA, dataodierna);
        intent.putExtra(CODICE_OPERAZIONE_EXTRA, CODICE_OPERAZIONE);
        intent.putExtra(TITOLO_OPERAZIONE_EXTRA, TITOLO_OPERAZIONE);
        startActivityForResult(intent, OPERATOR_ACTIVITY_ID);
    }

    /**
     * Forwards OPERATOR_CODE and INT_OPERATOR_CODE, which doChkOpeResponse may have replaced with
     * the server's values, then finishes this screen so UscitaActivity takes its place.
     */
    private void startUscitaActivity() {
        Intent intent = new Intent(this, UscitaActivity.class);
        intent.putExtra(OPERATOR_CODE_EXTRA, OPERATOR_CODE);
        intent.putExtra(INT_OPERATOR_CODE_EXTRA, INT_OPERATOR_CODE);
        intent.putExtra(TITOLO_OPERAZIONE_EXTRA, TITOLO_OPERAZIONE);
        startActivityForResult(intent, OPERATOR_ACTIVITY_ID);
        loginAutistaCode.setText("");
        finish();
    }

    /**
     * The typed code goes under OPERATOR_CODE_EXTRA here, not the OPERATOR_CODE field.
     */
    private void startAutomezzoActivity(String autistaCode) {
        Intent intent = new Intent(this, AutomezzoActivity.class);
        intent.putExtra(OPERATOR_CODE_EXTRA, autistaCode);
        intent.putExtra(CODICE_OPERAZIONE_EXTRA, CODICE_OPERAZIONE);
        intent.putExtra(TITOLO_OPERAZIONE_EXTRA, TITOLO_OPERAZIONE);
        clearEdtRmFocusEn(loginAutistaCode);
        startActivityForResult(intent, OPERATOR_ACTIVITY_ID);
    }

    /**
     * Carries both the typed code ("autistacode") and the launching operator ("OperatorCode"),
     * plus opemagid from the spinner, which is empty when no service was chosen, and the master
     * title.
     */
    private void startLetturaColliActivity(String autistaCode) {
        Intent intent = new Intent(this, LetturaColliActivity.class);
        intent.putExtra("opemagid", opemagid);
        intent.putExtra("autistacode", autistaCode);
        intent.putExtra(CODICE_HUB_EXTRA, sHubCode);
        intent.putExtra("OperatorCode", OPERATOR_CODE);
        intent.putExtra("codicetarga", codeTarga);
        intent.putExtra(DATA_ODIERNA_EXTRA, dataodierna);
        intent.putExtra(CODICE_OPERAZIONE_EXTRA, CODICE_OPERAZIONE);
        intent.putExtra(TITOLO_OPERAZIONE_EXTRA, TITOLO_OPERAZIONE);
        intent.putExtra("titoloperazione_master", TITOLO_OPERAZIONE_M);
        clearEdtRmFocusEn(loginAutistaCode);
        clearEdtRmFocus(targaCode);
        startActivityForResult(intent, OPERATOR_ACTIVITY_F_ID);
    }

    /**
     * Shows the empty-code alarm in the same format as server errors and hides any progress dialog
     * a request may have left open.
     */
    private void handleEmptyOperatorCode() {
        String alarmMessage = String.format(res.getString(R.string.message_server),
                Utils.getCurrentTimestamp(),
                SettingsManager.getInstance().getCmdcheckope(),
                SettingsManager.getInstance(getApplicationContext()).getDb(),
                getString(R.string.login_error_empty_operator_code));
        alarmAlert(alarmMessage);
        hideProgressDialog();
        informazione(alarmMessage, R.color.colorAccent);
        error_camp(R.color.colorAccent, loginAutistaCode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns whether login may proceed: vehicle mode needs both operator and plate, otherwise
     * just the operator. It also stores the trimmed, not upper-cased, texts in autistaCode and, in
     * vehicle mode, codeTarga; typing " ab " sets autistaCode to "ab", so each call can change
     * what onLogin later sends.
     */
    private boolean validate() {

        boolean validate = true;
        autistaCode = loginAutistaCode.getText().toString().trim();

        if (SettingsManager.getInstance(getApplicationContext()).getChkAutomezzo() && (CODICE_OPERAZIONE.equals(res.getString(R.string.codice_operazione_assegnazione_consegna)) || CODICE_OPERAZIONE.equals(res.getString(R.string.codice_operazione_uscita_linea)))) {

            codeTarga = targaCode.getText().toString().trim();

            if (autistaCode.isEmpty() || codeTarga.isEmpty()) {
                validate = false;
            }
        } else {
            if (autistaCode.isEmpty()) {
                validate = false;
            }
        }

        return validate;
    }


    /**
     * Runs on every return to this screen. A null database setting, or an exception while reading
     * it, is treated as a lost connection and ends the app; otherwise the screen is reset: fields
     * emptied, read barcodes deleted and the Spe flag in BordereauManager cleared.
     */
    @Override
    protected void onResume() {

        updateLogo();

        String ChkDB = null;

        try {
            ChkDB = SettingsManager.getInstance(getApplicationContext()).getDb();
        } catch (Exception e) {
            Utils.logError(getApplicationContext()," - OperatorActivity: metodo onResume Errore SettingsManager.getDb(): "+e.getMessage());
        }

        if(ChkDB == null) {

            alarmAlert(res.getString(R.string.message_lost_connection));
            AppUtils.handleLostConnection(this, dialog, getApplicationContext());
            Utils.logError(getApplicationContext()," - OperatorActivity: metodo onResume  ChkDB == null: "+res.getString(R.string.message_lost_connection));
            hideProgressDialog();

            // finishAffinity closes this task's activities and System.exit(0) then ends the
            // process.
            this.finishAffinity();
            System.exit(0);

            return;
        }

        // In vehicle mode the plate field is shown empty and disabled until the operator is
        // accepted, and the service row is hidden.
        if (SettingsManager.getInstance(getApplicationContext()).getChkAutomezzo() && (CODICE_OPERAZIONE.equals(res.getString(R.string.codice_operazione_assegnazione_consegna)) || CODICE_OPERAZIONE.equals(res.getString(R.string.codice_operazione_uscita_linea)))) {
            targaContainer.setVisibility(View.VISIBLE);
            targaCode.setText("");
            targaCode.setEnabled(false);
            servizioContainer.setVisibility(View.GONE);
        } else {
            targaContainer.setVisibility(View.GONE);
        }

        // Together with the next test this leaves the operator label visible only with wd mode on
        // and an assegnazione code.
        if (!CODICE_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.codice_operazione_assegnazione_consegna)) && SettingsManager.getInstance().isChkwdmode()) {
            operatorcodetxt.setVisibility(View.GONE);
        }

        if (!SettingsManager.getInstance().isChkwdmode()){
            operatorcodetxt.setVisibility(View.GONE);
        }
        clear_edt_tv_foc();
        risp_message_server.setBackgroundColor(getResources().getColor(R.color.cardview_light_background));

        Utils.logError(getApplicationContext()," - OperatorActivity: metodo onResume - codiceOperazione: "+CODICE_OPERAZIONE+" - Prima del metodo deleteBarcodeLetto "+res.getString(R.string.str_stato_invio_dati)+" "+BordereauManager.getInstance().isFileUploadBlocked());
        // Barcodes read in a child screen are dropped every time this screen comes back.
        PackagesManager.getInstance(getApplicationContext()).deleteBarcodeLetto();
        BordereauManager.getInstance().setSpeOK(false);
        // super.onResume runs last, after this screen's own reset.
        super.onResume();
    }

    private void clear_edt_tv_foc() {
        loginAutistaCode.setText("");
        risp_message_server.setText("");
        loginAutistaCode.requestFocus();
    }

    /**
     * Debounces scanner input, then on the UI thread writes the barcode into whichever field has
     * focus and runs the same steps as the keyboard handlers.
     */
    @Override
    protected void onBarcodeScanned(String barcode) {
        super.onBarcodeScanned(barcode);
        long currentTime = System.currentTimeMillis();
        // If the interval were 500 ms, scans at 1000 ms and 1300 ms would keep only the first;
        // lastScanTime only moves on accepted scans, so the gap is measured from the last accepted
        // read.
        if (currentTime - lastScanTime < Config.MIN_SCAN_INTERVAL_MS) {
            Utils.logError(getApplicationContext()," - OperatorActivity: metodo onBarcodeScanned Scan ignorato: intervallo corto tra due scans");
            return;
        }
        lastScanTime = currentTime;
        runOnUiThread(() -> {

            if (SettingsManager.getInstance(getApplicationContext()).getChkAutomezzo() && (CODICE_OPERAZIONE.equals(res.getString(R.string.codice_operazione_assegnazione_consegna)) || CODICE_OPERAZIONE.equals(res.getString(R.string.codice_operazione_uscita_linea)))){

                // Focus alone picks the target, because every text length passes the second test;
                // the scanned value replaces the field content and is trimmed but not upper-cased.
                if (loginAutistaCode.hasFocus() && loginAutistaCode.getText().length() >= 0) {


                    loginAutistaCode.setText(barcode);
                    autistaCode = loginAutistaCode.getText().toString().trim();
                    beep();

                    if (SettingsManager.getInstance().isChkope()) {
                        Utils.logError(getApplicationContext()," - OperatorActivity: onBarcodeScanned metodo run - codiceOperazione: "+CODICE_OPERAZIONE+" - codice operatore: "+autistaCode+" - controllo operatore: "+SettingsManager.getInstance().isChkope());
                        doCheckOpeRequest(autistaCode, sTipo);
                    }else {
                        targaCode.setEnabled(true);
                        targaCode.requestFocus();
                    }
                    beep();

                }else if (targaCode.hasFocus() && targaCode.getText().length() >= 0) {

                    targaCode.setText(barcode);
                    codeTarga = targaCode.getText().toString().trim();

                    if (SettingsManager.getInstance(getApplicationContext()).getChkopemag() && CODICE_OPERAZIONE.equals(res.getString(R.string.codice_operazione_assegnazione_consegna))){

                        clearEdtRmFocus(loginAutistaCode);
                        servizio_spinner.requestFocus();
                        servizio_spinner.performClick();

                        Utils.logError(getApplicationContext()," - OperatorActivity: onBarcodeScanned metodo run - codiceOperazione: "+CODICE_OPERAZIONE+" - codice operatore: "+autistaCode+" - controllo operatore: "+SettingsManager.getInstance().isChkope());
                        doCheckOpeMagRequest(autistaCode);

                    }else{
                        servizioContainer.setVisibility(View.GONE);
                        onLogin(autistaCode);
                        beep();
                    }
                }

            }else {

                if (loginAutistaCode.hasFocus() && loginAutistaCode.getText().length() >= 0) {


                    loginAutistaCode.setText(barcode);
                    autistaCode = loginAutistaCode.getText().toString().trim();
                    beep();
                    // Outside vehicle mode the scan also clears the L64 confirmation entries, then
                    // makes the same spunta, check or direct-login choice as the keyboard path.
                    PackagesManager.getInstance(getApplicationContext()).deleteConfirmL64True();

                    if (SettingsManager.getInstance(getApplicationContext()).isChkspuntacar() && (TITOLO_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.titolo_operazione_spunta_scarico)) || TITOLO_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.titolo_operazione_spunta_carico)))) {
                        Utils.logError(getApplicationContext()," - OperatorActivity: onBarcodeScanned metodo run - codiceOperazione: "+CODICE_OPERAZIONE+" - codice operatore: "+autistaCode);
                        doSpeRequest(autistaCode, codeTarga, km_iniziali, CODICE_OPERAZIONE);

                    }else if (SettingsManager.getInstance().isChkope()) {
                        Utils.logError(getApplicationContext()," - OperatorActivity: onBarcodeScanned metodo run - codiceOperazione: "+CODICE_OPERAZIONE+" - codice operatore: "+autistaCode+" - controllo operatore: "+SettingsManager.getInstance().isChkope());
                        doCheckOpeRequest(autistaCode, sTipo);

                    } else {
                        Utils.logError(getApplicationContext()," - OperatorActivity: onBarcodeScanned metodo run - codiceOperazione: "+CODICE_OPERAZIONE+" - codice operatore: "+autistaCode+" - controllo operatore: "+SettingsManager.getInstance().isChkope());
                        onLogin(autistaCode);
                    }

                    beep();
                }
            }
        });
    }

    /**
     * Any RESULT_OK from a child is passed up as RESULT_OK and closes this screen. For
     * OPERATOR_ACTIVITY_F_ID, assegnazione and uscita linea close on any result, and the operator
     * field disabled by clearEdtRmFocusEn is enabled again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == LETTURA_ACTIVITY_ID) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            }
        } else
        if (requestCode == OPERATOR_ACTIVITY_ID) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            }
        }else if (requestCode == OPERATOR_ACTIVITY_F_ID) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            }

            if (CODICE_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.codice_operazione_assegnazione_consegna)) || CODICE_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.codice_operazione_uscita_linea))){
                finish();
            }
            loginAutistaCode.setEnabled(true);
        }
    }



    /**
     * super.onBackPressed runs first; the following calls end the reading session, queue every
     * pending file and send them asynchronously, then show a toast whose wording the files_sent
     * plural picks by count, for example one file versus three.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
            BordereauManager.getInstance().endLetturaColliSession();
            boolean hasFilesToSend = hasFilesToSend();
            FtpSessionBuffer.scanAndEnqueueAll(getApplicationContext(), hasFilesToSend);
            FtpSessionBuffer.flushAndSendAsync(
                    getApplicationContext(), "utente-onBackPressed-OperatorActivity",
                    sentCount -> Utils.showCustomToast(OperatorActivity.this,
                            getResources().getQuantityString(R.plurals.files_sent, sentCount, sentCount),
                            res.getColor(R.color.finestre_bg))
            );
    }
}
