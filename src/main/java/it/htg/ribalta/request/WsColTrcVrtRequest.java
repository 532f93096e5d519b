/*
 * Builds a Volley GET request that sends idSpe, codiceOperazione and codiceOperatore, after the
 * device id, to the shwl.aspx endpoint. The database comes from SettingsManager.getDbchkgte, which
 * PlmBrdEpalRequest and SchedaSpeRequest also use, and the command from getCmdwscoltrcvrt; both
 * are read when buildRequest runs. The caller must add the returned request to a Volley
 * RequestQueue for it to run.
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

public class WsColTrcVrtRequest extends StringRequest {

    private static final String TAG = WsColTrcVrtRequest.class.getSimpleName();

    public WsColTrcVrtRequest(String url, Response.Listener<String> listener,
                              Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
        DLog.i(TAG, "url " + url);
    }

    /**
     * Inserimento Collo nella trasmissione di carico verticale
     */
    public static WsColTrcVrtRequest buildRequest(Context context, String requestUrl,
                                                  String idSpe,
                                                  String codiceOperazione,
                                                  String codiceOperatore,
                                                  Response.Listener<String> response_listener,
                                                  Response.ErrorListener error_listener) {

        SettingsManager settingsManager = SettingsManager.getInstance(context);

        String command = settingsManager.getCmdwscoltrcvrt();
        String url = String.format(requestUrl + "/shwl.aspx?database=%s&command=%s",
                settingsManager.getDbchkgte(), command);
        url = url + String.format("&params=%s",
                EncodingUtils.safeEncode(Utils.getDeviceId(context)))
                        + "\u00a7"
                        + EncodingUtils.safeEncode(idSpe)
                        + "\u00a7"
                        + EncodingUtils.safeEncode(codiceOperazione)
                        + "\u00a7"
                        + EncodingUtils.safeEncode(codiceOperatore);
        url = url + context.getResources().getString(R.string.str_tipo_xml);

        // Logs the command and URL through Utils.logError, and the constructor then logs the URL a
        // second time through DLog.
        Utils.logError(context, " - Class WsColTrcVrtRequest: metodo buildRequest show - " +
                command + " - URL - " + url);
        return new WsColTrcVrtRequest(url, response_listener, error_listener);

    }
}
