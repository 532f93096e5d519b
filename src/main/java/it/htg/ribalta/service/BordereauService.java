/*
 * Runs as a sticky bound service. Once bound, it starts a timer that fires every 30 seconds to
 * resend backups and photos while the device is online. Work that depends on the startSpeRequest
 * flag runs under speRequestLock, and startBordereauRequest sets the flag under the same lock.
 * doSpeRequest sends a shipment request to the primary address and falls back once to the
 * secondary one, with a progress dialog shown meanwhile. On success it parses the reply, stores
 * the list in BordereauManager and broadcasts ACTION_SPE_AVAILABLE locally. Failures appear as an
 * alert, or as a toast when the alert cannot be shown.
 */
package it.htg.ribalta.service;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Vibrator;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import it.htg.ribalta.R;
import it.htg.ribalta.manager.BackupManager;
import it.htg.ribalta.manager.BordereauManager;
import it.htg.ribalta.manager.NetworkManager;
import it.htg.ribalta.manager.PackagesManager;
import it.htg.ribalta.manager.SettingsManager;
import it.htg.ribalta.model.Spe;
import it.htg.ribalta.request.SpeRequest;
import it.htg.ribalta.response.SpeResponse;
import it.htg.ribalta.utils.DLog;
import it.htg.ribalta.utils.Utils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class BordereauService extends Service {

    private static final String TAG = BordereauService.class.getSimpleName();

    public static final String ACTION_SPE_AVAILABLE = "ActionSpeAvailable";
    public static final String ACTION_NOTIFICATION_CLICKED = "ActionNotificationClicked";
    public static final String SPE_LIST = "SpeList";

    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;

    private Uri fileUri;

    private String VersionP;

    private ArrayList<String> fileCsvUriList;

    /**
     * A tick holds this lock for its whole guarded block, so startBordereauRequest waits until
     * that block finishes and the new value applies from the next tick.
     */
    private final Object speRequestLock = new Object();

    private String wFileGPS = null;
    private String wFileGPS_N = null;

    private BordereauBinder binder = null;

    private Timer samplingTimer = null;
    private Timer samplingTimerGPS = null;

    /**
     * It starts as true, so ticks do the guarded backup and photo send before any call to
     * startBordereauRequest.
     */
    private boolean startSpeRequest = true;

    private String startGPS = null;

    private ArrayList<Spe> speList = null;
    private String operatorCode;

    private LocalBroadcastManager localBroadcastManager;

    private int iCtr;

    // codeTarga
    private String codeTarga = "0";
    /**
     * These values and codeTarga go into every SpeRequest built in doSpeRequest. Nothing in this
     * class assigns them after they are initialised.
     */
    private String km_iniziali = "0";
    private String oprationCode = "";

    @Override
    public void onCreate() {
        super.onCreate();
        DLog.v(TAG, "onCreate");
        // The binder is created once here, so every onBind returns the same instance.
        binder = new BordereauBinder();
    }

    @Override
    public void onDestroy() {
        DLog.v(TAG, "onDestroy");
        stopSampling();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it. The intent itself
        // is ignored.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        DLog.v(TAG, "onBind");
        // localBroadcastManager is set only here, so notifySpeAvailable needs the service to have
        // been bound first.
        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        startSampling();
        return binder;
    }

    public void startBordereauRequest(boolean start) {
        synchronized (speRequestLock) {
            startSpeRequest = start;
        }
    }

    //**********************************************************************************************
    // GESTIONE CAMPIONAMENTO
    //**********************************************************************************************

    private void startSampling() {
        DLog.v(TAG, "startSampling");
        if (SettingsManager.getInstance(getApplicationContext()).getChkerror()) {
            Utils.appendLog(getApplicationContext(), Utils.getCurrentTimestamp() + " - BordereauService: entra in startSampling per chiamare doMsgRequest");
        }
        long period = 0;
        try {
            // The period is fixed at 30000 ms. The guard below would skip scheduling entirely if
            // it were 0 or less.
            period = Long.parseLong("30000");
        } catch (NumberFormatException e) {
            DLog.e(TAG, "startSampling NumberFormatException " + e.getMessage());
        }
        if (period > 0) {
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    try {
                        synchronized (speRequestLock) {

                            // When the flag is false the guarded block does nothing, but the photo
                            // send after it still runs.
                            if (startSpeRequest) {
                                if (NetworkManager.getInstance(getApplicationContext()).isOnline()) {
                                    if (SettingsManager.getInstance(getApplicationContext()).getChkerror()) {
                                        Utils.appendLog(getApplicationContext(), Utils.getCurrentTimestamp() + " - BordereauService: chiamata doMsgRequest");
                                    }
                                    try {
                                        // Connectivity is checked again before each step because
                                        // it can change while the previous step runs.
                                        if (NetworkManager.getInstance(getApplicationContext()).isOnline()) {
                                            // Any exception from the backup, including
                                            // InterruptedException, is caught here so the photo
                                            // send below still happens.
                                            chiamate_Backup();
                                        }
                                    } catch (Exception e) {
                                        DLog.e(TAG, "doGPSRequest IOException " + e.getMessage());
                                    }
                                    if (NetworkManager.getInstance(getApplicationContext()).isOnline()) {

                                        if (SettingsManager.getInstance(getApplicationContext()).getChkerror()) {
                                            Utils.appendLog(getApplicationContext(), Utils.getCurrentTimestamp() + " - BordereauService  run startrequest sendPhotos");
                                        }
                                        // With the flag true and the device online, a single tick
                                        // calls sendPhotos here and again after the guarded block.
                                        NetworkManager.getInstance(BordereauService.this).sendPhotos();
                                    }
                                } else {
                                    if (SettingsManager.getInstance(getApplicationContext()).getChkerror()) {
                                        Utils.appendLog(getApplicationContext(), Utils.getCurrentTimestamp() + " - BordereauService: il palmare 'e OFFLINE sulla chiamata doMsgRequest");
                                    }
                                }
                            }
                        }
                        // This send sits outside the lock, so it does not hold up
                        // startBordereauRequest.
                        if (NetworkManager.getInstance(getApplicationContext()).isOnline()) {

                            if (SettingsManager.getInstance(getApplicationContext()).getChkerror()) {
                                Utils.appendLog(getApplicationContext(), Utils.getCurrentTimestamp() + " - BordereauService run sendPhotos");
                            }
                            NetworkManager.getInstance(getApplicationContext()).sendPhotos();
                        }
                    } catch (RuntimeException e) {
                        // An exception out of run would end the Timer and every later tick.
                        DLog.e(TAG, "samplingTimer RuntimeException " + e.getMessage());
                    }
                }
            };
            samplingTimer = new Timer();
            // A delay of 0 runs the first tick at once on the Timer's own thread. Later ticks
            // start one period after the previous one began running.
            samplingTimer.schedule(task, 0, period);
        }
    }

    /**
     * Resends the packages (with isChkspuntacar) and the queued reads (with isChkattwsletcollo).
     */
    public void chiamate_Backup() throws InterruptedException {
        BackupManager.runBackup(getApplicationContext(), TAG);
    }


    private void stopSampling() {
        DLog.v(TAG, "stopSampling");
        if (samplingTimer != null) {
            // cancel stops future ticks, but a tick already running completes.
            samplingTimer.cancel();
            samplingTimer = null;
        }
    }

    /**
     * Matches one to ten digits, an optional single decimal digit and an optional trailing percent
     * sign. For example, "12.5%" matches and "12.34" does not.
     */
    private final Pattern sPattern = Pattern.compile("^[0-9]\\d{0,9}(\\.\\d{1,1})?%?$");

    public boolean trasmissioneOK() {
        // True only when PackagesManager has no records left to send.
        return PackagesManager.getInstance(this).getRecordsCount() == 0;
    }

    //**********************************************************************************************
    // RICHIESTA SPEDIZIONI VIA RETE
    //**********************************************************************************************

    private void doSpeRequest(final String operatorCode) {
        // The primary request goes to getWs. Its error listener builds a second request to getWs2,
        // so the secondary address is tried only after the primary fails.
        SpeRequest request = SpeRequest.buildRequest(this, SettingsManager.getInstance(getApplicationContext()).getWs(), operatorCode, codeTarga, km_iniziali, oprationCode, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The progress dialog is closed before the reply is handled.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                doSpeResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // retry on the secondary web service address
                final SpeRequest request = SpeRequest.buildRequest(getApplicationContext(), SettingsManager.getInstance(getApplicationContext()).getWs2(), operatorCode, codeTarga, km_iniziali, oprationCode, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response1) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        doSpeResponse(response1);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The fallback has no further retry. Its failure ends in the error dialog.
                        DLog.e(TAG, "doCheckOpeRequest onErrorResponse error " + error);

                        showSettingsErrorDialog(error);

                    }
                });
                // Timeout in ms comes from the getTimeoutsock setting, 30000 for a non-numeric
                // value. With 0 retries Volley makes exactly one attempt to this
                // address.
                request.setRetryPolicy(new DefaultRetryPolicy(Utils.safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


                DLog.e(TAG, "doCheckOpeRequest onErrorResponse error " + error);

                // The progress dialog stays up while the fallback request runs.
                NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);

            }
        });
        // Same timeout rule as the fallback: one attempt, 30000 for a non-numeric setting.
        request.setRetryPolicy(new DefaultRetryPolicy(Utils.safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Closing any earlier dialog first keeps the dialog field pointing at a single open
        // dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // ProgressDialog is an AlertDialog subclass, so it fits the dialog field. Because it is
        // not cancelable, only a response listener or showSettingsErrorDialog closes it.
        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.login_loading));
        dialog.setCancelable(false);
        dialog.show();

        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);
    }

    /**
     * Shared by doSpeRequest and showSettingsErrorDialog. The error alert itself is a local and is
     * never stored here.
     */
    protected AlertDialog dialog = null;


    public void showSettingsErrorDialog(final VolleyError error) {
        // The pending progress dialog is closed before the error is shown.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        showErrorDialog(error, getString(R.string.login_network_error), getString(R.string.login_server_error));
    }

    public void showErrorDialog(final VolleyError error, final String messageNetworkError, final String messageServerError) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.attention);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(false);
        // A network problem gets the network message plus a Settings button. Any other error gets
        // the server message with only an OK button.
        if (NetworkManager.isNetworkProblem(error)) {
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setNegativeButton(R.string.settings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The Settings button opens the device network settings.
                    Utils.startNetworkSettings(getApplicationContext());
                }
            });
            builder.setMessage(messageNetworkError);
        } else {
            builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            builder.setMessage(messageServerError);
        }
        AlertDialog alert = builder.create();
        try {
            alert.show();
        } catch (WindowManager.BadTokenException e) {
            // A service has no window for a dialog to join: the message goes out as a toast.
            Utils.showCustomToast(getApplicationContext(), NetworkManager.isNetworkProblem(error) ? messageNetworkError : messageServerError,
                    getResources().getColor(R.color.finestre_bg));
        }
    }


    private void doSpeResponse(final String response) {
        SpeResponse speResponse = new SpeResponse(response);
        // The parsed list is kept in speList and then handed to BordereauManager through
        // notifySpeAvailable.
        speList = speResponse.getSpeList();
        notifySpeAvailable(speList);
    }


    private void notifySpeAvailable(final ArrayList<Spe> speList) {
        DLog.v(TAG, "notifySpeAvailable");
        Intent intent = new Intent(ACTION_SPE_AVAILABLE);
        // The list is stored before the broadcast goes out, so receivers reading it from the
        // manager see the new list. The intent carries no extras.
        BordereauManager.getInstance().setSpeList(speList);
        localBroadcastManager.sendBroadcast(intent);
    }


    //**********************************************************************************************
    // GESTIONE BINDER
    //**********************************************************************************************

    public class BordereauBinder extends Binder {
        public BordereauService getService() {
            DLog.v(TAG, "BordereauBinder getService");
            // Bound clients get the service instance itself and call its public methods directly.
            return BordereauService.this;
        }
    }


}
