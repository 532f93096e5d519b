/*
 * Shows the outbound-operations menu and routes the operator to the screen for the chosen
 * operation. onCreate reads the title and operator codes from the launching intent, and
 * ActivitySetting attaches a click listener to each of the five buttons. Each listener stores the
 * chosen operation's code and title in the shared fields and starts the next activity with those
 * values as extras. onResume checks the database setting from SettingsManager and, depending on
 * the WD-mode, EPAL and radio-frequency flags, changes which buttons and labels are visible.
 */
package it.htg.ribalta.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import it.htg.ribalta.R;
import it.htg.ribalta.manager.SettingsManager;
import it.htg.ribalta.utils.AppUtils;
import it.htg.ribalta.utils.Utils;

public class UscitaActivity extends BaseActivity {

    private static final String TAG = "UscitaActivity";

    /**
     * Starts null and is only handed to AppUtils.handleLostConnection when the database setting is
     * missing.
     */
    protected AlertDialog dialog = null;
    private TextView operatorcodetxt;
    /**
     * Not read from the launching intent; only the button listeners assign it, just before they
     * build their intents.
     */
    private String CODICE_OPERAZIONE;
    private String TITOLO_OPERAZIONE;
    private String OPERATOR_CODE;
    private String INT_OPERATOR_CODE;
    private Resources res;

    /**
     * These key strings are the same as the ones UscitaDateHubActivity declares and reads, so
     * values put here arrive under the names that screen expects.
     */
    public static final String CODICE_OPERAZIONE_EXTRA = "codiceoperazione";
    public static final String TITOLO_OPERAZIONE_EXTRA = "titoloperazione";
    public static final String OPERATOR_CODE_EXTRA = "operatorcode";
    public static final String INT_OPERATOR_CODE_EXTRA = "intoperatorcode";



