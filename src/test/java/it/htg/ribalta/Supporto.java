/*
 * Static helpers that reset process-wide state between Robolectric tests and drive the main
 * looper. azzera nulls the managers' singleton fields by reflection, empties FileProvider's cache
 * and the FTP buffer, and reloads the settings. inRete gives the active network Internet
 * capability. attendi pumps the main looper until a condition holds, and risultato replays an
 * activity result with a pause and a resume around it. Tests call azzera, then inRete when they
 * need the network, from a @Before method.
 */
package it.htg.ribalta;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import it.htg.ribalta.db.HtgRbDbHelper;
import it.htg.ribalta.manager.BordereauManager;
import it.htg.ribalta.manager.ConfermaLetturaManager;
import it.htg.ribalta.manager.FtpSessionBuffer;
import it.htg.ribalta.manager.LogBufferManager;
import it.htg.ribalta.manager.NetworkManager;
import it.htg.ribalta.manager.PackagesManager;
import it.htg.ribalta.manager.SettingsManager;

/**
 * What the Robolectric tests share: Robolectric keeps static fields from one test to the next while
 * it gives each test a new application and database, so the managers' singletons are cleared
 * before each test; and the replies of the stand-ins arrive on the main looper, which a test runs
 * while it waits.
 */
public final class Supporto {

	private Supporto() {
	}

	/**
	 * Clears the managers' singletons, so that each test opens its own database, and loads the
	 * settings again as RibaltaApplication does; FileProvider's folders are those of this test's phone,
	 * and no upload is left queued.
	 */
	public static void azzera() {
		// Each listed class must declare a static field named instance; a renamed field makes this
		// throw IllegalStateException and fails every test.
		for (Class<?> c : new Class<?>[] {SettingsManager.class, PackagesManager.class, ConfermaLetturaManager.class,
				NetworkManager.class, BordereauManager.class, LogBufferManager.class, HtgRbDbHelper.class}) {
			try {
				Field f = c.getDeclaredField("instance");
				f.setAccessible(true);
				// For a static field the first null is the ignored receiver; the second is the
				// value written.
				f.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		try {
			// sCache is static, so without clearing it a later test would resolve file URIs
			// against folders of an earlier test's application.
			Field cache = FileProvider.class.getDeclaredField("sCache");
			cache.setAccessible(true);
			((Map<?, ?>) cache.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		FtpSessionBuffer.clear();
		// Loading the settings right after the reset recreates SettingsManager and its database
		// for this test's application, and later getInstance calls share that instance.
		SettingsManager.getInstance(RuntimeEnvironment.getApplication()).getData();
	}

	/** A phone with an Internet connection (Robolectric's network has no capabilities: offline for NetworkManager). */
	public static void inRete() {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
		// The capability goes onto whatever network getActiveNetwork returns, which is the one
		// NetworkManager's check looks at.
		shadowOf(nc).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), nc);
	}

	/**
	 * The screen started for a result answers as on the phone: the caller is paused meanwhile, gets
	 * the result and then resumes.
	 */
	public static void risultato(Activity a, Intent richiesta, int esito, Intent dati) {
		Instrumentation strumenti = InstrumentationRegistry.getInstrumentation();
		// Pausing first follows the phone's order, which ZXingScannerImpl depends on: the result
		// is stored while the screen is paused, and claim delivers it on resume.
		strumenti.callActivityOnPause(a);
		shadowOf(a).receiveResult(richiesta, esito, dati);
		strumenti.callActivityOnResume(a);
		// The condition is already true, so attendi only does its final idle, which runs callbacks
		// posted during resume, such as the post from claim.
		attendi("risultato", () -> true);
	}

	/** Runs the main looper until the condition holds (replies from the stand-ins come in on it), at most 30 s. */
	public static void attendi(String cosa, BooleanSupplier condizione) {
		// Wall-clock deadline of 30 s; fail throws AssertionError, which is what ends the loop in
		// that case.
		long fine = System.currentTimeMillis() + 30000;
		while (!condizione.getAsBoolean()) {
			if (System.currentTimeMillis() > fine) fail("non avvenuto in 30 s: " + cosa);
			// Each round moves the looper's clock on by 50 ms so delayed messages come due, then
			// sleeps 20 ms of real time so replies from the server threads can arrive.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// Drains whatever the last round queued, so the effects that made the condition true have
		// all run.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
