/*
 * Covers the photo flow on the vehicle document screen without StandIns: taking photos, listing
 * them with thumbnails, opening one full size and deleting one. A test also checks that a very
 * large JPEG still opens, and another that no photo is taken when the camera permission or a
 * camera app is missing. automezzo() opens the screen with operator FAC01 and vehicle AB123CD, the
 * two codes found in every photo name below. scatta returns the file it adds, so each test can
 * check files on disk against the list's rows.
 */
package it.htg.ribalta.operazioni;

import static it.htg.ribalta.operazioni.Schermi.apri;
import static it.htg.ribalta.operazioni.Schermi.automezzo;
import static it.htg.ribalta.operazioni.Schermi.avviata;
import static it.htg.ribalta.operazioni.Schermi.fotocamera;
import static it.htg.ribalta.operazioni.Schermi.premi;
import static it.htg.ribalta.operazioni.Schermi.scatta;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

import it.htg.ribalta.R;
import it.htg.ribalta.Supporto;
import it.htg.ribalta.activity.AutomezzoActivity;
import it.htg.ribalta.activity.ViewFotoActivity;
import it.htg.ribalta.manager.PermissionsManager;

/**
 * Photos as the screens take them (CameraUtils and the phone's camera app), list them (PhotoAdapter,
 * PictureUtils thumbnails), show them (ViewFotoActivity) and delete them (BaseActivity.showDeleteDialog),
 * on the gestione documentale screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FotoTest {

	@Before
	public void azzera() {
		Supporto.azzera();
	}

	@Test
	public void fotoElencateVisteEdEliminate() {
		fotocamera();
		AutomezzoActivity aut = automezzo();
		// Two sizes, 400 and 200 pixels wide, so the viewer's bitmap width shows which of the two
		// photos was opened.
		File prima = scatta(aut, 400, 300);
		File seconda = scatta(aut, 200, 150);
		ListView lista = aut.findViewById(R.id.photoList);
		assertEquals(2, lista.getAdapter().getCount());

		// thumbnails within 70 x 70, named after operation, operator and vehicle (the rows as the list builds them)
		for (int i = 0; i < 2; i++) {
			// A null convertView makes the adapter build each row afresh, as the list would.
			View riga = lista.getAdapter().getView(i, null, lista);
			Bitmap mini = ((BitmapDrawable) ((ImageView) riga.findViewById(R.id.photoIcon)).getDrawable()).getBitmap();
			// Each thumbnail fits within 70 x 70, whatever the size of its photo.
			assertTrue(mini.getWidth() + "x" + mini.getHeight(), mini.getWidth() <= 70 && mini.getHeight() <= 70);
			assertTrue(((TextView) riga.findViewById(R.id.photoName)).getText().toString().startsWith("0070_FAC01_AB123CD_"));
		}

		// a tap opens the photo
		lista.performItemClick(null, 1, 1);
		Intent vista = avviata(aut, ViewFotoActivity.class);
		assertEquals(seconda.getAbsolutePath(), vista.getStringExtra("Uri"));
		ViewFotoActivity foto = apri(ViewFotoActivity.class, vista);
		Bitmap grande = ((BitmapDrawable) ((ImageView) foto.findViewById(R.id.viewPhotoZoom)).getDrawable()).getBitmap();
		// The viewer shows the second photo at its full 200-pixel width.
		assertEquals(200, grande.getWidth());

		// a long press asks, then deletes the file and its row
		lista.getOnItemLongClickListener().onItemLongClick(lista, null, 0, 0);
		AlertDialog domanda = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Eliminare la foto selezionata?", shadowOf(domanda).getMessage().toString());
		domanda.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Polled, because the list shrinks only after the click has been handled.
		Supporto.attendi("eliminata", () -> lista.getAdapter().getCount() == 1);
		assertFalse(prima.exists());
		assertTrue(seconda.exists());
		// The remaining item is the second photo's path as a String.
		assertEquals(seconda.getAbsolutePath(), lista.getAdapter().getItem(0));
	}

	/** A photo so detailed that its JPEG stays above 200 KB even at the lowest quality opens all the same. */
	@Test
	public void fotoMoltoDettagliataSiApre() throws IOException {
		fotocamera();
		AutomezzoActivity aut = automezzo();
		// A small photo is taken first so the list has an entry, then its file is overwritten with
		// the large image.
		File foto = scatta(aut, 8, 8);
		BufferedImage rumore = new BufferedImage(4000, 1000, BufferedImage.TYPE_INT_RGB);
		// Random colours barely compress, which keeps the JPEG large; seed 1 gives the same image
		// on every run.
		Random r = new Random(1);
		for (int y = 0; y < 1000; y++) for (int x = 0; x < 4000; x++) rumore.setRGB(x, y, r.nextInt(0x1000000));
		ImageIO.write(rumore, "jpg", foto);

		ListView lista = aut.findViewById(R.id.photoList);
		lista.performItemClick(null, 0, 0);
		ViewFotoActivity vista = apri(ViewFotoActivity.class, avviata(aut, ViewFotoActivity.class));
		// A drawable being set means the oversized file was decoded and shown.
		assertNotNull(((ImageView) vista.findViewById(R.id.viewPhotoZoom)).getDrawable());
	}

	@Test
	public void senzaPermessoOSenzaAppFotocameraNessunaFoto() {
		// fotocamera() is not called here, so the camera permission starts out not granted.
		AutomezzoActivity aut = automezzo();

		// no camera permission: it is asked for, and nothing is started
		premi(aut, R.id.photoScanButton);
		// The press asks for the permission with PermissionsManager's camera request code.
		assertEquals(PermissionsManager.CAMERA_PERMISSIONS_REQUEST_CODE, shadowOf(aut).getLastRequestedPermission().requestCode);
		// No image capture intent is started while the permission is missing.
		assertFalse(MediaStore.ACTION_IMAGE_CAPTURE.equals(shadowOf(aut).getNextStartedActivityForResult().intent.getAction()));

		// permission but no camera app
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		premi(aut, R.id.photoScanButton);
		assertFalse(MediaStore.ACTION_IMAGE_CAPTURE.equals(shadowOf(aut).getNextStartedActivityForResult().intent.getAction()));
		assertEquals(0, ((ListView) aut.findViewById(R.id.photoList)).getAdapter().getCount());
		// With no photo in the list, Avanti stays disabled.
		assertFalse(aut.findViewById(R.id.buttonAvantiAutomezzo).isEnabled());
	}
}
