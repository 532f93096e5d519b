/*
 * Checks the operator login screen, and where it routes, against a StandIns started once for the
 * class. A test types a code and presses login or sends the keyboard action. It then checks the
 * screen started and the request line recorded by standIns. Replies arrive later, so tests wait
 * with attendiAvvio or Supporto.attendi before asserting. With chkope off no request is sent and
 * the next screen starts at once, which login() uses to check the routing rules. ultima() returns
 * the latest recorded request, so it must be read right after the step that sent it.
 */
package it.htg.ribalta.operazioni;

import static it.htg.ribalta.operazioni.Schermi.apri;
import static it.htg.ribalta.operazioni.Schermi.attendiAvvio;
import static it.htg.ribalta.operazioni.Schermi.avviata;
import static it.htg.ribalta.operazioni.Schermi.digita;
import static it.htg.ribalta.operazioni.Schermi.impostazioni;
import static it.htg.ribalta.operazioni.Schermi.dalMenu;
import static it.htg.ribalta.operazioni.Schermi.versoDateHub;
import static it.htg.ribalta.operazioni.Schermi.versoEntrata;
import static it.htg.ribalta.operazioni.Schermi.premi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import it.htg.ribalta.R;
import it.htg.ribalta.StandIns;
import it.htg.ribalta.Supporto;
import it.htg.ribalta.activity.AutomezzoActivity;
import it.htg.ribalta.activity.BordereauSpuntaColliActivity;
import it.htg.ribalta.activity.CreaBorderoActivity;
import it.htg.ribalta.activity.EntrataActivity;
import it.htg.ribalta.activity.LetturaColliActivity;
import it.htg.ribalta.activity.OperatorActivity;
import it.htg.ribalta.activity.UscitaActivity;
import it.htg.ribalta.activity.UscitaDateHubActivity;
import it.htg.ribalta.model.InsBRD;
import it.htg.ribalta.utils.Utils;

/** Operator login (OperatorActivity) and the screen it routes to. */
@RunWith(RobolectricTestRunner.class)
public class OperatoreTest {

