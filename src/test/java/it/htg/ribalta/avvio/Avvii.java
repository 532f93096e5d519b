/*
 * Package-private helpers shared by the launch tests. They build SplashActivity as the launcher
 * would, and fake a phone that already accepted the disclaimer and granted permissions. They
 * collect the screens an activity started, the visible texts and the latest toast. They also call
 * SplashActivity's private goToLogin and find the PIN dialog with its views. Tests call
 * giaAccettato before avviaSplash, then popupPin, then dopoLaLicenza.
 */
package it.htg.ribalta.avvio;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import it.htg.ribalta.R;
import it.htg.ribalta.activity.SplashActivity;

/** How the tests of this package start the app: the launcher, and the PIN popup it shows. */
final class Avvii {

	private Avvii() {
	}

	/** SplashActivity as the launcher starts it. */
	static ActivityController<SplashActivity> avviaSplash() {
		// The intent carries only the launcher action and category; buildActivity supplies the
		// class.
		return avviaSplash(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	static ActivityController<SplashActivity> avviaSplash(Intent intent) {
		// setup() runs create, start, resume and makes the window visible, so SplashActivity's
		// startup logic has already run when this returns.
		return Robolectric.buildActivity(SplashActivity.class, intent).setup();
	}

	/** A phone where the disclaimer was accepted and the permissions granted on an earlier start. */
	static void giaAccettato() {
		Application app = RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so the flag is stored before SplashActivity reads it.
		app.getSharedPreferences(SplashActivity.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean(app.getString(R.string.str_accepted), true).commit();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
	}

	/** The screens the activity has started since the last call (class names; actions for implicit intents). */
	static List<String> avviate(Activity activity) {
		List<String> r = new ArrayList<>();
		Intent i;
		// getNextStartedActivity removes each intent it returns, so a second call sees only the
		// screens started after the first.
		while ((i = shadowOf(activity).getNextStartedActivity()) != null) {
			// An implicit intent names no component, so it is listed by its action instead.
			r.add(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction());
		}
		return r;
	}

	/**
	 * The step SplashActivity takes once the licence (PIN) and the device registration passed:
	 * goToLogin, which downloads the configuration. The licence stand-in never lets the app get
	 * there, so the test calls it.
	 */
	static void dopoLaLicenza(SplashActivity splash) {
		try {
			// Finds only a parameterless goToLogin declared on SplashActivity itself; a renamed or
			// changed method throws IllegalStateException here.
			Method goToLogin = SplashActivity.class.getDeclaredMethod("goToLogin");
			goToLogin.setAccessible(true);
			goToLogin.invoke(splash);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts the activity's window shows (TextViews, buttons, fields). */
	static List<String> testi(Activity activity) {
		List<String> r = new ArrayList<>();
		testi(activity.getWindow().getDecorView(), r);
		return r;
	}

	private static void testi(View v, List<String> r) {
		// Hidden views and their children are skipped. The walk is depth-first in child order, so
		// list positions follow the view tree.
		if (!v.isShown()) return;
		// Buttons and EditTexts extend TextView, so labels and typed text are collected; hints and
		// empty texts are not.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) r.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) testi(((ViewGroup) v).getChildAt(i), r);
		}
	}

	static String ultimoToast() {
		Toast t = ShadowToast.getLatestToast();
		// Null when no toast has been shown. The cast requires the toast's view to be a TextView.
		return t == null ? null : ((TextView) t.getView()).getText().toString();
	}

	/** The PIN popup, shown 300 ms after the device checks. */
	static PopupPin popupPin() {
		// Advances the looper by 300 ms so the delayed dialog has been shown before the latest
		// dialog is fetched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("nessun popup PIN", dialog);
		// The PIN field tells the PIN popup apart from other dialogs; on failure the message
		// quotes the title and message of whichever dialog came last.
		assertNotNull("l'ultimo dialog non è il popup PIN: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage(),
				dialog.findViewById(R.id.itemEdtActivatePin));
		return new PopupPin(dialog);
	}

	/**
	 * Holds the PIN dialog's views, looked up by id; any view the layout lacks is null.
	 */
	static final class PopupPin {
		final AlertDialog dialog;
		final TextView messaggio;
		final EditText pin, nome;
		final Button conferma, indietro, fotocamera, demo;

		PopupPin(AlertDialog dialog) {
			this.dialog = dialog;
			messaggio = dialog.findViewById(R.id.messageQuery);
			pin = dialog.findViewById(R.id.itemEdtActivatePin);
			nome = dialog.findViewById(R.id.itemImeiEdtActivateMailClient);
			conferma = dialog.findViewById(R.id.confirmBtnActivatePin);
			indietro = dialog.findViewById(R.id.backButtonActivatePin);
			fotocamera = dialog.findViewById(R.id.btnBarcode);
			demo = dialog.findViewById(R.id.demoButtonActivatePin);
		}
	}
}
