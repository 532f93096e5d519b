/*
 * Runs an Android screen for correcting the epal count of a package. A package code arrives in one
 * of three ways: typed and confirmed with DONE, scanned, or passed in the intent when in anomaly
 * mode. doChkEpalRequest sends that code to the web service, and doChkEpalResponse fills the data
 * fields. The confirm button then sends the code and the edited count through doCFREPRequest, and
 * doCFREPResponse either resets the screen or shows the error. Each request goes to the primary
 * web service first and is sent once more to the second one if it fails. The field sCollo holds
 * the current code, and it is shared by the lookup, the confirm button and reset.
 */
package it.htg.ribalta.activity;

import android.app.Activity;
import android.app.AlertDialog;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import it.htg.ribalta.Config;
import it.htg.ribalta.R;
import it.htg.ribalta.manager.NetworkManager;
import it.htg.ribalta.manager.SettingsManager;
import it.htg.ribalta.model.CFREP;
import it.htg.ribalta.model.ChkEpal;
import it.htg.ribalta.request.CFREPRequest;
import it.htg.ribalta.request.ChkEpalRequest;
import it.htg.ribalta.response.CFREPResponse;
import it.htg.ribalta.response.ChkEpalResponse;
import it.htg.ribalta.utils.DLog;
import it.htg.ribalta.utils.Utils;

import java.util.ArrayList;

/**
 * Rettifica epal
 * Classe di rettifica epal presenta un campo per la scannerizzazione del pacco
 * al comando di avvio reperisce le informazioni riguardanti il pacco e in caso di esito positivo populate le caselle di testo
 * di fianco al testo Ep vi è una casella per inserire il numero contato
 * al comando di aggiornamento vengono aggiornate le tabelle riguardanti la gestione epal.
 */
public class RettificaEpalActivity extends BaseActivity {


    /**
     * Intent extra keys that callers use to pass the screen title, the package code and the
     * anomaly flag.
     */
    public static final String
            TITOLO_OPERAZIONE_EXTRA = "titoloperazione",
            CODICE_COLLO_EXTRA = "collocodice",
            IS_ANOMALIA = "is_anomalia";


    /**
     * Used both as the log tag and as the tag for every request put on the NetworkManager queue.
     */
    private static final String TAG = "RettificaEpalActivity";


    //region Protected fields
    protected AlertDialog dialog = null;
    /**
     * Read from the intent in onCreate. When true, the code field is hidden, the lookup starts at
     * once with the code from the intent, and a successful update or a reset closes the screen
     * with RESULT_OK.
     */
    boolean isAnomalia;
    //endregion

    //region Private fields
    private String sCollo;
    private String sNrSped;
    /**
     * Resources cached in onCreate and used to format every server message shown or logged here.
     */
    private Resources res;

    /**
     * Input for the package code. It is disabled after a successful lookup and enabled again by
     * reset or by a failed update.
     */
    private EditText epalCode;
    private Button
            epalConfirmButton,
            epalResetButton;

    private TextView committente;
    private TextView note;
    private TextView leggiNrSped;
    /**
     * Editable count that the confirm button sends. epalSpe shows the server value and stays
     * disabled.
     */
    private EditText epalMod;
    private EditText epalSpe;
    private TextView textvepalmod;
    private TextView textvepalsped;
    private TextView risp_message_server;
    private View datiContainer;
    private View btnContainer;

