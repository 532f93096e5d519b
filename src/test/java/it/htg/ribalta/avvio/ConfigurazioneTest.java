/*
 * Checks the configuration download that SplashActivity runs after the licence. With the servers
 * running, it must request @PLM.CFG.E02 for the device, store the values in the settings table and
 * open the main menu. When both server addresses point at a closed port, it must show the network
 * error and close without opening the menu. Each test accepts the disclaimer in advance, waits for
 * the PIN popup, then calls goToLogin itself.
 */
package it.htg.ribalta.avvio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import it.htg.ribalta.R;
import it.htg.ribalta.StandIns;
import it.htg.ribalta.Supporto;
import it.htg.ribalta.activity.RibaltActivity;
import it.htg.ribalta.activity.SplashActivity;
import it.htg.ribalta.manager.SettingsManager;
import it.htg.ribalta.model.SettingsData;
import it.htg.ribalta.utils.Utils;

/**
 * Configuration download (SplashActivity's CFG step), begun behind the licence: the PIN popup is
 * up and the test takes the step the app takes once the licence and the device registration passed.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigurazioneTest {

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
		Supporto.azzera();
		// Called after azzera, so the preferences and permissions land in this test's new
		// application.
		Avvii.giaAccettato();
		Supporto.inRete();
	}

	@Test
	public void configurazioneScaricataSalvataEMenuAperto() {
		// what the phone holds differs from the configuration the stand-in gives for it
		SettingsManager settings = SettingsManager.getInstance(RuntimeEnvironment.getApplication());
		// These are the settings azzera loaded; they are saved before the splash starts, so the
		// download has stored values to overwrite.
		SettingsData vecchi = settings.getData();
		vecchi.cdpalm = "99";
		vecchi.titoloapp = "VECCHIO";
		vecchi.chkcert = false;
		// a timeout typed in the settings that is not a number: the download takes the default one
		vecchi.timeoutsock = "30s";
		settings.saveSettings(vecchi);

		SplashActivity splash = Avvii.avviaSplash().get();
		// Waiting for the PIN popup means the device checks have run before goToLogin is called.
		Avvii.popupPin();
		Avvii.dopoLaLicenza(splash);

		// isFinishing turns true once the splash has started the menu and closed itself.
		Supporto.attendi("menu aperto", splash::isFinishing);
		// avviate consumes the started intents; exactly one, the main menu, must be among them.
		assertEquals(Collections.singletonList(RibaltActivity.class.getName()), Avvii.avviate(splash));
		// The request list is the failure message, so a failure shows what the servers did
		// receive.
		assertTrue(standIns.requests().toString(), standIns.requests().contains(
				"HTG|@PLM.CFG.E02|" + Utils.getDeviceId(splash) + "|RIBALTA"));

		// saved in the settings table: a fresh manager reads the downloaded values
		Supporto.azzera();
		SettingsData letti = SettingsManager.getInstance(RuntimeEnvironment.getApplication()).getData();
		assertEquals("01", letti.cdpalm);
		assertEquals("Ribalta", letti.titoloapp);
		assertTrue(letti.chkcert);
		assertEquals("HTG", letti.cliente);
		// The non-numeric "30s" is not kept; the stored value is "30000".
		assertEquals("30000", letti.timeoutsock);
		assertEquals("http://127.0.0.1:8089/log", letti.urllog);
	}

	@Test
	public void serverIrraggiungibile_erroreDiRete() {
		SettingsManager settings = SettingsManager.getInstance(RuntimeEnvironment.getApplication());
		SettingsData d = settings.getData();
		// Both the main and the second address are changed, so neither of them can answer the
		// download.
		d.ws = "http://127.0.0.1:9";
		d.ws2 = "http://127.0.0.1:9";
		settings.saveSettings(d);

		SplashActivity splash = Avvii.avviaSplash().get();
		Avvii.popupPin();
		Avvii.dopoLaLicenza(splash);

		// getMessage returns a CharSequence, so it goes through String.valueOf before the
		// comparison. The wait lasts until the latest dialog carries the network error text.
		Supporto.attendi("errore di rete", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& splash.getString(R.string.login_network_error).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// idle runs what the click posted before the checks that follow.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
		// Besides closing, the splash must not have started the main menu.
		assertFalse(Avvii.avviate(splash).contains(RibaltActivity.class.getName()));
	}
}
