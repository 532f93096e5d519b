/*
 * Keeps one process-wide network helper that owns a Volley request queue and watches connectivity
 * changes, and adds static routines that shrink JPEG photos on disk and turn them into Base64 text
 * for upload. The constructor, reached only through getInstance, stores the application context in
 * a static field, registers the connectivity receiver and builds the queue. The static image
 * helpers log through that field, so getInstance must have run before they are called.
 * Connectivity broadcasts reach registered NetworkObserver objects through isOnline and the two
 * notify methods.
 */
package it.htg.ribalta.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.provider.Settings;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import it.htg.ribalta.interfaces.NetworkObserver;
import it.htg.ribalta.utils.DLog;
import it.htg.ribalta.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Singleton: the private constructor means every caller shares one queue, one cookie store and one
 * connectivity receiver.
 */
public class NetworkManager {
    
    private static final String TAG = "NetworkManager";
    private Resources res;
    private RequestQueue requestQueue;
    /**
     * Volley's DefaultRetryPolicy grows the timeout by timeout times this multiplier after each
     * failure, so ordinary requests wait 10 s, 20 s, 40 s and 80 s, for at most four attempts.
     */
    private static final int MAX_NUM_RETRIES = 3;
    /**
     * Zip requests get one attempt with a 300000 ms (five minute) timeout and are never resent.
     */
    private static final int MAX_NUM_RETRIES_ZIP = 0;
    private static final float BACKOFF_MULTIPLIER = 1.0f;
    private static final int TIMEOUT_MS = 10000;
    private static final int TIMEOUT_MS_ZIP = 300000;
    
    /**
     * Created lazily on the first registration, so the notify methods must tolerate null; Vector's
     * own methods are synchronized.
     */
    private Vector<NetworkObserver> observers;
    
