/*
 * Drives LetturaColliActivity in WS mode, the mode the settings from impostazioni() already have.
 * Each read is queued in the confermalettura table and confirmed to the backend with WSCOLTRC: a
 * confirmed read leaves the queue, while a refused one stays there and its package is removed.
 * StandIns answers the requests and records each one as a string, which wscoltrc() splits into
 * parameters. Tests reach the screen as inventario, through the entry menu or as mixed pallet,
 * with the existence check, gate, pallet and log settings switched on before the save, then assert
 * on requests, queue, packages table and screen text.
 */
package it.htg.ribalta.lettura;

import static it.htg.ribalta.lettura.Lettura.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import it.htg.ribalta.R;
import it.htg.ribalta.StandIns;
import it.htg.ribalta.Supporto;
import it.htg.ribalta.activity.AnomaliaActivity;
import it.htg.ribalta.activity.EntrataActivity;
import it.htg.ribalta.activity.LetturaColliActivity;
import it.htg.ribalta.model.SettingsData;
import it.htg.ribalta.service.BordereauService;
import it.htg.ribalta.utils.Utils;

/**
 * Package reading in WS mode (chkwdmode, the first-run setting): each read is queued in
 * confermalettura and confirmed with WSCOLTRC; the existence check, the virtual confirmation, the
 * gate entry and the mixed pallet ask the backend stand-in first.
 */
@RunWith(RobolectricTestRunner.class)
public class LetturaWsTest {

	private StandIns standIns;
	private SettingsData impostazioni;

	@Before
	public void prima() {
		// chkwdmode is left alone, so WS mode stays on.
		impostazioni = impostazioni();
		standIns = StandIns.start();
	}

	@After
	public void dopo() {
		standIns.stop();
	}

	private ActivityController<LetturaColliActivity> inventario() {
		salva(impostazioni);
		return lettura(login(operatore(R.string.codice_operazione_inventario, R.string.titolo_operazione_inventario), "FAC01"));
	}

	/** Entry menu (chkradiofreq in WS mode), "entrata libera" button. */
	private ActivityController<LetturaColliActivity> entrataLibera() {
		salva(impostazioni);
		// The login for the entry operation starts EntrataActivity, which is built here from that
		// intent.
		Intent entrata = login(operatore(R.string.codice_operazione_entrata_linea, R.string.titolo_operazione_entrata), "FAC01");
		EntrataActivity menu = Robolectric.buildActivity(EntrataActivity.class, entrata).setup().get();
		premi(menu, R.id.entrata_libera_btn);
		// The menu button starts the reading screen; avviata fetches that intent from the menu's
		// list of started activities.
		return lettura(avviata(menu));
	}

	/** The WSCOLTRC requests received, each as its parameters (device id first). */
	private List<String[]> wscoltrc() {
		List<String[]> r = new ArrayList<>();
		for (String q : standIns.requests()) {
			// Keeps the requests that begin RIBALTA|WSCOLTRC| and drops that prefix. split with -1
			// keeps trailing empty fields, so indexes stay fixed: for "dev|0030|..." p[0] is dev
			// and p[1] is 0030.
			if (q.startsWith("RIBALTA|WSCOLTRC|")) r.add(q.substring("RIBALTA|WSCOLTRC|".length()).split("\\|", -1));
		}
		return r;
	}

	private static List<String> confermeInCoda() {
		// Reads still waiting for an answer; a refused read stays here too.
		return righe("SELECT segnacollo FROM confermalettura ORDER BY segnacollo");
	}

	private static List<String> colli() {
		// The reads still counted: an undone read no longer has a row.
		return righe("SELECT idcollo FROM packages ORDER BY idcollo");
	}

