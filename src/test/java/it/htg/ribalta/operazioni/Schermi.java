/*
 * The helpers reach each screen from the real main menu and hand back the intent the last screen
 * started, which the test then opens with apri. Interaction helpers assert that a view is visible
 * and enabled before pressing it, and that a field is enabled before typing into it. They also
 * remove each started intent from Robolectric's queue, so a test sees only what its last step
 * started. Settings are one shared SettingsData instance, changed in place: a change made before a
 * screen is opened, or around a login as in loginSenzaControllo, is what that screen sees.
 */
package it.htg.ribalta.operazioni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import it.htg.ribalta.R;
import it.htg.ribalta.Supporto;
import it.htg.ribalta.activity.AutomezzoActivity;
import it.htg.ribalta.activity.EntrataActivity;
import it.htg.ribalta.activity.OperatorActivity;
import it.htg.ribalta.activity.RibaltActivity;
import it.htg.ribalta.activity.UscitaActivity;
import it.htg.ribalta.activity.UscitaDateHubActivity;
import it.htg.ribalta.manager.SettingsManager;
import it.htg.ribalta.model.SettingsData;

/**
 * How the operation tests drive the screens: the main menu opened behind the licence (settings of
 * the first run, from htgrb), a screen started with the intent its caller started, a view pressed
 * only when the user could press it, a code typed and confirmed with the keyboard action,
 * a photo taken by the phone's camera app.
 */
final class Schermi {

	/**
	 * Only static helpers; no instances.
	 */
	private Schermi() {
	}

	/** The settings of the first run (htgrb); the test may change them before it opens a screen. */
	static SettingsData impostazioni() {
		// The same data object is returned each time, so callers change its fields directly.
		return SettingsManager.getInstance(RuntimeEnvironment.getApplication()).getData();
	}

	static RibaltActivity menu() {
		// The settings are read first so that the first-run settings exist before the main menu is
		// built.
		impostazioni();
		return Robolectric.buildActivity(RibaltActivity.class).setup().get();
	}

