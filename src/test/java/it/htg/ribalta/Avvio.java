/*
 * Runs the app headless under Robolectric, using JUnit as the launcher. It starts the StandIns
 * servers, then launches either the main menu or the launcher activity followed by every activity
 * that each new screen starts. It then prints the visible texts of every screen, newest first, and
 * renders the newest screen's window into a PNG file. The servers are stopped in finally, even
 * when a screen fails to build.
 */
package it.htg.ribalta;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import it.htg.ribalta.activity.RibaltActivity;

/**
 * The start command (README, "Start"), not a test: starts the stand-ins and the app's launcher on
 * Robolectric's phone, prints the texts the screen shows and writes target/avvio.png. With
 * -Davvio=menu it starts at the main menu instead, behind the licence.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Avvio {

	@Test
	public void avvia() throws Exception {
		StandIns standIns = StandIns.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			List<Activity> schermate = new ArrayList<>();
			// With -Davvio=menu, RibaltActivity is built directly, which skips the launcher chain
			// entirely.
			if ("menu".equals(System.getProperty("avvio"))) {
				schermate.add(Robolectric.buildActivity(RibaltActivity.class).setup().get());
			} else {
				Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
				// Resolves the manifest's launcher activity within this package; get(0) throws if
				// none is declared.
				ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
				// FLAG_ACTIVITY_NEW_TASK matches how the launcher starts an app from outside any
				// activity.
				launcher.setClassName(app, info.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				schermate.add(avvia(launcher));
				// the phone opens what the screens start in turn
				Intent avviata;
				// Only the newest screen is asked for its next started intent. Each screen is
				// built and set up in turn, so a chain such as launcher, licence screen, menu is
				// followed until the newest screen starts nothing.
				while ((avviata = shadowOf(schermate.get(schermate.size() - 1)).getNextStartedActivity()) != null) {
					schermate.add(avvia(avviata));
				}
			}
			Activity inCima = schermate.get(schermate.size() - 1);
			// Walks from the newest screen down to the first; every screen except the newest is
			// tagged "(sotto)".
			for (int i = schermate.size() - 1; i >= 0; i--) {
				System.out.println("== " + schermate.get(i).getClass().getSimpleName() + (i == schermate.size() - 1 ? "" : " (sotto)"));
				testi(schermate.get(i).getWindow().getDecorView());
			}
			View decor = inCima.getWindow().getDecorView();
			// The bitmap takes the size of the laid-out decor view. At xhdpi one dp is two pixels,
			// so a full-screen window of 360 by 640 dp gives 720 by 1280 pixels.
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			// Filled with white first, so transparent parts of the window come out white in the
			// PNG.
			bitmap.eraseColor(Color.WHITE);
			decor.draw(new Canvas(bitmap));
			// build.dir defaults to "target", relative to the working directory.
			File png = new File(System.getProperty("build.dir", "target"), "avvio.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("== PNG: " + png.getAbsolutePath());
		} finally {
			standIns.stop();
		}
	}

	private static Activity avvia(Intent intent) throws ClassNotFoundException {
		// The intent must name an explicit component, because its class name is what gets loaded.
		// Passing the intent on lets its extras reach onCreate.
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/**
	 * Depth-first walk of the visible views that prints each TextView's text, buttons included
	 * since they extend TextView. An empty EditText prints its hint in brackets, so a field with
	 * the hint PIN prints "[PIN]".
	 */
	private static void testi(View v) {
		// isShown is false when the view or any of its ancestors is not visible, so hidden
		// subtrees are skipped whole.
		if (!v.isShown()) return;
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			String t = tv.getText().toString();
			if (t.isEmpty() && v instanceof EditText && tv.getHint() != null) t = "[" + tv.getHint() + "]";
			if (!t.isEmpty()) System.out.println(v.getClass().getSimpleName() + ": " + t);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) testi(((ViewGroup) v).getChildAt(i));
		}
	}
}
