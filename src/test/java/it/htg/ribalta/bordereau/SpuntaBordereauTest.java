package it.htg.ribalta.bordereau;

import static it.htg.ribalta.bordereau.Schermi.apri;
import static it.htg.ribalta.bordereau.Schermi.avviata;
import static it.htg.ribalta.bordereau.Schermi.carte;
import static it.htg.ribalta.bordereau.Schermi.colli;
import static it.htg.ribalta.bordereau.Schermi.dialogo;
import static it.htg.ribalta.bordereau.Schermi.digitaInvio;
import static it.htg.ribalta.bordereau.Schermi.parametri;
import static it.htg.ribalta.bordereau.Schermi.premi;
import static it.htg.ribalta.bordereau.Schermi.richieste;
import static it.htg.ribalta.bordereau.Schermi.testo;
import static it.htg.ribalta.bordereau.Schermi.testoCarta;
import static it.htg.ribalta.bordereau.Schermi.torna;
import static it.htg.ribalta.bordereau.Schermi.visibile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.client.android.Intents;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import it.htg.ribalta.R;
import it.htg.ribalta.StandIns;
import it.htg.ribalta.Supporto;
import it.htg.ribalta.activity.AnomaliaActivity;
import it.htg.ribalta.activity.BordereauSpuntaColliActivity;
import it.htg.ribalta.activity.DettaglioSpedizioneActivity;
import it.htg.ribalta.activity.OperatorActivity;
import it.htg.ribalta.adapter.BordereauSpuntaColliRecyclerViewAdapter;
import it.htg.ribalta.adapter.RecyclerViewBordereauSpuntaColliAdapter;
import it.htg.ribalta.adapter.RecyclerViewSpeColliAdapter;
import it.htg.ribalta.adapter.SpeColliRecyclerViewAdapter;
import it.htg.ribalta.manager.BordereauManager;
import it.htg.ribalta.manager.PackagesManager;
import it.htg.ribalta.manager.SettingsManager;
import it.htg.ribalta.model.ColloCo;
import it.htg.ribalta.model.SettingsData;
import it.htg.ribalta.model.Spe;
import it.htg.ribalta.response.SpeResponse;
import it.htg.ribalta.utils.Utils;

