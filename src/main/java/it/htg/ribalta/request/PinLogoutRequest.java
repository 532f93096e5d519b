/*
 * Builds a Volley GET request for the shwl.aspx endpoint that carries only the device id. The
 * database and command are taken from the str_htg and str_query_configurazione_pin_logout_cliente
 * resources, and the URL ends with str_tipo_json. Apart from the base URL, the method takes no
 * caller data. The request runs only once it is added to a Volley RequestQueue, and its String
 * reply then goes to the listener.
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

public class PinLogoutRequest extends StringRequest {

    private static final String TAG = PinLogoutRequest.class.getName();

    public PinLogoutRequest(String url, Response.Listener<String> listener,
                            Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
        DLog.i(TAG, "url " + url);
    }

    public static PinLogoutRequest buildRequest(Context context, String requestUrl,
                                                Response.Listener<String> response_listener,
                                                Response.ErrorListener error_listener) {

        SettingsManager.getInstance(context);

        String query = context.getString(R.string.str_query_configurazione_pin_logout_cliente);
        Object[] format_args = {
                context.getString(R.string.str_htg),
                query
        };
        String url = requestUrl + "/shwl.aspx?database=%s&command=%s";
        url = String.format(url, format_args);
        url = url + String.format("&params=%s",
                EncodingUtils.safeEncode(Utils.getDeviceId(context))
        );
        url = url + context.getResources().getString(R.string.str_tipo_json);

        Utils.logError(context, " - Class PinLogoutRequest: metodo buildRequest show: " + query
                + " - URL: " + url);
        return new PinLogoutRequest(url, response_listener, error_listener);

    }
}
