package it.htg.ribalta.bordereau;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import it.htg.ribalta.db.HtgRbDbHelper;

/**
 * What the bordereau tests share: opening a screen with the intent its caller started, typing into
 * a field as the keyboard does, the cards of a list, the buttons of the dialog on top, the rows of
 * the packages table.
 */
final class Schermi {

	/** The controller of each screen opened, to bring it back after a child closes. */
	private static final Map<Activity, ActivityController<?>> controllori = new HashMap<>();

	/**
	 * Static helpers only; never instantiated.
	 */
	private Schermi() {
	}

	/** Before each test: the screens kept by an earlier test. */
	static void azzeraAltro() {
		// Keeps the map from holding the activities of finished tests.
		controllori.clear();
	}

	/** Opens the screen with the intent its caller built (created, started, resumed, visible). */
	static <T extends Activity> T apri(Class<T> classe, Intent intent) {
		// setup() runs create, start, postCreate, resume and visible; the controller is kept so
		// torna can move the same screen through its lifecycle later.
		ActivityController<T> c = Robolectric.buildActivity(classe, intent).setup();
		controllori.put(c.get(), c);
		return c.get();
	}

	/**
	 * The child closed with its result: the caller, stopped while the child was on top, gets the
	 * result for the intent it started and comes back to the front.
	 */
	static void torna(Activity chiamante, Intent avviato, Activity figlio) {
		// A caller not opened through apri has no controller here, and the next line then throws a
		// NullPointerException.
		ActivityController<?> c = controllori.get(chiamante);
		c.pause().stop();
		// The result is delivered while the caller is stopped, so onActivityResult runs before
		// onRestart and onResume, as when a device returns from a child screen.
		shadowOf(chiamante).receiveResult(avviato, shadowOf(figlio).getResultCode(), shadowOf(figlio).getResultIntent());
		c.restart().resume();
	}

	/** The intent the screen started last; fails when it started none. */
	static Intent avviata(Activity a) {
		// getNextStartedActivity takes the intent off the queue, so a second call returns the next
		// started intent or null.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull(a.getClass().getSimpleName() + " non ha aperto nessuna schermata", i);
		return i;
	}

	/** Types the text into the field and presses the keyboard's Done, as the user does. */
	static void digitaInvio(EditText campo, String testo) {
		campo.requestFocus();
		campo.setText(testo);
		// Fires the field's OnEditorActionListener with Done, the path by which the screens react
		// to a typed code.
		campo.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	static String testo(Activity a, int id) {
		// Throws ClassCastException when the id is not a TextView, and NullPointerException when
		// the screen lacks it.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean visibile(Activity a, int id) {
		// INVISIBLE and GONE both count as not visible.
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The card views of a list, laid out as on screen. */
	static List<View> carte(RecyclerView rv) {
		// RecyclerView creates card views only during measure and layout, and only those that fit,
		// so a fixed 1080 by 5000 exact size leaves room for every card of these short lists.
		rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 1080, 5000);
		List<View> r = new ArrayList<>();
		// Children in layout order, so index 0 is the top card.
		for (int i = 0; i < rv.getChildCount(); i++) r.add(rv.getChildAt(i));
		return r;
	}

	/** The texts of the card's TextViews, by id. */
	static String testoCarta(View carta, int id) {
		return ((TextView) carta.findViewById(id)).getText().toString();
	}

	/** The dialog on top (AlertDialog of the popups and of the EPAL form). */
	static AlertDialog dialogo() {
		// The most recently shown dialog; the cast fails when that is not an AlertDialog.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull("nessun dialogo aperto", d);
		return d;
	}

	/** Presses a button of the dialog on top (AlertDialog.BUTTON_POSITIVE...). */
	static void premi(int bottone) {
		// Throws when the dialog has no button of that kind.
		dialogo().getButton(bottone).performClick();
		// the dialog hands the click on through the main looper
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the last toast (Utils.showCustomToast puts it in a TextView), "" when none. */
	static String ultimoToast() {
		Toast t = ShadowToast.getLatestToast();
		// Returns "" instead of null, so callers can call contains on the result directly.
		return t == null || !(t.getView() instanceof TextView) ? "" : ((TextView) t.getView()).getText().toString();
	}

	/** A photo waiting in image/ to be uploaded, as the camera screens leave it. */
	static File fotoInAttesa(Context ctx, String nome) {
		File dir = new File(ctx.getFilesDir(), "image");
		// mkdirs does nothing when the folder already exists.
		dir.mkdirs();
		File f = new File(dir, nome);
		try {
			// A few fixed bytes give a non-empty file; the IOException is rethrown unchecked so
			// callers need no throws clause.
			Files.write(f.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return f;
	}

	/** The rows of the packages table, idcollo -> column -> value. */
	static Map<String, Map<String, String>> colli(Context ctx) {
		Map<String, Map<String, String>> r = new LinkedHashMap<>();
		// A new helper for each call reads what the app has written so far.
		SQLiteDatabase db = new HtgRbDbHelper(ctx).getReadableDatabase();
		// Rows come ordered by _id. When idcollo repeats, the LinkedHashMap keeps the first
		// position but takes the later row's values.
		try (Cursor c = db.query("packages", null, null, null, null, null, "_id")) {
			while (c.moveToNext()) {
				Map<String, String> riga = new LinkedHashMap<>();
				// Every value is read as text, so flags and states compare as strings such as
				// "true" or "4".
				for (int i = 0; i < c.getColumnCount(); i++) riga.put(c.getColumnName(i), c.getString(i));
				r.put(c.getString(c.getColumnIndexOrThrow("idcollo")), riga);
			}
		}
		return r;
	}

	/** The requests the stand-in received with this command (one line: db|command|device|params...). */
	static List<String> richieste(List<String> tutte, String comando) {
		List<String> r = new ArrayList<>();
		// The -1 limit keeps trailing empty fields. For example,
		// "db|CONFERMACARICOCOLLO|dev|C900101" matches CONFERMACARICOCOLLO. A line with no pipe
		// throws ArrayIndexOutOfBoundsException.
		for (String l : tutte) if (l.split("\\|", -1)[1].equals(comando)) r.add(l);
		return r;
	}

	/** The same, only those whose first param (after the device id) is this package. */
	static List<String> richieste(List<String> tutte, String comando, String collo) {
		List<String> r = new ArrayList<>();
		// Compares the first parameter, the package code, exactly, so case matters.
		for (String l : richieste(tutte, comando)) if (parametri(l)[0].equals(collo)) r.add(l);
		return r;
	}

	/** The params after the device id of a logged request. */
	static String[] parametri(String riga) {
		// Fields 0 to 2 are db, command and device. For example, "db|CMD|dev|A|B|" gives six
		// fields and returns A, B and "". A line with fewer than three fields throws on the
		// negative array size.
		String[] f = riga.split("\\|", -1);
		String[] p = new String[f.length - 3];
		System.arraycopy(f, 3, p, 0, p.length);
		return p;
	}
}
