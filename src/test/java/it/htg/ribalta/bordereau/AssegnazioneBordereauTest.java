/*
 * Follows assegnazione consegna with chkautomezzo on. OperatorActivity takes the driver and the
 * plate, CreaBorderoActivity lists the driver's open bordereaux, LetturaColliActivity assigns
 * packages to the bordereau chosen, and DettaglioSpedizioneActivity forces a missing package. The
 * static helpers chain into one another and are package-visible so other tests can reuse them:
 * operatoreAssegnazione builds the first screen, creaBordero types the driver and plate, and
 * letturaColli taps the first card. Each test starts its own StandIns, so its request list starts
 * empty. richieste filters that list by command and parametri splits the fields of a request. The
 * expected numbers (BRD501, SP0001, 3 packages) come from StandIns' answers for driver AUT02.
 */
package it.htg.ribalta.bordereau;

import static it.htg.ribalta.bordereau.Schermi.apri;
import static it.htg.ribalta.bordereau.Schermi.avviata;
import static it.htg.ribalta.bordereau.Schermi.carte;
import static it.htg.ribalta.bordereau.Schermi.colli;
import static it.htg.ribalta.bordereau.Schermi.dialogo;
import static it.htg.ribalta.bordereau.Schermi.premi;
import static it.htg.ribalta.bordereau.Schermi.testo;
import static it.htg.ribalta.bordereau.Schermi.torna;
import static it.htg.ribalta.bordereau.Schermi.visibile;
import static it.htg.ribalta.bordereau.Schermi.digitaInvio;
import static it.htg.ribalta.bordereau.Schermi.parametri;
import static it.htg.ribalta.bordereau.Schermi.richieste;
import static it.htg.ribalta.bordereau.Schermi.testoCarta;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import it.htg.ribalta.R;
import it.htg.ribalta.StandIns;
import it.htg.ribalta.Supporto;
import it.htg.ribalta.activity.CreaBorderoActivity;
import it.htg.ribalta.activity.DettaglioSpedizioneActivity;
import it.htg.ribalta.activity.LetturaColliActivity;
import it.htg.ribalta.activity.OperatorActivity;
import it.htg.ribalta.adapter.UscitaColliRecyclerViewAdapter;
import it.htg.ribalta.manager.BordereauManager;
import it.htg.ribalta.manager.SettingsManager;
import it.htg.ribalta.model.InsBRD;

/**
 * Assegnazione consegna with chkwsinsbrd and chkwdmode: the driver's code in OperatorActivity sends
 * INSBRD "NO", CreaBorderoActivity lists the open bordereaux, a card or "crea bordero" opens
 * LetturaColliActivity with that bordereau.
 */
@RunWith(RobolectricTestRunner.class)
public class AssegnazioneBordereauTest {

	/**
	 * Today's date as ddMMyyyy, computed once when the class loads. It is sent as dataodierna and
	 * expected as the last INSBRD parameter.
	 */
	static final String OGGI = new SimpleDateFormat("ddMMyyyy", Locale.ITALY).format(new Date());

	/**
	 * A new StandIns per test, started in prepara and stopped in chiudi.
	 */
	private StandIns standIns;
	private Context ctx;

	@Before
	public void prepara() {
		Supporto.azzera();
		Schermi.azzeraAltro();
		ctx = RuntimeEnvironment.getApplication();
		// the list of open bordereaux is shown only with chkautomezzo (driver, then plate)
		SettingsManager.getInstance(ctx).getData().chkautomezzo = true;
		standIns = StandIns.start();
	}

	@After
	public void chiudi() {
		standIns.stop();
	}

	/** OperatorActivity as UscitaDateHubActivity opens it for assegnazione consegna. */
	static OperatorActivity operatoreAssegnazione(Context ctx) {
		Intent i = new Intent(ctx, OperatorActivity.class);
		i.putExtra("codiceoperazione", ctx.getString(R.string.codice_operazione_assegnazione_consegna));
		i.putExtra("titoloperazione", ctx.getString(R.string.titolo_operazione_assegnazione_consegna));
		i.putExtra("dataodierna", OGGI);
		i.putExtra("codicehub", "MIL");
		i.putExtra("operatorcode", "PAOLO VERDI");
		i.putExtra("intoperatorcode", "2001");
		// The extras match what the assegnazione consegna screen is opened with: operation code
		// and title, today's date, hub MIL and the operator's name and code.
		return apri(OperatorActivity.class, i);
	}

