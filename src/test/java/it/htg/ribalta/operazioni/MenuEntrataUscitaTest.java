/*
 * Drives the entry menu, the exit menu and the hub and delivery date screen along the same chain
 * of intents the app uses, through the Schermi helpers. Each test presses a button and checks
 * which activity was started and with which extras. It then changes a flag through impostazioni()
 * and reopens the screen, so the second half of a test sees the other setting. Every test starts
 * from Supporto.azzera(), and the checks rely on chkepal, chkwdmode and chkradiofreq being on and
 * chkpostdate off until a test changes them.
 */
package it.htg.ribalta.operazioni;

import static it.htg.ribalta.operazioni.Schermi.apri;
import static it.htg.ribalta.operazioni.Schermi.avviata;
import static it.htg.ribalta.operazioni.Schermi.digita;
import static it.htg.ribalta.operazioni.Schermi.impostazioni;
import static it.htg.ribalta.operazioni.Schermi.premi;
import static it.htg.ribalta.operazioni.Schermi.versoDateHub;
import static it.htg.ribalta.operazioni.Schermi.versoEntrata;
import static it.htg.ribalta.operazioni.Schermi.versoUscita;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import it.htg.ribalta.R;
import it.htg.ribalta.Supporto;
import it.htg.ribalta.activity.EntrataActivity;
import it.htg.ribalta.activity.LetturaColliActivity;
import it.htg.ribalta.activity.OperatorActivity;
import it.htg.ribalta.activity.RettificaEpalActivity;
import it.htg.ribalta.activity.UscitaActivity;
import it.htg.ribalta.activity.UscitaDateHubActivity;
import it.htg.ribalta.utils.Utils;