	/** A read is confirmed (queue row removed); a refused one shows the reply and is undone. */
	@Test
	public void letturaConfermataORifiutata() {
		ActivityController<LetturaColliActivity> c = inventario();
		LetturaColliActivity a = c.get();
		digita(a, R.id.leggiCollo, "C900101", EditorInfo.IME_ACTION_DONE);
		// Both conditions must hold: the request went out, and the reply removed the queue row.
		Supporto.attendi("WSCOLTRC C900101", () -> confermeInCoda().isEmpty() && wscoltrc().size() == 1);
		String[] p = wscoltrc().get(0);
		assertEquals("0030", p[1]);
		assertEquals("C900101", p[3]);
		assertEquals("FAC01", p[4]);
		// p[13] is 1 for a plain read; anomaliaInviataDiNuovo shows it becoming 3 once the anomaly
		// form gets 3.
		assertEquals("1", p[13]);

		digita(a, R.id.leggiCollo, "X0001", EditorInfo.IME_ACTION_DONE);
		Supporto.attendi("WSCOLTRC X0001 rifiutato", () -> visibile(a, R.id.messageQuery));
		// The message is also passed as the assert text, so a failure shows what was displayed.
		assertTrue(testo(a, R.id.messageQuery), testo(a, R.id.messageQuery).contains("Collo inesistente: X0001 - Collo: X0001"));
		// The counter is back to 1, because the refused read was undone.
		assertEquals("Totale colli letti: 1", testo(a, R.id.numeroColliLettiBrd));
		assertEquals(List.of("C900101"), colli());
		assertEquals("la lettura rifiutata resta in coda", List.of("X0001"), confermeInCoda());
		// The files folder is empty: no PLM_ file is written in WS mode.
		assertFalse("nessun file PLM in WS mode", new File(ctx().getFilesDir(), "files").list().length > 0);
	}

	/** Replies come after the next read: the refusal undoes the package it answers, not the last read. */
	@Test
	public void rifiutoAnnullaIlColloRisposto() {
		ActivityController<LetturaColliActivity> c = inventario();
		LetturaColliActivity a = c.get();
		EditText campo = a.findViewById(R.id.leggiCollo);
		// setText and onEditorAction are called directly, without digita's wait, so both reads go
		// out before either reply arrives.
		for (String codice : new String[] {"X0001", "C900102"}) {
			campo.setText(codice);
			campo.onEditorAction(EditorInfo.IME_ACTION_DONE);
		}
		// Waits for both requests, one row left in the queue, and the refusal message.
		Supporto.attendi("le due risposte", () -> wscoltrc().size() == 2 && confermeInCoda().size() == 1 && visibile(a, R.id.messageQuery));
		// Only C900102 is left: the refusal removed X0001, the package it answered, and not the
		// last read.
		assertEquals(List.of("C900102"), colli());
		assertEquals(List.of("X0001"), confermeInCoda());
		assertEquals("Totale colli letti: 1", testo(a, R.id.numeroColliLettiBrd));
	}

	/** With chkattwsletcollo, reads queued while the backend was down go out on BordereauService's first tick after it is back. */
	@Test
	public void lettureInCodaInviateDalTickDelServizio() {
		// chkattwsletcollo on: reads whose request fails stay queued for BordereauService.
		impostazioni.chkattwsletcollo = true;
		LetturaColliActivity a = inventario().get();
		// StandIns is stopped after the login, so the requests of the reads below fail.
		standIns.stop();
		digita(a, R.id.leggiCollo, "C900101", EditorInfo.IME_ACTION_DONE);
		digita(a, R.id.leggiCollo, "C900102", EditorInfo.IME_ACTION_DONE);
		// both addresses refuse the connection at once
		long fine = System.currentTimeMillis() + 2000;
		// A fixed 2 s wait, so both failures are in before the queue is checked.
		Supporto.attendi("errori di rete", () -> System.currentTimeMillis() > fine);
		// Both reads are still queued after the failures.
		assertEquals(List.of("C900101", "C900102"), confermeInCoda());

		// A new StandIns instance goes into the field, so dopo stops this one.
		standIns = StandIns.start();
		// create and bind start the service the way a bound client would; its first tick sends the
		// queued reads.
		ServiceController<BordereauService> servizio = Robolectric.buildService(BordereauService.class).create().bind();
		try {
			Supporto.attendi("letture inviate", () -> wscoltrc().size() == 2 && confermeInCoda().isEmpty());
			// Volley sends them side by side: either may come first
			assertEquals(Set.of("C900101", "C900102"), Set.of(wscoltrc().get(0)[3], wscoltrc().get(1)[3]));
		} finally {
			// Unbinding and destroying in finally stops the service even when the wait fails.
			servizio.unbind().destroy();
		}
	}

