/*
 * Helpers shared by the package-reading tests. They reset the app state and settings, log an
 * operator in through OperatorActivity, and build LetturaColliActivity from the intent that the
 * login starts. They then act on the screen as a user would, typing codes, scanning and pressing
 * buttons, and read back view text, database rows and written files. A test calls impostazioni
 * first, changes the returned settings and saves them with salva, and only then logs in, so the
 * screens built afterwards see those settings. Every helper goes through the Robolectric
 * application context, so all of them share one database and one files folder.
 */
package it.htg.ribalta.lettura;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import it.htg.ribalta.R;
import it.htg.ribalta.Supporto;
import it.htg.ribalta.activity.LetturaColliActivity;
import it.htg.ribalta.activity.OperatorActivity;
import it.htg.ribalta.manager.SettingsManager;
import it.htg.ribalta.model.SettingsData;

/**
 * How the package-reading tests reach and drive the screen: LetturaColliActivity opened with the
 * intent its caller started (the operator login, the entry menu), codes typed and confirmed with
 * the keyboard action or read by the camera scanner (trigger key, then the ZXing screen answers),
 * and what the tables and the files hold.
 */
final class Lettura {

	/** The trigger key of the terminals (BaseActivity.isScannerKey). */
	private static final int GRILLETTO = 131;

	/**
	 * No instances: the class only holds static helpers.
	 */
	private Lettura() {
	}

	static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	static String s(int id) {
		return ctx().getString(id);
	}

	/**
	 * Fresh singletons and upload queue, the phone online (its network with internet access); the
	 * settings of the first run (htgrb), for the test to change.
	 */
	static SettingsData impostazioni() {
		// The reset comes first, so that getInstance below builds fresh settings instead of
		// handing back those left over from an earlier test.
		Supporto.azzera();
		Supporto.inRete();
		return SettingsManager.getInstance(ctx()).getData();
	}

	static void salva(SettingsData d) {
		// saveSettings must report success. A failed save stops the test here rather than later,
		// on a screen built with the old settings.
		assertTrue(SettingsManager.getInstance(ctx()).saveSettings(d));
	}

	/** The intent of OperatorActivity as the menus start it. */
	static Intent operatore(int codice, int titolo) {
		// The extras carry the resolved text of each string resource, because s() turns the id
		// into its string.
		return new Intent(ctx(), OperatorActivity.class)
				.putExtra(OperatorActivity.CODICE_OPERAZIONE_EXTRA, s(codice))
				.putExtra(OperatorActivity.TITOLO_OPERAZIONE_EXTRA, s(titolo));
	}

	/** Logs the operator in (code typed, Done, CHKOPE) and returns the screen the login started. */
	static Intent login(Intent operatore, String codice) {
		// setup() takes the activity through create, start and resume, so the code field exists
		// and is shown before digita checks it.
		OperatorActivity op = Robolectric.buildActivity(OperatorActivity.class, operatore).setup().get();
		digita(op, R.id.loginautistaCode, codice, EditorInfo.IME_ACTION_DONE);
		// This returns whatever the login started next. The caller decides which screen that must
		// be; lettura, for example, asserts LetturaColliActivity.
		return avviata(op);
	}

	/** The screen the activity started (waiting for the replies that lead there). */
	static Intent avviata(Activity da) {
		// One-element array, because the lambda cannot assign a local variable; it stores the
		// intent here while the condition tests it.
		Intent[] i = new Intent[1];
		Supporto.attendi("una schermata avviata da " + da.getClass().getSimpleName(),
				() -> (i[0] = shadowOf(da).getNextStartedActivity()) != null);
		return i[0];
	}

	static ActivityController<LetturaColliActivity> lettura(Intent intent) {
		// Fails with the class name when the intent leads elsewhere, for example when the login
		// ended on a menu instead of the reading screen.
		assertEquals(LetturaColliActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(LetturaColliActivity.class, intent).setup();
	}

	/** Types the text in the field and sends the keyboard action. */
	static void digita(Activity a, int id, String testo, int azione) {
		EditText e = a.findViewById(id);
		// The field must be shown and enabled, as it would be for a user; otherwise setText would
		// still succeed and hide a screen in the wrong state.
		assertTrue("campo non attivo: " + a.getResources().getResourceEntryName(id), e.isShown() && e.isEnabled());
		e.requestFocus();
		e.setText(testo);
		// onEditorAction runs the field's editor listener with the given action (Done or Next),
		// the same path the keyboard key takes.
		e.onEditorAction(azione);
		// The condition is already true, so the wait returns on its first check; it only gives
		// attendi one pass before the caller asserts.
		Supporto.attendi("digita", () -> true);
	}

	/**
	 * Reads the code with the camera scanner, as under Robolectric the app has it: the trigger key
	 * opens the ZXing screen, which answers with the code while the screen is paused. The scanner
	 * drops reads closer than 500 ms, so each read waits that long first.
	 */
	static void scansiona(ActivityController<? extends Activity> c, String codice) {
		try {
			// 520 ms is the scanner's 500 ms window plus a 20 ms margin, so no two scansiona calls
			// ever fall inside the same window.
			Thread.sleep(520);
		} catch (InterruptedException e) {
			// The interrupt flag is restored and the read goes on; in that case it may arrive too
			// early and be dropped.
			Thread.currentThread().interrupt();
		}
		Activity a = c.get();
		// Key down followed by key up, so the activity gets a whole press of the trigger.
		a.onKeyDown(GRILLETTO, new KeyEvent(KeyEvent.ACTION_DOWN, GRILLETTO));
		a.onKeyUp(GRILLETTO, new KeyEvent(KeyEvent.ACTION_UP, GRILLETTO));
		// Takes the ZXing request out of the list of screens started for a result; fails if the
		// trigger opened none.
		ShadowActivity.IntentForResult zxing = perRisultato(a, Intents.Scan.ACTION);
		// RESULT_OK with the code under Intents.Scan.RESULT, which is the answer the ZXing screen
		// gives.
		Supporto.risultato(a, zxing.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, codice));
	}

