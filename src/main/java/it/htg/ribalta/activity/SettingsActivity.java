/*
 * Shows and edits the device configuration held by SettingsManager. init binds the layout's
 * EditText and CheckBox widgets to fields, fills them from the manager's getters, and attaches one
 * shared SettingsWatcher to the text fields so that the save button is enabled or disabled as text
 * is typed. Pressing the button runs save. save copies the trimmed widget values into a new
 * SettingsData, parses the two port fields, checks that the required fields are filled, and only
 * then passes the data to SettingsManager.saveSettings. A dialog that cannot be cancelled reports
 * the outcome, and its OK button closes the activity. The action bar's up arrow closes the screen
 * without saving.
 */
package it.htg.ribalta.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import it.htg.ribalta.R;
import it.htg.ribalta.manager.SettingsManager;
import it.htg.ribalta.model.SettingsData;
import it.htg.ribalta.utils.DLog;
import it.htg.ribalta.utils.EncodingUtils;
import it.htg.ribalta.utils.Utils;

import java.util.function.BiConsumer;

/**
 * This class manage device's configuration (ftp, wtrategy, checklist etc.)
 */
public class SettingsActivity extends Activity {

    /**
     * Log tag passed to DLog when a port field cannot be parsed in save.
     */
    private final static String TAG = "SettingsActivity";

    /**
     * CheckBox fields are bound in init from the layout and read only in save through isChecked.
     * They are not watched, so toggling one never changes the save button's enabled state.
     */
    private CheckBox    settingsChkepal, settingsChkAutomezzo, settingsChkgate;
    private CheckBox    settingsChkopemag, settingsChkassimmcollo, settingsFtps, settingsChkspuntacar, settingsChkcfcarnolet, settingschkaddepalbrd;
    private CheckBox    settingsChkwdmode, settingsChkcert, settingsMenuenab, settingschkletident, settingschkwsspemnanl;
    private CheckBox    settingsChkcfletcollo, settingsChkattwsletcollo, settingsChkesistcollo;
    private CheckBox    settingsChkwsendcarico, settingsCHKUrlog, settingsChkope, settingsChkwsinsbrd, settingsChkwspmix, settingsChkgestdoc;
    private CheckBox settingsChkPostdate;
    /**
     * EditText fields are bound in init and read in save. Every one of them must be bound before
     * save runs, because save dereferences each without a null check.
     */
    private EditText    settingsTimeoutsock;
    private EditText    settingsDeviceAuthorized, settingsCliente, settingsTitoloapp;
    private EditText    settingsDb, settingsCdpalm;
    private EditText    settingsNumsede, settingsCdsede;
    private EditText    settingsFtpip, settingsFtplogin, settingsFtppwd ;
    private EditText    settingsFtpremotedir, settingsFtpremotent ;
    private EditText    settingsFtpmode, settingsFtpport ;
    private EditText    settingsWS, settingsWS2, settingsDbchkgte, settingsDbinspmix, settingsCmdchkgte, settingsCmdinspmix;
    private EditText settingsCmdrepa, settingsCmdcheckope;
    private EditText settingsCmdchkspe, settingsCmdchkopemag, settingsCmdelencospecolli, settingsCmdconfermacaricocollo, settingsCmdcfchiusuranopecar, settingscmdassimmcollo, settingscmdwscoltrcvrt, settingscmdwsaddepalbrd, settingscmdwsinsbrd, settingscmdwscoltrc;
    private EditText    settingscmdwsspemnanl, settingscmdwspmix;
    private EditText settingsFtpremotelog, settingsFtpiplog, settingsFtpusrlog, settingsFtppwdlog, settingsFtpportlog;
    private EditText settingsUrllog, settingsCmdcfrep;


    private CheckBox settingsChkerror;


    private CheckBox settingsChkfoto , settingsChkradiofreq;
    private CheckBox  settingschktrcvrt;

    /**
     * Save button. Its click runs save, and SettingsWatcher enables or disables it on each text
     * edit.
     */
    private Button settingsButton;
    private Resources res;


