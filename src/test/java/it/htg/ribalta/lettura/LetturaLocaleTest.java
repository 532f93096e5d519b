/*
 * Drives LetturaColliActivity with chkwdmode off, where each accepted read is stored in the
 * packages table and appended as a fixed-width record to a single PLM_ file. prima resets the
 * state, turns WS mode off and starts StandIns. Each test then changes the settings before
 * inventario or ritiroFattori saves them and logs operator FAC01 in. The tests check screen
 * counters, table rows and record columns, and after Send they check the files that StandIns holds
 * in its dati and foto folders. Photos, duplicate reads through AnomaliaActivity and unrecognised
 * codes are covered along the same path.
 */
package it.htg.ribalta.lettura;

import static it.htg.ribalta.lettura.Lettura.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import it.htg.ribalta.R;
import it.htg.ribalta.StandIns;
import it.htg.ribalta.Supporto;
import it.htg.ribalta.activity.AnomaliaActivity;
import it.htg.ribalta.activity.LetturaColliActivity;
import it.htg.ribalta.activity.OperatorActivity;
import it.htg.ribalta.model.SettingsData;
import it.htg.ribalta.utils.Utils;

/**
 * Package reading outside WS mode (chkwdmode off): reads kept in the packages table and written to
 * the PLM_ file, which Send uploads to the FTP stand-in with the photos.
 */
@RunWith(RobolectricTestRunner.class)
public class LetturaLocaleTest {

	private StandIns standIns;
	/**
	 * The settings from impostazioni(). Tests change them before inventario or ritiroFattori saves
	 * them; later changes do not reach the screen.
	 */
	private SettingsData impostazioni;

	@Before
	public void prima() {
		impostazioni = impostazioni();
		// Set before any save, so every test in the class runs outside WS mode, since inventario
		// and ritiroFattori save this object.
		impostazioni.chkwdmode = false;
		// One StandIns for each test; dopo stops it, because JUnit runs @After even when the test
		// fails.
		standIns = StandIns.start();
	}

	@After
	public void dopo() {
		standIns.stop();
	}

	private ActivityController<LetturaColliActivity> inventario() {
		// The save must come before the login, because both the login and the reading screen are
		// built from the saved settings.
		salva(impostazioni);
		return lettura(login(operatore(R.string.codice_operazione_inventario, R.string.titolo_operazione_inventario), "FAC01"));
	}

	/** A typed and a scanned read, listed, stored, written as records; Send uploads and closes. */
	@Test
	public void inventarioLettoScrittoEInviato() throws Exception {
		ActivityController<LetturaColliActivity> c = inventario();
		LetturaColliActivity a = c.get();
		assertEquals("Lettura colli - Inventario", testo(a, R.id.titoloperazione));
		// Only a read enables Send; with no reads, premi would fail on its enabled check.
		assertFalse("Invio prima di una lettura", a.findViewById(R.id.sendButton).isEnabled());

		digita(a, R.id.leggiCollo, "C900101", EditorInfo.IME_ACTION_DONE);
		// The second read takes the scanner path, so both input routes are shown to end in the
		// same table and the same file.
		scansiona(c, "C900201");

		assertEquals("Totale colli letti: 2", testo(a, R.id.numeroColliLettiBrd));
		// The field is emptied after each accepted read, ready for the next code.
		assertEquals("", testo(a, R.id.leggiCollo));
		// Sorted by idcollo so the assert does not depend on storage order. Both rows carry the
		// same tipo_lettura and operator, with barcode_letto true.
		assertEquals(List.of("C900101|0030|FAC01|true", "C900201|0030|FAC01|true"),
				righe("SELECT idcollo, tipo_lettura, operatorcode, barcode_letto FROM packages ORDER BY idcollo"));
		List<String> plm = filePlm();
		assertEquals(2, plm.size());
		for (int i = 0; i < 2; i++) {
			String r = plm.get(i);
			// Every record is 243 characters long, so the column offsets used below hold on each
			// line.
			assertEquals(243, r.length());
			assertEquals("101    000000030 1", r.substring(0, 18));
			// Characters 32 to 39 hold a counter padded to eight digits, following read order:
			// 00000001 on the first record and 00000002 on the second.
			assertEquals(String.format("%08d", i + 1), r.substring(32, 40));
			assertEquals("FAC01          1   ", r.substring(40, 59));
			// The package code is in the 32 characters from 71 to 102, padded with spaces, hence
			// the trim.
			assertEquals(i == 0 ? "C900101" : "C900201", r.substring(71, 103).trim());
		}

		premi(a, R.id.sendButton);
		// Waiting for isFinishing also waits for the upload, because in this test the screen
		// closes only after sending.
		Supporto.attendi("schermo chiuso dopo l'invio", a::isFinishing);
		List<File> dati = ricevuti(standIns.ftpRoot(), "dati");
		assertEquals(1, dati.size());
		// The uploaded name is PLM_, then 17 digits, then .TXT.
		assertTrue(dati.get(0).getName().matches("PLM_\\d{17}\\.TXT"));
		// The lines match those read from the local file before Send, so the upload copies the
		// content unchanged.
		assertEquals(plm, Files.readAllLines(dati.get(0).toPath()));
	}

