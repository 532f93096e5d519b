/*
 * Checks the certification menu. Each of its three buttons must close the menu and start
 * LineaActivity or OperatorActivity with the title, operation code and master title as extras. The
 * started screen must then show that title. Started with a bare intent, the menu still opens, with
 * an empty title. No servers are started, so these steps must complete with no network reply. Each
 * case builds a fresh main menu and reaches the certification menu from it.
 */
package it.htg.ribalta.avvio;

import it.htg.ribalta.Supporto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.htg.ribalta.R;
import it.htg.ribalta.activity.CertificazioneActivity;
import it.htg.ribalta.activity.LineaActivity;
import it.htg.ribalta.activity.OperatorActivity;
import it.htg.ribalta.activity.RibaltActivity;

/** Certification menu (CertificazioneActivity), opened from the main menu: its three buttons. */
@RunWith(RobolectricTestRunner.class)
public class CertificazioneTest {

	@Before
	public void azzera() {
		// Only the singletons are reset; the phone is not put online, since no request is
		// expected.
		Supporto.azzera();
	}

	@Test
	public void treOperazioniDiCertificazione() {
		// LineaActivity reads its title under "titolooperazione" and OperatorActivity under
		// "titoloperazione"; since the key differs per screen, it is a parameter.
		apre(R.id.arrivo_linea_btn, LineaActivity.class, "titolooperazione",
				R.string.titolo_operazione_arrivo_linea, R.string.codice_operazione_arrivo_linea);
		apre(R.id.partenza_linea_btn, LineaActivity.class, "titolooperazione",
				R.string.titolo_operazione_partenza_linea, R.string.codice_operazione_partenza_linea);
		apre(R.id.ritiro_fattori_btn, OperatorActivity.class, "titoloperazione",
				R.string.titolo_operazione_rittiro_fattori, R.string.codice_operazione_rettiro_fattori);
	}

	/** Started without a title the menu still opens, with an empty title. */
	@Test
	public void senzaTitoloIlMenuSiApre() {
		CertificazioneActivity cert = Robolectric.buildActivity(CertificazioneActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CertificazioneActivity.class)).setup().get();
		// The title view ends up holding an empty text rather than failing on the missing extra.
		assertEquals("", ((TextView) cert.findViewById(R.id.titoloperazione)).getText().toString());
		assertTrue(cert.findViewById(R.id.arrivo_linea_btn).isShown());
	}

	/** Main menu → Certificazione → button: the operation opens with its extras and this menu closes. */
	private static void apre(int bottone, Class<? extends Activity> schermata, String chiaveTitolo, int titolo, int codice) {
		RibaltActivity menu = Robolectric.buildActivity(RibaltActivity.class).setup().get();
		menu.findViewById(R.id.btnCertificazione).performClick();
		CertificazioneActivity cert = Robolectric.buildActivity(CertificazioneActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		// The title shown here comes from the extras that the main menu's button set.
		assertTrue(Avvii.testi(cert).contains(cert.getString(R.string.titolo_operazione_certificazione)));

		cert.findViewById(bottone).performClick();
		// The menu finishes on the click, so it is not left beneath the operation it opened.
		assertTrue(cert.isFinishing());
		Intent intent = shadowOf(cert).getNextStartedActivity();
		assertEquals(schermata.getName(), intent.getComponent().getClassName());
		assertEquals(cert.getString(titolo), intent.getStringExtra(chiaveTitolo));
		assertEquals(cert.getString(codice), intent.getStringExtra("codiceoperazione"));
		assertEquals(cert.getString(R.string.titolo_operazione_certificazione), intent.getStringExtra("titoloperazionemaster"));
		// The started screen is built from the captured intent, so it gets exactly the extras the
		// menu set.
		Activity aperta = Robolectric.buildActivity(schermata, intent).setup().get();
		// The assertion message lists the screen's texts, so a failure shows what was displayed
		// instead.
		assertTrue(schermata.getSimpleName() + " " + Avvii.testi(aperta), Avvii.testi(aperta).contains(cert.getString(titolo)));
	}
}
