/*
 * Builds a Volley GET request that sends numeroInternoBrd, numeroEpal and codiceOperatore, after
 * the device id, to the shwl.aspx endpoint. The database and command come from
 * SettingsManager.getDbchkgte and getCmdwsaddepalbrd, both read when buildRequest runs. The
 * returned request is inert until added to a Volley RequestQueue. Its String reply then reaches
 * the listener, and failures go to the error listener.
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

public class PlmBrdEpalRequest extends StringRequest {

    private static final String TAG = PlmBrdEpalRequest.class.getSimpleName();

    public PlmBrdEpalRequest(String url, Response.Listener<String> listener,
                             Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
        DLog.i(TAG, "url " + url);
    }

    /**
     * Arguments are placed in the params value in the order they are declared. Swapping
     * numeroInternoBrd and numeroEpal at a call site therefore changes what lands in each
     * position, and since both are Strings, the compiler cannot catch the mistake.
     */
    public static PlmBrdEpalRequest buildRequest(Context context, String requestUrl,
                                                 String numeroInternoBrd,
                                                 String numeroEpal,
                                                 String codiceOperatore,
                                                 Response.Listener<String> response_listener,
                                                 Response.ErrorListener error_listener) {

        SettingsManager settingsManager = SettingsManager.getInstance(context);

        String command = settingsManager.getCmdwsaddepalbrd();
        String url = String.format(requestUrl + "/shwl.aspx?database=%s&command=%s",
                settingsManager.getDbchkgte(), command);
        url = url + String.format("&params=%s",
                EncodingUtils.safeEncode(Utils.getDeviceId(context)))
                        + "\u00a7"
                        + EncodingUtils.safeEncode(numeroInternoBrd)
                        + "\u00a7"
                        + EncodingUtils.safeEncode(numeroEpal)
                        + "\u00a7"
                        + EncodingUtils.safeEncode(codiceOperatore);
        // Added after codiceOperatore, which stays the last params field.
        url = url + context.getResources().getString(R.string.str_tipo_xml);

        Utils.logError(context, " - Class PlmBrdEpalRequest: metodo buildRequest show - " +
                command + " - URL - " + url);
        return new PlmBrdEpalRequest(url, response_listener, error_listener);

    }

}