	/**
	 * Shared by every test in the class, so its requests pile up across tests. Tests therefore
	 * read only the last entries or compare counts, never fixed positions.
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
	public void entrataDalMenuControllaOperatoreEApreIlMenuEntrata() {
		OperatorActivity op = apri(OperatorActivity.class, dalMenu(R.id.btnEntrata));
		assertEquals("Entrata", testo(op, R.id.titoloperazione));

		// The code is trimmed and upper-cased: " fac01 " reaches both the request and the extras
		// as FAC01.
		digita(op, R.id.loginautistaCode, " fac01 ");
		premi(op, R.id.loginButton);

		// The entry menu starts only after the CHKOPE reply arrives, so the start is awaited
		// rather than read at once.
		Intent entrata = attendiAvvio(op, EntrataActivity.class);
		// The key here is OperatorCode, cased differently from the operatorcode key that
		// OperatorActivity itself receives.
		assertEquals("FAC01", entrata.getStringExtra("OperatorCode"));
		assertEquals("0020", entrata.getStringExtra("codiceoperazione"));
		assertEquals("Entrata", entrata.getStringExtra("titoloperazione"));
		// with chkwsinsbrd the warehouse operator is checked as a porter (F)
		assertEquals("RIBALTA|CHKOPE|" + Utils.getDeviceId(op) + "|FAC01|F", ultima());
	}

	@Test
	public void codiceSconosciutoMostraIlMessaggioDelServerEMarcaIlCampo() {
		OperatorActivity op = apri(OperatorActivity.class, dalMenu(R.id.btnEntrata));

		digita(op, R.id.loginautistaCode, "XYZ9", EditorInfo.IME_ACTION_DONE);

		// The reply comes back asynchronously; a non-empty message shows that it has been handled.
		Supporto.attendi("risposta CHKOPE", () -> testo(op, R.id.messageQuery).length() > 0);
		// The first argument puts the actual message into the failure report.
		assertTrue(testo(op, R.id.messageQuery), testo(op, R.id.messageQuery).endsWith("Comando: CHKOPE - DB: RIBALTA - Operatore non valido: XYZ9"));
		EditText campo = op.findViewById(R.id.loginautistaCode);
		// A rejected code stays in the field and is shown in the accent colour. The login button
		// is gone, so the only way on is reset.
		assertEquals("XYZ9", campo.getText().toString());
		assertEquals(op.getResources().getColor(R.color.colorAccent), campo.getCurrentTextColor());
		assertEquals(View.GONE, op.findViewById(R.id.loginButton).getVisibility());
		assertNull(shadowOf(op).getNextStartedActivity());

		// the operator type counts too: a driver is not a porter
		premi(op, R.id.resetButton);
		// Reset empties the field, so the second code is typed into a blank field.
		assertEquals("", campo.getText().toString());
		digita(op, R.id.loginautistaCode, "AUT01", EditorInfo.IME_ACTION_DONE);
		Supporto.attendi("risposta CHKOPE", () -> testo(op, R.id.messageQuery).length() > 0);
		// AUT01 is rejected with the type F in the message, because the entry login checks for a
		// porter.
		assertTrue(testo(op, R.id.messageQuery).endsWith("Operatore non valido per il tipo F: AUT01"));
		assertNull(shadowOf(op).getNextStartedActivity());
	}

	@Test
	public void serviziDaChkopemagNelloSpinnerPoiLetturaColliColServizioScelto() {
		// chkopemag on and chkwsinsbrd off: confirming the code sends CHKOPEMAG and fills the
		// service spinner instead of opening the next screen.
		impostazioni().chkopemag = true;
		impostazioni().chkwsinsbrd = false;
		OperatorActivity op = apri(OperatorActivity.class, versoAssegnazione());

		digita(op, R.id.loginautistaCode, "aut01", EditorInfo.IME_ACTION_DONE);

		Spinner servizi = op.findViewById(R.id.Servizio_spinner);
		// The adapter is set only when the reply has been handled, so the test waits for it.
		Supporto.attendi("lista servizi", () -> servizi.getAdapter() != null);
		assertTrue(op.findViewById(R.id.servizioContainer).isShown());
		assertEquals(2, servizi.getAdapter().getCount());
		assertEquals("CONSEGNE CITTA", servizi.getAdapter().getItem(0).toString());
		assertEquals("CONSEGNE PROVINCIA", servizi.getAdapter().getItem(1).toString());
		assertEquals("RIBALTA|CHKOPEMAG|" + Utils.getDeviceId(op) + "|AUT01", ultima());

		// Index 1 picks CONSEGNE PROVINCIA; the opemagid extra checked below carries the chosen
		// service's id.
		servizi.setSelection(1);
		Supporto.attendi("scelta", () -> true);
		premi(op, R.id.loginButton);

		Intent lettura = avviata(op, LetturaColliActivity.class);
		assertEquals("12", lettura.getStringExtra("opemagid"));
		assertEquals("AUT01", lettura.getStringExtra("autistacode"));
		assertEquals(Utils.getTodayDate().replace("/", ""), lettura.getStringExtra("dataodierna"));
		// The operation code 0040 of the assegnazione button reaches the reading screen through
		// the login.
		assertEquals("0040", lettura.getStringExtra("codiceoperazione"));
	}

	@Test
	public void codiceVuotoRifiutatoSenzaChiamareIlServer() {
		impostazioni().chkopemag = true;
		OperatorActivity op = apri(OperatorActivity.class, versoAssegnazione());
		// The request count is taken now so the last check can prove that no request was sent.
		int richieste = standIns.requests().size();

		// with chkopemag the login button goes straight to the login, without the checks
		premi(op, R.id.loginButton);

		// An empty code is rejected on the device: message, accent colour and reset button, with
		// no screen started.
		assertTrue(testo(op, R.id.messageQuery).endsWith("Inserire il codice operatore"));
		assertEquals(op.getResources().getColor(R.color.colorAccent),
				((EditText) op.findViewById(R.id.loginautistaCode)).getCurrentTextColor());
		assertTrue(op.findViewById(R.id.resetButton).isShown());
		assertNull(shadowOf(op).getNextStartedActivity());
		assertEquals(richieste, standIns.requests().size());
	}

	/** OperatorActivity.onLogin: the first rule that matches the operation and the flags wins. */
	@Test
	public void instradamentoSecondoCodiceOperazioneEFlag() {
		// With chkope off the login starts the next screen at once, so login() can read it without
		// waiting.
		impostazioni().chkope = false;

		// entrata, with radio frequency and WD: the entry menu; without WD: free reading
		assertEquals(EntrataActivity.class, login(dalMenu(R.id.btnEntrata), "FAC01"));
		// Flags set here stay in force for the following logins, so the order of these lines
		// chooses the rule each login meets.
		impostazioni().chkwdmode = false;
		assertEquals(LetturaColliActivity.class, login(dalMenu(R.id.btnEntrata), "FAC01"));
		assertEquals(LetturaColliActivity.class, login(dalMenu(R.id.btnInventario), "FAC01"));
		// gestione documentale goes to the vehicle screen whatever the flags
		impostazioni().chkradiofreq = false;
		// With radio frequency also off, gestione documentale still opens the vehicle screen.
		assertEquals(AutomezzoActivity.class, login(dalMenu(R.id.btnGestioneDoc), "FAC01"));
		// Both flags are restored before the uscita and assegnazione cases, which expect WD on.
		impostazioni().chkradiofreq = true;
		impostazioni().chkwdmode = true;

		// uscita in WD: the exit menu, and the login screen closes
		OperatorActivity op = apri(OperatorActivity.class, dalMenu(R.id.btnUscita));
		digita(op, R.id.loginautistaCode, "FAC01");
		premi(op, R.id.loginButton);
		avviata(op, UscitaActivity.class);
		// Besides starting the exit menu, the login screen finishes itself.
		assertTrue(op.isFinishing());

		// assegnazione with chkwsinsbrd and WD: INSBRD, sent again with SI when the driver has none
		op = apri(OperatorActivity.class, versoAssegnazione());
		digita(op, R.id.loginautistaCode, "AUT01");
		premi(op, R.id.loginButton);
		// Even with chkope off, the WSINSBRD request is sent here, so the start is awaited.
		Intent crea = attendiAvvio(op, CreaBorderoActivity.class);
		String oggi = Utils.getTodayDate().replace("/", "");
		List<String> r = standIns.requests();
		// The last two requests are the same WSINSBRD for AUT01 and today's date, first with NO
		// and then repeated with SI.
		assertEquals("RIBALTA|WSINSBRD|" + Utils.getDeviceId(op) + "|AUT01|NO|" + oggi, r.get(r.size() - 2));
		assertEquals("RIBALTA|WSINSBRD|" + Utils.getDeviceId(op) + "|AUT01|SI|" + oggi, r.get(r.size() - 1));
		// The bordereau list built from the reply holds exactly one entry.
		ArrayList<InsBRD> brd = crea.getParcelableArrayListExtra("elencobrdcode");
		assertEquals(1, brd.size());
		assertEquals("AUT01", crea.getStringExtra("autistacode"));
		// without WD the same operation reads the packages instead
		impostazioni().chkwdmode = false;
		assertEquals(LetturaColliActivity.class, login(versoAssegnazione(), "AUT01"));
		impostazioni().chkwdmode = true;

		// spunta scarico from the entry menu: the code is a bordereau, its packages are loaded
		EntrataActivity entrata = apri(EntrataActivity.class, versoEntrata());
		premi(entrata, R.id.entrata_brd_btn);
		// The intent the entry menu started is opened, so the login screen gets the Spunta scarico
		// extras.
		op = apri(OperatorActivity.class, avviata(entrata, OperatorActivity.class));
		// For Spunta scarico the field is labelled as a bordereau code instead of an operator
		// code.
		assertEquals(op.getString(R.string.codice_bordereau), testo(op, R.id.label_autistaCode));
		digita(op, R.id.loginautistaCode, "brd501");
		premi(op, R.id.loginButton);
		Intent spunta = attendiAvvio(op, BordereauSpuntaColliActivity.class);
		assertEquals("BRD501", spunta.getStringExtra("brdcode"));
		// The code is upper-cased to BRD501 and sent in ELENCOSPECOLLI with the operation code
		// 0020 last.
		assertEquals("RIBALTA|ELENCOSPECOLLI|" + Utils.getDeviceId(op) + "|BRD501|0|0|0020", ultima());
		// an unknown bordereau: the server's message, and the field marked
		digita(op, R.id.loginautistaCode, "BRD999");
		premi(op, R.id.loginButton);
		// op is reassigned earlier in the method, so the lambda needs this copy, which is never
		// reassigned.
		OperatorActivity o = op;
		Supporto.attendi("risposta SPE", () -> testo(o, R.id.messageQuery).length() > 0);
		assertTrue(testo(op, R.id.messageQuery).endsWith("Bordereau inesistente: BRD999"));
		assertNull(shadowOf(op).getNextStartedActivity());
	}

