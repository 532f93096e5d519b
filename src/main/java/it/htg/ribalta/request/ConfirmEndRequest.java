/*
 * Builds the GET request that confirms an end with the cmdcfchiusuraopecar command on the main
 * database. Params are the device id and the operator code, split by the section sign. The caller
 * queues the returned request, and the listener receives the reply string.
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

public class ConfirmEndRequest extends StringRequest {
	private static final String TAG = ConfirmEndRequest.class.getSimpleName();
	private static final String delimiter = "\u00a7";

	public ConfirmEndRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, listener, errorListener);
		DLog.i(TAG, "url " + url);
	}

	public static ConfirmEndRequest buildRequest(Context context, String indirizzo, String codiceOperatore, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		SettingsManager sp = SettingsManager.getInstance(context);
		String command = sp.getCmdcfchiusuraopecar();
		// The database name is read straight from the settings instance while formatting. The URL
		// ends with params=ENC(id)§ENC(codiceOperatore) and then the str_tipo_xml suffix.
		String url = new StringBuilder()
				.append(String.format(indirizzo + "/shwl.aspx?database=%s&command=%s", sp.getDb(), command))
				.append(String.format("&params=%s", EncodingUtils.safeEncode(Utils.getDeviceId(context)))).append(delimiter)
				.append(EncodingUtils.safeEncode(codiceOperatore)).toString() + context.getResources().getString(R.string.str_tipo_xml);
		Utils.logError(context, " - Class ConfirmEndRequest: metodo buildRequest show - " + command + " - URL - " + url);
		return new ConfirmEndRequest(url, listener, errorListener);
	}
}
