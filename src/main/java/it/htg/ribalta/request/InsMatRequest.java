/*
 * Builds a Volley GET request that submits one caller value, after the device id, to the shwl.aspx
 * endpoint and ends the URL with the str_tipo_json resource string. Both the database and the
 * command come from string resources, not from SettingsManager values, so changing them means
 * editing the resources rather than the settings.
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

public class InsMatRequest extends StringRequest {

    private static final String TAG = InsMatRequest.class.getName();

    public InsMatRequest(String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
        DLog.i(TAG, "url " + url);
    }

    /**
     * Inserimento matricola
     */
    public static InsMatRequest buildRequest(Context context, String requestUrl,
                                             String params,
                                             Response.Listener<String> response_listener,
                                             Response.ErrorListener error_listener) {

        SettingsManager.getInstance(context);

        String query = context.getResources().getString(R.string.str_query_inserimento_matricola);
        // The two values fill the %s placeholders in order, database first and command second.
        // Swapping them would send the query text as the database.
        Object[] format_args = {
                context.getResources().getString(R.string.str_htg_distributore),
                query
        };
        String url = requestUrl + "/shwl.aspx?database=%s&command=%s";
        url = String.format(url, format_args);
        url = url
                + String.format("&params=%s",
                EncodingUtils.safeEncode(Utils.getDeviceId(context)))
                        + "\u00a7"
                        + EncodingUtils.safeEncode(params);
        url = url + context.getResources().getString(R.string.str_tipo_json);

        Utils.logError(context, " - Class InsMatRequest: metodo buildRequest show: " + query + " - URL: " + url);
        return new InsMatRequest(url, response_listener, error_listener);

    }
}
