/*
 * Drives a package-reading screen where the operator scans or types package codes for the
 * operation named by the intent's operation code. Settings decide whether each code is first
 * checked by a web service (gate, pallet, shipment or bordereau checks) or recorded at once.
 * Accepted reads pass through scanCollo, which saves them in PackagesManager, adds a RigaCollo to
 * listaColli and updates the counters; outside WS mode it also rewrites the output text file, and
 * in WS mode it stores and sends a conferma lettura. Every request goes through Volley to the
 * primary host and, after an error, once to the secondary host. Sending or leaving moves text and
 * photo files and lets FtpSessionBuffer upload them before the screen finishes.
 */
package it.htg.ribalta.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import it.htg.ribalta.Config;
import it.htg.ribalta.Constants;
import it.htg.ribalta.R;
import it.htg.ribalta.adapter.PhotoAdapter;
import it.htg.ribalta.adapter.UscitaColliRecyclerViewAdapter;
import it.htg.ribalta.manager.BordereauManager;
import it.htg.ribalta.manager.ConfermaLetturaManager;
import it.htg.ribalta.manager.FtpSessionBuffer;
import it.htg.ribalta.manager.NetworkManager;
import it.htg.ribalta.manager.PackagesManager;
import it.htg.ribalta.manager.SettingsManager;
import it.htg.ribalta.model.ChkEnd;
import it.htg.ribalta.model.ChkGte;
import it.htg.ribalta.model.ChkPmix;
import it.htg.ribalta.model.ChkSpe;
import it.htg.ribalta.model.ConfLetWSCOL;
import it.htg.ribalta.model.ConfermaLettura;
import it.htg.ribalta.model.InsBRD;
import it.htg.ribalta.model.InsPmix;
import it.htg.ribalta.model.PlmBrdEpal;
import it.htg.ribalta.model.RigaCollo;
import it.htg.ribalta.model.Spe;
import it.htg.ribalta.model.WsColTrcVrt;
import it.htg.ribalta.request.ChkGteRequest;
import it.htg.ribalta.request.ChkPmixRequest;
import it.htg.ribalta.request.ChkSpeRequest;
import it.htg.ribalta.request.ConfLetWSCOLBRDRequest;
import it.htg.ribalta.request.ConfermaLetturaRequest;
import it.htg.ribalta.request.ConfirmEndRequest;
import it.htg.ribalta.request.InsPmixRequest;
import it.htg.ribalta.request.PlmBrdEpalRequest;
import it.htg.ribalta.request.SpeRequest;
import it.htg.ribalta.request.WsColTrcVrtRequest;
import it.htg.ribalta.response.ChkEndResponse;
import it.htg.ribalta.response.ChkGteResponse;
import it.htg.ribalta.response.ChkPmixResponse;
import it.htg.ribalta.response.ChkSpeResponse;
import it.htg.ribalta.response.ConfLetWSCOLResponse;
import it.htg.ribalta.response.ConfermaLetturaResponse;
import it.htg.ribalta.response.InsPmixResponse;
import it.htg.ribalta.response.PlmBrdEpalResponse;
import it.htg.ribalta.response.SpeResponse;
import it.htg.ribalta.response.WsColTrcVrtResponse;
import it.htg.ribalta.utils.BeepUtil;
import it.htg.ribalta.utils.CameraUtils;
import it.htg.ribalta.utils.DLog;
import it.htg.ribalta.utils.EncodingUtils;
import it.htg.ribalta.utils.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Activity Lettura Colli
 */

public class LetturaColliActivity extends BaseActivity implements UscitaColliRecyclerViewAdapter.IUscitaColliRecycler {
    /**
     * Intent extra keys read in onCreate. The operation code and driver code extras must be
     * present: the driver code is upper-cased and the operation code is compared with
     * equalsIgnoreCase, both without a null check.
     */
    public static final String DATA_ODIERNA_EXTRA = "dataodierna";
    public static final String CODICE_OPERAZIONE_EXTRA = "codiceoperazione";
    public static final String TITOLO_OPERAZIONE_EXTRA = "titoloperazione";
    public static final String TITOLO_OPERAZIONE_EXTRA_MASTER = "titoloperazione_master";
    public static final String PALLET_MISTO_EXTRA = "palletmisto";
    public static final String AUTISTA_CODE = "autistacode";
    public static final String OPEMAG_ID = "opemagid";
    public static final String BRDCODE_ID = "brdcodeid";
    public static final String CODICE_TARGA_EXTRA = "codicetarga";
    public static final String CODICE_HUB_EXTRA = "codicehub";
    public static final String CODICE_COLLO_EXTRA = "rigacollo";
    public static final String OPERATOR_CODE = "OperatorCode";
    /**
     * setTextOrHide hides any value that contains this pattern instead of showing it.
     */
    private static final String MASK = "* * * * *";
    private static final String TAG = LetturaColliActivity.class.getSimpleName();
    private static final String URI = "Uri";
    private static final int CAPTURE_IMAGE_REQUEST_CODE = 10;
    /**
     * Output text file created in onCreate in the files folder. Outside WS mode, scriviFile
     * rewrites it with all of listaColli after each scan and after each anomaly result, and its
     * URI is then added to fileTxtUriList.
     */
    public File fileToSend = null;
    protected AlertDialog dialog = null;
    FloatingActionButton fab;
    private AlertDialog.Builder builder;
    private RecyclerView uscitaColliListRecycler;
    private ImageView htgLogo;
    private View pmixContainer;
    private View datiContainer;
    private View photoContainer;
    private View labelgatepmixContainer;
    private EditText leggiCollo;
    private EditText pmixCode;
    private EditText segnaCollo;
    private EditText epalItem;
    private TextView titoloperazione;
    private TextView labelfab;
    private TextView leggiNrSped;
    private TextView risp_message_server;
    private TextView leggiGate;
    private TextView label_leggiCollo;
    private Button saveButton;
    private TextView numeroBrdItem;
    private TextView info;
    private TextView collo_letto;
    private TextView committente;
    private TextView destinatario;
    private TextView destinazione;
    private TextView sede_con_gate;
    private TextView note;
    private TextView txtTotalePesoColli;
    private TextView txtNumColli;
    private TextView txtColliDaLeggereSpe;
    private TextView txtPesoColloSingolo;
    private TextView numeroColliLettiBrd;
    private View row_singolo;
    private View row_totali;
    private View progressOverlay;
    private Button photoButton;
    private Button closeButton;
    private Button annullaButton;
    private Button anomalieButton;
    private Button resetButton;
    private Button inviaButton;
    private Button confermaVirtualeInteraSpedButton;
    private Button btnAddEpal;
    private View segnacolloContainer;
    /**
     * Passed unchanged as the result argument of every conferma lettura save and request made in
     * this class.
     */
    private String result = "";
    private String sHubCode = "";
    private String OPEMAG_ID_ = "";
    private String dataodierna = "";
    private String CODICE_TARGA = "";
    /**
     * Fixed at "0" and passed to doSpeRequest as its kmIniziali argument.
     */
    private String km_iniziali = "0";
    private String operatorCode = "";
    private String autistaCode = "";
    private String sLetColIst = "";
    /**
     * Weight of the package being handled, as text. It is set from a CHKSPE or WSCOL reply and
     * saved with the package record. After an OK WSCOL reply it goes back to "0", so a later save
     * does not reuse it.
     */
    private String pesoCollo = "0";
    /**
     * Virtual weight from the last OK virtual confirmation. Every later package save carries it,
     * and a KO confirmation keeps the previous value.
     */
    private String pesoVirtualeLetto = "0";
    /**
     * Correction values sent with each conferma lettura from scanCollo and elaboraLettura;
     * pulisciAnl restores these defaults after an OK reply. The anomaly result in onActivityResult
     * sends its own values instead of these fields.
     */
    private String nuovoPeso = "0";
    private String nuovaLUN = "0";
    private String nuovaLAR = "0";
    private String nuovaALT = "0";
    private String nuovaANL = "0";
    private String nuovoColIdentici = "1";
    private String sPalletMisto = "";
    /**
     * Last code read by keyboard or scanner outside the gate step. createImageFile also prefers it
     * as the package part of a photo name.
     */
    private String sColloLetto = "";
    /**
     * Package mark read on the gate step. After an OK pallet insert, this mark, not the package,
     * is what goes to gestisciCheckEsistenzaCollo.
     */
    private String sSegnaCollo;
    private String colliIdentici = "";
    /**
     * Operation code from the intent. Every flow choice compares it with string resources, so it
     * must be set before any listener runs.
     */
    private String CODICE_OPERAZIONE = "";
    private String sCollo;
    /**
     * Name prefix that createImageFile made for the latest photo. When the ritiro fattori photo
     * result returns, it is added to photoNamesList together with currentPhotoPath.
     */
    private String photoFile = null;
    /**
     * Reads accepted in this screen. It starts from the stored "PrefColloIndex" value, is raised
     * by virtual confirmations, and is lowered by rejected confirmations.
     */
    private int index;
    /**
     * Photos taken for the current package; scanCollo resets it to 0 and photo deletion lowers it.
     */
    private int indexF;
    private String message = "";
    private String istante;
    /**
     * Sum of the packages read at call time over the shipments of the last OK SPE reply, as text.
     * The exit confirmation shows it with totaliDaleggereSpe.
     */
    private String totaliLetti = "";
    /**
     * Packages read for the current shipment, as reported by the last OK WSCOL reply. The virtual
     * confirmation prompt uses it for assegnazione consegna, and a virtual confirmation reply
     * resets it to "0".
     */
    private String totaliLettiSpe = "0";
    /**
     * Packages to read, as text: for one shipment after CHKSPE or WSCOL, or summed over the list
     * after SPE. doWsColTrcVrtResponse parses it with Integer.parseInt, so it must hold digits
     * there, and then resets it to "0".
     */
    private String totaliDaleggereSpe = "0";
    /**
     * Shipment code sent by the virtual confirmation: the internal code from CHKSPE or the
     * shipment number from WSCOL. A virtual confirmation reply clears it, so a second confirmation
     * needs a new read first.
     */
    private String sNrSped = "";
    private String idSpeFromCollo = "";
    /**
     * Pallet code accepted in the uscita pmix flow. It is written into each RigaCollo and sent
     * with conferma lettura.
     */
    private String palletMistoCode = "";
    /**
     * Internal shipment code from the last OK CHKSPE reply. Each CHKSPE reply clears it first, so
     * a KO reply leaves packages recorded with an empty shipment code. It also keys the
     * per-shipment counts read from PackagesManager.
     */
    private String numeroInternoSpe = "";
    /**
     * Internal bordereau number. It stays "0" unless the BRDCODE_ID parcel was passed, and every
     * conferma lettura and WSCOL request sends it.
     */
    private String numeroInternobrd = "0";
    private String TITOLO_OPERAZIONE = "";
    private String TITOLO_OPERAZIONE_MASTER = "";
    private String fileUri;
    /**
     * Pallet codes accepted in this screen, used as a set: the value is always true. A pallet
     * leaves it only when CHKPMIX reports it already read, so it can then be scanned again.
     */
    Map<String, Boolean> tabellaPMIX = new HashMap<String, Boolean>();
    private PhotoAdapter adapter;
    private InsBRD insBRD;
    private ArrayList<Spe> speList;
    private LetturaColliActivity letturaColliActivity;
    private ArrayList<Spe> speList2 = null;
    /**
     * Package marks already checked through CHKGTE in this screen. A repeated mark goes straight
     * to scanCollo. A failed pallet insert removes the mark, and cleanup empties the list.
     */
    private ArrayList colFieldWS = new ArrayList();
    private Spe _speItem;
    private ArrayList<String> photoUriList = new ArrayList<>();
    private ArrayList<String> photoNamesList = new ArrayList<>();
    private ArrayList<String> fileTxtUriList;
    private ArrayList<String> fileUriList;
    private List<String> colliSpedizione = null;
    private List<String> listaColli1 = new ArrayList<>();
    /**
     * Accepted reads keyed by package code, in scan order. isColloLetto looks up its keys to spot
     * duplicates, scriviFile writes its rows in this order, and a refused conferma lettura removes
     * the entry.
     */
    private LinkedHashMap<String, RigaCollo> listaColli = null;
    private int dataLength = 0;
    /**
     * Read count shown for the current shipment. It is recomputed from PackagesManager after each
     * read or refusal, set to the total package count after WSCOL, and set to index after a
     * virtual confirmation.
     */
    private long totColliLettispe = 0;
    private double totalPesiLetti = 0;
    /**
     * Local read count for numeroInternoSpe after the last OK CHKSPE. The virtual confirmation
     * adds totaliDaleggereSpe minus this value to index.
     */
    private long totColliLettispe_ = 0;
    /**
     * Azioni sulla Lettura Colli
     */
    public UscitaColliRecyclerViewAdapter uscitaColliRecyclerViewAdapter = null;
    private Resources res;
    /**
     * Codes the server did not recognise, repeats included. The field is final, and the bottom
     * sheet's adapter and its clear button work on this same instance.
     */
    private final List<String> colliNonRiconosciuti = new ArrayList<>();
    /**
     * Request codes for startActivityForResult: one for the shipment detail screen, one for the
     * anomaly screen. onActivityResult tells the results apart by them.
     */
    private static final int LETTURACOLLI_ACTIVITY_ID = 4;
    private static final int OPERATOR_ACTIVITY_F_ID = 5;
    /**
     * Path reported by the camera callback. It keeps the last reported path until another photo
     * reports one.
     */
    private String currentPhotoPath;
    private static final int ANOMALIE_CREATION_ACTIVITY_ID = 10;
    /**
     * Last code accepted by gestisciCheckEsistenzaCollo. Only that method updates it, so the same
     * code sent there twice in a row is dropped the second time, whatever happened to the first.
     */
    private String lastBarcodeProcessed = "";
    private boolean flag = false;
    private boolean isDone = false;
    /**
     * Set when a read is stored for confirmation and cleared when any conferma lettura reply
     * arrives.
     */
    private boolean isRead = false;
    /**
     * Set when a package mark repeats on the gate step; cleared when the pallet insert fails and
     * by cleanup.
     */
    private boolean trovato = false;
    private boolean fotoFatta = false;
    /**
     * Gate returned by CHKGTE for the current mark. It is sent with the pallet insert and cleared
     * by scanCollo after each new read.
     */
    private String sgatePmix;
    private boolean serviceBound = false;

