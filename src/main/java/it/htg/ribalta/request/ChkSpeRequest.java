/*
 * Builds the GET request for the cmdchkspe command on the dbchkgte database. It sends the device
 * id, a code and an operation code as three section-sign-separated values. As in the sibling
 * checks, nothing is sent until a caller queues the request.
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

public class ChkSpeRequest extends StringRequest {
	private static final String TAG = ChkSpeRequest.class.getSimpleName();
	private static final String delimiter = "\u00a7";

	public ChkSpeRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, listener, errorListener);
		DLog.i(TAG, "url " + url);
	}

	public static ChkSpeRequest buildRequest(Context context, String indirizzo, String cod, String codiceOperazione,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		SettingsManager sp = SettingsManager.getInstance(context);
		String dbchkgte = sp.getDbchkgte();
		String cmdchkspe = sp.getCmdchkspe();
		// The params order is id, cod, codiceOperazione, for example ENC(id)§ENC(cod)§ENC(op). The
		// position of each value in this list is all that tells them apart, because the string
		// holds no field names.
		String url = new StringBuilder()
				.append(String.format(indirizzo + "/shwl.aspx?database=%s&command=%s", dbchkgte, cmdchkspe))
				.append(String.format("&params=%s", EncodingUtils.safeEncode(Utils.getDeviceId(context)))).append(delimiter)
				.append(EncodingUtils.safeEncode(cod)).append(delimiter).append(EncodingUtils.safeEncode(codiceOperazione)).toString()
				+ context.getResources().getString(R.string.str_tipo_xml);
		Utils.logError(context, " - Class ChkSpeRequest: metodo buildRequest show - " + cmdchkspe + " - URL - " + url);
		return new ChkSpeRequest(url, listener, errorListener);
	}
}