	/** Driver code, then plate: the screen checks the driver and sends INSBRD; returns CreaBorderoActivity. */
	static CreaBorderoActivity creaBordero(Context ctx, String autista) {
		OperatorActivity op = operatoreAssegnazione(ctx);
		// Until the driver check (CHKOPE) answers, the plate field stays disabled, so the test
		// waits for it before typing the plate.
		digitaInvio(op.findViewById(R.id.loginautistaCode), autista);
		EditText targa = op.findViewById(R.id.targaCode);
		Supporto.attendi("targa abilitata dopo CHKOPE", targa::isEnabled);
		digitaInvio(targa, "FG456HJ");
		// peekNextStartedActivity only looks without taking the Intent, so avviata can still take
		// it after the wait.
		Supporto.attendi("CreaBorderoActivity aperta", () -> shadowOf(op).peekNextStartedActivity() != null);
		Intent i = avviata(op);
		assertEquals(CreaBorderoActivity.class.getName(), i.getComponent().getClassName());
		return apri(CreaBorderoActivity.class, i);
	}

	/** LetturaColliActivity opened from the card of the driver's open bordereau. */
	static LetturaColliActivity letturaColli(Context ctx, String autista) {
		CreaBorderoActivity cb = creaBordero(ctx, autista);
		// The first card is the driver's open bordereau; its click starts the reading screen.
		carte(cb.findViewById(R.id.recyclerview_creaBorderoList)).get(0).performClick();
		return apri(LetturaColliActivity.class, avviata(cb));
	}

	@Test
	public void laCartaOCreaBorderoApronoLaLetturaConQuelBordereau() {
		CreaBorderoActivity cb = creaBordero(ctx, "AUT02");

		List<View> carte = carte(cb.findViewById(R.id.recyclerview_creaBorderoList));
		assertEquals(1, carte.size());
		// For AUT02 there is one open bordereau, BRD501, with two shipments.
		assertEquals("Bordereau n. : BRD501", testoCarta(carte.get(0), R.id.numero_bordero));
		assertEquals("Tot. spedizioni : 2", testoCarta(carte.get(0), R.id.numero_spe_associata));

		carte.get(0).performClick();
		Intent lettura = avviata(cb);
		assertEquals(LetturaColliActivity.class.getName(), lettura.getComponent().getClassName());
		// The bordereau travels as a Parcelable InsBRD under brdcodeid. Its internal number "501"
		// and its code "BRD501" are separate fields.
		InsBRD scelto = lettura.getParcelableExtra("brdcodeid");
		assertEquals("501", scelto.getBrdCodeIntBrd());
		assertEquals("AUT02", lettura.getStringExtra("autistacode"));

		// crea bordero asks the server for a new bordereau, which comes back as 502 / BRD502 and
		// opens the reading screen.
		cb.findViewById(R.id.crea_bordero_Button).performClick();
		Supporto.attendi("nuovo bordereau", () -> shadowOf(cb).peekNextStartedActivity() != null);
		InsBRD nuovo = avviata(cb).getParcelableExtra("brdcodeid");
		assertEquals("502", nuovo.getBrdCodeIntBrd());
		assertEquals("BRD502", nuovo.getBrdCodeId());

		List<String> insBrd = richieste(standIns.requests(), "WSINSBRD");
		assertEquals(2, insBrd.size());
		// Two INSBRD requests: "NO" at login to list the open bordereaux, then "SI" from crea
		// bordero, both with driver and date.
		assertArrayEquals(new String[] {"AUT02", "NO", OGGI}, parametri(insBrd.get(0)));
		assertArrayEquals(new String[] {"AUT02", "SI", OGGI}, parametri(insBrd.get(1)));

		// the reading screen opened from the card works on the chosen bordereau
		LetturaColliActivity lc = apri(LetturaColliActivity.class, lettura);
		assertEquals("Operatore: PAOLO VERDI - Autista: AUT02 - Bordereau: BRD501", testo(lc, R.id.code_operatore_operazione));
	}

	@Test
	public void autistaSenzaBordereauApertiNeRiceveUnoNuovo() {
		// For AUT01, who has no open bordereau, the list already shows a new BRD502 with 0
		// shipments. The "SI" request is sent without pressing crea bordero.
		CreaBorderoActivity cb = creaBordero(ctx, "AUT01");

		List<View> carte = carte(cb.findViewById(R.id.recyclerview_creaBorderoList));
		assertEquals(1, carte.size());
		assertEquals("Bordereau n. : BRD502", testoCarta(carte.get(0), R.id.numero_bordero));
		assertEquals("Tot. spedizioni : 0", testoCarta(carte.get(0), R.id.numero_spe_associata));
		List<String> insBrd = richieste(standIns.requests(), "WSINSBRD");
		assertArrayEquals(new String[] {"AUT01", "NO", OGGI}, parametri(insBrd.get(0)));
		assertArrayEquals(new String[] {"AUT01", "SI", OGGI}, parametri(insBrd.get(1)));
	}

