/*
 * Collects a vehicle code, typed or scanned, and lets the user attach camera photos to it before
 * sending. Each photo goes to a temp file in the cache directory, named from the operation code,
 * operator code, vehicle code and Utils.getDatalinea(). The camera callback records the file's
 * path, and onActivityResult then appends the path and the name to two parallel lists shared with
 * PhotoAdapter. Sending hands both lists to CameraUtils.moveFiles and closes with RESULT_OK.
 */
package it.htg.ribalta.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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

public class AutomezzoActivity extends BaseActivity {

    private static final String TAG = "AutomezzoActivity";

    private static final String URI = "Uri";
    private static final int CAPTURE_IMAGE_REQUEST_CODE = 10;

    public static final String CODICE_OPERAZIONE_EXTRA = "codiceoperazione";
    public static final String TITOLO_OPERAZIONE_EXTRA = "titoloperazione";
    public static final String OPERATOR_CODE = "operatorcode";

    /**
     * Parallel lists: the same position holds one photo's path and its name, and the adapter and
     * every handler index them together.
     */
    private ArrayList<String> photoUriList = new ArrayList<>();
    private ArrayList<String> photoNamesList = new ArrayList<>();
    private PhotoAdapter adapter;

    private EditText automezzo;
    private String sAutomezzo = "";

    private Button photoButton, inviaButton;

    private int index;

    private String CODICE_OPERAZIONE;
    private String currentPhotoPath;
    private String operatorCode;
    private String photoFile = null;

    private TextView operatorcodetxt;

    /**
     * True once a capture has returned RESULT_OK; cleared again when a deletion empties the list.
     */
    private boolean fotoFatta = false;
    private Resources res;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gestione_documentale);
        res = getResources();

        CODICE_OPERAZIONE = getIntent().getStringExtra(CODICE_OPERAZIONE_EXTRA);
        operatorCode = getIntent().getStringExtra(OPERATOR_CODE);

        automezzo = findViewById(R.id.automezzo);
        TextView titoloperazione = findViewById(R.id.titoloperazione);

        operatorcodetxt = findViewById(R.id.code_operatore);
        operatorcodetxt.setText(operatorCode);

        titoloperazione.setText(String.format(res.getString(R.string.gestione_documentale),
                getIntent().getStringExtra(TITOLO_OPERAZIONE_EXTRA)));
        titoloperazione.setBackgroundColor(getResources().getColor(R.color.finestre_bg));

        adapter = new PhotoAdapter(this, photoUriList, photoNamesList);

        ListView listView = findViewById(R.id.photoList);
        listView.setAdapter(adapter);
        automezzo.requestFocus();

        listView.setOnItemClickListener((parent, view, position, id) -> {
            String imageURI = photoUriList.get(position);

            Intent intent = new Intent(getApplicationContext(), ViewFotoActivity.class);

            intent.putExtra(URI, imageURI);
            startActivity(intent);
        });

        photoButton = findViewById(R.id.photoScanButton);

        // inviaButton is assigned further down, but this callback only reads it when it runs,
        // which is after onCreate has finished.
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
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

        // The capture result arrives later in onActivityResult, so fotoFatta here reflects photos
        // already taken. The first click only starts the camera; later clicks also disable the
        // vehicle field.
        photoButton.setOnClickListener(v -> {
            startCaptureImage();
            if (fotoFatta) {
                inviaButton.setEnabled(true);
                automezzo.setEnabled(false);
            }
        });

        inviaButton = findViewById(R.id.buttonAvantiAutomezzo);

        inviaButton.setOnClickListener(v -> {
            moveFiles();
            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
            finish();
        });

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The photo button follows the field: enabled while the trimmed text is non-empty.
                photoButton.setEnabled(validate());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        automezzo.addTextChangedListener(textWatcher);
        // On the keyboard's Done key with some text, the trimmed code is stored and focus moves to
        // the send button. Returning false leaves the key to default handling too.
        automezzo.setOnEditorActionListener((v, actionId, event) -> {
            if (automezzo.getText().length() > 0 && actionId == EditorInfo.IME_ACTION_DONE) {
                sAutomezzo = automezzo.getText().toString().trim();
                inviaButton.requestFocus();
            }

            validate();

            return false;
        });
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

    /**
     * With photos off in settings, the photo button is hidden and sending is allowed at once,
     * without any photo.
     */
    @Override
    protected void onResume() {


        if (SettingsManager.getInstance(getApplicationContext()).isChkfoto()) {

            photoButton.setVisibility(View.VISIBLE);

        } else {

            photoButton.setVisibility(View.GONE);
            inviaButton.setEnabled(true);
        }

        super.onResume();


    }

    /**
     * Stores the trimmed field text in sAutomezzo, which createImageFile reads, and returns
     * whether it is non-empty. It only ever enables the photo button; disabling comes from the
     * text watcher applying a false result.
     */
    private boolean validate() {

        boolean result = false;

        sAutomezzo = automezzo.getText().toString().trim();

        if (!sAutomezzo.isEmpty()) {
            photoButton.setEnabled(true);
            result = true;
        }

        return result;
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

    public void setFotoFatta(boolean fotoFatta) {
        this.fotoFatta = fotoFatta;
    }

    /**
     * The local File shadows the String field photoFile, which createImageFile sets as a side
     * effect. On IOException the error is logged and null is passed on.
     */
    private void startCaptureImage() {
        File photoFile;
        try {
            photoFile = createImageFile(this);
        } catch (IOException ex) {
            DLog.e(TAG, "createImageFile error: " + ex.getMessage());
            photoFile = null;
        }

        CameraUtils.startCaptureImage(this, photoFile, new CameraUtils.CameraCallback() {
            @Override
            public void onPhotoPathReady(String photoPath) {
                // Must be set before the camera returns, because onActivityResult appends
                // currentPhotoPath.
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
     * File.createTempFile appends a random part and ".jpg" to the prefix, so the real file name is
     * longer than the prefix kept in photoFile. It also throws IllegalArgumentException if the
     * prefix is shorter than three characters.
     */
    private File createImageFile(Context context) throws IOException {
        photoFile = String.format(res.getString(R.string.str_format_files_foto_a),
                CODICE_OPERAZIONE, operatorCode, sAutomezzo.trim(), Utils.getDatalinea());
        File storageDir = context.getCacheDir();
        return File.createTempFile(photoFile, ".jpg", storageDir);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DLog.d(TAG, "onActivityResult requestCode " + requestCode + " resultCode " + resultCode);
        // A cancelled capture leaves both lists unchanged.
        if (requestCode == CAPTURE_IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {
            fotoFatta = true;
            // Path and name are appended together to keep the lists aligned; the setter calls pass
            // the same objects back and change nothing.
            photoUriList.add(currentPhotoPath);
            photoNamesList.add(photoFile);
            adapter.notifyDataSetChanged();
            setPhotoUriList(photoUriList);
            setPhotoNamesList(photoNamesList);
            setFotoFatta(fotoFatta);
            if (fotoFatta) {
                inviaButton.setEnabled(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void onBarcodeScanned(String barcode) {
        super.onBarcodeScanned(barcode);
        runOnUiThread(() -> {
            if (automezzo.hasFocus()) {
                if (automezzo.getText().length() >= 0) {
                    automezzo.setText(barcode);
                    sAutomezzo = automezzo.getText().toString().trim();
                    inviaButton.requestFocus();
                }
            }
        });
    }
}