    /**
     * Lifecycle entry point. The layout must be inflated before init runs, because init resolves
     * every widget with findViewById against it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        //init action bar
        getActionBar().setDisplayHomeAsUpEnabled(true);
        res = getResources();
        init();
    }

    /**
     * The home (up) item finishes the activity straight away. Anything typed but not saved is
     * discarded. Any other item goes to the default Activity handling.
     */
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
     * Wires the screen in three stages: the header values and the save listener, then the widget
     * fields, then the stored values pushed into those widgets. Fields must be bound here before
     * any click can reach save, and the save listener is only registered in this method, so that
     * order holds.
     */
    private void init() {
        // set header
        ((TextView) findViewById(R.id.settingsDateValue)).setText(Utils.getTodayDate());
        ((TextView) findViewById(R.id.settingsImeiValue)).setText(Utils.getDeviceId(this));
        /** save data **/
        settingsButton = findViewById(R.id.settingsButton);
        // Logs through Utils.logError before each save attempt, so the click shows up even if save
        // then fails or is rejected.
        settingsButton.setOnClickListener(v -> {
           Utils.logError(getApplicationContext() , " - SettingsActivity: settingsButton onClick avant save - ");
            save();
        });

        // Shared manager instance, fetched with the application context rather than the activity.
        // The values shown below come from its getters, and save fetches the same instance again
        // to persist.
        SettingsManager settingsManager = SettingsManager.getInstance(getApplicationContext());

        // Initialize settings value
        SettingsWatcher settingsWatcher = new SettingsWatcher();

        // Finds the EditText by id, sets its stored value, and only then attaches the shared
        // watcher. Because setText runs before the listener exists, filling the form never
        // triggers the watcher, so the save button keeps its layout state on open. Swapping the
        // two steps would let an empty stored value disable the button before the user types
        // anything.
        BiConsumer<Integer, String> setValueToField = (field, value) -> {
            EditText editText = findViewById(field);
            editText.setText(value);
            editText.addTextChangedListener(settingsWatcher);
        };
        // Checkboxes only receive their stored boolean. No listener is attached, matching the
        // watcher's role of reacting to text only.
        BiConsumer<Integer, Boolean> setValueToCheckbox = (field, value) -> ((CheckBox) findViewById(field)).setChecked(value);

        // These lookups return the same view instances that the lambdas above find again by id.
        // Values set through the lambdas are therefore visible through these fields when save
        // reads them.
        settingsDeviceAuthorized = findViewById(R.id.settingsDeviceAuthorized);
        settingsCliente = findViewById(R.id.settingsCliente);

        settingsDb = findViewById(R.id.settingsDb);
        settingsCdpalm = findViewById(R.id.settingsCdpalm);

        settingsNumsede = findViewById(R.id.settingsNumsede);
        settingsCdsede = findViewById(R.id.settingsCdsede);

        settingsFtpport = findViewById(R.id.settingsFtpport);
        settingsFtpportlog = findViewById(R.id.settingsFtpportlog);
        settingsFtpip = findViewById(R.id.settingsFtpip);
        settingsFtplogin = findViewById(R.id.settingsFtplogin);
        settingsFtppwd = findViewById(R.id.settingsFtppwd);
        settingsFtpmode = findViewById(R.id.settingsFtpmode);

        settingsFtpremotedir = findViewById(R.id.settingsFtpremotedir);
        settingsFtpremotent = findViewById(R.id.settingsFtpremotent);

        settingsWS = findViewById(R.id.settingsWS);
        settingsWS2 = findViewById(R.id.settingsWS2);
        settingsTimeoutsock = findViewById(R.id.settingsTimeoutsock);
        settingsDbchkgte = findViewById(R.id.settingsDbChkGTE);
        settingsCmdchkgte = findViewById(R.id.settingsCMDChkGTE);
        settingsDbinspmix = findViewById(R.id.settingsDbInsPmix);
        settingsCmdinspmix = findViewById(R.id.settingsCMDINSPmix);
        settingsCmdrepa = findViewById(R.id.settingsCMDChkEpal);
        settingsCmdcfrep = findViewById(R.id.settingsCmdConfEpal);
        settingsCmdcheckope = findViewById(R.id.settingsCMDChkOpe);
        settingsCmdchkspe = findViewById(R.id.settingsCMDChkSpe);
        settingsCmdchkopemag = findViewById(R.id.settingsCMDChkopemag);
        settingsCmdelencospecolli = findViewById(R.id.settingsCmdelencospecolli);
        settingsCmdconfermacaricocollo = findViewById(R.id.settingsCmdconfermacaricocollo);
        settingsCmdcfchiusuranopecar = findViewById(R.id.settingsCmdcfchiusuranopecar);
        settingsTitoloapp  = findViewById(R.id.settingsTitoloapp);
        settingscmdassimmcollo = findViewById(R.id.settingscmdassimmcollo);
        settingscmdwscoltrcvrt = findViewById(R.id.settingscmdwscoltrcvrt);
        settingscmdwsaddepalbrd = findViewById(R.id.settingscmdwsaddepalbrd);
        settingscmdwsinsbrd= findViewById(R.id.settingscmdwsinsbrd);
        settingscmdwscoltrc= findViewById(R.id.settingscmdwscoltrc);

        settingscmdwsspemnanl= findViewById(R.id.settingscmdwsspemnanl);
        settingscmdwspmix= findViewById(R.id.settingscmdwspmix);


        settingsFtpremotelog = findViewById(R.id.settingsFtpremotelog);
        settingsFtpiplog = findViewById(R.id.settingsFtpiplog);
        settingsFtpusrlog = findViewById(R.id.settingsFtpusrlog);
        settingsFtppwdlog = findViewById(R.id.settingsFtppwdlog);
        settingsUrllog = findViewById(R.id.settingsUrllog);
        settingsChkerror = findViewById(R.id.settingsChkerror);

        settingsChkAutomezzo = findViewById(R.id.settingsChkAutomezzo);
        settingsChkcert = findViewById(R.id.settingsChkcert);
        settingsChkPostdate = findViewById(R.id. settingsChkPostdate);
        settingsMenuenab = findViewById(R.id.settingsMenuEnab);
        settingsChkgate = findViewById(R.id.settingsChkgate);
        settingsChkepal = findViewById(R.id.settingsChkepal);
        settingsChkopemag= findViewById(R.id.settingsChkopemag);
        settingsFtps= findViewById(R.id.settingsFtps);
        settingsChkspuntacar=findViewById(R.id.settingsChkspuntacar);
        settingsChkcfcarnolet=findViewById(R.id.settingsChkcfcarnolet);

        settingsChkfoto=findViewById(R.id.settingsFoto);
        settingsChkradiofreq=findViewById(R.id.settingsRadioFreq);
        settingschktrcvrt = findViewById(R.id.settingschktrcvrt);

        settingschkaddepalbrd = findViewById(R.id.settingschkaddepalbrd);
        settingschkletident = findViewById(R.id.settingschkletident);
        settingschkwsspemnanl = findViewById(R.id.settingschkwsspemnanl);
        settingsChkope = findViewById(R.id.settingschkope);
        settingsChkesistcollo = findViewById(R.id.settingschkesistcollo);
        settingsChkcfletcollo = findViewById(R.id.settingschkcfletcollo);
        settingsChkattwsletcollo = findViewById(R.id.settingschkattwsletcollo);
        settingsChkwsinsbrd = findViewById(R.id.settingschkwsinsbrd);
        settingsChkassimmcollo = findViewById(R.id.settingschkassimmcollo);
        settingsChkwsendcarico = findViewById(R.id.settingschkwsendcarico);
        settingsChkwdmode = findViewById(R.id.settingschkwdmode);
        settingsChkwspmix = findViewById(R.id.settingschkwspmix);
        settingsChkgestdoc = findViewById(R.id.settingschkgestdoc);
        settingsCHKUrlog = findViewById(R.id.settingschkurlLog);



        // Stile Settings DeviceAuthorized
        setValueToField.accept(R.id.settingsDeviceAuthorized, settingsManager.getDeviceauthorized());
        // Stile Settings cliente
        setValueToField.accept(R.id.settingsCliente, settingsManager.getCliente());

        // Stile Settings db
        setValueToField.accept(R.id.settingsDb, settingsManager.getDb());

        // Stile Settings cdpalm
        setValueToField.accept(R.id.settingsCdpalm, settingsManager.getCdpalm());

        // Stile Settings numsede
        setValueToField.accept(R.id.settingsNumsede, settingsManager.getNumsede());
        // Stile Settings cdsede
        setValueToField.accept(R.id.settingsCdsede, settingsManager.getCdsede());
        // Ports are stored as ints and shown as text; for example 21 is displayed as "21". save
        // reverses this with Integer.parseInt.
        setValueToField.accept(R.id.settingsFtpport, String.valueOf(settingsManager.getFtpport()));
        setValueToField.accept(R.id.settingsFtpportlog, String.valueOf(settingsManager.getFtpportlog()));
        // Stile Settings ftpip
        setValueToField.accept(R.id.settingsFtpip, settingsManager.getFtpip());

        // Stile Settings ftplogin
        setValueToField.accept(R.id.settingsFtplogin, settingsManager.getFtplogin());
        // Stile Settings ftppwd
        setValueToField.accept(R.id.settingsFtppwd, settingsManager.getFtppwd());
        // Stile Settings ftpmode
        setValueToField.accept(R.id.settingsFtpmode, settingsManager.getFtpmode());

        // Stile Settings ftpremotedir
        setValueToField.accept(R.id.settingsFtpremotedir, settingsManager.getFtpremotedir());

        // Stile Settings ftpremotent
        setValueToField.accept(R.id.settingsFtpremotent, settingsManager.getFtpremotent());

        // Stile Settings ws
        setValueToField.accept(R.id.settingsWS, settingsManager.getWs());
        // Stile Settings ws2
        setValueToField.accept(R.id.settingsWS2, settingsManager.getWs2());
        // The socket timeout is shown and stored as a string. It is never parsed here, and save
        // only requires it to be non-empty after trimming.
        setValueToField.accept(R.id.settingsTimeoutsock, settingsManager.getTimeoutsock());
        setValueToField.accept(R.id.settingsDbChkGTE, settingsManager.getDbchkgte());
        setValueToField.accept(R.id.settingsCMDChkGTE, settingsManager.getCmdchkgte());
        setValueToField.accept(R.id.settingsDbInsPmix, settingsManager.getDbinspmix());
        setValueToField.accept(R.id.settingsCMDINSPmix, settingsManager.getCmdinspmix());
        setValueToField.accept(R.id.settingsCMDChkEpal, settingsManager.getCmdrepa());
        setValueToField.accept(R.id.settingsCmdConfEpal, settingsManager.getCmdcfrep());
        setValueToField.accept(R.id.settingsCMDChkOpe, settingsManager.getCmdcheckope());
        setValueToField.accept(R.id.settingsCMDChkSpe, settingsManager.getCmdchkspe());
        setValueToField.accept(R.id.settingsCMDChkopemag, settingsManager.getCmdchkopemag());

        setValueToField.accept(R.id.settingsCmdelencospecolli, settingsManager.getCmdelencospecolli());
        setValueToField.accept(R.id.settingsCmdconfermacaricocollo, settingsManager.getCmdconfermacaricocollo());
        setValueToField.accept(R.id.settingsCmdcfchiusuranopecar, settingsManager.getCmdcfchiusuraopecar());
        setValueToField.accept(R.id.settingsTitoloapp, settingsManager.getTitoloapp());
        setValueToField.accept(R.id.settingscmdassimmcollo, settingsManager.getCmdassimmcollo());
        setValueToField.accept(R.id.settingscmdwscoltrcvrt, settingsManager.getCmdwscoltrcvrt());
        setValueToField.accept(R.id.settingscmdwsaddepalbrd, settingsManager.getCmdwsaddepalbrd());
        setValueToField.accept(R.id.settingscmdwsinsbrd, settingsManager.getCmdwsinsbrd());
        setValueToField.accept(R.id.settingscmdwscoltrc, settingsManager.getCmdwscoltrc());
        setValueToField.accept(R.id.settingscmdwsspemnanl, settingsManager.getCmdwsspemnanl());
        setValueToField.accept(R.id.settingscmdwspmix, settingsManager.getCmdwspmix());

        setValueToField.accept(R.id.settingsFtpremotelog, settingsManager.getFtpremotelog());
        setValueToField.accept(R.id.settingsFtpiplog, settingsManager.getFtpiplog());
        setValueToField.accept(R.id.settingsFtpusrlog, settingsManager.getFtpusrlog());
        setValueToField.accept(R.id.settingsFtppwdlog, settingsManager.getFtppwdlog());
        setValueToField.accept(R.id.settingsUrllog, settingsManager.getUrllog());

        // Each checkbox is set from a boolean getter. These calls have no side effect on the save
        // button.
        setValueToCheckbox.accept(R.id.settingsChkerror,settingsManager.getChkerror());

        setValueToCheckbox.accept(R.id.settingsChkAutomezzo,settingsManager.getChkAutomezzo());
        setValueToCheckbox.accept(R.id.settingsChkcert,settingsManager.getChkcert());
        setValueToCheckbox.accept(R.id.settingsChkPostdate,settingsManager.isChkpostdate());
        setValueToCheckbox.accept(R.id.settingsMenuEnab,settingsManager.getMenuenab());
        setValueToCheckbox.accept(R.id.settingsChkgate,settingsManager.getChkgate());
        setValueToCheckbox.accept(R.id.settingsChkepal,settingsManager.getChkepal());
        setValueToCheckbox.accept(R.id.settingsChkopemag,settingsManager.getChkopemag());
        setValueToCheckbox.accept(R.id.settingsFtps,settingsManager.getFtps());
        setValueToCheckbox.accept(R.id.settingsChkspuntacar,settingsManager.isChkspuntacar());
        setValueToCheckbox.accept(R.id.settingsChkcfcarnolet,settingsManager.isChkcfcarnolet());
        setValueToCheckbox.accept(R.id.settingsFoto,settingsManager.isChkfoto()); // foto
        setValueToCheckbox.accept(R.id.settingsRadioFreq,settingsManager.isChkradiofreq()); // frequenza
        setValueToCheckbox.accept(R.id.settingschktrcvrt,settingsManager.isChktrcvrt());
        setValueToCheckbox.accept(R.id.settingschkaddepalbrd,settingsManager.isChkaddepalbrd());
        setValueToCheckbox.accept(R.id.settingschkletident,settingsManager.isChkletident());
        setValueToCheckbox.accept(R.id.settingschkwsspemnanl,settingsManager.isChkwsspemnanl());
        setValueToCheckbox.accept(R.id.settingschkope,settingsManager.isChkope());
        setValueToCheckbox.accept(R.id.settingschkesistcollo,settingsManager.isChkesistcollo());
        setValueToCheckbox.accept(R.id.settingschkcfletcollo,settingsManager.isChkcfletcollo());
        setValueToCheckbox.accept(R.id.settingschkattwsletcollo, settingsManager.isChkattwsletcollo());
        setValueToCheckbox.accept(R.id.settingschkwsinsbrd,settingsManager.isChkwsinsbrd());
        setValueToCheckbox.accept(R.id.settingschkassimmcollo,settingsManager.isChkassimmcollo());
        setValueToCheckbox.accept(R.id.settingschkwsendcarico,settingsManager.isChkwsendcarico());
        setValueToCheckbox.accept(R.id.settingschkwdmode,settingsManager.isChkwdmode());
        setValueToCheckbox.accept(R.id.settingschkwspmix,settingsManager.isChkwspmix());
        setValueToCheckbox.accept(R.id.settingschkgestdoc,settingsManager.isChkgestdoc());
        setValueToCheckbox.accept(R.id.settingschkurlLog,settingsManager.isChkurllog());


    }


