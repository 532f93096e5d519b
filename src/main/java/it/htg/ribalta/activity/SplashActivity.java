/*
 * Runs the app's start-up gate: disclaimer acceptance, runtime permissions and device checks, then
 * registers the device with a PIN and device name, inserts the device serial on the server,
 * downloads the configuration and finally opens RibaltActivity. Control moves by callbacks:
 * onCreate or onActivityResult start performChecks, whose success either re-sends the saved PIN or
 * opens the PIN popup, then doPinRequest, doPinResponse, doInsMatRequest, doInsMatResponse,
 * goToLogin, doCfgRequest and doCfgResponse follow in that order. Every server call is tried on
 * the WS endpoint first and, on a Volley error, on WS2; only a second failure shows the error
 * dialog. The PIN, configuration id and device name live both in fields and in the "PrefPin"
 * preferences, and the lock-guarded checksFinished flag decides at the end whether the PIN flow
 * runs again or the next activity opens.
 */
package it.htg.ribalta.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import it.htg.ribalta.R;
import it.htg.ribalta.RibaltaApplication;
import it.htg.ribalta.interfaces.OnChecksListener;
import it.htg.ribalta.manager.BordereauManager;
import it.htg.ribalta.manager.FtpSessionBuffer;
import it.htg.ribalta.manager.NetworkManager;
import it.htg.ribalta.manager.PackagesManager;
import it.htg.ribalta.manager.PermissionsManager;
import it.htg.ribalta.manager.SettingsManager;
import it.htg.ribalta.model.Cfg;
import it.htg.ribalta.model.Configurazione;
import it.htg.ribalta.model.SettingsData;
import it.htg.ribalta.request.CfgRequest;
import it.htg.ribalta.request.InsMatRequest;
import it.htg.ribalta.request.PinRequest;
import it.htg.ribalta.response.CfgResponse;
import it.htg.ribalta.utils.DLog;
import it.htg.ribalta.utils.EncodingUtils;
import it.htg.ribalta.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** *********************************************************************************************
 * ACTIVITY = Main App activity handles -> permissions	-> setup -> login ->
 ******************************************************************************************** */
public class SplashActivity extends BaseActivity {

	/**
	 * Used both as the log tag and as the Volley queue tag for every request this activity sends.
	 */
	private static final String TAG = SplashActivity.class.getSimpleName();
	private static final String ACTIVITY = "activity";
	/**
	 * Name of the preferences file that holds the disclaimer acceptance flag read by
	 * isDisclaimerAccepted.
	 */
	public static final String PREFS_NAME = "user_conditions";
	/**
	 * Request code for DisclaimerActivity, matched in onActivityResult to continue with
	 * performChecks or close the splash.
	 */
	private static final int DISCLAIMER_ACTIVITY_ID = 5;

	private long lastScanTime = 0;
	
	
	
	/**
	 * Monitor shared by the onChecksOK callback and doCfgResponse so the read and write of
	 * checksFinished and timeoutFinished do not interleave.
	 */
	private final Object lock = new Object();
	/**
	 * Set by onChecksOK and consumed by onResume, which clears it just before it reopens the PIN
	 * popup.
	 */
	private boolean shouldShowPinDialog = false;
	private boolean isTrue = false;
	private boolean firstCfgCall = true;
	/**
	 * Set to true by onChecksOK and back to false by goToLogin; doCfgResponse reads it to choose
	 * between repeating the PIN request and launching RibaltActivity.
	 */
	private boolean checksFinished = false;
	private boolean timeoutFinished = false;
	/**
	 * Application-wide settings taken from RibaltaApplication in onCreate; doCfgResponse fills a
	 * separate local SettingsData of the same name.
	 */
	SettingsData data;
	/**
	 * At most MAX_RETRY connection-error retries, each at least RETRY_DELAY_MS (60 s) after the
	 * previous one, are allowed by handleConnectionError.
	 */
	private final static int MAX_RETRY = 3;
	private final static long RETRY_DELAY_MS = 60_000;
	/**
	 * Keys in the "PrefPin" file that persist the retry counter and the time of the last retry
	 * across restarts.
	 */
	private static final String SHARED_retryCount = "retryCount";
	private static final String SHARED_lastRetryTime = "lastRetryTime";

	private ProgressDialog progressDialog;
	private Resources res;
	private LayoutInflater inflater;
	/**
	 * Holds the dialog handed over by onChecksKO; onPause reads its message text.
	 */
	private AlertDialog dialog = null;
	/**
	 * The current PIN popup; onResume checks whether it is showing so a second popup is not
	 * stacked on it.
	 */
	private AlertDialog dialogActivatePIN = null;
	private AlertDialog dialogActivateMail = null;
	/**
	 * Server-message area inside the PIN popup; it is null until showAlertPopupPIN has built the
	 * popup, and the response handlers test for that.
	 */
	private TextView risp_message_server;

	private AlertDialog.Builder builderActivatePIN;
	 private AlertDialog.Builder builderActivateMail;

	/**
	 * Committed device name; loadSharedPreferences fills it only when a PIN is stored, so on a
	 * first run it stays null until the user commits the form.
	 */
	private String edtDispositivo;
	private EditText itemEdtActivatePin;
	private EditText itemEdtNomeDispositivo;
	private Button backButtonActivatePin;
	private Button confirmBtnActivatePin;
	

	/**
	 * Skips leading non-digits, a run of digits and at least one non-digit, then captures the next
	 * run of digits; for "AB12-345" group 1 is "345".
	 */
	private static final Pattern digitPattern = Pattern.compile("[^\\d]*[\\d]+[^\\d]+([\\d]+)");
	private Matcher matcher = null;

	// Chiavi delle SharedPreferences PrefPin

	private String SHARED_PIN = "mysharedpin";
	/**
	 * Keys in the "PrefPin" preferences file; handleSuccessfulResponse writes the PIN,
	 * configuration id, stored IMEI value and device name under them, and loadSharedPreferences
	 * reads them back at start-up.
	 */
	private String SHARED_IMEI = "mysharedimei";
	private String SHARED_CFG_PIN = "mysharedcfgpin";
	private String SHARED_NAME_DISPO = "mysharednamedispo";
	private String SHARED_CFG_NUMBER = "mysharedcfgnumber";
	private String SHARED_LASTACCESS = "mysharedlastAccess";
	private String SHARED_PIN_AUTHORIZED = "mysharedauthorizedpin";

	// Dichiarazione globale
	private String lastAccess;
	/**
	 * Read from preferences with an empty default and written back unchanged by
	 * handleSuccessfulResponse.
	 */
	public String imeiId = null;
	private String editTextPin;
	/**
	 * Saved configuration id; automatic re-requests send it as the configuration argument, while
	 * manual entry sends an empty one.
	 */
	private String cfgPin;
	/**
	 * Loaded from preferences with defaults 0 and false respectively.
	 */
	private Integer cfgNumber;
	private Boolean matAuthorized;

	/**
	 * Filled in performChecks only once all permissions are granted.
	 */
	private String deviceId = null;
	/**
	 * Configuration code picked in the single-choice dialog, compared against each
	 * Configurazione's code.
	 */
	private String cfgScelta;
	private String sCommand;
	/**
	 * Code from the successful PIN response; runTask reuses it to repeat the serial insertion
	 * while the server reports a transmission in progress.
	 */
	private String codice_sse;
	private int dataLength = 0;

	/**
	 * Set in onChecksOK when the saved PIN is re-sent and cleared in onResume the first time it is
	 * checked.
	 */
	private boolean pinDialogPending = false; // flag che indica se il dialog è stato richiesto

	/**
	 * res must be set before the disclaimer check because isDisclaimerAccepted reads its key from
	 * resources; preferences and settings are loaded before any request can be built from them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede the rest of setup so the shared settings object is available for the whole
		// flow.
		data = ((RibaltaApplication) getApplication()).getData();
		Utils.logError(getApplicationContext(), " - ************************************ SplashActivity: onCreate *************************************");
		setContentView(R.layout.activity_splash);
		res = getResources();

		// Carica SharedPreferences
		loadSharedPreferences();

		// Comando per verifica configurazione
		sCommand = res.getString(R.string.str_query_configurazione_pin_cliente);

		// Log dello stato iniziale
		logPinAndConfig();

		/* init app folders, lazy fill resources */
		PackagesManager.getInstance(getApplicationContext());