	/** Log lines reach URLLOG, 30 at a time, only with chkurllog. */
	@Test
	public void righeDiLogAUrllogSoloConChkurllog() {
		LetturaColliActivity a = inventario().get();
		digita(a, R.id.leggiCollo, "C900101", EditorInfo.IME_ACTION_DONE);
		Supporto.attendi("WSCOLTRC C900101", () -> wscoltrc().size() == 1);
		// With chkurllog still off, no request begins with POST|.
		assertFalse(standIns.requests().stream().anyMatch(r -> r.startsWith("POST|")));

		impostazioni.chkurllog = true;
		// Switched on with the screen already open and saved, so it covers the reads that follow.
		salva(impostazioni);
		// some 5 lines a read: these make a batch
		for (String codice : new String[] {"C900102", "C900103", "C900201", "C900202", "C900301", "C900302"}) {
			digita(a, R.id.leggiCollo, codice, EditorInfo.IME_ACTION_DONE);
		}
		Supporto.attendi("righe di log a URLLOG", () -> standIns.requests().stream().anyMatch(r ->
				r.startsWith("POST|/log|") && r.contains("\"matricola\":\"" + Utils.getDeviceId(a) + "\"") && r.contains("C900102")));
	}

	/** Lines logged while a batch waits for its answer wait too: each line reaches URLLOG once, none is dropped unsent. */
	@Test
	public void righeDiLogInviateUnaVoltaSola() {
		impostazioni.chkurllog = true;
		salva(impostazioni);
		// 35 lines, more than one batch of 30: one batch can take 30 of them, leaving at least 5
		// behind.
		for (int i = 1; i <= 35; i++) Utils.logError(ctx(), " - riga " + i);
		// Fewer than 35 matching rows in log_buffer means a batch was answered and its lines
		// removed.
		Supporto.attendi("risposta di URLLOG", () -> righe("SELECT note FROM log_buffer WHERE note LIKE ' - riga %'").size() < 35);
		long fine = System.currentTimeMillis() + 1000;
		// One more second, so any later sends are also recorded.
		Supporto.attendi("altri invii", () -> System.currentTimeMillis() > fine);
		String inviati = String.join("\n", standIns.requests());
		List<String> inCoda = righe("SELECT note FROM log_buffer");
		for (int i = 1; i <= 35; i++) {
			String riga = " - riga " + i;
			// Counts occurrences of the exact note field across all requests. split with -1 gives
			// one part more than there are matches, so a line sent once gives 2 parts and volte 1.
			int volte = inviati.split("\"note\":\"" + riga + "\"", -1).length - 1;
			// A line still in log_buffer must have been sent 0 times; every other line exactly
			// once.
			assertEquals(riga + " inviata " + volte + " volte", inCoda.contains(riga) ? 0 : 1, volte);
		}
	}

	/** A device the backend binds to another database: the reply says so, the read is undone, the totals go. */
	@Test
	public void palmareAssociatoAdAltroDb() {
		// With db set to ALTRO, the WSCOLTRC reply is the refusal checked below.
		impostazioni.db = "ALTRO";
		LetturaColliActivity a = inventario().get();
		digita(a, R.id.leggiCollo, "C900101", EditorInfo.IME_ACTION_DONE);
		Supporto.attendi("WSCOLTRC rifiutato", () -> visibile(a, R.id.messageQuery));
		assertTrue(testo(a, R.id.messageQuery), testo(a, R.id.messageQuery).contains(a.getString(R.string.str_palmare_associato_altro_db)));
		// The totals row is hidden after this refusal.
		assertFalse(a.findViewById(R.id.row_totali).isShown());
		// No package row is left.
		assertTrue(colli().isEmpty());
	}

