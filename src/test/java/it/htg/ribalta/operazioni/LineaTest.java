package it.htg.ribalta.operazioni;

import static it.htg.ribalta.operazioni.Schermi.apri;
import static it.htg.ribalta.operazioni.Schermi.avviata;
import static it.htg.ribalta.operazioni.Schermi.automezzo;
import static it.htg.ribalta.operazioni.Schermi.digita;
import static it.htg.ribalta.operazioni.Schermi.fotocamera;
import static it.htg.ribalta.operazioni.Schermi.menu;
import static it.htg.ribalta.operazioni.Schermi.premi;
import static it.htg.ribalta.operazioni.Schermi.scatta;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.regex.Pattern;

import it.htg.ribalta.R;
import it.htg.ribalta.StandIns;
import it.htg.ribalta.Supporto;
import it.htg.ribalta.activity.AutomezzoActivity;
import it.htg.ribalta.activity.CertificazioneActivity;
import it.htg.ribalta.activity.LineaActivity;
import it.htg.ribalta.activity.RibaltActivity;
import it.htg.ribalta.service.RibaltaService;
import it.htg.ribalta.utils.Utils;

/** Certificazione arrivo / partenza linea (LineaActivity): the CSV row and the photos, sent to the FTP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LineaTest {

	/**
	 * Started once for the class in avvia and stopped in ferma.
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
		// the upload queue is static: files of the earlier tests' phones are gone
		fotocamera();
	}

	@Test
	public void arrivoLineaDalMenuRigaCsvEFotoAllFtp() throws IOException {
		// Arrival asks for the bordero and hides the package field; departure does the reverse.
		LineaActivity linea = linea(R.id.arrivo_linea_btn);
		assertEquals("Certificazione - Arrivo linea", ((TextView) linea.findViewById(R.id.titoloperazione)).getText().toString());
		assertTrue(linea.findViewById(R.id.bordero).isShown());
		assertFalse(linea.findViewById(R.id.collo).isShown());

		digita(linea, R.id.bordero, "BRD501", EditorInfo.IME_ACTION_DONE);
		((Spinner) linea.findViewById(R.id.caricoChooser)).setSelection(1);
		Supporto.attendi("carico", () -> true);
		// Send stays disabled until a photo has been taken.
		assertFalse(linea.findViewById(R.id.sendButton).isEnabled());
		scatta(linea, 400, 300);
		premi(linea, R.id.sendButton);
		conferma();

		// The CSV and the photo are both named with 0080; the photo also carries the bordero and
		// seventeen digits.
		File csv = attendiFtp("0080_.*\\.CSV");
		File jpg = attendiFtp("0080_BRD501_\\d{17}.*\\.jpg");
		assertTrue(jpg.length() > 0);
		// the stand-in may still be writing the file when its name shows
		String attesa = Pattern.quote(Utils.getDeviceId(linea) + ";" + Utils.getTodayDate() + ";") + "\\d{6};BRD501;075\\R";
		Supporto.attendi("riga CSV " + attesa, () -> leggi(csv).matches(attesa));
		Supporto.attendi("schermata chiusa", linea::isFinishing);
	}

	@Test
	public void partenzaLineaCodiceVuotoRifiutatoEFotoEliminata() throws IOException {
		LineaActivity linea = linea(R.id.partenza_linea_btn);
		assertTrue(linea.findViewById(R.id.collo).isShown());
		assertFalse(linea.findViewById(R.id.bordero).isShown());

		// A code made only of spaces is rejected: the photo button stays disabled.
		digita(linea, R.id.collo, "   ", EditorInfo.IME_ACTION_DONE);
		assertFalse(linea.findViewById(R.id.photoScanButton).isEnabled());

		digita(linea, R.id.collo, "C900101", EditorInfo.IME_ACTION_DONE);
		File prima = scatta(linea, 400, 300);
		File seconda = scatta(linea, 300, 200);
		ListView lista = linea.findViewById(R.id.photoList);
		// The long press is on position 0, so the first photo is the one deleted.
		lista.getOnItemLongClickListener().onItemLongClick(lista, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Supporto.attendi("eliminata", () -> lista.getAdapter().getCount() == 1);
		assertFalse(prima.exists());

		premi(linea, R.id.sendButton);
		conferma();

		File csv = attendiFtp("0090_.*\\.CSV");
		// The row ends with the package code and 100, followed by the platform's line separator.
		Supporto.attendi("riga CSV del collo", () -> leggi(csv).endsWith(";C900101;100" + System.lineSeparator()));
		File jpg = attendiFtp("0090_C900101_.*\\.jpg");
		// the photo kept is the second one (its name on the FTP is its name in the list)
		assertTrue(seconda.getName().startsWith(jpg.getName().replace(".jpg", "")));
		// Only one departure photo reaches the FTP: the deleted one is never sent.
		assertEquals(1, new File(standIns.ftpRoot(), "foto").list((d, n) -> n.startsWith("0090_") && n.endsWith(".jpg")).length);
	}

	/** Leaving the screen with Back ends its reading session: RibaltaService's next round uploads the photos taken afterwards. */
	@Test
	public void indietroNonBloccaGliInvii() {
		// The network is marked available so the service's round can upload.
		Supporto.inRete();
		linea(R.id.arrivo_linea_btn).onBackPressed();
		AutomezzoActivity aut = automezzo();
		scatta(aut, 400, 300);
		scatta(aut, 300, 200);
		premi(aut, R.id.buttonAvantiAutomezzo);
		// Start id 1; destroy runs in finally so the service is stopped even when the wait times
		// out.
		ServiceController<RibaltaService> upload = Robolectric.buildService(RibaltaService.class).create().startCommand(0, 1);
		try {
			Supporto.attendi("due foto sull'FTP", () -> {
				// list returns null until the foto folder exists, hence the null check.
				String[] f = new File(standIns.ftpRoot(), "foto").list((d, n) -> n.startsWith("0070_FAC01_AB123CD_"));
				return f != null && f.length == 2;
			});
		} finally {
			upload.destroy();
		}
	}

	/** Main menu → Certificazione → the button → LineaActivity. */
	private static LineaActivity linea(int bottone) {
		// The menu's Certificazione button, then the chosen line button; Certificazione must
		// finish once LineaActivity is started.
		RibaltActivity menu = menu();
		premi(menu, R.id.btnCertificazione);
		CertificazioneActivity cert = apri(CertificazioneActivity.class, avviata(menu, CertificazioneActivity.class));
		premi(cert, bottone);
		assertTrue(cert.isFinishing());
		return apri(LineaActivity.class, avviata(cert, LineaActivity.class));
	}

	/** The success dialog's OK: it sends the files. */
	private static void conferma() {
		// Only the neutral button of a dialog with this exact message starts the sending.
		AlertDialog ok = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Dati salvati e inviati correttamente", shadowOf(ok).getMessage().toString());
		ok.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
	}

	private static String leggi(File f) {
		try {
			return Files.readString(f.toPath());
		} catch (IOException e) {
			// The IOException is wrapped so the read can run inside the polling lambdas, which
			// cannot throw checked exceptions.
			throw new IllegalStateException(e);
		}
	}

	private static File attendiFtp(String nome) {
		File cartella = new File(standIns.ftpRoot(), "foto");
		// A one-element array, because the lambda cannot assign a local variable.
		File[] trovato = new File[1];
		Supporto.attendi("file " + nome + " sull'FTP", () -> {
			File[] f = cartella.listFiles((d, n) -> n.matches(nome));
			if (f == null || f.length == 0) return false;
			trovato[0] = f[0];
			return true;
		});
		return trovato[0];
	}
}