	@Test
	public void uscitaControllaOperatoreEPassaNomeECodiceInterno() {
		// a blank socket timeout in the settings falls back to 30000 ms
		impostazioni().timeoutsock = "";
		OperatorActivity op = apri(OperatorActivity.class, dalMenu(R.id.btnUscita));
		digita(op, R.id.loginautistaCode, "FAC01");
		premi(op, R.id.loginButton);

		// Reached only after the CHKOPE reply; the extras carry the operator's name and internal
		// code from that reply, not the code typed.
		Intent uscita = attendiAvvio(op, UscitaActivity.class);
		assertEquals("PAOLO VERDI", uscita.getStringExtra("operatorcode"));
		assertEquals("2001", uscita.getStringExtra("intoperatorcode"));
		assertTrue(op.isFinishing());
	}

	/** Main menu → Uscita → exit menu → Assegnazione consegne → hub (none asked) → OperatorActivity. */
	private static Intent versoAssegnazione() {
		// Assegnazione consegne asks for no hub, so avanti goes on with an empty field. Uscita
		// linea, by contrast, refuses an empty one.
		UscitaDateHubActivity udh = apri(UscitaDateHubActivity.class, versoDateHub(R.id.assegna_consegne_btn));
		premi(udh, R.id.avantiButton);
		return avviata(udh, OperatorActivity.class);
	}

	/** Logs in with the code (chkope off: no server call) and gives the class of the screen opened. */
	private static Class<?> login(Intent intent, String codice) {
		OperatorActivity op = apri(OperatorActivity.class, intent);
		digita(op, R.id.loginautistaCode, codice);
		premi(op, R.id.loginButton);
		// The start is read at once, so this helper is meant for chkope off, where the next screen
		// starts during the click.
		Intent i = shadowOf(op).getNextStartedActivity();
		try {
			// The started class name is turned back into a Class so callers can compare it with
			// assertEquals; a name that does not load fails the test.
			return Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static String testo(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String ultima() {
		// The most recent request; an empty list throws instead of returning null.
		List<String> r = standIns.requests();
		return r.get(r.size() - 1);
	}
}
