/*
 * Runs one line-scan operation: the operator types or scans a code into one of two fields, picks a
 * percentage from a spinner, takes photos and sends. onCreate reads the operation extras, creates
 * one CSV file for this activity and opens a reading session on BordereauManager. validate()
 * copies the active field into sColidf, and that code enables the photo button and goes into each
 * photo's name. Send writes a row for sColidf through scanCollo and scriviFile, moves the photos
 * and the CSV, and shows a dialog once a CSV URI exists. The OK button, toolbar home and back each
 * end the session opened in onCreate.
 */
package it.htg.ribalta.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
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
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import it.htg.ribalta.Config;
import it.htg.ribalta.R;
import it.htg.ribalta.adapter.PhotoAdapter;
import it.htg.ribalta.manager.BordereauManager;
import it.htg.ribalta.manager.FtpSessionBuffer;
import it.htg.ribalta.manager.SettingsManager;
import it.htg.ribalta.model.RigaLinea;
import it.htg.ribalta.utils.CameraUtils;
import it.htg.ribalta.utils.DLog;
import it.htg.ribalta.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LineaActivity extends BaseActivity {
    
	/**
	 * Code field for the arrival operation; validate() reads it when the title matches the arrival
	 * title, ignoring case.
	 */
	private EditText bordero;
	
	/**
	 * Code field for every other operation title; onResume shows it for the departure title.
	 */
	private EditText collo;
	private View colloContainer;
	
	private View borderoContainer;
	private View borderoColloContainer;
    private Button photoButton;
    private Button inviaButton;
    /**
     * onActivityResult adds a photo only for results that carry this request code together with
     * RESULT_OK.
     */
    private static final int CAPTURE_IMAGE_REQUEST_CODE = 10;
    private PhotoAdapter adapter;
    public static final String TITOLO_OPERAZIONE_EXTRA = "titolooperazione";
    public static final String TITOLO_OPERAZIONE_MASTER_EXTRA = "titoloperazionemaster";
    public static final String CODICE_OPERAZIONE_EXTRA = "codiceoperazione";
    private static final String TAG = LineaActivity.class.getSimpleName();
    /**
     * These three values come from the launching intent; onResume and onBarcodeScanned compare
     * TITOLO_OPERAZIONE with .equals, so that extra must be present.
     */
    private String CODICE_OPERAZIONE;
    private String TITOLO_OPERAZIONE;
    private String TITOLO_OPERAZIONE_MASTER;


    /**
     * The single CSV created in onCreate; each send overwrites it with every row held in
     * listaCert.
     */
    public File fileToSend=null;
    private String photoFile=null;
    private String sBordero="";
    private String sCollo;
    /**
     * Holds the first three characters of the selected spinner entry, copied into each CSV row.
     */
    private String sPercent="";
    private boolean isDone = false;
    /**
     * Code of the item being handled, taken from whichever field validate() reads; while it is
     * empty the photo button is not enabled by the code below.
     */
    private String sColidf="";

    private ArrayList<String> photoUriList;
    /**
     * Stays null until scanCollo writes the CSV, so a null list means no write has succeeded yet
     * and the success dialog is not shown.
     */
    private ArrayList<String> fileCsvUriList;
    /**
     * Kept parallel to photoUriList by position: onActivityResult adds to both at once and
     * PhotoAdapter receives both.
     */
    private ArrayList<String> photoNamesList;
    private boolean fotoFatta=false;
    private ListView photoList;
    private Spinner contextChooser;
    private Integer index = 0;
    /**
     * Set by the CameraUtils callback and read in onActivityResult, so it holds the path from the
     * most recent capture request.
     */
    private String currentPhotoPath;


    /**
     * Rows keyed by code: entering the same code again replaces its row instead of adding a second
     * line.
     */
    private Map<String,RigaLinea> listaCert =null;
    private String fileUri;
    private Resources res;
    private String fileName =null;
    private int dataLength = 0;
    /**
     * Time of the last accepted scan in milliseconds; dropped scans leave it unchanged.
     */
    private long lastScanTime = 0;
	 
   /**
    * Reads the extras first, because both the title text and the CSV name depend on them.
    */
   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        res = getResources();
        setContentView(R.layout.activity_linea);

           // Inizializza gli elementi
        borderoColloContainer = findViewById(R.id.borderoColloContainer);
        colloContainer = findViewById(R.id.colloContainer);
        borderoContainer = findViewById(R.id.borderoContainer);
        
           TextView titolo=findViewById(R.id.titoloperazione);
            TITOLO_OPERAZIONE = getIntent().getStringExtra(TITOLO_OPERAZIONE_EXTRA);
            CODICE_OPERAZIONE = getIntent().getStringExtra(CODICE_OPERAZIONE_EXTRA);
            TITOLO_OPERAZIONE_MASTER = getIntent().getStringExtra(TITOLO_OPERAZIONE_MASTER_EXTRA);
            bordero=findViewById(R.id.bordero);
            collo=findViewById(R.id.collo);




        titolo.setText(String.format(res.getString(R.string.operatoreOperazioneGate),TITOLO_OPERAZIONE_MASTER,TITOLO_OPERAZIONE));
        titolo.setBackgroundColor(getResources().getColor(R.color.finestre_bg));

        listaCert=new HashMap<>();

        // Gives one CSV name per activity instance, built from the operation code plus a trailing
        // underscore; createFile receives the path of the app's files folder.
        fileName= Utils.getFileNameCsv(CODICE_OPERAZIONE+"_");
        fileToSend = createFile(fileName,Utils.getFilesFolder(this,"files").getAbsolutePath());
        // Avvia la sessione con il BordereauManager per segnalare che siamo in fase di scansione
        BordereauManager.getInstance().startLetturaColliSession();
        // List of URI of images taken
        photoUriList = new ArrayList<>();
        photoNamesList = new ArrayList<>();

        // The adapter holds the same list objects that onActivityResult fills, so calling
        // notifyDataSetChanged is enough to refresh the view.
        adapter = new PhotoAdapter(this, photoUriList, photoNamesList);

        photoList = findViewById(R.id.photoList);
        photoList.setAdapter(adapter);

        // A long press offers to delete the photo. The lists and the adapter are passed so the
        // dialog can update them, and the callback keeps index and the send button consistent with
        // what is left.
        photoList.setOnItemLongClickListener((parent, view, position, id) -> {
            showDeleteDialog(photoUriList.get(position), photoUriList, photoNamesList, adapter, () -> {
                index--;
                // With the last photo gone there is nothing to send until a new one is taken.
                if (photoUriList.isEmpty()) {
                    fotoFatta = false;
                    inviaButton.setEnabled(false);
                }
            });
            return true;
        });

            // This button is enabled only by the paths below that have a non-empty sColidf, so
            // every photo name carries a code.
            photoButton=findViewById(R.id.photoScanButton);
            photoButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Lancia fotocamera con callback integrato
                    startCaptureImage();
                }

            });


        // Send runs its steps in a fixed order: write the CSV row, move the photos, move the CSV,
        // then show the dialog only if a CSV URI was recorded. If the first write fails, the list
        // stays null and no dialog appears.
        inviaButton=findViewById(R.id.sendButton);
           inviaButton.setOnClickListener(new View.OnClickListener() {

               @Override
               public void onClick(View view) {
                   scanCollo(sColidf);
                   moveFiles();
                   moveFilesCsv();
                   Utils.logError(getApplicationContext()," - LineaActivity: inviaButton metodo onClick - ");
                  if(getFileCsvUriList()!=null)
                  {
                     showSuccessDialog();
                  }
               }

           });


            // Get the spinner from the XML.
        contextChooser = findViewById(R.id.caricoChooser);
