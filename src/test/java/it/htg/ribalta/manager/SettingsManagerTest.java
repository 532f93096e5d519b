/*
 * Checks the settings a first start gets when no row has been saved, then saves edited values and
 * reads them back through a fresh manager. The values are read after getData in both halves, and
 * the edits are made on the object getData returned before it goes to saveSettings.
 */
package it.htg.ribalta.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.htg.ribalta.Supporto;
import it.htg.ribalta.model.SettingsData;

@RunWith(RobolectricTestRunner.class)
public class SettingsManagerTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void azzera() {
		Supporto.azzera();
	}

	@Test
	public void primoAvvioDaHtgrbPoiSalvaERilegge() {
		SettingsManager sm = SettingsManager.getInstance(ctx);
		SettingsData data = sm.getData();
		assertEquals("http://127.0.0.1:8089", sm.getWs());
		assertEquals("CHKOPE", sm.getCmdcheckope());
		assertEquals(2121, sm.getFtpportlog());
		assertEquals("HTG", sm.getCliente());

		// Fields are changed on the SettingsData that getData returned, and saveSettings stores
		// that same object.
		data.ftpportlog = 2200;
		data.urllog = "http://127.0.0.1:8089/altrolog";
		data.chkurllog = true;
		data.cliente = "ACME";
		data.ws = "http://127.0.0.1:9000";
		assertTrue(sm.saveSettings(data));

		// a restart reads the saved row back, the four columns that were never stored included
		Supporto.azzera();
		SettingsManager riletto = SettingsManager.getInstance(ctx);
		riletto.getData();
		assertEquals("http://127.0.0.1:9000", riletto.getWs());
		assertEquals(2200, riletto.getFtpportlog());
		assertEquals("http://127.0.0.1:8089/altrolog", riletto.getUrllog());
		assertTrue(riletto.isChkurllog());
		assertEquals("ACME", riletto.getCliente());
	}
}
