/*
 * Collects a weight and a count of identical parcels for one parcel code, optionally has the
 * operator attach camera photos, and returns the values to the calling activity. onCreate wires
 * the two input fields, the photo list and three buttons. The text watcher and validate() gate the
 * photo button on both fields being filled. startCaptureImage() and onActivityResult() add each
 * accepted photo to two parallel lists. The send button moves those photos through CameraUtils and
 * finishes with PESO_EXTRA and COLIDENTICI_EXTRA. onResume decides from SettingsManager whether
 * photos are required and whether the identical-parcels field is shown.
 */
package it.htg.ribalta.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import it.htg.ribalta.R;
import it.htg.ribalta.adapter.PhotoAdapter;
import it.htg.ribalta.manager.SettingsManager;
import it.htg.ribalta.utils.CameraUtils;
import it.htg.ribalta.utils.DLog;
import it.htg.ribalta.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PesoActivity extends BaseActivity {

    private static final String TAG = "PesoActivity";

    private static final int CAPTURE_IMAGE_REQUEST_CODE = 10;
    /**
     * Extra key under which a selected photo path is handed to ViewFotoActivity.
     */
    private static final String URI = "Uri";

    public static final String CODICE_COLLO_EXTRA = "collocodice";
    public static final String OPERATOR_EXTRA = "operator_extra";
    public static final String CODE_OPERATION_EXTRA = "codeoperationextra";
    public static final String PESO_EXTRA = "peso_extra";
    public static final String COLIDENTICI_EXTRA = "colidentici_extra";

    /**
     * Cached trimmed field values; validate() and the editor-action listeners overwrite them, and
     * the send button returns sPeso and sColIdentici as they stand at that moment.
     */
    private String sPeso = "";
    private String sCollo = "";
    private String sColIdentici = "";

    private EditText peso;
    private EditText colIdentici;
    private View colliidenticiContainer;
    private Button photoButton;
    private Button inviaButton;
    private Button scanButton;
    private PhotoAdapter adapter;
    private Resources res;

    private String photoFile = null;
    /**
     * Set only in onActivityResult on a successful capture and cleared when deleting empties the
     * photo list.
     */
    private boolean fotoFatta = false;
    /**
     * Parallel lists: the path at position i in photoUriList belongs to the file name at position
     * i in photoNamesList, because onActivityResult appends to both together.
     */
    private ArrayList<String> photoUriList = new ArrayList<>();
    private ArrayList<String> photoNamesList = new ArrayList<>();
    private int index;
    /**
     * Filled by the CameraUtils callback before the camera result arrives, then read by
     * onActivityResult.
     */
    private String currentPhotoPath;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_peso);

        res = getResources();

        peso = findViewById(R.id.pesotexte);

        TextView titoloperazione = findViewById(R.id.titoloperazione);

        String peso = getIntent().getStringExtra(PESO_EXTRA);
        String codeop = getIntent().getStringExtra(CODE_OPERATION_EXTRA);
        String materiale = getIntent().getStringExtra(OPERATOR_EXTRA);
        // The title is built from the PESO_EXTRA value, not from the weight the operator types.
        titoloperazione.setText(String.format(res.getString(R.string.tipo_di_anomalia), peso));

        titoloperazione.setBackgroundColor(getResources().getColor(R.color.finestre_bg));

        colliidenticiContainer=findViewById(R.id.colliidenticiContainer);

        colIdentici=findViewById(R.id.colidentici);


        // The adapter gets the two list objects held in the fields; later additions reach the list
        // view through notifyDataSetChanged.
        adapter = new PhotoAdapter(this, photoUriList, photoNamesList);
        // Crea e imposta l'adattatore
        ListView listView = findViewById(R.id.photoList);
        listView.setAdapter(adapter);

        this.peso.requestFocus();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Opens the tapped photo full screen, passing its stored path.
                String elementoSelezionato = photoUriList.get(position);
                Intent intent = new Intent(getApplicationContext(), ViewFotoActivity.class);
                intent.putExtra(URI, elementoSelezionato);
                startActivity(intent);

            }
        });


        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // After the dialog removes the photo, the callback runs; removing the last one
                // blocks sending again until a new photo is taken.
                showDeleteDialog(photoUriList.get(position), photoUriList, photoNamesList, adapter, () -> {
                    index--;
                    // With the last photo gone there is nothing to send until a new one is taken.
                    if (photoUriList.isEmpty()) {
                        fotoFatta = false;
                        inviaButton.setEnabled(false);
                    }
                });

                return true;
            }
        });


        photoButton = findViewById(R.id.photoScanButton);
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                startCaptureImage();

                // The camera result arrives later in onActivityResult, so this check sees only
                // photos from earlier captures; on a second tap the weight field is locked and
                // sending is allowed.
                if (fotoFatta == true) {
                    inviaButton.setEnabled(true);
                    PesoActivity.this.peso.setEnabled(false);
                }


            }
        });


        // createImageFile calls trim() on this value, so a missing CODICE_COLLO_EXTRA makes photo
        // capture throw a NullPointerException.
        sCollo = getIntent().getStringExtra(CODICE_COLLO_EXTRA);

        inviaButton = findViewById(R.id.buttonAvantiPeso);
        inviaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The identical-parcels text is re-read here, but the weight comes from the last
                // validate() or editor action.
                sColIdentici = colIdentici.getText().toString().trim();

                // Photos are moved before the result is set, so the caller receives control only
                // after the files are in place.
                moveFiles();

                Utils.logError(getApplicationContext(), " - " + TAG + ": metodo onClick Pulsante inviaButton sendPhotos ");

                Intent intent = new Intent();
                intent.putExtra(PESO_EXTRA, sPeso);
                intent.putExtra(COLIDENTICI_EXTRA, sColIdentici);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        TextWatcher textWatcher = new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Runs for both fields. The photo button is enabled only while weight and count
                // are both non-empty, and its label switches between the ready text and the hint.
                boolean valid = validate();
                photoButton.setEnabled(valid);

                String nuovoTesto = valid ? res.getString(R.string.photo_scan) : res.getString(R.string.photo_scan_hint);
                photoButton.setText(nuovoTesto);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        };

        this.peso.addTextChangedListener(textWatcher);
        colIdentici.addTextChangedListener(textWatcher);


        this.peso.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Pressing Next on a non-empty weight stores it, enables the count field and
                // selects its text so typing replaces it.
                if ((PesoActivity.this.peso.getText().length() > 0) && (actionId == EditorInfo.IME_ACTION_NEXT)) {

                    sPeso = PesoActivity.this.peso.getText().toString().trim();

                    PesoActivity.this.colIdentici.setEnabled(true);
                    colIdentici.requestFocus();
                    colIdentici.selectAll();

                }

                validate();
                PesoActivity.this.peso.requestFocus();
                // Returning false lets the editor's default action handling also run.
                return false;
            }

        });


        colIdentici.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the Done action on a non-empty count stores the value.
                if ((colIdentici.getText().length() > 0) && (actionId == EditorInfo.IME_ACTION_DONE)) {

                    sColIdentici = colIdentici.getText().toString().trim();
                }

                validate();
                colIdentici.requestFocus();
                return false;
            }

        });
    }

    @Override
    protected void onResume() {
        updateLogo();
        // With photos disabled in settings the button is hidden and sending is allowed at once.
        // With photos enabled, sending stays as it was.
        if (SettingsManager.getInstance(getApplicationContext()).isChkfoto()) {
            // se settato nelle impostazioni diventa visibile
            photoButton.setVisibility(View.VISIBLE);
        } else {
            photoButton.setVisibility(View.GONE);
            inviaButton.setEnabled(true);
        }

        // The identical-parcels container is only ever made visible here, never hidden.
        if (SettingsManager.getInstance(getApplicationContext()).isChkradiofreq()) {
            colliidenticiContainer.setVisibility(View.VISIBLE);

        }

        super.onResume();
    }

    /**
     * Trims both fields into sPeso and sColIdentici as a side effect. For example, " 12 " and ""
     * store "12" and "" and return false, and true needs both fields non-empty.
     */
    private boolean validate() {
        sPeso = peso.getText().toString().trim();
        sColIdentici = colIdentici.getText().toString().trim();

        if (sPeso.isEmpty())
            return false;
        if (sColIdentici.isEmpty())
            return false;

        return true;
    }

    private void moveFiles() {
        CameraUtils.moveFiles(this, photoUriList, photoNamesList, TAG);
    }


    /**
     * onActivityResult passes back the same list objects, so these setters leave the adapter's
     * lists unchanged.
     */
    public void setPhotoNamesList(ArrayList<String> photoNamesList) {
        this.photoNamesList = photoNamesList;
    }

    public ArrayList<String> getPhotoUriList() {
        return this.photoUriList;
    }

    public void setPhotoUriList(ArrayList<String> photoUriList) {
        this.photoUriList = photoUriList;
    }


    public void setFotoFatta(boolean fotoFatta) {
        this.fotoFatta = fotoFatta;
    }


    //start Scatto foto
    private void startCaptureImage() {
        // If the file cannot be created the error is only logged, and CameraUtils receives a null
        // file.
        File photoFile = null;
        try {
            photoFile = createImageFile(this);
        } catch (IOException e) {
            DLog.e(TAG, "createImageFile error: " + e.getMessage());
        }

        CameraUtils.startCaptureImage(this, photoFile, new CameraUtils.CameraCallback() {
            @Override
            public void onPhotoPathReady(String photoPath) {
                // Kept so onActivityResult can record the path once the camera reports success.
                currentPhotoPath = photoPath;
                Utils.logError(getApplicationContext(), " - " + TAG + ": metodo startCaptureImage foto pronta: " + photoPath);
            }

            @Override
            public void onError(String error) {
                Utils.logError(getApplicationContext(), " - " + TAG + ": metodo startCaptureImage errore fotocamera: " + error);
            }
        });
    }

    /**
     * Stores the formatted name ("PES_", parcel code, date) in the photoFile field, which
     * onActivityResult records as the photo's name. The local File in startCaptureImage shadows
     * that field.
     */
    private File createImageFile(Context context) throws IOException {
        // Create an image file name
        photoFile = String.format(res.getString(R.string.str_format_files_foto_vol_pes
        ), "PES_", sCollo.trim(), Utils.getDatalinea());


        File storageDir = context.getCacheDir();
        // createTempFile adds random characters and ".jpg" to the name, so the file on disk
        // differs from the name stored in photoNamesList.
        return File.createTempFile(photoFile, ".jpg", storageDir);
    }//end createImageFile


    //end Scatto foto


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DLog.d(TAG, "onActivityResult requestCode " + requestCode + " resultCode " + resultCode);

        // Only the capture request code is handled. A cancelled capture adds nothing, so both
        // lists stay the same length.
        switch (requestCode) {
            case CAPTURE_IMAGE_REQUEST_CODE: {
                if (resultCode == RESULT_OK) {

                    fotoFatta = true;

                    // The path and name are appended together to keep the two lists index-aligned
                    // for the adapter and moveFiles.
                    photoUriList.add(currentPhotoPath);
                    photoNamesList.add(photoFile);

                    adapter.notifyDataSetChanged();
                    setPhotoUriList(photoUriList);
                    setPhotoNamesList(photoNamesList);
                    setFotoFatta(fotoFatta);
                    if (fotoFatta == true) {
                        inviaButton.setEnabled(true);
                    }
                }// if(resultCode == RESULT_OK)
            }//case CAPTURE_IMAGE_REQUEST_CODE: {

            break;

        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // Leaving by the home button sets no result, so the caller sees RESULT_CANCELED
                // and no weight.
                finish();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Permission outcomes trigger no action on this screen.
     */
    @Override
    protected void permissionsKO(int requestCode) {
    }

    @Override
    protected void permissionsOK(int requestCode) {
    }
    @Override
    protected void onImageReceived() {
        // Refreshes the menu's image indicator when the base activity reports a received image;
        // received SPE events are ignored.
        updateImageCheckMenuVisibility();
    }

    @Override
    protected void onSpeReceived() {
    }


}