// Create an ArrayAdapter using the string array and a default spinner layout
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.array_carico, android.R.layout.simple_spinner_item);
// Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
// Apply the adapter to the spinner
            contextChooser.setAdapter(adapter);
            // Set Selected Item Listener
            contextChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // Android also calls this when the spinner is first laid out, so sPercent gets the
                // first entry without any user action. Each entry needs at least three characters
                // for substring(0,3).
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    sPercent=contextChooser.getSelectedItem().toString().substring(0,3);
                    // A photo is allowed only once a code has been validated.
                    if (!sColidf.equals("")) {
                        photoButton.setEnabled(true);
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {
                    Toast.makeText(LineaActivity.this, "Nothing selected.", Toast.LENGTH_LONG).show();
                }
            });


    // Text listener
    TextWatcher fieldValidatorTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        };
    };

    // The shared watcher has empty callbacks, so typing alone changes no state; a code is taken
    // only on an editor action or a scan.
    bordero.addTextChangedListener(fieldValidatorTextWatcher);
    collo.addTextChangedListener(fieldValidatorTextWatcher);

        bordero.setOnEditorActionListener(new TextView.OnEditorActionListener() {
          @Override
          public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        	    // The arrival field reacts only to IME_ACTION_DONE, and it closes the keyboard
        	    // even when validation fails. Returning false lets the default action handling
        	    // continue.
        	    if ( bordero.getText().length() > 0 && actionId == EditorInfo.IME_ACTION_DONE ) {

        	       if(validate()) {
        	    	   if(!sColidf.isEmpty()) photoButton.setEnabled(true);
                       contextChooser.requestFocus();
        	       }
        		    
        	         closeKeyboard();
        	    }
            return false;
          }
        });
        
        
 	    collo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
 	      @Override
 	      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            // Unlike the arrival field, this one also accepts IME_NULL, which is what a hardware
            // Enter key sends.
            if ( collo.getText().length() > 0 && (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL ))
            {

                if(validate()) {
                    if(!sColidf.isEmpty()) photoButton.setEnabled( true);
                    contextChooser.requestFocus();
                }

     		     closeKeyboard();
     		     }
     		    
               return false;
            }
          });

        closeKeyboard();

    }

    /**
     * The dialog is not cancelable, so OK is its only exit. OK ends the reading session before
     * queueing, collects the pending files and sends them asynchronously. It then closes the
     * activity without waiting; the toast later reports how many files were sent.
     */
    private void showSuccessDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(R.string.attention);
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setNeutralButton(R.string.ok,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                // Termina la sessione sul BordereauManager
                BordereauManager.getInstance().endLetturaColliSession();
                boolean hasFilesToSend = hasFilesToSend();
                FtpSessionBuffer.scanAndEnqueueAll(getApplicationContext(),  hasFilesToSend);
                FtpSessionBuffer.flushAndSendAsync(getApplicationContext(), "utente-showSuccessDialog-LineaActivity",(files)->{
                    String msg = getResources().getQuantityString(R.plurals.files_sent, files, files);
                    Utils.showCustomToast(getApplicationContext(),msg, res.getColor(R.color.colorWarning));
                });
                finish();
            }
        });

        alertDialogBuilder.setMessage(R.string.confirm_invio_dati_success);

        alertDialogBuilder.show();
    }

    /**
     * Adds or replaces the row for this code and rewrites the whole CSV. An IOException is
     * logged and shown, and in that case no URI is recorded.
     */
    private void scanCollo(String colidf) {

    	// Each row stores the device id, today's date, the current time, the code and the spinner
    	// percentage. sPercent is read at send time, so the latest selection wins.
    	RigaLinea temp=new RigaLinea();
    	temp.setSN(Utils.getDeviceId(this));
    	temp.setsCOLDATA(Utils.getTodayDate());
    	temp.setsCOLIST(Utils.getCurrentTime());
   		temp.setsCOLIDF(colidf);
   		temp.setsPERCENT(sPercent);
   		

        listaCert.put(colidf, temp);
        try {
        	// scriviFile returns the same File it receives, so the exists check tests the CSV
        	// itself.
        	File file1 =scriviFile(fileToSend, listaCert);
        	if(file1.exists()){
        		if(fileCsvUriList ==null){
                    fileCsvUriList = new ArrayList<>();
                }
        		fileUri  = Uri.fromFile(file1).toString();
        		
        		fileCsvUriList.add(fileUri);
        		setFileCsvUriList(fileCsvUriList);

            }

        } catch (IOException e) {
            Utils.logError(getApplicationContext()," - LineaActivity: metodo scanCollo errore scrittura CSV: " + e.getMessage());
            Utils.showCustomToast(getApplicationContext(), "Errore scrittura CSV: " + e.getMessage(), res.getColor(R.color.colorAccent));
        }
       
    }

    /**
     * Truncates the file, then writes every row's getLinea() text back to back in HashMap
     * iteration order, which does not follow insertion order. getBytes() uses the platform default
     * charset.
     */
    public File scriviFile(File url,Map<String, RigaLinea> l) throws IOException {
    	FileOutputStream stream=new FileOutputStream(url);
        for(Map.Entry<String, RigaLinea>  riga: l.entrySet()) {
        	stream.write(riga.getValue().getLinea().getBytes());
        }
        stream.flush();
        stream.close();

        return url;
    }

    
    public ArrayList<String> getFileCsvUriList() {
        return fileCsvUriList;
    }

    public void setFileCsvUriList(ArrayList<String> fileCsvUriList) {
        this.fileCsvUriList = fileCsvUriList;
    }

    /**
     * Picks the field by operation: the arrival title, compared ignoring case, uses bordero, and
     * any other title uses collo. The trimmed text becomes sColidf even when empty, so a failed
     * check also clears the code; for example, a field holding only spaces gives an empty sColidf
     * and returns false.
     */
    private boolean validate() {

        boolean bOk=true;
        String titolo = TITOLO_OPERAZIONE;

        if(titolo.equalsIgnoreCase(res.getString(R.string.titolo_operazione_arrivo_linea)))
        {
            sBordero = bordero.getText().toString().trim();
            sColidf=sBordero;

            bOk = (!sBordero.isEmpty());
            // Moving focus to the spinner leads the operator to choose the percentage next.
            if(bOk) contextChooser.requestFocus();

        }
        else
        {
            sCollo = collo.getText().toString().trim();
            sColidf = sCollo;
            bOk = (!sCollo.isEmpty());
            if(bOk) contextChooser.requestFocus();

        }

        return bOk;
    }

    /**
     * CameraUtils receives the parallel URI and name lists and moves the captured photos.
     */
    private void moveFiles() {
        CameraUtils.moveFiles(this, photoUriList, photoNamesList, TAG);
    }

    /**
     * Renames each recorded CSV into the files folder under its own name. renameTo returns false
     * instead of throwing, and that result is only logged.
     */
    private void moveFilesCsv() {
        if (fileCsvUriList != null) {
            for (String path : fileCsvUriList) {
                File file = new File(Uri.parse(path).getPath());
                File file1 = new File(Utils.getFilesFolder(this, "files"), file.getName());
                boolean renamed = file.renameTo(file1);
                DLog.v(TAG, "moveFiles " + renamed);
            }
        }
    }

    public void setPhotoNamesList(ArrayList<String> photoNamesList) {
        this.photoNamesList = photoNamesList;
    }

    public ArrayList<String> getPhotoUriList() {
        return photoUriList;
    }

    public void setPhotoUriList(ArrayList<String> photoUriList) {
        this.photoUriList = photoUriList;
    }

    public void setFotoFatta(boolean fotoFatta) {
        this.fotoFatta = fotoFatta;
    }


    /**
     * If the temp file cannot be created, the error is only logged and CameraUtils still receives
     * a null file.
     */
    private void startCaptureImage() {
        // starts default camera app
        File photoFileObj = null;
        try { photoFileObj = createImageFile(this); } catch (IOException e) { DLog.e(TAG,"createImageFile error: "+ e.getMessage());}
        CameraUtils.startCaptureImage(this, photoFileObj, new CameraUtils.CameraCallback() {
            @Override
            public void onPhotoPathReady(String photoPath) {
                currentPhotoPath = photoPath;
                Utils.logError(getApplicationContext()," - "+TAG+": metodo startCaptureImage foto pronta: " + photoPath);

            }

            @Override
            public void onError(String errorMessage) {
                Utils.logError(getApplicationContext()," - "+TAG+": metodo startCaptureImage errore fotocamera: " + errorMessage);
            }
        });
    }

    /**
     * Builds the prefix from the operation code, the trimmed sColidf and Utils.getDatalinea().
     * createTempFile adds a random part and .jpg in the cache folder, while photoFile keeps only
     * the prefix, which is what photoNamesList later receives.
     */
    private File createImageFile(Context context) throws IOException {
        photoFile = String.format(res.getString(R.string.str_format_files_foto), CODICE_OPERAZIONE, sColidf.trim(), Utils.getDatalinea());
        File folder = context.getCacheDir();
        return File.createTempFile(photoFile, ".jpg", folder);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DLog.d(TAG, "onActivityResult requestCode " + requestCode + " resultCode " + resultCode);
        // A cancelled or failed capture leaves both lists unchanged. On success, the callback's
        // path and the name prefix are added at the same position.
        if (requestCode == CAPTURE_IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {
            fotoFatta=true;
            photoUriList.add(currentPhotoPath);
            photoNamesList.add(photoFile);
            adapter.notifyDataSetChanged();
            // These setters receive the same list objects the fields already hold, so no reference
            // changes.
            setPhotoUriList(photoUriList);
				   setPhotoNamesList(photoNamesList);
			        setFotoFatta(fotoFatta);
            // Sending becomes possible as soon as one photo exists.
            if(fotoFatta)  inviaButton.setEnabled(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

       /**
        * Toolbar home ends the reading session before closing, as the back key and the dialog's OK
        * also do.
        */
       @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            BordereauManager.getInstance().endLetturaColliSession();
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Leaving without sending ends the session too, or RibaltaService keeps every upload blocked.
        BordereauManager.getInstance().endLetturaColliSession();
        super.onBackPressed();
    }

    @Override
    protected void onImageReceived() {

    }

    @Override
    protected void onSpeReceived() {

    }

    @Override
    protected void permissionsOK(int requestCode) {

    }

    @Override
    protected void permissionsKO(int requestCode) {

    }
    @Override
    protected void onResume() {
        // Containers, title and focus are set only when getChkcert() is true; otherwise the
        // layout's own visibility stays. The departure title shows collo, and any other title
        // shows bordero.
        if (SettingsManager.getInstance(getApplicationContext()).getChkcert()) {
            updateLogo();

            if(TITOLO_OPERAZIONE.equals(res.getString(R.string.titolo_operazione_partenza_linea))){
                colloContainer.setVisibility(View.VISIBLE);
                borderoContainer.setVisibility(View.GONE);
                setTitle(res.getString(R.string.titolo_operazione_partenza_linea));
                collo.requestFocus();
            } else{
                borderoContainer.setVisibility(View.VISIBLE);
                colloContainer.setVisibility(View.GONE);
                setTitle(res.getString(R.string.titolo_operazione_arrivo_linea));
                bordero.requestFocus();
            }
        }

        super.onResume();
    }

    public boolean isDone() {
        return isDone;
    }

    public void setDone(boolean done) {
        isDone = done;
    }

    /**
     * Drops scans that come within Config.MIN_SCAN_INTERVAL_MS of the last accepted one. With 500
     * ms, a scan at 1000 is accepted, one at 1300 is dropped because 300 < 500, and one at 1600 is
     * accepted because 600 ≥ 500.
     */
    @Override
    protected void onBarcodeScanned(final String code) {
        super.onBarcodeScanned(code);
        long currentTime = System.currentTimeMillis();
        // 500 ms di margine minimo tra scansioni
        if (currentTime - lastScanTime < Config.MIN_SCAN_INTERVAL_MS) {
            Utils.logError(getApplicationContext()," - LineaActivity: metodo onBarcodeEvent Scan ignorato: intervallo corto tra due scans");
            return; // Scan troppo vicino all'ultimo: ignorato
        }
        lastScanTime = currentTime; // Aggiorna il timestamp
        runOnUiThread(() -> {
            // Uses the same title test as onResume: departure fills collo, any other title fills
            // bordero.
            if (TITOLO_OPERAZIONE.equals(res.getString(R.string.titolo_operazione_partenza_linea))) {
                collo.requestFocus();
                // The field gets focus first, and a scan is written only into an empty field, so
                // text already there is never overwritten and a scan into a filled field is
                // ignored.
                if (collo.hasFocus() && collo.getText().length() == 0) {
                    collo.setText(code);
                    sColidf = collo.getText().toString().trim();
                    // validate() re-reads the same field, so sColidf gets the same value again;
                    // the photo button is enabled without waiting for a spinner change.
                    if (validate()) {
                        photoButton.setEnabled(true);
                        contextChooser.requestFocus();
                    }
                }
            } else {
                bordero.requestFocus();
                if (bordero.hasFocus() && bordero.getText().length() == 0) {
                    bordero.setText(code);
                    sColidf = bordero.getText().toString().trim();
                    if (validate()) {
                        photoButton.setEnabled(true);
                        contextChooser.requestFocus();
                    }
                }
            }
        });
    }
}
