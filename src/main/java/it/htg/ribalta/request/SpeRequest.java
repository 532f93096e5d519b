/*
 * Builds a Volley GET request that sends four positional values, after the device id, to the
 * shwl.aspx endpoint. The database comes from SettingsManager.getDb and the command from
 * getCmdelencospecolli, and the URL ends with the str_tipo_xml resource. The caller must add the
 * request to a Volley RequestQueue. The String reply then goes to the listener, and failures go to
 * the error listener.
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

public class SpeRequest extends StringRequest {

    private static final String TAG = SpeRequest.class.getSimpleName();

    /**
     * Every instance is a plain GET on the given URL. The URL is also written to DLog, so it can
     * be matched with the Utils.logError entry that buildRequest writes just before.
     */
    public SpeRequest(String url, Response.Listener<String> listener,
                      Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
        DLog.i(TAG, "url " + url);
    }

    /**
     * Request per ottenere l'elenco dei colli SPE
     */
    public static SpeRequest buildRequest(Context context, String requestUrl,
                                          String param1,
                                          String param2,
                                          String param3,
                                          String param4,
                                          Response.Listener<String> response_listener,
                                          Response.ErrorListener error_listener) {

        SettingsManager settingsManager = SettingsManager.getInstance(context);

        String command = settingsManager.getCmdelencospecolli();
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
                        + EncodingUtils.safeEncode(param4);
        url = url + context.getResources().getString(R.string.str_tipo_xml);

        Utils.logError(context, " - Class SpeRequest: metodo buildRequest show - " +
                command + " - URL - " + url);
        return new SpeRequest(url, response_listener, error_listener);

    }

}
