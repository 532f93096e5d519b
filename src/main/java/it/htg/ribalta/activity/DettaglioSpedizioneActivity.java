/*
 * Shows one shipment's details and its list of colli (package codes) taken from the launching
 * intent, and lets the operator force-confirm a single collo. The adapter reports a force action
 * through onForzaturaCollo, and a confirm dialog then runs gestisciForzatura. That method picks
 * either the BRD confirmation request or the package confirmation request; each goes to getWs
 * first and is rebuilt against getWs2 on any error. Both response handlers read only the first
 * parsed element and save a packages record. On OK they set the activity result and remove the
 * collo from colliSpedizione, the same list reference handed to the adapter, and the activity
 * finishes once that list is empty.
 */
package it.htg.ribalta.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import it.htg.ribalta.R;
import it.htg.ribalta.adapter.SpeColliRecyclerViewAdapter;
import it.htg.ribalta.manager.BordereauManager;
import it.htg.ribalta.manager.NetworkManager;
import it.htg.ribalta.manager.PackagesManager;
import it.htg.ribalta.manager.SettingsManager;
import it.htg.ribalta.model.ColloCo;
import it.htg.ribalta.model.ConfLetWSCOL;
import it.htg.ribalta.model.Packages;
import it.htg.ribalta.model.Spe;
import it.htg.ribalta.request.ConfLetWSCOLBRDRequest;
import it.htg.ribalta.request.PackagesRequest;
import it.htg.ribalta.response.ConfLetWSCOLResponse;
import it.htg.ribalta.response.PackagesResponse;
import it.htg.ribalta.utils.DLog;
import it.htg.ribalta.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the adapter's OnColloActionListener, so the adapter can send force requests for a row
 * back to this activity, which is passed to the adapter as the listener.
 */
public class DettaglioSpedizioneActivity extends BaseActivity implements SpeColliRecyclerViewAdapter.OnColloActionListener {

    /**
     * Header views filled once by populateUI and setPalletInfo. No other method in this class
     * writes to them.
     */
    TextView capLocprov, committente, shipmentDate, destinatario,
            indirizzo, numSpedID, titoloperazione, note, palletColliPeso, spe_con_gate,label_elenco_colli_spedizione;
    private RecyclerView colliListRecycler;

