/*
 * Builds a Volley GET request that sends targa, the device id, latitudine, longitudine, batteria
 * and conducent to the shwl.aspx endpoint. The database and command come from the str_htg and
 * str_query_configurazione_pin_cliente resources, and the URL ends with str_tipo_json. The request
 * is only built here; the caller queues it and receives the String reply through the listener.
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

public class PinRequest extends StringRequest {

    private static final String TAG = PinRequest.class.getName();

    public PinRequest(String url, Response.Listener<String> listener,
                      Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
        DLog.i(TAG, "url " + url);
    }

    /**
     * targa must not be null, because trim() is called on it before encoding; a null value throws
     * a NullPointerException while the URL is being built.
     */
    public static PinRequest buildRequest(Context context, String requestUrl,
                                          String targa, String latitudine, String longitudine,
                                          String batteria, String conducent,
                                          Response.Listener<String> response_listener,
                                          Response.ErrorListener error_listener) {

        SettingsManager.getInstance(context);

        String query = context.getResources().getString(R.string.str_query_configurazione_pin_cliente);
        Object[] format_args = {
                context.getResources().getString(R.string.str_htg),
                query
        };
        String url = requestUrl + "/shwl.aspx?database=%s&command=%s";
        url = String.format(url, format_args);
        url = url + String.format("&params=%s",
                EncodingUtils.safeEncode(targa.trim()))
                        + "\u00a7"
                        + EncodingUtils.safeEncode(Utils.getDeviceId(context))
                        + "\u00a7"
                        + EncodingUtils.safeEncode(latitudine)
                        + "\u00a7"
                        + EncodingUtils.safeEncode(longitudine)
                        + "\u00a7"
                        + EncodingUtils.safeEncode(batteria)
                        + "\u00a7"
                        + EncodingUtils.safeEncode(conducent);
        url = url + context.getResources().getString(R.string.str_tipo_json);

        Utils.logError(context, " - Class PinRequest: metodo buildRequest -  show: " + query
                + " - URL: " + url);
        return new PinRequest(url, response_listener, error_listener);

    }
}
