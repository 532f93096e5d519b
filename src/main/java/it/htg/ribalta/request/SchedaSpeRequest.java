/*
 * Builds a Volley GET request that sends one caller value, after the device id, to the shwl.aspx
 * endpoint. The database comes from SettingsManager.getDbchkgte and the command from
 * getCmdwsspemnanl. The URL ends with the str_tipo_json resource rather than str_tipo_xml, so
 * whatever reads the listener's String must expect the format that suffix asks for.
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

public class SchedaSpeRequest extends StringRequest {

    private static final String TAG = SchedaSpeRequest.class.getSimpleName();

    public SchedaSpeRequest(String url, Response.Listener<String> listener,
                            Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
        DLog.i(TAG, "url " + url);
    }

    public static SchedaSpeRequest buildRequest(Context context, String requestUrl,
                                                String param,
                                                Response.Listener<String> response_listener,
                                                Response.ErrorListener error_listener) {

        SettingsManager settingsManager = SettingsManager.getInstance(context);

        String command = settingsManager.getCmdwsspemnanl();
        String url = String.format(requestUrl + "/shwl.aspx?database=%s&command=%s",
                settingsManager.getDbchkgte(), command);
        url = url + String.format("&params=%s",
                EncodingUtils.safeEncode(Utils.getDeviceId(context)))
                        + "\u00a7"
                        + EncodingUtils.safeEncode(param);
        url = url + context.getResources().getString(R.string.str_tipo_json);

        // The command and full URL are logged before the request object is created, so a log entry
        // does not show that the request was ever queued or sent.
        Utils.logError(context, " - Class SchedaSpeRequest: metodo buildRequest show - " +
                command + " - URL - " + url);
        return new SchedaSpeRequest(url, response_listener, error_listener);

    }

}