	@Test
	public void assegnaColliAlBordereauEChiude() {
		LetturaColliActivity lc = letturaColli(ctx, "AUT02");
		EditText collo = lc.findViewById(R.id.leggiCollo);

		digitaInvio(collo, "C900101");
		// Polls until the screen shows the package read, which happens once the ASSIMMCOLLO reply
		// is handled.
		Supporto.attendi("risposta ASSIMMCOLLO", () -> testo(lc, R.id.collo_letto).equals("Collo: C900101"));
		assertEquals("SP0001", testo(lc, R.id.nrSpedizione));
		assertEquals("ACME SPA", testo(lc, R.id.committente));
		assertEquals("ROSSI SRL", testo(lc, R.id.destinatario));
		// C900101 is the first of SP0001's three packages.
		assertEquals("Colli letti spedizione: 1 su 3", testo(lc, R.id.txtnumeroColli));
		Map<String, String> riga = colli(ctx).get("C900101");
		assertEquals("9001", riga.get("idspe"));
		assertEquals("true", riga.get("barcode_letto"));
		// The fields of the ASSIMMCOLLO request: index 2 is the package, 7 is "0040", 8 the
		// driver, 9 the plate and 11 the bordereau's internal number.
		String[] ass = parametri(richieste(standIns.requests(), "ASSIMMCOLLO").get(0));
		assertEquals("C900101", ass[2]);
		assertEquals("0040", ass[7]);
		assertEquals("AUT02", ass[8]);
		// the plate typed at login, handed on by CreaBorderoActivity
		assertEquals("FG456HJ", ass[9]);
		assertEquals("501", ass[11]);

		// an unknown package is refused by the server and counted, nothing stays stored
		digitaInvio(collo, "X999");
		Supporto.attendi("collo rifiutato", () -> visibile(lc, R.id.numeroErrori));
		assertEquals("Colli non riconosciuti: 1", testo(lc, R.id.numeroErrori));
		assertTrue(testo(lc, R.id.messageQuery).contains("Collo inesistente: X999"));
		assertFalse(colli(ctx).containsKey("X999"));

		// read twice: refused on the device, not sent again
		digitaInvio(collo, "C900101");
		assertEquals("Collo C900101 già letto", testo(lc, R.id.messageQuery));
		assertEquals(2, richieste(standIns.requests(), "ASSIMMCOLLO").size());

		// the send button lists the shipments still to read
		lc.findViewById(R.id.sendButton).performClick();
		RecyclerView lista = lc.findViewById(R.id.recyclerview_bordereauSpuntaColliList);
		Supporto.attendi("elenco spedizioni", () -> lista.getVisibility() == View.VISIBLE);
		// ELENCOSPECOLLI is sent with driver, plate, "0" and "0040".
		assertArrayEquals(new String[] {"AUT02", "FG456HJ", "0", "0040"}, parametri(richieste(standIns.requests(), "ELENCOSPECOLLI").get(0)));
		List<View> carte = carte(lista);
		assertEquals(2, carte.size());
		assertEquals("SP0001", testoCarta(carte.get(0), R.id.shipmentCode));
		// SP0001 shows 1 of 3 read and SP0002 0 of 2.
		assertEquals("Colli: 1 / 3", testoCarta(carte.get(0), R.id.shipmentPackage));
		assertEquals("ROSSI SRL", testoCarta(carte.get(0), R.id.destinatario));
		assertEquals("SP0002", testoCarta(carte.get(1), R.id.shipmentCode));
		assertEquals("Colli: 0 / 2", testoCarta(carte.get(1), R.id.shipmentPackage));

		// a card opens the shipment detail with the packages still to read
		carte.get(0).performClick();
		Intent dettaglio = avviata(lc);
		assertEquals(DettaglioSpedizioneActivity.class.getName(), dettaglio.getComponent().getClassName());
		// The detail receives only SP0001's unread packages: 3 minus C900101 leaves C900102 and
		// C900103.
		assertEquals(Arrays.asList("C900102", "C900103"), dettaglio.getStringArrayListExtra("ElencoColli"));

		// EPAL to the bordereau: an empty count is refused, a number is sent
		lc.findViewById(R.id.fab).performClick();
		AlertDialog epal = dialogo();
		epal.findViewById(R.id.saveButton).performClick();
		// Saving with the EPAL field empty sends nothing; with "3" it sends the bordereau, the
		// count and "0040".
		assertTrue(richieste(standIns.requests(), "WSADDEPALBRD").isEmpty());
		((EditText) epal.findViewById(R.id.epal)).setText("3");
		epal.findViewById(R.id.saveButton).performClick();
		Supporto.attendi("WSADDEPALBRD", () -> !richieste(standIns.requests(), "WSADDEPALBRD").isEmpty());
		assertArrayEquals(new String[] {"501", "3", "0040"}, parametri(richieste(standIns.requests(), "WSADDEPALBRD").get(0)));
		epal.dismiss();

		// close the load: confirm, CFCHIUSURAOPECAR, the waiting photo uploaded, the screen leaves
		File foto = Schermi.fotoInAttesa(ctx, "ANL_C900101.jpg");
		lc.findViewById(R.id.chuisuraButton).performClick();
		// Closing asks for confirmation first; the positive button sends CFCHIUSURAOPECAR for the
		// driver and finishes the screen.
		premi(AlertDialog.BUTTON_POSITIVE);
		Supporto.attendi("chiusura", lc::isFinishing);
		assertArrayEquals(new String[] {"AUT02"}, parametri(richieste(standIns.requests(), "CFCHIUSURAOPECAR").get(0)));
		assertTrue(new File(standIns.ftpRoot(), "foto/ANL_C900101.jpg").isFile());
		assertFalse(foto.exists());
	}