    /**
     * Inizializzazione Activity
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lettura_colli);

        // Resources are fetched first because the header choice and every flow check below compare
        // CODICE_OPERAZIONE with string resources.
        res = getResources();
        htgLogo = findViewById(R.id.htgLogo);
        pmixContainer = findViewById(R.id.pmixContainer);
        datiContainer = findViewById(R.id.datiContainer);
        photoContainer = findViewById(R.id.photoContainer);
        segnaCollo = findViewById(R.id.segnaCollo);
        row_totali = findViewById(R.id.row_totali);
        row_singolo = findViewById(R.id.row_singolo);
        progressOverlay = findViewById(R.id.progressOverlay);
        segnacolloContainer = findViewById(R.id.segnacolloContainer);
        risp_message_server = findViewById(R.id.messageQuery);
        // Opens the reading session held by BordereauManager; showSuccessDialog and onBackPressed
        // end it.
        BordereauManager.getInstance().startLetturaColliSession();

        uscitaColliListRecycler = findViewById(R.id.recyclerview_bordereauSpuntaColliList);
        letturaColliActivity = LetturaColliActivity.this;
        speList2 = BordereauManager.getInstance().getSpeList();
        // Starts from the bordereau list already held by BordereauManager, reduced by
        // getSingleSpeditionNumberList. doSpeResponse replaces speList when the server list
        // arrives, and gotoSpeDetails passes whichever list is current.
        speList = BordereauManager.getInstance().getSingleSpeditionNumberList(BordereauManager.getInstance().getSpeList());

        pmixContainer.setBackgroundColor(getResources().getColor(R.color.PaleGreen));
        datiContainer.setBackgroundColor(getResources().getColor(R.color.SaddleBrown));
        leggiCollo = findViewById(R.id.leggiCollo);
        txtNumColli = findViewById(R.id.txtnumeroColli);
        numeroColliLettiBrd = findViewById(R.id.numeroColliLettiBrd);
        txtTotalePesoColli = findViewById(R.id.txtTotalePesoColli);
        leggiGate = findViewById(R.id.labelgatepmix);
        txtColliDaLeggereSpe = findViewById(R.id.txtColliDaLeggere);
        label_leggiCollo = findViewById(R.id.label_leggiCollo);
        titoloperazione = findViewById(R.id.titoloperazione);
        labelfab = findViewById(R.id.labelfab);
        final TextView code_operatore_operazione = findViewById(R.id.code_operatore_operazione);
        leggiGate.setBackgroundColor(getResources().getColor(R.color.PaleGreen));
        pmixCode = findViewById(R.id.pmixCode);
        note = findViewById(R.id.note);
        txtPesoColloSingolo = findViewById(R.id.txtPesoColloSingolo);
        collo_letto = findViewById(R.id.collo_letto);
        leggiNrSped = findViewById(R.id.nrSpedizione);
        committente = findViewById(R.id.committente);
        destinatario = findViewById(R.id.destinatario);
        destinazione = findViewById(R.id.destinazione);
        sede_con_gate = findViewById(R.id.sede_con_gate);
        operatorCode = getIntent().getStringExtra(OPERATOR_CODE);
        dataodierna = getIntent().getStringExtra(DATA_ODIERNA_EXTRA);
        // The driver code is upper-cased here, so every later comparison, request and RigaCollo
        // uses the upper-case form.
        autistaCode = getIntent().getStringExtra(AUTISTA_CODE).toUpperCase();
        CODICE_OPERAZIONE = getIntent().getStringExtra(CODICE_OPERAZIONE_EXTRA);
        TITOLO_OPERAZIONE = getIntent().getStringExtra(TITOLO_OPERAZIONE_EXTRA);
        TITOLO_OPERAZIONE_MASTER = getIntent().getStringExtra(TITOLO_OPERAZIONE_EXTRA_MASTER);

        // getValueOrDefault gives missing opemag and plate extras the str_0 resource and a missing
        // hub an empty string, so the requests and header formats below receive a value.
        OPEMAG_ID_ = Utils.getValueOrDefault(getIntent().getStringExtra(OPEMAG_ID), res.getString(R.string.str_0));
        insBRD = getIntent().getParcelableExtra(BRDCODE_ID);
        // Without the bordereau parcel, numeroInternobrd keeps "0". The EPAL dialog and the
        // WS-mode header still read insBRD, so those paths need the parcel.
        if (insBRD != null) {
            numeroInternobrd = insBRD.getBrdCodeIntBrd();
        }
        CODICE_TARGA = Utils.getValueOrDefault(getIntent().getStringExtra(CODICE_TARGA_EXTRA), res.getString(R.string.str_0));
        sHubCode = Utils.getValueOrDefault(getIntent().getStringExtra(CODICE_HUB_EXTRA), "");

        // CODICE_OPERAZIONE RETIRO FATTORIO
        if (CODICE_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.codice_operazione_rettiro_fattori))) {
            titoloperazione.setText(String.format(res.getString(R.string.lettura_colli), TITOLO_OPERAZIONE_MASTER));
            code_operatore_operazione.setText(String.format(res.getString(R.string.operatoreOperazioneGate), autistaCode, TITOLO_OPERAZIONE));
            // CODICE_OPERAZIONE ASSEGNAZIONE CONSEGNA WMODE
        } else if (CODICE_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.codice_operazione_assegnazione_consegna)) && SettingsManager.getInstance().isChkwdmode() == true) {
            titoloperazione.setText(String.format(res.getString(R.string.lettura_colli), TITOLO_OPERAZIONE));
            // insBRD must be non-null here: it is dereferenced without the null check used above.
            code_operatore_operazione.setText(String.format(getString(R.string.operatoreAutistanumBrd), operatorCode, autistaCode, insBRD.getBrdCodeId()));
            // CODICE_OPERAZIONE ASSEGNAZIONE CONSEGNA
        } else if (CODICE_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.codice_operazione_assegnazione_consegna)) && SettingsManager.getInstance().isChkwdmode() == false) {
            titoloperazione.setText(String.format(res.getString(R.string.lettura_colli), TITOLO_OPERAZIONE));
            if (SettingsManager.getInstance().getChkAutomezzo()) {
                code_operatore_operazione.setText(String.format(res.getString(R.string.operatoreOperazioneGate), autistaCode, CODICE_TARGA));
            } else {
                code_operatore_operazione.setText(String.format(res.getString(R.string.operatore), autistaCode));
            }

            // CODICE_OPERAZIONE USCITA LINEA
        } else if (CODICE_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.codice_operazione_uscita_linea))) {
            titoloperazione.setText(String.format(res.getString(R.string.lettura_colli), TITOLO_OPERAZIONE));
            if (SettingsManager.getInstance().getChkAutomezzo() == false) {
                code_operatore_operazione.setText(String.format(res.getString(R.string.operatoreOperazioneGate), autistaCode, sHubCode));
            } else {
                code_operatore_operazione.setText(String.format(res.getString(R.string.operatoreOperazioneGateTarga), autistaCode, sHubCode, CODICE_TARGA));
            }
            // CODICE_OPERAZIONE ALTRO
        } else {
            titoloperazione.setText(String.format(res.getString(R.string.lettura_colli), TITOLO_OPERAZIONE));
            code_operatore_operazione.setText(String.format(getString(R.string.operatore), autistaCode));
        }


        titoloperazione.setBackgroundColor(getResources().getColor(R.color.finestre_bg));
        // Initial pallet value from the intent; validate overwrites it with the pallet field text.
        sPalletMisto = getIntent().getStringExtra(PALLET_MISTO_EXTRA);
        listaColli = new LinkedHashMap<>();



        // Genera il file
        fileToSend = createFile(Utils.getFileName(Constants.FILE_PREFIX), Utils.getFilesFolder(this, Constants.FILE_FOLDER).getAbsolutePath());

        // Same preferences file that the ritiro fattori photo path writes indexF into.
        final SharedPreferences preferences = getSharedPreferences(Constants.PREF_RIBALTA, Context.MODE_PRIVATE);

        //Flusso per Gate attivo
        if (SettingsManager.getInstance(getApplicationContext()).getChkgate() && CODICE_OPERAZIONE.equals(res.getString(R.string.codice_operazione_entrata_linea))) {
            label_leggiCollo.setText(R.string.label_textview_gate);
            leggiCollo.setHint(R.string.label_hint_gate);
            viewNoVisiblelbledt();
        }
        index = preferences.getInt(Constants.PREF_COLLO_INDEX, 0);
        indexF = preferences.getInt(Constants.PREF_PHOTO_INDEXF, 0);

        // The totals row stays hidden while nothing is counted; scanCollo shows it on the first
        // read.
        if (index <= 0) {
            row_totali.setVisibility(View.GONE);
        }


        // The adapter is built on photoUriList and photoNamesList. The photo result in
        // onActivityResult adds to both lists and calls notifyDataSetChanged.
        adapter = new PhotoAdapter(letturaColliActivity, photoUriList, photoNamesList);
        final ListView photoList = findViewById(R.id.photoList);

        // Tapping the error counter opens the list of unrecognised codes.
        findViewById(R.id.numeroErrori).setOnClickListener(v -> showErroriBottomSheet());

        photoList.setAdapter(adapter);
        photoList.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Opens the viewer with the tapped photo's URI under the "Uri" key.
                        String photoUri = photoUriList.get(position);
                        Intent intent = new Intent(getApplicationContext(), ViewFotoActivity.class);
                        intent.putExtra(URI, photoUri);
                        startActivity(intent);
                    }
                });

        photoList.setOnItemLongClickListener(
                new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                        // The delete callback lowers indexF, the photo counter; the packages read
                        // stay counted.
                        showDeleteDialog(photoUriList.get(position),
                                photoUriList,
                                photoNamesList,
                                adapter,
                                () -> indexF--);

                        return true;
                    }
                });



        btnAddEpal = findViewById(R.id.btnAddEpal);



        //icona Fotocamera
        photoButton = findViewById(R.id.photoScanButton);
        // Camera button. In ritiro fattori the camera is also started automatically after each
        // written read.
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCaptureImage();
            }
        });
        //Icona Tacca Spunta
        inviaButton = findViewById(R.id.sendButton);
        // Send button. For the hand-off operations it moves the text and photo files and uploads
        // them through showSuccessDialog. These operations are inventario, uscita linea, ritiro
        // fattori, uscita pmix, entrata linea with the libera or entrata title, and assegnazione
        // consegna without WS mode. For assegnazione consegna in WS mode it asks the server for
        // the shipments still to read instead.
        inviaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Controllo OPERATION_CODE
                if (CODICE_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.codice_operazione_inventario)) ||
                        CODICE_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.codice_operazione_uscita_linea)) ||
                        CODICE_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.codice_operazione_rettiro_fattori)) ||
                        CODICE_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.codice_operazione_uscita_pmix)) ||
                        (CODICE_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.codice_operazione_entrata_linea)) && (TITOLO_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.titolo_operazione_entrata_libera)) || TITOLO_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.titolo_operazione_entrata)))) ||
                        (CODICE_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.codice_operazione_assegnazione_consegna)) && !SettingsManager.getInstance(getApplicationContext()).isChkwdmode())) {

                    //Muovere i File Txt
                    moveFilesTxt();
                    //Muovere i File delle Foto
                    moveFiles();

                    Utils.logError(getApplicationContext()," - LetturaColliActivity: inviaButton metodo onClick Operatore: " + autistaCode +
                            " - CODICE_OPERAZIONE: " + CODICE_OPERAZIONE +
                            " - CODICE_TARGA: " + CODICE_TARGA);

                    showSuccessDialog();
                } else if (SettingsManager.getInstance(getApplicationContext()).isChkwdmode()) {
                    if (SettingsManager.getInstance(getApplicationContext()).isChkwdmode() && CODICE_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.codice_operazione_assegnazione_consegna))) {
                        closeKeyboard();
                        message = "";

                        // The virtual confirmation and EPAL controls are hidden while the shipment
                        // list loads; doSpeResponse then swaps send for close.
                        confermaVirtualeInteraSpedButton.setVisibility(View.GONE);
                        fab.setVisibility(View.GONE);
                        labelfab.setVisibility(View.GONE);
                        doSpeRequest(autistaCode, CODICE_TARGA, km_iniziali, CODICE_OPERAZIONE);
                    }
                }

            }
        });


        // Looked up after inviaButton's listener, which hides this button. That listener reads the
        // field only on a click, when onCreate has already finished.
        confermaVirtualeInteraSpedButton = findViewById(R.id.confermaVituarleInteraSpedButton);


        //Icona Chiudi
        closeButton = findViewById(R.id.chuisuraButton);
        // Close covers fewer cases than send. Only inventario, uscita linea and entrata linea with
        // the libera title upload. Assegnazione consegna in WS mode with chkwsinsbrd asks the
        // driver to confirm that all packages were read. Any other case does nothing.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CODICE_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.codice_operazione_inventario)) ||
                        CODICE_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.codice_operazione_uscita_linea)) ||
                        (CODICE_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.codice_operazione_entrata_linea)) &&
                                TITOLO_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.titolo_operazione_entrata_libera)))
                ) {
                    //Muovere i File Txt
                    moveFilesTxt();
                    //Muovere i File delle Foto
                    moveFiles();

                    Utils.logError(getApplicationContext()," - LetturaColliActivity: closeButton metodo onClick Operatore: " + autistaCode +
                            " - CODICE_OPERAZIONE: " + CODICE_OPERAZIONE);
                    showSuccessDialog();

                } else if (SettingsManager.getInstance().isChkwdmode() && SettingsManager.getInstance().isChkwsinsbrd() && CODICE_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.codice_operazione_assegnazione_consegna))) {
                    closeKeyboard();
                    //Check Per confermare che l'autista ha letto Tutti i Colli

                    showConfirmletturaOKDialog();
                }
            }
        });


        // Offers to confirm the rest of the current shipment as read. CHKSPE or WSCOL replies show
        // the button when packages remain.
        confermaVirtualeInteraSpedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                showConfirmletturaLetturaVirtuaOKDialog();
            }
        });

        // The add-EPAL button and the floating button open the same dialog.
        btnAddEpal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createEpalPopupDialog();
            }
        });

        fab = findViewById(R.id.fab);
        // Aggiunta EPAL
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createEpalPopupDialog();
            }
        });


        // Disabilita pulsante invio
        inviaButton.setEnabled(false);

        TextWatcher fieldValidatorTextWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };

        segnaCollo.addTextChangedListener(fieldValidatorTextWatcher);
        leggiCollo.addTextChangedListener(fieldValidatorTextWatcher);
        pmixCode.addTextChangedListener(fieldValidatorTextWatcher);


        // Keyboard entry on the package-mark field, acting only on the gate flow. A mark for which
        // findSpeCheckbarcodeLetto is false goes to CHKGTE, and a known mark goes straight to
        // scanCollo. The keyboard closes after any NEXT action that has text.
        segnaCollo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the NEXT action with text is handled; every action, handled or not, then
                // falls through to validate.
                if (segnaCollo.getText().length() > 0 && actionId == EditorInfo.IME_ACTION_NEXT) {

                    //Flusso per Gate attivo
                    if (SettingsManager.getInstance(getApplicationContext()).getChkgate() && CODICE_OPERAZIONE.equals(res.getString(R.string.codice_operazione_entrata_linea))) {
                        sSegnaCollo = segnaCollo.getText().toString().trim();

                        if (PackagesManager.getInstance(getApplicationContext()).findSpeCheckbarcodeLetto(sSegnaCollo) == false) {
                            doChkGteRequest(sSegnaCollo);

                        } else {
                            scanCollo(sSegnaCollo);
                        }
                    }


                    closeKeyboard();
                }

                validate();
                // Returning false leaves the action unconsumed, so the default IME handling still
                // runs.
                return false;
            }
        });


        // Keyboard entry of a pallet code for uscita pmix. A code must start with '2': "2001"
        // passes and "1001" does not. A new code is recorded, and unlocks the package field, only
        // if validate passes. A code already in tabellaPMIX is passed over with no message.
        pmixCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (pmixCode.getText().length() > 0 && actionId == EditorInfo.IME_ACTION_NEXT) {
                    palletMistoCode = pmixCode.getText().toString().trim();
                    if (pmixCode.getText().charAt(0) == '2') {
                        if (!tabellaPMIX.containsKey(palletMistoCode)) {
                            if (validate()) {
                                tabellaPMIX.put(palletMistoCode, true);
                                clear_risp(risp_message_server);
                                beep();
                                viewVisiblelbledt();
                                pmixCode.setEnabled(false);
                                leggiCollo.setEnabled(true);
                                leggiCollo.requestFocus();
                            } else {
                                alarmAlert(String.format(res.getString(R.string.confirm_error_pmix_letto), pmixCode.getText().toString()));
                                datiContainer.setVisibility(View.GONE);
                                resetButton.setVisibility(View.VISIBLE);
                                informazione(String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), palletMistoCode, SettingsManager.getInstance(getApplicationContext()).getDb(), res.getString(R.string.confirm_error_pmix_inserito)), R.color.colorAccent, risp_message_server);
                            }
                        }
                    } else {
                        // A wrong prefix locks the package field and selects the pallet text for
                        // retyping; the reset button clears it through pulisci.
                        leggiCollo.setEnabled(false);
                        alarmAlert(String.format(res.getString(R.string.confirm_error_pmix_letto), pmixCode.getText().toString()));
                        informazione(String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), palletMistoCode, SettingsManager.getInstance(getApplicationContext()).getDb(), res.getString(R.string.confirm_error_pmix_letto)), R.color.colorAccent, risp_message_server);
                        resetButton.setVisibility(View.VISIBLE);
                        pmixCode.selectAll();
                        pmixCode.requestFocus();
                    }
                    closeKeyboard();
                }
                pmixCode.requestFocus();
                return false;
            }
        });


        // Keyboard entry of a package code, handled on DONE only. The gate flow sends the typed
        // package with the mark and gate to doInsPmixRequest. Assegnazione consegna in WS mode
        // with chkwsinsbrd goes through controlloColli; every other case goes through
        // gestisciCheckEsistenzaCollo. The typed text is used untrimmed, while the scanner path
        // trims it.
        leggiCollo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (leggiCollo.getText().length() > 0 && actionId == EditorInfo.IME_ACTION_DONE) {

                    if (SettingsManager.getInstance(getApplicationContext()).getChkgate() && CODICE_OPERAZIONE.equals(res.getString(R.string.codice_operazione_entrata_linea))) {
                        sCollo = leggiCollo.getText().toString();
                        doInsPmixRequest(sSegnaCollo, sCollo, sgatePmix);
                    } else {

                        // sColloLetto also becomes the package part of the name of the next photo.
                        sColloLetto = sCollo = leggiCollo.getText().toString();


                        if (SettingsManager.getInstance(getApplicationContext()).isChkwdmode() && SettingsManager.getInstance(getApplicationContext()).isChkwsinsbrd() && CODICE_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.codice_operazione_assegnazione_consegna))) {
                            confermaVirtualeInteraSpedButton.setVisibility(View.GONE);
                            controlloColli(sCollo);
                        } else {
                            gestisciCheckEsistenzaCollo(sColloLetto);
                        }
                    }
                    closeKeyboard();
                }
                return false;
            }
        });

        // Looked up after the editor listeners that show this button. Those listeners run only on
        // input, after onCreate has set the field.
        resetButton = findViewById(R.id.resetButton);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pulisci();
            }
        });

    }

    /**
     * Opens nothing when the list is empty. Clear empties the shared list and hides the counter,
     * so the next unrecognised code is counted from 1 again.
     */
    private void showErroriBottomSheet() {
        if (colliNonRiconosciuti.isEmpty()) return;

        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.bottomsheet_errori_colli, null);
        dialog.setContentView(sheetView);

