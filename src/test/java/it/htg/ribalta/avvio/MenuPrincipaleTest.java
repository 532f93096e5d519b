/*
 * Checks the main menu, RibaltActivity, with the settings from res/raw/htgrb: which screen each
 * button starts and with which extras, how chkwdmode and chkgestdoc change that, and the two
 * services the menu starts. StandIns runs once for the whole class, and every test resets the
 * shared state and turns the network on first. Navigation is read from the Intents that
 * Robolectric records, and each target activity or service is then built by the test from that
 * Intent. The service test prepares a file and a package row, runs both services by hand, and
 * polls with Supporto.attendi until their background work shows up in StandIns or in the database.
 */
package it.htg.ribalta.avvio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;

import it.htg.ribalta.R;
import it.htg.ribalta.StandIns;
import it.htg.ribalta.Supporto;
import it.htg.ribalta.activity.CertificazioneActivity;
import it.htg.ribalta.activity.OperatorActivity;
import it.htg.ribalta.activity.RibaltActivity;
import it.htg.ribalta.activity.UscitaActivity;
import it.htg.ribalta.db.HtgRbDbHelper;
import it.htg.ribalta.manager.PackagesManager;
import it.htg.ribalta.manager.SettingsManager;
import it.htg.ribalta.model.SettingsData;
import it.htg.ribalta.service.BordereauService;
import it.htg.ribalta.service.RibaltaService;
import it.htg.ribalta.utils.Utils;

