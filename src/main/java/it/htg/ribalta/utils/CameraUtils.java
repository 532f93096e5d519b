/*
 * Launches the system camera app to write a photo into a given file, from an activity or a
 * fragment, and moves finished photos into the app's image folder. Both capture methods check
 * camera permission, then that a camera app exists, then that a target file was given. They then
 * wrap the file in a FileProvider URI for the camera to write to, and the photo result arrives
 * later in the caller's onActivityResult.
 */
package it.htg.ribalta.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import it.htg.ribalta.R;
import it.htg.ribalta.manager.PermissionsManager;

import java.io.File;
import java.util.ArrayList;

public class CameraUtils {
    private static final String TAG = CameraUtils.class.getSimpleName();

    private static final int CAPTURE_IMAGE_REQUEST_CODE = 10;

    public interface CameraCallback {
        void onPhotoPathReady(String path);
        void onError(String msg);
    }

    public static void startCaptureImage(FragmentActivity activity, File currentPhotoFile, CameraCallback callback) {
        // Without permission this only asks for it and returns, so neither callback runs and the
        // caller must start the capture again after the grant.
        if (!PermissionsManager.hasCameraPermissions(activity)) {
            PermissionsManager.requestCameraPermissions(activity);
            return;
        }
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (i.resolveActivity(activity.getPackageManager()) == null) {
            callback.onError("Nessuna app fotocamera disponibile");
            return;
        }
        if (currentPhotoFile == null) {
            callback.onError("File foto non creato");
            return;
        }
        try {
            String path = currentPhotoFile.getAbsolutePath();
            // The authority comes from a string resource and must match the app's FileProvider; a
            // file outside its configured paths makes getUriForFile throw, which ends in onError.
            Uri uri = FileProvider.getUriForFile(activity, activity.getString(R.string.str_package_provider), currentPhotoFile);
            i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            activity.startActivityForResult(i, CAPTURE_IMAGE_REQUEST_CODE);
            // The path is reported as soon as the camera app is launched, before any photo exists,
            // so the file may still be empty or stay unfilled if the user cancels.
            callback.onPhotoPathReady(path); // callback della path
        } catch (Exception e) {
            DLog.e(TAG, "startCaptureImage error: " + e.getMessage());
            callback.onError(e.getMessage());
        }
    }

    public static void startCaptureImage(Fragment fragment, File currentPhotoFile, int requestCode, CameraCallback callback) {
        // Returns silently, with no callback, when the fragment is not attached.
        if (fragment.getActivity() == null || !fragment.isAdded()) return;
        if (!PermissionsManager.hasCameraPermissions(fragment.getActivity())) {
            PermissionsManager.requestCameraPermissions(fragment.getActivity());
            return;
        }
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (i.resolveActivity(fragment.getActivity().getPackageManager()) == null) {
            callback.onError("Nessuna app fotocamera disponibile");
            return;
        }
        if (currentPhotoFile == null) {
            callback.onError("File foto non creato");
            return;
        }
        try {
            String path = currentPhotoFile.getAbsolutePath();
            Uri uri = FileProvider.getUriForFile(fragment.requireContext(), fragment.getString(R.string.str_package_provider), currentPhotoFile);
            i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            fragment.startActivityForResult(i, requestCode);
            callback.onPhotoPathReady(path); // callback della path
        } catch (Exception e) {
            DLog.e(TAG, "startCaptureImage fragment error: " + e.getMessage());
            callback.onError(e.getMessage());
        }
    }

    /**
     * Pairs entries by index: photoUriList.get(i) must be a plain file path, since it goes
     * straight into new File, and photoNamesList.get(i) is its new name. Null lists, or lists of
     * different sizes, move nothing.
     */
    public static void moveFiles(Context context, ArrayList<String> photoUriList, ArrayList<String> photoNamesList, String tag) {
        if (photoUriList == null || photoNamesList == null)
            return;
        int size = photoUriList.size();
        if (size != photoNamesList.size()) {
            DLog.e(tag, "moveFiles: photoUriList e photoNamesList hanno dimensioni diverse");
            return;
        }
        for (int i = 0; i < size; i++) {
            String uri = photoUriList.get(i);
            String name = photoNamesList.get(i);
            File source = new File(uri);
            // Assicurati che l’estensione sia .jpg
            if (!name.endsWith(".jpg")) {
                // The check is case-sensitive, so "bolla1" becomes "bolla1.jpg" but "bolla1.JPG"
                // becomes "bolla1.JPG.jpg".
                name += ".jpg";
            }
            File target = new File(Utils.getFilesFolder(context, "image"), name);
            // Sposta il file (rename = move)
            boolean ok = source.renameTo(target);
            DLog.v(tag, "moveFiles: " + source.getName() + " → " + target.getName() + " : " + ok);
            // Segnala se fallisce lo spostamento
            if (!ok) {
                // renameTo works only within one file system and returns false instead of
                // throwing; the source stays put and the loop goes on with the next pair.
                DLog.e(tag, "moveFiles: spostamento fallito per " + source.getAbsolutePath());
            }
        }
    }
}