	/** The FTP folder of the reads missing: Send keeps the PLM_ file, leaves none in the login folder, and does not try again every 3 s. */
	@Test
	public void cartellaFtpMancanteFileTenuto() throws Exception {
		// ftpremotent names the remote folder for the reads; this value names one the FTP root
		// lacks.
		impostazioni.ftpremotent = "assente";
		LetturaColliActivity a = inventario().get();
		digita(a, R.id.leggiCollo, "C900101", EditorInfo.IME_ACTION_DONE);
		premi(a, R.id.sendButton);
		// Today's log file in the logs folder. The test reads it to learn when sending has ended
		// and whether a retry ran.
		File log = new File(Utils.getFilesFolder(ctx(), "logs"), Utils.getTodayDateLog() + ".LOG");
		// The wait is on the log rather than on the screen, because the send's end is marked by
		// this line.
		Supporto.attendi("invio finito", () -> leggi(log).contains("flushAndSendAsync completato"));
		// Five more seconds is longer than one 3 s retry period, so a retry would have logged its
		// line by then.
		long fine = System.currentTimeMillis() + 5000;
		Supporto.attendi("altri 5 s", () -> System.currentTimeMillis() > fine);
		// The PLM_ file is still there, holding its one record.
		assertEquals(1, filePlm().size());
		// No file named PLM_ at the top level of the FTP root.
		assertEquals(0, standIns.ftpRoot().list((d, n) -> n.startsWith("PLM_")).length);
		// The log never shows "retry user files", so no retry ran.
		assertFalse(leggi(log).contains("retry user files"));
	}

	/** A package read twice: the popup's OK opens the anomaly form, whose anomaly goes into the record. */
	@Test
	public void doppiaLetturaApreAnomalia() throws Exception {
		// chkfoto off, so the reads involve no photo.
		impostazioni.chkfoto = false;
		ActivityController<LetturaColliActivity> c = inventario();
		LetturaColliActivity a = c.get();
		digita(a, R.id.leggiCollo, "C900101", EditorInfo.IME_ACTION_DONE);
		digita(a, R.id.leggiCollo, "C900201", EditorInfo.IME_ACTION_DONE);
		// The third read repeats the first code. It is not counted; a popup reports the repeat
		// instead.
		digita(a, R.id.leggiCollo, "C900101", EditorInfo.IME_ACTION_DONE);

		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(popup.isShowing());
		// For this popup, the shadow's view is the message TextView, and its text names the
		// repeated code.
		assertEquals("Il collo C900101 è già stato letto", ((TextView) shadowOf(popup).getView()).getText().toString());
		popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Supporto.attendi("OK del popup", () -> !popup.isShowing());
		// The popup's OK started AnomaliaActivity for a result, which perRisultato finds by its
		// class name.
		ShadowActivity.IntentForResult modulo = perRisultato(a, AnomaliaActivity.class.getName());

		// The form is built from the intent it was started with, because Robolectric records
		// started activities without creating them.
		AnomaliaActivity an = Robolectric.buildActivity(AnomaliaActivity.class, modulo.intent).setup().get();
		assertEquals("Anomalia: Inventario", testo(an, R.id.titoloperazione));
		((Spinner) an.findViewById(R.id.anomaliaSpinner)).setSelection(2);
		Supporto.attendi("anomalia scelta", () -> true);
		digita(an, R.id.colidentici, "3", EditorInfo.IME_ACTION_DONE);
		premi(an, R.id.buttonAvantiAnomalia);
		// Avanti finishes the form once its result is set.
		assertTrue(an.isFinishing());
		// Hands the form's result code and intent back to the reading screen, as onActivityResult
		// would receive them.
		Supporto.risultato(c.get(), modulo.intent, shadowOf(an).getResultCode(), shadowOf(an).getResultIntent());

		// Still 2: the repeated read adds no package.
		assertEquals("Totale colli letti: 2", testo(a, R.id.numeroColliLettiBrd));
		List<String> plm = filePlm();
		// Two records, not three, so the anomaly was written into the first record.
		assertEquals(2, plm.size());
		assertEquals("C900101", plm.get(0).substring(71, 103).trim());
		// Characters 115 to 117 hold the anomaly code: 002 on the record read twice, spaces on the
		// other one.
		assertEquals("002", plm.get(0).substring(115, 118));
		assertEquals("   ", plm.get(1).substring(115, 118));
	}

