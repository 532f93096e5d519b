/*
 * Tests the two local tables that hold package reads, each reached through its singleton manager
 * on the Robolectric application context. Supporto.azzera runs before every test, so every count
 * starts from an empty table. One test shows that saving the same package and shipment pair twice
 * rewrites the row instead of adding one. Another shows that confirmations keep one row per
 * package, with a network flag that starts false. The last shows that BackupManager.trasmissioneOK
 * is false while a confirmation row is queued and true once it is deleted.
 */
package it.htg.ribalta.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.htg.ribalta.Supporto;

/** The local tables of the reads: packages (PackagesManager) and confermalettura (ConfermaLetturaManager). */
@RunWith(RobolectricTestRunner.class)
public class LettureManagerTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void azzera() {
		Supporto.azzera();
	}

	@Test
	public void packagesAggiornaLaStessaCoppiaColloSpedizione() {
		PackagesManager pm = PackagesManager.getInstance(ctx);
		pm.savePackages("C900101", "1", "9001", "dev", "0020", "false", "false", "15122026", "0", "0", "AUT01", "0", "false");
		// Same "C900101"/"9001" pair with "true" flags: the count stays 1, and the L64 count now
		// finds the row, so the second call's values replaced the first.
		pm.savePackages("C900101", "4", "9001", "dev", "0020", "true", "true", "15122026", "0", "0", "AUT01", "0", "true");
		assertEquals(1, pm.getRecordsCount());
		assertEquals(1, pm.getCountPackagesLettiSpeConfermaL64OK("9001"));

		pm.savePackages("C900102", "1", "9001", "dev", "0020", "false", "false", "15122026", "0", "0", "AUT01", "0", "false");
		assertEquals(2, pm.getRecordsCount());
		// Of the two rows, only C900102 still has the "false" values; C900101 was rewritten above
		// with "true" ones.
		assertEquals(1, pm.getCountPackagesLettiSpe("9001", "false"));
	}

	@Test
	public void confermaLetturaUnaRigaPerSegnacolloEReteConfermata() {
		ConfermaLetturaManager cm = ConfermaLetturaManager.getInstance(ctx);
		cm.saveConfermaLettura("0020", "15122026101010", "C900101", "AUT01", "0", "0", "0", "0", "0", "000", "", "", "1", "false");
		// Same package code with a later timestamp and another sequence value still leaves a
		// single row.
		cm.saveConfermaLettura("0020", "15122026101011", "C900101", "AUT01", "0", "0", "0", "0", "0", "001", "", "", "2", "false");
		assertEquals(1, cm.getRecordsCount());
		assertEquals(1, cm.findSegnacolloCons("C900101"));
		// listRete is false while the row's last field is "false"; updateRete on that package code
		// makes it true.
		assertFalse(cm.listRete());

		cm.updateRete("C900101");
		assertTrue(cm.listRete());
	}

	@Test
	public void letturaInCodaEDatoPendenteFinoAllaConferma() {
		// a read stored while offline (rete "false"), with no package stored
		ConfermaLetturaManager.getInstance(ctx).saveConfermaLettura("0020", "15122026101010", "C900101", "AUT01", "0", "0", "0", "0", "0", "000", "", "", "1", "false");
		// The queued row alone is enough to make the transmission check fail, even with no package
		// stored.
		assertFalse(BackupManager.trasmissioneOK(ctx, "LettureManagerTest"));

		// the server confirmed it: the row is deleted
		ConfermaLetturaManager.getInstance(ctx).delete(ctx, "C900101");
		assertTrue(BackupManager.trasmissioneOK(ctx, "LettureManagerTest"));
	}
}