/**
 * The entry and exit menus (EntrataActivity, UscitaActivity) and the hub and delivery date screen
 * (UscitaDateHubActivity), reached from the main menu; the operator's login on the way is made
 * with chkope off, so no server is needed.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuEntrataUscitaTest {

	@Before
	public void azzera() {
		Supporto.azzera();
	}

	@Test
	public void menuEntrataApreLeTreOperazioni() {
		// The operator code shown is FAC01, the code versoEntrata typed at login, and it is passed
		// on from here.
		EntrataActivity entrata = apri(EntrataActivity.class, versoEntrata());
		assertEquals("Entrata", testo(entrata, R.id.titoloperazione));
		assertEquals("FAC01", testo(entrata, R.id.code_operatore));

		// avviata takes the started intent off Robolectric's queue, so each later press is checked
		// only against what that press started.
		premi(entrata, R.id.entrata_libera_btn);
		Intent libera = avviata(entrata, LetturaColliActivity.class);
		// Entrata libera and Spunta scarico both carry operation code 0020, but the operator goes
		// under different keys: autistacode here and operatorcode for OperatorActivity.
		assertEquals("0020", libera.getStringExtra("codiceoperazione"));
		assertEquals("Entrata libera", libera.getStringExtra("titoloperazione"));
		assertEquals("FAC01", libera.getStringExtra("autistacode"));

		premi(entrata, R.id.entrata_brd_btn);
		Intent spunta = avviata(entrata, OperatorActivity.class);
		assertEquals("Spunta scarico", spunta.getStringExtra("titoloperazione"));
		assertEquals("0020", spunta.getStringExtra("codiceoperazione"));
		assertEquals("FAC01", spunta.getStringExtra("operatorcode"));

		premi(entrata, R.id.rettificaEpal_btn);
		Intent epal = avviata(entrata, RettificaEpalActivity.class);
		assertEquals("Rettifica EPAL", epal.getStringExtra("titoloperazione"));
		// The lookup defaults to true, so reading false proves the screen set is_anomalia to false
		// itself.
		assertFalse(epal.getBooleanExtra("is_anomalia", true));

		// without chkepal there is no EPAL correction
		impostazioni().chkepal = false;
		// The menu is reopened after the flag changes, so its buttons reflect chkepal off.
		entrata = apri(EntrataActivity.class, versoEntrata());
		assertFalse(entrata.findViewById(R.id.rettificaEpal_btn).isShown());
		assertTrue(entrata.findViewById(R.id.entrata_brd_btn).isShown());
	}

	@Test
	public void menuUscitaInModoWdENo() {
		// WD: reached after the login; spunta carico instead of pallet misto
		UscitaActivity uscita = apri(UscitaActivity.class, versoUscita());
		assertEquals("Uscita", testo(uscita, R.id.titoloperazione));
		assertFalse(uscita.findViewById(R.id.pallet_misto_btn).isShown());
		assertTrue(uscita.findViewById(R.id.rettificaEpal_btn).isShown());
		// In WD mode Spunta carico carries operation code 0060 to the login screen.
		premi(uscita, R.id.spuntaCarico_btn);
		Intent spunta = avviata(uscita, OperatorActivity.class);
		assertEquals("Spunta carico", spunta.getStringExtra("titoloperazione"));
		assertEquals("0060", spunta.getStringExtra("codiceoperazione"));
		// Uscita linea does not read packages at once: it goes to the hub screen with code 0010.
		premi(uscita, R.id.uscita_linea_btn);
		Intent linea = avviata(uscita, UscitaDateHubActivity.class);
		assertEquals("0010", linea.getStringExtra("codiceoperazione"));
		assertEquals("Uscita linea", linea.getStringExtra("titoloperazione"));
		premi(uscita, R.id.rettificaEpal_btn);
		assertEquals("Rettifica EPAL", avviata(uscita, RettificaEpalActivity.class).getStringExtra("titoloperazione"));

		// not WD: straight from the main menu; pallet misto closes the menu; EPAL needs radio frequency
		impostazioni().chkwdmode = false;
		// With both flags off, versoUscita gets the exit menu straight from the main menu, so no
		// operator code is shown and the two operator-only buttons are hidden.
		impostazioni().chkradiofreq = false;
		uscita = apri(UscitaActivity.class, versoUscita());
		assertFalse(uscita.findViewById(R.id.code_operatore).isShown());
		assertFalse(uscita.findViewById(R.id.spuntaCarico_btn).isShown());
		assertFalse(uscita.findViewById(R.id.rettificaEpal_btn).isShown());
		premi(uscita, R.id.assegna_consegne_btn);
		assertEquals("0040", avviata(uscita, UscitaDateHubActivity.class).getStringExtra("codiceoperazione"));
		// Pallet misto starts the login with code 0050 and, unlike the other buttons, also
		// finishes the exit menu.
		premi(uscita, R.id.pallet_misto_btn);
		Intent pmix = avviata(uscita, OperatorActivity.class);
		assertEquals("0050", pmix.getStringExtra("codiceoperazione"));
		assertEquals("Pallet misto", pmix.getStringExtra("titoloperazione"));
		assertTrue(uscita.isFinishing());
	}

	@Test
	public void hubTagliatoATreCaratteriEDataDiOggi() {
		UscitaDateHubActivity udh = apri(UscitaDateHubActivity.class, versoDateHub(R.id.uscita_linea_btn));
		assertTrue(udh.findViewById(R.id.hubCode).isShown());
		// With chkpostdate off the date button is disabled, so the delivery date stays today's.
		assertFalse(udh.findViewById(R.id.dateButton).isEnabled());
		assertEquals("Data consegna: " + Utils.getTodayDate(), testo(udh, R.id.dataConsegna));

		// The spaces are trimmed, the text is upper-cased and cut to three characters: " milano1 "
		// becomes MIL.
		digita(udh, R.id.hubCode, " milano1 ", EditorInfo.IME_ACTION_DONE);

		// uscita linea in WD mode reads the packages at once
		Intent lettura = avviata(udh, LetturaColliActivity.class);
		assertEquals("MIL", lettura.getStringExtra("codicehub"));
		// The dataodierna extra is the displayed date with the slashes removed.
		assertEquals(Utils.getTodayDate().replace("/", ""), lettura.getStringExtra("dataodierna"));
		assertEquals("0010", lettura.getStringExtra("codiceoperazione"));
		assertTrue(udh.isFinishing());

		// not WD: the driver logs in first, with the hub passed on
		impostazioni().chkwdmode = false;
		udh = apri(UscitaDateHubActivity.class, versoDateHub(R.id.uscita_linea_btn));
		// A code shorter than three characters is kept whole and upper-cased: "to" becomes TO.
		digita(udh, R.id.hubCode, "to", EditorInfo.IME_ACTION_DONE);
		assertEquals("TO", avviata(udh, OperatorActivity.class).getStringExtra("codicehub"));
	}

	@Test
	public void hubVuotoRifiutato() {
		UscitaDateHubActivity udh = apri(UscitaDateHubActivity.class, versoDateHub(R.id.uscita_linea_btn));

		// Nothing was typed, so the message appears, avanti hides, and only reset is left to
		// press.
		premi(udh, R.id.avantiButton);

		assertEquals("Inserire il codice hub", testo(udh, R.id.messageQuery));
		assertFalse(udh.findViewById(R.id.avantiButton).isShown());
		assertNull(shadowOf(udh).getNextStartedActivity());
		// Reset clears the message and shows avanti again, so the hub can be typed once more.
		premi(udh, R.id.resetButton);
		assertTrue(udh.findViewById(R.id.avantiButton).isShown());
		assertEquals("", testo(udh, R.id.messageQuery));
	}

	@Test
	public void dataDiConsegnaSceltaConChkpostdate() {
		// chkpostdate on enables dateButton, so a later delivery date can be picked.
		impostazioni().chkpostdate = true;
		UscitaDateHubActivity udh = apri(UscitaDateHubActivity.class, versoDateHub(R.id.uscita_linea_btn));

		premi(udh, R.id.dateButton);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based in updateDate: (2031, 0, 15) is 15 January 2031, shown as
		// 15-01-2031 and passed as 15012031.
		picker.updateDate(2031, 0, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Supporto.attendi("data", () -> true);
		assertEquals("Data consegna: 15-01-2031", testo(udh, R.id.dataConsegna));

		digita(udh, R.id.hubCode, "BOLOGNA", EditorInfo.IME_ACTION_DONE);
		Intent lettura = avviata(udh, LetturaColliActivity.class);
		assertEquals("15012031", lettura.getStringExtra("dataodierna"));
		assertEquals("BOL", lettura.getStringExtra("codicehub"));
	}

	/**
	 * Reads the text of a view that must be a TextView; any other view type fails the cast.
	 */
	private static String testo(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