    /**
     * Runs on each connectivity broadcast and asks isOnline for the current state instead of
     * reading the intent extras.
     */
    private class NetworkListener extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(isOnline())
                notifyNetworkEnabled();
            else
                notifyNetworkDisabled();
        }
    }
    private NetworkListener listener = null;
        
    private static NetworkManager instance;
    /**
     * Static so the static image helpers can log; each construction overwrites it with the
     * application context.
     */
    private static Context appContext = null;
    
    private  NetworkManager(Context context){
        // Use the application context to prevent leaking Activity or Service contexts 
        appContext = context.getApplicationContext();
        listener = new NetworkListener();
        try{
            // If registration throws, the manager still queues requests, but observers get no
            // connectivity callbacks.
            appContext.registerReceiver(listener, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }catch (Exception e) {
            Log.e(TAG, "Failed to register network listener", e);
        }
        res = appContext.getResources();
        // Built last because getRequestQueue reads appContext.
        requestQueue = getRequestQueue();
    }
    
    /**
     * Synchronized so two threads asking at once cannot build two managers; the context is used
     * only on the first call and ignored afterwards.
     */
    public static synchronized NetworkManager getInstance(Context context){
        if(instance == null){
            instance = new NetworkManager(context);
        }
        
        return instance;
    }
    
    /**
     * Groups Volley errors where no response arrived, as opposed to isServerProblem, where the
     * server answered with an error or refused authentication.
     */
    public static boolean isNetworkProblem(Object error) {
        return (error instanceof NoConnectionError) || (error instanceof NetworkError);
    }
    
    public static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }
    
    /**
     * Builds the queue lazily, once.
     */
    private RequestQueue getRequestQueue(){
        if(requestQueue == null) {
            CookieManager cookieMan = new CookieManager();
            cookieMan.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
            // Installs the cookie manager as the process-wide default. HurlStack uses
            // HttpURLConnection, which consults this default, so cookies set by the server, such
            // as session cookies, are sent back on later requests.
            CookieHandler.setDefault(cookieMan);
            requestQueue = Volley.newRequestQueue(appContext, new HurlStack());
        }
        
        return requestQueue;
    }
    
    /**
     * A null request is silently ignored; a null tag leaves any tag already set on the request
     * untouched.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        if (req != null) {
            if (tag != null)
                req.setTag(tag);
            
            // Responses are kept out of Volley's disk cache, so every call reaches the server.
            req.setShouldCache(false);
            
            req.setRetryPolicy(new DefaultRetryPolicy(
                    TIMEOUT_MS,
                    MAX_NUM_RETRIES, BACKOFF_MULTIPLIER
            ));
            getRequestQueue().add(req);
        }
    }
    
    public <T> void addToRequestQueue(Request<T> req) {
        addToRequestQueue(req, null);
    }
    
    
    /**
     * Same as addToRequestQueue but with the long single-attempt policy meant for large transfers.
     */
    public <T> void addToRequestQueueZip(Request<T> req, String tag) {
        if (req != null) {
            if (tag != null)
                req.setTag(tag);
            
            req.setShouldCache(false);
            
            req.setRetryPolicy(new DefaultRetryPolicy(
                    TIMEOUT_MS_ZIP,
                    MAX_NUM_RETRIES_ZIP, BACKOFF_MULTIPLIER
            ));
            getRequestQueue().add(req);
        }
    }
    
    /**
     * Cancels only requests whose tag equals the one given.
     */
    public void cancelAllRequests(String tag) {
        getRequestQueue().cancelAll(tag);
    }
    
    /**
     * Only the receiver is released; the static instance stays set, so getInstance keeps returning
     * this object, now without connectivity callbacks.
     */
    public void destroy() {
        DLog.i(TAG, "destroy");
        try {
            if(listener != null && appContext != null)
                appContext.unregisterReceiver(listener);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Receiver already unregistered", e);
        }
        listener = null;
    }
    
    /**
     * Returns true only when there is an active network that declares internet capability; it does
     * not check that the network has been validated.
     */
    public boolean isOnline(){
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if(cm == null)
            return false;
        
        Network network = cm.getActiveNetwork();
        if(network == null)
            return false;

        NetworkCapabilities nc = cm.getNetworkCapabilities(network);
        if(nc != null && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
            return true;
        
        return false;
    }
    
    /**
     * Hands the files waiting in image/ (and the other upload folders) to FtpSessionBuffer and
     * starts the FTP upload. Used by BordereauService on every tick while online.
     */
    public void sendPhotos() {
        FtpSessionBuffer.scanAndEnqueueAll(appContext);
        FtpSessionBuffer.flushAndSendAsync(appContext, TAG, null);
    }

    /**
     * A missing setting reads as 0, so it counts as airplane mode off.
     */
    public boolean isAirplaneModeOn(){
        return Settings.Global.getInt(appContext.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        
    }
    
    /**
     * The contains check stops one observer being registered twice and notified twice per change.
     */
    public void registerNetworkObserver(NetworkObserver observer) {
        
        if(observers == null)
            observers = new Vector<NetworkObserver>();
        if(!observers.contains(observer)) 
            observers.add(observer);
    }
    
    public void unregisterNetworkObserver(NetworkObserver observer) {
        if(observers != null && observers.contains(observer))
            observers.removeElement(observer);
    }
    
    private void notifyNetworkEnabled() {
        if(observers != null) {
            for(NetworkObserver observer : observers) {
                //safety
                if(observer != null)
                    observer.onNetworkEnabled();
                else
                    observers.remove(observer);
            }
        }
    }
    
    private void notifyNetworkDisabled() {
        if(observers != null)
            for(NetworkObserver observer : observers) {
                //safety
                if(observer != null)
                    observer.onNetworkDisabled();
                else
                    observers.remove(observer);
            }
    }
    
    /**
     * Bounds that riduceImage passes to decodeAndCompressBitmap.
     */
    private static final int sPHOTO_WIDTH = 2048;
    private static final int sPHOTO_HEIGHT = 1536;
    /**
     * Wrapped with synchronizedSet, so single add, remove and contains calls from different
     * threads are serialized; iteration still needs manual locking on the set.
     */
    public static final Set<String> imagesEnCours = Collections.synchronizedSet(new HashSet<>());
    
    /**
     * Shrinks the photo at uri in place and returns the scaled bitmap, or null on any failure. It
     * reads only the bounds, decodes with a power-of-two sample size, scales down to fit MAX_WIDTH
     * by MAX_HEIGHT, lowers JPEG quality until the data fits MAX_BYTES, then writes a temp file
     * and renames it over the original. The original is left untouched unless the rename succeeds.
     */
    private static Bitmap decodeAndCompressBitmap(String uri, int MAX_WIDTH, int MAX_HEIGHT, int MAX_BYTES) {
        try {
            // Controllo dimensioni
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only pass fills outWidth and outHeight without allocating pixels, which
            // calculateInSampleSize needs.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(uri, options);
            options.inSampleSize = calculateInSampleSize(options, MAX_WIDTH, MAX_HEIGHT);
            options.inJustDecodeBounds = false;
            Bitmap bmpPic = BitmapFactory.decodeFile(uri, options);
            
            if (bmpPic == null) {
                Utils.logError(appContext, " - NetworkManager: decodeAndCompressBitmap bmpPic == null uri: [" + uri + "]");
                return null;
            }
            
            // Resize dell'immagine
            int origWidth = bmpPic.getWidth();
            int origHeight = bmpPic.getHeight();
            // Example: a 4000x3000 decode gives min(2048/4000, 1536/3000) = 0.512 and becomes
            // 2048x1536; a 1000x800 one gives 1.92, would only grow, and keeps its size.
            float scale = Math.min(
                    (float) MAX_WIDTH / origWidth,
                    (float) MAX_HEIGHT / origHeight
            );
            int newWidth = Math.round(origWidth * scale);
            int newHeight = Math.round(origHeight * scale);
            
            if (newWidth < origWidth || newHeight < origHeight) {
                bmpPic = Bitmap.createScaledBitmap(bmpPic, newWidth, newHeight, true);
                Utils.logError(appContext, " - NetworkManager: Image resized to: [" + newWidth + "] x: [" + newHeight + "]");
            } else {
                Utils.logError(appContext, " - NetworkManager: Image kept at current size: [" + origWidth + "] x: [" + origHeight + "]");
            }
            
            // Compressione JPEG
            int quality = 90;
            ByteArrayOutputStream compressedData;
            // Each pass compresses from scratch into a new buffer, so only the last pass's bytes
            // are written.
            do {
                compressedData = new ByteArrayOutputStream();
                boolean compressResult = bmpPic.compress(Bitmap.CompressFormat.JPEG, quality, compressedData);
                
                if (!compressResult) {
                    Utils.logError(appContext, " - NetworkManager: Compression failed at quality: [" + quality + "]");
                    compressedData.close();
                    return null;
                }
                
                // Tries 90, 85 and so on down to 50 (nine passes); if the data is still over
                // MAX_BYTES at 50 it is written anyway.
                quality -= 5; // Riduci la qualita di 5 punti
            } while (compressedData.size() > MAX_BYTES && quality >= 50);
            
            // Scrivi su file temporaneo
            String tempFilePath = uri + ".tmp";
            try (FileOutputStream fileOutputStream = new FileOutputStream(tempFilePath)) {
                fileOutputStream.write(compressedData.toByteArray());
                fileOutputStream.flush();
            }
            compressedData.close();
            
            // Checks that the bytes landed before the original is replaced.
            File tempFile = new File(tempFilePath);
            if (!tempFile.exists() || tempFile.length() == 0) {
                Utils.logError(appContext, " - NetworkManager: Temporary file missing or empty: [" + tempFilePath + "]");
                tempFile.delete();
                return null;
            }
            
            // Sostituisci il file originale
            File originalFile = new File(uri);
            boolean renamed = tempFile.renameTo(originalFile);
            if (!renamed) {
                Utils.logError(appContext, " - NetworkManager: Failed to rename: [" + tempFilePath + "] to [" + uri + "]");
                tempFile.delete();
                return null;
            }
            
            return bmpPic;
        } catch (OutOfMemoryError e) {
            Utils.logError(appContext, " - NetworkManager: decodeAndCompressBitmap OutOfMemoryError: " + e.getMessage());
            return null;
        } catch (Exception e) {
            Utils.logError(appContext, " - NetworkManager: decodeAndCompressBitmap Exception: " + e.getMessage());
            return null;
        }
    }
    
    /**
     * Returns the largest power of two that keeps both decoded halves above the requested size;
     * images already within bounds get 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Height and width of the original bitmap
        final int origHeight = options.outHeight;
        final int origWidth = options.outWidth;
        int inSampleSize = 1;
        
        if (origHeight > reqHeight || origWidth > reqWidth) {
            //We keep doubling the sampleSize until:
            // (halfHeight/sampleSize) <= requiredHeight OR (halfWidth/sampleSize) <= requiredWidth
            
            final int halfHeight = origHeight / 2;
            final int halfWidth = origWidth / 2;
            
            // Example: 8000x6000 against 2048x1536 gives halves 4000x3000; at 1 both exceed the
            // bounds so it becomes 2, then 3000/2 = 1500 is not above 1536 and the loop stops at
            // 2.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth)
                inSampleSize *= 2;
        }
        
        return inSampleSize;
    }
    
    /**
     * Returns null when the file is absent or a read fails; the file is streamed in 4096-byte
     * chunks, so it is never held whole in raw form.
     */
    public static String encodeImageFileBase64(String uri) {
        File imageFile = new File(uri);
        if (!imageFile.exists()) {
            return null;
        }
        
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        // NO_WRAP keeps the output on one line with no line breaks.
        Base64OutputStream base64OutputStream = new Base64OutputStream(byteOutputStream, Base64.NO_WRAP);
        
        try (FileInputStream inputStream = new FileInputStream(imageFile)) {
            byte[] buffer = new byte[4096];
            int bytesRead;
            
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                base64OutputStream.write(buffer, 0, bytesRead);
            }
            
            // Closing the Base64 stream writes the final padded group, so this must happen before
            // the buffer is read; Base64 text is plain ASCII, so decoding it as UTF-8 is exact.
            base64OutputStream.close();
            return byteOutputStream.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "Error encoding image to Base64", e);
            Utils.logError(appContext, " - NetworkManager: " + "metodo encodeImageFileBase64 " + "Errore codifica immagine a Base64:" + e.getMessage());
            return null;
        }
    }
    
    /**
     * Reduces the photo to at most 2048x1536 and about 200 KB on disk, then returns the Base64 of
     * the rewritten file, or null if any step fails.
     */
    public static String riduceImage(String uri) {
        Bitmap imageBitmap = decodeAndCompressBitmap(uri, sPHOTO_WIDTH, sPHOTO_HEIGHT, 200 * 1024); // Massimo 200 kB
        
        if (imageBitmap == null) {
            Utils.logError(appContext, " - NetworkManager: " + "metodo riduceImage " + "imageBitmap null: [" + uri + "]");
            return null;
        }
        
        File file = new File(uri);
        // Only the rewritten file is needed from here on, so the bitmap is recycled on both paths
        // to free its pixels.
        if (file.length() == 0) {
            Utils.logError(appContext, " - NetworkManager: " + "metodo riduceImage " + "impossibile caricare o ridure l\u2019immagine: [" + uri + "]");
            imageBitmap.recycle();
            return null;
        }
        
        imageBitmap.recycle();
        return encodeImageFileBase64(uri);
    }
    
    /**
     * Rewrites the file at pathName as a JPEG under 200 KB where possible and returns a fresh
     * decode of it.
     */
    public Bitmap decodeSampledBitmapFromFile(String pathName, int reqWidth, int reqHeight) {
        
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        
        // Decode the full bitmap
        options.inJustDecodeBounds = false;
        Bitmap bm = BitmapFactory.decodeFile(pathName);
        
        // Example: a 4000x3000 bitmap re-decoded with sample size 3 comes out near 1333x1000; its
        // height is under 1024, so the loop ends and logs 3.
        if (bm != null && bm.getWidth() >= 1024 && bm.getHeight() >= 1024) {
            BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
            sampleOptions.inSampleSize = 2;
            while (bm.getWidth() >= 1024 && bm.getHeight() >= 1024) {
                sampleOptions.inSampleSize++;
                bm = BitmapFactory.decodeFile(pathName, sampleOptions);
            }
            Log.d(TAG, "Resize: " + sampleOptions.inSampleSize);
        }
        
        if (bm == null) {
            return null;
        }
        
        // Starting at 104 makes the first pass 99. Each pass lowers quality by 5 until the JPEG is
        // under 200 KB, or down to 4, the last quality before 0.
        int quality = 104;
        int bmpsize = 200 * 1024;
        while (bmpsize >= 200 * 1024 && quality >= 5) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            quality = quality - 5;
            Log.d(TAG, "Quality: " + quality);
            bm.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            byte[] bmpdata = bos.toByteArray();
            bmpsize = bmpdata.length;
            Log.d(TAG, "Size: " + (bmpsize));
        }
        
        try (FileOutputStream bos = new FileOutputStream(pathName)) {
            // This overwrites the source file with the quality that met the size limit, or with
            // the last one tried.
            bm.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            bos.flush();
        } catch (Exception e) {
            Log.e(TAG, "decodeSampledBitmapFromFile Error on saving file");
            Utils.logError(appContext, " - NetworkManager: " + "metodo decodeSampledBitmapFromFile " + "Exception Error on saving file " + e.toString());
            
        }
        // The returned bitmap is read back from the rewritten file using the sample size from
        // calculateInSampleSize.
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        options2.inSampleSize = options.inSampleSize;
        if (bm != null) {
            return BitmapFactory.decodeFile(pathName, options2);
        }
        return null;
    }
}
