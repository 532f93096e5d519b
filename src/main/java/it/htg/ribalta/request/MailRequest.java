/*
 * Builds a Volley GET request for the shwl.aspx endpoint that carries the device id and four
 * caller values. The database is the str_htg resource and the command is the
 * str_query_configurazione_htg_mail resource, so neither depends on SettingsManager values. The
 * request stays inert until it is added to a Volley RequestQueue, after which its String reply
 * goes to the listener and any failure to the error listener.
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

public class MailRequest extends StringRequest {

    private static final String TAG = MailRequest.class.getName();

    public MailRequest(String url, Response.Listener<String> listener,
                       Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
        DLog.i(TAG, "url " + url);
    }

    /**
     * Richiesta della configurazione mail
     */
    public static MailRequest buildRequest(Context context, String requestUrl,
                                           String params,
                                           String idEpal,
                                           String idCli,
                                           String NClichi,
                                           Response.Listener<String> response_listener,
                                           Response.ErrorListener error_listener) {

        SettingsManager.getInstance(context);

        String query = context.getResources().getString(R.string.str_query_configurazione_htg_mail);
        // requestUrl is joined to the path before formatting, and then the database and the
        // command fill the two %s slots in that order.
        String url = String.format(requestUrl + "/shwl.aspx?database=%s&command=%s",
                context.getResources().getString(R.string.str_htg), query);
        url = url + String.format("&params=%s",
                EncodingUtils.safeEncode(Utils.getDeviceId(context)))
                        + "\u00a7"
                        + EncodingUtils.safeEncode(params)
                        + "\u00a7"
                        + EncodingUtils.safeEncode(idEpal)
                        + "\u00a7"
                        + EncodingUtils.safeEncode(idCli)
                        + "\u00a7"
                        + EncodingUtils.safeEncode(NClichi);
        url = url + context.getResources().getString(R.string.str_tipo_xml);

        Utils.logError(context, " - Class MailRequest: metodo buildRequest show - " + query
                + " - URL - " + url);
        return new MailRequest(url, response_listener, error_listener);

    }


}
