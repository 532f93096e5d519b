/*
 * Builds a Volley GET request that sends autistaCode, valoreRisposta and dataOdierna, after the
 * device id, to the shwl.aspx endpoint. The database comes from SettingsManager.getDb and the
 * command from getCmdwsinsbrd. buildRequest assembles the URL and passes it to the constructor,
 * which only logs it. The caller must still add the returned request to a Volley RequestQueue, and
 * Volley then hands the String reply to the listener or a failure to the error listener.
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

public class InsBrdRequest extends StringRequest {

    private static final String TAG = InsBrdRequest.class.getSimpleName();

    public InsBrdRequest(String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
        DLog.i(TAG, "url " + url);
    }

    public static InsBrdRequest buildRequest(Context context, String requestUrl,
                                             String autistaCode,
                                             String valoreRisposta,
                                             String dataOdierna,
                                             Response.Listener<String> response_listener,
                                             Response.ErrorListener error_listener) {

        SettingsManager settingsManager = SettingsManager.getInstance(context);

        String command = settingsManager.getCmdwsinsbrd();
        String url = String.format(requestUrl + "/shwl.aspx?database=%s&command=%s",
                settingsManager.getDb(), command);
        url = url + String.format("&params=%s",
                EncodingUtils.safeEncode(Utils.getDeviceId(context)))
                        + "\u00a7"
                        + EncodingUtils.safeEncode(autistaCode)
                        + "\u00a7"
                        + EncodingUtils.safeEncode(valoreRisposta)
                        + "\u00a7"
                        + EncodingUtils.safeEncode(dataOdierna);
        url = url + context.getResources().getString(R.string.str_tipo_xml);

        Utils.logError(context, " - Class InsBrdRequest: metodo buildRequest show - " +
                command + " - URL - " + url);
        return new InsBrdRequest(url, response_listener, error_listener);

    }
}
