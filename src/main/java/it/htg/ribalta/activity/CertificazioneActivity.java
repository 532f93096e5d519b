/*
 * Offers three certification operations as buttons and starts the matching screen for the chosen
 * one. Each button loads the operation title, the operation code and the certification master
 * title from string resources, and passes them as extras. It then finishes this activity. Arrival
 * and departure open LineaActivity, while ritiro fattori opens OperatorActivity.
 */
package it.htg.ribalta.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import it.htg.ribalta.R;

public class CertificazioneActivity extends Activity {

    private static final String TAG = "CertificazioneActivity";

    /**
     * Overwritten by whichever button is pressed and read only to build that button's intent.
     */
    private String CODICE_OPERAZIONE, TITOLO_OPERAZIONE, TITOLO_OPERAZIONE_MASTER;

    public static final String TITOLO_OPERAZIONE_EXTRA = "titoloperazione";

    private Button btnRitiroFattori, btnArrivoLinea, btnPartenzaLinea;

    private Resources res;

    private TextView titoloperazione;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificazione);
        res = getResources();
        titoloperazione = findViewById(R.id.titoloperazione);
        TITOLO_OPERAZIONE = getIntent().getStringExtra(TITOLO_OPERAZIONE_EXTRA);
        // The title view is filled only when the extra is present and non-empty. Otherwise it keeps
        // the visibility set in the layout.
        if(TITOLO_OPERAZIONE != null && !TITOLO_OPERAZIONE.equals("")){
            titoloperazione.setVisibility(View.VISIBLE);
            titoloperazione.setText(TITOLO_OPERAZIONE);
            titoloperazione.setBackgroundColor(getResources().getColor(R.color.finestre_bg));

        }
        // Must run after setContentView, because it looks up the three buttons in this layout.
        ActivitySetting();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes this screen without starting any operation.
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Wires the three buttons. Each listener replaces the title read in onCreate with its own
     * resource string before launching.
     */
    public void ActivitySetting() {
        btnArrivoLinea = findViewById(R.id.arrivo_linea_btn);
        btnArrivoLinea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                TITOLO_OPERAZIONE = res.getString(R.string.titolo_operazione_arrivo_linea);
                CODICE_OPERAZIONE = res.getString(R.string.codice_operazione_arrivo_linea);
                TITOLO_OPERAZIONE_MASTER = res.getString(R.string.titolo_operazione_certificazione);
                Intent intent = new Intent(CertificazioneActivity.this, LineaActivity.class);
                // The title goes under the key "titolooperazione", which is spelled differently
                // from TITOLO_OPERAZIONE_EXTRA, the key the ritiro path uses.
                intent.putExtra("titolooperazione", TITOLO_OPERAZIONE);
                intent.putExtra("codiceoperazione", CODICE_OPERAZIONE);
                intent.putExtra("titoloperazionemaster", TITOLO_OPERAZIONE_MASTER);
                startActivity(intent);
                // Finishing removes this chooser, so leaving the launched screen does not return
                // here.
                finish();
            }
        });

        btnPartenzaLinea = findViewById(R.id.partenza_linea_btn);
        btnPartenzaLinea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TITOLO_OPERAZIONE = res.getString(R.string.titolo_operazione_partenza_linea);
                CODICE_OPERAZIONE = res.getString(R.string.codice_operazione_partenza_linea);
                TITOLO_OPERAZIONE_MASTER = res.getString(R.string.titolo_operazione_certificazione);
                Intent intent = new Intent(CertificazioneActivity.this, LineaActivity.class);
                intent.putExtra("titolooperazione", TITOLO_OPERAZIONE);
                intent.putExtra("codiceoperazione", CODICE_OPERAZIONE);
                intent.putExtra("titoloperazionemaster", TITOLO_OPERAZIONE_MASTER);
                startActivity(intent);
                finish();
            }
        });

        btnRitiroFattori = findViewById(R.id.ritiro_fattori_btn);
        btnRitiroFattori.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TITOLO_OPERAZIONE = res.getString(R.string.titolo_operazione_rittiro_fattori);
                CODICE_OPERAZIONE = res.getString(R.string.codice_operazione_rettiro_fattori);
                TITOLO_OPERAZIONE_MASTER = res.getString(R.string.titolo_operazione_certificazione);
                Intent intent = new Intent(CertificazioneActivity.this, OperatorActivity.class);
                // Here the title uses the same key string as TITOLO_OPERAZIONE_EXTRA.
                intent.putExtra("titoloperazione", TITOLO_OPERAZIONE);
                intent.putExtra("codiceoperazione", CODICE_OPERAZIONE);
                intent.putExtra("titoloperazionemaster", TITOLO_OPERAZIONE_MASTER);
                startActivity(intent);
                finish();
            }
        });

    }

}
