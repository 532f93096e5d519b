/*
 * Builds a Volley GET request that sends one caller value, together with the device id, to the
 * shwl.aspx endpoint. The database is SettingsManager.getDb, but the command is the
 * str_query_controllo_matricola resource. A database change in settings therefore applies here,
 * while the command changes only with the resources. The returned request is not queued; the
 * caller does that and then gets the String reply through the listener.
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

public class TrasmissionInitRequest extends StringRequest {

    private static final String TAG = TrasmissionInitRequest.class.getName();

    public TrasmissionInitRequest(String url, Response.Listener<String> listener,
                                  Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
        DLog.i(TAG, "url " + url);
    }

    /**
     * Controllo della matricola
     */
    public static TrasmissionInitRequest buildRequest(Context context, String requestUrl,
                                                      String params,
                                                      Response.Listener<String> response_listener,
                                                      Response.ErrorListener error_listener) {

        SettingsManager settingsManager = SettingsManager.getInstance(context);

        String query = context.getResources().getString(R.string.str_query_controllo_matricola);
        // Order matters here: the first entry fills database=%s and the second fills command=%s.
        Object[] format_args = {
                settingsManager.getDb(),
                query
        };
        String url = requestUrl + "/shwl.aspx?database=%s&command=%s";
        url = String.format(url, format_args);
        // Here the separator and params sit inside the format argument, unlike the other builders.
        // Because %s inserts its argument as is, the URL is the same as it would be if they were
        // concatenated afterwards.
        url = url + String.format("&params=%s",
                        EncodingUtils.safeEncode(Utils.getDeviceId(context))
                                + "\u00a7"
                                + EncodingUtils.safeEncode(params)
        );
        url = url + context.getResources().getString(R.string.str_tipo_xml);

        Utils.logError(context, " - Class TrasmissionInitRequest: metodo buildRequest show - " + query
                + " - URL - " + url);
        return new TrasmissionInitRequest(url, response_listener, error_listener);

    }
}
