/*
 * Runs as a sticky foreground service that checks local files on a background thread. The first
 * check runs at start, and each later one begins five minutes after the previous one ends. Each
 * check hands pending .jpg, .CSV and .TXT files to FtpSessionBuffer for queuing and asynchronous
 * sending, announcing images by local broadcast and sent counts by toast. Bound clients get the
 * instance itself through RibaltaBinder. A second path sends an SPE request to the primary web
 * service and, on error, once to the secondary one. It then hands the parsed list to
 * BordereauManager or shows an error dialog. onDestroy shuts the file scheduler down.
 */
package it.htg.ribalta.service;

import android.app.AlertDialog;
import android.app.ForegroundServiceTypeException;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import it.htg.ribalta.R;
import it.htg.ribalta.manager.BordereauManager;
import it.htg.ribalta.manager.FtpSessionBuffer;
import it.htg.ribalta.manager.NetworkManager;
import it.htg.ribalta.manager.SettingsManager;
import it.htg.ribalta.model.Spe;
import it.htg.ribalta.request.SpeRequest;
import it.htg.ribalta.response.SpeResponse;
import it.htg.ribalta.utils.DLog;
import it.htg.ribalta.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RibaltaService extends Service {

    private static final String TAG = "RibaltaService";
    private static final String CHANNEL_ID = "ribalta_service_channel";

    private final Object speRequestLock = new Object();
    private ScheduledExecutorService scheduler;

    /**
     * Returns the service object itself, so a client bound in the same process calls its public
     * methods directly.
     */
    public class RibaltaBinder extends Binder{
        public RibaltaService getService(){
            DLog.v(TAG, "RibaltaBinder getService");
            return RibaltaService.this;
        }
    }

    /**
     * Broadcast action names; ACTION_IMAGE_AVAILABLE is sent at the start of each file-check
     * cycle.
     */
    public static final String ACTION_SPE_AVAILABLE  = "ActionSpeAvailable",
                               ACTION_IMAGE_AVAILABLE= "ActionImageAvailable",
                               SPE_LIST              = "SpeList";

    /**
     * Created once in onCreate and returned by every onBind, so all bound clients share the same
     * binder.
     */
    private RibaltaBinder binder		= null;
    private LocalBroadcastManager localBroadcastManager;
    private String VersionP			= "";
    /**
     * codeTarga and km_iniziali are passed unchanged into both SPE requests and start as "0".
     */
    private String codeTarga			= "0";
    private String km_iniziali			= "0";
    private String operatorCode;
    private String oprationCode			= "";
    private Vibrator vibrator;
    /**
     * Progress dialog of the current SPE request; replaced on each new request and dismissed on
     * response or final error.
     */
    protected AlertDialog dialog 		= null;
    private boolean startSpeRequest     = true;
    private ArrayList<Spe> speList 		= null;

    @Override
    public void onCreate() {
        super.onCreate();

        DLog.v(TAG, "onCreate");

        binder = new RibaltaService.RibaltaBinder();

    }

    /**
     * May run again on each start request. Creating an existing channel id does nothing new, and
     * controllaFiles refuses to start a second scheduler, so repeated starts add no extra upload
     * loops.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Se si usa un Notification Chennel su Adnroid 8, si DEVE creare il NOTIFICATION CHANNEL, altrimenti ...
        createNotificationChannel();

        // Avvia il servizio nel TRY-CATCH
        try {
            Notification noti = createNotification();
            // Foreground failures are caught and only logged, so the setup below still runs.
            startForeground(1, noti);
        } catch (ForegroundServiceTypeException e) {
            Utils.logError(getApplicationContext()," - RibaltaService: metodo onStartCommand ForegroundServiceTypeException error =" + e.getMessage());
        } catch (SecurityException se) {
            Utils.logError(getApplicationContext()," - RibaltaService: metodo onStartCommand SecurityException error ="
                    + se.getMessage());
        }

        // Adesso si può inizializzare il service
        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        // controllo i files del fileSystem
        controllaFiles();
        // Gestisco il comportamento del service
        return START_STICKY;
    }

    private void startForegroundService() {
        // Costruisce la notifica
        Notification notification = new NotificationCompat.Builder(this, "YOUR_CHANNEL_ID")
                .setSmallIcon(R.drawable.ic_launcher) // Usa un'icona valida
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.service_running))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .build();

        // Avvia il servizio in foreground
        startForeground(1, notification); // '1' è l'ID della notifica
    }


    /**
     * Channels exist only from API 26; the low importance keeps the ongoing service notification
     * quiet.
     */
    private void createNotificationChannel() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    getResources().getString(R.string.str_canale_serv_forground),
                    NotificationManager.IMPORTANCE_LOW
            );

            NotificationManager manager = getSystemService(NotificationManager.class);

            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Built on CHANNEL_ID, which createNotificationChannel must register first on API 26 and
     * above.
     */
    private Notification createNotification() {

        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getResources().getString(R.string.str_servizio_in_corso))
                .setContentText(getResources().getString(R.string.str_canale_serv_forground))
                .setSmallIcon(R.drawable.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
    }

    @Override
    public void onDestroy() {
        DLog.v(TAG, "onDestroy");
        Utils.logError(getApplicationContext()," - RibaltaService: metodo onDestroy() ");

        // Stoppo il controlla dei file multimediali
        stopControllaFiles();

        try {
            // true also removes the notification posted with id 1.
            stopForeground(true);
        } catch (Exception e) {
            Utils.logError(getApplicationContext()," - RibaltaService: errore stopForeground: " + e.getMessage());
        }

        stopSelf();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        DLog.v(TAG, "onBind");
        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        return binder;
    }


    /**
     * Must run after localBroadcastManager is set in onStartCommand. The first run starts at once
     * (initial delay 0) on the scheduler thread and broadcasts through that manager. Later runs
     * begin 300000 ms (5 minutes) after the previous one ends.
     */
    private void controllaFiles() {
        DLog.v(TAG, "controllaFiles");

        long delay;
        try {
            delay = Long.parseLong(String.valueOf(300000)); // 300000 = 5 minuti
        } catch (NumberFormatException e) {
            DLog.e(TAG, "controllaFiles NumberFormatException " + e.getMessage());
            return;
        }

        if (delay <= 0) return;

        // Se lo scheduler è già attivo → non riavviare
        if (scheduler != null && !scheduler.isShutdown()) {
            // A live scheduler means the loop already runs. stopControllaFiles shuts it down and
            // clears the field, so a later start can create a new one.
            return;
        }

        scheduler = Executors.newSingleThreadScheduledExecutor();

        // A fixed delay, not a fixed rate, keeps runs from overlapping when an upload is slow. A
        // run that throws is caught here, as the executor would suppress all later runs.
        scheduler.scheduleWithFixedDelay(() -> {
            try {

                // 1. Notifica immagini; se l'invio file è bloccato → esce
                notifyImageAvailable();
                // The image broadcast above goes out every cycle, even when an active reading
                // session blocks uploads or the device is offline; only enqueueing and sending are
                // skipped.
                if (BordereauManager.getInstance().isFileUploadBlocked()) {
                    Utils.logError(getApplicationContext()," - RibaltaService: sessione lettura attiva → invio bloccato");
                    return;
                }
                // 2. Controllo rete
                if (!NetworkManager.getInstance(getApplicationContext()).isOnline()) {
                    return;
                }

               // 3. Controllo se ci sono FILE DA INVIARE
                boolean filesDaInviare = hasFilesToSend();

                // 4. Accodo i file
                FtpSessionBuffer.scanAndEnqueueAll(getApplicationContext(),filesDaInviare);

                // 5. Invio
                FtpSessionBuffer.flushAndSendAsync(getApplicationContext(), "scheduler-service",
                        this::showUploadToast
                );

            } catch (RuntimeException e) {
                Utils.logError(getApplicationContext()," - RibaltaService: metodo controllaFiles errore: " + e.getMessage());
            }
        }, 0, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * Receives the sent-file count from the asynchronous flush; zero or a negative count shows no
     * toast. The toast is posted to the main looper so it is built on the UI thread whatever
     * thread calls this. The plural resource picks its form from the count, e.g. 1 gives the
     * singular text, 3 the plural with 3 inserted.
     */
    private void showUploadToast(int flushedCount) {

        if (flushedCount <= 0) {
            return;
        }

        new Handler(Looper.getMainLooper()).post(() -> {

            String msg = getResources().getQuantityString(
                    R.plurals.files_sent,
                    flushedCount,
                    flushedCount
            );

            Utils.showCustomToast(
                    getApplicationContext(), msg, getResources().getColor(R.color.finestre_bg)
            );
        });
    }

    /**
     * Stops at the first folder with a match. CSV and TXT files share the files folder and images
     * live in image, both under internal storage.
     */
    private boolean hasFilesToSend() {
        return hasFiles("image", ".jpg")
                || hasFiles("files", ".CSV")
                || hasFiles("files", ".TXT");
    }

    /**
     * Extension matching is case-insensitive, so "a.csv" and "B.JPG" both count. A missing folder
     * or a null listing (not a directory, or an I/O error) gives false.
     */
    private boolean hasFiles(String folderName, String extension) {

        File folder = new File(getFilesDir(), folderName);
        if (!folder.exists()) return false;

        File[] files = folder.listFiles(
                (dir, name) -> name.toLowerCase().endsWith(extension.toLowerCase())
        );

        return files != null && files.length > 0;
    }

    private void stopControllaFiles() {

        DLog.v(TAG, "stopControllaFiles");

        if (scheduler != null && !scheduler.isShutdown()) {
            // shutdownNow interrupts a run in progress and drops the pending one.
            scheduler.shutdownNow();
            scheduler = null;
        }
    }


    /**
     * Tries the primary web service first; only on its error is the same request rebuilt against
     * ws2, and only if that also fails is the error dialog shown. Each request uses the configured
     * socket timeout with one Volley retry and multiplier 1.0. With 30000 ms, an endpoint gets a
     * 30 s attempt and then a 60 s retry before its error listener runs.
     */
    private void doSpeRequest(String operatorCode) {

        SpeRequest req = SpeRequest.buildRequest(
                this,
                SettingsManager.getInstance(getApplicationContext()).getWs(),
                operatorCode,
                codeTarga,
                km_iniziali,
                oprationCode,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        doSpeResponse(s);
                    }
                },
                /* ERRORE WS1 → retry su ws2 */
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // seconda chiamata con ws2
                        SpeRequest req2 = SpeRequest.buildRequest(
                                getApplicationContext(),
                                SettingsManager.getInstance(getApplicationContext()).getWs2(),
                                operatorCode,
                                codeTarga,
                                km_iniziali,
                                oprationCode,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String s) {
                                        doSpeResponse(s);
                                    }
                                },
                                /* ERRORE WS2 → STOP */
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error2) {
                                        DLog.e(TAG, "doSpeRequest onErrorResponse error " + error2);
                                        showSettingsErrorDialog(error2);
                                    }
                                });
                        req2.setRetryPolicy(new DefaultRetryPolicy(
                                Utils.safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                                1, 1.0f));
                        DLog.e(TAG, "doSpeRequest onErrorResponse error " + error);
                        // The second request is only queued from inside the first one's error
                        // callback, so the two never run at the same time.
                        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(req2, TAG);
                    }
                }
        );

        req.setRetryPolicy(new DefaultRetryPolicy(
                Utils.safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                1, 1.0f));

        // A dialog left from an earlier request is dismissed before the new non-cancelable
        // progress dialog replaces the reference.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.login_loading));
        dialog.setCancelable(false);
        dialog.show();
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(req, TAG);
    }

    /**
     * Final failure path of doSpeRequest: closes the progress dialog before showing the error.
     */
    public void showSettingsErrorDialog(VolleyError error) {
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }

        showErrorDialog(error, getString(R.string.login_network_error), getString(R.string.login_server_error));

    }

    /**
     * A network problem gets the networkError text with OK and a Settings button that calls
     * Utils.startNetworkSettings; any other error gets serverError with a single OK.
     */
    public void showErrorDialog(VolleyError error, String networkError, String serverError){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.attention);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.setCancelable(false);
        if (NetworkManager.isNetworkProblem(error)) {
            alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.setNegativeButton(R.string.settings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Utils.startNetworkSettings(getApplicationContext());
                }
            });
            alertDialog.setMessage(networkError);
        } else {

            alertDialog.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });

            alertDialog.setMessage(serverError);
        }
        alertDialog.create();
        try {
            alertDialog.show();
        } catch (WindowManager.BadTokenException e) {
            // A service has no window for a dialog to join: the message goes out as a toast.
            Utils.showCustomToast(getApplicationContext(), NetworkManager.isNetworkProblem(error) ? networkError : serverError,
                    getResources().getColor(R.color.finestre_bg));
        }
    }


    /**
     * Shared by both endpoints' success listeners: closes the progress dialog, keeps the parsed
     * list in speList and passes it on.
     */
    private void doSpeResponse(String response) {
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }

        speList = new SpeResponse(response).getSpeList();


        notifySpeAvailable(speList);
    }

    /**
     * Publishes the list by storing it in the BordereauManager singleton.
     */
    private void notifySpeAvailable(ArrayList<Spe> speList) {
        DLog.v(TAG, "notifySpeAvailable");
        Intent intent = new Intent(ACTION_SPE_AVAILABLE);
        BordereauManager.getInstance().setSpeList(speList);

    }

    /**
     * Runs on the scheduler thread at the start of every file-check cycle; receivers registered
     * with LocalBroadcastManager for ACTION_IMAGE_AVAILABLE get it.
     */
    private void notifyImageAvailable() {
        DLog.v(TAG, "notifyImageAvailable");
        Intent intent = new Intent(ACTION_IMAGE_AVAILABLE);
        localBroadcastManager.sendBroadcast(intent);
    }


}
