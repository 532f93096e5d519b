/*
 * Exercises the EPAL correction screen, opened from either menu, against a StandIns started once
 * for the class. Reading a package code sends REPA, and the reply fills the shipment data. The
 * plus and minus buttons change the corrected count, and confirm sends CFREP with that count. Each
 * step waits on something the screen shows, the data container or a non-empty message, before the
 * test checks the last request line with ultima().
 */
package it.htg.ribalta.operazioni;

import static it.htg.ribalta.operazioni.Schermi.apri;
import static it.htg.ribalta.operazioni.Schermi.avviata;
import static it.htg.ribalta.operazioni.Schermi.digita;
import static it.htg.ribalta.operazioni.Schermi.impostazioni;
import static it.htg.ribalta.operazioni.Schermi.premi;
import static it.htg.ribalta.operazioni.Schermi.versoEntrata;
import static it.htg.ribalta.operazioni.Schermi.versoUscita;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import it.htg.ribalta.R;
import it.htg.ribalta.StandIns;
import it.htg.ribalta.Supporto;
import it.htg.ribalta.activity.EntrataActivity;
import it.htg.ribalta.activity.RettificaEpalActivity;
import it.htg.ribalta.activity.UscitaActivity;
import it.htg.ribalta.utils.Utils;

/** Rettifica EPAL (RettificaEpalActivity), from the entry or exit menu: REPA, then CFREP. */
@RunWith(RobolectricTestRunner.class)
public class RettificaEpalTest {

	/**
	 * Shared across the class; only its latest request is ever checked, so earlier tests' requests
	 * do not matter.
	 */
	private static StandIns standIns;

	@BeforeClass
	public static void avvia() {
		standIns = StandIns.start();
	}

	@AfterClass
	public static void ferma() {
		standIns.stop();
	}

	@Before
	public void azzera() {
		Supporto.azzera();
	}

	@Test
	public void spedizioneEdEpalPoiCorrezioneConfermata() {
		EntrataActivity entrata = apri(EntrataActivity.class, versoEntrata());
		premi(entrata, R.id.rettificaEpal_btn);
		// The screen is opened with the intent the entry menu started, so it gets that menu's
		// extras.
		RettificaEpalActivity epal = apri(RettificaEpalActivity.class, avviata(entrata, RettificaEpalActivity.class));
		assertEquals("Rettifica EPAL", testo(epal, R.id.titoloperazione));
		// a timeout typed in the settings that is not a number: the requests take the default one
		impostazioni().timeoutsock = "30s";

		leggi(epal, "C900101");
		assertEquals("Spedizione: SP0001", testo(epal, R.id.nrSpedizione));
		assertEquals("Committente: ACME SPA", testo(epal, R.id.committente));
		// The corrected count starts from the shipment's own count, 2.
		assertEquals("2", testo(epal, R.id.epalSped));
		assertEquals("2", testo(epal, R.id.epalMod));
		// The code field stays locked while a shipment is shown, so a second package cannot be
		// read over it.
		assertFalse(epal.findViewById(R.id.epalCode).isEnabled());
		assertEquals("RIBALTA|REPA|" + Utils.getDeviceId(epal) + "|C900101", ultima());

		premi(epal, R.id.addEpal);
		premi(epal, R.id.addEpal);
		premi(epal, R.id.reduceEpal);
		// Starting from 2: plus, plus, minus gives 3.
		assertEquals("3", testo(epal, R.id.epalMod));
		premi(epal, R.id.btn_epalConfirm);

		Supporto.attendi("risposta CFREP", () -> testo(epal, R.id.messageQuery).length() > 0);
		// CFREP carries the package code and the corrected count.
		assertEquals("RIBALTA|CFREP|" + Utils.getDeviceId(epal) + "|C900101|3", ultima());
		assertTrue(testo(epal, R.id.messageQuery), testo(epal, R.id.messageQuery)
				.endsWith("Comando: CFREP - DB: RIBALTA - Esito rettifica EPAL: Spedizione SP0001: EPAL 3"));
		// After a confirmed correction the data is hidden and the field unlocked for the next
		// package.
		assertFalse(epal.findViewById(R.id.datiContainer).isShown());
		assertTrue(epal.findViewById(R.id.epalCode).isEnabled());

		// the next check of a package of that shipment shows the new count
		leggi(epal, "C900103");
		// Another package of the same shipment now reports the corrected count of 3.
		assertEquals("3", testo(epal, R.id.epalSped));
	}

	@Test
	public void colloSconosciutoMessaggioKoEContoMaiSottoZero() {
		UscitaActivity uscita = apri(UscitaActivity.class, versoUscita());
		premi(uscita, R.id.rettificaEpal_btn);
		RettificaEpalActivity epal = apri(RettificaEpalActivity.class, avviata(uscita, RettificaEpalActivity.class));

		// leggi is not used here because it would wait for a data container that never appears for
		// an unknown package.
		digita(epal, R.id.epalCode, "ZZZ1", EditorInfo.IME_ACTION_DONE);

		Supporto.attendi("risposta REPA", () -> testo(epal, R.id.messageQuery).length() > 0);
		assertTrue(testo(epal, R.id.messageQuery), testo(epal, R.id.messageQuery)
				.endsWith("Comando: REPA - DB: RIBALTA - Collo inesistente: ZZZ1 - Collo: ZZZ1"));
		EditText codice = epal.findViewById(R.id.epalCode);
		assertEquals(epal.getResources().getColor(R.color.colorAccent), codice.getCurrentTextColor());
		assertTrue(codice.isEnabled());
		// On a failed lookup neither confirm nor the data is shown; the field stays enabled and is
		// marked with the accent colour.
		assertFalse(epal.findViewById(R.id.btn_epalConfirm).isShown());
		assertFalse(epal.findViewById(R.id.datiContainer).isShown());

		// after reset, a shipment with no EPAL: minus stays at 0
		premi(epal, R.id.btn_epalReset);
		// This package's shipment has no EPAL, so the count starts at 0.
		leggi(epal, "C900301");
		assertEquals("0", testo(epal, R.id.epalMod));
		premi(epal, R.id.reduceEpal);
		// Minus at 0 leaves the count at 0; it never goes negative.
		assertEquals("0", testo(epal, R.id.epalMod));
	}

	/** Types the package code, confirms with the keyboard and waits for the shipment. */
	private static void leggi(RettificaEpalActivity epal, String collo) {
		digita(epal, R.id.epalCode, collo, EditorInfo.IME_ACTION_DONE);
		// The wait ends only when the shipment data is shown, so this helper suits known package
		// codes only.
		Supporto.attendi("risposta REPA", () -> epal.findViewById(R.id.datiContainer).isShown());
	}

	private static String testo(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The newest request received; fails if none has been received yet.
	 */
	private static String ultima() {
		List<String> r = standIns.requests();
		return r.get(r.size() - 1);
	}
}