	/**
	 * The last screen started for a result whose action or class is the one given (Robolectric
	 * keeps one list for all the activities, so earlier ones are skipped).
	 */
	static ShadowActivity.IntentForResult perRisultato(Activity a, String azioneOClasse) {
		ShadowActivity.IntentForResult r;
		// Each call removes one entry. Entries before the first match are consumed for good, and
		// those after it stay for the next call, so the loop returns the first match in start
		// order.
		while ((r = shadowOf(a).getNextStartedActivityForResult()) != null) {
			// An implicit intent, such as the scanner or the camera, matches by action; an
			// explicit one, such as AnomaliaActivity, matches by component class name.
			if (azioneOClasse.equals(r.intent.getAction())
					|| (r.intent.getComponent() != null && azioneOClasse.equals(r.intent.getComponent().getClassName()))) {
				return r;
			}
		}
		// Reached once the list is empty without a match.
		throw new AssertionError("nessuna schermata avviata per " + azioneOClasse);
	}

	static void premi(Activity a, int id) {
		View v = a.findViewById(id);
		// Separate checks for shown and for enabled, so the failure message tells a hidden view
		// from a disabled one.
		assertTrue("non visibile: " + a.getResources().getResourceEntryName(id), v.isShown());
		assertTrue("non abilitato: " + a.getResources().getResourceEntryName(id), v.isEnabled());
		// performClick runs the view's click listener on the test thread.
		v.performClick();
		Supporto.attendi("click", () -> true);
	}

	static String testo(Activity a, int id) {
		// Assumes the view is a TextView; EditText and Button are TextViews, and any other view
		// fails with ClassCastException.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean visibile(Activity a, int id) {
		// isShown is false when the view or any of its parents is not VISIBLE, so a field inside a
		// hidden container counts as not visible.
		return a.findViewById(id).isShown();
	}

	/** Rows of a query on the app's database, the columns joined by '|'. */
	static List<String> righe(String sql, String... args) {
		// HTGRB.db is the app's database file in the databases folder of the Robolectric
		// application.
		File db = ctx().getDatabasePath("HTGRB.db");
		List<String> r = new ArrayList<>();
		// Opened read-only, so checking the data never changes it. try-with-resources closes both
		// the cursor and the connection.
		try (SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		     Cursor c = d.rawQuery(sql, args)) {
			while (c.moveToNext()) {
				StringBuilder b = new StringBuilder();
				// A row holding C900101, 0030, FAC01 and true becomes "C900101|0030|FAC01|true". A
				// NULL column appears as "null", because getString returns null and StringBuilder
				// appends it that way.
				for (int i = 0; i < c.getColumnCount(); i++) b.append(i == 0 ? "" : "|").append(c.getString(i));
				r.add(b.toString());
			}
		}
		return r;
	}

	/** The lines of the one PLM_ file in files/. */
	static List<String> filePlm() throws Exception {
		// Only names starting with PLM_ count. listFiles returns null when the folder does not
		// exist, and the next assert turns that into a failure.
		File[] f = new File(ctx().getFilesDir(), "files").listFiles((d, n) -> n.startsWith("PLM_"));
		assertNotNull(f);
		// Exactly one file: none, or a second one, fails the test before any lines are read.
		assertEquals(1, f.length);
		return Files.readAllLines(f[0].toPath());
	}

	/** The files the FTP stand-in received in a remote folder. */
	static List<File> ricevuti(File ftpRoot, String cartella) {
		File[] f = new File(ftpRoot, cartella).listFiles();
		List<File> r = new ArrayList<>();
		// A missing folder gives an empty list instead of null, so tests can assert on its size.
		if (f != null) for (File x : f) r.add(x);
		return r;
	}
}