    /**
     * Time in milliseconds of the last accepted scan. Starting at 0 lets the first scan pass the
     * interval check in onBarcodeScanned.
     */
    private long lastScanTime = 0;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rettifica_epal);

        res = getResources();
        final TextView titolo = findViewById(R.id.titoloperazione);
        risp_message_server = findViewById(R.id.messageQuery);

        // The title bar is shown only when the title extra is not empty. Otherwise it keeps its
        // layout visibility.
        String titoloOperazione = getIntent().getStringExtra(TITOLO_OPERAZIONE_EXTRA);
        if (!titoloOperazione.equals("")) {
            titolo.setVisibility(View.VISIBLE);
            titolo.setText(titoloOperazione);
            titolo.setBackgroundColor(getResources().getColor(R.color.finestre_bg));
        }

        // Defaults to false when the extra is missing, which gives the normal scan-driven mode.
        isAnomalia = getIntent().getBooleanExtra(IS_ANOMALIA, false);
        if (isAnomalia) {
            sCollo = getIntent().getStringExtra(CODICE_COLLO_EXTRA);
        }

        datiContainer = findViewById(R.id.datiContainer);
        btnContainer = findViewById(R.id.btnContainer);
        datiContainer.setBackgroundColor(getResources().getColor(R.color.finestre_bg));

        Button btnAddEpal = findViewById(R.id.addEpal);
        Button btnReduceEpal = findViewById(R.id.reduceEpal);
        note = findViewById(R.id.note);
        epalMod = findViewById(R.id.epalMod);
        epalSpe = findViewById(R.id.epalSped);

        epalCode = findViewById(R.id.epalCode);

        // In anomaly mode the code comes from the intent, so the manual input field is removed
        // from the layout.
        if (isAnomalia) {
            epalCode.setVisibility(View.GONE);
        }

        committente = findViewById(R.id.committente);
        leggiNrSped = findViewById(R.id.nrSpedizione);

        textvepalmod = findViewById(R.id.textvepalmod);
        textvepalsped = findViewById(R.id.textvepalsped);

        btnAddEpal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // safeParseInt falls back to 0, so empty or non-numeric text counts as zero. For
                // example, "abc" becomes 0 and the button writes "1".
                int val = Utils.safeParseInt(epalMod.getText().toString(), 0);
                val += 1;
                epalMod.setText(String.valueOf(val));
            }
        });

        btnReduceEpal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int val = Utils.safeParseInt(epalMod.getText().toString(), 0);
                // Math.max keeps the count at zero or above. Pressing minus on "0" leaves "0", and
                // on "3" it gives "2".
                val = Math.max(0, val - 1);
                epalMod.setText(String.valueOf(val));
            }
        });

        epalConfirmButton = findViewById(R.id.btn_epalConfirm);
        epalConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the code stored by the last lookup together with the raw text of the count
                // field. The text is not parsed here.
                doCFREPRequest(sCollo, epalMod.getText().toString());
            }
        });

        epalResetButton = findViewById(R.id.btn_epalReset);

        epalResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the screen back to the scan state. In anomaly mode it then closes with
                // RESULT_OK, so the caller goes on even without an update.
                reset();

                epalResetButton.setVisibility(View.GONE);

                if (isAnomalia) {
                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });


        // Runs validate on every change to the code text, so the confirm button is enabled only
        // while the field holds non-blank text.
        TextWatcher textWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                epalConfirmButton.setEnabled(validate());
            }
        };
        epalCode.addTextChangedListener(textWatcher);


        // Starts a lookup only for the DONE action with non-empty text. Returning false lets the
        // default editor handling still run.
        epalCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (epalCode.getText().length() > 0) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        sCollo = epalCode.getText().toString();
                        doChkEpalRequest(sCollo);
                    }
                }
                return false;
            }
        });

        // In anomaly mode the lookup starts here, after every view and listener is wired, using
        // the code from the intent.
        if (isAnomalia) {
            sCollo = getIntent().getStringExtra(CODICE_COLLO_EXTRA);
            doChkEpalRequest(sCollo);
        }
    }


    /**
     * Builds the check request for the primary web service. On a network error, the error listener
     * builds the same request for ws2, and a second failure opens the settings error dialog. Both
     * requests share the response handler and use the socket timeout from settings.
     */
    private void doChkEpalRequest(final String epalCode) {
        final String url = SettingsManager.getInstance(getApplicationContext()).getWs();
        ChkEpalRequest request = ChkEpalRequest.buildRequest(this, url, epalCode,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        doChkEpalResponse(response);
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // in caso di errore riprova sul secondo web service
                        String ws2 = SettingsManager.getInstance(getApplicationContext()).getWs2();
                        // The fallback request is built with the application context, because
                        // inside the listener this is the listener object and not the activity.
                        ChkEpalRequest request = ChkEpalRequest.buildRequest(getApplicationContext(), ws2, epalCode,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        doChkEpalResponse(response);
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        DLog.e(TAG, "doChkEpalRequest onErrorResponse error " + error);
                                        showSettingsErrorDialog(error);
                                    }
                                });

                        // The timeout is read again from settings, with 30000 ms when the stored
                        // value does not parse, plus Volley's default retry count and backoff.
                        int timeOutSock = Utils.safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000);
                        request.setRetryPolicy(new DefaultRetryPolicy(timeOutSock, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        DLog.e(TAG, "doChkEpalRequest onErrorResponse error " + error);
                        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG); // lancia la chiamata URL
                    }
                });

        int timeOutSock = Utils.safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000);
        request.setRetryPolicy(new DefaultRetryPolicy(timeOutSock, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Any open progress dialog is hidden before a new one is shown. doChkEpalResponse hides it
        // when the reply arrives.
        hideProgressDialog();
        showStandardProgressDialog(getString(R.string.login_loading));
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);
    }

    /**
     * Parses the reply and uses only its first element. An empty or null list shows an information
     * message and returns with the fields unchanged. An element that is OK fills the data fields,
     * and any other element shows the server error and marks the code field.
     */
    private void doChkEpalResponse(final String response) {
        hideProgressDialog();

        ChkEpalResponse chkEpalResponse = new ChkEpalResponse(response);
        ArrayList<ChkEpal> chkEpalList = chkEpalResponse.getChkEpalList();

        if (chkEpalList == null || chkEpalList.isEmpty()) {
            // The message is built from the configured command name, the current timestamp, an
            // "empty" text and the package code, in that order.
            String messageServer = String.format(res.getString(R.string.message_server_pmix),
                    SettingsManager.getInstance(getApplicationContext()).getCmdrepa(),
                    Utils.getCurrentTimestamp(),
                    String.format(res.getString(R.string.str_show_vuota),
                            SettingsManager.getInstance(getApplicationContext()).getCmdrepa()),
                    sCollo);
            informazione_R(messageServer, R.color.colorAccent, risp_message_server);
            Utils.logError(getApplicationContext(), " - RettificaEpalActivity: metodo doChkEpalResponse KO: - " + String.format(res.getString(R.string.message_unknow_packages),
                    Utils.getCurrentTimestamp(),
                    SettingsManager.getInstance(getApplicationContext()).getCmdrepa(),
                    String.format(res.getString(R.string.str_show_vuota),
                            SettingsManager.getInstance(getApplicationContext()).getCmdrepa()),
                    sCollo));
            return;
        } else {

            // The text color is set back to black before either branch, so a value marked by an
            // earlier error does not keep that look after a new reply.
            epalCode.setTextColor(Color.BLACK);
            ChkEpal chkEpalResp = chkEpalList.get(0);
            if (chkEpalResp.isOk()) {
                clear_risp_m_s(risp_message_server);

                datiContainer.setVisibility(View.VISIBLE);
                sNrSped = chkEpalList.get(0).getCode().trim();
                leggiNrSped.setText(String.format(getString(R.string.numero_spedizione), chkEpalList.get(0).getSpeidf().trim()));
                committente.setText(String.format(getString(R.string.committente), chkEpalList.get(0).getCommittente().trim()));
                note.setText(chkEpalList.get(0).getNote().trim());
                // Both count fields start with the server value. Confirming without editing sends
                // back the same number that was read.
                epalMod.setText(chkEpalList.get(0).getDescription().trim());
                epalSpe.setText(chkEpalList.get(0).getDescription().trim());
                epalSpe.setEnabled(false);
                epalCode.setEnabled(false);

                viewVisiblelbledt();

                // viewVisiblelbledt has just made the reset button visible. In anomaly mode it is
                // hidden again, so only confirm stays available.
                if (isAnomalia) {
                    epalResetButton.setVisibility(View.GONE);
                }

                epalResetButton.setEnabled(true);
                epalConfirmButton.setEnabled(true);
                // Focus moves to the count so the user can change it at once.
                epalMod.requestFocus();

            } else {
                // The on-screen message and the alarm get the same format and arguments:
                // timestamp, command, database, server error and code.
                String messageServer = String.format(res.getString(R.string.epal_errore),
                        Utils.getCurrentTimestamp(),
                        SettingsManager.getInstance(getApplicationContext()).getCmdrepa(),
                        SettingsManager.getInstance(getApplicationContext()).getDb(),
                        chkEpalResp.getError(),
                        sCollo);

                alarmErr(String.format(res.getString(R.string.epal_errore),
                        Utils.getCurrentTimestamp(),
                        SettingsManager.getInstance(getApplicationContext()).getCmdrepa(),
                        SettingsManager.getInstance(getApplicationContext()).getDb(),
                        chkEpalResp.getError(),
                        sCollo));
                informazione_R(messageServer, R.color.colorAccent, risp_message_server);
                Utils.logError(getApplicationContext(), " - RettificaEpalActivity: metodo doChkEpalResponse KO: - " + String.format(res.getString(R.string.message_unknow_packages),
                        Utils.getCurrentTimestamp(),
                        SettingsManager.getInstance(getApplicationContext()).getCmdrepa(),
                        chkEpalResp.getError(),
                        sCollo));
                // The code is put back in the field. setText fires the watcher, which enables
                // confirm, so confirm is disabled after it to block sending a code that failed the
                // check.
                epalCode.setText(sCollo);
                epalConfirmButton.setEnabled(false);
                error_camp(R.color.colorAccent, epalCode);
            }


        }
    }

    /**
     * Shows the message with a white text on a background color taken from a resource. It also
     * makes the reset button visible and enabled, so the user can always clear it. The parameter
     * hides the field of the same name, so a later line uses this explicitly.
     */
    private void informazione_R(String message, int type, TextView risp_message_server) {
        risp_message_server.setVisibility(View.VISIBLE);
        risp_message_server.setBackgroundColor(getResources().getColor(type));
        risp_message_server.setTextColor(Color.WHITE);
        risp_message_server.setText(message);
        this.risp_message_server.setVisibility(View.VISIBLE);
        epalResetButton.setEnabled(true);
        epalResetButton.setVisibility(View.VISIBLE);

    }

    /**
     * Empties and hides the message area and hides the reset button. reset and a successful lookup
     * both call it.
     */
    private void clear_risp_m_s(TextView risp_message_server) {
        epalResetButton.setVisibility(View.GONE);
        risp_message_server.setText("");
        risp_message_server.setBackgroundColor(getResources().getColor(R.color.cardview_light_background));
        risp_message_server.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Once the base class has built the menu, the settingsApp item is hidden on this screen.
        settingsApp.setVisible(false);
        return true;
    }

    /**
     * Permission results need no action on this screen.
     */
    @Override
    protected void permissionsKO(int requestCode) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shipment events need no action on this screen.
     */
    @Override
    protected void onSpeReceived() {

    }

    @Override
    protected void onImageReceived() {
        // A received image only changes whether the image menu item is shown.
        updateImageCheckMenuVisibility();
    }

    @Override
    protected void permissionsOK(int requestCode) {
    }

    /**
     * Sends the code and the count. It follows the same pattern as doChkEpalRequest: primary
     * service first, one attempt on ws2 after an error, then the settings error dialog. The
     * timeout comes from settings, with a default of 30000 ms.
     */
    private void doCFREPRequest(final String segnacollo, final String epalmodif) {
        final String url = SettingsManager.getInstance(getApplicationContext()).getWs();
        CFREPRequest request = CFREPRequest.buildRequest(this, url, segnacollo, epalmodif,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        doCFREPResponse(response);
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // in caso di errore riprova sul secondo web service
                        String ws2 = SettingsManager.getInstance(getApplicationContext()).getWs2();
                        CFREPRequest request = CFREPRequest.buildRequest(getApplicationContext(), ws2, segnacollo, epalmodif,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        doCFREPResponse(response);
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        DLog.e(TAG, "doCFREPRequest onErrorResponse error " + error);
                                        showSettingsErrorDialog(error);
                                    }
                                });

                        int timeOutSock = Utils.safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000);
                        request.setRetryPolicy(new DefaultRetryPolicy(timeOutSock, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        DLog.e(TAG, "doCFREPRequest onErrorResponse error " + error);
                        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG); // lancia la chiamata URL
                    }
                });

        int timeOutSock = Utils.safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000);
        request.setRetryPolicy(new DefaultRetryPolicy(timeOutSock, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // doCFREPResponse hides this progress dialog when a reply arrives from either service.
        showStandardProgressDialog(getString(R.string.login_loading));
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);
    }

    /**
     * Hides the progress dialog and reads only the first result. An empty or null list returns
     * without any message. On success the screen is reset and a success message is shown. On
     * failure an alarm is raised, the error is shown and logged, and the code field is opened
     * again.
     */
    private void doCFREPResponse(final String response) {
        hideProgressDialog();

        CFREPResponse cfrepResponse = new CFREPResponse(response);
        ArrayList<CFREP> cfrepList = cfrepResponse.getCFREPList();

        if (cfrepList == null || cfrepList.isEmpty()) {
            return;
        }

        CFREP cfrepResp = cfrepList.get(0);

        if (cfrepResp.isOk()) {
            // reset must run before informazione_R. reset calls clear_risp_m_s, which would wipe
            // and hide the success message if the order were reversed.
            reset();

            String messageServer = String.format(res.getString(R.string.modify_epal_conferma),
                    Utils.getCurrentTimestamp(),
                    SettingsManager.getInstance(getApplicationContext()).getCmdcfrep(),
                    SettingsManager.getInstance(getApplicationContext()).getDb(),
                    cfrepResp.getCode());
            informazione_R(messageServer, R.color.colorSuccess, risp_message_server);
            epalResetButton.setVisibility(View.VISIBLE);

            // In anomaly mode the caller gets RESULT_OK right after a confirmed update.
            if (isAnomalia) {
                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

        } else {

            // Success and failure use the same format string, filled with the timestamp, command,
            // database and the code returned in the reply.
            alarmErr(String.format(res.getString(R.string.modify_epal_conferma),
                    Utils.getCurrentTimestamp(),
                    SettingsManager.getInstance(getApplicationContext()).getCmdcfrep(),
                    SettingsManager.getInstance(getApplicationContext()).getDb(),
                    cfrepResp.getCode()));

            String messageServer = String.format(res.getString(R.string.modify_epal_conferma),
                    Utils.getCurrentTimestamp(),
                    SettingsManager.getInstance(getApplicationContext()).getCmdcfrep(),
                    SettingsManager.getInstance(getApplicationContext()).getDb(),
                    cfrepResp.getCode());

            informazione_R(messageServer, R.color.colorAccent, risp_message_server);

            Utils.logError(getApplicationContext(), " - RettificaEpalActivity: metodo doCFREPResponse KO: - " + String.format(res.getString(R.string.modify_epal_conferma),
                    Utils.getCurrentTimestamp(),
                    SettingsManager.getInstance(getApplicationContext()).getCmdcfrep(),
                    SettingsManager.getInstance(getApplicationContext()).getDb(),
                    cfrepResp.getCode()));

            // Re-enabling the code field and the confirm button lets the user correct the input
            // and try again. The button container is hidden at the same time.
            epalCode.setEnabled(true);
            epalConfirmButton.setEnabled(true);
            btnContainer.setVisibility(View.GONE);
            error_camp(R.color.colorAccent, epalCode);
            epalResetButton.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Returns the screen to its scan state: data hidden, count set to "0", code and sCollo
     * emptied, focus on the code field and the message cleared. Emptying the code text fires the
     * watcher, which keeps confirm disabled.
     */
    private void reset() {
        viewNoVisiblelbledt();

        leggiNrSped.setText("");
        committente.setText("");
        note.setText("");
        epalMod.setText("0");
        epalSpe.setText("");
        epalCode.setEnabled(true);
        epalConfirmButton.setEnabled(false);
        epalCode.setText("");
        sCollo = "";
        epalCode.setEnabled(true);
        epalCode.requestFocus();
        clear_risp_m_s(risp_message_server);
    }

    /**
     * Shows both count labels and fields and every action button. It is called after a successful
     * lookup.
     */
    private void viewVisiblelbledt() {
        epalSpe.setVisibility(View.VISIBLE);
        epalMod.setVisibility(View.VISIBLE);
        textvepalsped.setVisibility(View.VISIBLE);
        textvepalmod.setVisibility(View.VISIBLE);
        btnContainer.setVisibility(View.VISIBLE);
        epalResetButton.setVisibility(View.VISIBLE);
        epalConfirmButton.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the data and button areas, both count labels and fields, and both action buttons. Only
     * reset calls it.
     */
    private void viewNoVisiblelbledt() {
        btnContainer.setVisibility(View.GONE);
        datiContainer.setVisibility(View.GONE);
        textvepalsped.setVisibility(View.GONE);
        textvepalmod.setVisibility(View.GONE);
        epalSpe.setVisibility(View.GONE);
        epalMod.setVisibility(View.GONE);
        epalConfirmButton.setVisibility(View.GONE);
        epalResetButton.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Handle action bar item clicks here.
        int id = menuItem.getItemId();

        // The action bar home button closes this screen with no result set.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * A code is valid once it has any non-whitespace character. For example, "  " gives false and
     * " A1 " gives true.
     */
    private boolean validate() {
        return !epalCode.getText().toString().trim().isEmpty();
    }

    @Override
    protected void onResume() {
        // Focus is put on the code field on every resume, so the next scan lands in it.
        epalCode.requestFocus();
        super.onResume();
        updateLogo();
    }

    /**
     * Scans closer together than Config.MIN_SCAN_INTERVAL_MS are logged and dropped. lastScanTime
     * changes only on accepted scans. With an interval of 500 and scans at 1000, 1300 and 1600,
     * the second is dropped, because 300 is less than 500. The third is accepted, because 600 is
     * at least 500.
     */
    @Override
    protected void onBarcodeScanned(String scanCode) {
        super.onBarcodeScanned(scanCode);

        long currentTime = System.currentTimeMillis();
        if (currentTime - lastScanTime < Config.MIN_SCAN_INTERVAL_MS) {
            Utils.logError(getApplicationContext(), " - RettificaEpalActivity: metodo onBarcodeEvent Scan ignorato: intervallo corto tra due scans");
            return;
        }
        lastScanTime = currentTime;


        // View changes and the lookup are posted to the UI thread. The scan is used only while the
        // code field has focus, and the trimmed text becomes sCollo before the beep and the
        // lookup.
        runOnUiThread(() -> {
            if (epalCode.hasFocus() && epalCode.getText().length() >= 0) {
                epalCode.setText(scanCode);
                sCollo = epalCode.getText().toString().trim();
                beep();
                doChkEpalRequest(sCollo);
            }

        });
    }


}
