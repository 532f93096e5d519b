/*
 * Renders real screens with native graphics on a 360x640 dp xhdpi configuration, so colours,
 * layouts and sizes come from actual drawing. The first test samples the launcher icon's centre
 * pixel against the bar colour and white. It then runs leggibili over texts on the operator, EPAL
 * correction and date hub screens, waiting for the REPA reply before reading the EPAL panel. The
 * second test reaches the shipment panel of the package read screen and asks interi to count the
 * buttons that fit on the screen. leggibili finds the colour behind each text, and interi walks
 * the view tree checking how each button wraps and where it sits.
 */
package it.htg.ribalta.operazioni;

import static it.htg.ribalta.operazioni.Schermi.apri;
import static it.htg.ribalta.operazioni.Schermi.avviata;
import static it.htg.ribalta.operazioni.Schermi.dalMenu;
import static it.htg.ribalta.operazioni.Schermi.digita;
import static it.htg.ribalta.operazioni.Schermi.loginSenzaControllo;
import static it.htg.ribalta.operazioni.Schermi.premi;
import static it.htg.ribalta.operazioni.Schermi.versoDateHub;
import static it.htg.ribalta.operazioni.Schermi.versoEntrata;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import it.htg.ribalta.R;
import it.htg.ribalta.StandIns;
import it.htg.ribalta.Supporto;
import it.htg.ribalta.activity.CertificazioneActivity;
import it.htg.ribalta.activity.EntrataActivity;
import it.htg.ribalta.activity.LetturaColliActivity;
import it.htg.ribalta.activity.OperatorActivity;
import it.htg.ribalta.activity.RettificaEpalActivity;
import it.htg.ribalta.activity.UscitaDateHubActivity;

