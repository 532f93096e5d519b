/*
 * Checks the settings screen as the user reaches it from the main menu, and what it leaves in
 * SettingsManager. Each test opens SettingsActivity through apriDalMenu, which selects the options
 * item on RibaltActivity and builds the screen from the Intent that was started. The tests then
 * edit fields, press Save and close the dialog that follows with chiudiMessaggio. Afterwards they
 * read the stored values back through SettingsManager.getData, not from the screen's views. The
 * last test turns menuenab off and rebuilds the main menu to see the item disappear.
 */
package it.htg.ribalta.avvio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import it.htg.ribalta.R;
import it.htg.ribalta.Supporto;
import it.htg.ribalta.activity.RibaltActivity;
import it.htg.ribalta.activity.SettingsActivity;
import it.htg.ribalta.manager.SettingsManager;
import it.htg.ribalta.model.SettingsData;
import it.htg.ribalta.utils.Utils;

/** Settings (SettingsActivity), opened from the menu item of the main menu. */
@RunWith(RobolectricTestRunner.class)
public class ImpostazioniTest {

	/**
	 * Runs before every test, so each one starts from the same configuration. The rejected save in
	 * the second test relies on this: it expects the values that were there before the edit,
	 * cdpalm "01" and cliente "HTG".
	 */
	@Before
	public void azzera() {
		Supporto.azzera();
	}

	@Test
	public void mostraLaConfigurazioneESalvaQuellaModificata() {
		SettingsActivity impostazioni = apriDalMenu();
		// The device id is compared with Utils.getDeviceId rather than a fixed text, because it
		// depends on the environment the test runs in.
		assertEquals(Utils.getDeviceId(impostazioni), testo(impostazioni, R.id.settingsImeiValue));
		assertEquals("RIBALTA", testo(impostazioni, R.id.settingsDb));
		assertEquals("HTG", testo(impostazioni, R.id.settingsCliente));
		assertEquals("http://127.0.0.1:8089", testo(impostazioni, R.id.settingsWS));
		assertEquals("2121", testo(impostazioni, R.id.settingsFtpport));
		assertEquals("http://127.0.0.1:8089/log", testo(impostazioni, R.id.settingsUrllog));
		// settingsChkcert starts checked, and the click below toggles it, which is why the saved
		// chkcert is expected to be false.
		assertTrue(((CheckBox) impostazioni.findViewById(R.id.settingsChkcert)).isChecked());

		((EditText) impostazioni.findViewById(R.id.settingsCdpalm)).setText("07");
		((EditText) impostazioni.findViewById(R.id.settingsCMDChkopemag)).setText("CHKOPEMAG2");
		impostazioni.findViewById(R.id.settingsChkcert).performClick();
		// Save shows a dialog with settings_save_ok. chiudiMessaggio checks that text, presses OK
		// and expects the screen to finish.
		impostazioni.findViewById(R.id.settingsButton).performClick();
		chiudiMessaggio(impostazioni, R.string.settings_save_ok);

		// Supporto.azzera runs again before the values are read, and the read goes through
		// SettingsManager.getInstance(...).getData().
		Supporto.azzera();
		SettingsData salvati = SettingsManager.getInstance(RuntimeEnvironment.getApplication()).getData();
		assertEquals("07", salvati.cdpalm);
		assertEquals("CHKOPEMAG2", salvati.cmdchkopemag);
		assertFalse(salvati.chkcert);
		// Fields that were not edited are saved with the values they showed, such as cliente "HTG"
		// and ftpport 2121 (read back as an int).
		assertEquals("HTG", salvati.cliente);
		assertEquals(2121, salvati.ftpport);
	}

	@Test
	public void campoObbligatorioVuoto_rifiutatoConIlSuoMessaggio() {
		SettingsActivity impostazioni = apriDalMenu();
		((EditText) impostazioni.findViewById(R.id.settingsCliente)).setText("");
		// Emptying the required cliente field disables Save straight away.
		assertFalse(impostazioni.findViewById(R.id.settingsButton).isEnabled());
		// editing another field enables Save again; the save itself checks every required field
		((EditText) impostazioni.findViewById(R.id.settingsCdpalm)).setText("08");
		// Editing another field enables Save again even though cliente is still empty, so the
		// empty-field check happens only when Save is pressed.
		assertTrue(impostazioni.findViewById(R.id.settingsButton).isEnabled());
		impostazioni.findViewById(R.id.settingsButton).performClick();
		// The rejection also comes as a dialog whose neutral button finishes the screen, just as a
		// successful save does.
		chiudiMessaggio(impostazioni, R.string.settings_error_fields_empty);

		Supporto.azzera();
		SettingsData salvati = SettingsManager.getInstance(RuntimeEnvironment.getApplication()).getData();
		// cdpalm is still "01" and not the "08" that was typed, so the rejected save wrote no
		// field at all.
		assertEquals("01", salvati.cdpalm);
		assertEquals("HTG", salvati.cliente);
	}

	@Test
	public void vocePresenteSoloConMenuenab() {
		RibaltActivity menu = Robolectric.buildActivity(RibaltActivity.class).setup().get();
		// With the default settings the item is shown.
		assertTrue(voce(menu).isVisible());

		SettingsManager settings = SettingsManager.getInstance(RuntimeEnvironment.getApplication());
		SettingsData d = settings.getData();
		d.menuenab = false;
		// The settings are saved before a new RibaltActivity is built, because voce asks the
		// activity to fill a fresh menu, and the visibility is read from that call.
		settings.saveSettings(d);
		menu = Robolectric.buildActivity(RibaltActivity.class).setup().get();
		assertFalse(voce(menu).isVisible());
	}

	/**
	 * Opens the settings screen by the real route. It builds the main menu, checks that the item
	 * is visible, selects it and takes the Intent that Robolectric recorded from startActivity. It
	 * then builds SettingsActivity with that same Intent, so any extras the menu puts on it reach
	 * the screen.
	 */
	private static SettingsActivity apriDalMenu() {
		RibaltActivity menu = Robolectric.buildActivity(RibaltActivity.class).setup().get();
		MenuItem voce = voce(menu);
		assertTrue(voce.isVisible());
		// onOptionsItemSelected must return true, meaning the activity handled the item itself.
		assertTrue(menu.onOptionsItemSelected(voce));
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
	}

	/** The settings item of the options menu, as the framework builds the menu. */
	private static MenuItem voce(RibaltActivity menu) {
		// RoboMenu takes the place of the framework menu. onCreateOptionsMenu fills it, so
		// findItem returns the item together with the visibility the activity gave it.
		RoboMenu opzioni = new RoboMenu(menu);
		menu.onCreateOptionsMenu(opzioni);
		return opzioni.findItem(R.id.settingsApp);
	}

	/** The save dialog shows the message; its OK closes the screen. */
	private static void chiudiMessaggio(SettingsActivity impostazioni, int messaggio) {
		// getLatestAlertDialog returns the dialog shown most recently, which here is the one Save
		// opened.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(impostazioni.getString(messaggio), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// Idling the main looper runs the work posted by the click before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(impostazioni.isFinishing());
	}

	/**
	 * This also works for EditText fields, since EditText extends TextView.
	 */
	private static String testo(SettingsActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
