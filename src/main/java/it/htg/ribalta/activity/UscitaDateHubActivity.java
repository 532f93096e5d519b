/*
 * Collects the hub code and delivery date for an outbound operation, then forwards both to the
 * next screen. The hub code comes from the edit box, the keyboard action, the Avanti button or a
 * barcode scan, and each of these paths ends in ActivityOperator. ActivityOperator keeps the first
 * three characters of the hub code and, depending on the operation code and WD mode, opens
 * LetturaColliActivity or OperatorActivity before finishing. The delivery date starts as today and
 * can be changed with a date picker when postponed dates are allowed. onResume enables the inputs
 * according to the operation code and SettingsManager flags.
 */
package it.htg.ribalta.activity;

import android.app.DatePickerDialog;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import it.htg.ribalta.Config;
import it.htg.ribalta.R;
import it.htg.ribalta.manager.SettingsManager;
import it.htg.ribalta.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class UscitaDateHubActivity extends BaseActivity {

    private static final String TAG = "UscitaDateHubActivity";
    private String CODICE_OPERAZIONE;
    private String TITOLO_OPERAZIONE;
    private String OPERATOR_CODE;
    private String INT_OPERATOR_CODE;
    /**
     * Time in milliseconds of the last accepted scan. It starts at 0, so the first scan always
     * passes the interval check.
     */
    private long lastScanTime = 0;
    private Resources res;

    public static final String CODICE_OPERAZIONE_EXTRA = "codiceoperazione";
    public static final String TITOLO_OPERAZIONE_EXTRA = "titoloperazione";
    public static final String OPERATOR_CODE_EXTRA = "operatorcode";
    public static final String INT_OPERATOR_CODE_EXTRA = "intoperatorcode";

    /**
     * Request codes for startActivityForResult, one for each possible target screen.
     */
    private static final int LETTURACOLLI_ACTIVITY_ID = 4,
                             OPERATOR_ACTIVITY_ID = 3;

    private EditText hubCode;
    /**
     * Written by validate, the editor action and the scan handler, and read when moving on.
     * Whichever of these ran last sets the hub code that is sent.
     */
    private String sHubCode = "";
    private String autistaCode = "";
    private Button btnAvanti;
    Button btnsetDateConsegna;
    TextView operatorcodetxt;
    private Button resetButton;
    private View hubContainer;
    private TextView txtDateConsegna,risp_message_server;
    /**
     * dataOrdina is the delivery date in digits only, sent as "dataodierna"; sdata is the full
     * label text built by the date picker.
     */
    private String dataOrdina, sdata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        res = getResources();

        setContentView(R.layout.activity_uscita_date_hub);
        hubContainer    = findViewById(R.id.hubContainer);
        hubCode         = findViewById(R.id.hubCode);
        risp_message_server = findViewById(R.id.messageQuery);

        // The operator code received from the menu is kept as autistaCode and sent under
        // "autistacode" or OPERATOR_CODE_EXTRA, depending on the target screen.
        autistaCode = getIntent().getStringExtra(OPERATOR_CODE_EXTRA);
        CODICE_OPERAZIONE = getIntent().getStringExtra(CODICE_OPERAZIONE_EXTRA);
        TITOLO_OPERAZIONE = getIntent().getStringExtra(TITOLO_OPERAZIONE_EXTRA);
        INT_OPERATOR_CODE = getIntent().getStringExtra(INT_OPERATOR_CODE_EXTRA);

        // Defaults to today with any slashes removed, in the same way the picker path removes
        // dashes from its date.
        dataOrdina = Utils.getTodayDate();
        dataOrdina = dataOrdina.replace("/", "");
        btnsetDateConsegna = findViewById(R.id.dateButton);
        txtDateConsegna = findViewById(R.id.dataConsegna);

        TextView titoloperazione = findViewById(R.id.titoloperazione);
        titoloperazione.setText(TITOLO_OPERAZIONE);
        titoloperazione.setBackgroundColor(getResources().getColor(R.color.finestre_bg));

        operatorcodetxt = findViewById(R.id.code_operatore);
        operatorcodetxt.setText(autistaCode);

        // The label uses the same format resource as the date picker, so both paths display the
        // date in the same wording.
        txtDateConsegna.setText(String.format(getString(R.string.date_consegna_valeur), Utils.getTodayDate()));
        btnsetDateConsegna.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });

        btnAvanti = findViewById(R.id.avantiButton);
        btnAvanti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validate() runs first in every case, so sHubCode is refreshed even for delivery
                // assignment. That operation continues with an empty hub code, while the others
                // stop here when the box is empty.
                if (validate() || CODICE_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.codice_operazione_assegnazione_consegna)) == true) {
                    ActivityOperator(sHubCode);
                } else {
                    // messaggio se manca il codice hub
                    informazione(res.getString(R.string.hub_error_empty_code), R.color.colorAccent, risp_message_server);

                    // Swaps Avanti for the reset button; pulisci reverses this swap.
                    resetButton.setVisibility(View.VISIBLE);
                    btnAvanti.setVisibility(View.GONE);
                }
            }
        });

        resetButton = findViewById(R.id.resetButton);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pulisci();
            }
        });

        // Every callback is empty, so the watcher has no effect on the text or the buttons.
        TextWatcher textWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) { }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        };
        hubCode.addTextChangedListener(textWatcher);

        hubCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only a non-empty box reacts, and only to the Next or Done keyboard actions.
                if (hubCode.getText().length() > 0) {
                    if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {

                        // The trimmed, upper-cased text is written back into the box, so the
                        // following validate() reads the normalized value and sHubCode stays
                        // normalized.
                        sHubCode = hubCode.getText().toString().trim().toUpperCase();
                        hubCode.setText(sHubCode);

                        if (validate())
                            ActivityOperator(sHubCode);
                    }
                }
                // Returning false lets the default editor-action handling run as well.
                return false;
            }
        });
    }

    /* funzione validate attiva il tasto avanti se è stato scritto qualcosa nella edit text **/
    private boolean validate() {
        // Reads the raw, untrimmed text into sHubCode. It enables Avanti when the text is
        // non-empty but never disables it, so a button enabled earlier stays enabled.
        boolean valid = false;

        // sHubCode globale
        sHubCode = this.hubCode.getText().toString();
        if (!sHubCode.isEmpty()) {
            valid = true;
            btnAvanti.setEnabled(valid);
        }
        return valid;
    }

    /**
     * Returns the form to its input state: empty red-free black text, focus back in the box,
     * message cleared, reset hidden and Avanti shown again.
     */
    private void pulisci() {
        this.hubCode.setText("");
        this.hubCode.setTextColor(Color.BLACK);
        this.hubCode.requestFocus();
        risp_message_server.setText("");
        risp_message_server.setBackgroundColor(getResources().getColor(R.color.cardview_light_background));
        resetButton.setVisibility(View.GONE);
        btnAvanti.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Receives the hub code and forwards it along with the delivery date and operator data. Both
     * branches call finish() right after starting the next screen, so this activity is gone once
     * the user moves on.
     */
    private void ActivityOperator( String codicehub) {
        Intent intent;

        // Only the first three characters are kept, for example "ABCDE" becomes "ABC"; shorter
        // codes, including an empty one, pass unchanged.
        if (codicehub.length() > 3) {
            codicehub = codicehub.substring(0, 3);
        }

        SettingsManager chkSet = SettingsManager.getInstance();

        // Line exit in WD mode goes to package reading. Every other combination goes to
        // OperatorActivity, which also gets the internal operator code.
        if ((CODICE_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.codice_operazione_uscita_linea)) == true)
                && (chkSet.isChkwdmode() == true)) {
            intent = new Intent(this, LetturaColliActivity.class);
            intent.putExtra(CODICE_OPERAZIONE_EXTRA, CODICE_OPERAZIONE);
            intent.putExtra(TITOLO_OPERAZIONE_EXTRA, TITOLO_OPERAZIONE);
            intent.putExtra("dataodierna", dataOrdina);
            intent.putExtra("codicehub", codicehub);
            intent.putExtra("autistacode", autistaCode);

            clearEdtRmFocus(hubCode);
            this.startActivityForResult(intent, LETTURACOLLI_ACTIVITY_ID);
            finish();

        } else {
            intent = new Intent(this, OperatorActivity.class);
            intent.putExtra(CODICE_OPERAZIONE_EXTRA, CODICE_OPERAZIONE);
            intent.putExtra(TITOLO_OPERAZIONE_EXTRA, TITOLO_OPERAZIONE);
            intent.putExtra("dataodierna", dataOrdina);
            intent.putExtra("codicehub", codicehub);
            intent.putExtra(OPERATOR_CODE_EXTRA, autistaCode);
            intent.putExtra(INT_OPERATOR_CODE_EXTRA, INT_OPERATOR_CODE);

            clearEdtRmFocus(hubCode);
            this.startActivityForResult(intent, OPERATOR_ACTIVITY_ID);
            finish();
        }
    }

    /**
     * The dialog opens on today's date, and the listener updates both the visible label and
     * dataOrdina.
     */
    private void showDatePicker() {
        DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {

                // Imposta la data selezionata
                Calendar cal = Calendar.getInstance();
                // DatePicker months are zero-based like Calendar's, so selectedMonth is passed to
                // Calendar without adjustment.
                cal.set(selectedYear, selectedMonth, selectedDay);
                long timestamp = cal.getTimeInMillis();

                // Formatta la data
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                sdata = String.format(getString(R.string.date_consegna_valeur), sdf.format(cal.getTime()));
                txtDateConsegna.setText(sdata);
                // Assumes the formatted label's prefix before the date is exactly 15 characters,
                // so the rest is the dd-MM-yyyy text; removing the dashes gives eight digits,
                // ddMMyyyy.
                dataOrdina = sdata.substring(15);
                dataOrdina = dataOrdina.replace("-", "");
            }
        };

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, datePickerListener, year, month, day);
        datePickerDialog.show();
    }

    /**
     * Delivery assignment gets its title and an enabled Avanti without showing the hub box. Other
     * operations show and focus the hub box, and Avanti is enabled here only in WD mode; otherwise
     * validate enables it once text is entered.
     */
    protected void onResume() {
        super.onResume();
        updateLogo();
        SettingsManager chkSet = SettingsManager.getInstance(this);

        if(CODICE_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.codice_operazione_assegnazione_consegna)) == true){
            setTitle(res.getString(R.string.titolo_operazione_assegnazione_consegna));
            btnAvanti.setEnabled(true);
        }
        else{
            setTitle(res.getString(R.string.titolo_operazione_uscita_linea));
            // mostro input box codice Hub
            hubContainer.setVisibility(View.VISIBLE);
            hubCode.requestFocus();

            // Abilita tasto "avanti" solo se modo WD
            if(chkSet.isChkwdmode() == true)
                btnAvanti.setEnabled(true);
        }

        // abilita la scelta della data di consegna solo se consentita la data posticipata
        btnsetDateConsegna.setEnabled(chkSet.isChkpostdate());

        // mostro il nome dell'operatore solo in WD-mode
        if(chkSet.isChkwdmode() == false)
            operatorcodetxt.setVisibility(View.GONE);
    }

    /**
     * Scans are throttled by Config.MIN_SCAN_INTERVAL_MS. A rejected scan does not update
     * lastScanTime, so the interval is measured from the last accepted scan.
     */
    @Override
    protected void onBarcodeScanned(String content) {
        super.onBarcodeScanned(content);
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastScanTime < Config.MIN_SCAN_INTERVAL_MS) {
            Utils.logError(getApplicationContext(), " - UscitaDateHubActivity: metodo onBarcodeEvent Scan ignorato: intervallo corto tra due scans");
            return;
        }
        lastScanTime = currentTime;

        runOnUiThread(() -> {

            // A scan fills the hub code only when the box has focus and is still empty. Otherwise
            // it is ignored, although the beep below still sounds.
            if (hubCode.hasFocus() && hubCode.getText().length() == 0) {

                hubCode.setText(content);
                sHubCode = hubCode.getText().toString().trim();

                // The scanned code is sent without passing through validate, after trimming but
                // without upper-casing.
                ActivityOperator(sHubCode);

                // Clears the box after ActivityOperator has already started the next screen and
                // called finish().
                hubCode.setText("");

            }
            beep();
        });
    }



    @Override
    protected void onSpeReceived() {

    }

    @Override
    protected void onImageReceived() {

    }

    @Override
    protected void permissionsOK(int coderq) {

    }

    @Override
    protected void permissionsKO(int coderq) {

    }
}