        ListView list = sheetView.findViewById(R.id.listErrori);
        Button btnClear = sheetView.findViewById(R.id.btnClear);
        Button btnClose = sheetView.findViewById(R.id.btnClose);


        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, colliNonRiconosciuti);
        list.setAdapter(adapter);

        btnClose.setOnClickListener(v -> dialog.dismiss());

        btnClear.setOnClickListener(v -> {
            colliNonRiconosciuti.clear();
            findViewById(R.id.numeroErrori).setVisibility(View.GONE);
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Repeats are kept, so a code refused twice adds two entries. After codes A, B, A the label
     * shows the count 3.
     */
    private void addColloNonRiconosciuto(String codice) {
        colliNonRiconosciuti.add(codice);
        TextView errorMessage = findViewById(R.id.numeroErrori);
        errorMessage.setVisibility(View.VISIBLE);
        errorMessage.setText(String.format(res.getString(R.string.n_colli_non_riconosciusti), colliNonRiconosciuti.size()));
    }


    //Metodo privato che permette la visibilita delle Etichette e Edittext
    private void viewVisiblelbledt() {
        //Visualizzione
        leggiGate.setVisibility(View.VISIBLE);
        label_leggiCollo.setVisibility(View.VISIBLE);
        leggiCollo.setVisibility(View.VISIBLE);

    }

    //Metodo privato che nasconde le Etichette e Edittext
    private void viewNoVisiblelbledt() {
        // Clearing and hiding the gate and package fields returns the gate flow to its first step,
        // with focus on the package-mark field.
        segnaCollo.setText("");
        leggiGate.setText("");
        leggiCollo.setText("");
        label_leggiCollo.setText("");
        //Azzerare le Text
        leggiGate.setVisibility(View.GONE);
        label_leggiCollo.setVisibility(View.GONE);
        leggiCollo.setVisibility(View.GONE);
        segnaCollo.requestFocus();
    }

    /**
     * Builds a new EPAL dialog each time and stores it in the dialog field. The
     * virtual-confirmation replies and the secondary-host SPE reply dismiss that field if it is
     * showing. Save sends the typed count for the bordereau's internal number without closing the
     * dialog; empty input only shows a snackbar. insBRD must be set.
     */
    private void createEpalPopupDialog() {

        builder = new AlertDialog.Builder(this);

        View view = getLayoutInflater().inflate(R.layout.popup_epal, null);

        epalItem = view.findViewById(R.id.epal);
        numeroBrdItem = view.findViewById(R.id.txtnumeroBrd);
        numeroBrdItem.setText(String.format(res.getString(R.string.messaggio_mod_epal), insBRD.getBrdCodeId()));
        numeroBrdItem.setBackgroundColor(Color.MAGENTA);
        epalItem.setText("");

        epalItem.selectAll();

        saveButton = view.findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!epalItem.getText().toString().isEmpty()) {
                    doPlmBrdEpalRequest(insBRD.getBrdCodeIntBrd(), epalItem.getText().toString(), CODICE_OPERAZIONE);

                } else {
                    Snackbar.make(v, res.getString(R.string.messaggio_empty_epal), Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        builder.setView(view);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Sends the EPAL count to the primary web service. Any Volley error rebuilds the same request
     * for the secondary host with the same timeout; only when that fails too does the settings
     * error dialog appear. Both hosts share one response handler.
     */
    private void doPlmBrdEpalRequest(final String numeroInternobrd, final String numero_epal, final String codice_operatore) {


        PlmBrdEpalRequest plmBrdEpalRequest = PlmBrdEpalRequest.buildRequest(this, SettingsManager.getInstance(getApplicationContext()).getWs(), numeroInternobrd, numero_epal, codice_operatore, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgressDialog();
                doPlmBrdEpalResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                PlmBrdEpalRequest plmBrdEpalRequest2 = PlmBrdEpalRequest.buildRequest(getApplicationContext(), SettingsManager.getInstance(getApplicationContext()).getWs2(), numeroInternobrd, numero_epal, codice_operatore, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideProgressDialog();
                        doPlmBrdEpalResponse(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DLog.e(TAG, "doPlmBrdEpalRequest onErrorResponse error " + error);
                        showSettingsErrorDialog(error);
                    }
                });
                plmBrdEpalRequest2.setRetryPolicy(new DefaultRetryPolicy(Utils.safeParseInt(
                        SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                DLog.e(TAG, "doPlmBrdEpalRequest onErrorResponse error " + error);
                NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(plmBrdEpalRequest2, TAG);
            }
        });

        // The timeout setting is in milliseconds; one that is not an integer string gives 30000.
        // With Volley's default of one retry and backoff 1, a 5000 ms setting waits 5000 ms, then
        // 10000 ms on the retry. That is up to 15 s per host and about 30 s before the settings
        // error appears.
        plmBrdEpalRequest.setRetryPolicy(new DefaultRetryPolicy(Utils.safeParseInt(
                SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Any progress dialog already open is hidden first, so only one shows; the response
        // handler hides the new one.
        hideProgressDialog();
        showStandardProgressDialog(getString(R.string.login_loading));
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(plmBrdEpalRequest, TAG);
    }

    /**
     * Only the first parsed entry counts. An OK reply is only logged. A KO reply also shows the
     * server code in a warning toast. An empty list names the configured EPAL command in both the
     * toast and the log.
     */
    private void doPlmBrdEpalResponse(String responseBody) {
        closeKeyboard();
        PlmBrdEpalResponse plmBrdEpalResponse = new PlmBrdEpalResponse(responseBody);
        hideProgressDialog();
        ArrayList<PlmBrdEpal> plmBrdEpalList = plmBrdEpalResponse.getPlmBrdEpalList();
        if (plmBrdEpalList.isEmpty() == false) {
            PlmBrdEpal plmBrdEpal = plmBrdEpalList.get(0);
            if (plmBrdEpal.isOk() == true) {
                Utils.logError(getApplicationContext()," - LetturaColliActivity:metodo doPlmBrdEpalResponse risposta OK - " + plmBrdEpal.getCode());
            } else {
                Utils.logError(getApplicationContext()," - LetturaColliActivity: metodo doPlmBrdEpalResponse risposta KO - " + plmBrdEpal.getCode());
                Utils.showCustomToast(this, plmBrdEpal.getCode(), res.getColor(R.color.colorWarning));
            }
        } else {
            Utils.logError(getApplicationContext(), String.format(res.getString(R.string.str_empty_show),  SettingsManager.getInstance(this).getCmdwsaddepalbrd()));
            Utils.showCustomToast(this, String.format(res.getString(R.string.str_empty_show),  SettingsManager.getInstance(this).getCmdwsaddepalbrd()), res.getColor(R.color.colorWarning));
        }
    }

    /**
     * The remaining count uses the server's read count for assegnazione consegna and the local
     * count otherwise. For example, 10 to read with 4 read shows 6. A negative result shows 0, and
     * unparsable text counts as 0. OK runs doWsColTrcVrtRequest for sNrSped.
     */
    private void showConfirmletturaLetturaVirtuaOKDialog() {
        String message = getString(R.string.message_collo_ancora_da_leggere,
                Math.max(0L, safeParseLong(totaliDaleggereSpe) - (isAssegnazioneConsegna() ? safeParseLong(totaliLettiSpe) : totColliLettispe)));
        showMessagesDialogPopup(message, R.color.colorWarning, true,
                getString(R.string.cancel), getString(R.string.ok),
                () -> doWsColTrcVrtRequest(sNrSped, CODICE_OPERAZIONE, autistaCode),
                null);
    }

    /**
     * Case-insensitive, like the other operation checks in this class.
     */
    private boolean isAssegnazioneConsegna() {
        return CODICE_OPERAZIONE.equalsIgnoreCase(getString(R.string.codice_operazione_assegnazione_consegna));
    }

    /**
     * Any failure, null included, gives 0: "" and "12a" both return 0, while "15" returns 15.
     */
    private long safeParseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Asks the server to mark the rest of shipment numerospe as read for this operation and
     * driver. Before handling a reply, each host's listener dismisses the dialog field if it is
     * showing. The same timeout and secondary-host fallback as the other requests apply.
     */
    private void doWsColTrcVrtRequest(final String numerospe, final String codice_operazione, final String operatorcode) {

        WsColTrcVrtRequest wsColTrcVrtRequest = WsColTrcVrtRequest.buildRequest(this, SettingsManager.getInstance(getApplicationContext()).getWs(), numerospe, codice_operazione, operatorcode, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                doWsColTrcVrtResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                WsColTrcVrtRequest wsColTrcVrtRequest2 = WsColTrcVrtRequest.buildRequest(getApplicationContext(), SettingsManager.getInstance(getApplicationContext()).getWs2(), numerospe, codice_operazione, operatorcode, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        doWsColTrcVrtResponse(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DLog.e(TAG, "doWsColTrcVrtRequest onErrorResponse error " + error);
                        showSettingsErrorDialog(error);
                    }
                });
                wsColTrcVrtRequest2.setRetryPolicy(new DefaultRetryPolicy(Utils.safeParseInt(
                        SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                DLog.e(TAG, "doWsColTrcVrtRequest onErrorResponse error " + error);
                NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(wsColTrcVrtRequest2, TAG);
            }
        });

        wsColTrcVrtRequest.setRetryPolicy(new DefaultRetryPolicy(Utils.safeParseInt(
                SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        hideProgressDialog();
        showStandardProgressDialog(getString(R.string.login_loading));
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(wsColTrcVrtRequest, TAG);
    }

    /**
     * Handles the virtual confirmation reply. OK and KO both show the panel and update the
     * counters; only the toast colour, the log and pesoVirtualeLetto differ. An empty list only
     * reports the missing reply.
     */
    private void doWsColTrcVrtResponse(String responseBody) {
        closeKeyboard();
        WsColTrcVrtResponse wsColTrcVrtResponse = new WsColTrcVrtResponse(responseBody);
        hideProgressDialog();
        ArrayList<WsColTrcVrt> wsColTrcVrtList = wsColTrcVrtResponse.getWsColTrcVrtList();
        if (wsColTrcVrtList.isEmpty() == false) {
            confermaVirtualeInteraSpedButton.setVisibility(View.GONE);
            WsColTrcVrt wsColTrcVrtItem = wsColTrcVrtList.get(0);
            //  OK
            chkSpeVisible();
            if (wsColTrcVrtItem.isOk()) {
                // Only an OK reply updates pesoVirtualeLetto. On KO the earlier value is kept and
                // still written to the package record below.
                pesoVirtualeLetto = safePesoTrim(wsColTrcVrtItem.getPesoVirtualeLetto());
                Utils.logError(getApplicationContext()," - LetturaColliActivity: metodo doWsColTrcVrtResponse risposta OK - codice - " + wsColTrcVrtItem.getCode() + " - PesoVirtualeLetto - " + wsColTrcVrtItem.getPesoVirtualeLetto());
                Utils.showCustomToast(getApplicationContext(),String.format(res.getString(R.string.str_conferma_virtuale_spe), wsColTrcVrtItem.getCode(), wsColTrcVrtItem.getMessage(), safePesoTrim(wsColTrcVrtItem.getPesoVirtualeLetto())), res.getColor(R.color.finestre_bg));
            } else { //KO
                Utils.logError(getApplicationContext()," - LetturaColliActivity: metodo doWsColTrcVrtResponse risposta KO - La show: "
                        + SettingsManager.getInstance(this).getCmdcfchiusuraopecar() + " - risponde - " + wsColTrcVrtItem.getCode());
                Utils.showCustomToast(getApplicationContext(), String.format(res.getString(R.string.str_conferma_virtuale_spe), wsColTrcVrtItem.getCode(), wsColTrcVrtItem.getMessage(), safePesoTrim(wsColTrcVrtItem.getPesoVirtualeLetto())), res.getColor(R.color.colorWarning));
            }

            if (!CODICE_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.codice_operazione_assegnazione_consegna))) {
                // index grows by the packages the confirmation adds. For example, index 5,
                // totaliDaleggereSpe "10" and totColliLettispe_ 3 give 5 + 7 = 12.
                // totaliDaleggereSpe is parsed without a fallback, so non-numeric text throws
                // here.
                index = (int) (index + (Integer.parseInt(totaliDaleggereSpe) - totColliLettispe_));

            }else {
                index = (int) (index + (Integer.parseInt(totaliDaleggereSpe) - totColliLettispe_));

            }

            // The panel ends in finestre_bg for both OK and KO replies.
            datiContainer.setBackgroundColor(res.getColor(R.color.finestre_bg));
            // The virtual weight is stored on the local record for this shipment and package, then
            // read back. Double.valueOf needs the trimmed text to be a number.
            PackagesManager.getInstance(getApplicationContext()).updatePesoVirtualeSpe(sNrSped,sColloLetto,pesoVirtualeLetto);
            Double pesoVirtualeSpe = Double.valueOf(safePesoTrim(PackagesManager.getInstance(getApplicationContext()).getPesoVirtualeSpe(sNrSped,sColloLetto)));
            Double sommaPesoTotale = PackagesManager.getInstance(getApplicationContext()).getSommaPesoTotale();
            // Shows to-read over to-read, for example 10 and 10, since the whole shipment now
            // counts as read.
            txtNumColli.setText(MessageFormat.format(res.getString(R.string.label_numero_colli_letti_spe), totaliDaleggereSpe, totaliDaleggereSpe));
            txtPesoColloSingolo.setText(MessageFormat.format(res.getString(R.string.label_totale_peso_spe), pesoVirtualeSpe));
            numeroColliLettiBrd.setText(MessageFormat.format(res.getString(R.string.label_numero_colli_letti_brd), String.valueOf(index)));
            totalPesiLetti = PackagesManager.getInstance(this).getSommaPesoTotale();

            txtTotalePesoColli.setText(MessageFormat.format(res.getString(R.string.label_peso_totale_letto_brd), PackagesManager.getInstance(getApplicationContext()).getSommaPesoTotale()));

            // The shipment state is cleared, so the next confirmation needs a new read;
            // totColliLettispe now follows the bordereau count in index.
            totColliLettispe = index;
            sNrSped = "";
            totaliDaleggereSpe = "0";
            totaliLettiSpe = "0";

            leggiCollo.requestFocus();
        } else {
            // Empty reply: counters and labels stay as they were.
            Utils.logError(getApplicationContext(), String.format(res.getString(R.string.str_empty_show), SettingsManager.getInstance(this).getCmdwscoltrcvrt()));
            Utils.showCustomToast(this, String.format(res.getString(R.string.str_empty_show), SettingsManager.getInstance(this).getCmdwscoltrcvrt()), res.getColor(R.color.colorWarning));
        }
    }

    /**
     * Shows the local read count. OK sends the end request only when chkradiofreq is on; otherwise
     * OK sends nothing and the screen stays open.
     */
    private void showConfirmletturaOKDialog() {
        hideProgressDialog();
        showMessagesDialogPopup(getString(R.string.conferma_chiusura_brd_ass_consegna, totColliLettispe), R.color.colorWarning, true, getString(R.string.cancel),
                getString(R.string.ok), () -> {
                    if (SettingsManager.getInstance(getApplicationContext()).isChkradiofreq()) {
                        doConfirmEndRequest(autistaCode);
                    }
                }, null);
    }


    public void doConfirmEndRequest(final String operatorcode) {

        // Same two-host fallback. If both fail, the settings error dialog replaces the progress
        // dialog and doConfirmEndResponse does not run.
        ConfirmEndRequest confirmEndRequest = ConfirmEndRequest.buildRequest(
                getApplicationContext(), SettingsManager.getInstance(getApplicationContext()).getWs(), operatorcode, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        doConfirmEndResponse(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ConfirmEndRequest confirmEndRequest2 = ConfirmEndRequest.buildRequest(getApplicationContext(), SettingsManager.getInstance(getApplicationContext()).getWs2(), operatorcode, new Response.Listener<String>() {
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

                        confirmEndRequest2.setRetryPolicy(new DefaultRetryPolicy(Utils.safeParseInt(
                                SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(confirmEndRequest2, TAG);

                    }
                });

        confirmEndRequest.setRetryPolicy(new DefaultRetryPolicy(Utils.safeParseInt(
                SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        hideProgressDialog();
        showStandardProgressDialog(getString(R.string.login_loading));
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(confirmEndRequest, TAG);
    }

    /**
     * Every reply, empty included, ends the same way: the SPE flag is cleared, photo files are
     * moved, and showSuccessDialog uploads and finishes. Only the toast colour and the log differ.
     */
    private void doConfirmEndResponse(String responseBody) {
        ChkEndResponse confirmEndResponse = new ChkEndResponse(responseBody);
        hideProgressDialog();
        ArrayList<ChkEnd> chkEndList = confirmEndResponse.getChkEndList();
        if (chkEndList.isEmpty() == false) {
            ChkEnd chkEndItem = chkEndList.get(0);
            if (chkEndItem.isOk()) {
                Utils.logError(getApplicationContext(), " - LetturaColliActivity risposta OK doConfirmEndResponse - " + chkEndItem.getCode());
                Utils.showCustomToast(this, chkEndItem.getCode(), res.getColor(R.color.finestre_bg));
            } else {
                Utils.logError(getApplicationContext()," - LetturaColliActivity risposta KO doConfirmEndResponse - La show: "
                        + SettingsManager.getInstance(this).getCmdcfchiusuraopecar() + " - risponde - " + chkEndItem.getCode());
                Utils.showCustomToast(this, chkEndItem.getCode(), res.getColor(R.color.colorWarning));
            }
        } else {
            Utils.showCustomToast(this, String.format(res.getString(R.string.str_empty_show),  SettingsManager.getInstance(this).getCmdcfchiusuraopecar()), res.getColor(R.color.colorWarning));
            Utils.logError(getApplicationContext(), String.format(res.getString(R.string.str_empty_show),  SettingsManager.getInstance(this).getCmdcfchiusuraopecar()));
        }
        BordereauManager.getInstance().setSpeOK(false);
        moveFiles();
        showSuccessDialog();
    }


    /**
     * Loads the shipments for the given driver, plate, km value and operation. The primary
     * listener hides the progress dialog. The secondary listener dismisses the dialog field and
     * relies on doSpeResponse, which hides the progress dialog first.
     */
    private void doSpeRequest(final String nomeBordereau, final String codeTarga, final String kmIniziali, final String codiceOperazione) {

        SpeRequest speRequest = SpeRequest.buildRequest(this,
                SettingsManager.getInstance(getApplicationContext()).getWs(),
                nomeBordereau, codeTarga, kmIniziali, codiceOperazione,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideProgressDialog();
                        doSpeResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                SpeRequest wsSpeRequest2 = SpeRequest.buildRequest(getApplicationContext(), SettingsManager.getInstance(getApplicationContext()).getWs2(), nomeBordereau,
                        codeTarga, kmIniziali, codiceOperazione, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                doSpeResponse(response);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                DLog.e(TAG, "doSpeRequest onErrorResponse error " + error);
                                showSettingsErrorDialog(error);
                            }
                        });
                wsSpeRequest2.setRetryPolicy(new DefaultRetryPolicy(Utils.safeParseInt(
                        SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                DLog.e(TAG, "doSpeRequest onErrorResponse error " + error);
                NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(wsSpeRequest2, TAG);
            }
        });

        speRequest.setRetryPolicy(new DefaultRetryPolicy(Utils.safeParseInt(
                SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        hideProgressDialog();
        showStandardProgressDialog(getString(R.string.login_loading));
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(speRequest, TAG);
    }

    /**
     * Handles the shipment list. The parsed list is stored in BordereauManager before any check,
     * so empty and KO replies replace it too. For every reply the detail lines are hidden and
     * close replaces send.
     */
    private void doSpeResponse(String responseBody) {
        hideProgressDialog();
        SpeResponse speResponse = new SpeResponse(responseBody);
        speList = speResponse.getSpeList();
        confletWSCOLBRDNotVisible();
        BordereauManager.getInstance().setSpeList(speResponse.getSpeList());
        inviaButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);

        // An empty reply does nothing more.
        if (speList.isEmpty() == false) {
            Utils.logError(getApplicationContext(), " - LetturaColliActivity: metodo doSpeResponse - " + responseBody);
            Spe spe = speList.get(0);
            if (spe.isOk()) {
                // While the SPE flag is set, onResume requests the list again on every return to
                // this screen, such as from the shipment detail screen.
                BordereauManager.getInstance().setSpeOK(true);
                // Filtered by removeSpeColletto and getSingleSpeditionNumberList before counting,
                // so the totals cover only what remains after both filters.
                speList = BordereauManager.getInstance().removeSpeColletto(speResponse.getSpeList());
                speList = BordereauManager.getInstance().getSingleSpeditionNumberList(speList);
                int totaliLetti = 0;
                int totaliDaleggere = 0;
                int i = 0;
                // Counts are parsed with Integer.parseInt and summed, so a non-numeric value
                // throws. For example, shipments with 2 of 5 and 0 of 3 give totaliLetti "2" and
                // totaliDaleggereSpe "8".
                for (Spe speItem : speList) {
                    totaliLetti += Integer.parseInt(speList.get(i).getSpe_total_packages_istante_call());
                    totaliDaleggere += Integer.parseInt(speList.get(i).getSpe_total_packages_to_read());
                    i++;
                }
                this.totaliLetti = String.valueOf(totaliLetti);
                this.totaliDaleggereSpe = String.valueOf(totaliDaleggere);
                DLog.i(TAG, "totaliLetti: " + this.totaliLetti + " totaliDaleggere: " + this.totaliDaleggereSpe);

                // Nothing left after filtering: the list and the reset button are hidden, and the
                // completion message shows on white.
                if (speList.size() == 0) {
                    resetButton.setVisibility(View.GONE);
                    uscitaColliListRecycler.setVisibility(View.GONE);

                    datiContainer.setBackgroundColor(Color.WHITE);
                    informazione_T(String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), SettingsManager.getInstance(getApplicationContext()).getCmdelencospecolli(), SettingsManager.getInstance(getApplicationContext()).getDb(), res.getString(R.string.conferma_completezza_lettura_colli)),
                            R.color.DeepPink, risp_message_server);

                } else {
                    // message holds the text of the last shipment returned by the detail screen,
                    // or "" after the send button or a WS-mode scanner read.
                    informazione_T(String.format(res.getString(R.string.colli_ancora_leggere), message), R.color.DarkOrchid, risp_message_server);
                    uscitaColliListRecycler.setVisibility(View.VISIBLE);
                    uscitaColliListRecycler.setLayoutManager(new LinearLayoutManager(this));
                    // The adapter receives this activity as its IUscitaColliRecycler, so its
                    // gotoSpeDetails calls come back here.
                    uscitaColliRecyclerViewAdapter = new UscitaColliRecyclerViewAdapter(
                            this,
                            speList,
                            operatorCode,
                            autistaCode,
                            CODICE_OPERAZIONE,
                            CODICE_TARGA,
                            OPEMAG_ID_,
                            dataodierna,
                            letturaColliActivity,
                            this);
                    uscitaColliListRecycler.setHasFixedSize(true);
                    uscitaColliListRecycler.setAdapter(uscitaColliRecyclerViewAdapter);
                }

            } else {
                // KO reply: the alarm sounds, the panel turns white, and the server error message
                // is shown and logged.
                hideProgressDialog();
                alarmAlert(String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), SettingsManager.getInstance(getApplicationContext()).getCmdelencospecolli(), SettingsManager.getInstance(getApplicationContext()).getDb(), spe.getErrorMessage()));
                datiContainer.setBackgroundColor(Color.WHITE);
                resetButton.setVisibility(View.GONE);
                informazione(String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), SettingsManager.getInstance(getApplicationContext()).getCmdelencospecolli(), SettingsManager.getInstance(getApplicationContext()).getDb(), spe.getErrorMessage()), R.color.colorAccent, risp_message_server);
                Utils.logError(getApplicationContext()," - LetturaColliActivity: metodo doSpeResponse KO: - " + String.format(res.getString(R.string.message_server),
                        Utils.getCurrentTimestamp(), SettingsManager.getInstance(getApplicationContext()).getCmdelencospecolli(), SettingsManager.getInstance(getApplicationContext()).getDb(), spe.getErrorMessage()));

            }
        }

    }


    /**
     * Pulizia del Valore Collo Inserito
     */

    private void pulisci() {

        //Flusso per Gate attivo
        if (SettingsManager.getInstance(getApplicationContext()).getChkgate() && CODICE_OPERAZIONE.equals(res.getString(R.string.codice_operazione_entrata_linea))) {
            // On the gate flow the reset depends on focus. On the mark step, the mark, package and
            // gate are all cleared. On the package step, only the message is cleared and the
            // package field unlocked; the mark and gate are kept.
            if (segnaCollo.hasFocus()) {
                clear_edt(segnaCollo);
                leggiCollo.setText("");
                leggiGate.setText("");
                resetButton.setVisibility(View.GONE);
                clear_risp(risp_message_server);
            } else if (leggiCollo.hasFocus()) {
                clear_risp(risp_message_server);
                leggiCollo.setEnabled(true);
                leggiCollo.requestFocus();
                resetButton.setVisibility(View.GONE);
            }
            // Send reappears once anything has been read.
            if (index > 0) {
                inviaButton.setVisibility(View.VISIBLE);
            }
            //FLUSSO NORMALE
        } else if (CODICE_OPERAZIONE.equals(res.getString(R.string.codice_operazione_uscita_pmix))) {
            // While the pallet field is enabled, the pallet entry is discarded and the package
            // field locked. Once a pallet is accepted, only the package field is cleared, so more
            // packages go with the same pallet.
            if (pmixCode.isEnabled()) {
                pmixCode.setText("");
                leggiCollo.setEnabled(false);
                leggiCollo.setText("");
                pmixCode.requestFocus();
            } else {
                clean();
            }
        } else if (SettingsManager.getInstance(getApplicationContext()).isChkcfcarnolet() && (CODICE_OPERAZIONE.equals(res.getString(R.string.codice_operazione_assegnazione_consegna)) ||
                CODICE_OPERAZIONE.equals(res.getString(R.string.codice_operazione_uscita_linea)))) {
            clean();
        } else {
            clean();
        }
    }

    /**
     * Pulizia del Valore Collo Inserito
     */
    void clean() {
        // Runs after every scan as well as on reset. It clears the message, empties and refocuses
        // the package field, and hides reset.
        clear_risp(risp_message_server);
        clear_edt(leggiCollo);
        resetButton.setVisibility(View.GONE);
        if (index > 0) {
            inviaButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Pulizia del Valore Collo Inserito
     */
    private void clear_edt(EditText my) {
        my.setText("");
        my.requestFocus();
    }

    /**
     * Pulizia del messaggio di risposta
     */
    private void clear_risp(TextView my) {
        // Unlike clear_risp_m_s, it also sets white text and hides the reset button.
        my.setText("");
        my.setBackgroundColor(getResources().getColor(R.color.cardview_light_background));
        my.setTextColor(Color.WHITE);
        my.setVisibility(View.GONE);
        resetButton.setVisibility(View.GONE);
    }

    /**
     * Pulizia del Valore Collo Inserito Pallet Misto
     */

    private void pulisciPmix() {
        leggiCollo.setText("");
        pmixCode.setText("");
        pmixCode.requestFocus();
    }

    public ArrayList<String> getFileTxtUriList() {
        return fileTxtUriList;
    }

    public void setFileTxtUriList(ArrayList<String> fileTxtUriList) {
        this.fileTxtUriList = fileTxtUriList;
    }

    /**
     * Funzione per effettuare check sede del Gate
     *
     * @param segnacolloCode
     */
    private void doChkGteRequest(final String segnacolloCode) {

        // Asks for the site gate of a package mark; both hosts hand the mark to doChkGteResponse
        // together with the reply.
        ChkGteRequest chkGteRequest = ChkGteRequest.buildRequest(this, SettingsManager.getInstance(getApplicationContext()).getWs(),
                segnacolloCode, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        doChkGteResponse(response, segnacolloCode);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ChkGteRequest chkGteRequest2 = ChkGteRequest.buildRequest(getApplicationContext(), SettingsManager.getInstance(getApplicationContext()).getWs2(), segnacolloCode, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        doChkGteResponse(response, segnacolloCode);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DLog.e(TAG, "doChkGteRequest onErrorResponse error " + error);
                        showSettingsErrorDialog(error);
                    }
                });
                chkGteRequest2.setRetryPolicy(new DefaultRetryPolicy(Utils.safeParseInt(
                        SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                DLog.e(TAG, "doChkGteRequest onErrorResponse error " + error);
                NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(chkGteRequest2, TAG);
            }
        });

        chkGteRequest.setRetryPolicy(new DefaultRetryPolicy(Utils.safeParseInt(
                SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        hideProgressDialog();
        showStandardProgressDialog(getString(R.string.login_loading));
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(chkGteRequest, TAG);
    }

    /**
     * Gestione Response Server
     *
     * @param responseBody
     */
    private void doChkGteResponse(String responseBody, String segnaColloCode) {
        hideProgressDialog();
        closeKeyboard();
        ChkGteResponse chkGteResponse = new ChkGteResponse(responseBody);
        ArrayList<ChkGte> chkGteList = chkGteResponse.getChkGteList();
        // Empty reply: the progress dialog is gone and nothing else changes; no message is shown.
        if (chkGteList.isEmpty()) {
            return;
        }
        clear_risp(risp_message_server);
        ChkGte chkGteItem = chkGteList.get(0);
        // OK needs a non-empty gate; an OK reply with an empty gate takes the failure branch.
        if (chkGteItem.isOk() && !chkGteItem.getSede_gate().isEmpty()) {

            viewVisiblelbledt();

            // The gate is stored trimmed for the pallet insert and shown on the gate label. The
            // mark field is cleared and locked until the package is read.
            sgatePmix = chkGteItem.getSede_gate().trim();
            clearEdtRmFocus(segnaCollo);
            segnaCollo.setEnabled(false);
            leggiGate.setText(sgatePmix);
            leggiGate.setBackgroundColor(getResources().getColor(R.color.finestre_bg));
            leggiGate.setTextColor(Color.WHITE);
            leggiGate.setVisibility(View.VISIBLE);
            leggiCollo.setEnabled(true);
            leggiCollo.requestFocus();

            final String currentSegna = segnaColloCode.trim();
            // A mark already checked in this screen skips the package step: the field is unlocked
            // and the mark goes to scanCollo, which records it if new or reports it as a
            // duplicate. A new mark is remembered and the package panel cleared to wait for the
            // package scan.
            if (colFieldWS.contains(currentSegna)) {
                trovato = true;
                segnaCollo.setEnabled(true);
                scanCollo(segnaColloCode);
            } else {
                //Salva il numero collo
                colFieldWS.add(currentSegna);
                //Resetto Conteggio
                resetContainerControlloEsistenzaColloSpe();
            }

        } else {
            // Failure: the message names the CHKGTE command, the database and the returned gate,
            // and the mark is selected for a rescan.
            String message = String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), SettingsManager.getInstance(getApplicationContext()).getCmdchkgte(), SettingsManager.getInstance(getApplicationContext()).getDb(), safeGateTrim(chkGteItem.getSede_gate()));
            alarmAlert(message);
            resetButton.setVisibility(View.VISIBLE);
            datiContainer.setVisibility(View.GONE);
            leggiGate.setVisibility(View.GONE);
            informazione(message, R.color.colorAccent, risp_message_server);
            Utils.logError(getApplicationContext(), "LetturaColliActivity: doChkGteResponse KO - " + message);
            segnaCollo.selectAll();
            segnaCollo.requestFocus();
        }
    }

    /**
     * Resetto conteggio al Cambio di Codice Collo
     */
    private void resetContainerControlloEsistenzaColloSpe() {
        // Blanks and hides the panel so details of the previous package do not appear next to the
        // new mark.
        collo_letto.setText("");
        leggiNrSped.setText("");
        committente.setText("");
        note.setText("");
        datiContainer.setVisibility(View.GONE);
        datiContainer.setBackgroundColor(getResources().getColor(R.color.cardview_light_background));

    }

    /**
     * Funzione per l'inserimento del collo nel Pallet Misto
     *
     * @param sSegnaCollo
     * @param sCollo
     */
    private void doInsPmixRequest(final String sSegnaCollo, final String sCollo, final String sgatePmix) {
        // Sends mark, package and gate together. sgatePmix must still hold CHKGTE's gate here,
        // since scanCollo clears it after the next new read.
        InsPmixRequest insPmixRequest = InsPmixRequest.buildRequest(this, SettingsManager.getInstance(getApplicationContext()).getWs(), sSegnaCollo, sCollo, sgatePmix, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                doInsPmixResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                InsPmixRequest insPmixRequest2 = InsPmixRequest.buildRequest(getApplicationContext(), SettingsManager.getInstance(getApplicationContext()).getWs2(), sSegnaCollo, sCollo, sgatePmix, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        doInsPmixResponse(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DLog.e(TAG, "doInsPmixRequest onErrorResponse error " + error);
                        showSettingsErrorDialog(error);
                    }
                });
                insPmixRequest2.setRetryPolicy(new DefaultRetryPolicy(Utils.safeParseInt(
                        SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                DLog.e(TAG, "doInsPmixRequest onErrorResponse error " + error);
                NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(insPmixRequest2, TAG);
            }
        });

        insPmixRequest.setRetryPolicy(new DefaultRetryPolicy(Utils.safeParseInt(
                SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        hideProgressDialog();
        showStandardProgressDialog(getString(R.string.login_loading));
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(insPmixRequest, TAG);
    }

    /**
     * Gestione Response del Server
     *
     * @param responseBody
     */
    private void doInsPmixResponse(String responseBody) {
        hideProgressDialog();
        closeKeyboard();
        InsPmixResponse insPmixResponse = new InsPmixResponse(responseBody);

        ArrayList<InsPmix> insPmixList = insPmixResponse.getInsPmixList();
        if (insPmixList != null && !insPmixList.isEmpty()) {
            clear_risp(risp_message_server);
            InsPmix insPmixItem = insPmixList.get(0);
            // On OK the mark, not the package, goes through gestisciCheckEsistenzaCollo, so
            // listaColli keys this read by the mark.
            if (insPmixItem.isOk()) {
                segnaCollo.setEnabled(true);
                gestisciCheckEsistenzaCollo(sSegnaCollo);
            } else {
                hideProgressDialog();
                alarmAlert(String.format(res.getString(R.string.message_server_pseudo), Utils.getCurrentTimestamp(), SettingsManager.getInstance(getApplicationContext()).getCmdinspmix(), SettingsManager.getInstance(getApplicationContext()).getDb(), (insPmixItem.getCode()), sCollo));
                informazione(String.format(res.getString(R.string.message_server_pseudo), Utils.getCurrentTimestamp(), SettingsManager.getInstance(getApplicationContext()).getCmdinspmix(), SettingsManager.getInstance(getApplicationContext()).getDb(), (insPmixItem.getCode()), sCollo), R.color.colorAccent, risp_message_server);
                Utils.logError(getApplicationContext(), " - LetturaColliActivity: metodo doInsPmixResponse KO: - " + String.format(res.getString(R.string.message_server_pseudo), Utils.getCurrentTimestamp(), SettingsManager.getInstance(getApplicationContext()).getCmdinspmix(), SettingsManager.getInstance(getApplicationContext()).getDb(), (insPmixItem.getCode()), sCollo));
                // The mark is dropped from colFieldWS, so the next scan of it goes through CHKGTE
                // again. selectedtVisible then clears the package field and sounds the alarm with
                // its text.
                colFieldWS.remove(segnaCollo.getText().toString().trim());
                trovato = false;
                selectedtVisible(leggiCollo);
            }

        } else {
            hideProgressDialog();
            alarmAlert(String.format(res.getString(R.string.message_server_pseudo), Utils.getCurrentTimestamp(), SettingsManager.getInstance(getApplicationContext()).getCmdinspmix(), SettingsManager.getInstance(getApplicationContext()).getDb(), String.format(res.getString(R.string.empty_show_answer), SettingsManager.getInstance(getApplicationContext()).getCmdinspmix()), sCollo));
            informazione(String.format(res.getString(R.string.message_server_pseudo), Utils.getCurrentTimestamp(), SettingsManager.getInstance(getApplicationContext()).getCmdinspmix(), SettingsManager.getInstance(getApplicationContext()).getDb(), String.format(res.getString(R.string.empty_show_answer), SettingsManager.getInstance(getApplicationContext()).getCmdinspmix()), sCollo), R.color.colorAccent, risp_message_server);
            Utils.logError(getApplicationContext(), " - LetturaColliActivity: metodo doInsPmixResponse Empty: - " + String.format(res.getString(R.string.message_server_pseudo), Utils.getCurrentTimestamp(), SettingsManager.getInstance(getApplicationContext()).getCmdinspmix(), SettingsManager.getInstance(getApplicationContext()).getDb(), String.format(res.getString(R.string.empty_show_answer), SettingsManager.getInstance(getApplicationContext()).getCmdinspmix()), sCollo));
            colFieldWS.remove(segnaCollo.getText().toString().trim());
            trovato = false;
            selectedtVisible(leggiCollo);
        }
    }

    public ArrayList<String> getFileUriList() {
        return fileUriList;
    }

    public void setFileUriList(ArrayList<String> fileUriList) {
        this.fileUriList = fileUriList;
    }

    /**
     * Checks a package for the operation; both hosts pass the code as read to doChkSpeResponse.
     */
    private void doChkSpeRequest(final String ssCollo, final String codice_operazione) {

        ChkSpeRequest chkSpeRequest = ChkSpeRequest.buildRequest(this, SettingsManager.getInstance(getApplicationContext()).getWs(), ssCollo, codice_operazione, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                doChkSpeResponse(response, ssCollo);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                ChkSpeRequest chkSpeRequest2 = ChkSpeRequest.buildRequest(getApplicationContext(), SettingsManager.getInstance(getApplicationContext()).getWs2(), ssCollo, codice_operazione, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        doChkSpeResponse(response, ssCollo);

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DLog.e(TAG, "doChkSpeRequest onErrorResponse error " + error);
                        showSettingsErrorDialog(error);
                    }
                });
                chkSpeRequest2.setRetryPolicy(new DefaultRetryPolicy(Utils.safeParseInt(
                        SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                DLog.e(TAG, "doChkSpeRequest onErrorResponse error " + error);
                NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(chkSpeRequest2, TAG);
            }
        });

        chkSpeRequest.setRetryPolicy(new DefaultRetryPolicy(Utils.safeParseInt(
                SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        hideProgressDialog();
        showStandardProgressDialog(getString(R.string.login_loading));
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(chkSpeRequest, TAG);
    }

    private void doChkSpeResponse(String responseBody, String collo) {
        hideProgressDialog();
        closeKeyboard();
        ChkSpeResponse chkSpeResponse = new ChkSpeResponse(responseBody);
        ArrayList<ChkSpe> chkSpeList = chkSpeResponse.getChkSpeList();
        if (chkSpeList != null && !chkSpeList.isEmpty()) {
            // The panel is shown before the branch, so OK and KO replies both use it.
            chkSpeVisible();

            ChkSpe chkSpeItem = chkSpeList.get(0);
            // Cleared first, so a KO reply leaves packages without a shipment code.
            numeroInternoSpe = "";

            if (chkSpeItem.isOk()) {

                clear_risp_m_s(risp_message_server);
                datiContainer.setBackgroundColor(res.getColor(R.color.finestre_bg));
                resetButton.setVisibility(View.GONE);
                updateColloUI(chkSpeItem, collo, true);

                numeroInternoSpe = chkSpeItem.getCodiceIntSpeVrt();

                pesoCollo = safePesoTrim(chkSpeItem.getPeso());

                // The package is saved first and the shipment's read count is taken right after
                // this save. scanCollo then saves it again with its own flags.
                PackagesManager.getInstance(getApplicationContext()).savePackages(collo, res.getString(R.string.str_0), numeroInternoSpe, Utils.getDeviceId(getApplicationContext()), CODICE_OPERAZIONE, res.getString(R.string.str_true), res.getString(R.string.str_false), Utils.getTodayDateLog(), pesoCollo, pesoVirtualeLetto, autistaCode, res.getString(R.string.str_true),  res.getString(R.string.str_true));
                totColliLettispe_ = PackagesManager.getInstance(getApplicationContext()).getCountPackagesLettiSpe(numeroInternoSpe, res.getString(R.string.str_true));

                txtColliDaLeggereSpe.setText(chkSpeItem.getTotaliColliSpeDaLeggere());
                this.totaliDaleggereSpe = chkSpeItem.getTotaliColliSpeDaLeggere();

                // An empty weight, or one equal to the zero-weight string, hides the
                // single-package weight.
                if (pesoCollo.isEmpty() || pesoCollo.equals(res.getString(R.string.str_peso_uguale_a_zero))) {
                    txtPesoColloSingolo.setVisibility(View.GONE);
                } else {
                    txtPesoColloSingolo.setText(MessageFormat.format(res.getString(R.string.label_totale_peso_spe), pesoCollo));
                }

                totalPesiLetti = PackagesManager.getInstance(this).getSommaPesoTotale();

                // With chktrcvrt on, except for inventario, the virtual confirmation is offered
                // when expected packages minus today's exceed those read. For example, 10 to read,
                // 2 today and 5 read give 8 > 5, so sNrSped is set and the button shown. With 8
                // read the button is hidden.
                if (SettingsManager.getInstance(this).isChktrcvrt() && !res.getString(R.string.codice_operazione_inventario).equals(CODICE_OPERAZIONE)) {
                    int colliSpeDaLeggere = Utils.safeParseInt(chkSpeList.get(0).getTotaliColliSpeDaLeggere(), 0);
                    int colliOggi = Utils.safeParseInt(chkSpeList.get(0).getTotaliColliOggi(), 0);
                    if ((colliSpeDaLeggere - colliOggi) > totColliLettispe_) {
                        sNrSped = chkSpeList.get(0).getCodiceIntSpeVrt();
                        datiContainer.setBackgroundColor(res.getColor(R.color.reclamation_bg));
                        confermaVirtualeInteraSpedButton.setVisibility(View.VISIBLE);

                    } else {
                        confermaVirtualeInteraSpedButton.setVisibility(View.GONE);
                        datiContainer.setBackgroundColor(res.getColor(R.color.finestre_bg));

                    }
                }

                // Orange then overrides any colour above whenever fewer packages are read than
                // expected, ignoring today's count. For example, 10 to read and 5 read ends orange
                // even with the button shown.
                int colliSpeDaLeggere = Utils.safeParseInt(chkSpeList.get(0).getTotaliColliSpeDaLeggere(), 0);

                if (colliSpeDaLeggere > totColliLettispe_) {
                    datiContainer.setBackgroundColor(res.getColor(R.color.Orange));
                }

                // Records the read; scanCollo refreshes totColliLettispe and the labels.
                scanCollo(collo);

                // OK
            } else {
                // KO reply. Outside WS mode, the unknown package is still recorded by scanCollo
                // after the alarm and the error count. In WS mode it is only counted as an error,
                // and the field is selected for a rescan.
                Utils.logError(getApplicationContext(), " - LetturaColliActivity: metodo doChkSpeResponse KO - INFO: " + String.format(res.getString(R.string.message_unknow_packages), Utils.getCurrentTimestamp(), SettingsManager.getInstance(this).getCmdchkspe(), collo, safeTrim(chkSpeItem.getCommittente().trim())));
                if (SettingsManager.getInstance().isChkwdmode() == false) {
                    clear_risp_m_s(risp_message_server);
                    datiContainer.setBackgroundColor(res.getColor(R.color.SaddleBrown));
                    resetButton.setVisibility(View.GONE);
                    updateColloUI(chkSpeItem, collo, false);
                    alarmAlert(String.format(res.getString(R.string.message_unknow_packages), Utils.getCurrentTimestamp(), SettingsManager.getInstance(this).getCmdchkspe(), collo, safeTrim(chkSpeItem.getCommittente().trim())));
                    addColloNonRiconosciuto(collo);
                    scanCollo(collo);

                } else {
                    datiContainer.setBackgroundColor(res.getColor(R.color.cardview_light_background));
                    confermaVirtualeInteraSpedButton.setVisibility(View.GONE);
                    datiContainer.setVisibility(View.GONE);
                    addColloNonRiconosciuto(collo);


                    if (isZero(chkSpeItem.getPeso())) {
                        txtPesoColloSingolo.setVisibility(View.GONE);
                        txtTotalePesoColli.setVisibility(View.GONE);
                    }


                    // The bordereau counter stays hidden until something is read.
                    if (index == 0) {
                        numeroColliLettiBrd.setVisibility(View.GONE);
                    }

                    txtColliDaLeggereSpe.setText("");

                    informazione(String.format(res.getString(R.string.message_server_pseudo), Utils.getCurrentTimestamp(), SettingsManager.getInstance(this).getCmdchkspe(), SettingsManager.getInstance(this).getDb(), collo, safeTrim(chkSpeItem.getCommittente().trim())), R.color.colorAccent, risp_message_server);
                    resetButton.setVisibility(View.VISIBLE);
                    alarmAlert(String.format(res.getString(R.string.message_server_pseudo), Utils.getCurrentTimestamp(), SettingsManager.getInstance(this).getCmdchkspe(), SettingsManager.getInstance(this).getDb(), collo, safeTrim(chkSpeItem.getCommittente().trim())));
                    leggiCollo.selectAll();
                    leggiCollo.requestFocus();


                }
            }
        } else {
            // Empty reply: nothing is recorded, the code is not added to the error list, and reset
            // clears the field.
            datiContainer.setBackgroundColor(res.getColor(R.color.cardview_light_background));
            confermaVirtualeInteraSpedButton.setVisibility(View.GONE);
            datiContainer.setVisibility(View.GONE);

            informazione(String.format(res.getString(R.string.message_server_pseudo), Utils.getCurrentTimestamp(), SettingsManager.getInstance(this).getCmdchkspe(), SettingsManager.getInstance(this).getDb(), collo, String.format(res.getString(R.string.empty_show_answer), SettingsManager.getInstance(this).getCmdchkspe())), R.color.colorAccent, risp_message_server);
            resetButton.setVisibility(View.VISIBLE);

            alarmAlert(String.format(res.getString(R.string.message_server_pseudo), Utils.getCurrentTimestamp(), SettingsManager.getInstance(this).getCmdchkspe(), SettingsManager.getInstance(this).getDb(), collo, String.format(res.getString(R.string.empty_show_answer), SettingsManager.getInstance(this).getCmdchkspe())));
            leggiCollo.selectAll();
            leggiCollo.requestFocus();
        }
    }

    // ==========================================
    // Helper: aggiorna UI del collo
    // ==========================================
    private void updateColloUI(ChkSpe chkSpeItem, String collo, boolean ok) {
        if (ok) {
            handleColloOk(chkSpeItem, collo);
        } else {
            handleColloKo(chkSpeItem, collo);
        }
    }

    // ==========================================
    // Helper: caso ChkSpe OK
    // ==========================================
    private void handleColloOk(ChkSpe chkSpeItem, String collo) {
        // A weight equal to the str_0 resource hides both weight lines. Reference and customer
        // lines are hidden when blank or masked. The recipient shows in the note view under the
        // note label, not in the recipient view.
        final String peso = safePesoTrim(chkSpeItem.getPeso());
        final String riferimento = safeTrim(chkSpeItem.getRiferimento());
        final String committenteValue = safeTrim(chkSpeItem.getCommittente());
        final String destinatarioValue = safeTrim(chkSpeItem.getDestinatario());

        final boolean pesoZero = peso.equals(res.getString(R.string.str_0));
        txtPesoColloSingolo.setVisibility(pesoZero ? View.GONE : View.VISIBLE);
        txtTotalePesoColli.setVisibility(pesoZero ? View.GONE : View.VISIBLE);

        collo_letto.setText(String.format(res.getString(R.string.collo_), collo));

        setTextOrHide(leggiNrSped, riferimento, R.string.numero_spedizione);
        setTextOrHide(committente, committenteValue, R.string.committente);

        if (destinatarioValue.isEmpty()) {
            note.setVisibility(View.GONE);
        } else {
            setTextOrHide(note, destinatarioValue, R.string.note);
        }
    }

    // ==========================================
    // Helper: caso ChkSpe KO
    // ==========================================
    private void handleColloKo(ChkSpe chkSpeItem, String collo) {
        // Only the customer line and the total weight can stay visible; chkTxtNonSpeVisible hides
        // the package, shipment and count lines.
        final String peso = safePesoTrim(chkSpeItem.getPeso());
        final String committenteValue = safeTrim(chkSpeItem.getCommittente());

        final boolean pesoZero = peso.equals(res.getString(R.string.str_0));
        txtTotalePesoColli.setVisibility(pesoZero ? View.GONE : View.VISIBLE);

        chkTxtNonSpeVisible();
        setTextOrHide(committente, committenteValue, R.string.committente);
    }

    // ==========================================
    // Helper: imposta testo o nasconde
    // ==========================================
    private void setTextOrHide(TextView view, String value, int formatRes) {
        // A formatRes of 0 shows the bare trimmed value; otherwise the trimmed value fills the
        // resource format. For example, " ABC " shows as ABC, and a value containing the MASK
        // pattern anywhere hides the view.
        final String safeValue = safeTrim(value);
        if (safeValue.isEmpty() || safeValue.contains(MASK)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            if (formatRes != 0) {
                view.setText(getString(formatRes, safeValue));
            } else {
                view.setText(safeValue);
            }
        }
    }

    // ==========================================
    // Helper: mostra conferma virtuale?
    // ==========================================
    private boolean shouldShowConfermaVirtuale(ChkSpe chkSpeItem, int totColliLettispe) {
        // Same test as the chktrcvrt check in doChkSpeResponse, but non-numeric counts give false
        // instead of counting as 0. For example, 10 to read, 2 today and 5 read give 8 > 5, which
        // is true.
        try {
            final int daLeggere = Integer.parseInt(chkSpeItem.getTotaliColliSpeDaLeggere());
            final int oggi = Integer.parseInt(chkSpeItem.getTotaliColliOggi());
            return (daLeggere - oggi) > totColliLettispe;
        } catch (NumberFormatException e) {
            Log.w(TAG, "Format error in TotaliColliSpeDaLeggere or TotaliColliOggi", e);
            return false;
        }
    }

    // ==========================================
    // Metodo pulizia Risposta
    // ==========================================
    private void clear_risp_m_s(TextView my) {
        // Leaves the text colour and the reset button alone, unlike clear_risp.
        my.setText("");
        my.setBackgroundColor(getResources().getColor(R.color.cardview_light_background));
        my.setVisibility(View.GONE);
    }

    /**
     * Shows the package panel with white text on DarkOrchid; callers repaint the background
     * afterwards. The to-read label stays hidden even though callers fill it in.
     */
    private void chkSpeVisible() {
        datiContainer.setBackgroundColor(getResources().getColor(R.color.DarkOrchid));
        collo_letto.setVisibility(View.VISIBLE);
        collo_letto.setTextColor(Color.WHITE);
        leggiNrSped.setVisibility(View.VISIBLE);
        leggiNrSped.setTextColor(Color.WHITE);
        committente.setVisibility(View.VISIBLE);
        committente.setTextColor(Color.WHITE);
        note.setVisibility(View.VISIBLE);
        note.setTextColor(Color.WHITE);
        txtNumColli.setVisibility(View.VISIBLE);
        txtNumColli.setTextColor(Color.WHITE);
        datiContainer.setVisibility(View.VISIBLE);
        txtPesoColloSingolo.setVisibility(View.VISIBLE);
        txtTotalePesoColli.setVisibility(View.VISIBLE);
        txtPesoColloSingolo.setTextColor(Color.WHITE);
        txtColliDaLeggereSpe.setVisibility(View.GONE);
        txtColliDaLeggereSpe.setTextColor(Color.WHITE);
        row_singolo.setVisibility(View.VISIBLE);
        row_totali.setVisibility(View.VISIBLE);
    }

    private void chkTxtNonSpeVisible() {
        collo_letto.setVisibility(View.GONE);
        leggiNrSped.setVisibility(View.GONE);
        note.setVisibility(View.GONE);
        txtNumColli.setVisibility(View.GONE);
        txtNumColli.setTextColor(Color.WHITE);
        txtPesoColloSingolo.setVisibility(View.GONE);
        txtColliDaLeggereSpe.setVisibility(View.GONE);
        row_singolo.setVisibility(View.GONE);
    }

    /**
     * Funzione per verificare il collo nel Pallet Misto
     *
     * @param segnacollo_pmix
     */
    private void doChkPmixRequest(final String segnacollo_pmix, final String codice_collo) {
        // Checks package codice_collo against pallet segnacollo_pmix. The response handler
        // declares an encoding exception, which the listeners rethrow unchecked.
        ChkPmixRequest chkPmixRequest = ChkPmixRequest.buildRequest(this, SettingsManager.getInstance(getApplicationContext()).getWs(), segnacollo_pmix, codice_collo, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    doChkPmixResponse(response);
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ChkPmixRequest chkPmixRequest2 = ChkPmixRequest.buildRequest(getApplicationContext(), SettingsManager.getInstance(getApplicationContext()).getWs2(), segnacollo_pmix, codice_collo, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            doChkPmixResponse(response);
                        } catch (UnsupportedEncodingException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DLog.e(TAG, "doChkPmixRequest onErrorResponse error " + error);
                        showSettingsErrorDialog(error);
                    }
                });
                chkPmixRequest2.setRetryPolicy(new DefaultRetryPolicy(Utils.safeParseInt(
                        SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                DLog.e(TAG, "doChkPmixRequest onErrorResponse error " + error);
                NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(chkPmixRequest2, TAG);
            }
        });

        chkPmixRequest.setRetryPolicy(new DefaultRetryPolicy(Utils.safeParseInt(
                SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        hideProgressDialog();
        showStandardProgressDialog(getString(R.string.login_loading));
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(chkPmixRequest, TAG);
    }

    private void doChkPmixResponse(String responseBody) throws UnsupportedEncodingException {
        closeKeyboard();
        hideProgressDialog();
        ChkPmixResponse chkPmixResponse = new ChkPmixResponse(responseBody);

        ArrayList<ChkPmix> chkPmixList = chkPmixResponse.getChkPmixList();
        clear_risp(risp_message_server);
        if (chkPmixList != null && !chkPmixList.isEmpty()) {

            ChkPmix chkPmixItem = chkPmixList.get(0);
            // OK reply: the package goes through the usual existence check, which may still call
            // CHKSPE.
            if (chkPmixItem.isOk()) {
                segnaCollo.setEnabled(true);
                gestisciCheckEsistenzaCollo(sColloLetto);

            } else {

                // Blocca l'input del PMIX
                pmixCode.setEnabled(false);

                if (res.getString(R.string.str_risp_server_pmix).equals(EncodingUtils.safeDecode(chkPmixItem.getCode()))) {
                    // Collo già Letto
                    pmixCode.setEnabled(true);
                    pmixCode.selectAll();
                    tabellaPMIX.remove(palletMistoCode);
                    informazione(String.format(res.getString(R.string.message_server_pseudo), Utils.getCurrentTimestamp(), SettingsManager.getInstance(getApplicationContext()).getCmdwspmix(),
                            SettingsManager.getInstance(getApplicationContext()).getDb(), EncodingUtils.safeDecode(chkPmixItem.getCode()), palletMistoCode), R.color.colorAccent, risp_message_server);
                    selectedtVisible(leggiCollo);
                    label_leggiCollo.setVisibility(View.GONE);
                    leggiCollo.setVisibility(View.GONE);
                } else {
                    // Any other KO keeps the pallet locked and clears the package field for the
                    // next package on the same pallet.
                    informazione(String.format(res.getString(R.string.message_server_pseudo), Utils.getCurrentTimestamp(), SettingsManager.getInstance(getApplicationContext()).getCmdwspmix(), SettingsManager.getInstance(getApplicationContext()).getDb(), EncodingUtils.safeDecode(chkPmixItem.getCode()), sColloLetto), R.color.colorAccent, risp_message_server);
                    selectedtVisible(leggiCollo);
                }
            }

        } else {
            // Empty reply: handled like a KO, with the missing-reply text.
            informazione(String.format(res.getString(R.string.message_server_pseudo), Utils.getCurrentTimestamp(), SettingsManager.getInstance(getApplicationContext()).getCmdwspmix(), SettingsManager.getInstance(getApplicationContext()).getDb(), String.format(res.getString(R.string.str_empty_show), SettingsManager.getInstance(getApplicationContext()).getCmdwspmix()), sColloLetto), R.color.colorAccent, risp_message_server);
            selectedtVisible(leggiCollo);
        }

    }

    /**
     * Funzione che consente di scansionare il Collo
     *
     * @param colloLetto
     */
    private void scanCollo(String colloLetto) {
        hideProgressDialog();

        // truncateIfNecessary applies 32 as the bound, the same length validate uses, before any
        // lookup. Every key and saved record therefore use the resulting form.
        final String collo = truncateIfNecessary(colloLetto, 32);

        // Without the existence check, a total-weight label equal to the zero string is hidden.
        if (!SettingsManager.getInstance().isChkesistcollo() &&
                txtTotalePesoColli.getText().toString().equalsIgnoreCase(res.getString(R.string.str_peso_uguale_a_zero))) {
            txtTotalePesoColli.setVisibility(View.GONE);
        }

        // Read instant for the conferma lettura saved and sent below.
        sLetColIst = Utils.getColIst();

        // A read is new when its trimmed code is not in listaColli and a driver code is set. An
        // empty driver code always takes the else branch and shows the operator-code error.
        if (!isColloLetto(collo.trim()) && !autistaCode.equals("")) {

            // Both saves store the same record except for one flag: false when findCheckbarcode
            // fails for this code and shipment, true when it succeeds.
            if (!PackagesManager.getInstance(getApplicationContext()).findCheckbarcode(collo, numeroInternoSpe)) {
                PackagesManager.getInstance(getApplicationContext()).savePackages(
                        collo, res.getString(R.string.str_0), numeroInternoSpe,
                        Utils.getDeviceId(getApplicationContext()), CODICE_OPERAZIONE,
                        res.getString(R.string.str_true), res.getString(R.string.str_false),
                        Utils.getValueOrDefault(dataodierna, Utils.getTodayDateLog()),
                        pesoCollo, pesoVirtualeLetto, autistaCode, res.getString(R.string.str_false),
                        res.getString(R.string.str_true));
            } else {
                PackagesManager.getInstance(getApplicationContext()).savePackages(
                        collo, res.getString(R.string.str_0), numeroInternoSpe,
                        Utils.getDeviceId(getApplicationContext()), CODICE_OPERAZIONE,
                        res.getString(R.string.str_true), res.getString(R.string.str_false),
                        Utils.getValueOrDefault(dataodierna, Utils.getTodayDateLog()),
                        pesoCollo, pesoVirtualeLetto, autistaCode, res.getString(R.string.str_true),
                        res.getString(R.string.str_true));
            }

            // index counts reads for the whole screen; indexF restarts because later photos belong
            // to this package.
            index++;
            indexF = 0;
            row_totali.setVisibility(View.VISIBLE);

            // Read again from storage for the current shipment; before any OK CHKSPE the shipment
            // code is "".
            totColliLettispe = PackagesManager.getInstance(this).getCountPackagesLettiSpe(
                    numeroInternoSpe, res.getString(R.string.str_true));

            // With a known total the label shows read and total, for example 3 and 10. An empty
            // total, or one equal to the zero string, shows the read count alone.
            if (!totaliDaleggereSpe.isEmpty() && !totaliDaleggereSpe.equals(
                    res.getString(R.string.str_peso_uguale_a_zero))) {
                txtNumColli.setText(Html.fromHtml(MessageFormat.format(
                        res.getString(R.string.label_numero_colli_letti_spe),
                        String.valueOf(totColliLettispe), totaliDaleggereSpe)));
            } else {
                txtNumColli.setText(Html.fromHtml(MessageFormat.format(
                        res.getString(R.string.label_numero_colli_letti_spe_senza_da_leggere),
                        String.valueOf(totColliLettispe))));
            }

            // The bordereau counter shows once index is positive.
            if (index > 0) {
                numeroColliLettiBrd.setVisibility(View.VISIBLE);
                numeroColliLettiBrd.setText(MessageFormat.format(
                        res.getString(R.string.label_numero_colli_letti_brd),
                        String.valueOf(index)));
            }

            // Shows totalPesiLetti as last computed by a response handler; it is not recomputed
            // here.
            txtTotalePesoColli.setText(MessageFormat.format(
                    res.getString(R.string.label_peso_totale_letto_brd), totalPesiLetti));

            // Row for the output text file. The operator is padded or cut to exactly 15
            // characters, so "AB12" becomes AB12 plus 11 spaces. The device id is padded to at
            // least 17 characters, and the read number is index.
            RigaCollo rigaCollo = new RigaCollo();
            rigaCollo.setsCOLIDF(collo);
            rigaCollo.setsCDPALM(SettingsManager.getInstance(getApplicationContext()).getCdpalm());
            String opeln = StringUtils.rightPad(autistaCode, 15, " ");
            rigaCollo.setsCDOPE(opeln.substring(0, 15));
            rigaCollo.setsNUMSED(SettingsManager.getInstance(getApplicationContext()).getNumsede());
            rigaCollo.setsOPE(Utils.getValueOrDefault(CODICE_OPERAZIONE, ""));
            rigaCollo.setsCOLDATA(Utils.getValueOrDefault(dataodierna, ""));
            rigaCollo.setsCDBCLE(Utils.getValueOrDefault(palletMistoCode, ""));
            rigaCollo.setsCDHUB(Utils.getValueOrDefault(sHubCode, ""));
            rigaCollo.setsCOLIST(Utils.getColIst());
            rigaCollo.setSN(StringUtils.rightPad(Utils.getDeviceId(LetturaColliActivity.this), 17, " "));
            rigaCollo.setsNUMCOL(Integer.toString(index));
            rigaCollo.setsTARGA(Utils.getValueOrDefault(CODICE_TARGA, ""));

            // autistaCode itself is replaced by the bounded value, so later rows and requests send
            // that value.
            autistaCode = truncateIfNecessary(autistaCode, 24);
            rigaCollo.setsCDOPELN(autistaCode);

            // OPEMAG_ID_ is likewise replaced, with 32 as the bound.
            OPEMAG_ID_ = truncateIfNecessary(OPEMAG_ID_, 32);
            rigaCollo.setsOPEMAG(OPEMAG_ID_);

            // Stored under the same code form that isColloLetto checks on the next scan.
            listaColli.put(collo, rigaCollo);

            // Cleared so the next new mark needs a fresh gate from CHKGTE.
            sgatePmix = "";

            inviaButton.setEnabled(true);

            // In WS mode the conferma is stored locally first. doConfermaLetturaResponse deletes
            // it only on an OK reply, so reads made offline, or whose requests fail on both hosts,
            // stay stored.
            if (SettingsManager.getInstance(this).isChkwdmode()) {
                ConfermaLetturaManager.getInstance(getApplicationContext()).saveConfermaLettura(
                        CODICE_OPERAZIONE, sLetColIst, collo, autistaCode, numeroInternobrd,
                        nuovoPeso, nuovaLUN, nuovaLAR, nuovaALT, nuovaANL, result,
                        palletMistoCode, nuovoColIdentici, res.getString(R.string.str_false));
            }

            if (validate()) {
                inviaButton.setEnabled(true);
            }

            isRead = true;

            // The gate flow goes back to its mark step after a new read.
            if (SettingsManager.getInstance(getApplicationContext()).getChkgate() && CODICE_OPERAZIONE.equals(
                    res.getString(R.string.codice_operazione_entrata_linea))) {
                viewNoVisiblelbledt();
            }

            if (SettingsManager.getInstance(this).isChkwdmode()) {
                // Sent only when the device is online.
                if (NetworkManager.getInstance(getApplicationContext()).isOnline()) {
                    doConfermaLetturaRequest(CODICE_OPERAZIONE, sLetColIst, collo, autistaCode,
                            numeroInternobrd, nuovoPeso, nuovaLUN, nuovaLAR, nuovaALT, nuovaANL,
                            result, palletMistoCode, nuovoColIdentici);
                }
            }

        } else {

            // Duplicate code or missing driver code: the case is logged first.
            Utils.logError(getApplicationContext(), " - LetturaColliActivity: metodo scancollo doppiaLettura - collo: "
                    + collo + " - statocollo:  0  - numeroInternoSpe: " + numeroInternoSpe
                    + " - CODICE_OPERAZIONE: " + CODICE_OPERAZIONE
                    + " - numeroInternoSpe: true - numeroInternoSpe: false\n - dataodierna: "
                    + Utils.getValueOrDefault(dataodierna, "")
                    + " - rete: " + res.getString(R.string.str_true)
                    + " - operatorCode: " + autistaCode);
            // For entrata linea or inventario with a driver set, a repeated package offers the
            // anomaly screen. WS mode also needs a shipment code and sounds the error alarm; other
            // modes sound the OK alarm. Other operations only show the duplicate popup, or the
            // operator-code error when the driver code is empty.
            if ((CODICE_OPERAZIONE.equals(res.getString(R.string.codice_operazione_entrata_linea)) ||
                    CODICE_OPERAZIONE.equals(res.getString(R.string.codice_operazione_inventario))) &&
                    !autistaCode.equals("") &&
                    !numeroInternoSpe.equals("") &&
                    SettingsManager.getInstance().isChkwdmode()) {
                // The lookup cannot miss: these branches need a driver code, so isColloLetto must
                // have found the trimmed code.
                alarmErr(listaColli.get(collo.trim()).getsCOLIDF());
                showCustomPopupDialog(String.format(getString(R.string.message_collo_letto), collo),
                        R.color.colorWarning, true, () -> {

                            // Apre la gestione anomalie per il collo già letto
                            Intent intent = new Intent(this, AnomaliaActivity.class);
                            // onActivityResult reads "codicecollo" and the weight, size, anomaly
                            // and identical-count extras from this screen's result.
                            intent.putExtra("operator_extra", autistaCode);
                            intent.putExtra("codicecollo", collo);
                            intent.putExtra("codeoperationextra", CODICE_OPERAZIONE);
                            intent.putExtra("internalcodespeextra", numeroInternoSpe);

                            intent.putExtra("anomalia_extra", TITOLO_OPERAZIONE);

                            startActivityForResult(intent, ANOMALIE_CREATION_ACTIVITY_ID);
                        });
            } else if ((CODICE_OPERAZIONE.equals(res.getString(R.string.codice_operazione_entrata_linea)) ||
                    CODICE_OPERAZIONE.equals(res.getString(R.string.codice_operazione_inventario))) &&
                    !autistaCode.equals("") &&
                    !SettingsManager.getInstance().isChkwdmode()) {
                alarmOk(listaColli.get(collo.trim()).getsCOLIDF());
                showCustomPopupDialog(String.format(getString(R.string.message_collo_letto), collo),
                        R.color.colorWarning, true, () -> {

                            // Apre la gestione anomalie per il collo già letto
                            Intent intent = new Intent(this, AnomaliaActivity.class);
                            intent.putExtra("operator_extra", autistaCode);
                            intent.putExtra("codicecollo", collo);
                            intent.putExtra("codeoperationextra", CODICE_OPERAZIONE);
                            intent.putExtra("internalcodespeextra", numeroInternoSpe);

                            intent.putExtra("anomalia_extra", TITOLO_OPERAZIONE);

                            startActivityForResult(intent, ANOMALIE_CREATION_ACTIVITY_ID);
                        });
            } else {
                if (!autistaCode.equals("")) {
                    alarmErr(String.format(getString(R.string.message_collo_letto), collo));
                    showCustomPopupDialog(String.format(getString(R.string.message_collo_letto), collo),
                            R.color.colorWarning, false, null);
                } else {
                    alarmAlert(res.getString(R.string.operator_code_empty));
                    showCustomPopupDialog(getString(R.string.operator_code_empty), Color.RED, false, null);
                }
            }
        }

        // Salva il file solo se non si lavora in modalità WS
        if (!SettingsManager.getInstance(this).isChkwdmode()) {
            try {
                File filesDir = new File(Constants.FILE_FOLDER);
                if (!filesDir.exists()) {
                    boolean mkdir = filesDir.mkdirs();
                    DLog.v(TAG, "getImageUri folder mkdir " + mkdir);
                }
                File file = scriviFile(fileToSend, listaColli);
                if (file.exists()) {
                    if (fileTxtUriList == null) {
                        fileTxtUriList = new ArrayList<>();
                    }
                    String fileToSend = Uri.fromFile(file).toString();
                    this.fileUri = fileToSend;
                    fileTxtUriList.add(fileToSend);
                    setFileTxtUriList(fileTxtUriList);

                    // In ritiro fattori, each written read shows the camera button and starts a
                    // capture.
                    if (CODICE_OPERAZIONE.equals(res.getString(R.string.codice_operazione_rettiro_fattori))) {
                        photoButton.setVisibility(View.VISIBLE);
                        startCaptureImage();
                    }
                }
            } catch (IOException e) {
            }
        }

        // Every scan ends by resetting the input fields for the current flow.
        pulisci();
    }

    /**
     * Funzione per la Conferma Lettura
     *
     * @param operationcode
     * @param istante
     * @param segnacollo
     * @param operatorcode
     * @param brdcodeint
     * @param peso
     * @param lunghezza
     * @param larghezza
     * @param altezza
     * @param anomalia
     * @param result
     * @param pmix
     * @param colloidentici
     */
    public void doConfermaLetturaRequest(final String operationcode,
                                         final String istante,
                                         final String segnacollo,
                                         final String operatorcode,
                                         final String brdcodeint,
                                         final String peso,
                                         final String lunghezza,
                                         final String larghezza,
                                         final String altezza,
                                         final String anomalia,
                                         final String result,
                                         final String pmix,
                                         final String colloidentici
    ) {

        // No progress dialog is shown, so scanning can continue while this request is in flight.
        // If the secondary host also fails, only the progress dialog is hidden and the stored
        // conferma remains.
        hideProgressDialog();
        // Volley
        ConfermaLetturaRequest confermaLetturaRequest = ConfermaLetturaRequest.buildRequest(getApplicationContext(), SettingsManager.getInstance(getApplicationContext()).getWs(),
                operationcode,
                istante,
                segnacollo,
                operatorcode,
                brdcodeint,
                peso,
                lunghezza,
                larghezza,
                altezza,
                anomalia,
                result,
                pmix,
                colloidentici, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        doConfermaLetturaResponse(response, segnacollo);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                ConfermaLetturaRequest confermaLetturaRequest2 = ConfermaLetturaRequest.buildRequest(getApplicationContext(), SettingsManager.getInstance(getApplicationContext()).getWs2(), operationcode, istante,
                        segnacollo, operatorcode, brdcodeint, peso, lunghezza, larghezza, altezza, anomalia, result, pmix, colloidentici, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                doConfermaLetturaResponse(response, segnacollo);

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                hideProgressDialog();

                            }
                        });

                confermaLetturaRequest2.setRetryPolicy(new DefaultRetryPolicy(Utils.safeParseInt(
                        SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(confermaLetturaRequest2, TAG);
            }
        });

        confermaLetturaRequest.setRetryPolicy(new DefaultRetryPolicy(Utils.safeParseInt(
                SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(confermaLetturaRequest, TAG);
    }

    /**
     * Gestione Response Lettura Normale
     *
     * @param responseBody
     */
    private void doConfermaLetturaResponse(String responseBody, String sSegnaCollo) {
        ConfermaLetturaResponse confermaLetturaResponse = new ConfermaLetturaResponse(responseBody);

        hideProgressDialog();
        ArrayList<ConfermaLettura> confermaLetturaList = confermaLetturaResponse.getConfermaLetturaList();
        // Cleared for every reply.
        isRead = false;

        if (confermaLetturaList.isEmpty() == false) {
            ConfermaLettura confermaLetturaItem = confermaLetturaList.get(0);
            if (confermaLetturaItem.isOk()) {
                // An OK reply restores the correction defaults and deletes the stored conferma for
                // this code.
                pulisciAnl();
                Utils.logError(getApplicationContext(), " - LetturaColliActivity: risposta OK metodo doConfermaLetturaResponse segmacollo - [" + sSegnaCollo + "]");
                //elimina Conferma Lettura
                ConfermaLetturaManager.getInstance(this).delete(getApplicationContext(), sSegnaCollo);
                Utils.logError(getApplicationContext(), " - LetturaColliActivity: cancellazione OK metodo doConfermaLetturaResponse segmacollo - [" + sSegnaCollo + "]");

            } else {
                Utils.logError(getApplicationContext(), " - LetturaColliActivity: metodo doConfermaLetturaResponse - " + String.format(res.getString(R.string.message_server_pseudo), Utils.getCurrentTimestamp(), SettingsManager.getInstance(this).getCmdwscoltrc(),
                        SettingsManager.getInstance(this).getDb(), confermaLetturaItem.getBarcodeLetto(), sSegnaCollo));
                informazione(String.format(res.getString(R.string.message_server_pseudo), Utils.getCurrentTimestamp(), SettingsManager.getInstance(this).getCmdwscoltrc(),
                        SettingsManager.getInstance(this).getDb(), confermaLetturaItem.getBarcodeLetto(), sSegnaCollo), R.color.colorAccent, risp_message_server);

                // A reply code equal to the str_palmare_associato_altro_db resource also hides the
                // totals row.
                if (res.getString(R.string.str_palmare_associato_altro_db).equalsIgnoreCase(confermaLetturaItem.getBarcodeLetto())) {
                    row_totali.setVisibility(View.GONE);
                }
                resetButton.setVisibility(View.VISIBLE);
                alarmErr(String.format(getString(R.string.message_collo_letto), sSegnaCollo));
                // A refused read is undone. It is removed from listaColli and local storage, the
                // counts are recomputed, and index is lowered before display, so 7 shows 6.
                listaColli.remove(sSegnaCollo);

                datiContainer.setVisibility(View.GONE);
                confermaVirtualeInteraSpedButton.setVisibility(View.GONE);

                PackagesManager.getInstance(this).deleteCollo(sSegnaCollo);
                totColliLettispe = PackagesManager.getInstance(this).getCountPackagesLettiSpe(numeroInternoSpe, res.getString(R.string.str_true));
                txtNumColli.setText(String.valueOf(totColliLettispe));
                numeroColliLettiBrd.setText(MessageFormat.format(res.getString(R.string.label_numero_colli_letti_brd), String.valueOf(--index)));
            }

        } else {
            // Empty reply: the stored conferma stays and reset is offered.
            Utils.logError(getApplicationContext(), " - LetturaColliActivity: Server non connesso metodo doConfermaLetturaResponse - " + String.format(res.getString(R.string.empty_show), Utils.getCurrentTimestamp(), SettingsManager.getInstance(this).getCmdwscoltrc()));
            informazione(String.format(res.getString(R.string.empty_show), Utils.getCurrentTimestamp(), SettingsManager.getInstance(this).getCmdwscoltrc()), R.color.colorAccent, risp_message_server);
            resetButton.setVisibility(View.VISIBLE);
        }
    }

    private void pulisciAnl() {
        // Defaults for the correction fields; the identical-package count defaults to "1".
        nuovoPeso = "0";
        nuovaLUN = "0";
        nuovaLAR = "0";
        nuovaALT = "0";
        nuovaANL = "0";
        nuovoColIdentici = "1";
    }


    /**
     * Funzione per effettuare una richiesta di conferma lettura della WS
     *
     * @param operatorcode
     * @param istante
     * @param segnacolloCode
     * @param nuovaLunghezza
     * @param nuovaLarghezza
     * @param nuovaAltezza
     * @param nuovoPesoValue
     * @param octype
     * @param autistaCode
     * @param targaCode
     * @param opemagId
     * @param brdCodeId
     */
    private void doConfLetWSCOLBRDRequest(final String operatorcode,
                                          final String istante,
                                          final String segnacolloCode,
                                          final String nuovaLunghezza,
                                          final String nuovaLarghezza,
                                          final String nuovaAltezza,
                                          final String nuovoPesoValue,
                                          final String octype,
                                          final String autistaCode,
                                          final String targaCode,
                                          final String opemagId,
                                          final String brdCodeId) {

        // An empty plate or opemag is sent as the str_0 resource to both hosts. targaCode and
        // opemagId must be non-null for the equals checks.
        String targaCode_ = targaCode;
        String opemagId_ = opemagId;

        if (targaCode.equals("")) {
            targaCode_ = res.getString(R.string.str_0);
        }
        if (opemagId.equals("")) {
            opemagId_ = res.getString(R.string.str_0);
        }

        ConfLetWSCOLBRDRequest confletWSCOLBRDRequest = ConfLetWSCOLBRDRequest.buildRequest(this, SettingsManager.getInstance(getApplicationContext()).getWs(),
                operatorcode,
                istante,
                segnacolloCode,
                nuovaLunghezza,
                nuovaLarghezza,
                nuovaAltezza,
                nuovoPesoValue,
                octype,
                autistaCode,
                targaCode_,
                opemagId_,
                brdCodeId, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        doConfLetWSCOLBRDResponse(response, segnacolloCode);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ConfLetWSCOLBRDRequest confletWSCOLBRDRequest2 = ConfLetWSCOLBRDRequest.buildRequest(getApplicationContext(), SettingsManager.getInstance(getApplicationContext()).getWs2(),
                        operatorcode,
                        istante,
                        segnacolloCode,
                        nuovaLunghezza,
                        nuovaLarghezza,
                        nuovaAltezza,
                        nuovoPesoValue,
                        octype,
                        autistaCode,
                        targaCode.equals("") ? res.getString(R.string.str_0) : targaCode,
                        opemagId.equals("") ? res.getString(R.string.str_0) : opemagId,
                        brdCodeId, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                doConfLetWSCOLBRDResponse(response, segnacolloCode);

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                DLog.e(TAG, "ConfLetWSCOLBRDRequest onErrorResponse error " + error);
                                showSettingsErrorDialog(error);
                            }
                        });
                confletWSCOLBRDRequest2.setRetryPolicy(new DefaultRetryPolicy(Utils.safeParseInt(
                        SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                DLog.e(TAG, "ConfLetWSCOLBRDRequest onErrorResponse error " + error);
                NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(confletWSCOLBRDRequest2, TAG);
            }
        });

        confletWSCOLBRDRequest.setRetryPolicy(new DefaultRetryPolicy(Utils.safeParseInt(
                SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        hideProgressDialog();
        showStandardProgressDialog(getString(R.string.login_loading));
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(confletWSCOLBRDRequest, TAG);
    }

    /**
     * Gestione Response Lettura del WS
     */
    private void doConfLetWSCOLBRDResponse(String responseBody, String sSegnaCollo) {
        closeKeyboard();
        hideProgressDialog();
        ConfLetWSCOLResponse confLetWSCOLResponse = new ConfLetWSCOLResponse(responseBody);

        ArrayList<ConfLetWSCOL> confletWSCOLList = confLetWSCOLResponse.getConfLetWSCOLList();
        // Any non-empty reply hides the shipment list and the close button and shows send; an
        // empty reply changes nothing.
        if (confletWSCOLList.isEmpty() == false) {
            uscitaColliListRecycler.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
            inviaButton.setVisibility(View.VISIBLE);
            confletWSCOLBRDNotVisible();
            if (confletWSCOLList.get(0).isOk()) {
                // prendo il peso e setto i labels
                pesoCollo = safePesoTrim(confletWSCOLList.get(0).getPesoCollo());

                // Saved under the shipment number from the reply.
                PackagesManager.getInstance(getApplicationContext()).savePackages(sSegnaCollo, res.getString(R.string.str_0), confletWSCOLList.get(0).getSpeNumber().trim(),
                        Utils.getDeviceId(getApplicationContext()), CODICE_OPERAZIONE, res.getString(R.string.str_true), res.getString(R.string.str_false), Utils.getTodayDateLog(),
                        pesoCollo, pesoVirtualeLetto, autistaCode, res.getString(R.string.str_true), res.getString(R.string.str_true));

                confletWSCOLBRDVisible();
                alarmOk(String.format(getString(R.string.collo_), safeTrim(confletWSCOLList.get(0).getCollo_msgerr().trim())));

                // Colour follows progress. Partly read with chktrcvrt gives reclamation_bg and the
                // virtual button; fully read gives finestre_bg; otherwise SaddleBrown. Orange then
                // overrides whenever the total exceeds the read count. So 3 of 10 ends orange with
                // the button visible, 10 of 10 stays finestre_bg, and 0 of 10 ends orange.
                if (Utils.safeParseInt(confletWSCOLList.get(0).getColli_letti_spe().trim(), 0)
                        < Utils.safeParseInt(confletWSCOLList.get(0).getTotali_colli_spe().trim(), 0) &&
                        Utils.safeParseInt(confletWSCOLList.get(0).getColli_letti_spe().trim(), 0) != 0 &&
                        SettingsManager.getInstance(this).isChktrcvrt()
                ) {
                    datiContainer.setBackgroundColor(res.getColor(R.color.reclamation_bg));
                    confermaVirtualeInteraSpedButton.setVisibility(View.VISIBLE);
                } else if (Utils.safeParseInt(confletWSCOLList.get(0).getColli_letti_spe().trim(), 0)
                        == Utils.safeParseInt(confletWSCOLList.get(0).getTotali_colli_spe().trim(), 0) &&
                        Utils.safeParseInt(confletWSCOLList.get(0).getColli_letti_spe().trim(), 0) != 0) {
                    datiContainer.setBackgroundColor(res.getColor(R.color.finestre_bg));
                } else {
                    datiContainer.setBackgroundColor(res.getColor(R.color.SaddleBrown));
                }
                if (Utils.safeParseInt(confletWSCOLList.get(0).getTotali_colli_spe(), 0) > Utils.safeParseInt(confletWSCOLList.get(0).getColli_letti_spe(), 0)) {
                    datiContainer.setBackgroundColor(res.getColor(R.color.Orange));
                }
                collo_letto.setText(String.format(getString(R.string.collo_), safeTrim(confletWSCOLList.get(0).getCollo_msgerr().trim())));
                leggiNrSped.setText(confletWSCOLList.get(0).getNumSpe().trim());
                committente.setText(confletWSCOLList.get(0).getCommittente().trim());
                destinatario.setText(confletWSCOLList.get(0).getDestinatario().trim());
                destinazione.setText(confletWSCOLList.get(0).getDestinazione().trim());
                sede_con_gate.setText(String.format(getString(R.string.sede_con_gate), safeTrim(confletWSCOLList.get(0).getSede_con_gate().trim())));
                txtNumColli.setText(MessageFormat.format(res.getString(R.string.label_numero_colli_letti_spe), safeTrim(confletWSCOLList.get(0).getColli_letti_spe().trim()), safeTrim(confletWSCOLList.get(0).getTotali_colli_spe().trim())));
                txtColliDaLeggereSpe.setText(MessageFormat.format(res.getString(R.string.label_totale_colli_spe), confletWSCOLList.get(0).getTotali_colli_spe().trim()));
                txtPesoColloSingolo.setText(MessageFormat.format(res.getString(R.string.label_totale_peso_spe), pesoCollo));
                // Shipment state kept for a later virtual confirmation.
                sNrSped = safeTrim(confletWSCOLList.get(0).getSpeNumber().trim());
                totaliDaleggereSpe = confletWSCOLList.get(0).getTotali_colli_spe().trim();
                totaliLettiSpe = confletWSCOLList.get(0).getColli_letti_spe().trim();
                // Taken from the total count over all stored reads and shown as the bordereau
                // count.
                totColliLettispe = PackagesManager.getInstance(this).getCountTotPackagesLetti(res.getString(R.string.str_true));
                txtTotalePesoColli.setText(MessageFormat.format(res.getString(R.string.label_peso_totale_letto_brd), pesoCollo));
                totalPesiLetti = PackagesManager.getInstance(this).getSommaPesoTotale();
                // The total weight line ends with the sum over stored packages.
                txtTotalePesoColli.setText(MessageFormat.format(res.getString(R.string.label_peso_totale_letto_brd), totalPesiLetti));
                numeroColliLettiBrd.setText(MessageFormat.format(res.getString(R.string.label_numero_colli_letti_brd), String.valueOf(totColliLettispe)));

                leggiCollo.setText("");
                // Reset so a later save does not carry this weight.
                pesoCollo = "0";
                leggiCollo.requestFocus();

            } else {
                // KO reply: the package is counted as an error, saved with an empty shipment, and
                // then removed with deleteCollo.
                confletWSCOLBRDErrVisible();
                addColloNonRiconosciuto(sSegnaCollo);

                alarmAlert(String.format(res.getString(R.string.message_server_pseudo), Utils.getCurrentTimestamp(), SettingsManager.getInstance(this).getCmdassimmcollo(), SettingsManager.getInstance(this).getDb(), confletWSCOLList.get(0).getCollo_msgerr().trim(), sSegnaCollo));
                //salvo il collo come errore
                PackagesManager.getInstance(getApplicationContext()).savePackages(sSegnaCollo, res.getString(R.string.str_0), "", Utils.getDeviceId(getApplicationContext()), CODICE_OPERAZIONE, res.getString(R.string.str_true),
                        res.getString(R.string.str_false), Utils.getTodayDateLog(), pesoCollo, pesoVirtualeLetto, autistaCode, res.getString(R.string.str_false), res.getString(R.string.str_true));

                resetButton.setVisibility(View.VISIBLE);
                confermaVirtualeInteraSpedButton.setVisibility(View.GONE);
                informazione(String.format(res.getString(R.string.message_server_pseudo), Utils.getCurrentTimestamp(), SettingsManager.getInstance(this).getCmdassimmcollo(), SettingsManager.getInstance(this).getDb(), confletWSCOLList.get(0).getCollo_msgerr().trim(), sSegnaCollo), R.color.colorAccent, risp_message_server);
                Utils.logError(getApplicationContext()," - LetturaColliActivity: metodo doConfLetWSCOLBRDResponse KO: - " + String.format(res.getString(R.string.message_unknow_packages), SettingsManager.getInstance(this).getCmdassimmcollo(),
                        Utils.getCurrentTimestamp(), safeTrim(confletWSCOLList.get(0).getCollo_msgerr().trim()), sSegnaCollo));

                // Cancella il collo
                PackagesManager.getInstance(getApplicationContext()).deleteCollo(sSegnaCollo);

                datiContainer.setVisibility(View.GONE);

                leggiCollo.selectAll();
                leggiCollo.requestFocus();
            }
        }
    }

    /**
     * Shows the full WSCOL panel; send is relabelled to close the bordereau.
     */
    private void confletWSCOLBRDVisible() {
        datiContainer.setVisibility(View.VISIBLE);
        collo_letto.setVisibility(View.VISIBLE);
        leggiNrSped.setVisibility(View.VISIBLE);
        committente.setVisibility(View.VISIBLE);
        destinatario.setVisibility(View.VISIBLE);
        destinazione.setVisibility(View.VISIBLE);
        sede_con_gate.setVisibility(View.VISIBLE);
        txtNumColli.setVisibility(View.VISIBLE);
        txtColliDaLeggereSpe.setVisibility(View.GONE);
        row_singolo.setVisibility(View.VISIBLE);
        row_totali.setVisibility(View.VISIBLE);
        resetButton.setVisibility(View.GONE);
        inviaButton.setVisibility(View.VISIBLE);
        inviaButton.setText(res.getString(R.string.message_chiudi_bordereau));
    }

    /**
     * Used before each plain scan except in ritiro fattori; the single-package row shows only with
     * chkradiofreq.
     */
    private void confletNormVisible() {
        if (SettingsManager.getInstance(getApplicationContext()).isChkradiofreq()) {
            row_singolo.setVisibility(View.VISIBLE);

        }
        txtNumColli.setVisibility(View.VISIBLE);
        row_totali.setVisibility(View.VISIBLE);
        resetButton.setVisibility(View.GONE);
        inviaButton.setVisibility(View.VISIBLE);
    }

    /**
     * Hides every detail line and the server message; used while the shipment list is shown.
     */
    private void confletWSCOLBRDNotVisible() {
        collo_letto.setVisibility(View.GONE);
        leggiNrSped.setVisibility(View.GONE);
        committente.setVisibility(View.GONE);
        destinatario.setVisibility(View.GONE);
        destinazione.setVisibility(View.GONE);
        sede_con_gate.setVisibility(View.GONE);
        risp_message_server.setText("");
        risp_message_server.setVisibility(View.GONE);
        row_singolo.setVisibility(View.GONE);
        row_totali.setVisibility(View.GONE);

    }

    private void confletWSCOLBRDErrVisible() {
        risp_message_server.setVisibility(View.VISIBLE);
        txtNumColli.setVisibility(View.VISIBLE);
        row_totali.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Anomaly results update rows except in ritiro fattori, where the same request code is
        // handled as a photo further down.
        if (requestCode == ANOMALIE_CREATION_ACTIVITY_ID && !CODICE_OPERAZIONE.equals(res.getString(R.string.codice_operazione_rettiro_fattori))) {
            if (resultCode == Activity.RESULT_OK) {
                // A RESULT_OK needs data carrying "codicecollo". Missing measures become "" and a
                // missing identical count becomes "1".
                String peso_finale = data.getStringExtra("peso_extra");
                String lun_finale = data.getStringExtra("lun_extra");
                String lar_finale = data.getStringExtra("lar_extra");
                String alt_finale = data.getStringExtra("alt_extra");
                String anomalia_finale = data.getStringExtra("anomalia_extra");
                String sCollo = data.getStringExtra("codicecollo").trim();
                String colIdentici_finale = data.getStringExtra("colidentici_extra");

                peso_finale = peso_finale == null ? "" : peso_finale;
                lun_finale = lun_finale == null ? "" : lun_finale;
                lar_finale = lar_finale == null ? "" : lar_finale;
                alt_finale = alt_finale == null ? "" : alt_finale;
                anomalia_finale = anomalia_finale == null ? "" : anomalia_finale;
                colIdentici_finale = colIdentici_finale == null ? "1" : colIdentici_finale;

                // The row must exist under the trimmed code. The anomaly screen is opened only
                // from scanCollo's duplicate branch, for codes already in listaColli.
                RigaCollo rigaCollo = listaColli.get(sCollo);

                rigaCollo.setsCOLPESO(peso_finale);
                rigaCollo.setsCOLLUN(lun_finale);
                rigaCollo.setsCOLLAR(lar_finale);
                rigaCollo.setsCOLALT(alt_finale);
                rigaCollo.setsCOLANL(anomalia_finale);

                // A new instant is stored in the istante field for this corrected read.
                istante = Utils.getColIst();

                // WS mode stores and sends the corrected conferma the same way scanCollo does.
                if (SettingsManager.getInstance(this).isChkwdmode()) {

                    ConfermaLetturaManager.getInstance(getApplicationContext()).saveConfermaLettura(CODICE_OPERAZIONE,
                            istante,
                            sCollo,
                            autistaCode,
                            numeroInternobrd,
                            peso_finale,
                            lun_finale,
                            lar_finale,
                            alt_finale,
                            anomalia_finale,
                            result,
                            palletMistoCode,
                            colIdentici_finale,
                            res.getString(R.string.str_false));

                    isRead = true;
                    if (NetworkManager.getInstance(getApplicationContext()).isOnline()) {
                        doConfermaLetturaRequest(CODICE_OPERAZIONE,
                                istante,
                                sCollo,
                                autistaCode,
                                numeroInternobrd,
                                peso_finale,
                                lun_finale,
                                lar_finale,
                                alt_finale,
                                anomalia_finale,
                                result,
                                palletMistoCode,
                                colIdentici_finale);
                    }
                }


                if (!listaColli.isEmpty()) {
                    inviaButton.setEnabled(true);
                }

                // Pulisce la EditText
                // Pulisce  Anl
                leggiCollo.setText("");
                // Correction defaults are restored for the next read.
                pulisciAnl();
                // Generazione del file dei colli solo se non si lavora in modalità WS
                if (!SettingsManager.getInstance(this).isChkwdmode()) {


                    try {
                        leggiCollo.setText("");
                        // The output file is rewritten with the corrected values.
                        final File file = scriviFile(fileToSend, listaColli);

                        if (file.exists()) {
                            if (fileTxtUriList == null) {
                                fileTxtUriList = new ArrayList<>();
                            }
                            final String fileToSend = Uri.fromFile(file).toString();
                            this.fileUri = fileToSend;
                            fileTxtUriList.add(fileToSend);
                            setFileTxtUriList(fileTxtUriList);
                        }

                        pulisci();
                    } catch (IOException e) {
                    }
                }
            }
        } else if (requestCode == LETTURACOLLI_ACTIVITY_ID && resultCode == Activity.RESULT_OK) {
            // The detail screen returns the chosen shipment under "internalcodeshipment" and the
            // code under "scollo". The text is also kept in message for the next SPE reply.
            if (data != null) {
                _speItem = data.getParcelableExtra("internalcodeshipment");
                idSpeFromCollo = _speItem.getOrderCode();
                informazione(String.format(res.getString(R.string.collo), data.getStringExtra("scollo"), _speItem.getSpeditionNumber()),
                        R.color.DarkOrchid, risp_message_server);
                message = String.format(res.getString(R.string.collo), data.getStringExtra("scollo"), _speItem.getSpeditionNumber());
            }
        }  else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancel from the anomaly screen outside ritiro fattori never reaches here, because
            // the first branch takes it. Cancels from the detail screen, or any cancel in ritiro
            // fattori, reset the fields.
            pulisci();
        }

        // Fase di Scrittura fine
        if (CODICE_OPERAZIONE.equals(res.getString(R.string.codice_operazione_rettiro_fattori))) {
            // In ritiro fattori, an OK on this request code counts as a photo. currentPhotoPath
            // and photoFile are listed, indexF rises and is saved for onCreate, and sending is
            // enabled.
            if (requestCode == ANOMALIE_CREATION_ACTIVITY_ID && resultCode == Activity.RESULT_OK) {
                fotoFatta = true;
                // inserisco anche la foto nella lista
                photoUriList.add(currentPhotoPath);
                photoNamesList.add(photoFile);
                adapter.notifyDataSetChanged();
                // Incremento Numero Richieste  Fotografiche
                indexF = indexF + 1;
                isDone = true;
                inviaButton.setEnabled(true);
                // Photo Scan
                photoButton.setVisibility(View.VISIBLE);
                photoButton.setEnabled(true);

                SharedPreferences preferences = getSharedPreferences(Constants.PREF_RIBALTA, Context.MODE_PRIVATE);
                preferences.edit().putInt(Constants.PREF_PHOTO_INDEXF, indexF).apply();

                this.setPhotoUriList(photoUriList);
                this.setPhotoNamesList(photoNamesList);
                if (fotoFatta) {
                    this.setFotoFatta(fotoFatta);
                }

                leggiCollo.requestFocus();
            }
        }

    }


    @Override
    public void showErrorDialog(VolleyError error, String message, String message2) {
        // The dialog is not cancelable. Network problems show message with a positive button, and
        // other errors show message2 with a neutral button; both buttons only close it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.attention);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(false);

        if (NetworkManager.isNetworkProblem(error)) {
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setMessage(message);
        } else {
            builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setMessage(message2);
        }

        builder.create().show();
    }


    /**
     * Metodo per acquisire la Foto
     */
    private void startCaptureImage() {
        // If the temp file cannot be created, it stays null and is still passed to CameraUtils.
        // currentPhotoPath changes only when the callback reports a path.
        File file = null;
        try {
            file = createImageFile(this);
        } catch (IOException ex) {
            DLog.e(TAG, "createImageFile error: " + ex.getMessage());
        }

        CameraUtils.startCaptureImage(this, file, new CameraUtils.CameraCallback() {
            @Override
            public void onPhotoPathReady(String path) {
                currentPhotoPath = path;
                Utils.logError(getApplicationContext()," - " + TAG + ": metodo startCaptureImage foto pronta: " + path);
            }

            @Override
            public void onError(String error) {
                Utils.logError(getApplicationContext()," - " + TAG + ": metodo startCaptureImage errore fotocamera: " + error);
            }
        });
    }

    /**
     * The name is built from the operation, a package code and a value from getDatalinea. The
     * package code is sColloLetto, with sCollo as the getValueOrDefault fallback. createTempFile
     * adds a generated part and the extension in the cache directory, so each call makes a new
     * file.
     */
    private File createImageFile(Context context) throws IOException {
        // Create an image file name
        photoFile = String.format(res.getString(R.string.str_format_files_foto), CODICE_OPERAZIONE,
                Utils.getValueOrDefault(sColloLetto, sCollo).trim(), Utils.getDatalinea());
        File storageDir = context.getCacheDir();
        return File.createTempFile(photoFile, Constants.IMAGE_EXTENSION,
                storageDir
        );
    }


    public ArrayList<String> getPhotoUriList() {
        return photoUriList;
    }

    public void setPhotoUriList(ArrayList<String> photoUriList) {
        this.photoUriList = photoUriList;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }


    /**
     * True when the field for the current step has text: the mark on the gate flow, the pallet
     * code on uscita pmix, the package otherwise. The 26- and 32-character cuts cannot empty
     * non-empty text, so only blank input fails. Outside the gate flow it also overwrites
     * sPalletMisto.
     */
    private boolean validate() {
        boolean valid = true;

        // Flusso Con Segna Collo

        if (SettingsManager.getInstance(getApplicationContext()).getChkgate() && CODICE_OPERAZIONE.equals(res.getString(R.string.codice_operazione_entrata_linea))) {
            String sCollo = segnaCollo.getText().toString().trim();
            //max 26 caratteri
            sCollo = sCollo.length() > 26 ? sCollo.substring(0, 26) : sCollo;
            if (sCollo.isEmpty()) {
                valid = false;
            }
        } else {
            sPalletMisto = pmixCode.getText().toString().trim();
            if (CODICE_OPERAZIONE.equals(res.getString(R.string.codice_operazione_uscita_pmix))) {
                if (sPalletMisto.isEmpty()) {
                    valid = false;
                }
            } else {
                String sCollo = leggiCollo.getText().toString().trim();
                //max 32 caratteri
                sCollo = sCollo.length() > 32 ? sCollo.substring(0, 32) : sCollo;
                if (sCollo.isEmpty()) {
                    valid = false;
                }
            }
        }
        return valid;
    }

    @Override
    protected void onResume() {
        updateLogo();
        // The send label is reset on each resume; assegnazione consegna in WS mode may relabel it
        // below.
        inviaButton.setText(res.getString(R.string.invia_colli_button));
        htgLogo.setVisibility(View.GONE);
        //Gate
        if (SettingsManager.getInstance(getApplicationContext()).getChkgate() && CODICE_OPERAZIONE.equals(res.getString(R.string.codice_operazione_entrata_linea))) {
            inviaButton.setText(res.getString(R.string.invia_colli_button));
            segnacolloContainer.setVisibility(View.VISIBLE);
            setTitle(res.getString(R.string.titolo_operazione_entrata));
            if (segnaCollo.getText().length() == 0) {
                leggiCollo.setEnabled(false);
                datiContainer.setVisibility(View.GONE);
                segnaCollo.requestFocus();
            }
        } else {

            segnacolloContainer.setVisibility(View.GONE);

            // Uscita pmix starts at the pallet field, with reset shown.
            if (CODICE_OPERAZIONE.equals(res.getString(R.string.codice_operazione_uscita_pmix))) {
                resetButton.setVisibility(View.VISIBLE);
                pmixContainer.setVisibility(View.VISIBLE);
                pmixCode.requestFocus();
                setTitle(res.getString(R.string.titolo_operazione_uscita_pmix));
            } else if (CODICE_OPERAZIONE.equals(res.getString(R.string.codice_operazione_rettiro_fattori))) {
                setTitle(res.getString(R.string.btnRitiroFattori));
                htgLogo.setVisibility(View.GONE);
                photoButton.setVisibility(View.VISIBLE);
                label_leggiCollo.setVisibility(View.VISIBLE);
                leggiCollo.setVisibility(View.VISIBLE);
                photoContainer.setVisibility(View.VISIBLE);
                leggiCollo.requestFocus();
            } else {
                // EPAL controls show only for assegnazione consegna in WS mode.
                if (CODICE_OPERAZIONE.equals(res.getString(R.string.codice_operazione_assegnazione_consegna)) && SettingsManager.getInstance(this).isChkwdmode()) {
                    fab.setVisibility(View.VISIBLE);
                    labelfab.setVisibility(View.VISIBLE);
                }
                leggiCollo.requestFocus();
            }
        }
        // The existence check keeps the package panel visible.
        if (SettingsManager.getInstance().isChkesistcollo()) {
            datiContainer.setVisibility(View.VISIBLE);
        }
        // Assegnazione consegna in WS mode: while the SPE flag is set, every resume reloads the
        // shipment list. Send hides when the to-read label reads "0", and with an empty package
        // field it is relabelled to close the bordereau.
        if (SettingsManager.getInstance(getApplicationContext()).isChkwdmode() && CODICE_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.codice_operazione_assegnazione_consegna))) {
            leggiCollo.requestFocus();
            htgLogo.setVisibility(View.GONE);
            inviaButton.setEnabled(true);

            if (BordereauManager.getInstance().isSpeOK) {
                doSpeRequest(autistaCode, CODICE_TARGA, km_iniziali, CODICE_OPERAZIONE);
            }

            if (txtColliDaLeggereSpe.getText().toString().equalsIgnoreCase(res.getString(R.string.str_0))) {
                inviaButton.setVisibility(View.GONE);

            }

            if (leggiCollo.getText().toString().isEmpty()) {
                inviaButton.setText(res.getString(R.string.message_chiudi_bordereau));
                resetButton.setVisibility(View.GONE);
            }
            closeKeyboard();
        }

        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Truncates and rewrites the file in UTF-8, writing getLine for each row in map order; the
     * writer adds no separator between rows.
     */
    public File scriviFile(File file, Map<String, RigaCollo> map) throws IOException {
        try (BufferedWriter bw = new BufferedWriter(
                new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))) {
            for (Map.Entry<String, RigaCollo> entry : map.entrySet()) {
                bw.write(entry.getValue().getLine());
            }
        }
        return file;
    }

    /**
     * Exact key match; callers pass the trimmed code in the form scanCollo uses as key.
     */
    private boolean isColloLetto(String collo) {
        return listaColli.containsKey(collo);
    }

    /**
     * Each stored URI text becomes a File and is renamed into the files folder under its own name;
     * a failed rename is only logged.
     */
    private void moveFilesTxt() {

        if (fileTxtUriList != null) {
            for (String uri : fileTxtUriList) {
                File file = new File(uri);
                File file2 = new File(Utils.getFilesFolder(this, Constants.FILE_FOLDER), file.getName());
                boolean move = file.renameTo(file2);
                DLog.v(TAG, "moveFilesTxt " + move);
            }
        }
    }

    /**
     * CameraUtils moves the photo files using the path and name lists.
     */
    private void moveFiles() {
        CameraUtils.moveFiles(this, photoUriList, photoNamesList, TAG);
    }

    public void setPhotoNamesList(ArrayList<String> photoNamesList) {
        this.photoNamesList = photoNamesList;
    }

    public void setFotoFatta(boolean fotoFatta) {
        this.fotoFatta = fotoFatta;
    }


    /**
     * Time of the last accepted scanner event.
     */
    private long lastScanTime = 0;

    @Override
    protected void onBarcodeScanned(final String barcode) {
        // Routes a hardware scan to the focused field of the current flow, after dropping events
        // that arrive too close together.
        super.onBarcodeScanned(barcode);

        // Protezione contro letture multiple rapide
        long currentTime = System.currentTimeMillis();
        // Any event within Config.MIN_SCAN_INTERVAL_MS of the last accepted one is dropped before
        // any field changes, even when the code is different.
        if (currentTime - lastScanTime < Config.MIN_SCAN_INTERVAL_MS) {
            Utils.logError(getApplicationContext(), " - LetturaColliActivity: metodo onBarcodeScanned Scan ignorato: intervallo corto tra due scans");
            return;
        }
        lastScanTime = currentTime;

        // Field updates and requests run on the UI thread, whatever thread delivered the scan.
        runOnUiThread(() -> {

            //SE GATE ATTIVO
            if (SettingsManager.getInstance(getApplicationContext()).getChkgate() && CODICE_OPERAZIONE.equals(res.getString(R.string.codice_operazione_entrata_linea))) {

                // FASE DI SEGNA COLLO
                if (segnaCollo.hasFocus() && segnaCollo.getText().length() >= 0) {

                    segnaCollo.setText(barcode);
                    sSegnaCollo = segnaCollo.getText().toString().trim();
                    clearEdtRmFocus(segnaCollo);

                    // A mark that findCheckbarcode does not find for the current shipment code
                    // goes to CHKGTE; otherwise it is recorded directly.
                    if (PackagesManager.getInstance(getApplicationContext()).findCheckbarcode(sSegnaCollo, numeroInternoSpe) == false) {
                        doChkGteRequest(sSegnaCollo);
                    } else {
                        scanCollo(sSegnaCollo);
                    }
                    //FASE DI LEGGI COLLO
                } else if (leggiCollo.hasFocus() && leggiCollo.getText().length() >= 0) {
                    leggiCollo.setText(barcode);
                    sColloLetto = sCollo = leggiCollo.getText().toString().trim();
                    clearEdtRmFocus(leggiCollo);
                    // The package goes to doInsPmixRequest with the mark and gate from the earlier
                    // steps.
                    doInsPmixRequest(sSegnaCollo, sCollo, sgatePmix);
                }
            } else if (CODICE_OPERAZIONE.equals(res.getString(R.string.codice_operazione_uscita_pmix))) {
                if (pmixCode.hasFocus()) {
                    if (pmixCode.getText().length() >= 0) {
                        pmixCode.setText(barcode);
                        palletMistoCode = pmixCode.getText().toString().trim();
                        // Pallet codes must start with '2'. Unlike the keyboard path, validate is
                        // not called, and a pallet already in tabellaPMIX raises the
                        // already-inserted alarm.
                        if (pmixCode.getText().charAt(0) == '2') {

                            if (!tabellaPMIX.containsKey(palletMistoCode)) {
                                tabellaPMIX.put(palletMistoCode, true);
                                clear_risp(risp_message_server);
                                beep();
                                label_leggiCollo.setVisibility(View.VISIBLE);
                                leggiCollo.setVisibility(View.VISIBLE);
                                beep();
                                clearEdtRmFocus(pmixCode);
                                pmixCode.setEnabled(false);
                                leggiCollo.setEnabled(true);
                                leggiCollo.requestFocus();

                            } else {
                                alarmErr(res.getString(R.string.str_pmix_gia_inserito));
                                datiContainer.setVisibility(View.GONE);
                                resetButton.setVisibility(View.VISIBLE);
                                informazione(String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), palletMistoCode, SettingsManager.getInstance(getApplicationContext()).getDb(), res.getString(R.string.str_pmix_gia_inserito)), R.color.colorAccent, risp_message_server);
                                pmixCode.selectAll();
                            }
                        } else {
                            alarmAlert(String.format(res.getString(R.string.confirm_error_pmix_letto), palletMistoCode));
                            resetButton.setVisibility(View.VISIBLE);
                            informazione(String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), palletMistoCode, SettingsManager.getInstance(getApplicationContext()).getDb(), String.format(res.getString(R.string.confirm_error_pmix_letto), palletMistoCode)), R.color.colorAccent, risp_message_server);
                            pmixCode.selectAll();
                        }
                    }
                } else if (leggiCollo.hasFocus() && leggiCollo.getText().length() >= 0) {
                    leggiCollo.setText(barcode);
                    beep();
                    sColloLetto = leggiCollo.getText().toString().trim();
                    clearEdtRmFocus(leggiCollo);

                    // With chkwspmix on, the server checks the package against the pallet;
                    // otherwise the usual existence check runs.
                    if (SettingsManager.getInstance(getApplicationContext()).isChkwspmix() && CODICE_OPERAZIONE.equals(res.getString(R.string.codice_operazione_uscita_pmix))) {
                        doChkPmixRequest(palletMistoCode, sColloLetto);

                    } else { // FLUSSO NORMALE
                        gestisciCheckEsistenzaCollo(sColloLetto);
                    }
                    // The field is cleared after the request starts, so the next scan lands in an
                    // empty field.
                    leggiCollo.setText("");

                }
            } else if (leggiCollo.hasFocus() && leggiCollo.getText().length() >= 0) {

                leggiCollo.setText(barcode);
                sColloLetto = leggiCollo.getText().toString().trim();
                clearEdtRmFocus(leggiCollo);

                if (SettingsManager.getInstance().isChkwdmode() && CODICE_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.codice_operazione_assegnazione_consegna))) {
                    message = "";
                    confermaVirtualeInteraSpedButton.setVisibility(View.GONE);

                    controlloColli(sColloLetto);

                } else if (SettingsManager.getInstance().isChkesistcollo()) {
                    // Se il collo non è già stato letto, esegue una CHKSPE
                    if (!PackagesManager.getInstance(getApplicationContext()).findSpeCheckbarcodeLetto(sColloLetto)) {
                        //ESEGUO LA CHKSPE
                        doChkSpeRequest(sColloLetto, CODICE_OPERAZIONE);
                    } else {
                        scanCollo(sColloLetto);
                    }

                } else { //FLUSSO NORMALE

                    if (!CODICE_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.codice_operazione_rettiro_fattori))) {
                        confletNormVisible();
                    }
                    scanCollo(sColloLetto);
                }
                // The beep follows every read in this branch, whatever the outcome.
                beep();
            }
        });
    }

    private void gestisciCheckEsistenzaCollo(String sColloLetto) {
        // Protezione contro barcode nullo o vuoto
        if (TextUtils.isEmpty(sColloLetto)) {
            return;
        }

        // Se questo è lo stesso barcode dell'ultima lettura, lo ignoriamo.
        if (sColloLetto.equals(lastBarcodeProcessed)) {
            Utils.logError(getApplicationContext(), "Barcode duplicato consecutivo ignorato: " + sColloLetto);
            return;
        }

        // Aggiorna l'ultimo barcode processato
        lastBarcodeProcessed = sColloLetto;

        // Without the existence check, every code is recorded directly. With it, codes for which
        // findSpeCheckbarcodeLetto is true skip CHKSPE.
        if (!SettingsManager.getInstance().isChkesistcollo()) {
            scanCollo(sColloLetto);
        } else {
            if (PackagesManager.getInstance(getApplicationContext()).findSpeCheckbarcodeLetto(sColloLetto)) {
                scanCollo(sColloLetto);
            } else {
                doChkSpeRequest(sColloLetto, CODICE_OPERAZIONE);
            }
        }

    }

    // CHECK PER aSSEGNAZIONE COLLO - WSCOL ATTIVO
    public void controlloColli(String currentCollo) {
        // codice is the code itself when it is not read yet, or the str_gia_letto resource when it
        // is. The switch compares literal labels, so the already-read case is taken only if that
        // resource holds "GIALETTO". Any other value, a new code included, goes to elaboraLettura.
        String codice = "";
        // Se il collo non risulta già letto
        if (!PackagesManager.getInstance(getApplicationContext()).findSpeCheckbarcodeLetto(currentCollo)) {
            codice = currentCollo;
        }

        if (PackagesManager.getInstance(getApplicationContext()).findSpeCheckbarcodeLetto(currentCollo)) {
            codice = res.getString(R.string.str_gia_letto);
        }

        switch (codice) {
            case "INESISTENTE":
                informazione(String.format(getString(R.string.message_collo_non_trovato), currentCollo), R.color.colorAccent, risp_message_server);
                edtVisible(leggiCollo, String.format(getString(R.string.message_collo_non_trovato), currentCollo));
                btnVisible();
                break;
            case "GIALETTO":
                informazione(String.format(getString(R.string.message_collo_gia_letto), currentCollo), R.color.OrangeRed, risp_message_server);
                // Send hides when the to-read label reads "0".
                if (txtColliDaLeggereSpe.getText().toString().equalsIgnoreCase(res.getString(R.string.str_0))) {
                    inviaButton.setVisibility(View.GONE);
                }
                edtVisible(leggiCollo, String.format(getString(R.string.message_collo_gia_letto), currentCollo));
                break;
            default:
                // CHIAMA IL METODO ElaboraLettura
                elaboraLettura(currentCollo);
                break;
        }
    }

    /**
     * Sounds the alarm with the message and empties the field for the next read.
     */
    private void edtVisible(EditText my, String message) {
        alarmAlert(message);
        my.setText("");
        my.requestFocus();
    }

    /**
     * Hides send and shows reset.
     */
    private void btnVisible() {
        inviaButton.setVisibility(View.GONE);
        resetButton.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing unless validate passes. For assegnazione consegna, the instant is the current
     * one when dataodierna equals the first 8 characters of getColIst, and dataodierna itself
     * otherwise; other operations use the current instant. dataodierna must be set for that
     * operation.
     */
    public void elaboraLettura(String currentCollo) {
        if (validate()) {
            BeepUtil.getInstance(getApplicationContext()).beep();
            String istante = Utils.getColIst();

            final String istanteValue = CODICE_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.codice_operazione_assegnazione_consegna)) ?
                    (dataodierna.equalsIgnoreCase(Utils.getColIst().substring(0, 8)) ? Utils.getColIst() : dataodierna) : istante;

            doConfLetWSCOLBRDRequest(operatorCode, istanteValue, currentCollo, nuovaLUN, nuovaLAR, nuovaALT, nuovoPeso, CODICE_OPERAZIONE, autistaCode, CODICE_TARGA, OPEMAG_ID_, numeroInternobrd);

        }
    }

    private void selectedtVisible(EditText my) {
        // Read before the field is cleared, so the alarm names the code that was refused.
        String letto = leggiCollo.getText().toString();
        btnVisible();
        datiContainer.setVisibility(View.GONE);
        resetButton.setVisibility(View.VISIBLE);
        my.setText("");
        my.requestFocus();
        alarmErr(letto);
    }

    @Override
    public void onBackPressed() {
        // Each exit path below finishes the screen itself, once its dialog or upload allows it.
        Utils.logError(getApplicationContext()," - LetturaColliActivity: metodo onBackPressed");
        // The session ends before the exit path is chosen, so it is closed even when a dialog
        // follows; the exit dialog's Cancel starts it again.
        BordereauManager.getInstance().endLetturaColliSession();
        // Hand-off operations move files, clear the SPE flag, and upload only when something was
        // read; with nothing read they finish at once.
        if (CODICE_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.codice_operazione_inventario)) ||
                CODICE_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.codice_operazione_uscita_linea)) ||
                CODICE_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.codice_operazione_rettiro_fattori)) ||
                CODICE_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.codice_operazione_uscita_pmix)) ||
                (CODICE_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.codice_operazione_entrata_linea)) &&
                        (TITOLO_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.titolo_operazione_entrata_libera)) ||
                                TITOLO_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.titolo_operazione_entrata)))) ||
                (CODICE_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.codice_operazione_assegnazione_consegna)) &&
                        !SettingsManager.getInstance(getApplicationContext()).isChkwdmode())

        ) {
            //Muovere i File Txt
            moveFilesTxt();
            //Muovere i File delle Foto
            moveFiles();
            BordereauManager.getInstance().setSpeOK(false);

            if (index > 0) {
                showSuccessDialog();
            } else {
                finish();
            }

        } else if (SettingsManager.getInstance(getApplicationContext()).isChkwdmode()) {

            // With reads, a confirmation shows the read and to-read totals; the WS branch and the
            // last branch behave the same.
            if (index > 0) {
                showMessagesDialogPopupExit(String.format(res.getString(R.string.messaggio_conferma_fine_lettura_colli), totaliLetti, (this.totaliDaleggereSpe)));
            } else {
                finish();
            }

        } else {
            if (index > 0) {
                showMessagesDialogPopupExit(String.format(res.getString(R.string.messaggio_conferma_fine_lettura_colli), totaliLetti, (this.totaliDaleggereSpe)));
            } else {
                finish();
            }
        }
    }

    /**
     * Ends the session and has FtpSessionBuffer scan and enqueue files. With no user files
     * pending, it cleans up and finishes at once. Otherwise it shows the overlay and sends; after
     * the sent-count toast it finishes 1500 ms later, unless the activity is already finishing or
     * destroyed.
     */
    private void showSuccessDialog() {
        BordereauManager.getInstance().endLetturaColliSession();
        FtpSessionBuffer.scanAndEnqueueAll(getApplicationContext(), true);

        if (FtpSessionBuffer.countUserFilesPending() == 0) {
            cleanup();
            finish();
            return;
        }

        Utils.showCustomToast(this, res.getString(R.string.str_invio_dati_in_corso), res.getColor(R.color.reclamation_bg));
        progressOverlay.setVisibility(View.VISIBLE);
        Utils.logError(getApplicationContext(), " - LetturaColliActivity: flushAndSendAsync chiamato - autistaCode: [" + autistaCode + "] operatorCode: [" + operatorCode + "]");

        FtpSessionBuffer.flushAndSendAsync(getApplicationContext(),
                "utente-showSuccessDialog",
                count -> runOnUiThread(() -> {
                    progressOverlay.setVisibility(View.GONE);
                    Utils.showCustomToast(this, getResources().getQuantityString(R.plurals.files_sent, count, count),
                            res.getColor(R.color.finestre_bg));
                    cleanup();
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        if (!isFinishing() && !isDestroyed()) {
                            finish();
                        }
                    }, 1500);
                }));
    }

    /**
     * Forgets the checked marks and empties the package field.
     */
    private void cleanup() {
        colFieldWS.clear();
        trovato = false;
        clearEdtRmFocus(leggiCollo);
    }

    /**
     * FUNZIONI PER LA GESTIONE DELLE POPUP DI SISTEMA
     */
    private void showMessagesDialogPopupExit(final String message) {
        // Only OK or Cancel closes it: Cancel goes back to reading, so the session onBackPressed
        // ended starts again.
        showMessagesDialogPopup(message, R.color.colorWarning, false, getString(R.string.cancel), getString(R.string.ok), () -> {
                    // The end request goes only when chkradiofreq is on and the operation is
                    // assegnazione consegna or uscita linea; otherwise confirming closes the
                    // screen.
                    if (SettingsManager.getInstance(getApplicationContext()).isChkradiofreq() && ((CODICE_OPERAZIONE.equalsIgnoreCase(getString(R.string.codice_operazione_assegnazione_consegna))) ||
                            (CODICE_OPERAZIONE.equalsIgnoreCase(getString(R.string.codice_operazione_uscita_linea))))) {
                        DLog.e(TAG, "txtColliDaLeggere error " + txtColliDaLeggereSpe.getText().toString());
                        doConfirmEndRequest(autistaCode);
                    } else {
                        finish();
                    }
                }, () -> BordereauManager.getInstance().startLetturaColliSession()
        );
    }

    @Override
    protected void permissionsOK(int requestCode) {
        DLog.i(TAG, "permissionsOK");
    }

    @Override
    protected void permissionsKO(int requestCode) {
        // A refused permission shows the camera permission error.
        showErrorDialog(R.string.error_camera_permission, requestCode, false);
    }

    @Override
    public void gotoSpeDetails(Spe spe, ArrayList<String> colli) {
        // IUscitaColliRecycler callback, registered with the adapter in doSpeResponse. The detail
        // screen's result is handled in onActivityResult under LETTURACOLLI_ACTIVITY_ID.
        Intent intent = new Intent(this, DettaglioSpedizioneActivity.class);
        intent.putExtra("operatorcode", operatorCode);
        intent.putExtra("operationcode", CODICE_OPERAZIONE);
        intent.putExtra("autistacode", autistaCode);
        intent.putExtra("targacode", CODICE_TARGA);
        intent.putExtra("servizi", OPEMAG_ID_);
        intent.putExtra("dataOdierna", dataodierna);
        intent.putExtra("internalcodeshipment", spe);
        intent.putParcelableArrayListExtra("SpeList", speList);
        intent.putStringArrayListExtra("ElencoColli", colli);
        startActivityForResult(intent, LETTURACOLLI_ACTIVITY_ID);
    }

    /**
     * Aggiorna la visibilità dell'indicatore immagine nel menu
     */
    @Override
    protected void onImageReceived() {
        updateImageCheckMenuVisibility();
    }

    /**
     * Nessuna azione per questa activity
     */
    @Override
    protected void onSpeReceived() {
    }

}