/**
 * Main menu (RibaltActivity), begun behind the licence with the settings of res/raw/htgrb: its
 * entries and the two services it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuPrincipaleTest {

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
		// Every test here runs with the network as Supporto.inRete sets it. The services and the
		// operator screens depend on it.
		Supporto.inRete();
	}

	@Test
	public void ogniVoceApreLaSuaSchermata() {
		RibaltActivity menu = Robolectric.buildActivity(RibaltActivity.class).setup().get();

		// The entry button must carry codice_operazione_entrata_linea as its operation code.
		apre(menu, R.id.btnEntrata, OperatorActivity.class, R.string.titolo_operazione_entrata, R.string.codice_operazione_entrata_linea);
		// chkwdmode on: exit goes through the operator login
		apre(menu, R.id.btnUscita, OperatorActivity.class, R.string.titolo_operazione_uscita, 0);
		apre(menu, R.id.btnInventario, OperatorActivity.class, R.string.titolo_operazione_inventario, R.string.codice_operazione_inventario);
		apre(menu, R.id.btnGestioneDoc, OperatorActivity.class, R.string.titolo_operazione_gestione_doc, R.string.codice_operazione_radio_frequenza);
		apre(menu, R.id.btnCertificazione, CertificazioneActivity.class, R.string.titolo_operazione_certificazione, 0);
	}

	@Test
	public void senzaWdModeUscitaDirettaESenzaGestioneDocNienteVoce() {
		SettingsManager settings = SettingsManager.getInstance(RuntimeEnvironment.getApplication());
		SettingsData d = settings.getData();
		// Both flags are saved before the menu is built, since the menu takes its layout from the
		// settings when it is created.
		d.chkwdmode = false;
		d.chkgestdoc = false;
		settings.saveSettings(d);
		RibaltActivity menu = Robolectric.buildActivity(RibaltActivity.class).setup().get();

		// With chkgestdoc off, the document button is GONE, not merely disabled.
		assertEquals(View.GONE, menu.findViewById(R.id.btnGestioneDoc).getVisibility());
		// With chkwdmode off, exit goes straight to UscitaActivity without the operator login.
		apre(menu, R.id.btnUscita, UscitaActivity.class, R.string.titolo_operazione_uscita, 0);
	}

	@Test
	public void serviziDelMenu_invioFileEBackupDeiColli() throws Exception {
		File files = Utils.getFilesFolder(RuntimeEnvironment.getApplication(), "files");
		File lettura = new File(files, "PLM_20251201120000.TXT");
		// The file content is compared byte for byte once it reaches the FTP side.
		Files.writeString(lettura.toPath(), "C900301;2025-12-01\n");
		// a package read that the server has not confirmed yet
		PackagesManager.getInstance(RuntimeEnvironment.getApplication()).savePackages("C900301", "1", "9003",
				Utils.getDeviceId(RuntimeEnvironment.getApplication()), "1", "C900301", "false", "01122025", "10.0", "0", "FAC01", "false", "false");

		// Building the menu only records that RibaltaService was started and BordereauService was
		// bound; the test then runs both itself.
		RibaltActivity menu = Robolectric.buildActivity(RibaltActivity.class).setup().get();

		// RibaltaService, started by the menu: its round sends the waiting files to the FTP stand-in
		Intent avviato = shadowOf(menu.getApplication()).getNextStartedService();
		assertEquals(RibaltaService.class.getName(), avviato.getComponent().getClassName());
		// startCommand(0, 1) delivers the recorded Intent with no flags and start id 1, which
		// starts the service's upload round.
		ServiceController<RibaltaService> upload = Robolectric.buildService(RibaltaService.class, avviato).create().startCommand(0, 1);
		File ricevuto = new File(standIns.ftpRoot(), "dati/" + lettura.getName());
		// Waits until the file is under dati/ on the FTP root and gone from the local folder, so
		// the upload moves the file rather than copying it.
		Supporto.attendi("file inviato", () -> ricevuto.exists() && !lettura.exists());
		assertEquals("C900301;2025-12-01\n", Files.readString(ricevuto.toPath()));

		// BordereauService, bound by the menu: its tick resends the package and the reply confirms it
		assertEquals(1, shadowOf(menu.getApplication()).getBoundServiceConnections().size());
		ServiceController<BordereauService> backup = Robolectric.buildService(BordereauService.class, new Intent(menu, BordereauService.class)).create().bind();
		// Polls the packages row of C900301 until conferma_l64 reads "true", which happens once
		// the server reply to the resend is handled.
		Supporto.attendi("collo confermato", () -> "true".equals(confermaL64("C900301")));
		// The list of requests is the failure message, so a mismatch shows what was actually sent.
		// The prefix holds the program, the command, the device id and the package.
		assertTrue(standIns.requests().toString(), standIns.requests().stream().anyMatch(r ->
				r.startsWith("RIBALTA|CONFERMACARICOCOLLO|" + Utils.getDeviceId(menu) + "|C900301|")));
		// their timers stop with the services
		upload.destroy();
		backup.unbind().destroy();
	}

	/** Clicks the entry; the screen started gets the title and code extras and shows the title. */
	private static void apre(RibaltActivity menu, int voce, Class<? extends Activity> schermata, int titolo, int codice) {
		// Clicks a menu button and checks the next started Intent: its class, the titoloperazione
		// extra and the codiceoperazione extra. It then builds that screen and checks that the
		// texts returned by Avvii.testi include the title. For example, btnUscita with chkwdmode
		// on gives OperatorActivity, the uscita title and no code.
		menu.findViewById(voce).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(schermata.getName(), intent.getComponent().getClassName());
		assertEquals(menu.getString(titolo), intent.getStringExtra("titoloperazione"));
		// A code of 0 maps to null, so the extra must be missing and not just empty.
		assertEquals(codice == 0 ? null : menu.getString(codice), intent.getStringExtra("codiceoperazione"));
		Activity aperta = Robolectric.buildActivity(schermata, intent).setup().get();
		// The failure message lists the screen's class and its texts.
		assertTrue(schermata.getSimpleName() + " " + Avvii.testi(aperta), Avvii.testi(aperta).contains(menu.getString(titolo)));
	}

	/**
	 * Reads conferma_l64 for one package straight from the packages table through HtgRbDbHelper.
	 * It returns null when there is no row, and try-with-resources closes the cursor on every
	 * path.
	 */
	private static String confermaL64(String collo) {
		try (Cursor c = HtgRbDbHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("select conferma_l64 from packages where idcollo=?", new String[] {collo})) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}
}
