/*
 * Builds a Volley GET request that passes the device id and twelve positional values to the
 * shwl.aspx endpoint. The database comes from SettingsManager.getDb and the command from
 * getCmdconfermacaricocollo. The fields are plain strings named only by number, so callers must
 * supply them in the positions the command expects; nothing here checks their count or content.
 * The request is only built here; the caller must add it to a Volley RequestQueue, and the String
 * reply then reaches the listener.
 */
package it.htg.ribalta.request;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import it.htg.ribalta.R;
import it.htg.ribalta.manager.SettingsManager;
import it.htg.ribalta.utils.DLog;
import it.htg.ribalta.utils.EncodingUtils;
import it.htg.ribalta.utils.Utils;

public class PackagesRequest extends StringRequest {

    private static final String TAG = PackagesRequest.class.getSimpleName();

    public PackagesRequest(String url, Response.Listener<String> listener,
                           Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
        DLog.i(TAG, "url " + url);
    }

    /**
     * Richiesta di conferma del carico collo
     */
    public static PackagesRequest buildRequest(Context context, String requestUrl,
                                               String param1,
                                               String param2,
                                               String param3,
                                               String param4,
                                               String param5,
                                               String param6,
                                               String param7,
                                               String param8,
                                               String param9,
                                               String param10,
                                               String param11,
                                               String param12,
                                               Response.Listener<String> response_listener,
                                               Response.ErrorListener error_listener) {

        SettingsManager settingsManager = SettingsManager.getInstance(context);

        // The command is read each time buildRequest runs, so a settings change affects only
        // requests built after it.
        String command = settingsManager.getCmdconfermacaricocollo();
        String url = String.format(requestUrl + "/shwl.aspx?database=%s&command=%s",
                settingsManager.getDb(), command);
        url = url + String.format("&params=%s",
                EncodingUtils.safeEncode(Utils.getDeviceId(context)))
                        + "\u00a7"
                        + EncodingUtils.safeEncode(param1)
                        + "\u00a7"
                        + EncodingUtils.safeEncode(param2)
                        + "\u00a7"
                        + EncodingUtils.safeEncode(param3)
                        + "\u00a7"
                        + EncodingUtils.safeEncode(param4)
                        + "\u00a7"
                        + EncodingUtils.safeEncode(param5)
                        + "\u00a7"
                        + EncodingUtils.safeEncode(param6)
                        + "\u00a7"
                        + EncodingUtils.safeEncode(param7)
                        + "\u00a7"
                        + EncodingUtils.safeEncode(param8)
                        + "\u00a7"
                        + EncodingUtils.safeEncode(param9)
                        + "\u00a7"
                        + EncodingUtils.safeEncode(param10)
                        + "\u00a7"
                        + EncodingUtils.safeEncode(param11)
                        + "\u00a7"
                        + EncodingUtils.safeEncode(param12);
        // The resource string is appended only after all thirteen values, so it directly follows
        // the encoded param12.
        url = url + context.getResources().getString(R.string.str_tipo_xml);

        // Logs the command and the full URL, including every field value, through Utils.logError
        // before the request object exists.
        Utils.logError(context, " - Class PackagesRequest: metodo buildRequest show - " +
                command + " - URL - " + url);
        return new PackagesRequest(url, response_listener, error_listener);

    }
}
