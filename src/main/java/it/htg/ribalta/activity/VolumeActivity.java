/*
 * Collects a parcel's length, width and height, an optional count of identical parcels and one or
 * more photos, then hands the values back to the calling activity as a result. Each edit to a
 * dimension field runs validate, which copies the trimmed texts into lunCode, larCode, altCode and
 * sColIdentici and enables the photo button once all three dimensions are filled. Each capture
 * creates a temp file in the cache directory and lets CameraUtils start the camera. A successful
 * camera result appends the photo's path and name to the two lists behind the PhotoAdapter. The
 * send button moves the photos with CameraUtils, returns the four values as extras with RESULT_OK
 * and closes; settings read in onResume decide whether a photo is needed and whether the
 * identical-parcels field shows.
 */
package it.htg.ribalta.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class VolumeActivity extends BaseActivity {

    private final static String TAG = VolumeActivity.class.getSimpleName();
    /**
     * Name prefix of the latest temp image, set by createImageFile and added to photoNamesList
     * when that capture succeeds; it lacks the random digits and .jpg suffix that
     * File.createTempFile appends.
     */
    private String photoFile = null;
    /**
     * Photo counter seeded from the PrefPhotoIndex preference (1 if absent), raised per accepted
     * photo and lowered per deletion; starting at 1, two photos and one deletion leave 2.
     */
    private int index;
    /**
     * Path reported by the camera callback for the capture in progress; onActivityResult appends
     * it, so it must be set before the camera result arrives.
     */
    private String currentPhotoPath;
    private Resources res;

    /**
     * The first four keys are read from the starting intent, the last four carry the values
     * returned by the send button.
     */
    public static final String VOLUME_EXTRA = "volume_extra";
    public static final String OPERATOR_EXTRA = "operator_extra";
    public static final String CODE_OPERATION_EXTRA = "codeoperationextra";
    public static final String CODICE_COLLO_EXTRA = "collocodice";
    public static final String LUN_EXTRA = "lun_extra";
    public static final String LAR_EXTRA = "lar_extra";
    public static final String ALT_EXTRA = "alt_extra";
    public static final String COLIDENTICI_EXTRA = "colidentici_extra";

    /**
     * onActivityResult acts only on this request code together with RESULT_OK.
     */
    static final private int CAPTURE_IMAGE_REQUEST_CODE = 10;
    static final private int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    /**
     * Extra key under which a tapped photo's path is passed to ViewFotoActivity.
     */
    private static final String URI = "Uri";
    /**
     * True once at least one capture has returned RESULT_OK; cleared again when the last photo is
     * deleted.
     */
    private boolean fotoFatta = false;
    private EditText lun;
    private EditText lar;
    private EditText alt;
    private EditText colIdentici;
    private String speVOL = "";
    private String sCollo = "";
    private View colliidenticiContainer;
    private Button photoButton;
    private Button inviaButton;
    /**
     * Lists shared with PhotoAdapter; onActivityResult adds to both together so a position refers
     * to the same photo in each.
     */
    private ArrayList<String> photoUriList = new ArrayList<>();
    private ArrayList<String> photoNamesList = new ArrayList<>();
    private PhotoAdapter adapter;
    private ListView photoList;
    /**
     * Trimmed dimension texts returned as extras, refreshed by validate on each edit and by each
     * field's editor action.
     */
    private String lunCode = "";
    private String larCode = "";
    private String altCode = "";

    private String sColIdentici = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volume);

        res = this.getResources();
        String operator = getIntent().getStringExtra(OPERATOR_EXTRA);
        String anomalia = getIntent().getStringExtra(VOLUME_EXTRA);
        String codop = getIntent().getStringExtra(CODE_OPERATION_EXTRA);

        TextView operationTitle = findViewById(R.id.titoloperazione);
        // The anomaly text from VOLUME_EXTRA fills the placeholder in the tipo_di_anomalia format
        // string.
        operationTitle.setText(String.format(res.getString(R.string.tipo_di_anomalia), anomalia));

        operationTitle.setBackgroundColor(getResources().getColor(R.color.finestre_bg));

        colliidenticiContainer = findViewById(R.id.colliidenticiContainer);

        lun = findViewById(R.id.lung_test);
        lar = findViewById(R.id.larg_test);
        alt = findViewById(R.id.alt_test);
        colIdentici = findViewById(R.id.colidentici);


        // The adapter holds these same list objects, so adding to them and calling
        // notifyDataSetChanged refreshes the list.
        adapter = new PhotoAdapter(this, photoUriList, photoNamesList);
        photoList = findViewById(R.id.photoList);
        photoList.setAdapter(adapter);

        lun.requestFocus();

        photoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                String uri = photoUriList.get(position);
                Intent singleImageIntent = new Intent(getApplicationContext(), ViewFotoActivity.class);
                singleImageIntent.putExtra(URI, uri);
                startActivity(singleImageIntent);
            }
        });

        photoList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press offers deletion of the photo at that position; the callback lowers
                // index to match.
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
            public void onClick(View v) {

                // The camera runs asynchronously, so fotoFatta below still reflects earlier
                // captures: fields are locked and sending enabled only when a click starts a
                // second or later photo.
                startCaptureImage();

                if (fotoFatta) {
                    inviaButton.setEnabled(true);
                    lun.setEnabled(false);
                    lar.setEnabled(false);
                    alt.setEnabled(false);
                    colIdentici.setEnabled(false);
                }
            }
        });
        SharedPreferences sharedPreferences = this.getSharedPreferences("PrefRibalta", Context.MODE_PRIVATE);
        index = sharedPreferences.getInt("PrefPhotoIndex", 1);

        // The caller must supply this parcel code, because createImageFile calls trim on it.
        sCollo = getIntent().getStringExtra(CODICE_COLLO_EXTRA);

        inviaButton = findViewById(R.id.buttonAvantiVolume);
        inviaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dimension codes come from the last validate or editor action, while the
                // identical count is re-read below so a value typed without pressing Done is still
                // returned.
                moveFiles();
                sColIdentici = colIdentici.getText().toString().trim();
                Utils.logError(getApplicationContext(), " - " + TAG + ": metodo onClick Pulsante inviaButton sendPhotos - ");
                Intent data = new Intent();
                data.putExtra(LUN_EXTRA, lunCode);
                data.putExtra(LAR_EXTRA, larCode);
                data.putExtra(ALT_EXTRA, altCode);
                data.putExtra(COLIDENTICI_EXTRA, sColIdentici);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on each keystroke in a dimension field; validate never disables the button
                // itself, so this false result is what disables it when a field is cleared.
                photoButton.setEnabled(validate());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        lun.addTextChangedListener(textWatcher);
        lar.addTextChangedListener(textWatcher);
        alt.addTextChangedListener(textWatcher);

        lun.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false lets the keyboard's default Next handling move focus on;
                // validate then re-reads all fields anyway.
                if (lun.getText().length() > 0 && actionId == EditorInfo.IME_ACTION_NEXT) {
                    lunCode = lun.getText().toString().trim();
                }
                validate();
                return false;
            }
        });

        lar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (lar.getText().length() > 0 && actionId == EditorInfo.IME_ACTION_NEXT) {
                    larCode = lar.getText().toString().trim();
                }
                validate();
                return false;
            }
        });

        alt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The last dimension accepts Next or Done; with text present, focus moves to the
                // photo button and the keyboard closes.
                if (alt.getText().length() > 0 && (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE)) {
                    altCode = alt.getText().toString().trim();
                    photoButton.requestFocus();
                    closeKeyboard();
                }
                validate();
                return false;
            }
        });

        colIdentici.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Focus stays on this field after Done; validate refreshes sColIdentici whatever
                // the action.
                if (colIdentici.getText().length() > 0 && actionId == EditorInfo.IME_ACTION_DONE) {
                    sColIdentici = colIdentici.getText().toString().trim();
                }
                validate();
                colIdentici.requestFocus();
                return false;
            }
        });

    }

    /**
     * Copies the trimmed text of all four fields into their code fields and returns true when
     * length, width and height are all non-empty; the identical count is optional. Example: lun
     * "30", lar " ", alt "20" gives larCode "" and false, leaving the button unchanged here.
     */
    private boolean validate() {
        boolean retval = false;
        lunCode = lun.getText().toString().trim();
        larCode = lar.getText().toString().trim();
        altCode = alt.getText().toString().trim();
        sColIdentici = colIdentici.getText().toString().trim();

        if (!lunCode.isEmpty() && !larCode.isEmpty() && !altCode.isEmpty()) {
            photoButton.setEnabled(true);
            retval = true;
        }

        return retval;
    }

    private void moveFiles() {
        CameraUtils.moveFiles(this, photoUriList, photoNamesList, TAG);
    }

    /**
     * Permission and receive hooks that BaseActivity requires; this screen takes no action in
     * them.
     */
    @Override
    protected void permissionsOK(int requestCode) {

    }

    @Override
    protected void permissionsKO(int requestCode) {

    }

    @Override
    protected void onSpeReceived() {

    }

    @Override
    protected void onImageReceived() {

    }

    /**
     * The setters replace the list fields but not the lists the adapter holds; onActivityResult
     * passes in the same objects, so both stay shared.
     */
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
     * If the file cannot be created the error is logged and null is handed to CameraUtils. The
     * callback only records the path and logs; the photo joins the lists later in
     * onActivityResult.
     */
    private void startCaptureImage() {
        File imageFile = null;
        try
        {
            imageFile = createImageFile(this);
        }
        catch (IOException ex)
        {
            DLog.e(TAG, "createImageFile error: " + ex.getMessage());
        }

        CameraUtils.startCaptureImage(this, imageFile, new CameraUtils.CameraCallback() {
            @Override
            public void onPhotoPathReady(String photoPath) {
                currentPhotoPath = photoPath;
                Utils.logError(getApplicationContext(), " - " + TAG + ": metodo startCaptureImage foto pronta: " + photoPath);
            }
            @Override
            public void onError(String error) {
                Utils.logError(getApplicationContext(), " - " + TAG + ": metodo startCaptureImage errore fotocamera: " + error);
            }
        });
    }

    private File createImageFile(Context ctx) throws IOException {

        // The prefix joins "VOL_", the trimmed parcel code and Utils.getDatalinea() through a
        // string resource format; createTempFile then creates a new file with random digits and
        // .jpg added, so repeated captures get distinct files.
        photoFile = String.format(res.getString(R.string.str_format_files_foto_vol_pes),"VOL_", sCollo.trim(), Utils.getDatalinea());
        File storageDir = ctx.getCacheDir();
        return File.createTempFile(photoFile, ".jpg", storageDir);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        DLog.d(TAG, "onActivityResult requestCode " + requestCode + " resultCode " + resultCode);

        // A cancelled capture or another request code leaves the lists, index and fotoFatta
        // unchanged.
        if (requestCode == CAPTURE_IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {

            fotoFatta = true;

            photoUriList.add(currentPhotoPath);
            photoNamesList.add(photoFile);
            adapter.notifyDataSetChanged();

            index++;

            // Aggiorno gli array  List<Uri> e delle foto

            setPhotoUriList(photoUriList);
            setPhotoNamesList(photoNamesList);

            setFotoFatta(fotoFatta);

            if (fotoFatta == true) {
                inviaButton.setEnabled(true);
            }
        }
    }

    @Override
    protected void onResume() {

        updateLogo();

        // With photos switched off in settings, the button is hidden and sending is allowed at
        // once, so no photo is required.
        if (SettingsManager.getInstance(getApplicationContext()).isChkfoto()) {
            photoButton.setVisibility(View.VISIBLE);
        } else {
            photoButton.setVisibility(View.GONE);
            inviaButton.setEnabled(true);
        }

        // The identical-parcels container is only made visible here, never hidden.
        if (SettingsManager.getInstance(getApplicationContext()).isChkradiofreq()) {
            colliidenticiContainer.setVisibility(View.VISIBLE);
        }

        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the screen without setting a result, so the caller receives
        // RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
