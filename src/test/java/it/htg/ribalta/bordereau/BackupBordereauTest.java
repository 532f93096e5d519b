package it.htg.ribalta.bordereau;

import static it.htg.ribalta.bordereau.Schermi.colli;
import static it.htg.ribalta.bordereau.Schermi.parametri;
import static it.htg.ribalta.bordereau.Schermi.richieste;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;

import it.htg.ribalta.StandIns;
import it.htg.ribalta.Supporto;
import it.htg.ribalta.activity.RibaltActivity;
import it.htg.ribalta.manager.PackagesManager;
import it.htg.ribalta.service.BordereauService;
import it.htg.ribalta.utils.Utils;

/**
 * Background backup: BordereauService, bound by the main menu, resends on its tick the packages
 * the server has not confirmed (ThreadPackages) and hands the waiting photos to the upload.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupBordereauTest {

	private StandIns standIns;
	private Context ctx;
	/**
	 * Null until a test binds the service, so chiudi skips the unbind when a test failed earlier.
	 */
	private ServiceController<BordereauService> servizio;

	@Before
	public void prepara() {
		// Clears the shared helper state and the screen controllers kept by an earlier test before
		// anything is seeded.
		Supporto.azzera();
		Schermi.azzeraAltro();
		ctx = RuntimeEnvironment.getApplication();
		// online: the tick does nothing without a network
		Supporto.inRete();
		standIns = StandIns.start();
	}

	@After
	public void chiudi() {
		// stops the 30 s timer, which would otherwise go on into the next tests
		if (servizio != null) servizio.unbind().destroy();
		standIns.stop();
	}

	@Test
	public void ilTickRimandaIColliNonConfermatiEInviaLeFoto() {
		// two packages checked off on the device and not yet confirmed by the server (conferma_l64
		// "false"), one of them unknown to it; a photo waiting in image/
		PackagesManager pm = PackagesManager.getInstance(ctx);
		// The third and fifth values (9002, 0060) must come back as params[2] and params[3] of the
		// confirmation the tick sends.
		pm.savePackages("C900201", "1", "9002", Utils.getDeviceId(ctx), "0060", "true", "false", Utils.getTodayDateLog(), "0", "0", "PAOLO VERDI", "true", "true");
		pm.savePackages("Q123", "1", "9002", Utils.getDeviceId(ctx), "0060", "true", "false", Utils.getTodayDateLog(), "0", "0", "PAOLO VERDI", "true", "true");
		File foto = Schermi.fotoInAttesa(ctx, "ANL_C900201.jpg");

		RibaltActivity menu = Robolectric.buildActivity(RibaltActivity.class).setup().get();
		// Only the binding is recorded here; the next line builds and binds a service instance
		// itself so its tick actually runs.
		assertEquals(1, shadowOf(menu.getApplication()).getBoundServiceConnections().size());
		servizio = Robolectric.buildService(BordereauService.class, new Intent(menu, BordereauService.class)).create().bind();

		Supporto.attendi("collo confermato", () -> "true".equals(colli(ctx).get("C900201").get("conferma_l64")));
		// parametri drops the db, command and device fields, so index 0 is the package code.
		String[] inviato = parametri(richieste(standIns.requests(), "CONFERMACARICOCOLLO", "C900201").get(0));
		assertEquals("C900201", inviato[0]);
		assertEquals("9002", inviato[2]);
		assertEquals("0060", inviato[3]);
		// the server refuses the unknown package: it stays to be sent again at the next tick
		Supporto.attendi("rifiuto del collo sconosciuto", () -> Schermi.ultimoToast().contains("Collo inesistente: Q123"));
		// Read only after the toast has appeared, so the refusal has already been handled when the
		// row is checked.
		assertEquals("false", colli(ctx).get("Q123").get("conferma_l64"));
		Supporto.attendi("foto inviata e tolta dal palmare",
				() -> new File(standIns.ftpRoot(), "foto/ANL_C900201.jpg").isFile() && !foto.exists());
	}
}