	/** The screen the activity started last, checked to be of that class. */
	static Intent avviata(Activity da, Class<? extends Activity> classe) {
		// getNextStartedActivity removes the intent it returns; a second call would not see it.
		Intent i = shadowOf(da).getNextStartedActivity();
		assertNotNull("nessuna schermata avviata da " + da.getClass().getSimpleName(), i);
		assertEquals(classe.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Waits until the activity starts a screen (the replies of the stand-ins come in on the main looper). */
	static Intent attendiAvvio(Activity da, Class<? extends Activity> classe) {
		Intent[] i = new Intent[1];
		// The one-element array lets the lambda keep the intent it polled, since the poll itself
		// removes it from the queue.
		Supporto.attendi("avvio di " + classe.getSimpleName(), () -> (i[0] = shadowOf(da).getNextStartedActivity()) != null);
		assertEquals(classe.getName(), i[0].getComponent().getClassName());
		return i[0];
	}

	static <T extends Activity> T apri(Class<T> classe, Intent intent) {
		// setup() takes the activity to resumed and visible, so views are laid out and isShown
		// answers as on a device.
		return Robolectric.buildActivity(classe, intent).setup().get();
	}

	/** Presses the view as a user can: only when it is shown and enabled. */
	static void premi(Activity a, int id) {
		View v = a.findViewById(id);
		// isShown also checks the parent views, so a button inside a hidden container counts as
		// not visible.
		assertTrue("non visibile: " + a.getResources().getResourceEntryName(id), v.isShown());
		assertTrue("non abilitato: " + a.getResources().getResourceEntryName(id), v.isEnabled());
		v.performClick();
		Supporto.attendi("click", () -> true);
	}

	/** Types the text in the field (focused) and sends the keyboard action. */
	static void digita(Activity a, int id, String testo, int azione) {
		EditText e = a.findViewById(id);
		assertTrue("campo non abilitato: " + a.getResources().getResourceEntryName(id), e.isEnabled());
		// The field is focused before the text is set, as when a user types into it.
		e.requestFocus();
		e.setText(testo);
		// IME_ACTION_UNSPECIFIED means "no action", which is how the three-argument form only
		// fills the field.
		if (azione != EditorInfo.IME_ACTION_UNSPECIFIED) e.onEditorAction(azione);
		Supporto.attendi("digita", () -> true);
	}

	static void digita(Activity a, int id, String testo) {
		digita(a, id, testo, EditorInfo.IME_ACTION_UNSPECIFIED);
	}

	// ---- the ways the program reaches the screens

	/** The intent the main menu's button starts. */
	static Intent dalMenu(int bottone) {
		RibaltActivity menu = menu();
		premi(menu, bottone);
		// The intent is returned without checking its class, so callers see whichever screen the
		// menu chose.
		return shadowOf(menu).getNextStartedActivity();
	}

	/** Logs in on OperatorActivity with chkope off for the moment (no server call) and gives the next screen. */
	static Intent loginSenzaControllo(Intent operatore, String codice, Class<? extends Activity> prossima) {
		// chkope is saved, turned off for this login only, and restored before the started screen
		// is checked.
		boolean chkope = impostazioni().chkope;
		impostazioni().chkope = false;
		OperatorActivity op = apri(OperatorActivity.class, operatore);
		digita(op, R.id.loginautistaCode, codice);
		premi(op, R.id.loginButton);
		impostazioni().chkope = chkope;
		return avviata(op, prossima);
	}

	/** Main menu → Entrata → login → the entry menu's intent. */
	static Intent versoEntrata() {
		return loginSenzaControllo(dalMenu(R.id.btnEntrata), "FAC01", EntrataActivity.class);
	}

	/** Main menu → Uscita (in WD mode through the operator's login) → the exit menu's intent. */
	static Intent versoUscita() {
		Intent i = dalMenu(R.id.btnUscita);
		// With WD mode the menu leads to the login; otherwise it goes straight to the exit menu.
		if (i.getComponent().getClassName().equals(OperatorActivity.class.getName())) {
			i = loginSenzaControllo(i, "FAC01", UscitaActivity.class);
		}
		return i;
	}

	/** Exit menu → Assegnazione consegne or Uscita linea → the hub screen's intent. */
	static Intent versoDateHub(int bottone) {
		// Reaches the exit menu with the current flags, then presses the given button to reach the
		// hub screen.
		UscitaActivity uscita = apri(UscitaActivity.class, versoUscita());
		premi(uscita, bottone);
		return avviata(uscita, UscitaDateHubActivity.class);
	}

	/** Main menu → Gestione documentale → login → the vehicle screen, with a vehicle code typed. */
	static AutomezzoActivity automezzo() {
		AutomezzoActivity aut = apri(AutomezzoActivity.class,
				loginSenzaControllo(dalMenu(R.id.btnGestioneDoc), "FAC01", AutomezzoActivity.class));
		// No keyboard action is sent, so the vehicle code is only filled in.
		digita(aut, R.id.automezzo, "AB123CD");
		return aut;
	}

	// ---- the phone's camera

	/**
	 * A camera app on the phone: an activity answering ACTION_IMAGE_CAPTURE, and the camera
	 * permission granted.
	 */
	static void fotocamera() {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName camera = new ComponentName("it.esempio.fotocamera", "it.esempio.fotocamera.Scatta");
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.addActivityIfNotPresent(camera);
		IntentFilter filtro = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		filtro.addCategory(Intent.CATEGORY_DEFAULT);
		// CATEGORY_DEFAULT is required for an implicit startActivity to resolve to this activity.
		pm.addIntentFilterForActivity(camera, filtro);
		// The camera permission is granted so the app can start the capture without asking for it.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
	}

	/**
	 * Presses the photo button; the camera app writes a w x h JPEG where the intent's EXTRA_OUTPUT
	 * points and answers RESULT_OK. Gives the file written.
	 */
	static File scatta(Activity a, int larghezza, int altezza) {
		premi(a, R.id.photoScanButton);
		ShadowActivity.IntentForResult chiesto = shadowOf(a).getNextStartedActivityForResult();
		assertNotNull("fotocamera non avviata", chiesto);
		// startActivityForResult is recorded in the plain started list too; draining it here keeps
		// a later avviata from seeing the camera intent.
		shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, chiesto.intent.getAction());
		Uri uscita = chiesto.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap foto = Bitmap.createBitmap(larghezza, altezza, Bitmap.Config.ARGB_8888);
		foto.eraseColor(Color.BLUE);
		// the file behind the app's FileProvider Uri: file_paths.xml maps photo_cache/ to getCacheDir()
		// (Robolectric cannot close a descriptor the content resolver opens under Java 17)
		assertEquals(a.getString(R.string.str_package_provider), uscita.getAuthority());
		assertEquals("photo_cache", uscita.getPathSegments().get(0));
		File file = new File(a.getCacheDir(), uscita.getLastPathSegment());
		// The app must have created the target file before it started the capture; the helper only
		// overwrites it.
		assertTrue("la foto attesa non esiste: " + file, file.exists());
		try (OutputStream out = new FileOutputStream(file)) {
			// The JPEG is written at quality 90 at the given width and height, filled with blue.
			assertTrue(foto.compress(Bitmap.CompressFormat.JPEG, 90, out));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		// RESULT_OK is delivered with null data, because the photo goes to EXTRA_OUTPUT rather
		// than into the result intent.
		shadowOf(a).receiveResult(chiesto.intent, Activity.RESULT_OK, null);
		Supporto.attendi("foto", () -> true);
		return file;
	}
}
