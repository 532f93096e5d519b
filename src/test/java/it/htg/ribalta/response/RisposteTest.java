/*
 * Hand-built backend replies go straight into the response classes' constructors. The tests check
 * which element gives each model its OK flag (E_101 for operator checks, E_100 for bordereaux),
 * and that a configuration field missing from the row reads back as an empty string.
 */
package it.htg.ribalta.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.htg.ribalta.model.Cfg;

/** The backend's XML rows parsed into the models, with the OK flag each model reads. */
@RunWith(RobolectricTestRunner.class)
public class RisposteTest {

	/**
	 * Wraps each fragment as one R_65535_0 row inside L_1, the layout Backend.riga and Backend.xml
	 * produce, so a test row can copy a backend reply element for element.
	 */
	private static String righe(String... righe) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><L_1>");
		for (String r : righe) sb.append("<R_65535_0>").append(r).append("</R_65535_0>");
		return sb.append("</L_1>").toString();
	}

	@Test
	public void rigaOkERigaKo() {
		ChkOpeResponse ok = new ChkOpeResponse(righe("<E_101>SI</E_101><E_102>1001</E_102><E_103>MARIO ROSSI</E_103>"));
		assertTrue(ok.getChkOpeList().get(0).isOk());
		assertEquals("MARIO ROSSI", ok.getChkOpeList().get(0).getDescription());

		// On NO, E_102 carries the message and is read through getCode, which is where
		// Backend.chkOpe puts its refusal text.
		ChkOpeResponse ko = new ChkOpeResponse(righe("<E_101>NO</E_101><E_102>Operatore non valido</E_102><E_103></E_103>"));
		assertFalse(ko.getChkOpeList().get(0).isOk());
		assertEquals("Operatore non valido", ko.getChkOpeList().get(0).getCode());

		// A bare empty L_1, without the XML declaration, gives an empty list and no exception.
		assertTrue(new ChkOpeResponse("<L_1/>").getChkOpeList().isEmpty());
	}

	@Test
	public void bordereauOkInE100ESpedizioniOkConOK() {
		InsBRDResponse brd = new InsBRDResponse(righe("<E_100>SI</E_100><E_101>501</E_101><E_102>BRD501</E_102><E_103>2</E_103>",
				"<E_100>SI</E_100><E_101>502</E_101><E_102>BRD502</E_102><E_103>0</E_103>"));
		assertEquals(2, brd.getInsBrdList().size());
		assertTrue(brd.getInsBrdList().get(1).isOk());
		assertEquals("502", brd.getInsBrdList().get(1).getBrdCodeIntBrd());
		// E_101 is SI here but the row is still not OK, so for bordereaux only E_100 decides.
		assertFalse(new InsBRDResponse(righe("<E_100>NO</E_100><E_101>SI</E_101>")).getInsBrdList().get(0).isOk());
	}

	@Test
	public void configurazioneCampoAssenteVuoto() {
		Cfg cfg = new CfgResponse(righe("<DB>RIBALTA</DB><FTPPORT>2121</FTPPORT><DEVICE_AUTHORIZED>SI</DEVICE_AUTHORIZED>"))
				.getCfgList().get(0);
		assertEquals("RIBALTA", cfg.getDB());
		assertEquals("2121", cfg.getFTPPORT());
		assertEquals("", cfg.getWS());
	}
}