	@Test
	public void indietroChiedeSeChiudereIlCarico() {
		LetturaColliActivity lc = letturaColli(ctx, "AUT02");
		digitaInvio(lc.findViewById(R.id.leggiCollo), "C900101");
		Supporto.attendi("risposta ASSIMMCOLLO", () -> testo(lc, R.id.collo_letto).equals("Collo: C900101"));
		// the rest of the shipment confirmed at once (WSCOLTRCVRT) counts the packages read
		Supporto.attendi("conferma virtuale", () -> visibile(lc, R.id.confermaVituarleInteraSpedButton));
		lc.findViewById(R.id.confermaVituarleInteraSpedButton).performClick();
		premi(AlertDialog.BUTTON_POSITIVE);
		Supporto.attendi("spedizione confermata", () -> testo(lc, R.id.numeroColliLettiBrd).equals("Totale colli letti: 3"));

		// Back asks first; Cancel goes on reading, with the uploads still held back
		lc.onBackPressed();
		assertFalse(lc.isFinishing());
		premi(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(lc.isFinishing());
		// After Cancel the screen stays open and BordereauManager still reports file uploads as
		// blocked while the load is open.
		assertTrue(BordereauManager.getInstance().isFileUploadBlocked());

		// OK closes the load (CFCHIUSURAOPECAR) and the screen
		lc.onBackPressed();
		premi(AlertDialog.BUTTON_POSITIVE);
		Supporto.attendi("chiusura", lc::isFinishing);
		assertArrayEquals(new String[] {"AUT02"}, parametri(richieste(standIns.requests(), "CFCHIUSURAOPECAR").get(0)));
	}

	@Test
	public void dettaglioSpedizioneForzaUnColloSulBordereau() {
		// chkcfcarnolet is set before the reading screen opens.
		SettingsManager.getInstance(ctx).getData().chkcfcarnolet = true;
		LetturaColliActivity lc = letturaColli(ctx, "AUT02");
		digitaInvio(lc.findViewById(R.id.leggiCollo), "C900101");
		Supporto.attendi("risposta ASSIMMCOLLO", () -> testo(lc, R.id.collo_letto).equals("Collo: C900101"));
		lc.findViewById(R.id.sendButton).performClick();
		RecyclerView lista = lc.findViewById(R.id.recyclerview_bordereauSpuntaColliList);
		Supporto.attendi("elenco spedizioni", () -> lista.getVisibility() == View.VISIBLE);
		carte(lista).get(0).performClick();
		Intent avviato = avviata(lc);
		DettaglioSpedizioneActivity ds = apri(DettaglioSpedizioneActivity.class, avviato);

		assertEquals("SP0001", testo(ds, R.id.numSpedID));
		assertEquals("Colli della spedizione SP0001", testo(ds, R.id.lista_colli_spedizione));
		RecyclerView righe = ds.findViewById(R.id.recyclerview_colli_List);
		List<View> colliSpe = carte(righe);
		assertEquals(2, colliSpe.size());
		assertEquals("C900102", testoCarta(colliSpe.get(0), R.id.collo));
		// Each unread package row has an unchecked collo_solved box.
		assertFalse(((CheckBox) colliSpe.get(0).findViewById(R.id.collo_solved)).isChecked());

		// forcing a package assigns it to the bordereau (ASSIMMCOLLO) and takes it off the list
		colliSpe.get(0).performClick();
		premi(AlertDialog.BUTTON_POSITIVE);
		Supporto.attendi("collo forzato", () -> righe.getAdapter().getItemCount() == 1);
		// The second ASSIMMCOLLO, since the first one was for C900101.
		String[] ass = parametri(richieste(standIns.requests(), "ASSIMMCOLLO").get(1));
		assertEquals("C900102", ass[2]);
		assertEquals("0040", ass[7]);
		assertEquals("AUT02", ass[8]);
		Map<String, String> riga = colli(ctx).get("C900102");
		assertEquals("9001", riga.get("idspe"));
		assertEquals("0", riga.get("statocollo"));
		assertEquals("true", riga.get("barcode_letto"));

		// back on the reading screen: the forced package is shown and the list asked again
		torna(lc, avviato, ds);
		Supporto.attendi("lista ricaricata", () -> richieste(standIns.requests(), "ELENCOSPECOLLI").size() == 2);
		Supporto.attendi("carte aggiornate", () -> testoCarta(carte(lista).get(0), R.id.shipmentPackage).equals("Colli: 2 / 3"));
		assertEquals("Colli ancora da leggere. Collo C900102 - spedizione SP0001", testo(lc, R.id.messageQuery));
	}

	/** A card tapped while its list is being changed, before the new layout, opens nothing. */
	@Test
	public void cartaToccataMentreLaListaCambiaNonApreNulla() {
		CreaBorderoActivity cb = creaBordero(ctx, "AUT02");
		RecyclerView brd = cb.findViewById(R.id.recyclerview_creaBorderoList);
		View carta = carte(brd).get(0);
		// notifyDataSetChanged with no layout pass in between leaves the card without a valid
		// adapter position, and the click starts nothing.
		brd.getAdapter().notifyDataSetChanged();
		carta.performClick();
		assertNull(shadowOf(cb).getNextStartedActivity());

		// laid out again, the card opens the reading screen
		carte(brd).get(0).performClick();
		LetturaColliActivity lc = apri(LetturaColliActivity.class, avviata(cb));
		digitaInvio(lc.findViewById(R.id.leggiCollo), "C900101");
		Supporto.attendi("risposta ASSIMMCOLLO", () -> testo(lc, R.id.collo_letto).equals("Collo: C900101"));
		lc.findViewById(R.id.sendButton).performClick();
		RecyclerView lista = lc.findViewById(R.id.recyclerview_bordereauSpuntaColliList);
		Supporto.attendi("elenco spedizioni", () -> lista.getVisibility() == View.VISIBLE);
		carta = carte(lista).get(0);
		// The same holds for the shipment list on the reading screen.
		lista.getAdapter().notifyDataSetChanged();
		carta.performClick();
		assertNull(shadowOf(lc).getNextStartedActivity());
	}

	/** A card scrolled off a fully read shipment and bound to a partly read one is shown again. */
	@Test
	public void cartaRiciclataDaUnaSpedizioneLettaTornaVisibile() {
		// The adapter is built directly with two shipments, SP0001 given "3", "3" and SP0002 given
		// "1", "2", with no activity around it.
		UscitaColliRecyclerViewAdapter spe = new UscitaColliRecyclerViewAdapter(ctx, new ArrayList<>(Arrays.asList(
				SpuntaBordereauTest.spedizione("SP0001", "3", "3"), SpuntaBordereauTest.spedizione("SP0002", "1", "2"))),
				"PAOLO VERDI", "AUT02", "0040", "FG456HJ", "", OGGI, null, null);
		UscitaColliRecyclerViewAdapter.ViewHolder carta = spe.onCreateViewHolder(new FrameLayout(ctx), 0);
		// One holder is bound to position 0 and then to position 1, as RecyclerView does when it
		// reuses a card. After the second bind its container must be VISIBLE.
		spe.onBindViewHolder(carta, 0);
		spe.onBindViewHolder(carta, 1);
		assertEquals(View.VISIBLE, carta.itemView.findViewById(R.id.spe_colli_card_container).getVisibility());
	}
}