/**
 * What a new user sees on a 360x640 dp phone: the icon shows on the blue bar and on white, texts on
 * coloured backgrounds read at 4.5:1 or more, button labels show whole.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ColoriTest {

	/**
	 * Started once in avvia for the whole class; every test's requests go to it.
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
	public void iconaETestiSuiColoriLeggibili() {
		OperatorActivity op = apri(OperatorActivity.class, dalMenu(R.id.btnEntrata));
		Bitmap icona = BitmapFactory.decodeResource(op.getResources(), R.drawable.ic_launcher);
		// The pixel at the centre of the bitmap stands for the icon's colour; it needs at least
		// 2:1 contrast both on the bar colour and on white.
		int colore = icona.getPixel(icona.getWidth() / 2, icona.getHeight() / 2);
		assertTrue(ColorUtils.calculateContrast(colore, op.getResources().getColor(R.color.shell_primary)) >= 2);
		assertTrue(ColorUtils.calculateContrast(colore, Color.WHITE) >= 2);
		leggibili(op, R.id.titoloperazione);

		EntrataActivity entrata = apri(EntrataActivity.class, versoEntrata());
		premi(entrata, R.id.rettificaEpal_btn);
		RettificaEpalActivity epal = apri(RettificaEpalActivity.class, avviata(entrata, RettificaEpalActivity.class));
		// The home icon must be among the action bar's display options.
		assertTrue((epal.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_HOME) != 0);
		digita(epal, R.id.epalCode, "C900101", EditorInfo.IME_ACTION_DONE);
		Supporto.attendi("risposta REPA", () -> epal.findViewById(R.id.datiContainer).isShown());
		leggibili(epal, R.id.titoloperazione, R.id.nrSpedizione, R.id.committente, R.id.textvepalsped,
				R.id.epalSped, R.id.textvepalmod, R.id.epalMod);
		// the disabled count stays told apart from the one to correct
		assertNotEquals(((TextView) epal.findViewById(R.id.epalSped)).getCurrentTextColor(),
				((TextView) epal.findViewById(R.id.epalMod)).getCurrentTextColor());

		UscitaDateHubActivity hub = apri(UscitaDateHubActivity.class, versoDateHub(R.id.uscita_linea_btn));
		premi(hub, R.id.avantiButton);
		leggibili(hub, R.id.titoloperazione, R.id.messageQuery);
	}

	@Test
	public void ritiroFattoriBottoniInteri() {
		// The network state and chkesistcollo are set before the screens open so they apply when
		// the package is read.
		Supporto.inRete();
		Schermi.impostazioni().chkesistcollo = true;
		CertificazioneActivity cert = apri(CertificazioneActivity.class, dalMenu(R.id.btnCertificazione));
		premi(cert, R.id.ritiro_fattori_btn);
		LetturaColliActivity lettura = apri(LetturaColliActivity.class,
				loginSenzaControllo(avviata(cert, OperatorActivity.class), "FAC01", LetturaColliActivity.class));
		Schermi.fotocamera();
		digita(lettura, R.id.leggiCollo, "C900101", EditorInfo.IME_ACTION_DONE);
		// The button to confirm the whole shipment is the sign that the shipment panel has been
		// filled.
		Supporto.attendi("spedizione letta", () -> lettura.findViewById(R.id.confermaVituarleInteraSpedButton).isShown());
		// the panel of a shipment with packages still to read
		leggibili(lettura, R.id.titoloperazione, R.id.collo_letto, R.id.nrSpedizione, R.id.committente);
		View schermo = lettura.getWindow().getDecorView();
		// The decor view's height is the bottom limit, and at least four buttons must pass every
		// check of interi.
		int bottoni = interi(schermo, schermo.getHeight());
		assertTrue("bottoni visibili: " + bottoni, bottoni >= 4);
	}

	/** Each text reads at 4.5:1 or more on the colour behind it. */
	private static void leggibili(Activity a, int... ids) {
		// Each id must name a TextView that is shown; a hidden one fails before any contrast is
		// computed.
		for (int id : ids) {
			TextView tv = a.findViewById(id);
			assertTrue("non visibile: " + a.getResources().getResourceEntryName(id), tv.isShown());
			// When no view up the chain has a plain colour background, white is taken as the
			// colour behind the text.
			int sfondo = Color.WHITE;
			// Walks from the text up through its parents and stops at the nearest ColorDrawable;
			// other drawables, such as shapes or images, are passed over.
			for (View v = tv; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
				if (v.getBackground() instanceof ColorDrawable) {
					// The background is flattened onto white so that a translucent colour counts
					// as what shows, e.g. 50% black over white becomes mid grey.
					sfondo = ColorUtils.compositeColors(((ColorDrawable) v.getBackground()).getColor(), Color.WHITE);
					break;
				}
			}
			// ColorUtils.calculateContrast rejects a translucent background, so both colours are
			// opaque here, the text flattened onto the background it sits on.
			double contrasto = ColorUtils.calculateContrast(ColorUtils.compositeColors(tv.getCurrentTextColor(), sfondo), sfondo);
			// 4.5 is the required ratio; black on white, for comparison, gives 21.
			assertTrue(a.getResources().getResourceEntryName(id) + " \"" + tv.getText() + "\": " + contrasto, contrasto >= 4.5);
		}
	}

	/** The shown buttons under v: lines broken only between words, all lines inside the button, the button on screen. */
	private static int interi(View v, int altezzaSchermo) {
		// A hidden view counts zero, and neither it nor its children are checked.
		if (!v.isShown()) return 0;
		if (v instanceof Button) {
			Button b = (Button) v;
			Layout l = b.getLayout();
			CharSequence t = l.getText();
			for (int i = 0; i < l.getLineCount() - 1; i++) {
				int fine = l.getLineEnd(i);
				assertTrue("parola spezzata: " + t, Character.isWhitespace(t.charAt(fine - 1)));
			}
			// The laid-out text must fit the height between the paddings, with 1 px of slack for
			// rounding.
			assertTrue("testo tagliato: " + t, l.getHeight() <= b.getHeight() - b.getTotalPaddingTop() - b.getTotalPaddingBottom() + 1);
			int[] xy = new int[2];
			b.getLocationInWindow(xy);
			// The button's bottom edge, taken in window coordinates, must not pass the height of
			// the decor view.
			assertTrue("fuori schermo: " + t, xy[1] + b.getHeight() <= altezzaSchermo);
			// A button counts as one, and its children are not searched.
			return 1;
		}
		int n = 0;
		if (v instanceof ViewGroup) {
			// Containers add up the counts of all their children, depth first.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += interi(((ViewGroup) v).getChildAt(i), altezzaSchermo);
		}
		return n;
	}
}
