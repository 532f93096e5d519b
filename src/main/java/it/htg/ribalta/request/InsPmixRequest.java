/*
 * Builds a Volley GET request that sends segnacollo, collo and gate, after the device id, to the
 * shwl.aspx endpoint. The database comes from SettingsManager.getDbinspmix rather than the general
 * getDb, and the command from getCmdinspmix. Both are read when buildRequest runs, so a later
 * settings change does not alter a URL that was already built. The returned request does nothing
 * until the caller adds it to a Volley RequestQueue.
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

public class InsPmixRequest extends StringRequest {

    private static final String TAG = InsPmixRequest.class.getSimpleName();

    public InsPmixRequest(String url, Response.Listener<String> listener,
                          Response.ErrorListener errorListener) {
        // The request is a GET with no body, so the URL built by buildRequest has to carry every
        // field.
        super(Method.GET, url, listener, errorListener);
        DLog.i(TAG, "url " + url);
    }

    /**
     * Fields go out in this fixed order: device id, segnacollo, collo, gate. The
     * server reads them by position, so the order of the arguments here must match it.
     */
    public static InsPmixRequest buildRequest(Context context, String requestUrl,
                                              String segnacollo,
                                              String collo,
                                              String gate,
                                              Response.Listener<String> response_listener,
                                              Response.ErrorListener error_listener) {

        SettingsManager settingsManager = SettingsManager.getInstance(context);

        String command = settingsManager.getCmdinspmix();
        String url = String.format(requestUrl + "/shwl.aspx?database=%s&command=%s",
                settingsManager.getDbinspmix(), command);
        url = url + String.format("&params=%s",
                EncodingUtils.safeEncode(Utils.getDeviceId(context)))
                        + "\u00a7"
                        + EncodingUtils.safeEncode(segnacollo)
                        + "\u00a7"
                        + EncodingUtils.safeEncode(collo)
                        + "\u00a7"
                        + EncodingUtils.safeEncode(gate);
        // Added after the last field, so the params value ends at gate.
        url = url + context.getResources().getString(R.string.str_tipo_xml);

        Utils.logError(context, " - Class InsPmixRequest: metodo buildRequest show - " +
                command + " - URL - " + url);
        return new InsPmixRequest(url, response_listener, error_listener);

    }
}
