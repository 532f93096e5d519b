/*
 * Walks the launcher, SplashActivity, from the disclaimer through the runtime permissions and the
 * network check to the PIN popup. StandIns refuses every licence request, so no test ever gets as
 * far as RibaltActivity. The Avvii helpers start the splash, mark the disclaimer as already
 * accepted (giaAccettato) and wrap the PIN dialog's views in PopupPin. The results of child
 * screens go back by hand through receiveResult or Supporto.risultato, and server replies are
 * awaited with Supporto.attendi. Requests are pipe-separated strings recorded by StandIns and
 * checked by prefix. The last test covers the three points where the start stops, and expects no
 * request to have been sent.
 */
package it.htg.ribalta.avvio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import it.htg.ribalta.R;
import it.htg.ribalta.StandIns;
import it.htg.ribalta.Supporto;
import it.htg.ribalta.activity.DisclaimerActivity;
import it.htg.ribalta.activity.RibaltActivity;
import it.htg.ribalta.activity.SplashActivity;

/**
 * Start (SplashActivity, the launcher): disclaimer, permissions, device checks and the PIN popup,
 * whose licence check the stand-in always refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	/**
	 * One StandIns is shared by the whole class. Its request list grows across tests, which is why
	 * the checks search it rather than counting it from zero.
	 */
	private static StandIns standIns;

	@BeforeClass
	public static void avviaStandIns() {
		standIns = StandIns.start();
	}

	@AfterClass
	public static void fermaStandIns() {
		standIns.stop();
	}

	@Before
	public void azzera() {
		// The network is not turned on here. Each test calls Supporto.inRete itself, because the
		// last test needs it off.
		Supporto.azzera();
	}

	@Test
	public void primoAvvio_disclaimerPermessiEPinRifiutato() {
		Supporto.inRete();
		SplashActivity splash = Avvii.avviaSplash().get();

		// the disclaimer comes first; accepting it continues
		ShadowActivity.IntentForResult disclaimer = shadowOf(splash).getNextStartedActivityForResult();
		assertEquals(DisclaimerActivity.class.getName(), disclaimer.intent.getComponent().getClassName());
		DisclaimerActivity d = Robolectric.buildActivity(DisclaimerActivity.class, disclaimer.intent).setup().get();
		d.findViewById(R.id.disclaimerButton).performClick();
		// Accepting finishes the disclaimer. Its result code and Intent are then handed to the
		// splash, since Robolectric does not deliver them by itself.
		assertTrue(d.isFinishing());
		shadowOf(splash).receiveResult(disclaimer.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());

		// phone and camera permissions asked together; the answer goes on to the device checks
		ShadowActivity.PermissionsRequest richiesta = shadowOf(splash).getLastRequestedPermission();
		// The request code 200 is used again when the answer is given below.
		assertEquals(200, richiesta.requestCode);
		assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA),
				Arrays.asList(richiesta.requestedPermissions));
		// The permissions are granted in the shadow before the callback, so any later check of
		// them by the splash finds them granted.
		shadowOf(splash.getApplication()).grantPermissions(richiesta.requestedPermissions);
		splash.onRequestPermissionsResult(200, richiesta.requestedPermissions,
				new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

		// the PIN popup: Confirm only while both fields hold something
		Avvii.PopupPin popup = Avvii.popupPin();
		// Confirm stays disabled until both PIN and name hold something. A name made only of
		// spaces disables it again, so the name is trimmed before the check.
		assertFalse(popup.conferma.isEnabled());
		popup.pin.setText("abc-123");
		assertFalse(popup.conferma.isEnabled());
		popup.nome.setText("banco 1");
		assertTrue(popup.conferma.isEnabled());
		popup.nome.setText("  ");
		assertFalse(popup.conferma.isEnabled());
		popup.nome.setText("banco 1");
		popup.conferma.performClick();

		// the licence stand-in refuses: the popup shows its message, nothing goes further
		Supporto.attendi("rifiuto nel popup", () -> popup.messaggio.getText().length() > 0);
		// The typed "abc-123" comes back as ABC123 in the message, and "banco 1" is sent as BANCO
		// 1. The PIN is therefore upper-cased and the hyphen dropped before sending.
		assertTrue(popup.messaggio.getText().toString(), popup.messaggio.getText().toString().contains("PIN ABC123 non valido"));
		// After the refusal, Confirm is hidden, Back is shown and the dialog stays open.
		assertEquals(View.GONE, popup.conferma.getVisibility());
		assertEquals(View.VISIBLE, popup.indietro.getVisibility());
		assertTrue(popup.dialog.isShowing());
		assertTrue(standIns.requests().toString(), standIns.requests().stream().anyMatch(r ->
				r.startsWith("HTG|@PLM.PIN.E01|ABC123|") && r.contains("|BANCO 1|")));
		assertFalse(Avvii.avviate(splash).contains(RibaltActivity.class.getName()));
		// The refused PIN is not stored: the mysharedpin key in PrefPin stays empty.
		assertEquals("", splash.getSharedPreferences("PrefPin", Activity.MODE_PRIVATE).getString("mysharedpin", ""));

		// Back empties the PIN and takes the popup back to input
		popup.indietro.performClick();
		// Back clears only the PIN and brings Confirm back for a new try.
		assertEquals("", popup.pin.getText().toString());
		assertEquals(View.VISIBLE, popup.conferma.getVisibility());
	}

	@Test
	public void demoRifiutatoAnchEsso() {
		// giaAccettato skips the disclaimer, so the popup follows the permissions directly.
		Avvii.giaAccettato();
		Supporto.inRete();
		SplashActivity splash = Avvii.avviaSplash().get();
		Avvii.PopupPin popup = Avvii.popupPin();
		assertEquals(View.VISIBLE, popup.demo.getVisibility());
		popup.demo.performClick();

		Supporto.attendi("rifiuto del demo", () -> popup.messaggio.getText().length() > 0);
		// Demo sends DEMO both as the PIN and as the device name.
		assertTrue(popup.messaggio.getText().toString(), popup.messaggio.getText().toString().contains("PIN DEMO non valido"));
		assertTrue(popup.dialog.isShowing());
		assertTrue(standIns.requests().toString(), standIns.requests().stream().anyMatch(r ->
				r.startsWith("HTG|@PLM.PIN.E01|DEMO|") && r.contains("|DEMO|")));
		assertFalse(Avvii.avviate(splash).contains(RibaltActivity.class.getName()));
	}

	/** The PIN can also come from the camera, from the clipboard (an external scanner) or from the QR link. */
	@Test
	public void pinDaLinkQrFotocameraEAppunti() {
		Avvii.giaAccettato();
		Supporto.inRete();
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://ribalta.example/attiva?pin=qr-77"));
		SplashActivity splash = Avvii.avviaSplash(link).get();
		Avvii.PopupPin popup = Avvii.popupPin();

		// QR link: the PIN is filled in, the device name is still asked for
		assertEquals("qr77", popup.pin.getText().toString());
		assertEquals(splash.getString(R.string.str_nome_dispositivo), Avvii.ultimoToast());
		popup.nome.setText("banco 2");
		// IME_ACTION_DONE on the name field sends the PIN just as Confirm does.
		popup.nome.onEditorAction(EditorInfo.IME_ACTION_DONE);
		Supporto.attendi("PIN del link inviato", () -> inviato("QR77"));

		// camera button: ZXing's screen answers with the code read
		popup.indietro.performClick();
		popup.fotocamera.performClick();
		ShadowActivity.IntentForResult camera = shadowOf(splash).getNextStartedActivityForResult();
		// The camera uses ZXing's IntentIntegrator request code. The reply's SCAN_RESULT extra
		// "cam-55" fills the field already as CAM55.
		assertEquals(IntentIntegrator.REQUEST_CODE, camera.requestCode);
		Supporto.risultato(splash, camera.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "cam-55"));
		assertEquals("CAM55", popup.pin.getText().toString());
		Supporto.attendi("PIN della fotocamera inviato", () -> inviato("CAM55"));

		// clipboard: a text without a PIN is refused in the popup, a QR link is taken
		popup.indietro.performClick();
		ClipboardManager appunti = splash.getSystemService(ClipboardManager.class);
		appunti.setPrimaryClip(ClipData.newPlainText("", "---"));
		// The clipboard change reaches the popup through work posted to the main looper, so the
		// looper is idled before the message is checked.
		shadowOf(Looper.getMainLooper()).idle();
		// A text with no PIN in it, such as "---", shows str_qr_code_invalid in the popup and
		// sends nothing.
		assertEquals(splash.getString(R.string.str_qr_code_invalid), popup.messaggio.getText().toString());
		appunti.setPrimaryClip(ClipData.newPlainText("", "https://ribalta.example/attiva?pin=clip9"));
		shadowOf(Looper.getMainLooper()).idle();
		Supporto.attendi("PIN degli appunti inviato", () -> inviato("CLIP9"));
		// None of the three PINs reaches RibaltActivity, since every one is refused.
		assertFalse(Avvii.avviate(splash).contains(RibaltActivity.class.getName()));
	}

	/** A phone whose licence was saved on an earlier start: the saved PIN is sent again at once and refused. */
	@Test
	public void pinSalvatoRifiutato_popupConIlMessaggio() {
		Avvii.giaAccettato();
		Supporto.inRete();
		// commit writes the keys at once, before the splash starts and reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences("PrefPin", Activity.MODE_PRIVATE).edit()
				.putString("mysharedpin", "OLD42").putString("mysharedcfgpin", "7").putString("mysharednamedispo", "BANCO 3").commit();
		SplashActivity splash = Avvii.avviaSplash().get();

		// The saved PIN is sent with no input in the popup. The request carries the saved cfgpin 7
		// and the name BANCO 3 as adjacent fields.
		Supporto.attendi("PIN salvato inviato", () -> inviato("OLD42"));
		assertTrue(standIns.requests().toString(), standIns.requests().stream().anyMatch(r ->
				r.startsWith("HTG|@PLM.PIN.E01|OLD42|") && r.contains("|7|BANCO 3|")));
		// The popup appears only after the refusal arrives. The wait checks for a dialog that
		// holds messageQuery, not just for any dialog.
		Supporto.attendi("popup con il rifiuto", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.messageQuery) != null);
		Avvii.PopupPin popup = new Avvii.PopupPin(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(popup.messaggio.getText().toString(), popup.messaggio.getText().toString().contains("PIN OLD42 non valido"));
		// The refusal message also reports the licence count, here 0 of 0.
		assertTrue(popup.messaggio.getText().toString(), popup.messaggio.getText().toString().contains("Licenze: 0 su 0"));
		// The name field is filled in with the saved name, ready for a new PIN.
		assertEquals("BANCO 3", popup.nome.getText().toString());
		assertEquals(View.GONE, popup.conferma.getVisibility());
		assertFalse(Avvii.avviate(splash).contains(RibaltActivity.class.getName()));
	}

	/** Where the start stops: disclaimer refused, permission denied, no network. */
	@Test
	public void disclaimerRifiutatoPermessoNegatoSenzaRete() {
		// Counted before the three starts; the final check compares against this number, so none
		// of them may send a request.
		int richiestePrima = standIns.requests().size();
		SplashActivity splash = Avvii.avviaSplash().get();
		ShadowActivity.IntentForResult disclaimer = shadowOf(splash).getNextStartedActivityForResult();
		DisclaimerActivity d = Robolectric.buildActivity(DisclaimerActivity.class, disclaimer.intent).setup().get();
		// Refusing the disclaimer finishes the splash once its result is delivered.
		d.findViewById(R.id.disclaimerCancelButton).performClick();
		shadowOf(splash).receiveResult(disclaimer.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertTrue(splash.isFinishing());

		Avvii.giaAccettato();
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
		splash = Avvii.avviaSplash().get();
		ShadowActivity.PermissionsRequest richiesta = shadowOf(splash).getLastRequestedPermission();
		// Only CAMERA is requested this time, after it was denied in the shadow.
		assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(richiesta.requestedPermissions));
		splash.onRequestPermissionsResult(200, richiesta.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
		AlertDialog errore = ShadowAlertDialog.getLatestAlertDialog();
		// A denied permission gives the error_phone_permission dialog, and its positive button
		// finishes the splash.
		assertEquals(splash.getString(R.string.error_phone_permission), shadowOf(errore).getMessage().toString());
		errore.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());

		// Robolectric's network has no Internet capability until Supporto.inRete()
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		splash = Avvii.avviaSplash().get();
		errore = ShadowAlertDialog.getLatestAlertDialog();
		// With CAMERA granted but Supporto.inRete never called, the splash shows
		// login_network_error. The PIN field is absent, and the negative button finishes the
		// screen.
		assertEquals(splash.getString(R.string.login_network_error), shadowOf(errore).getMessage().toString());
		assertNull(errore.findViewById(R.id.itemEdtActivatePin));
		errore.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
		assertEquals(richiestePrima, standIns.requests().size());
	}

	/**
	 * Matches the PIN field followed by its separator, so a request for "QR77" does not satisfy
	 * inviato("QR7").
	 */
	private static boolean inviato(String pin) {
		return standIns.requests().stream().anyMatch(r -> r.startsWith("HTG|@PLM.PIN.E01|" + pin + "|"));
	}
}