    /**
     * Intent extra keys. ElencoColli, SCOLLO and INTERNALCODESHIPMENT are also used as keys in the
     * result intent built after a successful confirmation.
     */
    public static final String ElencoColli = "ElencoColli";
    public static final String OPERATION_CODE = "operationcode";
    public static final String SERVIZI = "servizi";
    private Resources res;
    private static final String TAG = DettaglioSpedizioneActivity.class.getSimpleName();
    private DettaglioSpedizioneActivity dettaglioSpedizioneActivity;
    /**
     * Of these three fields, only stato_ is never read or written by the methods shown here.
     */
    private String ope_ = "", data = "", stato_ = "";
    public static final String TARGA_CODE = "targacode", DATA_ODIERNA = "dataOdierna", AUTISTA_CODE = "autistacode";
    private String targacode = "", dataOdierna = "", autistacode = "", servizicode = "", operatorCode = "", codiceOperazione = "";
    public static final String OPERATOR_CODE = "operatorcode";
    private Spe spe_item;
    public static final String INTERNALCODESHIPMENT = "internalcodeshipment";
    /**
     * Shipment colli codes read from the intent. removeCollo changes this list in place, the same
     * reference is given to the adapter, and the BRD success path puts it in the result intent.
     */
    private ArrayList<String> colliSpedizione = null;
    /**
     * Filled in onCreate with one ColloCo for each code in colliSpedizione, in the same order.
     */
    private ArrayList<ColloCo> listCollo = null;
    public static final String SPELIST = "SpeList";
    public static final String SCOLLO = "scollo";
    private ArrayList<Spe> spelist = null;
    private List<Spe> listaDuplicata = null;
    private ArrayList<Spe> elencoSpe;
    public SpeColliRecyclerViewAdapter speColliRecyclerViewAdapter = null;
    /**
     * Timestamp sent with a BRD forced read. gestisciForzatura sets it just before each request.
     */
    private String istante = "";
    private boolean trovato = false;
    /**
     * Passed as the last argument of every BRD request. Nothing in this class assigns it after
     * declaration.
     */
    private String brdCodeSpe = "";
    /**
     * Default measures sent with every forced confirmation on both paths: weight and dimensions
     * "0", and "1" identical colli. No method here changes them.
     */
    private String nuovoPeso = "0", nuovaLUN = "0", nuovaLAR = "0", nuovaALT = "0", nuovoANL = "0", nuovoColIdentici = "1";

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: readIntent must run before populateUI and the colli loop, because both
        // dereference spe_item and colliSpedizione. A missing extra makes them null and throws
        // there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dettagliospecolli);
        res = getResources();
        // Inizializza gli oggetti UI
        initViews();
        // prelevare i dati dall'intent...
        readIntent();
        populateUI();
        dettaglioSpedizioneActivity = this;
        listCollo = new ArrayList<ColloCo>();
        // Each code becomes one ColloCo, so listCollo has the same size and order as
        // colliSpedizione at creation time.
        for (String elem_colli : colliSpedizione) {
            listCollo.add(new ColloCo(elem_colli));
        }
        // The recycler is made visible and given an adapter even when the colli list is empty.
        // setupRecycler is the variant that hides it in that case.
        colliListRecycler.setVisibility(View.VISIBLE);
        colliListRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The activity is passed twice, as context and as the OnColloActionListener. The operator,
        // operation, driver, plate, service and date codes from the intent are handed through to
        // the adapter.
        speColliRecyclerViewAdapter = new SpeColliRecyclerViewAdapter(DettaglioSpedizioneActivity.this, colliSpedizione, spe_item, DettaglioSpedizioneActivity.this, spelist, operatorCode, codiceOperazione, autistacode, targacode, servizicode, dataOdierna);
        colliListRecycler.setHasFixedSize(true);
        colliListRecycler.setAdapter(speColliRecyclerViewAdapter);
    }

    /**
     * Inizializza i widget dell'interfaccia utente
     */
    private void initViews() {
        palletColliPeso = findViewById(R.id.palletColliPeso);
        colliListRecycler = findViewById(R.id.recyclerview_colli_List);
        titoloperazione = findViewById(R.id.titoloperazione);
        note = findViewById(R.id.note);
        numSpedID = findViewById(R.id.numSpedID);
        indirizzo = findViewById(R.id.indirizzo);
        capLocprov = findViewById(R.id.capLocprov);
        committente = findViewById(R.id.committente);
        label_elenco_colli_spedizione = findViewById(R.id.lista_colli_spedizione);
        shipmentDate = findViewById(R.id.shipmentDate);
        destinatario = findViewById(R.id.destinatario);
        spe_con_gate = findViewById(R.id.sede_con_gate);

        // The title text and background are fixed for this screen and do not depend on the
        // shipment.
        titoloperazione.setText(R.string.spe_colli_title);
        titoloperazione.setBackgroundColor(ContextCompat.getColor(this, R.color.finestre_bg));
    }

    /**
     * getStringExtra returns null for a missing key, which replaces the "" defaults. Later calls
     * such as codiceOperazione.equalsIgnoreCase, dataOdierna.equalsIgnoreCase and targacode.equals
     * need these extras to be present.
     */
    private void readIntent() {
        Intent intent = getIntent();
        spelist = intent.getParcelableArrayListExtra(SPELIST);
        spe_item = intent.getParcelableExtra(INTERNALCODESHIPMENT);
        colliSpedizione = intent.getStringArrayListExtra(ElencoColli);
        servizicode = intent.getStringExtra(SERVIZI);
        targacode = intent.getStringExtra(TARGA_CODE);
        dataOdierna = intent.getStringExtra(DATA_ODIERNA);
        autistacode = intent.getStringExtra(AUTISTA_CODE);
        operatorCode = intent.getStringExtra(OPERATOR_CODE);
        codiceOperazione = intent.getStringExtra(OPERATION_CODE);
    }

    /**
     * Shipment number and date are always set. The other fields go through setTextOrHide, which
     * receives null from formatAddress or formatIfNotEmpty when the source value is blank.
     */
    private void populateUI() {
        numSpedID.setText(spe_item.getSpeditionNumber());
        shipmentDate.setText(spe_item.getSpeditionDate());
        // The list label embeds the shipment number in the lista_colli_spedizione format string
        // and is drawn in DarkOrchid by informazione_T.
        informazione_T(String.format(res.getString(R.string.lista_colli_spedizione), spe_item.getSpeditionNumber()), R.color.DarkOrchid, label_elenco_colli_spedizione);
        setTextOrHide(committente, formatIfNotEmpty(R.string.committente_dettaglio_spe, spe_item.getSenderReference()));
        setTextOrHide(destinatario, spe_item.getCompanyName());
        setTextOrHide(indirizzo, formatAddress());
        setTextOrHide(note, spe_item.getNote());
        setTextOrHide(spe_con_gate, spe_item.getSpe_gate());
        setPalletInfo(spe_item);
    }

    /**
     * Only the street address is checked. When it is non-blank, zip code, place and district are
     * inserted as they are, even if empty. A null or whitespace-only address returns null and
     * skips the whole line.
     */
    private String formatAddress() {
        if (spe_item.getAddress() != null && !spe_item.getAddress().trim().isEmpty()) {
            return String.format(res.getString(R.string.address_indirizzo_cap_localita_pro),
                    spe_item.getAddress(),
                    spe_item.getZipCode(),
                    spe_item.getPlace(),
                    spe_item.getDistrict());
        }
        return null;
    }

    /**
     * Returns null for null or whitespace-only input. For example "  " gives null, while "ABC" is
     * formatted into the resource string. The trimmed check does not trim the value that gets
     * formatted.
     */
    private String formatIfNotEmpty(int resId, String value) {
        if (value != null && !value.trim().isEmpty()) {
            return String.format(res.getString(resId), value);
        }
        return null;
    }

    /**
     * Builds up to three labelled parts from the trimmed values and skips empty ones. For example
     * pallet "2", colli "" and peso "150" become the pallet and peso labels joined by two spaces.
     * When all three are empty the view is hidden.
     */
    private void setPalletInfo(Spe spedizione) {
        List<String> infoList = new ArrayList<>();
        String pallet = safeTrim(spedizione.getPallet());
        String colli = safeTrim(spedizione.getPackages());
        String peso = safeTrim(spedizione.getWeight());
        if (!pallet.isEmpty()) infoList.add(String.format(res.getString(R.string.label_pallet), pallet));
        if (!colli.isEmpty()) infoList.add(String.format(res.getString(R.string.label_colli), colli));
        if (!peso.isEmpty()) infoList.add(String.format(res.getString(R.string.label_peso), peso));
        if (infoList.isEmpty()) {
            palletColliPeso.setVisibility(View.GONE);
        } else {
            palletColliPeso.setVisibility(View.VISIBLE);
            palletColliPeso.setText(TextUtils.join("  ", infoList));
        }
    }

    /**
     * Caricamento della recyclerview utilizzando un Adapter.
     */
    private void setupRecycler() {
        // A null or empty list only hides the recycler and returns, so no adapter is created and
        // speColliRecyclerViewAdapter keeps its previous value.
        if (colliSpedizione == null || colliSpedizione.isEmpty()) {
            colliListRecycler.setVisibility(View.GONE);
            return;
        }
        colliListRecycler.setLayoutManager(new LinearLayoutManager(this));
        colliListRecycler.setHasFixedSize(true);
        speColliRecyclerViewAdapter = new SpeColliRecyclerViewAdapter(DettaglioSpedizioneActivity.this, colliSpedizione, spe_item, DettaglioSpedizioneActivity.this, spelist, operatorCode, codiceOperazione, autistacode, targacode, servizicode, dataOdierna);
        // Set the adapter
        colliListRecycler.setAdapter(speColliRecyclerViewAdapter);
    }

    // Aggiorna la lista dei colli
    public void updateColliList() {
        // Redraws every row from the current list. The null check covers calls made before an
        // adapter exists. It runs on resume and when the force dialog is cancelled.
        if (speColliRecyclerViewAdapter != null) {
            speColliRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * @param scollo viene passata la variabile scollo che viene rimossa dalla lista; se la lista si svuota l'activity viene chiusa
     **/
    public void removeCollo(String scollo) {
        // indexOf matches the first equal code, so with duplicate codes only the first entry is
        // removed for each call. notifyItemRemoved uses the same position so the adapter's rows
        // stay aligned with this list.
        if (colliSpedizione == null) return;
        int position = colliSpedizione.indexOf(scollo);
        if (position != -1) {
            colliSpedizione.remove(position);
            speColliRecyclerViewAdapter.notifyItemRemoved(position);
            // Finishing happens after the response handlers have called setResult, so removing the
            // last collo still delivers the result to the caller.
            if (colliSpedizione.isEmpty()) {
                finish();
            }
        }
    }

    /*---------------------------------------ACTIONBAR------------------------------------------------------*/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up/home arrow closes the screen without setting a result of its own. Any result set
        // by an earlier confirmation stays in effect.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Refreshes the logo and redraws the colli rows each time the screen returns to the
        // foreground.
        super.onResume();
        updateLogo();
        updateColliList();
    }

    /**
     * Empty implementation of a BaseActivity hook. This screen takes no action on permission
     * results.
     */
    @Override
    protected void permissionsOK(int permissionRequest) {
    }

    @Override
    protected void permissionsKO(int permissionRequest) {
    }

    /**
     * Empty BaseActivity hook. Image results are not used by this screen.
     */
    @Override
    protected void onImageReceived() {
    }

    @Override
    public void onForzaturaCollo(String scollo) {
        // Called by the adapter for one collo code. It shows a warning dialog naming the code.
        // Confirming runs gestisciForzatura, and cancelling only redraws the list so the row shows
        // its current state again.
        showMessagesDialogPopup(
                String.format(getString(R.string.forzatura_lettura_collo), scollo),
                R.color.colorWarning,
                true,
                getString(R.string.cancel),
                getString(R.string.ok),
                // Se conferma
                () -> gestisciForzatura(scollo),
                // Se annulla
                () -> updateColliList());
    }

    private void gestisciForzatura(String scollo) {
        // The BRD path is chosen only when the radio-frequency setting is on and the operation
        // code equals the delivery-assignment code, compared without case. Any other combination
        // uses the package path with status str_4.
        if (SettingsManager.getInstance(DettaglioSpedizioneActivity.this).isChkradiofreq() && codiceOperazione.equalsIgnoreCase((getString(R.string.codice_operazione_assegnazione_consegna)))) {
            // Compares the stored working date with the first eight characters of getColIst. On a
            // match the full getColIst value is sent. Otherwise dataOdierna itself is sent as the
            // instant.
            if (dataOdierna.equalsIgnoreCase((Utils.getColIst().substring(0, 8)))) {
                istante = Utils.getColIst();
            } else {
                istante = dataOdierna;
            }
            doConfLetWSCOLBRDRequest(operatorCode, istante, scollo, nuovaLUN, nuovaLAR, nuovaALT, nuovoPeso, codiceOperazione, autistacode, targacode, servizicode, brdCodeSpe);
        } else {
            doConfirmPackageRequest(scollo, res.getString(R.string.str_4), spe_item.getSpeditionId_univoco(), Utils.getDeviceId(getApplicationContext()), codiceOperazione, nuovoPeso, nuovaLUN, nuovaLAR, nuovaALT, nuovoANL, nuovoColIdentici, autistacode, operatorCode);
        }
    }

    /**
     * The targacode and servizicode parameters shadow the fields of the same name. The trailing
     * numbers mark each argument's position in the request.
     */
    private void doConfLetWSCOLBRDRequest(
            final String _codiceOperatore, // 0
            final String _istante, // 1
            final String _ssCollo, // 2
            final String _nuovaLUN, // 3
            final String _nuovaLAR, // 4
            final String _nuovaALT, // 5
            final String _nuovoPeso, // 6
            final String _codiceOperazione, // 7
            final String _autistaCode, // 8
            final String targacode,    // 9
            final String servizicode,  // 10
            final String _brdCodeSpe) { // 11
        Context c = getApplicationContext();
        // The first attempt always uses the primary address from getWs. Only the error listener
        // switches to getWs2.
        final String ws = SettingsManager.getInstance(getApplicationContext()).getWs();
        // An empty plate or service code is sent as the str_0 string instead of an empty value.
        // The retry on getWs2 applies the same substitution.
        final String targacodenew = targacode.equals("") ? res.getString(R.string.str_0) : targacode;
        final String servizicodenew = servizicode.equals("") ? res.getString(R.string.str_0) : servizicode;

        ConfLetWSCOLBRDRequest conflet2ValRequest = ConfLetWSCOLBRDRequest.buildRequest(c, ws, _codiceOperatore, _istante, _ssCollo, _nuovaLUN, _nuovaLAR, _nuovaALT, _nuovoPeso, _codiceOperazione, _autistaCode, targacodenew, servizicodenew, _brdCodeSpe,
                // Response success listener
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Success on the first address and on the retry both go through
                        // doConfLetWSCOLBRDResponse with the same collo code.
                        doConfLetWSCOLBRDResponse(response, _ssCollo);
                    }
                },
                // Response error listener
                new Response.ErrorListener() {
                    // Any error on the first address rebuilds the same request against getWs2. A
                    // success there takes the same path as a first-try success. A failure there is
                    // logged and opens the settings error dialog, and the collo stays in the list.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Esegui una seconda prova con il secondo URL
                        ConfLetWSCOLBRDRequest conflet2ValRequest2 = ConfLetWSCOLBRDRequest.buildRequest(getApplicationContext(),
                                // imposta l'indirizzo.
                                SettingsManager.getInstance(getApplicationContext()).getWs2(), _codiceOperatore, _istante, _ssCollo, _nuovaLUN, _nuovaLAR, _nuovaALT, _nuovoPeso, _codiceOperazione, _autistaCode, targacode.equals("") ? res.getString(R.string.str_0) : targacode, servizicode.equals("") ? res.getString(R.string.str_0) : servizicode, _brdCodeSpe,
                                // Response success listener
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        doConfLetWSCOLBRDResponse(response, _ssCollo);
                                    }
                                },
                                // Response error listener
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        DLog.e(TAG, "doConfLetWSCOLBRDRequest onErrorResponse error " + error);
                                        showSettingsErrorDialog(error);
                                    }
                                });
                        // Volley retry policy with the timeoutsock value in milliseconds, one
                        // retry and backoff 1.0. With "5000", the second address gets up to two
                        // attempts of 5000 ms each. A timeoutsock that is not an integer gives
                        // 30000.
                        conflet2ValRequest2.setRetryPolicy(new DefaultRetryPolicy(Utils.safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000), 1, 1.0f));
                        // The first address's error is logged only here, just before the retry
                        // request is queued.
                        DLog.e(TAG, "doConfLetWSCOLBRDRequest onErrorResponse error " + error);
                        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(conflet2ValRequest2, TAG);
                    }
                });
        // Same policy as the retry. With the default 30000 ms, a total failure can take two
        // attempts on the first address and two on the second before the error dialog opens.
        conflet2ValRequest.setRetryPolicy(new DefaultRetryPolicy(Utils.safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000), 1, 1.0f));
        // Any dialog still showing, such as the force confirmation, is dismissed before the
        // request is queued.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(conflet2ValRequest, TAG);
    }

    /*-------------------------GESTIONE Lato BRD---------------------------------*/
    private void doConfLetWSCOLBRDResponse(final String response, final String scollo) {
        // Hides the progress dialog first and parses the raw response. Only element 0 of the
        // parsed list is examined, and any later elements are ignored.
        hideProgressDialog();
        ConfLetWSCOLResponse confLetWSCOLResponse = new ConfLetWSCOLResponse(response);
        ArrayList<ConfLetWSCOL> confLetWSCOLList = confLetWSCOLResponse.getConfLetWSCOLList();
        // Ottiene il primo elemento della lista
        if (!confLetWSCOLList.isEmpty()) {
            ConfLetWSCOL confLetWSCOL = confLetWSCOLList.get(0); // Ottiene il primo elemento (indice 0)
            // On OK the collo is saved with status str_0 and both loaded flags set to str_true,
            // and the shipment is marked as read. The result is then set before the code is
            // removed from the list.
            if (confLetWSCOL.isOk()) {
                // salvare il codice scollo-ID-SPE-ID + letto nella tabella packages
                // savePackages(String scollo, String stato_del_collo, String id_spe, String device_id, String cmd, String scansito, String abbinamento_non_previsto, String tempo, String bol_assembra, String ok, String login, String spe_caricata, String collo_caricato_su_spe)
                PackagesManager.getInstance(getApplicationContext()).savePackages(scollo, res.getString(R.string.str_0), spe_item.getSpeditionId_univoco(), Utils.getDeviceId(getApplicationContext()), codiceOperazione, res.getString(R.string.str_true), res.getString(R.string.str_false), Utils.getTodayDateLog(), "0", "0", operatorCode, res.getString(R.string.str_true), res.getString(R.string.str_true));
                // Set the flag barcode_letto to true
                spe_item.setBarcode_letto(res.getString(R.string.str_true));
                Intent resultIntent = new Intent();
                resultIntent.putExtra(SCOLLO, scollo);
                resultIntent.putExtra(INTERNALCODESHIPMENT, spe_item);
                // Only the BRD path puts the colli list in the result. The package path in
                // doConfirmPackageResponse returns just the collo and the shipment.
                resultIntent.putStringArrayListExtra(ElencoColli, colliSpedizione);
                setResult(RESULT_OK, resultIntent);
                removeCollo(scollo);
            } else {
                // risposta KO dal server
                PackagesManager.getInstance(getApplicationContext()).savePackages(scollo, res.getString(R.string.str_0), spe_item.getSpeditionId_univoco(), Utils.getDeviceId(getApplicationContext()), codiceOperazione, res.getString(R.string.str_true), res.getString(R.string.str_false), Utils.getTodayDateLog(), "0", "0", operatorCode, res.getString(R.string.str_false), res.getString(R.string.str_true));
                Utils.logError(getApplicationContext(), " - SpeColliRecyclerViewAdapter: metodo ConfLetWSCOLResponse risposta KO - La show: " + SettingsManager.getInstance(getApplicationContext()).getCmdassimmcollo() + " - Collo: " + scollo + " - numeroSpe: " + spe_item.getSpeditionNumber() + " - rispomde: " + confLetWSCOL.getCollo_msgerr());
                // cancellare il log del collo
                PackagesManager.getInstance(getApplicationContext()).deleteCollo(scollo);
                showCustomToast(getApplicationContext(), String.format(res.getString(R.string.str_message_server), SettingsManager.getInstance(getApplicationContext()).getCmdassimmcollo(), Utils.getCurrentTimestamp(), scollo, confLetWSCOL.getCollo_msgerr()), res.getColor(R.color.colorAccent));
            }
        } else {
            // La risposta show è vuota
            showCustomToast(getApplicationContext(), String.format(res.getString(R.string.str_show_vuota), SettingsManager.getInstance(getApplicationContext()).getCmdassimmcollo()), res.getColor(R.color.colorAccent));
        }
    }

    /**
     * Empty BaseActivity hook. This screen does not react to shipment updates.
     */
    @Override
    protected void onSpeReceived() {
    }


    /*---------------------------------------SHOW Lato BRD------------------------------------------------------*/

    /**
     * Invia la conferma del collo; in caso di errore riprova con il secondo indirizzo.
     *
     * @param _codCollo:            codice del collo
     * @param _statocollo:          stato del collo
     * @param _id_spe:              valore di SpeditionId_univoco
     * @param _device_id:           Android ID (non inviato)
     * @param _tipo_lettura:        valore codiceOperazione
     * @param _nuovoPeso:           nuovoPeso
     * @param _nuovoLUN:            nuovoLUN
     * @param _nuovoLAR:            nuovoLAR
     * @param _nuovoALT:            nuovoALT
     * @param _nuovoANL:            nuovoANL
     * @param _nuovoColIdentici:    nuovoColIdentici
     * @param _login:               Operator
     * @param _autistaCode:         AutistaCode
     */
    public void doConfirmPackageRequest(final String _codCollo, final String _statocollo, final String _id_spe, final String _device_id, final String _tipo_lettura, final String _nuovoPeso, final String _nuovoLUN, final String _nuovoLAR, final String _nuovoALT, final String _nuovoANL, final String _nuovoColIdentici, final String _login, final String _autistaCode) {
        // Built against getWs first. Unlike the BRD path, it does not dismiss an open dialog and
        // does not log the first-address error before retrying on getWs2. _device_id is accepted
        // here but is not passed to buildRequest.
        final PackagesRequest p = PackagesRequest.buildRequest(getApplicationContext(), SettingsManager.getInstance(getApplicationContext()).getWs(), _codCollo, _statocollo, _id_spe, _tipo_lettura, _nuovoPeso, _nuovoLUN, _nuovoLAR, _nuovoALT, _nuovoANL, _nuovoColIdentici, _login, _autistaCode,
                // Response success listener
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Both address attempts hand the response to doConfirmPackageResponse with
                        // the collo code and shipment id captured from the parameters.
                        doConfirmPackageResponse(response, _codCollo, _id_spe);
                    }
                },
                // Response error listener
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Esegui una seconda prova con il secondo URL
                        final PackagesRequest p2 = PackagesRequest.buildRequest(getApplicationContext(), SettingsManager.getInstance(getApplicationContext()).getWs2(), _codCollo, _statocollo, _id_spe, _tipo_lettura, _nuovoPeso, _nuovoLUN, _nuovoLAR, _nuovoALT, _nuovoANL, _nuovoColIdentici, _login, _autistaCode,
                                // Response listener
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        doConfirmPackageResponse(response, _codCollo, _id_spe);
                                    }
                                },
                                // Response Error listener
                                new Response.ErrorListener() {
                                    // A failure on the second address opens the settings error
                                    // dialog. The collo stays in the list and no result is set.
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        showSettingsErrorDialog(error);
                                    }
                                });
                        p2.setRetryPolicy(new DefaultRetryPolicy(Utils.safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000), 1, 1.0f));
                        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(p2, TAG);
                    }
                });
        // Uses the same policy as the retry on p2, so the worst case is up to four timed-out
        // attempts across both addresses before showSettingsErrorDialog.
        p.setRetryPolicy(new DefaultRetryPolicy(Utils.safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000), 1, 1.0f));
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(p, TAG);
    }

    private void doConfirmPackageResponse(final String response, final String _codCollo, final String _id_spe) {
        // Only the first parsed Packages element decides the outcome. An empty list is handled by
        // the else branch at the end of this method.
        hideProgressDialog();
        PackagesResponse packagesResponse = new PackagesResponse(response);
        ArrayList<Packages> packagesList = packagesResponse.getPackagesList();
        // Ottiene il primo packages nella lista
        if (!packagesList.isEmpty()) {
            Packages packagesItem = packagesList.get(0); // Ottiene il primo elemento (indice 0)
            // On OK the collo is saved with status str_4 and the loaded flags set to str_true, and
            // the shipment is marked as read.
            if (packagesItem.isOk()) {
                Utils.logError(getApplicationContext(), " - SpeColliRecyclerViewAdapter: metodo doConfirmPackageResponse risposta OK - Collo: " + _codCollo + " - numeroSpe: " + _id_spe);
                // savePackages(String scollo, String stato_del_collo, String id_spe, String device_id, String cmd,   String scansito, String abbinamento_non_previsto, String tempo,   String bol_assembra, String ok, String login, String spe_caricata, String collo_caricato_su_spe)
                PackagesManager.getInstance(getApplicationContext()).savePackages(_codCollo, res.getString(R.string.str_4), spe_item.getSpeditionId_univoco(), Utils.getDeviceId(getApplicationContext()), codiceOperazione, res.getString(R.string.str_true), res.getString(R.string.str_false), Utils.getTodayDateLog(), "0", "0", operatorCode, res.getString(R.string.str_true), res.getString(R.string.str_true));
                // Set the flag barcode_letto to true
                spe_item.setBarcode_letto(res.getString(R.string.str_true));
                // Imposta il flag indicando successo
                BordereauManager.getInstance().setSpeOK(true);
                // The result carries the collo code and the updated shipment. It is set before
                // removeCollo, so it is still delivered if that removal finishes the activity.
                Intent resultIntent = new Intent();
                resultIntent.putExtra(SCOLLO, _codCollo);
                resultIntent.putExtra(INTERNALCODESHIPMENT, spe_item);
                setResult(RESULT_OK, resultIntent);
                removeCollo(_codCollo);
            } else {
                // On KO the server's code is logged and the record is saved with the ok field set
                // to str_false, then deleted by code. The toast shows the server code and
                // description, and the collo stays listed.
                Utils.logError(getApplicationContext(), " - SpeColliRecyclerViewAdapter: metodo doConfirmPackageResponse risposta KO - La show: " + SettingsManager.getInstance(getApplicationContext()).getCmdconfermacaricocollo() + " - Collo: " + _codCollo + " - numeroSpe: " + _id_spe + " - risponde: " + packagesItem.getCode());
                PackagesManager.getInstance(getApplicationContext()).savePackages(_codCollo, res.getString(R.string.str_4), spe_item.getSpeditionId_univoco(), Utils.getDeviceId(getApplicationContext()), codiceOperazione, res.getString(R.string.str_true), res.getString(R.string.str_false), Utils.getTodayDateLog(), "0", "0", operatorCode, res.getString(R.string.str_false), res.getString(R.string.str_true));
                // cancellare il log del collo
                PackagesManager.getInstance(getApplicationContext()).deleteCollo(_codCollo);
                showCustomToast(getApplicationContext(), String.format(res.getString(R.string.str_message_server), SettingsManager.getInstance(getApplicationContext()).getCmdconfermacaricocollo(), Utils.getCurrentTimestamp(), packagesItem.getCode(), packagesItem.getDescription()), res.getColor(R.color.colorAccent));
            }
        } else {
            // risposta dal server vuota...
            showCustomToast(getApplicationContext(), String.format(res.getString(R.string.str_show_vuota), SettingsManager.getInstance(getApplicationContext()).getCmdconfermacaricocollo()), res.getColor(R.color.colorAccent));
            // Unlike the BRD path, an empty response here is also logged and deleteCollo is called
            // for the code, while the collo still stays in the list.
            Utils.logError(getApplicationContext(), " - SpeColliRecyclerViewAdapter: metodo doConfirmPackageResponse risposta - " + String.format(res.getString(R.string.str_show_vuota), SettingsManager.getInstance(getApplicationContext()).getCmdconfermacaricocollo()));
            PackagesManager.getInstance(getApplicationContext()).deleteCollo(_codCollo);
        }
    }
}