		// Controllo DISCLAIMER prima di tutto
		if (!isDisclaimerAccepted()) {
			// The flow resumes in onActivityResult: RESULT_OK runs performChecks, RESULT_CANCELED
			// closes the splash.
			showDisclaimer();
		} else {
			performChecks(); // continua solo se già accettato
		}
	}

	/**
	 * Cariaca le SharedPreferences
	 */
	private void loadSharedPreferences() {
		// Empty-string defaults mean a first run leaves the PIN, configuration id and stored IMEI
		// empty; these are the values onChecksOK passes to Utils.checkPin.
		SharedPreferences PREF_PIN = getSharedPreferences("PrefPin", MODE_PRIVATE);
		this.imeiId = PREF_PIN.getString(SHARED_IMEI, "");
		this.cfgPin = PREF_PIN.getString(SHARED_CFG_PIN, "");
		this.lastAccess = PREF_PIN.getString(SHARED_LASTACCESS, "");
		this.editTextPin = PREF_PIN.getString(SHARED_PIN, "");

		// Il nome dispositivo viene letto solo se c'è un PIN
		if (!TextUtils.isEmpty(editTextPin)) {
			// Read only when a PIN exists; otherwise edtDispositivo keeps its current value, null
			// on a fresh activity.
			this.edtDispositivo = PREF_PIN.getString(SHARED_NAME_DISPO, "");
			Utils.logError(getApplicationContext(), " - SplashActivity: metodo loadSharedPreferences() - SHARED_NAME_DISPO recuperato: [" + edtDispositivo + "]");
		}

		// Defaults 0 and false when the keys have never been written.
		this.cfgNumber = PREF_PIN.getInt(SHARED_CFG_NUMBER, 0);
		this.matAuthorized = PREF_PIN.getBoolean(SHARED_PIN_AUTHORIZED, false);

		// Log contenuto completo delle SharedPreferences
		Map<String, ?> allEntries = PREF_PIN.getAll();
		// Logs the whole preferences map, so the log shows the stored PIN and device name as well.
		Utils.logError(getApplicationContext(), " - SplashActivity: metodo loadSharedPreferences Contenuto PREF_PIN: [" + allEntries.toString() + "]");

		SettingsManager settingsManager = SettingsManager.getInstance(getApplicationContext());
		// Loaded here because every request builder reads its endpoints and socket timeout from
		// this singleton.
		settingsManager.loadSettings();
	}

	/**
	 * Log dei valori di pin, nome dispositivo e configurazione
	 **/
	private void logPinAndConfig() {
		// Each empty value is logged as "vuoto" so an unset value can be told apart from a real
		// one.
		String pinStatus = TextUtils.isEmpty(editTextPin) ? "vuoto" : editTextPin;
		String nomeDispoStatus = TextUtils.isEmpty(edtDispositivo) ? "vuoto" : edtDispositivo;
		String configStatus = TextUtils.isEmpty(cfgPin) ? "vuoto" : cfgPin;

		String logMessage = " - SplashActivity: metodo logPinAndConfig in onCreate " + " valore pin: [" + pinStatus + "] valore nomeDispo: [" + nomeDispoStatus + "] valore configurazione: [" + configStatus + "]";

		Utils.logError(this, logMessage);
	}

	/**
	 * Verifica se l'utente ha accettato il Disclaimer
	 */
	private boolean isDisclaimerAccepted() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// A missing key yields false, so a device that never saw the disclaimer is sent to
		// DisclaimerActivity.
		return prefs.getBoolean(res.getString(R.string.str_accepted), false);
	}

	/**
	 * Mostra la pagina di Disclaimer se non ancora accettata
	 */
	private void showDisclaimer() {
		Intent intent = new Intent(SplashActivity.this, DisclaimerActivity.class);
		startActivityForResult(intent, DISCLAIMER_ACTIVITY_ID);
	}

	/**
	 * Esegue tutti i check (permessi, IMEI, CFG)
	 */
	private void performChecks() {
		// Collects phone and camera permissions into one request so the user sees a single prompt;
		// request code 200 is the one permissionsKO reacts to.
		List<String> permissionsToRequest = new ArrayList<>();

		if (!PermissionsManager.hasPhonePermissions(this)) {
			permissionsToRequest.addAll(Arrays.asList(PermissionsManager.getPhonePermissionsArray()));
		}
		if (!PermissionsManager.hasCameraPermissions(this)) {
			permissionsToRequest.addAll(Arrays.asList(PermissionsManager.getCameraPermissionsArray()));
		}

		// if some permissions are missing → request them and return (invoker may call performChecks again later)
		if (!permissionsToRequest.isEmpty()) {
			Utils.logError(getApplicationContext(), " - SplashActivity: permessi mancanti: " + permissionsToRequest.toString());
			ActivityCompat.requestPermissions(
					this,
					permissionsToRequest.toArray(new String[0]),
					200
			);
			// Returns without further checks; permissionsOK calls performChecks again once the
			// user has granted everything.
			return;
		}

		deviceId = Utils.getDeviceId(this);

		/* list logs folder */
		File fileError = new File(String.valueOf(Utils.getFilesFolder(this, "logs")));
		if (fileError.exists()) {
			fileError.listFiles();
		}

		/* run the device checks */
		Utils.performChecks(this, new OnChecksListener() {
			@Override
			public void onChecksOK() {
				// Flag che PIN dialog deve essere mostrato quando la UI è pronta
				shouldShowPinDialog = true;
				// Stays true only on the saved-PIN branch; the first-access branch below clears it
				// and opens the popup itself.
				pinDialogPending = true; // Segna che la PIN dialog è pendente
				// Marks checks done under the same lock doCfgResponse uses, so that method sees a
				// consistent value when it decides what to do next.
				synchronized (lock) {
					checksFinished = true;
					// Decido se rimostrare il PIN o usare quello salvato

					if (Utils.checkPin(editTextPin, cfgPin, edtDispositivo)) {
						Utils.logError(getApplicationContext(), " - SplashActivity: metodo performChecks di onChecksOK prima di eseguire la chiamata doPinRequest in data: [" + Utils.getTodayDate() + "] matricola: [" + Utils.getDeviceId(getApplicationContext()) + "]");
						// Saved data passed Utils.checkPin, so the stored PIN, configuration id
						// and device name are sent without asking the user.
						doPinRequest(editTextPin, cfgPin, edtDispositivo);
					} else {
						Utils.logError(getApplicationContext(), " - SplashActivity: metodo performChecks: false di onChecksOK primo accesso in data: [" + Utils.getTodayDate() + "] matricola: [" + Utils.getDeviceId(getApplicationContext()) + "] - prima di showAlertPopupPIN di richiesta PIN");
						shouldShowPinDialog = true;
						pinDialogPending = false;
						// The popup is posted to the main thread and delayed 300 ms; the activity
						// state is tested both before posting and when the delay ends, since the
						// activity may close in between.
						runOnUiThread(() -> {
							if (isFinishing() || isDestroyed()) return;
							new Handler(Looper.getMainLooper()).postDelayed(() -> {
								if (!isFinishing() && !isDestroyed()) {
									showAlertPopupPIN();
								}
							}, 300); // delay 300ms
						});
					}
				}
			}

			@Override
			public void onChecksKO(AlertDialog dia, int msgCode) {
				// Stored in both fields so onPause can read the message and onResume sees a dialog
				// as the current one.
				dialogActivatePIN = dia;
				dialog = dialogActivatePIN;
				dialog.show(); // Mostra dialog
			}
		});
	}

	/**
	 * Mostra il popup di attivazione PIN
	 */
	private void showAlertPopupPIN() {
		// Runs on the UI thread and builds a fresh popup each time, so the view fields always
		// refer to the most recently created popup.
		runOnUiThread(() -> {


			if (isFinishing() || isDestroyed()) {
				Utils.logError(getApplicationContext(),
						" - SplashActivity: metodo showAlertPopupPIN(), attivita distrutta annulla showAlertPopupPIN ");
				return; // esce subito senza fare nulla
			}



			// Chiude eventuale dialog precedente
			dismissDialogIfNeeded();

			builderActivatePIN = new AlertDialog.Builder(SplashActivity.this);
			inflater = LayoutInflater.from(SplashActivity.this);
			View vPin = inflater.inflate(R.layout.popup_activate_pin, null);

			// Title is the app_name_version pattern filled with the current version name.
			builderActivatePIN.setTitle(String.format(
							getApplicationContext().getString(R.string.app_name_version),
							Utils.VersionName(getApplicationContext())))
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setCancelable(false)
					.setView(vPin);

			// recupero elementi interfaccia
			risp_message_server = vPin.findViewById(R.id.messageQuery);
			itemEdtActivatePin = vPin.findViewById(R.id.itemEdtActivatePin);
			itemEdtNomeDispositivo = vPin.findViewById(R.id.itemImeiEdtActivateMailClient);
			confirmBtnActivatePin = vPin.findViewById(R.id.confirmBtnActivatePin);
			backButtonActivatePin = vPin.findViewById(R.id.backButtonActivatePin);
			Button scanButton = vPin.findViewById(R.id.btnBarcode);
			Button demoButtonActivatePin = vPin.findViewById(R.id.demoButtonActivatePin);
			// The demo button is forced visible on every build of the popup.
			demoButtonActivatePin.setVisibility(View.VISIBLE);

			// Prefills the device name that was loaded from preferences or committed earlier.
			if (!TextUtils.isEmpty(edtDispositivo)) {
				itemEdtNomeDispositivo.setText(edtDispositivo);
			}

			// Intent handling per QR
			Intent intent = getIntent();
			// Called only after the view fields are assigned, because a VIEW intent carrying a PIN
			// writes into them and may send the request at once.
			handleIntent(intent);

			// --- Costruzione AlertDialog ---
			dialogActivatePIN = builderActivatePIN.create();

			// Tasti hardware dello scanner (ignorati sui modelli TC)
			dialogActivatePIN.setOnKeyListener((dialogInterface, keyCode, event) -> {
				// On devices whose model contains "TC" the key is passed through; otherwise only
				// the listed key codes drive the scanner, starting decode on the first key-down
				// and stopping on key-up, and those keys are consumed.
				if (Build.MODEL.toUpperCase().contains("TC")) {
					return false;
				}
				if (keyCode != 131 && keyCode != 132 && keyCode != 520 && keyCode != 521 && keyCode != 522 && keyCode != 523) {
					return false;
				}
				if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
					if (scanner != null) scanner.startDecode();
				} else if (event.getAction() == KeyEvent.ACTION_UP && scanner != null) {
					scanner.stopDecode();
				}
				return true;
			});

			// Listener per cambio testo
			TextWatcher afterTextChangedListener = new TextWatcher() {
				@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
					// One watcher is shared by both fields, so confirm is enabled only while both
					// trimmed texts are non-empty.
					boolean enableConfirm = !itemEdtActivatePin.getText().toString().trim().isEmpty()
							&& !itemEdtNomeDispositivo.getText().toString().trim().isEmpty();
					confirmBtnActivatePin.setEnabled(enableConfirm);
				}
				@Override public void afterTextChanged(Editable s) {}
			};
			itemEdtActivatePin.addTextChangedListener(afterTextChangedListener);
			itemEdtNomeDispositivo.addTextChangedListener(afterTextChangedListener);

			// Gestione IME Done
			dialogActivatePIN.setOnShowListener(dia -> {
				// Focus is set after the dialog is shown; Done or Enter in either field commits
				// the form and sends the PIN with an empty configuration, letting the server reply
				// with a configuration choice.
				itemEdtActivatePin.setFocusableInTouchMode(true);
				itemEdtActivatePin.requestFocus();

				TextView.OnEditorActionListener imeListener = (v, actionId, event) -> {
					if (actionId == EditorInfo.IME_ACTION_DONE ||
							(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
						clearEdtRmFocus((EditText) v);
						// Stops on validation failure; validateForm has already marked the empty
						// field with an error.
						if (!commitPinAndDeviceName()) return true;
						doPinRequest(editTextPin, "", edtDispositivo);
						return true;
					}
					return false;
				};

				itemEdtActivatePin.setOnEditorActionListener(imeListener);
				itemEdtNomeDispositivo.setOnEditorActionListener(imeListener);
			});

			//action scanButton
			scanButton.setOnClickListener(v -> scanPinWithCamera(this::handlePinBarcode));

			// Demo
			demoButtonActivatePin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.logError(getApplicationContext(), " - SplashActivity: " + "metodo onClick di demoButtonActivatePin dialog PIN, premuto il Pulsante: [" + demoButtonActivatePin.getText() + "] - itemEdtActivatePin: [" + itemEdtActivatePin.getText().toString() + "], esegue la versione DEMO");
					// The demo path skips the form and validation, sending the PIN and device name
					// taken from resources.
					dismissDialogIfNeeded();
					doPinRequest(
							res.getString(R.string.str_pin_demo),
							"",
							res.getString(R.string.str_nome_dispositivo_demo)
					);
				}
			});

			// Conferma PIN
			confirmBtnActivatePin.setOnClickListener((View v) -> {
				// Both fields lose focus before commit so the committed values are the final typed
				// text.
				clearEdtRmFocus(itemEdtActivatePin);
				clearEdtRmFocus(itemEdtNomeDispositivo);
				if (!commitPinAndDeviceName()) return;
				doPinRequest(editTextPin, "", edtDispositivo);
			});

			// Indietro
			backButtonActivatePin.setOnClickListener((View v) -> {
				Utils.logError(getApplicationContext(), " - SplashActivity: metodo onClick di backButtonActivatePin dialog PIN, premuto il Pulsante: " + backButtonActivatePin.getText() + " - PIN");
				// Only the PIN is cleared; the device name stays for the next attempt, and the
				// message area is reset with the confirm button shown again.
				itemEdtActivatePin.setText("");
				clear_risp_m_s(risp_message_server);
			});

			// Scanner hardware esterno
			setupClipboardListener(risp_message_server);

			// Mostra dialog solo se Activity attiva
			if (!isFinishing() && !isDestroyed()) {
				if (!isFinishing() && !isDestroyed()) {
					dialogActivatePIN.show();
				} else {
					Utils.logError(getApplicationContext(), " - SplashActivity: impossibile mostrare dialog PIN, Activity distrutta");
				}
			} else {
				Utils.logError(getApplicationContext(), " - SplashActivity: showAlertPopupPIN() annullato, Activity gi\u00e0 distrutta");
			}
		});
	}

	/**
	 * Trims and upper-cases both fields, sanitizes the PIN, stores both in fields and writes them
	 * back to the views, then validates; e.g. " ab12 " becomes "AB12" before sanitizing. The
	 * fields are updated even when validation then fails.
	 */
	private boolean commitPinAndDeviceName() {
		// Forziamo sempre upper case
		String pinRaw = itemEdtActivatePin.getText().toString().trim().toUpperCase();
		String deviceRaw = itemEdtNomeDispositivo.getText().toString().trim().toUpperCase();

		String pinSanitized = sanitizePin(pinRaw);

		this.editTextPin = pinSanitized;
		this.edtDispositivo = deviceRaw;

		// Rimostra come appare (uppercased + sanitized)
		itemEdtActivatePin.setText(pinSanitized);
		itemEdtNomeDispositivo.setText(edtDispositivo);

		Utils.logError(getApplicationContext(),
				" - SplashActivity: commitPinAndDeviceName() PIN: [" + editTextPin + "] NOME_DISPO: [" + edtDispositivo + "]");

		return validateForm();
	}

	@Override
	protected void handleIntent(Intent intent) {
		// Handles only ACTION_VIEW links; the PIN is read from the query parameter named by the
		// str_pin resource.
		String action = intent.getAction();
		if (Intent.ACTION_VIEW.equals(action)) {
			Uri data = intent.getData();
			if (data != null) {
				String rawPinValue = data.getQueryParameter(res.getString(R.string.str_pin));

				// A missing or blank parameter ends here with a warning toast and no request.
				if (rawPinValue == null || rawPinValue.trim().isEmpty()) {
					DLog.w(TAG, "handleIntent: QR code does not contain PIN parameter.");
					showCustomToast(this, res.getString(R.string.str_qr_code_invalid), res.getColor(R.color.colorWarning));
					return;
				}

				// Sanitizza
				String sanitizedPin = sanitizePin(rawPinValue);
				itemEdtActivatePin.setText(sanitizedPin.trim());
				clearEdtRmFocus(itemEdtActivatePin);

				// When the device name is still empty the link's intent is replaced with an empty
				// one, so rebuilding the popup does not process the same link again.
				if (!validateForm()) {
					DLog.w(TAG, "handleIntent: Form validation failed after scanning PIN, waiting for IMEI input.");
					showCustomToast(this, res.getString(R.string.str_nome_dispositivo), res.getColor(R.color.colorWarning));
					itemEdtNomeDispositivo.requestFocus();
					setIntent(new Intent());
					return;
				}

				// Se non c'è il nome dispositivo, usa fallback
				if (edtDispositivo == null || edtDispositivo.trim().isEmpty()) {
					if (itemEdtNomeDispositivo != null && itemEdtNomeDispositivo.getText() != null) {
						edtDispositivo = itemEdtNomeDispositivo.getText().toString().trim();
					} else {
						edtDispositivo = (Build.MANUFACTURER + "-" + Build.MODEL).toUpperCase();
					}
				}

				// Sends the sanitized PIN with an empty configuration, as manual entry does.
				doPinRequest(sanitizedPin, "", edtDispositivo);

			} else {
				DLog.w(TAG, "handleIntent: QR code data is null.");
				showCustomToast(this, res.getString(R.string.str_qr_code_not_found), res.getColor(R.color.colorWarning));
			}
		}
	}

	/**
	 * Restores the popup to its input state: back hidden, confirm shown, message text and
	 * background cleared and the message area hidden.
	 */
	private void clear_risp_m_s(TextView risp_m_s) {
		backButtonActivatePin.setVisibility(View.GONE);
		confirmBtnActivatePin.setVisibility(View.VISIBLE);
		risp_m_s.setText("");
		risp_m_s.setBackgroundColor(getResources().getColor(R.color.cardview_light_background));
		risp_m_s.setVisibility(View.GONE);
	}

	/**
	 * Shows a message as the field's hint, coloured with the given colour resource, and focuses
	 * the field.
	 */
	private void message_info(int infoCompete, EditText edt, String risp_m_s) {
		edt.setHint(risp_m_s);
		edt.requestFocus();
		edt.setHintTextColor(getResources().getColor(infoCompete));
	}

	/**
	 * Sends the PIN with app name (dashes removed), configuration (empty or a chosen id), device
	 * name and version; any response, from WS or WS2, goes to doPinResponse, and only two failures
	 * in a row reach showSettingsErrorDialog.
	 */
	private void doPinRequest(final String pin, final String configurazione, final String nomeDispo) {
		String appName = getString(R.string.app_name).replace("-", "");
		final String versione = Utils.VersionName(getApplicationContext());

		// Costruisco la richiesta sul WS1
		PinRequest request = PinRequest.buildRequest(
				this,
				SettingsManager.getInstance(getApplicationContext()).getWs(),
				pin,
				appName,
				configurazione,
				nomeDispo,
				versione,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Chiamata normale con WS1
						doPinResponse(response, pin, nomeDispo);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// se fallisce protrebbe essere dovuto al WS1 offline e passiamo al WS2
						PinRequest request2 = PinRequest.buildRequest(
								getApplicationContext(),
								SettingsManager.getInstance(getApplicationContext()).getWs2(),
								pin,
								appName,
								configurazione,
								nomeDispo,
								versione,
								new Response.Listener<String>() {
									@Override
									public void onResponse(String response) {
										// Chiamata con WS2
										doPinResponse(response, pin, nomeDispo);
									}
								},
								new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error2) {
										// Entrambi i WS falliscono : problema reale
										DLog.e(TAG, "doPinRequest onErrorResponse error " + error2);
										showSettingsErrorDialog(error2);
									}
								}
						);

						// configurazione chiamata
						DLog.e(TAG, "doPinRequest onErrorResponse error " + error);
						// Each endpoint gets one retry with an unchanged timeout (backoff 1.0);
						// with the 30000 ms fallback that is up to about 60 s on WS before WS2 is
						// tried.
						request2.setRetryPolicy(new DefaultRetryPolicy(
								Utils.safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
								1,
								1.0f
						));

						// esecuzione chiamata ws2
						NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request2, TAG);
					}
				}
		);

		// configurazione chiamata WS1 base
		request.setRetryPolicy(new DefaultRetryPolicy(
				Utils.safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
				1, 1.0f
		));

		// avvio chiamata
		showStandardProgressDialog(getString(R.string.login_loading));
		// The progress dialog shown here is hidden by doPinResponse or by showSettingsErrorDialog.
		NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);
	}

	/**
	 * Volley Response con la stringa JSON ricevuta dalla chiamata di Pin.
	 * Controlla che lo status sia corretto indicando Okay, oppure ricerca il codice dei vari errori
	 * per poi informare l'utente con il pop up corretto.
	 * Se non ci sono stati errori salva il Pin ed il nome dispositivo e chiama la verifica inserimento matricola.
	 * @param response stringa JSON da processare
	 */
	private void doPinResponse(String response, String pin, String nomeDispo) {
		// The progress dialog is hidden first so every exit path, including the exceptions, leaves
		// it closed.
		try {
			hideProgressDialog();

			// Controllo risposta vuota
			if (response.isEmpty()) {
				handleEmptyResponse();
				return;
			}

			// La risposta deve iniziare con '{' per un oggetto JSON
			if (!response.trim().startsWith("{")) {
				// Non-object text is turned into a JSONException so the catch below can tell a
				// database connection error from other bad data.
				throw new JSONException(res.getString(R.string.str_resonse_jsonexception) + response);
			}

			// Processo la risposta come un JSONObject
			JSONObject resObj = new JSONObject(response);
			// Each element of the array is handled on its own; a result of yes saves and
			// continues, no goes to the failure handling, and any other value is ignored.
			JSONArray arJson = resObj.getJSONArray(res.getString(R.string.str_L_1));

			for (int i = 0; i < arJson.length(); i++) {
				JSONObject jsObject = arJson.getJSONObject(i);
				String dataRes = jsObject.getString(res.getString(R.string.str_configurazioni_cliente));
				String ok_no_cfg = jsObject.getString(res.getString(R.string.str_risultato_server));

				if (ok_no_cfg.equalsIgnoreCase(res.getString(R.string.str_si))) {
					handleSuccessfulResponse(dataRes, pin, nomeDispo);
				} else if (ok_no_cfg.equalsIgnoreCase(res.getString(R.string.str_no))) {
					handleFailureResponse(jsObject, dataRes, pin);
				}
			}
		} catch (JSONException e) {

			// The connection-error text in the body selects the database-connection dialog; any
			// other parse failure shows a toast with the exception message.
			if (response.contains(res.getString(R.string.str_error_connect))) {
				// Errore di connessione al database
				showMessagesDialogDbConnect(String.format(res.getString(R.string.avvioko_trasmission), Utils.getCurrentTimestamp(), res.getString(R.string.str_query_configurazione_pin_cliente), res.getString(R.string.str_htg)));
				Utils.logError(getApplicationContext(), " - SplashActivity: " + res.getString(R.string.str_doPinResponse_cmd) + res.getString(R.string.str_query_configurazione_pin_cliente) + res.getString(R.string.str_db) + res.getString(R.string.str_htg) + res.getString(R.string.str_jsonexception) + e.getMessage());
			} else {
				// Mostra il messaggio di errore di accesso se non riesce a ricevere i dati
				showCustomToast(this, res.getString(R.string.str_splashActivity_cmd) + res.getString(R.string.str_query_configurazione_pin_cliente) + res.getString(R.string.str_db) + res.getString(R.string.str_htg) + res.getString(R.string.str_errori_dati_recevuti) + e.getMessage(), res.getColor(R.color.colorAccent));
				Utils.logError(getApplicationContext(), " - SplashActivity: " + res.getString(R.string.str_doPinResponse_cmd) + res.getString(R.string.str_query_configurazione_pin_cliente) + res.getString(R.string.str_db) + res.getString(R.string.str_htg) + res.getString(R.string.str_jsonexception) + e.getMessage());
			}
		} catch (Exception e) {
			// Gestione generica di altre eccezioni
			DLog.e("doPinResponse", "Error: " + e.getMessage());
			Utils.logError(getApplicationContext(), " - SplashActivity:" + res.getString(R.string.str_doPinResponse_cmd) + res.getString(R.string.str_query_configurazione_pin_cliente) + res.getString(R.string.str_db) + res.getString(R.string.str_htg) + res.getString(R.string.str_exception) + e.getMessage());
		}
	}

	/**
	 * Shows the empty-response message in the popup, marks the PIN field and reveals the back
	 * button.
	 */
	private void handleEmptyResponse() {
		informazione(String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), sCommand, SettingsManager.getInstance().getDb(), String.format(res.getString(R.string.str_empty_show), res.getString(R.string.str_query_configurazione_pin_cliente))), R.color.colorAccent, risp_message_server);
		error_camp(R.color.colorAccent, itemEdtActivatePin);
		backButtonActivatePin.setVisibility(View.VISIBLE);
	}

	/**
	 * True while the activity is neither finishing nor destroyed.
	 */
	public boolean canShowDialog() {
		return !this.isFinishing() && !this.isDestroyed();
	}

	/**
	 * Same as handleEmptyResponse but with the empty-configuration message text.
	 */
	private void handleEmptyResponseCfg() {
		informazione(String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), sCommand, SettingsManager.getInstance(getApplicationContext()).getDb(), String.format(res.getString(R.string.str_empty_configuration), res.getString(R.string.str_query_configurazione_pin_cliente))), R.color.colorAccent, risp_message_server);
		error_camp(R.color.colorAccent, itemEdtActivatePin);
		backButtonActivatePin.setVisibility(View.VISIBLE);
	}

	/**
	 * dataRes is itself a JSON array string and only its first element is used; imeiEditText
	 * receives the PIN and nFile the device name from doPinResponse.
	 */
	private void handleSuccessfulResponse(String dataRes, String imeiEditText, String nFile) throws JSONException {
		JSONArray arJson1 = new JSONArray(dataRes);
		JSONObject obj = arJson1.getJSONObject(0);
		codice_sse = obj.getString(res.getString(R.string.str_sse_configurazione));

		// Salva in SharedPreferences
		SharedPreferences PREF_PIN = getSharedPreferences("PrefPin", MODE_PRIVATE);
		SharedPreferences.Editor edit_pref = PREF_PIN.edit();
		edit_pref.putString(SHARED_PIN, imeiEditText);
		edit_pref.putString(SHARED_CFG_PIN, obj.getString(res.getString(R.string.str_id_configurazione)));
		edit_pref.putString(SHARED_IMEI, imeiId);
		edit_pref.putString(SHARED_NAME_DISPO, nFile);
		// The saved PIN, configuration id and device name are what Utils.checkPin sees on the next
		// start, letting that start skip the popup.
		edit_pref.apply();

		Utils.logError(getApplicationContext(), " - SplashActivity: metodo handleSuccessfulResponse con nomeDispo: [" + nFile + "] numero di configurazioni: [1] - Salva la configurazione con id: [" + obj.getString(res.getString(R.string.str_id_configurazione)) + "] - codice: [" + obj.getString(res.getString(R.string.str_codice_configurazione)) + "] - PIN: [" + imeiEditText + "] - Salvato - SHARED_NAME_DISPO: [" + nFile + "] e va alla pagina di login");

		// Serial insertion follows immediately with the configuration's sse code.
		doInsMatRequest(codice_sse);
	}

	private void handleFailureResponse(JSONObject jsObject, String dataRes, String pin) throws JSONException {
		// Verifica il messaggio del server
		String messaggioServer = jsObject.getString(res.getString(R.string.str_messaggio_server));

		// The configuration-choice message is the only failure that continues the flow; any other
		// message is shown to the user.
		if (messaggioServer.equalsIgnoreCase(res.getString(R.string.str_messaggio_scelta_cfg))) {
			handleMultipleConfigurations(dataRes, pin);
		} else {
			// With the popup present the server message is shown and confirm is hidden, so the
			// user must press back before trying again.
			if (risp_message_server != null) {
				informazione(String.format(res.getString(R.string.message_server_imei), Utils.getCurrentTimestamp(), sCommand, messaggioServer, Utils.getDeviceId(getApplicationContext())), R.color.colorAccent, risp_message_server);
				confirmBtnActivatePin.setVisibility(View.GONE);
				backButtonActivatePin.setVisibility(View.VISIBLE);
				error_camp(R.color.colorAccent, itemEdtActivatePin);
			} else {
				// Se risp_message_server è null, apri il pop-up
				Utils.logError(getApplicationContext(),
						" - SplashActivity: handleFailureResponse risp_message_server null \u2192 showAlertPopupPIN con errore");

				// Volley delivers responses on the main thread, where runOnUiThread runs at once,
				// so the popup's views are normally assigned when this call returns.
				showAlertPopupPIN();

				if (risp_message_server != null) {
					informazione(String.format(res.getString(R.string.message_server_cfg), Utils.getCurrentTimestamp(), sCommand, jsObject.getString(res.getString(R.string.str_cliente)), messaggioServer, jsObject.getString(res.getString(R.string.str_servizio)), jsObject.getString(res.getString(R.string.str_licenze_cur)), jsObject.getString(res.getString(R.string.str_maxlicenze)), Utils.getDeviceId(getApplicationContext())), R.color.colorAccent, risp_message_server);
					if (confirmBtnActivatePin != null) {
						confirmBtnActivatePin.setVisibility(View.GONE);
					}
					if (backButtonActivatePin != null) {
						backButtonActivatePin.setVisibility(View.VISIBLE);
					}

					if (itemEdtActivatePin != null) {
						error_camp(R.color.colorAccent, itemEdtActivatePin);
					}
				}
				risp_message_server.setVisibility(View.VISIBLE); // Rendi visibile la vista
				return;
			}
		}
	}

	/**
	 * Builds parallel lists of codes and Configurazione objects (id, code, description, sse) in
	 * server order.
	 */
	private void handleMultipleConfigurations(String dataRes, String pin) throws JSONException {
		JSONArray configurazioniArray = new JSONArray(dataRes);

		ArrayList<String> configurazioniCodici = new ArrayList<>();
		ArrayList<Configurazione> listaConfigurazioni = new ArrayList<>();

		for (int i = 0; i < configurazioniArray.length(); i++) {
			JSONObject configurazioneObj = configurazioniArray.getJSONObject(i);

			String codice = configurazioneObj.getString(res.getString(R.string.str_codice_configurazione));
			configurazioniCodici.add(codice);

			Configurazione cfg = new Configurazione(configurazioneObj.getString(res.getString(R.string.str_id_configurazione)), configurazioneObj.getString(res.getString(R.string.str_codice_configurazione)), configurazioneObj.getString(res.getString(R.string.str_descrizione_configurazione)), configurazioneObj.getString(res.getString(R.string.str_sse_configurazione)));

			listaConfigurazioni.add(cfg);
		}

		String[] cfgItems = configurazioniCodici.toArray(new String[0]);

		// An empty array shows a toast and stops; no popup or retry follows.
		if (cfgItems.length == 0) {
			Utils.logError(getApplicationContext(), " - SplashActivity: metodo handleMultipleConfigurations - Nessuna configurazione ricevuta");
			showCustomToast(getApplicationContext(), res.getString(R.string.str_conf_for_this_pin), res.getColor(R.color.colorWarning));
			return;
		}

		// Controllo preventivo nome dispositivo
		if (edtDispositivo == null || edtDispositivo.trim().isEmpty()) {
			// Fallback name is manufacturer and model joined by a dash, not upper-cased here.
			edtDispositivo = Build.MANUFACTURER + "-" + Build.MODEL;
			Utils.logError(getApplicationContext(), " - SplashActivity: metodo handleMultipleConfigurations - edtDispositivo era vuoto, impostato fallback: [" + edtDispositivo + "]");
		}

		// A single configuration is chosen automatically by re-sending the PIN with its id; two or
		// more open the selection dialog.
		if (cfgItems.length == 1) {
			String idConfigurazione = listaConfigurazioni.get(0).getId();
			Utils.logError(getApplicationContext(), " - SplashActivity: metodo handleMultipleConfigurations - una sola configurazione [" + idConfigurazione + "] , chiamo doPinRequest() con dispositivo: [" + edtDispositivo + "]");

			doPinRequest(pin, idConfigurazione, edtDispositivo);
		} else {
			// Se ci sono più configurazioni, mostra il dialog
			Utils.logError(getApplicationContext(), " - SplashActivity: metodo handleMultipleConfigurations - multiple configurazioni trovate: [" + cfgItems.length + "]");
			showSingleChoiceDialogCfg(cfgItems, configurazioniCodici, pin, listaConfigurazioni);
		}
	}

	/**
	 * No item is preselected (-1); tapping one dismisses the dialog at once and re-sends the PIN
	 * with that configuration's id.
	 */
	private void showSingleChoiceDialogCfg(String[] cfgItems, ArrayList<String> configurazioniCodici, String pin, ArrayList<Configurazione> listaConfigurazioni) {
		AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
		builder.setTitle(getString(R.string.str_scegliCfg));

		// listener per la selezione della configurazione
		builder.setSingleChoiceItems(cfgItems, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cfgScelta = configurazioniCodici.get(which);
				dialog.dismiss();

				// Filtra e ordina le configurazioni
				List<Configurazione> configurazioniFiltrate = listaConfigurazioni.stream().filter(cfg -> cfg.getCodice().equals(cfgScelta)).sorted(Comparator.comparing(Configurazione::getCodice)).collect(Collectors.toList());

				if (!configurazioniFiltrate.isEmpty()) {
					String idSelezionato = configurazioniFiltrate.get(0).getId();
					Utils.logError(getApplicationContext(), " - SplashActivity: metodo showSingleChoiceDialogCfg sono presenti  piu' di una configurazione,  SCELTA CONFIGURAZIONE: [" + cfgScelta + "] con ID: [" + idSelezionato + "] Esegue metodo doPinRequest");
					doPinRequest(pin, idSelezionato, edtDispositivo);
				} else {
					Utils.logError(getApplicationContext(), " - SplashActivity: metodo showSingleChoiceDialogCfg Errore, nessuna configurazione trovata per la scelta: " + cfgScelta);
				}
			}
		});

		builder.create().show();
	}

	/**
	 * Prima del login è richiesta una verifica per l'inserimento della matricola del dispositivo presso il server.
	 * @param codice_sse Ricevuto dalla chiamata del pin
	 */
	private void doInsMatRequest(final String codice_sse) {

		// Costruisco la richiesta sul WS1
		InsMatRequest request = InsMatRequest.buildRequest(
				this,
				SettingsManager.getInstance(getApplicationContext()).getWs(),
				codice_sse,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Chiamata normale con WS1
						try {
							doInsMatResponse(response);
						} catch (JSONException e) {
							throw new RuntimeException(e);
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// se fallisce protrebbe essere dovuto al WS1 offline e passiamo al WS2
						InsMatRequest request2 = InsMatRequest.buildRequest(
								getApplicationContext(),
								SettingsManager.getInstance(getApplicationContext()).getWs2(),
								codice_sse,
								new Response.Listener<String>() {
									@Override
									public void onResponse(String response) {
										// Chiamata con WS2
										try {
											doInsMatResponse(response);
										} catch (JSONException e) {
											throw new RuntimeException(e);
										}
									}
								},
								new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error2) {
										// Entrambi i WS falliscono : problema reale
										DLog.e(TAG, "doInsMatRequest onErrorResponse error " + error2);
										showSettingsErrorDialog(error2);
									}
								}
						);

						// configurazione chiamata
						DLog.e(TAG, "doInsMatRequest onErrorResponse error " + error);
						request2.setRetryPolicy(new DefaultRetryPolicy(
								Utils.safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
								1,
								1.0f
						));

						// esecuzione chiamata ws2
						NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request2, TAG);
					}
				}
		);


		// configurazione chiamata WS1 base
		request.setRetryPolicy(new DefaultRetryPolicy(
				Utils.safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
				1, 1.0f
		));

		// avvio chiamata
		hideProgressDialog();
		// The progress dialog is hidden and reshown because runTask calls this again while the
		// server reports a transmission in progress.
		showStandardProgressDialog(getString(R.string.login_loading));
		NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);
	}


	/**
	 * Gestisce la risposta dal server per l'inserimento del numero di serie del dispositivo.
	 * Se il risultato è positivo e non in trasmissione va al login, se è in trasmissione
	 * ripete la richiesta dopo un secondo.
	 * @param response il json di risposta dal server
	 * @throws JSONException se non riesce a leggere correttamente il json
	 */
	private void doInsMatResponse(String response) throws JSONException {

		// Retry values are read before lastAccess is written; lastAccess is saved on every
		// response, whatever its content.
		hideProgressDialog();

		// Recupero data ultimo accesso
		String currentDate = Utils.getLastWorkingDay();

		// Recupero i valori di retry da SharedPreferences
		SharedPreferences PREF_PIN = getSharedPreferences("PrefPin", MODE_PRIVATE);  // Usando PREF_PIN coerente
		int retryCount = PREF_PIN.getInt(SHARED_retryCount, 0);
		long lastRetryTime = PREF_PIN.getLong(SHARED_lastRetryTime, 0);

		// Memorizza last access nella SharedPreferences
		SharedPreferences.Editor edit_pref = PREF_PIN.edit();
		edit_pref.putString(SHARED_LASTACCESS, currentDate);
		edit_pref.apply();

		try {
			// HTML pages and other non-object bodies are converted to a JSONException so they
			// reach the connection-error check below.
			if (!isJsonObject(response)) { // Verifica se la risposta è JSON
				throw new JSONException(res.getString(R.string.str_resonse_jsonexception) + response);
			}
			JSONObject resObj = new JSONObject(response);
			JSONArray array = resObj.getJSONArray(res.getString(R.string.str_L_1));

			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				// Yes and not in transmission clears the retry state and moves on to the
				// configuration request; yes and in transmission repeats the insertion one second
				// later; any other combination does nothing.
				if (isResultOkAndNotInTransmission(jsonObject)) {
					resetRetry(PREF_PIN); // Reset dei tentativi
					goToLogin();

					clearAllFocus();
				} else if (isResultOkAndInTransmission(jsonObject)) {
					dismissDialogIfNeeded();
					resetRetry(PREF_PIN);
					showCustomToast(getApplicationContext(), res.getString(R.string.str_info_utente), res.getColor(R.color.colorWarning));
					scheduleTask();
				}
			}

		} catch (JSONException e) {
			DLog.e(TAG, "JSON parsing error: " + e.getMessage());
			logJsonError("JSONException", e);
			// Only a body containing the connection-error text enters the retry logic.
			if (response.contains(res.getString(R.string.str_error_connect))) {
				handleConnectionError(PREF_PIN, edit_pref, retryCount, lastRetryTime, currentDate);
			} else {
				buildErrorMessage(e.getMessage()); // Costruisci messaggio di errore
			}
		}
	}

	/**
	 * Example: "<html>..." gives false, "  {\"a\":1}" gives true after trimming.
	 */
	private boolean isJsonObject(String response) {
		String cleaned = response.trim();
		return !(cleaned.startsWith("<!DOCTYPE") || cleaned.startsWith("<html")) && cleaned.startsWith("{");
	}


	// Controlla se il risultato è positivo ma non è in trasmissione
	private boolean isResultOkAndNotInTransmission(JSONObject jsonObject) throws JSONException {
		// Both fields are compared case-insensitively with the yes/no resource strings.
		return jsonObject.getString(res.getString(R.string.str_risultato)).equalsIgnoreCase(res.getString(R.string.str_si)) &&
				jsonObject.getString(res.getString(R.string.str_in_trasmissione)).equalsIgnoreCase(res.getString(R.string.str_no));
	}

	// Controlla se il risultato è positivo ed è in trasmissione
	private boolean isResultOkAndInTransmission(JSONObject jsonObject) throws JSONException {
		return jsonObject.getString(res.getString(R.string.str_risultato)).equalsIgnoreCase(res.getString(R.string.str_si)) &&
				jsonObject.getString(res.getString(R.string.str_in_trasmissione)).equalsIgnoreCase(res.getString(R.string.str_si));
	}

	// Resetta il focus e cancella gli errori sui campi di input
	private void clearAllFocus() {
		clearEdtRmFocus(itemEdtActivatePin);
		clearEdtRmFocus(itemEdtNomeDispositivo);
	}

	// Gestisce l'errore di connessione e riprova
	private void handleConnectionError(SharedPreferences sharedPreferences, SharedPreferences.Editor edit_pref, int retryCount, long lastRetryTime, String currentDate) {
		// The counter is reset in memory on the last working day or when the stored last access
		// differs from currentDate; it is persisted only if a retry happens.
		if (Utils.getLastWorkingDay().equals(Utils.getTodayDate()) || !Objects.equals(lastAccess, currentDate)) {
			retryCount = 0; // Reset retry in caso di nuovo giorno o giorno festivo
		}

		long currentTime = System.currentTimeMillis();

		// Gestione tentativi di riconnessione
		if (retryCount < MAX_RETRY) {
			// Example: retryCount 1 and last retry 30 s ago gives a 30000 ms wait and a toast
			// "[30] sec"; 61 s ago stores count 2 and proceeds. After resetRetry, lastRetryTime is
			// 0, so the first error qualifies at once.
			if (currentTime - lastRetryTime >= RETRY_DELAY_MS) {
				retryCount++;
				edit_pref.putInt(SHARED_retryCount, retryCount);
				edit_pref.putLong(SHARED_lastRetryTime, currentTime);

				// Aggiorna lastAccess
				edit_pref.putString(SHARED_LASTACCESS, currentDate);
				edit_pref.apply(); // Salva tutte le modifiche in un'unica operazione

				// Tentativo di connessione
				goToLogin();
				return; // Esci per evitare ulteriori tentativi
			} else {
				long remainingCooldown = RETRY_DELAY_MS - (currentTime - lastRetryTime);
				showCustomToast(this, "Attesa prima di nuovo tentativo: [" + remainingCooldown / 1000 + "] sec", res.getColor(R.color.colorWarning));
				return; // Esci per evitare ulteriori tentativi e mantenere il retryCount
			}
		} else {
			// With the counter at MAX_RETRY no further attempt is made until the counter is reset.
			showCustomToast(this, "Numero massimo di tentativi raggiunti..", res.getColor(R.color.colorWarning));
			// Mostra messaggio di errore
			showMessagesDialogDbConnect(String.format(res.getString(R.string.avvioko_trasmission), Utils.getCurrentTimestamp(), res.getString(R.string.str_query_inserimento_matricola), res.getString(R.string.str_htg_distributore)));
			return; // Esci per evitare ulteriori tentativi e mantenere il retryCount
		}
	}

	// Costruisce il messaggio di errore
	private String buildErrorMessage(String message) {
		// Joins the command, query, database and received-data resource strings with the exception
		// text.
		return " - SplashActivity: " + res.getString(R.string.str_doInsMatResponse_cmd) + res.getString(R.string.str_query_inserimento_matricola) + res.getString(R.string.str_db) + res.getString(R.string.str_htg_distributore) + res.getString(R.string.str_errori_dati_recevuti) + message;
	}

	// Programma la ripetizione della richiesta dopo un secondo
	private void scheduleTask() {
		// The handler is bound to the calling thread's looper, here the main thread, and runs
		// runTask after 1000 ms.
		final int delayMillis = 1000; // Tempo di attesa in millisecondi
		Handler handler = new Handler();
		handler.postDelayed(this::runTask, delayMillis);
	}

	// Ripete la richiesta di inserimento matricola
	private void runTask() {
		// Posts once more and repeats the insertion with the code from the last successful PIN
		// response.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				doInsMatRequest(codice_sse);
			}
		});
	}

	// Logga l'errore JSON
	private void logJsonError(String type, Exception e) {
		// Logs the same prefix as buildErrorMessage plus the exception type and message.
		String errorMessage = " - SplashActivity: " + res.getString(R.string.str_doInsMatResponse_cmd) + res.getString(R.string.str_query_inserimento_matricola) + res.getString(R.string.str_db) + res.getString(R.string.str_htg_distributore) + " - " + type + ": " + e.getMessage();

		Utils.logError(getApplicationContext(), errorMessage);
	}

	// Azzera i contatori di retry nelle SharedPreferences
	private void resetRetry(SharedPreferences PREF_PIN) {
		// Zeroing lastRetryTime makes the next connection error eligible for an immediate retry.
		SharedPreferences.Editor edit_pref = PREF_PIN.edit();
		edit_pref.putInt(SHARED_retryCount, 0);
		edit_pref.putLong(SHARED_lastRetryTime, 0);
		edit_pref.apply();
	}

	// Riprova l'operazione quando il dispositivo è offline
	private void handleOfflineState() {
		// Logs the offline state, warns the user and repeats the serial insertion after one second
		// through runTask.
		String messageStatus = " - SplashActivity: metodo handleOfflineState Offline - Palmare offLine";
		Utils.logError(getApplicationContext(), messageStatus);

		showCustomToast(getApplicationContext(), res.getString(R.string.message_reload_no_connect_card), res.getColor(R.color.colorAccent));

		// Aspetta un secondo e prova di nuovo l'operazione
		final int delayMillis = 1000; // Attende 1 sec
		Handler handler = new Handler();
		handler.postDelayed(this::runTask, delayMillis);
	}

	/**
	 * Se il disclaimer è accettato parte con doCfgRequest(), altrimenti lo mostra.
	 */
	private void goToLogin() {
		// Rechecks the disclaimer, then starts the configuration download; clearing checksFinished
		// makes doCfgResponse open RibaltActivity rather than repeat the PIN flow.
		DLog.i(TAG, "goToLogin");
		// Se l'utente non ha ancora accettato il disclaimer -> mostra pagina
		if (!isDisclaimerAccepted()) {
			showDisclaimer();
		} else {
			checksFinished = false; // reset a bandiera
			doCfgRequest(); // finalmente chiamate WS
		}
	}

	/**
	 * Downloads the configuration named by SettingsManager's cfg value with the WS then WS2
	 * fallback; doCfgResponse does the parsing and navigation.
	 */
	private void doCfgRequest() {
		// Costruisco la richiesta sul WS1
		CfgRequest request = CfgRequest.buildRequest(
				this,
				SettingsManager.getInstance(getApplicationContext()).getWs(),
				SettingsManager.getInstance(getApplicationContext()).getCfg(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Chiamata normale con WS1
						try {
							doCfgResponse(response);

						} catch (Exception e) {

							// Only exceptions that escape doCfgResponse reach here; when online,
							// the session is closed and pending files, logs included, are queued
							// and sent, with a toast of the count.
							String messageStatus = " - SplashActivity: " + "medodo doCfgRequest eccezione chiamata a WS2 doCfgResponse Exception: " + e.getMessage() + ". e' on line il palmare? " + NetworkManager.getInstance(getApplicationContext()).isOnline();
							Utils.logError(getApplicationContext(), messageStatus);

							if (NetworkManager.getInstance(getApplicationContext()).isOnline()) {
								String inLineMex1 = " - SplashActivity: metodo onErrorResponse Exception isOnline sendPhotos - " + e.getMessage();
								Utils.logError(getApplicationContext(), inLineMex1);

								BordereauManager.getInstance().setLog(true);
								BordereauManager.getInstance().endLetturaColliSession();

								// Verifica se ci sono file da inviare
								boolean hasFilesToSend = hasFilesToSend();

								// Scansiona e accoda i file da inviare
								FtpSessionBuffer.scanAndEnqueueAll(getApplicationContext(), hasFilesToSend);

								// Flush & Send tutti i file FTP inclusi i log
								FtpSessionBuffer.flushAndSendAsync(
										getApplicationContext(),
										"doCfgRequest",       // -> sessionId / da quale metodo va il log
										sent -> {
											String summary = getResources().getQuantityString(
													R.plurals.files_sent, sent, sent);
											Utils.showCustomToast(getApplicationContext(), summary, getResources().getColor(R.color.finestre_bg));

										}
								);
							}

						}



					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// se fallisce protrebbe essere dovuto al WS1 offline e passiamo al WS2
						CfgRequest request2 = CfgRequest.buildRequest(
								getBaseContext(),
								SettingsManager.getInstance(getApplicationContext()).getWs2(),
								SettingsManager.getInstance(getApplicationContext()).getCfg(),
								new Response.Listener<String>() {
									@Override
									public void onResponse(String response) {
										// Chiamata con WS2
										try {
											doCfgResponse(response);

										} catch (Exception e) {

											String messageStatus = " - SplashActivity: " + "medodo doCfgRequest eccezione chiamata a WS2 doCfgResponse Exception: " + e.getMessage() + ". 'e on line il palmare? " + NetworkManager.getInstance(getApplicationContext()).isOnline();
											Utils.logError(getApplicationContext(), messageStatus);

											if (NetworkManager.getInstance(getApplicationContext()).isOnline()) {
												String inLineMex1 = " - SplashActivity: metodo onErrorResponse Exception isOnline sendPhotos - " + e.getMessage();
												Utils.logError(getApplicationContext(), inLineMex1);

												BordereauManager.getInstance().setLog(true);
												BordereauManager.getInstance().endLetturaColliSession();

												// Scansiona e accoda i file da inviare
												FtpSessionBuffer.scanAndEnqueueAll(getApplicationContext());

												// Flush & Send tutti i file FTP inclusi i log
												FtpSessionBuffer.flushAndSendAsync(
														getApplicationContext(),
														"doCfgRequest",       // -> sessionId / da quale metodo va il log
														sent -> {
															String summary = getResources().getQuantityString(
																	R.plurals.files_sent, sent, sent);
															Utils.showCustomToast(getApplicationContext(), summary, getResources().getColor(R.color.finestre_bg));

														}
												);
											}

										}


									}
								},
								new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error2) {
										// Entrambi i WS falliscono : problema reale

										String messageStatus = " - SplashActivity: " + "medodo doCfgRequest medodo onErrorResponse il palmare 'e OFFLINE - VolleyError: " + error2;
										Utils.logError(getApplicationContext(), messageStatus);

										showSettingsErrorDialog(error2);
									}
								}
						);

						// configurazione chiamata
						request2.setRetryPolicy(new DefaultRetryPolicy(
								Utils.safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
								1,
								1.0f
						));

						// esecuzione chiamata ws2
						DLog.e(TAG, "doCfgRequest onErrorResponse error " + error);
						NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request2, TAG);
					}

				}
		);


		// configurazione chiamata WS1 base
		request.setRetryPolicy(new DefaultRetryPolicy(
				Utils.safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
				1, 1.0f
		));

		// avvio chiamata
		showStandardProgressDialog(getString(R.string.login_loading));
		// Set just before the first configuration request is queued.
		firstCfgCall = false;
		NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);

	}

	/**
	 * Prende la risposta da doCfgRequest(), legge la prima configurazione disponibile
	 * e riempe un oggetto di tipo SettingsData con le informazioni presenti, se non viene ricevuto
	 * nessun dato, termina senza fare nulla.
	 * Dopo il salvataggio avvia RibaltActivity oppure ripete la verifica del PIN.
	 * @param response Stringa con il json di risposta dalla chiamata remota
	 */
	private void doCfgResponse(String response) {
		// Parses the response into a Cfg list, stores the whole list in BordereauManager and
		// copies the first entry into a new SettingsData; an empty list logs and returns without
		// saving or navigating.
		hideProgressDialog();
		SettingsData data = new SettingsData();


		try  {

			// parsing dell'oggetto JSON
			CfgResponse cfg = new CfgResponse(response);
			ArrayList<Cfg> listaCfg = cfg.getCfgList();

			if (listaCfg == null || listaCfg.isEmpty()) {
				Utils.logError(getApplicationContext(), "doCfgResponse: cfgList vuoto");
				return;
			}

			// salviamo la lista in memoria app
			BordereauManager.getInstance().setCfgList(cfg.getCfgList());

			// Local count of configurations; it shadows the field of the same name.
			int dataLength = listaCfg.size();

			data.db = listaCfg.get(0).getDB().trim();
			data.deviceauthorized = listaCfg.get(0).getDEVICE_AUTHORIZED().trim();

			// --- CONTROLLO PARSING INTERO ---
			try {
				// A non-numeric port falls back to 21; " 2121 " parses to 2121 after trim, "abc"
				// gives 21.
				data.ftpport = Integer.parseInt(listaCfg.get(0).getFTPPORT().trim());
			} catch (NumberFormatException e) {
				DLog.e(TAG, "FTP port non valide: " + listaCfg.get(0).getFTPPORT());
				data.ftpport = 21;
			}

			try {
				data.ftpportlog = Integer.parseInt(listaCfg.get(0).getFTPPORTLOG().trim());
			} catch (NumberFormatException e) {
				DLog.e(TAG, "FTP port non valide: " + listaCfg.get(0).getFTPPORTLOG());
				data.ftpportlog = 21;
			}

			data.ftpip = listaCfg.get(0).getFTPIP().trim();
			data.ftplogin = listaCfg.get(0).getFTPLOGIN().trim();
			data.ftppwd = listaCfg.get(0).getFTPPWD().trim();
			data.ftpremotedir = listaCfg.get(0).getFTPREMOTEDIR().trim();
			data.ftpremotent = listaCfg.get(0).getFTPREMOTENT().trim();

			// Unlike the other text fields this value is not trimmed.
			data.ftpmode = listaCfg.get(0).getFTPMODE();
			data.ws = listaCfg.get(0).getWS().trim();
			data.ws2 = listaCfg.get(0).getWS2().trim();
			data.titoloapp = listaCfg.get(0).getTITOLOAPP().trim();
			data.ftpremotelog = listaCfg.get(0).getFTPREMOTELOG().trim();


			// Command and site fields pass through EncodingUtils.safeDecode instead of trim.
			data.cdpalm = EncodingUtils.safeDecode(listaCfg.get(0).getCDPALM());
			data.numsede = EncodingUtils.safeDecode(listaCfg.get(0).getNUMSEDE());
			data.cdsede = EncodingUtils.safeDecode(listaCfg.get(0).getCDSEDE());
			data.dbchkgte = EncodingUtils.safeDecode(listaCfg.get(0).getDBCHKGTE());
			data.cmdchkgte = EncodingUtils.safeDecode(listaCfg.get(0).getCMDCHKGTE());
			data.dbinspmix = EncodingUtils.safeDecode(listaCfg.get(0).getDBINSPMIX());
			data.cmdinspmix = EncodingUtils.safeDecode(listaCfg.get(0).getCMDINSPMIX());
			data.cmdrepa = EncodingUtils.safeDecode(listaCfg.get(0).getCMDREPA());
			data.cmdcfrep = EncodingUtils.safeDecode(listaCfg.get(0).getCMDCFREP());
			data.cmdchkope = EncodingUtils.safeDecode(listaCfg.get(0).getCMDCHKOPE());
			data.cmdchkspe = EncodingUtils.safeDecode(listaCfg.get(0).getCMDCHKSPE());
			data.cmdchkopemag = EncodingUtils.safeDecode(listaCfg.get(0).getCMDCHKOPEMAG());
			data.cmdelencospecolli = EncodingUtils.safeDecode(listaCfg.get(0).getCMDELENCOSPECOLLI());
			data.cmdconfermacaricocollo = EncodingUtils.safeDecode(listaCfg.get(0).getCMDCONFERMACARICOCOLLO());
			data.cmdcfchiusuraopecar = EncodingUtils.safeDecode(listaCfg.get(0).getCMDCFCHIUSURAOPECAR());
			data.cmdassimmcollo = EncodingUtils.safeDecode(listaCfg.get(0).getCMDASSIMMCOLLO());
			data.cmdwscoltrcvrt = EncodingUtils.safeDecode(listaCfg.get(0).getCMDWSCOLTRCVRT());
			data.cmdwsaddepalbrd = EncodingUtils.safeDecode(listaCfg.get(0).getCMDWSADDEPALBRD());
			data.cmdwsinsbrd = EncodingUtils.safeDecode(listaCfg.get(0).getCMDWSINSBRD());
			data.cmdwscoltrc = EncodingUtils.safeDecode(listaCfg.get(0).getCMDWSCOLTRC());
			data.cmdwsspemnanl = EncodingUtils.safeDecode(listaCfg.get(0).getCMDWSSPEMNANL());
			data.cmdwspmix = EncodingUtils.safeDecode(listaCfg.get(0).getCMDWSPMIX());

			// --- flag booleani ---
			data.chkerror = Utils.parseBool(listaCfg.get(0).getCHKERROR());
			data.chkautomezzo = Utils.parseBool(listaCfg.get(0).getCHKAUTOMEZZO());
			data.chkcert = Utils.parseBool(listaCfg.get(0).getCHKCERT());
			data.chkpostdate = Utils.parseBool(listaCfg.get(0).getCHKPOSTDATE());
			data.menuenab = Utils.parseBool(listaCfg.get(0).getMENUENAB());
			data.chkgate = Utils.parseBool(listaCfg.get(0).getCHKGATE());
			data.chkopemag = Utils.parseBool(listaCfg.get(0).getCHKOPEMAG());
			data.chkepal = Utils.parseBool(listaCfg.get(0).getCHKEPAL());
			data.ftps = Utils.parseBool(listaCfg.get(0).getFTPS());
			data.chkspuntacar = Utils.parseBool(listaCfg.get(0).getCHKSPUNTACAR());
			data.chkcfcarnolet = Utils.parseBool(listaCfg.get(0).getCHKCFCARNOLET());

			// Kept as text. doCfgRequest later parses it with Utils.safeParseInt, 30000 if not a number.
			data.timeoutsock = listaCfg.get(0).getTIMEOUTSOCK().trim();

			data.chkfoto = Utils.parseBool(listaCfg.get(0).getCHKFOTO());
			data.chkradiofreq = Utils.parseBool(listaCfg.get(0).getCHKRADIOFREQ());
			data.chktrcvrt = Utils.parseBool(listaCfg.get(0).getCHKTRCVRT());
			data.chkaddepalbrd = Utils.parseBool(listaCfg.get(0).getCHKADDEPALBRD());
			data.chkletident = Utils.parseBool(listaCfg.get(0).getCHKLETIDENT());
			data.chkwsspemnanl = Utils.parseBool(listaCfg.get(0).getCHKWSSPEMNANL());
			data.chkope = Utils.parseBool(listaCfg.get(0).getCHKOPE());
			data.chkesistcollo = Utils.parseBool(listaCfg.get(0).getCHKESISTCOLLO());
			data.chkcfletcollo = Utils.parseBool(listaCfg.get(0).getCHKCFLETCOLLO());
			data.chkattwsletcollo = Utils.parseBool(listaCfg.get(0).getCHKATTWSLETCOLLO());
			data.chkwsinsbrd = Utils.parseBool(listaCfg.get(0).getCHKWSINSBRD());
			data.chkassimmcollo = Utils.parseBool(listaCfg.get(0).getCHKASSIMMCOLLO());
			data.chkwsendcarico = Utils.parseBool(listaCfg.get(0).getCHKWSENDCARICO());
			data.chkwdmode = Utils.parseBool(listaCfg.get(0).getCHKWDMODE());
			data.chkwspmix = Utils.parseBool(listaCfg.get(0).getCHKWSPMIX());
			data.chkgestdoc = Utils.parseBool(listaCfg.get(0).getCHKGESTDOC());

			// --- Impostazioni log ---
			data.ftpiplog = EncodingUtils.safeDecode(listaCfg.get(0).getFTPIPLOG());
			data.ftpusrlog = EncodingUtils.safeDecode(listaCfg.get(0).getFTPUSRLOG());
			data.ftppwdlog = EncodingUtils.safeDecode(listaCfg.get(0).getFTPPWDLOG());
			data.urllog = EncodingUtils.safeDecode(listaCfg.get(0).getURLLOG());
			data.chkurllog = Utils.parseBool(listaCfg.get(0).getCHKURLLOG());
			data.cliente = EncodingUtils.safeDecode(listaCfg.get(0).getCLIENTE());


			// Controllo di validità prima di salvare
			if (!data.deviceauthorized.isEmpty() && !data.db.isEmpty() && data.ftpport > 0 && !data.ftpip.isEmpty() && !data.ftplogin.isEmpty() && !data.ftppwd.isEmpty() && !data.ftpremotedir.isEmpty() && !data.ftpremotent.isEmpty() && !data.ws.isEmpty() && !data.ws2.isEmpty() && !data.ftpmode.isEmpty() && !data.timeoutsock.isEmpty() && !data.titoloapp.isEmpty() && !data.ftpremotelog.isEmpty() && !data.ftpiplog.isEmpty() && !data.ftpusrlog.isEmpty() && !data.ftppwdlog.isEmpty() && !data.urllog.isEmpty() && !data.cliente.isEmpty()) {
				SettingsManager.getInstance(getApplicationContext()).saveSettings(data);
			}

			// Under the lock shared with onChecksOK: if checks have finished since goToLogin
			// cleared the flag, the PIN flow runs again, otherwise RibaltActivity starts and the
			// splash finishes.
			synchronized (lock) {
				timeoutFinished = true;

				if (checksFinished) {
					// Decido se usare il PIN salvato o mostrare di nuovo popup

					if (Utils.checkPin(editTextPin, cfgPin, edtDispositivo)) {
						doPinRequest(editTextPin, cfgPin, edtDispositivo);
					} else {
						showAlertPopupPIN();
					}
				} else {
					Intent localIntent = new Intent(this, RibaltActivity.class);
					startActivity(localIntent);
					dismissDialogIfNeeded();
					finish();
				}
			}

		} catch ( Exception e) {
			// Gestione dell'eccezione
			String messageException = " - SplashActivity: " +"metodo doCfgResponse eccezione chiamata: " + e.getMessage();
			Utils.logError(getApplicationContext(), messageException);
			// Without this the splash would stay up with nothing to do: the server error dialog
			// closes it.
			showSettingsErrorDialog(new VolleyError(e));

			// When online, closes the reading session and sends all queued files, including logs,
			// as the request-level handler does.
			if (NetworkManager.getInstance(getApplicationContext()).isOnline()) {

				BordereauManager.getInstance().setLog(true);
				String messageOnline = " - SplashActivity: " +"metodo doCfgResponse isOnline: " + e.getMessage();
				Utils.logError(getApplicationContext(), messageOnline);
				BordereauManager.getInstance().endLetturaColliSession();

				// Verifica se ci sono file da inviare
				boolean hasFilesToSend = hasFilesToSend();

				// Scansiona e accoda i file da inviare
				FtpSessionBuffer.scanAndEnqueueAll(getApplicationContext(), hasFilesToSend);

				// Flush & Send tutti i file FTP inclusi i log
				FtpSessionBuffer.flushAndSendAsync(
						getApplicationContext(),
						" - SplashActivity: " +"metodo doCfgResponse",       // -> sessionId / da quale metodo va il log
						sent -> {
							String summary = getResources().getQuantityString(
									R.plurals.files_sent, sent, sent);
							Utils.showCustomToast(this, summary, res.getColor(R.color.finestre_bg));
						}
				);
			}
		}

	}

	/**
	 * Hides the progress dialog first so it does not stay under the error dialog.
	 */
	@Override
	public void showSettingsErrorDialog(VolleyError error) {
		hideProgressDialog();
		showErrorDialog(error, getString(R.string.login_network_error), getString(R.string.login_server_error));
	}

	@Override
	public void showErrorDialog(VolleyError error, String networkError, String serverError) {
		AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
		builder.setTitle(R.string.attention);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setCancelable(false);
		if (NetworkManager.isNetworkProblem(error)) {
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SplashActivity.this.finish();
				}
			});
			builder.setNegativeButton(R.string.settings, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Utils.startNetworkSettings(SplashActivity.this);
				}
			});
			builder.setMessage(networkError);

		} else {
			builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SplashActivity.this.finish();
				}
			});
			builder.setMessage(serverError);
		}

		builder.create();
		builder.show();
	}

	@Override
	protected void onImageReceived() {
		// Updates the visibility of the image-check menu item when an image arrives.
		updateImageCheckMenuVisibility();

	}

	//--------------------------------------------------------------------------------------------------------------------

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the disclaimer request code is handled; other result codes from the disclaimer
		// leave the splash waiting.
		if (requestCode == DISCLAIMER_ACTIVITY_ID) {
			// l'utente ha accettato
			if (resultCode == Activity.RESULT_OK) {
				// ora che ha accettato, continua con i controlli
				performChecks();

			} else if (resultCode == Activity.RESULT_CANCELED) {
				// l'utente ha cliccato BACK in DisclaimerActivity: chiude SplashActivity
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onBarcodeScanned(String barcode) {
		// Routes a hardware scan by focus: the PIN field goes through handlePinBarcode, the device
		// field stores the upper-cased code and sends the request, and with neither focused the
		// scan is ignored.
		super.onBarcodeScanned(barcode);
		runOnUiThread(() -> {
			hideProgressDialog();

			if (barcode == null || barcode.trim().isEmpty()) return;

			if (itemEdtActivatePin != null && itemEdtActivatePin.hasFocus()) {
				handlePinBarcode(barcode);

			} else if (itemEdtNomeDispositivo != null && itemEdtNomeDispositivo.hasFocus()) {
				itemEdtNomeDispositivo.setText(barcode.trim().toUpperCase());
				clearEdtRmFocus(itemEdtNomeDispositivo);

				if (!commitPinAndDeviceName()) return;
				doPinRequest(editTextPin, "", edtDispositivo);
			}
		});
	}

	@Override
	protected void handlePinBarcode(String barcode) {
		// extractPinFromBarcode returns null for an unusable format, and the scan is then dropped
		// without a message.
		if (barcode == null || barcode.trim().isEmpty()) {
			return;
		}

		// Pulisce e sanitizza il barcode
		String cleanPin = extractPinFromBarcode(barcode);
		if (cleanPin == null) {
			return; // formato non valido
		}

		// Mostra subito il PIN nel campo
		if (itemEdtActivatePin != null) {
			itemEdtActivatePin.setText(cleanPin);

			// Cattura anche il nome dispositivo da UI se presente
			edtDispositivo = (itemEdtNomeDispositivo != null) ? itemEdtNomeDispositivo.getText().toString().trim().toUpperCase() : "";

			// Chiude tastiera e commitPinAndDeviceName
			clearEdtRmFocus(itemEdtActivatePin);

			// On validation failure focus moves to the device field, normally the one still empty
			// after a PIN scan.
			if (!commitPinAndDeviceName()) {
				if (itemEdtNomeDispositivo != null) itemEdtNomeDispositivo.requestFocus();
				return;
			}

			// Chiamata al server: PIN + nome dispositivo
			doPinRequest(editTextPin, "", edtDispositivo);
		}
	}



	/**
	 * Checks both fields independently so both can show errors; focus goes to the PIN field when
	 * it is empty, else to the device field. Example: both empty gives two errors, focus on the
	 * PIN, false.
	 */
	private boolean validateForm() {

		String pin = "", dispo = "";

		if (itemEdtActivatePin.getText()!= null ) {pin = itemEdtActivatePin.getText().toString().trim();}
		if (itemEdtNomeDispositivo.getText()!= null ) { dispo = itemEdtNomeDispositivo.getText().toString().trim();}


		boolean valid = true;
		if (pin.isEmpty()) {
			itemEdtActivatePin.setError(getString(R.string.str_pin_obbligatorio));
			itemEdtActivatePin.requestFocus();
			valid = false;
		}
		if (dispo.isEmpty()) {
			itemEdtNomeDispositivo.setError(getString(R.string.str_nome_dispositivo_obbligatorio));
			if (valid) {
				itemEdtNomeDispositivo.requestFocus();
			}
			valid = false;
		}
		return valid;
	}


	@Override
	protected void onSpeReceived() {




	}


	// --- Gestione permessi in BaseActivity ---
	@Override
	protected void permissionsOK(int requestCode) {
		// Called for any granted request code; performChecks now passes the permission step and
		// continues.
		DLog.i(TAG, "permissionsOK");
		performChecks();
	}

	@Override
	protected void permissionsKO(int requestCode) {
		DLog.i(TAG, "permissionsKO");
		// Only request code 200, the one performChecks uses, shows the phone-permission error.
		if (requestCode == 200) {
			showErrorDialog(R.string.error_phone_permission, requestCode, true);
		}
	}


	@Override
	public void onPause() {
		// Closes the progress dialog and dialogs before the activity leaves the foreground; the
		// message of dialog is captured only if it is still showing after dismissDialogIfNeeded.
		super.onPause();

		// Chiudi dialog modali
		hideProgressDialog();
		dismissDialogIfNeeded();

		// Se c'è il dialog visibile, salvare il messaggio
		if (dialog != null && dialog.isShowing()) {
			TextView messageView = dialog.findViewById(android.R.id.message);
			CharSequence msg = messageView.getText();
			if (msg != null) pendingDialogMessage = msg.toString();
		}

	}


	@Override
	protected void onResume() {
		// Reopens the PIN popup only when a popup is pending, none is showing, the show flag is
		// set and no PIN is stored; once the pending check passes, the flag is cleared whatever
		// happens next.
		super.onResume();
		// se c'era una dialog del PIN da mostrare
		if (pinDialogPending) {
			// controlla che non ci sia già un dialog visibile
			if (dialogActivatePIN == null || !dialogActivatePIN.isShowing()) {
				pinDialogPending = false; // reset
				if (shouldShowPinDialog) {
					if (!isPinAlreadyRegistered()) {
						shouldShowPinDialog = false;
						if (isFinishing() ||isDestroyed() || getWindow() == null) {
							Utils.logError(getApplicationContext(), " - SplashActivity: metodo onResume -> skip showAlertPopupPIN perch\u00e9 Activity sta chiudendo");
						} else {
							showAlertPopupPIN();
						}
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Closes any open dialogs so they do not outlive the activity window.
		super.onDestroy();
		hideProgressDialog();
		dismissDialogIfNeeded();
	}

	/**
	 * A stored non-empty PIN counts as registered, which stops onResume from reopening the popup.
	 */
	private boolean isPinAlreadyRegistered() {

		SharedPreferences preferences = getSharedPreferences("PrefPin", MODE_PRIVATE);
		String storedPin = preferences.getString(SHARED_PIN, "");
		return storedPin != null && !storedPin.isEmpty();
	}

}
