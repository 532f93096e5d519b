/*
 * Lets the user pick an anomaly from a spinner, take photos tied to that anomaly and the package
 * code, and return the choice to the calling activity. Picking a spinner item stores the position
 * as a three-digit code and enables the photo button. Each capture goes into a cache temp file. On
 * a successful result, its path and name are added to two parallel lists shown by a PhotoAdapter.
 * The send button hands both lists to CameraUtils.moveFiles and finishes with RESULT_OK, carrying
 * anomalia, sColIdentici and sCollo. onResume shows or hides controls according to SettingsManager
 * flags.
 */
package it.htg.ribalta.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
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

import it.htg.ribalta.Constants;
import it.htg.ribalta.R;
import it.htg.ribalta.adapter.PhotoAdapter;
import it.htg.ribalta.manager.SettingsManager;
import it.htg.ribalta.utils.CameraUtils;
import it.htg.ribalta.utils.DLog;
import it.htg.ribalta.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AnomaliaActivity extends BaseActivity  {

    private static final String TAG = AnomaliaActivity.class.getSimpleName();
    private static final String URI = "Uri";
    public static final String ANOMALIA_EXTRA = "anomalia_extra";
    public static final String CODICE_COLLO_EXTRA = "codicecollo" ;

    public static final String CODE_OPERATION_EXTRA = "codeoperationextra" ;
    public static final String OPERATOR_EXTRA = "operator_extra" ;
    public static final String COLIDENTICI_EXTRA = "colidentici_extra" ;

    /**
     * Set by the CameraUtils callback when the path is ready. It is read in onActivityResult only
     * after a successful capture.
     */
    private String currentPhotoPath;
    /**
     * onActivityResult adds a photo only when it sees this request code together with RESULT_OK.
     */
    private static final int CAPTURE_IMAGE_REQUEST_CODE = 10;

    /**
     * Holds the latest name prefix built in createImageFile. It is overwritten on every capture,
     * and only the current value is added to photoNamesList.
     */
    private String photoFile = null;
    private String anomalia;

    private String sCollo;
    private String sColIdentici = "";
    private View colliidenticiContainer;
    private EditText colIdentici ;
    private Button photoButton;
    private Button inviaButton;

    private boolean fotoFatta = false;

    /**
     * Photo counter. It starts from the saved PREF_PHOTO_INDEX value (1 when absent), goes up by
     * one per captured photo and down by one through the delete-dialog callback.
     */
    private int index;

    /**
     * Parallel to photoNamesList: entry i of each list describes the same photo, and both are
     * appended together.
     */
    private ArrayList<String> photoUriList = new ArrayList<>();
    private ArrayList<String> photoNamesList = new ArrayList<>();
    private PhotoAdapter adapter;

    private String speANL = "";

    /**
     * BaseActivity hooks, left empty because this screen does nothing with them.
     */
    @Override
    protected void onSpeReceived() {}

    @Override
    protected void onImageReceived(){}

    @Override
    protected void permissionsOK(int requestCode) {}

    @Override
    protected void permissionsKO(int requestCode) {}

    /**
     * Assigned at the start of onCreate. The listeners and createImageFile read it, so it must be
     * set before any of them run.
     */
    Resources res ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anomalia);
        res = getResources();
        // setto il titolo con il tipo di anomalia
        TextView titoloperazione = findViewById(R.id.titoloperazione);
        String sAnomalia = getIntent().getStringExtra(ANOMALIA_EXTRA);
        String sCodiceOperazione = getIntent().getStringExtra(CODE_OPERATION_EXTRA);
        String sOperator = getIntent().getStringExtra(OPERATOR_EXTRA);
        titoloperazione.setText(String.format(res.getString(R.string.tipo_di_anomalia), sAnomalia));

        titoloperazione.setBackgroundColor(getResources().getColor(R.color.finestre_bg));
        colliidenticiContainer = findViewById(R.id.colliidenticiContainer);
        colIdentici = findViewById(R.id.colidentici);
        photoButton = findViewById(R.id.photoScanButton);
        sCollo = getIntent().getStringExtra(CODICE_COLLO_EXTRA);

        // The adapter wraps the same list instances that onActivityResult appends to, so
        // notifyDataSetChanged there shows new photos.
        adapter = new PhotoAdapter(this, photoUriList, photoNamesList);

        final ListView lv = findViewById(R.id.photoList);

        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int i,
                                    long id) {
                String uri = photoUriList.get(i);
                final Intent intent = new Intent(getApplicationContext(), ViewFotoActivity.class);
                intent.putExtra(URI, uri);
                startActivity(intent);
            }
        });
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {

                // The callback decrements index. When it runs is decided by showDeleteDialog in
                // BaseActivity.
                showDeleteDialog(photoUriList.get(position),photoUriList,photoNamesList,adapter,()->{
                    index--;
                });

                return true;
            }
        });

        photoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // If the chosen code equals the "no anomaly" code from resources, a warning popup
                // is shown instead of the camera.
                if (anomalia.equalsIgnoreCase(res.getString(R.string.str_codice_nessun_anomalia))){
                    showCustomPopupDialog(res.getString(R.string.str_nessuna_anomalia), res.getColor(R.color.colorWarning), false, null);
                } else {
                    startCaptureImage();
                }
                if (fotoFatta){
                    inviaButton.setEnabled(true);
                }
            }
        });

        SharedPreferences settings = getSharedPreferences(Constants.PREF_RIBALTA, 0);
        index = settings.getInt(Constants.PREF_PHOTO_INDEX, 1);
        sCollo = getIntent().getStringExtra(CODICE_COLLO_EXTRA);

        inviaButton = findViewById(R.id.buttonAvantiAnomalia);
        inviaButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the field again here, so text typed without pressing Done is still sent.
                sColIdentici = colIdentici.getText().toString().trim();
                // Moves the photo files before the result is set and the activity finishes.
                moveFiles();
                Utils.logError(getApplicationContext(), " - AnomaliaActivity: metodo onClick Pulsante inviaButton sendPhotos - ");
                Intent intent = new Intent();
                intent.putExtra(ANOMALIA_EXTRA, anomalia);
                intent.putExtra(COLIDENTICI_EXTRA, sColIdentici);
                intent.putExtra(CODICE_COLLO_EXTRA, sCollo);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        Spinner spinner = findViewById(R.id.anomaliaSpinner);
        spinner.setFocusable(true);
        spinner.setFocusableInTouchMode(true);
        // This local is declared after the list listeners, so they still refer to the PhotoAdapter
        // field. From here to the end of onCreate, the name means this spinner adapter.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.array_anomalie, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The code is the zero-padded spinner position: position 0 gives "000" and
                // position 12 gives "012". The order of array_anomalie therefore fixes the codes.
                anomalia = String.format("%03d", position);
                photoButton.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Toast.makeText(AnomaliaActivity.this, "Nothing selected.",Toast.LENGTH_LONG).show();
            }
        });


        colIdentici.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The text is stored only for the Done action and only when the field is
                // non-empty. validate() runs for every editor action.
                if (colIdentici.getText().length()>0){
                    if(actionId==EditorInfo.IME_ACTION_DONE){
                        sColIdentici= colIdentici.getText().toString().trim();
                    }
                }
                validate();
                colIdentici.requestFocus();
                // Returning false leaves the action unconsumed, so the system's default handling
                // still runs.
                return false;

            }
        });

    }

    /**
     * Enables the photo button only when the trimmed text is non-empty and never disables it, so
     * clearing the field afterwards leaves the button enabled.
     */
    private boolean validate() {
        boolean valid = false;
        sColIdentici = colIdentici.getText().toString().trim();
        if (!sColIdentici.isEmpty()) {
            valid = true;
            photoButton.setEnabled(true);
        }
        return valid ;
    }

    private void moveFiles() {
        CameraUtils.moveFiles(this, photoUriList, photoNamesList, TAG);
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

    public void setFotoFatta(boolean foto)
    {
        this.fotoFatta = foto ;
    }


    // faccio la foto avendo il file con il path
    private void startCaptureImage() {
        // If creating the file fails, the error is only logged and the capture call below still
        // runs.
        File photoFile = null;
        try {
            photoFile = createImageFile(this);
        } catch (IOException ex) {
            DLog.e(TAG, "createImageFile error: " + ex.getMessage());
        }
        CameraUtils.startCaptureImage(
                this,
                photoFile,
                new CameraUtils.CameraCallback() {
                    @Override
                    public void onPhotoPathReady(String currentPath) {
                        currentPhotoPath = currentPath;
                        Utils.logError(getApplicationContext(), " - " + TAG + ": metodo startCaptureImage foto pronta: " + currentPhotoPath);
                    }

                    @Override
                    public void onError(String message) {
                        Utils.logError(getApplicationContext(), " - " + TAG + ": metodo startCaptureImage errore fotocamera: " + message);
                    }
                }
        );
    }


    private File createImageFile(Context context) throws IOException {

        // Builds the name from the format resource, filled in order with anomalia, the trimmed
        // sCollo and Utils.getDatalinea(). It is kept in the field so onActivityResult can record
        // it.
        photoFile = String.format(res.getString(R.string.str_format_files_foto), anomalia, sCollo.trim(), Utils.getDatalinea());

        File storageDir = context.getCacheDir();

        // createTempFile puts generated characters between the prefix and ".jpg", so the file on
        // disk is not named exactly photoFile. It throws IllegalArgumentException if the prefix is
        // shorter than three characters.
        return File.createTempFile(photoFile, Constants.IMAGE_EXTENSION, storageDir);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DLog.d(TAG, "onActivityResult requestCode " + requestCode + " resultCode " + resultCode);

        // A cancelled capture or any other result leaves the lists and the counter untouched.
        if (requestCode == CAPTURE_IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {

            fotoFatta = true;
            photoUriList.add(currentPhotoPath);
            photoNamesList.add(photoFile);

            adapter.notifyDataSetChanged();
            index++;

            setPhotoUriList(photoUriList);
            setPhotoNamesList(photoNamesList);
            setFotoFatta(fotoFatta);
            if (fotoFatta){
                inviaButton.setEnabled(true);
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Finishing here without setResult returns RESULT_CANCELED to the caller, so no anomaly is
        // passed back.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        updateLogo();
        // When photos are turned off, the send button is enabled at once, because no capture will
        // ever enable it.
        if (SettingsManager.getInstance(getApplicationContext()).isChkfoto()) {
            photoButton.setVisibility(View.VISIBLE);
        } else {
            photoButton.setVisibility(View.GONE);
            inviaButton.setEnabled(true);
        }
        // The container is only ever made visible here. When the flag is off, its layout default
        // applies.
        if (SettingsManager.getInstance(getApplicationContext()).isChkradiofreq()) {
            colliidenticiContainer.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }
}
