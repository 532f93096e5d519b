/*
 * Builds a Volley GET request that runs the anomalies command on the configured database through
 * shwl.aspx at the given base address, with the anomalie text as its only parameter. The request
 * is only created here. The caller must add it to a RequestQueue, and the reply reaches the
 * listener as a string.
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

public class AnlRequest extends StringRequest {
	private static final String TAG = AnlRequest.class.getName();

	public AnlRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, listener, errorListener);
		DLog.i(TAG, "url " + url);
	}

	/**
	 * No device id goes before params here. The command comes from a string resource and is
	 * URL-encoded, so the URL reads
	 * base/shwl.aspx?database=DB&command=ENC(CMD)&params=ENC(anomalie) followed by the
	 * str_tipo_xml suffix.
	 */
	public static AnlRequest buildRequest(Context context, String indirizzo, String anomalie, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		SettingsManager sp = SettingsManager.getInstance(context);
		String command = context.getResources().getString(R.string.str_show_anomalie);
		String url = new StringBuilder()
				.append(String.format(indirizzo + "/shwl.aspx?database=%s&command=%s", sp.getDb(), EncodingUtils.safeEncode(command)))
				.append(String.format("&params=%s", EncodingUtils.safeEncode(anomalie))).toString()
				+ context.getResources().getString(R.string.str_tipo_xml);
		Utils.logError(context, " - Class AnlRequest: metodo buildRequest show - " + command + " - URL - " + url);
		return new AnlRequest(url, listener, errorListener);
	}
}
