/*
 * Opens the photo whose path arrives in the "Uri" extra, decodes it with NetworkManager as a
 * bitmap sampled down to about 700 by 700 pixels, and shows it in the zoom ImageView.
 */
package it.htg.ribalta.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import it.htg.ribalta.R;
import it.htg.ribalta.manager.NetworkManager;

public class ViewFotoActivity extends BaseActivity {

    private static final String TAG = "ViewFotoActivity";

    private static final String URI = "Uri";

    /**
     * These bounds are passed as the requested size for decodeSampledBitmapFromFile, which keeps
     * large photos from being decoded at full resolution for display.
     */
    private static final int PHOTO_WIDTH = 700,
                             PHOTO_HEIGHT = 700;

    private String viewUriFoto;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_foto);

        viewUriFoto = getIntent().getStringExtra(URI);

        Bitmap bitmap = NetworkManager.getInstance(getApplicationContext()).decodeSampledBitmapFromFile(viewUriFoto,PHOTO_WIDTH, PHOTO_HEIGHT);

        ImageView imageView = findViewById(R.id.viewPhotoZoom);
        imageView.setImageBitmap(bitmap);
    }

    @Override
    protected void onSpeReceived() {

    }

    @Override
    protected void onImageReceived() {

    }

    @Override
    protected void permissionsOK(int coderq) {

    }

    @Override
    protected void permissionsKO(int coderq) {

    }
}
