/*
 * Sends the transmission init request to the primary web service and, if it fails, sends it once
 * more to the secondary one; both go through the shared NetworkManager queue under the caller's
 * tag.
 */
package it.htg.ribalta.utils;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;

import it.htg.ribalta.R;
import it.htg.ribalta.manager.NetworkManager;
import it.htg.ribalta.manager.SettingsManager;
import it.htg.ribalta.request.TrasmissionInitRequest;

public class TrasmissionUtils {

    private static final int DEFAULT_TIMEOUT = 30000;

    public static void doTrasmissionInitRequest(Context ctx, String TAG, Response.Listener<String> responseListener, Response.ErrorListener errorListener) {

        // A timeout setting that does not parse falls back to 30000 ms.
        int timeoutSock = Utils.safeParseInt(SettingsManager.getInstance(ctx).getTimeoutsock(), DEFAULT_TIMEOUT);

        // The caller's errorListener is handed only to the secondary request, so it fires only
        // after both services fail; responseListener may be called by either request.
        TrasmissionInitRequest trasmissionInitRequest =TrasmissionInitRequest.buildRequest(
                ctx,
                SettingsManager.getInstance(ctx).getWs(),
                String.format(ctx.getString(R.string.app_name_version), Utils.VersionName(ctx)),
                responseListener,
                error -> {

                // In caso di errore riprova sul secondo web service
                TrasmissionInitRequest trasmissionInitRequest1 = TrasmissionInitRequest.buildRequest(
                        ctx,
                        SettingsManager.getInstance(ctx).getWs2(),
                        String.format(ctx.getString(R.string.app_name_version), Utils.VersionName(ctx)),
                        responseListener,
                        errorListener);
                trasmissionInitRequest1.setRetryPolicy(new DefaultRetryPolicy(timeoutSock, 1, 1));
                NetworkManager.getInstance(ctx).addToRequestQueue(trasmissionInitRequest1, TAG);
            });

        // This Volley policy allows one retry with backoff multiplier 1, which doubles the
        // timeout: with 30000 the attempts wait 30 s and then 60 s, so each service can take about
        // 90 s.
        trasmissionInitRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutSock, 1, 1));
        NetworkManager.getInstance(ctx).addToRequestQueue(trasmissionInitRequest, TAG);

    }


}