	/** Ritiro fattori with the phone's camera app, from CertificazioneActivity's "ritiro fattori" button. */
	private ActivityController<LetturaColliActivity> ritiroFattori() {
		salva(impostazioni);
		// Registers an app for ACTION_IMAGE_CAPTURE, so the capture intent resolves instead of
		// finding no camera.
		shadowOf(ctx().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), fotocamera());
		// The camera permission is granted up front, so no permission request comes between the
		// read and the capture request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// The extras use their literal keys; titoloperazionemaster supplies the master operation
		// that appears in the title line checked below.
		Intent op = new Intent(ctx(), OperatorActivity.class)
				.putExtra("titoloperazione", s(R.string.titolo_operazione_rittiro_fattori))
				.putExtra("codiceoperazione", s(R.string.codice_operazione_rettiro_fattori))
				.putExtra("titoloperazionemaster", s(R.string.titolo_operazione_certificazione));
		return lettura(login(op, "FAC01"));
	}

	/** Ritiro fattori takes a photo after each read; Send uploads the reads and the photo. */
	@Test
	public void ritiroFattoriConFoto() throws Exception {
		ActivityController<LetturaColliActivity> c = ritiroFattori();
		LetturaColliActivity a = c.get();
		assertEquals("Ritiro fattori", a.getTitle().toString());
		assertEquals("Lettura colli - Certificazione", testo(a, R.id.titoloperazione));

		digita(a, R.id.leggiCollo, "C900101", EditorInfo.IME_ACTION_DONE);
		ShadowActivity.IntentForResult camera = perRisultato(a, MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT is where the screen expects the photo. Only its last path segment is used,
		// because the file lives in the cache folder.
		Uri uscita = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File foto = new File(ctx().getCacheDir(), uscita.getLastPathSegment());
		// The name begins with 0100_ and the package code; the rest of the name is not checked
		// here.
		assertTrue(foto.getName().startsWith("0100_C900101_"));
		// the camera app writes the picture to EXTRA_OUTPUT
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", foto);
		// The size is kept to compare with the uploaded copy.
		long byteFoto = foto.length();
		// No result data, because with EXTRA_OUTPUT the picture is already in place.
		Supporto.risultato(c.get(), camera.intent, Activity.RESULT_OK, null);
		// One capture gives one entry in the photo list.
		assertEquals(1, ((ListView) a.findViewById(R.id.photoList)).getAdapter().getCount());

		premi(a, R.id.sendButton);
		Supporto.attendi("schermo chiuso dopo l'invio", a::isFinishing);
		List<File> fotoRicevute = ricevuti(standIns.ftpRoot(), "foto");
		assertEquals(1, fotoRicevute.size());
		// The uploaded photo keeps its prefix, followed by 17 digits and .jpg.
		assertTrue(fotoRicevute.get(0).getName().matches("0100_C900101_\\d{17}\\.jpg"));
		// The same byte count as the file written, so the photo reaches the foto folder unchanged.
		assertEquals(byteFoto, fotoRicevute.get(0).length());
		List<File> dati = ricevuti(standIns.ftpRoot(), "dati");
		assertEquals(1, dati.size());
		assertEquals("C900101", Files.readAllLines(dati.get(0).toPath()).get(0).substring(71, 103).trim());
	}

	/** A photo deleted from the list leaves the packages read as they are. */
	@Test
	public void fotoEliminataNonTogliUnaLettura() throws Exception {
		ActivityController<LetturaColliActivity> c = ritiroFattori();
		LetturaColliActivity a = c.get();
		digita(a, R.id.leggiCollo, "C900101", EditorInfo.IME_ACTION_DONE);
		// The capture is answered without writing any picture, and the list still gains its entry.
		Supporto.risultato(c.get(), perRisultato(a, MediaStore.ACTION_IMAGE_CAPTURE).intent, Activity.RESULT_OK, null);
		ListView foto = a.findViewById(R.id.photoList);
		assertEquals(1, foto.getAdapter().getCount());
		// The long-click is called on the listener directly for the first row; it asks for
		// confirmation.
		foto.getOnItemLongClickListener().onItemLongClick(foto, null, 0, 0);
		// OK on that confirmation deletes the photo.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Supporto.attendi("foto eliminata", () -> foto.getAdapter().getCount() == 0);

		digita(a, R.id.leggiCollo, "C900201", EditorInfo.IME_ACTION_DONE);
		assertEquals("Totale colli letti: 2", testo(a, R.id.numeroColliLettiBrd));
		// The second record's counter reads 00000002, so deleting the photo took no read away.
		assertEquals("00000002", filePlm().get(1).substring(32, 40));
	}

	/** Unrecognised reads (CHKSPE) are counted; the counter opens the list, which closes or clears. */
	@Test
	public void colliNonRiconosciuti() throws Exception {
		// chkesistcollo on: each code is checked with CHKSPE before it is accepted.
		impostazioni.chkesistcollo = true;
		ActivityController<LetturaColliActivity> c = inventario();
		LetturaColliActivity a = c.get();
		digita(a, R.id.leggiCollo, "X0001", EditorInfo.IME_ACTION_DONE);
		// The counter is shown only after the reply about the first unknown code.
		Supporto.attendi("CHKSPE X0001", () -> visibile(a, R.id.numeroErrori));
		digita(a, R.id.leggiCollo, "X0002", EditorInfo.IME_ACTION_DONE);
		// Waits for the text to end in 2, meaning the reply about X0002 has been counted.
		Supporto.attendi("CHKSPE X0002", () -> testo(a, R.id.numeroErrori).endsWith("2"));
		assertEquals("Colli non riconosciuti: 2", testo(a, R.id.numeroErrori));

		premi(a, R.id.numeroErrori);
		// Pressing the counter shows a BottomSheetDialog, which is the latest dialog.
		BottomSheetDialog foglio = (BottomSheetDialog) ShadowDialog.getLatestDialog();
		assertTrue(foglio.isShowing());
		ListView lista = foglio.findViewById(R.id.listErrori);
		assertEquals(2, lista.getAdapter().getCount());
		// Items are in read order, so the first unknown code comes first.
		assertEquals("X0001", lista.getAdapter().getItem(0));
		foglio.findViewById(R.id.btnClose).performClick();
		assertFalse(foglio.isShowing());
		// Close only hides the sheet; the list is kept, so the counter stays visible.
		assertTrue(visibile(a, R.id.numeroErrori));

		premi(a, R.id.numeroErrori);
		BottomSheetDialog foglio2 = (BottomSheetDialog) ShadowDialog.getLatestDialog();
		// Clear empties the list and hides both the sheet and the counter.
		foglio2.findViewById(R.id.btnClear).performClick();
		assertFalse(foglio2.isShowing());
		assertFalse(visibile(a, R.id.numeroErrori));
	}

	/**
	 * Reads the whole log and wraps an IOException, such as a missing log file, in an unchecked
	 * exception, so the method fits inside a lambda without a throws clause.
	 */
	private static String leggi(File f) {
		try {
			return Files.readString(f.toPath());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A package name and an activity name are enough for the shadow package manager to resolve the
	 * capture intent.
	 */
	private static ResolveInfo fotocamera() {
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "com.android.camera";
		ri.activityInfo.name = "com.android.camera.Camera";
		return ri;
	}
}
