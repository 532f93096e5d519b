package it.htg.ribalta.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import it.htg.ribalta.R;
import it.htg.ribalta.manager.SettingsManager;
import it.htg.ribalta.service.BordereauService;
import it.htg.ribalta.service.RibaltaService;
import it.htg.ribalta.utils.Utils;

/**
 * Main menu, opened by SplashActivity once the configuration is loaded. Each entry opens its
 * operation with the extras that screen reads. It starts RibaltaService (file upload every 5
 * minutes) and binds BordereauService (backup every 30 seconds).
 */
public class RibaltActivity extends BaseActivity {

    private static final String TAG = "RibaltActivity";

    private Resources res;
    private Button btnGestioneDoc;
    private boolean bordereauBound = false;

    private final ServiceConnection bordereauConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Utils.logError(getApplicationContext(), " - " + TAG + ": BordereauService connesso");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Utils.logError(getApplicationContext(), " - " + TAG + ": BordereauService disconnesso");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ribalta);
        res = getResources();
        Utils.logError(getApplicationContext(), " - " + TAG + ": onCreate");

        findViewById(R.id.btnEntrata).setOnClickListener(v ->
                startOperator(R.string.codice_operazione_entrata_linea, R.string.titolo_operazione_entrata));

        findViewById(R.id.btnUscita).setOnClickListener(v -> {
            if (SettingsManager.getInstance(getApplicationContext()).isChkwdmode()) {
                Intent intent = new Intent(this, OperatorActivity.class);
                intent.putExtra(OperatorActivity.TITOLO_OPERAZIONE_EXTRA, res.getString(R.string.titolo_operazione_uscita));
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, UscitaActivity.class);
                intent.putExtra(UscitaActivity.TITOLO_OPERAZIONE_EXTRA, res.getString(R.string.titolo_operazione_uscita));
                startActivity(intent);
            }
        });

        findViewById(R.id.btnInventario).setOnClickListener(v ->
                startOperator(R.string.codice_operazione_inventario, R.string.titolo_operazione_inventario));

        btnGestioneDoc = findViewById(R.id.btnGestioneDoc);
        btnGestioneDoc.setOnClickListener(v ->
                startOperator(R.string.codice_operazione_radio_frequenza, R.string.titolo_operazione_gestione_doc));

        findViewById(R.id.btnCertificazione).setOnClickListener(v -> {
            Intent intent = new Intent(this, CertificazioneActivity.class);
            intent.putExtra(CertificazioneActivity.TITOLO_OPERAZIONE_EXTRA, res.getString(R.string.titolo_operazione_certificazione));
            startActivity(intent);
        });

        ContextCompat.startForegroundService(this, new Intent(this, RibaltaService.class));
        bordereauBound = bindService(new Intent(this, BordereauService.class), bordereauConnection, BIND_AUTO_CREATE);
    }

    private void startOperator(int codiceOperazione, int titoloOperazione) {
        Intent intent = new Intent(this, OperatorActivity.class);
        intent.putExtra(OperatorActivity.CODICE_OPERAZIONE_EXTRA, res.getString(codiceOperazione));
        intent.putExtra(OperatorActivity.TITOLO_OPERAZIONE_EXTRA, res.getString(titoloOperazione));
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Settings may have changed in SettingsActivity.
        setVisibility(btnGestioneDoc, SettingsManager.getInstance(getApplicationContext()).isChkgestdoc());
        invalidateOptionsMenu();
        updateLogo();
    }

    @Override
    protected void onDestroy() {
        if (bordereauBound) unbindService(bordereauConnection);
        super.onDestroy();
    }

    @Override
    protected void onSpeReceived() {
    }

    @Override
    protected void onImageReceived() {
        updateImageCheckMenuVisibility();
    }

    @Override
    protected void permissionsOK(int requestCode) {
    }

    @Override
    protected void permissionsKO(int requestCode) {
    }
}