/**
 * Spunta carico of a bordereau (chkspuntacar): exit menu "Spunta carico", OperatorActivity with the
 * bordereau code, the SPE list, BordereauSpuntaColliActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SpuntaBordereauTest {

	private StandIns standIns;
	private Context ctx;

	@Before
	public void prepara() {
		// Clears the support state and the screen controllers kept by the previous test.
		Supporto.azzera();
		Schermi.azzeraAltro();
		ctx = RuntimeEnvironment.getApplication();
		// the settings of the first run (res/raw/htgrb), loaded as the splash screen does
		SettingsManager.getInstance(ctx).getData();
		standIns = StandIns.start();
	}

	@After
	public void chiudi() {
		standIns.stop();
	}

	/** OperatorActivity as UscitaActivity's "Spunta carico" opens it. */
	static Intent spuntaCarico(Context ctx) {
		Intent i = new Intent(ctx, OperatorActivity.class);
		i.putExtra("titoloperazione", ctx.getString(R.string.titolo_operazione_spunta_carico));
		i.putExtra("codiceoperazione", ctx.getString(R.string.codice_operazione_spunta_scarico));
		i.putExtra("operatorcode", "PAOLO VERDI");
		return i;
	}

	/** OperatorActivity as EntrataActivity's "BRD" button opens it (spunta scarico). */
	static Intent spuntaScarico(Context ctx) {
		Intent i = new Intent(ctx, OperatorActivity.class);
		i.putExtra("titoloperazione", ctx.getString(R.string.titolo_operazione_spunta_scarico));
		i.putExtra("codiceoperazione", ctx.getString(R.string.codice_operazione_entrata_linea));
		i.putExtra("operatorcode", "FAC01");
		return i;
	}

	/** The bordereau code typed in OperatorActivity; returns the check screen it opens. */
	static BordereauSpuntaColliActivity spunta(Intent operatore, String bordereau) {
		Context ctx = RuntimeEnvironment.getApplication();
		OperatorActivity op = apri(OperatorActivity.class, operatore);
		// The label shows the bordereau prompt, so the extras switched OperatorActivity into
		// bordereau mode.
		assertEquals(ctx.getString(R.string.codice_bordereau), testo(op, R.id.label_autistaCode));
		digitaInvio(op.findViewById(R.id.loginautistaCode), bordereau);
		// The peek leaves the intent queued so that avviata can take it.
		Supporto.attendi("elenco SPE del bordereau", () -> Shadows.shadowOf(op).peekNextStartedActivity() != null);
		return apri(BordereauSpuntaColliActivity.class, avviata(op));
	}

	@Test
	public void spuntaIColliDelBordereauEChiude() {
		BordereauSpuntaColliActivity bsc = spunta(spuntaCarico(ctx), "BRD501");
		RecyclerView lista = bsc.findViewById(R.id.recyclerview_bordereauSpuntaColliList);
		EditText collo = bsc.findViewById(R.id.edtcollo_da_spuntare);
		assertEquals("Bordereau: BRD501", testo(bsc, R.id.operatoreCliente));
		List<View> carte = carte(lista);
		assertEquals(2, carte.size());
		assertEquals("SP0001", testoCarta(carte.get(0), R.id.shipmentCode));
		// Counts read as "letti / totale": none of SP0001's three packages is read yet.
		assertEquals("Colli: 0 / 3", testoCarta(carte.get(0), R.id.shipmentPackage));

		// a package of the list: confirmed with the server, stored, the list reloaded
		digitaInvio(collo, "c900101");
		Supporto.attendi("lista ricaricata", () -> testo(bsc, R.id.totaliColliSpuntati).equals("Totale colli letti: 1"));
		// Expected order: package, state 1, shipment id, operation code, five empty fields, 1,
		// bordereau, operator.
		assertArrayEquals(new String[] {"C900101", "1", "9001", "0060", "", "", "", "", "", "1", "BRD501", "PAOLO VERDI"},
				parametri(richieste(standIns.requests(), "CONFERMACARICOCOLLO", "C900101").get(0)));
		Map<String, String> riga = colli(ctx).get("C900101");
		assertEquals("9001", riga.get("idspe"));
		assertEquals("1", riga.get("statocollo"));
		assertEquals("true", riga.get("barcode_letto"));
		// Cards are fetched again because the reload rebinds the list.
		assertEquals("Colli: 1 / 3", testoCarta(carte(lista).get(0), R.id.shipmentPackage));
		assertTrue(visibile(bsc, R.id.confermaButton));

		// the rest of the shipment (chktrcvrt) confirmed at once
		assertTrue(visibile(bsc, R.id.confermaVituarleInteraSpedButton));
		bsc.findViewById(R.id.confermaVituarleInteraSpedButton).performClick();
		// The button only opens a confirmation; the positive answer sends WSCOLTRCVRT.
		premi(AlertDialog.BUTTON_POSITIVE);
		Supporto.attendi("spedizione confermata", () -> testo(bsc, R.id.totaliColliSpuntati).equals("Totale colli letti: 3"));
		// Shipment id, operation code and operator, in that order.
		assertArrayEquals(new String[] {"9001", "0060", "PAOLO VERDI"}, parametri(richieste(standIns.requests(), "WSCOLTRCVRT").get(0)));
		// The packages confirmed together are stored with statocollo 4.
		assertEquals("4", colli(ctx).get("C900103").get("statocollo"));
		carte = carte(lista);
		// The fully read shipment leaves the list, so only SP0002 remains.
		assertEquals(1, carte.size());
		assertEquals("SP0002", testoCarta(carte.get(0), R.id.shipmentCode));

		// a package not in the list is refused on the device
		digitaInvio(collo, "ZZZ9");
		// Refused on the device: no request is sent and no row is stored, as the next lines check.
		assertEquals("Collo ZZZ9 non trovato nel bordereau", testo(bsc, R.id.messageQuery));
		assertTrue(richieste(standIns.requests(), "CONFERMACARICOCOLLO", "ZZZ9").isEmpty());
		assertFalse(colli(ctx).containsKey("ZZZ9"));
		assertFalse(visibile(bsc, R.id.confermaVituarleInteraSpedButton));

		// EPAL of the bordereau: an empty count is refused, a number is sent
		bsc.findViewById(R.id.btnAddEpal).performClick();
		AlertDialog epal = dialogo();
		EditText numero = epal.findViewById(R.id.epal);
		// The form opens with a count of 1.
		assertEquals("1", numero.getText().toString());
		numero.setText("");
		epal.findViewById(R.id.saveButton).performClick();
		// Saving an empty count sends nothing.
		assertTrue(richieste(standIns.requests(), "WSADDEPALBRD").isEmpty());
		numero.setText("4");
		epal.findViewById(R.id.saveButton).performClick();
		// Waits for the fourth list request, counting the opening load and the reloads after the
		// read package, the whole shipment and this EPAL save.
		Supporto.attendi("EPAL e lista", () -> richieste(standIns.requests(), "ELENCOSPECOLLI").size() == 4);
		// The bordereau goes as its digits, 501, not BRD501.
		assertArrayEquals(new String[] {"501", "4", "PAOLO VERDI"}, parametri(richieste(standIns.requests(), "WSADDEPALBRD").get(0)));
		epal.dismiss();

		// close: CONFIRM END for the bordereau, the pending photo uploaded, the screen leaves
		File foto = Schermi.fotoInAttesa(ctx, "ANL_C900101.jpg");
		bsc.findViewById(R.id.confermaButton).performClick();
		premi(AlertDialog.BUTTON_POSITIVE);
		Supporto.attendi("chiusura", bsc::isFinishing);
		assertArrayEquals(new String[] {"BRD501"}, parametri(richieste(standIns.requests(), "CFCHIUSURAOPECAR").get(0)));
		Supporto.attendi("foto inviata e tolta dal palmare",
				() -> new File(standIns.ftpRoot(), "foto/ANL_C900101.jpg").isFile() && !foto.exists());
	}

	@Test
	public void colloLettoDueVolteApreLeAnomalie() {
		// Same bordereau, reached through the scarico intent.
		BordereauSpuntaColliActivity bsc = spunta(spuntaScarico(ctx), "BRD501");
		EditText collo = bsc.findViewById(R.id.edtcollo_da_spuntare);
		digitaInvio(collo, "C900201");
		Supporto.attendi("collo confermato", () -> testo(bsc, R.id.totaliColliSpuntati).equals("Totale colli letti: 1"));

		digitaInvio(collo, "C900201");
		// The second read is caught on the device; the count of one request shows nothing was sent
		// again.
		assertEquals("Collo C900201 già letto", testo(bsc, R.id.messageQuery));
		assertEquals(1, richieste(standIns.requests(), "CONFERMACARICOCOLLO", "C900201").size());
		// The positive answer to the already-read message starts AnomaliaActivity for that
		// package.
		premi(AlertDialog.BUTTON_POSITIVE);
		Intent anomalia = avviata(bsc);
		assertEquals(AnomaliaActivity.class.getName(), anomalia.getComponent().getClassName());
		assertEquals("C900201", anomalia.getStringExtra("codicecollo"));
		AnomaliaActivity form = apri(AnomaliaActivity.class, anomalia);
		assertTrue(testo(form, R.id.titoloperazione).contains(ctx.getString(R.string.titolo_operazione_spunta_scarico)));
	}

	@Test
	public void anomaliaDelColloRilettoDalloScannerConfermaQuelCollo() {
		BordereauSpuntaColliActivity bsc = spunta(spuntaScarico(ctx), "BRD501");
		EditText collo = bsc.findViewById(R.id.edtcollo_da_spuntare);
		digitaInvio(collo, "C900201");
		Supporto.attendi("C900201 confermato", () -> testo(bsc, R.id.totaliColliSpuntati).equals("Totale colli letti: 1"));
		digitaInvio(collo, "C900202");
		Supporto.attendi("C900202 confermato", () -> testo(bsc, R.id.totaliColliSpuntati).equals("Totale colli letti: 2"));

		// the camera scanner (trigger key, then the ZXing screen answers) reads C900201 again
		bsc.onKeyDown(131, new KeyEvent(KeyEvent.ACTION_DOWN, 131));
		bsc.onKeyUp(131, new KeyEvent(KeyEvent.ACTION_UP, 131));
		// The trigger key starts the ZXing scan, and Supporto.risultato hands back the code as its
		// result.
		Intent zxing = avviata(bsc);
		assertEquals(Intents.Scan.ACTION, zxing.getAction());
		Supporto.risultato(bsc, zxing, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "C900201"));
		assertEquals("Collo C900201 già letto", testo(bsc, R.id.messageQuery));
		premi(AlertDialog.BUTTON_POSITIVE);
		Intent anomalia = avviata(bsc);
		AnomaliaActivity form = apri(AnomaliaActivity.class, anomalia);
		((Spinner) form.findViewById(R.id.anomaliaSpinner)).setSelection(2);
		Supporto.attendi("anomalia scelta", () -> true);
		digitaInvio(form.findViewById(R.id.colidentici), "3");
		form.findViewById(R.id.buttonAvantiAnomalia).performClick();
		// The form's result reaches bsc, which then confirms C900201 again.
		torna(bsc, anomalia, form);

		// the confirmation goes again for C900201, with the anomaly
		Supporto.attendi("C900201 con l'anomalia", () -> richieste(standIns.requests(), "CONFERMACARICOCOLLO", "C900201").size() == 2);
		// get(1) is the second request for C900201; p[8] carries the anomaly code and p[9] the
		// identical count typed above.
		String[] p = parametri(richieste(standIns.requests(), "CONFERMACARICOCOLLO", "C900201").get(1));
		assertEquals("002", p[8]);
		assertEquals("3", p[9]);
		// The other package is not sent again.
		assertEquals(1, richieste(standIns.requests(), "CONFERMACARICOCOLLO", "C900202").size());
	}

	@Test
	public void senzaServerConfermaEChiusuraMostranoLErrore() {
		BordereauSpuntaColliActivity bsc = spunta(spuntaCarico(ctx), "BRD501");
		EditText collo = bsc.findViewById(R.id.edtcollo_da_spuntare);
		digitaInvio(collo, "C900101");
		Supporto.attendi("lista ricaricata", () -> testo(bsc, R.id.totaliColliSpuntati).equals("Totale colli letti: 1"));

		// neither address answers (nothing listens on port 9)
		SettingsData d = SettingsManager.getInstance(ctx).getData();
		// Both the primary and the second address fail, and since SettingsData is shared, every
		// later request in this test fails too.
		d.ws = d.ws2 = "http://127.0.0.1:9";
		digitaInvio(collo, "C900102");
		Supporto.attendi("errore della conferma", () -> erroreDiRete() != null);
		AlertDialog errore = erroreDiRete();
		// A failed confirmation stores no row.
		assertFalse(colli(ctx).containsKey("C900102"));
		// The first error is closed so that the close's error can be told apart by identity.
		errore.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		bsc.findViewById(R.id.confermaButton).performClick();
		premi(AlertDialog.BUTTON_POSITIVE);
		Supporto.attendi("errore della chiusura", () -> erroreDiRete() != null && erroreDiRete() != errore);
		for (Dialog dl : ShadowDialog.getShownDialogs()) {
			// A failure must not leave a progress dialog showing.
			assertFalse("attesa ancora aperta", dl instanceof ProgressDialog && dl.isShowing());
		}
		// The screen stays open when the close fails.
		assertFalse(bsc.isFinishing());
	}

	/** The settings error dialog for a network problem, when it is the dialog on top and shown. */
	private AlertDialog erroreDiRete() {
		// ProgressDialog extends AlertDialog, so it is excluded explicitly.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// String.valueOf turns a missing message into "null", which never matches.
		return d != null && d.isShowing() && !(d instanceof ProgressDialog)
				&& ctx.getString(R.string.login_network_error).equals(String.valueOf(Shadows.shadowOf(d).getMessage())) ? d : null;
	}

	@Test
	public void dettaglioSpedizioneForzaUnColloConStato4() {
		BordereauSpuntaColliActivity bsc = spunta(spuntaCarico(ctx), "BRD501");
		RecyclerView lista = bsc.findViewById(R.id.recyclerview_bordereauSpuntaColliList);
		// The second card is SP0002; its intent carries that shipment's package codes.
		carte(lista).get(1).performClick();
		Intent avviato = avviata(bsc);
		assertEquals(Arrays.asList("C900201", "C900202"), avviato.getStringArrayListExtra("ElencoColli"));

		// without chkcfcarnolet the packages are only shown
		DettaglioSpedizioneActivity sola = apri(DettaglioSpedizioneActivity.class, avviato);
		// Counting shown dialogs before the tap; an unchanged count means the tap opened nothing.
		int dialoghi = ShadowDialog.getShownDialogs().size();
		carte(sola.findViewById(R.id.recyclerview_colli_List)).get(0).performClick();
		assertEquals(dialoghi, ShadowDialog.getShownDialogs().size());
		sola.finish();

		// The flag is set on the shared settings before the second screen is opened.
		SettingsManager.getInstance(ctx).getData().chkcfcarnolet = true;
		DettaglioSpedizioneActivity ds = apri(DettaglioSpedizioneActivity.class, avviato);
		assertEquals("SP0002", testo(ds, R.id.numSpedID));
		RecyclerView righe = ds.findViewById(R.id.recyclerview_colli_List);
		carte(righe).get(0).performClick();
		premi(AlertDialog.BUTTON_POSITIVE);
		// The forced package leaves the detail list, so one row remains.
		Supporto.attendi("collo forzato", () -> righe.getAdapter().getItemCount() == 1);
		// State 4 and zeros where the normal check sends state 1 and empty fields.
		assertArrayEquals(new String[] {"C900201", "4", "9002", "0060", "0", "0", "0", "0", "0", "1", "BRD501", "PAOLO VERDI"},
				parametri(richieste(standIns.requests(), "CONFERMACARICOCOLLO", "C900201").get(0)));
		Map<String, String> riga = colli(ctx).get("C900201");
		assertEquals("9002", riga.get("idspe"));
		assertEquals("4", riga.get("statocollo"));

		// back on the check screen the list is asked again and shows the forced package
		torna(bsc, avviato, ds);
		// SP0002 now shows 1 of its 2 packages read.
		Supporto.attendi("lista ricaricata", () -> testoCarta(carte(lista).get(1), R.id.shipmentPackage).equals("Colli: 1 / 2"));
		assertEquals("Collo C900201 - spedizione SP0002", testo(bsc, R.id.messageQuery));
		assertEquals("Totale colli letti: 1", testo(bsc, R.id.totaliColliSpuntati));
	}

	/** Whoever walks the shipments list holds its lock, as a synchronized list asks: a rebuild waits for it. */
	@Test
	public void elencoSpedizioniRicostruitoSottoIlSuoLock() throws Exception {
		BordereauManager bm = BordereauManager.getInstance();
		List<Spe> spedizioni = bm.getShipmentsList();
		// Parsed into a single Spe for SP0002.
		ArrayList<Spe> nuove = new SpeResponse("<L_1><R_65535_0><E_102>SP0002</E_102><E_117>C900201</E_117></R_65535_0></L_1>").getSpeList();
		Thread ricostruzione = new Thread(() -> bm.setShipmentsList(nuove));
		synchronized (spedizioni) {
			ricostruzione.start();
			// While this thread holds the list's monitor, a rebuild that synchronizes on the same
			// list cannot proceed, so after one second the list must still be empty.
			ricostruzione.join(1000);
			assertTrue(spedizioni.isEmpty());
		}
		// Waits without a timeout once the lock is released.
		ricostruzione.join();
		// The same list object now holds the new shipments, so the manager replaced its contents
		// in place.
		assertEquals(nuove, spedizioni);
	}

	/** A shipment of BRD501 as ELENCOSPECOLLI lists it, with letti of totale packages read. */
	static Spe spedizione(String numero, String letti, String totale) {
		// numero and totale each fill two positions; letti is the count of read packages; every
		// other field is fixed.
		return new Spe(null, null, numero, "01/12/2025", "ACME SPA", null, null, "30", "ROSSI SRL", null, null, "MILANO", "MI",
				totale, "0", null, numero, null, "false", null, null, "BRD501", totale, letti, null, "G1", "501", null);
	}

	/** A row scrolled off a read shipment or package and bound to an unread one shows it again and can be forced. */
	@Test
	public void righeRiciclateDaElementiLettiTornanoVisibiliEAttive() {
		FrameLayout lista = new FrameLayout(ctx);
		// A single holder is bound first to fully read SP0001 and then to unread SP0002, as when a
		// row is recycled.
		BordereauSpuntaColliRecyclerViewAdapter spe = new BordereauSpuntaColliRecyclerViewAdapter(ctx,
				new ArrayList<>(Arrays.asList(spedizione("SP0001", "3", "3"), spedizione("SP0002", "0", "2"))),
				"PAOLO VERDI", "BRD501", "0060", "", "", null, null);
		BordereauSpuntaColliRecyclerViewAdapter.ViewHolder carta = spe.onCreateViewHolder(lista, 0);
		spe.onBindViewHolder(carta, 0);
		spe.onBindViewHolder(carta, 1);
		assertEquals(View.VISIBLE, carta.itemView.findViewById(R.id.spe_colli_card_container).getVisibility());

		// C900201 is stored as read with state 4, so the first bind below shows a read package.
		PackagesManager.getInstance(ctx).savePackages("C900201", "4", "9002", Utils.getDeviceId(ctx), "CAR", "true", "false",
				Utils.getTodayDateLog(), "0", "0", "", "true", "true");
		SpeColliRecyclerViewAdapter colli = new SpeColliRecyclerViewAdapter(ctx, new ArrayList<>(Arrays.asList("C900201", "C900202")),
				spedizione("SP0002", "1", "2"), null, null, "PAOLO VERDI", "0060", "BRD501", "", "", "");
		SpeColliRecyclerViewAdapter.ViewHolder riga = colli.onCreateViewHolder(lista, 0);
		colli.onBindViewHolder(riga, 0);
		colli.onBindViewHolder(riga, 1);
		// After rebinding to unread C900202, the row and its button are enabled again.
		assertTrue(riga.itemView.findViewById(R.id.collo_card_container).isEnabled());
		assertTrue(riga.itemView.findViewById(R.id.collo_solved).isEnabled());

		RecyclerViewSpeColliAdapter colliCo = new RecyclerViewSpeColliAdapter(ctx,
				new ArrayList<>(Arrays.asList(new ColloCo("C900201"), new ColloCo("C900202"))), spedizione("SP0002", "1", "2"), null, null);
		RecyclerViewSpeColliAdapter.ViewHolder rigaCo = colliCo.onCreateViewHolder(lista, 0);
		colliCo.onBindViewHolder(rigaCo, 0);
		colliCo.onBindViewHolder(rigaCo, 1);
		assertTrue(rigaCo.itemView.findViewById(R.id.collo_card_container).isEnabled());
		assertTrue(rigaCo.itemView.findViewById(R.id.collo_solved).isEnabled());
	}

	/** A shipment card tapped while its list is being changed, before the new layout, opens nothing. */
	@Test
	public void cartaToccataMentreLaListaCambiaNonApreNulla() {
		RecyclerView lista = new RecyclerView(ctx);
		lista.setLayoutManager(new LinearLayoutManager(ctx));
		RecyclerViewBordereauSpuntaColliAdapter spe = new RecyclerViewBordereauSpuntaColliAdapter(ctx,
				new ArrayList<>(Arrays.asList(spedizione("SP0001", "0", "3"))), "PAOLO VERDI", null);
		lista.setAdapter(spe);
		View carta = carte(lista).get(0);
		// Until the next layout, the holder's adapter position is NO_POSITION; a click then must
		// start no activity.
		spe.notifyDataSetChanged();
		carta.performClick();
		assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
