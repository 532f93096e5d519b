/*
 * Checks that a code read through ZXing's camera screen reaches the screen that asked for it. On
 * the operator screen the code is checked with the servers and opens EntrataActivity; in the PIN
 * popup it becomes the PIN. Both tests press the trigger key, find the SCAN activity started for a
 * result, answer it through Supporto.risultato, and wait on the main looper for the effect. The
 * servers run once for the class, and each test resets the singletons and puts the phone online.
 */
package it.htg.ribalta.avvio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import it.htg.ribalta.R;
import it.htg.ribalta.StandIns;
import it.htg.ribalta.Supporto;
import it.htg.ribalta.activity.EntrataActivity;
import it.htg.ribalta.activity.OperatorActivity;
import it.htg.ribalta.activity.RibaltActivity;
import it.htg.ribalta.activity.SplashActivity;
import it.htg.ribalta.utils.Utils;

/**
 * Barcode input: on Robolectric's phone the scanner is ZXing's camera screen. The trigger key opens
 * it; its activity result (request code 49374) reaches the screen's onBarcodeScanned once it has resumed.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeTest {

	private static StandIns standIns;

	@BeforeClass
	public static void avviaStandIns() {
		// Started once for the class, so requests.log builds up over both tests and the assertions
		// use contains.
		standIns = StandIns.start();
	}

	@AfterClass
	public static void fermaStandIns() {
		standIns.stop();
	}

	@Before
	public void azzera() {
		Supporto.azzera();
		// Online, so NetworkManager sends the operator and PIN checks instead of treating the
		// phone as offline.
		Supporto.inRete();
	}

	@Test
	public void codiceLettoArrivaAllaSchermataAperta() {
		RibaltActivity menu = Robolectric.buildActivity(RibaltActivity.class).setup().get();
		menu.findViewById(R.id.btnEntrata).performClick();
		// The intent started by the menu button is used to build the operator screen, so its
		// extras reach it.
		OperatorActivity operatore = Robolectric.buildActivity(OperatorActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();

		grilletto(operatore);
		leggi(operatore, "FAC01");

		Intent[] entrata = new Intent[1];
		// The intent is captured in a one-element array because a lambda cannot assign a local
		// variable. Every poll takes one started intent, so intents for other screens are passed
		// over until EntrataActivity's appears.
		Supporto.attendi("EntrataActivity aperta", () -> (entrata[0] = shadowOf(operatore).getNextStartedActivity()) != null
				&& entrata[0].getComponent().getClassName().equals(EntrataActivity.class.getName()));
		assertEquals("FAC01", entrata[0].getStringExtra("OperatorCode"));
		// The logged line has to match exactly, including the device id that Utils.getDeviceId
		// gives for this phone.
		assertTrue(standIns.requests().contains("RIBALTA|CHKOPE|" + Utils.getDeviceId(operatore) + "|FAC01|F"));
	}

	@Test
	public void codiceLettoNelPopupPinDiventaIlPin() {
		Avvii.giaAccettato();
		SplashActivity splash = Avvii.avviaSplash().get();
		Avvii.PopupPin popup = Avvii.popupPin();
		popup.nome.setText("banco 4");
		// The PIN field has focus when the trigger is pressed; the read code is expected to land
		// in it.
		popup.pin.requestFocus();

		// the popup handles the trigger keys itself
		popup.dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 520));
		popup.dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 520));
		// The camera screen was started from the splash, so it is the splash that receives the
		// result.
		leggi(splash, "pin-88");

		// "pin-88" arrives as "PIN88": the popup puts the code in upper case and drops the dash
		// before filling the field.
		assertEquals("PIN88", popup.pin.getText().toString());
		// The filled PIN is then sent; the servers refuse it, and the refusal appears in the
		// popup's message.
		Supporto.attendi("PIN letto inviato e rifiutato", () -> popup.messaggio.getText().toString().contains("PIN PIN88 non valido"));
	}

	/** The hardware trigger, pressed and released on the screen. */
	private static void grilletto(Activity schermata) {
		schermata.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 520));
		schermata.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 520));
	}

	/** ZXing's camera screen, started by the trigger, answers with the code read (the screen paused meanwhile). */
	private static void leggi(Activity schermata, String codice) {
		// Takes the pending start-for-result. If nothing was started for a result, camera is null
		// and the next line throws.
		ShadowActivity.IntentForResult camera = shadowOf(schermata).getNextStartedActivityForResult();
		assertEquals(IntentIntegrator.REQUEST_CODE, camera.requestCode);
		assertEquals("com.google.zxing.client.android.SCAN", camera.intent.getAction());
		// SCAN_RESULT is the extra that IntentIntegrator.parseActivityResult reads the contents
		// from.
		Supporto.risultato(schermata, camera.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", codice));
	}
}