    Button btnAssegnaConsegne, btnUscitaLinea, btnPalletMisto, btnSpuntaCarico, btnRettificaEpal;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uscita);

        // Abilita freccia indietro
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing extra yields null, and TextView.setText(null) shows empty text instead of
        // failing.
        TITOLO_OPERAZIONE = getIntent().getStringExtra(TITOLO_OPERAZIONE_EXTRA);
        OPERATOR_CODE = getIntent().getStringExtra(OPERATOR_CODE_EXTRA);
        INT_OPERATOR_CODE = getIntent().getStringExtra(INT_OPERATOR_CODE_EXTRA);

        TextView titoloperazione = findViewById(R.id.titoloperazione);
        titoloperazione.setText(TITOLO_OPERAZIONE);
        titoloperazione.setBackgroundColor(getResources().getColor(R.color.finestre_bg));

        operatorcodetxt = findViewById(R.id.code_operatore);
        operatorcodetxt.setText(OPERATOR_CODE);

        // Cached here so the click listeners and onResume can read string resources; onCreate
        // always runs before onResume, so res is set by the time onResume uses it.
        res = getResources();

        ActivitySetting();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called once from onCreate after the layout is set, because findViewById needs the inflated
     * layout. Every listener overwrites the shared code and title fields, so those fields keep the
     * last operation chosen, not the value from the launching intent.
     */
    public void ActivitySetting() {

        btnAssegnaConsegne = findViewById(R.id.assegna_consegne_btn);
        btnAssegnaConsegne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CODICE_OPERAZIONE = res.getString(R.string.codice_operazione_assegnazione_consegna);
                TITOLO_OPERAZIONE = res.getString(R.string.titolo_operazione_assegnazione_consegna);

                // Both delivery assignment and line exit go to UscitaDateHubActivity with all four
                // extras. That screen then uses the operation code to decide whether a hub code is
                // required.
                Intent intent = new Intent(UscitaActivity.this, UscitaDateHubActivity.class);
                intent.putExtra(CODICE_OPERAZIONE_EXTRA, CODICE_OPERAZIONE);
                intent.putExtra(TITOLO_OPERAZIONE_EXTRA, TITOLO_OPERAZIONE);
                intent.putExtra(OPERATOR_CODE_EXTRA, OPERATOR_CODE);
                intent.putExtra(INT_OPERATOR_CODE_EXTRA, INT_OPERATOR_CODE);
                startActivity(intent);
            }
        });

        btnUscitaLinea = findViewById(R.id.uscita_linea_btn);
        btnUscitaLinea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CODICE_OPERAZIONE = res.getString(R.string.codice_operazione_uscita_linea);
                TITOLO_OPERAZIONE = res.getString(R.string.titolo_operazione_uscita_linea);

                Intent intent = new Intent(UscitaActivity.this, UscitaDateHubActivity.class);
                intent.putExtra(CODICE_OPERAZIONE_EXTRA, CODICE_OPERAZIONE);
                intent.putExtra(TITOLO_OPERAZIONE_EXTRA, TITOLO_OPERAZIONE);
                intent.putExtra(OPERATOR_CODE_EXTRA, OPERATOR_CODE);
                intent.putExtra(INT_OPERATOR_CODE_EXTRA, INT_OPERATOR_CODE);
                startActivity(intent);
            }
        });

        btnPalletMisto = findViewById(R.id.pallet_misto_btn);
        btnPalletMisto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CODICE_OPERAZIONE = res.getString(R.string.codice_operazione_uscita_pmix);
                TITOLO_OPERAZIONE = res.getString(R.string.titolo_operazione_uscita_pmix);

                // Only the code and title are sent here, with no operator codes. finish() then
                // removes this menu from the back stack, unlike the other buttons, which leave it
                // open.
                Intent intent = new Intent(UscitaActivity.this, OperatorActivity.class);
                intent.putExtra(CODICE_OPERAZIONE_EXTRA, CODICE_OPERAZIONE);
                intent.putExtra(TITOLO_OPERAZIONE_EXTRA, TITOLO_OPERAZIONE);
                startActivity(intent);
                finish();
            }
        });

        btnSpuntaCarico = findViewById(R.id.spuntaCarico_btn);
        btnSpuntaCarico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The title and code come from different resource names. The operator code is
                // forwarded, but the internal operator code is not.
                TITOLO_OPERAZIONE = res.getString(R.string.titolo_operazione_spunta_carico);
                CODICE_OPERAZIONE = res.getString(R.string.codice_operazione_spunta_scarico);

                Intent intent = new Intent(UscitaActivity.this, OperatorActivity.class);
                intent.putExtra(TITOLO_OPERAZIONE_EXTRA, TITOLO_OPERAZIONE);
                intent.putExtra(CODICE_OPERAZIONE_EXTRA, CODICE_OPERAZIONE);
                intent.putExtra(OPERATOR_CODE_EXTRA, OPERATOR_CODE);
                startActivity(intent);
            }
        });
        btnRettificaEpal = findViewById(R.id.rettificaEpal_btn);
        btnRettificaEpal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TITOLO_OPERAZIONE = res.getString(R.string.titolo_operazione_rettifica_epal);

                Intent intent = new Intent(UscitaActivity.this, RettificaEpalActivity.class);

                intent.putExtra(TITOLO_OPERAZIONE_EXTRA, TITOLO_OPERAZIONE );
                // Sends false explicitly so RettificaEpalActivity starts in its non-anomaly mode
                // from this menu.
                intent.putExtra("is_anomalia", false);

                startActivity(intent);
            }
        });
    }

    /**
     * Runs on every return to the screen, so the visibility rules below are reapplied each time
     * the settings may have changed.
     */
    protected void onResume() {
        super.onResume();
        updateLogo();
        SettingsManager chkSet = SettingsManager.getInstance(getApplicationContext());

        String chkDb = null;
        // An exception leaves chkDb null, so a failed lookup and a missing value both go to the
        // lost-connection branch below.
        try {
            chkDb = chkSet.getDb();
        } catch (Exception e) {
            Utils.logError(getApplicationContext()," - UscitaActivity: metodo onResume Errore SettingsManager.getDb(): "+ e.getMessage());
        }

        if (chkDb == null) {

            // Handling is left to AppUtils, and the failure is also logged with the localized
            // lost-connection message.
            AppUtils.handleLostConnection(this, dialog, getApplicationContext());

            Utils.logError(getApplicationContext()," - UscitaActivity: metodo onResume Errore (chkDb == null: "+ res.getString(R.string.message_lost_connection));
    
        } else {

            // Logica in base al valore di chkwdmode
            if (chkSet.isChkwdmode()) {
                // Visibilità e testo per il modo "chkwdmode"
                setVisibility(btnPalletMisto, false);
                // In WD mode the mixed-pallet button is hidden and load check is shown; the
                // operator code label stays visible.
                setVisibility(btnSpuntaCarico, true);
            } else {
                // Visibilità e testo predefiniti
                setVisibility(operatorcodetxt, false);
                // Outside WD mode the operator code label is hidden and the delivery button takes
                // the delivery-assignment title. The EPAL correction button below is shown only
                // when both the EPAL flag and the radio-frequency flag are true.
                btnAssegnaConsegne.setText(res.getString(R.string.titolo_operazione_assegnazione_consegna));
            }

            // Verifica se rettificaEpal deve essere abilitato
            boolean isRettificaEpalEnabled = chkSet.getChkepal() && chkSet.isChkradiofreq();

            // Imposta la visibilità del pulsante
            setVisibility(btnRettificaEpal, isRettificaEpalEnabled);
        }

    }

    /**
     * This screen has no action for these inherited callbacks, so they are left empty.
     */
    @Override
    protected void onSpeReceived() {

    }

    @Override
    protected void onImageReceived() {
        // An image event only refreshes the image-check menu item through the inherited helper.
        updateImageCheckMenuVisibility();
    }

    @Override
    protected void permissionsOK(int coderq) {

    }

    @Override
    protected void permissionsKO(int coderq) {

    }
}