	/** CHKSPE fills the shipment panel and counts; an unknown package is listed, not read. */
	@Test
	public void controlloEsistenzaCollo() {
		impostazioni.chkesistcollo = true;
		ActivityController<LetturaColliActivity> c = inventario();
		LetturaColliActivity a = c.get();
		digita(a, R.id.leggiCollo, "C900101", EditorInfo.IME_ACTION_DONE);
		// Both calls are done: CHKSPE has filled the panel and WSCOLTRC has confirmed the read.
		Supporto.attendi("CHKSPE e WSCOLTRC", () -> wscoltrc().size() == 1 && confermeInCoda().isEmpty());
		assertTrue(visibile(a, R.id.datiContainer));
		assertEquals("Collo: C900101", testo(a, R.id.collo_letto));
		assertEquals("Spedizione: SP0001", testo(a, R.id.nrSpedizione));
		assertEquals("Committente: ACME SPA", testo(a, R.id.committente));
		assertEquals("Destinatario: ROSSI SRL", testo(a, R.id.note));
		// 1 su 3: one of the shipment's three packages has been read.
		assertEquals("Colli letti spedizione: 1 su 3", testo(a, R.id.txtnumeroColli));
		assertEquals("Totale colli letti: 1", testo(a, R.id.numeroColliLettiBrd));
		// The package is stored with idspe 9001.
		assertEquals(List.of("C900101|9001"), righe("SELECT idcollo, idspe FROM packages"));

		digita(a, R.id.leggiCollo, "X0001", EditorInfo.IME_ACTION_DONE);
		Supporto.attendi("CHKSPE X0001", () -> visibile(a, R.id.numeroErrori));
		assertEquals("Colli non riconosciuti: 1", testo(a, R.id.numeroErrori));
		assertTrue(testo(a, R.id.messageQuery).contains("Collo inesistente: X0001"));
		assertEquals(List.of("C900101"), colli());
		// Still only one WSCOLTRC, because X0001 never got past CHKSPE.
		assertEquals(1, wscoltrc().size());
	}

	/** The rest of a shipment confirmed virtually (WSCOLTRCVRT) counts as read. */
	@Test
	public void confermaVirtualeSpedizione() {
		impostazioni.chkesistcollo = true;
		ActivityController<LetturaColliActivity> c = entrataLibera();
		LetturaColliActivity a = c.get();
		digita(a, R.id.leggiCollo, "C900101", EditorInfo.IME_ACTION_DONE);
		Supporto.attendi("CHKSPE e WSCOLTRC", () -> wscoltrc().size() == 1 && confermeInCoda().isEmpty());
		assertEquals("Colli letti spedizione: 1 su 3", testo(a, R.id.txtnumeroColli));

		premi(a, R.id.confermaVituarleInteraSpedButton);
		AlertDialog conferma = ShadowAlertDialog.getLatestAlertDialog();
		// 2 is the shipment's 3 packages minus the 1 already read.
		assertEquals("Colli ancora da leggere: 2. Confermare la lettura virtuale della spedizione?",
				((TextView) shadowOf(conferma).getView()).getText().toString());
		conferma.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Supporto.attendi("WSCOLTRCVRT", () -> !visibile(a, R.id.confermaVituarleInteraSpedButton));
		// The request holds any device id, then shipment 9001, then 0020, then operator FAC01.
		assertTrue(standIns.requests().stream().anyMatch(q -> q.matches("RIBALTA\\|WSCOLTRCVRT\\|[^|]+\\|9001\\|0020\\|FAC01")));
		// 3 su 3 and a total of 3: the two packages not yet read now count as read, without a
		// scan.
		assertEquals("Colli letti spedizione: 3 su 3", testo(a, R.id.txtnumeroColli));
		assertEquals("Totale colli letti: 3", testo(a, R.id.numeroColliLettiBrd));
		assertEquals("Peso spedizione: 20 kg", testo(a, R.id.txtPesoColloSingolo));

		// Close: in WS mode there is no PLM_ file to upload, so the screen closes at once
		premi(a, R.id.chuisuraButton);
		// Already finishing right after the click, with no wait.
		assertTrue(a.isFinishing());
		// Nothing reached the dati folder.
		assertTrue(ricevuti(standIns.ftpRoot(), "dati").isEmpty());
	}

