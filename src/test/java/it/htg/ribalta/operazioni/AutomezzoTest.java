/*
 * Drives the vehicle document screen end to end under Robolectric. The StandIns servers start once
 * for the whole class, and Supporto.azzera runs before each test. The Schermi helpers open
 * activities, type into fields, press buttons and add photos. The first test goes through the
 * operator login and checks the request it sends. It then checks that the photos end up under
 * files/image with no copy left in the cache, and that both screens close. The other tests skip
 * the typed login and check when the photo button is enabled, and that Avanti works without photos
 * when chkfoto is off.
 */
package it.htg.ribalta.operazioni;

import static it.htg.ribalta.operazioni.Schermi.apri;
import static it.htg.ribalta.operazioni.Schermi.attendiAvvio;
import static it.htg.ribalta.operazioni.Schermi.dalMenu;
import static it.htg.ribalta.operazioni.Schermi.digita;
import static it.htg.ribalta.operazioni.Schermi.fotocamera;
import static it.htg.ribalta.operazioni.Schermi.impostazioni;
import static it.htg.ribalta.operazioni.Schermi.loginSenzaControllo;
import static it.htg.ribalta.operazioni.Schermi.premi;
import static it.htg.ribalta.operazioni.Schermi.scatta;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import it.htg.ribalta.R;
import it.htg.ribalta.StandIns;
import it.htg.ribalta.Supporto;
import it.htg.ribalta.activity.AutomezzoActivity;
import it.htg.ribalta.activity.OperatorActivity;

/** Gestione documentale (AutomezzoActivity): the vehicle code and its photos, left in files/image for the upload. */
@RunWith(RobolectricTestRunner.class)
public class AutomezzoTest {

	/**
	 * Shared by every test in the class: created in avvia and stopped in ferma.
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
	public void gestioneDocumentaleDalMenuFotoSpostateInFilesImage() {
		// The camera set-up comes before the screens open so that scatta below can add a photo.
		fotocamera();
		OperatorActivity op = apri(OperatorActivity.class, dalMenu(R.id.btnGestioneDoc));
		digita(op, R.id.loginautistaCode, "FAC01");
		premi(op, R.id.loginButton);
		Intent intent = attendiAvvio(op, AutomezzoActivity.class);
		assertTrue(standIns.requests().get(standIns.requests().size() - 1).endsWith("|FAC01|F"));
		AutomezzoActivity aut = apri(AutomezzoActivity.class, intent);
		assertEquals("Gestione documentale - Automezzo", testo(aut, R.id.titoloperazione));
		assertEquals("FAC01", testo(aut, R.id.code_operatore));

		// Confirming the vehicle code is not enough on its own: Avanti stays disabled while the
		// photo list is empty.
		digita(aut, R.id.automezzo, "AB123CD", EditorInfo.IME_ACTION_DONE);
		assertFalse(aut.findViewById(R.id.buttonAvantiAutomezzo).isEnabled());
		scatta(aut, 400, 300);
		assertEquals(1, ((ListView) aut.findViewById(R.id.photoList)).getAdapter().getCount());
		// Avanti is pressed only after the list holds one photo, so exactly one file is expected
		// under files/image.
		premi(aut, R.id.buttonAvantiAutomezzo);

		String[] foto = new File(aut.getFilesDir(), "image").list();
		assertEquals(1, foto.length);
		// The name joins 0070, the operator, the vehicle and seventeen digits, separated by
		// underscores, e.g. 0070_FAC01_AB123CD_ followed by the digits and .jpg.
		assertTrue(foto[0], foto[0].matches("0070_FAC01_AB123CD_\\d{17}\\.jpg"));
		assertTrue(new File(aut.getFilesDir(), "image/" + foto[0]).length() > 0);
		// No .jpg may remain in the cache directory, so the photo was moved out of it rather than
		// copied.
		assertArrayEquals(new String[0], aut.getCacheDir().list((d, n) -> n.endsWith(".jpg")));
		assertEquals(Activity.RESULT_OK, shadowOf(aut).getResultCode());
		assertTrue(aut.isFinishing());
		// the login screen closes too
		shadowOf(op).receiveResult(intent, Activity.RESULT_OK, shadowOf(aut).getResultIntent());
		assertTrue(op.isFinishing());
	}

	@Test
	public void codiceAutomezzoCorrettoPrimaDellaFoto() {
		// Reaches the screen as operator FAC01 through loginSenzaControllo, instead of typing and
		// pressing login as the first test does.
		AutomezzoActivity aut = apri(AutomezzoActivity.class,
				loginSenzaControllo(dalMenu(R.id.btnGestioneDoc), "FAC01", AutomezzoActivity.class));
		assertFalse(aut.findViewById(R.id.photoScanButton).isEnabled());

		// Typing alone, without an editor action, enables the photo button, and clearing the text
		// disables it again.
		digita(aut, R.id.automezzo, "XX9");
		assertTrue(aut.findViewById(R.id.photoScanButton).isEnabled());
		digita(aut, R.id.automezzo, "");
		assertFalse(aut.findViewById(R.id.photoScanButton).isEnabled());
		digita(aut, R.id.automezzo, "AB123CD", EditorInfo.IME_ACTION_DONE);
		assertTrue(aut.findViewById(R.id.photoScanButton).isEnabled());
	}

	@Test
	public void senzaChkfotoSiInviaSubitoSenzaFoto() {
		// chkfoto is turned off before the screen opens: the photo button is then not shown, and
		// Avanti finishes the screen with no photo taken.
		impostazioni().chkfoto = false;
		AutomezzoActivity aut = apri(AutomezzoActivity.class,
				loginSenzaControllo(dalMenu(R.id.btnGestioneDoc), "FAC01", AutomezzoActivity.class));
		assertFalse(aut.findViewById(R.id.photoScanButton).isShown());

		premi(aut, R.id.buttonAvantiAutomezzo);

		assertEquals(Activity.RESULT_OK, shadowOf(aut).getResultCode());
		// Passes both when files/image was never created and when it exists but is empty.
		assertFalse(new File(aut.getFilesDir(), "image").exists() && new File(aut.getFilesDir(), "image").list().length > 0);
	}

	private static String testo(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
