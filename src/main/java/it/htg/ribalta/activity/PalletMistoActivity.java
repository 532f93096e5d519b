/*
 * Takes a mixed-pallet code, typed or scanned, and opens LetturaColliActivity with it, passing on
 * the operator code, operation code and title received from the launching intent. A text watcher
 * enables the Avanti button while the field is non-empty. The keyboard Done action opens the
 * reading only for codes starting with '2'; otherwise it calls alarmAlert and shows an error
 * dialog. Every launch goes through ActivityLetturaColli, which trims the field text and keeps at
 * most 26 characters.
 */
package it.htg.ribalta.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import it.htg.ribalta.Config;
import it.htg.ribalta.R;
import it.htg.ribalta.utils.Utils;

public class PalletMistoActivity extends BaseActivity {

	private EditText pmixCode;
	private String CODICE_OPERAZIONE;

    private String dataodierna;

    /**
     * These extra keys are used both to read this activity's intent and to build the one for
     * LetturaColliActivity.
     */
    public static final String OPERATOR_CODE = "OperatorCode";
    
    public static final String PALLET_MISTO_EXTRA = "palletmisto";
    
    public static final String TITOLO_OPERAZIONE_EXTRA = "titoloperazione";

    public static final String DATA_ODIERNA_EXTRA = "dataodierna";
    
    public static final String CODICE_OPERAZIONE_EXTRA = "codiceoperazione";

    private String TITOLO_OPERAZIONE;
    
	/**
	 * Set only by the scan path, after the next activity has been started; the launch itself
	 * always reads the text field.
	 */
	private String palletMistoCode;

    private String operatorCode;
    private static final String TAG = PalletMistoActivity.class.getSimpleName();
    /**
     * Time of the last accepted scan in milliseconds; dropped scans leave it unchanged.
     */
    private long lastScanTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.activity_pallet_misto);
        
        operatorCode = getIntent().getStringExtra(OPERATOR_CODE);
        CODICE_OPERAZIONE = getIntent().getStringExtra(CODICE_OPERAZIONE_EXTRA);
        TITOLO_OPERAZIONE= getIntent().getStringExtra(TITOLO_OPERAZIONE_EXTRA);
	    pmixCode = findViewById(R.id.pmixCode);

        TextView operazione=findViewById(R.id.titoloperazione);
        operazione.setText(TITOLO_OPERAZIONE);
	    
	    // abilita il button solo sotto certe condizioni
	    Button pmixAvantiButton = findViewById(R.id.pmixAvantiButton);
	    // Sends whatever the field holds when the button is pressed; the watcher below keeps the
	    // button disabled while the field is empty.
	    pmixAvantiButton.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View view) {
	        ActivityLetturaColli(palletMistoCode);
	      }
	    });
	    
	    // consente di attivare il button solo se il valore inserito nelle caselle di testo e' corretto
	      TextWatcher fieldValidatorTextWatcher = new TextWatcher() {
	          public void afterTextChanged(Editable s) {

	          }

	          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	          }

	          public void onTextChanged(CharSequence s, int start, int before, int count) {
	            // abilita il button solo se il valore inserito nelle caselle di testo e' corretto
	            pmixAvantiButton.setEnabled(validate());
	          };
	        };

	        pmixCode.addTextChangedListener(fieldValidatorTextWatcher);

	      // all'INVIO apre la lettura colli se il codice inizia con '2', altrimenti segnala l'errore
	        pmixCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	          @Override
	          public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		        // Only IME_ACTION_DONE on a non-empty code whose first character is '2' opens the
		        // reading. Any other action id, or an empty field, also goes to the error branch,
		        // which shows the text as read.
		        if ( pmixCode.getText().length() > 0 && pmixCode.getText().charAt(0) == '2' && actionId == EditorInfo.IME_ACTION_DONE ) {

		        	if(validate()) {
		        
		        		ActivityLetturaColli(palletMistoCode);
		        	}
		        } else {
            			alarmAlert(pmixCode.getText().toString());
            			showErrorPmixDialog(String.format(getResources().getString(R.string.confirm_error_pmix_letto), pmixCode.getText().toString()));        		
            			}

		        // Focus and selection stay on the field, so the next typed or scanned code
		        // replaces the old one.
		        pmixCode.requestFocus();
		        pmixCode.selectAll();
		        return false;
		    }
		  });

    }

    /**
     * The parameter is overwritten at once from pmixCode, so the value callers pass is not used
     * and the field of the same name is left unchanged. The text is trimmed and cut to 26
     * characters; for example, a 30-character code sends its first 26. DATA_ODIERNA_EXTRA is
     * always sent as an empty string.
     */
    private void ActivityLetturaColli(String palletMistoCode)
    {

    	String temp = pmixCode.getText().toString().trim();
    	palletMistoCode = temp.length() > 26 ? temp.substring(0,26) : temp;
    	
        Intent i = new Intent(this, LetturaColliActivity.class);
        i.putExtra(CODICE_OPERAZIONE_EXTRA, CODICE_OPERAZIONE);
        i.putExtra(DATA_ODIERNA_EXTRA, "");
        i.putExtra(OPERATOR_CODE, operatorCode);
        i.putExtra(PALLET_MISTO_EXTRA, palletMistoCode);
        i.putExtra(TITOLO_OPERAZIONE_EXTRA, TITOLO_OPERAZIONE);
        startActivity(i);

    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true when the trimmed text is non-empty; the 26-character cut cannot empty a
     * non-empty string, so emptiness alone decides.
     */
    private boolean validate() {
    	
    	String temp = pmixCode.getText().toString().trim();

    	String code = temp.length() > 26 ? temp.substring(0,26) : temp;
    	return (!code.isEmpty());
    	
    	
    }

    /**
     * The dialog is not cancelable, and OK only dismisses it, leaving the field as it was.
     */
    private void showErrorPmixDialog(String msg) {

    	    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    	 
    	    alertDialogBuilder.setTitle(R.string.attention);
    	    alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
    	    alertDialogBuilder.setCancelable(false);
    	    alertDialogBuilder.setNeutralButton(R.string.ok,new DialogInterface.OnClickListener() {
    	    	
    	        public void onClick(DialogInterface dialog,int id) {

    	        }
    	    });
    	    
    	 
    	    alertDialogBuilder.setMessage(msg);
    	    
    	    
    	    alertDialogBuilder.show();
    	    
    }

    /**
     * An accepted scan is used only if the field has focus and is empty. Unlike the Done key, this
     * path applies no leading '2' check. The field is cleared after the launch so the next scan
     * can be accepted.
     */
    @Override
    protected void onBarcodeScanned(final String code) {
        super.onBarcodeScanned(code);
        long currentTime = System.currentTimeMillis();
        // 500 ms di margine minimo tra scansioni
        if (currentTime - lastScanTime < Config.MIN_SCAN_INTERVAL_MS) {
            Utils.logError(getApplicationContext()," - PalletMistoActivity: metodo onBarcodeScanned Scan ignorato: intervallo corto tra due scans");
            return; // Scan troppo vicino all'ultimo: ignorato
        }
        lastScanTime = currentTime; // Aggiorna il timestamp
        runOnUiThread(() -> {
            if (pmixCode.hasFocus() && pmixCode.getText().length() == 0)
            {
                pmixCode.setText(code);
                ActivityLetturaColli(pmixCode.getText().toString().trim());
                // Recorded after the launch, so it does not affect the extra that was sent.
                palletMistoCode=pmixCode.getText().toString().trim();
                beep();
                pmixCode.setText("");
            }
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
}
