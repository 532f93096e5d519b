/*
 * Builds the GET request that sends the device id, a segnacollo and an epal value to the cmdcfrep
 * command on the dbchkgte database, joined by the section-sign delimiter inside params. The URL is
 * built as a prefix and a suffix around the encoded epal. The same pieces then make a log line
 * with the epal hidden.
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

public class CFREPRequest extends StringRequest {
	private static final String TAG = CFREPRequest.class.getSimpleName();
	/**
	 * Goes between parameter values as it stands, while every value on either side of it passes
	 * through safeEncode.
	 */
	private static final String delimiter = "\u00a7";

	public CFREPRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, listener, errorListener);
		DLog.i(TAG, "url " + url);
	}

	public static CFREPRequest buildRequest(Context context, String indirizzo, String segnacollo, String epal,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		SettingsManager sp = SettingsManager.getInstance(context);
		String database = sp.getDbchkgte();
		String command = sp.getCmdcfrep();
		// The prefix ends with a delimiter, so adding the epal later gives
		// params=ENC(id)§ENC(segnacollo)§ENC(epal). The command name goes in as read from
		// settings, without encoding.
		String prefix = new StringBuilder().append(String.format(indirizzo + "/shwl.aspx?database=%s&command=%s", database, command))
				.append(String.format("&params=%s", EncodingUtils.safeEncode(Utils.getDeviceId(context)))).append(delimiter)
				.append(EncodingUtils.safeEncode(segnacollo)).append(delimiter).toString();
		String suffix = context.getResources().getString(R.string.str_tipo_xml);
		String url = prefix + EncodingUtils.safeEncode(epal) + suffix;
		// The logged URL has *** where the epal value would be, so that value never shows in this
		// log line.
		Utils.logError(context, " - Class CFREPRequest: metodo buildRequest show - " + command + " - URL - " + prefix + "***" + suffix);
		return new CFREPRequest(url, listener, errorListener);
	}
}