	/** Segnacollo, CHKGTE gate, package, INSPMIX; the segnacollo is the read. */
	@Test
	public void entrataConGate() {
		impostazioni.chkgate = true;
		ActivityController<LetturaColliActivity> c = entrataLibera();
		LetturaColliActivity a = c.get();
		assertEquals("Entrata", a.getTitle().toString());
		// With chkgate, the package field stays disabled until a segnacollo passes CHKGTE.
		assertFalse(a.findViewById(R.id.leggiCollo).isEnabled());

		// The segnacollo is sent with Next, not Done.
		digita(a, R.id.segnaCollo, "S9999", EditorInfo.IME_ACTION_NEXT);
		Supporto.attendi("CHKGTE S9999", () -> visibile(a, R.id.messageQuery));
		assertTrue(testo(a, R.id.messageQuery).contains("Segnacollo inesistente: S9999"));
		// An unknown segnacollo keeps the package field hidden.
		assertFalse(visibile(a, R.id.leggiCollo));

		digita(a, R.id.segnaCollo, "S0001", EditorInfo.IME_ACTION_NEXT);
		// S0001 is accepted, so the package field is shown and enabled.
		Supporto.attendi("CHKGTE S0001", () -> visibile(a, R.id.leggiCollo) && a.findViewById(R.id.leggiCollo).isEnabled());
		// G1 is the gate shown for S0001.
		assertEquals("G1", testo(a, R.id.labelgatepmix));
		digita(a, R.id.leggiCollo, "C900101", EditorInfo.IME_ACTION_DONE);
		Supporto.attendi("INSPMIX e WSCOLTRC", () -> wscoltrc().size() == 1 && confermeInCoda().isEmpty());
		// INSPMIX carries the segnacollo, the package and the gate.
		assertTrue(standIns.requests().stream().anyMatch(q -> q.matches("RIBALTA\\|INSPMIX\\|[^|]+\\|S0001\\|C900101\\|G1")));
		// WSCOLTRC carries the segnacollo in p[3], not the package code, and the packages table
		// stores it too.
		assertEquals("S0001", wscoltrc().get(0)[3]);
		assertEquals(List.of("S0001"), colli());
		assertEquals("Totale colli letti: 1", testo(a, R.id.numeroColliLettiBrd));

		// the same package with another segnacollo is refused by INSPMIX
		digita(a, R.id.segnaCollo, "S0002", EditorInfo.IME_ACTION_NEXT);
		// Waits for the gate label to change to G2, because the package field is already visible
		// and cannot serve as the signal.
		Supporto.attendi("CHKGTE S0002", () -> "G2".equals(testo(a, R.id.labelgatepmix)));
		digita(a, R.id.leggiCollo, "C900101", EditorInfo.IME_ACTION_DONE);
		Supporto.attendi("INSPMIX rifiutato", () -> visibile(a, R.id.messageQuery));
		assertTrue(testo(a, R.id.messageQuery).contains("gi\u00e0 associato al segnacollo S0001"));
		// After the refusal nothing was added, and no second WSCOLTRC went out.
		assertEquals(List.of("S0001"), colli());
		assertEquals(1, wscoltrc().size());
	}