    /**
     * Gathers the form into a fresh SettingsData, validates it, and either persists it or only
     * reports an error. In both cases the result is shown in a dialog whose OK closes the
     * activity.
     */
    private void save() {

        // Récupérer les paramètres depuis l'interface utilisateur
        SettingsData settingsData = new SettingsData();
        // Every text value is trimmed before it is stored or checked. A field holding only spaces
        // becomes "" and, if it is a required field, fails the check below.
        settingsData.deviceauthorized = settingsDeviceAuthorized.getText().toString().trim();
        settingsData.db = settingsDb.getText().toString().trim();
        settingsData.cdpalm = settingsCdpalm.getText().toString().trim();
        settingsData.numsede = settingsNumsede.getText().toString().trim();
        settingsData.cdsede = settingsCdsede.getText().toString().trim();
        settingsData.ftpip = settingsFtpip.getText().toString().trim();
        settingsData.ftplogin = settingsFtplogin.getText().toString().trim();
        settingsData.ftpremotedir = settingsFtpremotedir.getText().toString().trim();
        settingsData.ftpremotent = settingsFtpremotent.getText().toString().trim();
        settingsData.ws = settingsWS.getText().toString().trim();
        settingsData.ws2 = settingsWS2.getText().toString().trim();
        settingsData.dbchkgte = settingsDbchkgte.getText().toString().trim();
        settingsData.cmdchkgte = settingsCmdchkgte.getText().toString().trim();
        settingsData.dbinspmix = settingsDbinspmix.getText().toString().trim();
        settingsData.cmdinspmix = settingsCmdinspmix.getText().toString().trim();
        settingsData.cmdchkope = settingsCmdcheckope.getText().toString().trim();
        settingsData.cmdchkspe = settingsCmdchkspe.getText().toString().trim();
        settingsData.cmdchkopemag = settingsCmdchkopemag.getText().toString().trim();
        settingsData.cmdrepa = settingsCmdrepa.getText().toString().trim();
        settingsData.cmdcfrep = settingsCmdcfrep.getText().toString().trim();
        settingsData.cmdelencospecolli = settingsCmdelencospecolli.getText().toString().trim();
        settingsData.cmdconfermacaricocollo = settingsCmdconfermacaricocollo.getText().toString().trim();
        settingsData.cmdcfchiusuraopecar = settingsCmdcfchiusuranopecar.getText().toString().trim();
        settingsData.cmdassimmcollo = settingscmdassimmcollo.getText().toString().trim();
        settingsData.cmdwscoltrcvrt = settingscmdwscoltrcvrt.getText().toString().trim();
        settingsData.cmdwsaddepalbrd = settingscmdwsaddepalbrd.getText().toString().trim();
        settingsData.cmdwsinsbrd = settingscmdwsinsbrd.getText().toString().trim();
        settingsData.cmdwscoltrc = settingscmdwscoltrc.getText().toString().trim();
        settingsData.cmdwsspemnanl = settingscmdwsspemnanl.getText().toString().trim();
        settingsData.cmdwspmix = settingscmdwspmix.getText().toString().trim();
        settingsData.titoloapp = settingsTitoloapp.getText().toString().trim();
        settingsData.ftpremotelog = settingsFtpremotelog.getText().toString().trim();
        settingsData.ftpiplog = settingsFtpiplog.getText().toString().trim();
        settingsData.ftpusrlog = settingsFtpusrlog.getText().toString().trim();
        settingsData.ftppwdlog = settingsFtppwdlog.getText().toString().trim();
        settingsData.timeoutsock = settingsTimeoutsock.getText().toString().trim();

        // Vérifier si la valeur est un entier valide
        try {
            // An empty, non-numeric or out-of-int-range value such as "abc" or "99999999999"
            // throws NumberFormatException and becomes 21. A value that parses but is not
            // positive, such as "0" or "-5", is kept and then rejected by the ftpport > 0 check.
            settingsData.ftpport = Integer.parseInt(settingsFtpport.getText().toString().trim());
        } catch (NumberFormatException e) {
            settingsData.ftpport = 21; // Valeur par défaut si la conversion échoue
            DLog.e(TAG, "Invalid FTP port, using default 21");
        }

        try {
            // Same parse-or-21 fallback as the main port. For example, an empty field yields 21
            // and a log line.
            settingsData.ftpportlog = Integer.parseInt(settingsFtpportlog.getText().toString().trim());
        } catch (NumberFormatException e) {
            settingsData.ftpportlog = 21; // Valeur par défaut si la conversion échoue
            DLog.e(TAG, "Invalid FTP port, using default 21");
        }

        // These four values go through EncodingUtils.safeDecode after trimming. The validation
        // below tests the decoded result, not the raw field text.
        settingsData.ftppwd = EncodingUtils.safeDecode(settingsFtppwd.getText().toString().trim());
        settingsData.ftpmode = EncodingUtils.safeDecode(settingsFtpmode.getText().toString().trim());
        settingsData.urllog = EncodingUtils.safeDecode(settingsUrllog.getText().toString().trim());
        settingsData.cliente = EncodingUtils.safeDecode(settingsCliente.getText().toString().trim());
        // Checkbox states are copied as they are. No checkbox takes part in validation.
        settingsData.chkerror = settingsChkerror.isChecked();
        settingsData.chkautomezzo = settingsChkAutomezzo.isChecked();
        settingsData.chkcert = settingsChkcert.isChecked();
        settingsData.chkpostdate = settingsChkPostdate.isChecked();
        settingsData.menuenab = settingsMenuenab.isChecked();
        settingsData.chkgate = settingsChkgate.isChecked();
        settingsData.chkepal = settingsChkepal.isChecked();
        settingsData.chkopemag = settingsChkopemag.isChecked();
        settingsData.chkspuntacar = settingsChkspuntacar.isChecked();
        settingsData.chkcfcarnolet = settingsChkcfcarnolet.isChecked();
        settingsData.ftps = settingsFtps.isChecked();
        settingsData.chkfoto = settingsChkfoto.isChecked();
        settingsData.chkradiofreq = settingsChkradiofreq.isChecked();
        settingsData.chktrcvrt = settingschktrcvrt.isChecked();
        settingsData.chkaddepalbrd = settingschkaddepalbrd.isChecked();
        settingsData.chkletident = settingschkletident.isChecked();
        settingsData.chkwsspemnanl = settingschkwsspemnanl.isChecked();
        settingsData.chkope = settingsChkope.isChecked();
        settingsData.chkesistcollo = settingsChkesistcollo.isChecked();
        settingsData.chkcfletcollo = settingsChkcfletcollo.isChecked();
        settingsData.chkattwsletcollo = settingsChkattwsletcollo.isChecked();
        settingsData.chkwsinsbrd = settingsChkwsinsbrd.isChecked();
        settingsData.chkassimmcollo = settingsChkassimmcollo.isChecked();
        settingsData.chkwsendcarico = settingsChkwsendcarico.isChecked();
        settingsData.chkwdmode = settingsChkwdmode.isChecked();
        settingsData.chkwspmix = settingsChkwspmix.isChecked();
        settingsData.chkgestdoc = settingsChkgestdoc.isChecked();
        // The last checkbox copied before validation. The validation chain that follows uses &&
        // and stops at the first failing condition, so isValid is true only when ftpport is
        // positive and every listed string is non-empty.
        settingsData.chkurllog = settingsCHKUrlog.isChecked();

        // Validation des champs
        boolean isValid = !settingsData.db.isEmpty() &&
                !settingsData.cdpalm.isEmpty() &&
                !settingsData.numsede.isEmpty() &&
                !settingsData.cdsede.isEmpty() &&
                settingsData.ftpport > 0 &&
                !settingsData.ftpip.isEmpty() &&
                !settingsData.ftplogin.isEmpty() &&
                !settingsData.ftppwd.isEmpty() &&
                !settingsData.ftpremotedir.isEmpty() &&
                !settingsData.ftpremotent.isEmpty() &&
                !settingsData.ftpmode.isEmpty() &&
                !settingsData.timeoutsock.isEmpty() &&
                !settingsData.ftpremotelog.isEmpty() &&
                !settingsData.ftpiplog.isEmpty() &&
                !settingsData.ftpusrlog.isEmpty() &&
                !settingsData.ftppwdlog.isEmpty() &&
                !settingsData.urllog.isEmpty() &&
                !settingsData.cliente.isEmpty();

        // One dialog builder serves both outcomes. Only the message differs between them.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.attention);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        // Not cancelable: back or an outside tap cannot dismiss it, so the neutral OK button is
        // the only way out.
        alertDialog.setCancelable(false);

        // Settings are written only when every required check passed. On failure nothing is
        // persisted, and the stored configuration stays as it was.
        if (isValid) {
            // Obtained again rather than kept from init. getInstance is called with the same
            // application context both times.
            SettingsManager settingsManager = SettingsManager.getInstance(getApplicationContext());
             settingsManager.saveSettings(settingsData);
            alertDialog.setMessage(R.string.settings_save_ok);
        } else {
            // Shown when any required field is empty or the FTP port is not positive. The message
            // does not say which field failed.
            alertDialog.setMessage(R.string.settings_error_fields_empty);
        }

        // Both branches end here, so OK always finishes the activity. After a rejected save, the
        // typed values are dropped with the screen.
        alertDialog.setNeutralButton(R.string.ok, (dialog, which) -> finish());
        // create builds the dialog from the builder's settings, and show displays it over the
        // form.
        alertDialog.create().show();
    }







    /**
     * One instance is shared by every EditText that init filled. It keeps no state of its own; its
     * only effect is the save button's enabled flag. The check covers only the field being edited.
     * For example, clearing the db field disables the button, and then typing in the FTP IP field
     * enables it again while db is still empty. That combination is caught by the validation in
     * save, not here.
     */
    private class SettingsWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Uses the full current text of the edited field, trimmed. Typing "   " counts as
            // empty and disables the button, while "a" enables it.
            if (s.toString().trim().isEmpty()) {
                //the edited field is empty then we can't click save
                settingsButton.setEnabled(false);
            } else {
                settingsButton.setEnabled(true);
            }
        }

        /**
         * Not needed. The decision is made in onTextChanged once the new text is known.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) { }

        /**
         * Left empty. Reacting here as well would repeat the same toggle after each edit.
         */
        @Override
        public void afterTextChanged(Editable s) { }
    }
}