	/** Pallet code starting with 2, CHKPMIX per package, a package already on the pallet refused. */
	@Test
	public void uscitaPalletMisto() {
		impostazioni.chkwspmix = true;
		// Saved here because this test logs in without inventario.
		salva(impostazioni);
		// exit menu, "pallet misto" button
		ActivityController<LetturaColliActivity> c = lettura(login(operatore(R.string.codice_operazione_uscita_pmix,
				R.string.titolo_operazione_uscita_pmix), "FAC01"));
		LetturaColliActivity a = c.get();
		assertEquals("Pallet misto", a.getTitle().toString());

		scansiona(c, "1000001");
		// replaceAll drops everything up to the last " - ", leaving only the final part of the
		// message.
		assertEquals("Codice pallet misto non valido: 1000001", testo(a, R.id.messageQuery).replaceAll(".* - ", ""));
		// Focus returns to the pallet field for another read.
		assertTrue("il pallet si rilegge", a.findViewById(R.id.pmixCode).hasFocus());

		scansiona(c, "2000001");
		// A valid pallet locks its field and shows the package field.
		assertFalse(a.findViewById(R.id.pmixCode).isEnabled());
		assertTrue(visibile(a, R.id.leggiCollo));
		scansiona(c, "C900101");
		Supporto.attendi("CHKPMIX e WSCOLTRC", () -> wscoltrc().size() == 1 && confermeInCoda().isEmpty());
		// WSPMIX carries the pallet code and the package.
		assertTrue(standIns.requests().stream().anyMatch(q -> q.matches("RIBALTA\\|WSPMIX\\|[^|]+\\|2000001\\|C900101")));
		// WSCOLTRC carries the pallet code in p[12].
		assertEquals("2000001", wscoltrc().get(0)[12]);
		assertEquals("Totale colli letti: 1", testo(a, R.id.numeroColliLettiBrd));

		scansiona(c, "C900101");
		Supporto.attendi("CHKPMIX rifiutato", () -> visibile(a, R.id.messageQuery));
		assertTrue(testo(a, R.id.messageQuery).contains(s(R.string.str_risp_server_pmix)));
		// After the refusal the pallet field is enabled again.
		assertTrue("il pallet si può rileggere", a.findViewById(R.id.pmixCode).isEnabled());
		assertEquals(List.of("C900101"), colli());
		assertEquals(1, wscoltrc().size());
	}

	/** A package read twice in WS mode: the anomaly form's answer updates the read and sends it again. */
	@Test
	public void anomaliaInviataDiNuovo() {
		impostazioni.chkesistcollo = true;
		// chkfoto off, so the reads involve no photo.
		impostazioni.chkfoto = false;
		ActivityController<LetturaColliActivity> c = inventario();
		LetturaColliActivity a = c.get();
		digita(a, R.id.leggiCollo, "C900101", EditorInfo.IME_ACTION_DONE);
		// Each read waits for its own request, so the third WSCOLTRC below is the resend with the
		// anomaly.
		Supporto.attendi("C900101", () -> wscoltrc().size() == 1);
		digita(a, R.id.leggiCollo, "C900102", EditorInfo.IME_ACTION_DONE);
		Supporto.attendi("C900102", () -> wscoltrc().size() == 2 && confermeInCoda().isEmpty());
		digita(a, R.id.leggiCollo, "C900101", EditorInfo.IME_ACTION_DONE);

		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Il collo C900101 è già stato letto", ((TextView) shadowOf(popup).getView()).getText().toString());
		popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Supporto.attendi("OK del popup", () -> !popup.isShowing());
		ShadowActivity.IntentForResult modulo = perRisultato(a, AnomaliaActivity.class.getName());
		AnomaliaActivity an = Robolectric.buildActivity(AnomaliaActivity.class, modulo.intent).setup().get();
		((Spinner) an.findViewById(R.id.anomaliaSpinner)).setSelection(1);
		Supporto.attendi("anomalia scelta", () -> true);
		digita(an, R.id.colidentici, "3", EditorInfo.IME_ACTION_DONE);
		premi(an, R.id.buttonAvantiAnomalia);
		Supporto.risultato(c.get(), modulo.intent, shadowOf(an).getResultCode(), shadowOf(an).getResultIntent());

		Supporto.attendi("WSCOLTRC con l'anomalia", () -> wscoltrc().size() == 3 && confermeInCoda().isEmpty());
		// Index 2 is the third request, the resend for C900101.
		String[] p = wscoltrc().get(2);
		assertEquals("C900101", p[3]);
		assertEquals("001", p[10]);
		// 3 is the count typed into colidentici, where the first read of C900101 sent 1.
		assertEquals("3", p[13]);
		assertEquals("Totale colli letti: 2", testo(a, R.id.numeroColliLettiBrd));
		// Still two packages: the anomaly updated the existing read instead of adding a new one.
		assertEquals(List.of("C900101", "C900102"), colli());
	}
}
