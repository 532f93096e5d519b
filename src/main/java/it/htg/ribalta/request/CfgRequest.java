/*
 * Builds the GET request for configuration. It runs the command held in settings against the
 * database named by the str_htg resource, not the configured database. It sends the device id and
 * a fixed configuration key taken from resources, so the URL depends only on settings, resources
 * and the device.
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

public class CfgRequest extends StringRequest {
	private static final String TAG = CfgRequest.class.getName();
	private static final String delimiter = "\u00a7";

	/**
	 * Logs the final URL through DLog. The GET is sent only once a caller queues this object.
	 */
	public CfgRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, listener, errorListener);
		DLog.i(TAG, "url " + url);
	}

	public static CfgRequest buildRequest(Context context, String indirizzo, String cfuser, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		SettingsManager sp = SettingsManager.getInstance(context);
		String command = sp.getCfg();
		// The URL reads base/shwl.aspx?database=HTG&command=CFG&params=ENC(id)§ENC(key) plus the
		// str_tipo_xml suffix. The command is not encoded, and the delimiter sits outside the
		// encoded values.
		String url = new StringBuilder()
				.append(String.format(indirizzo + "/shwl.aspx?database=%s&command=%s",
						context.getResources().getString(R.string.str_htg), command))
				.append(String.format("&params=%s", EncodingUtils.safeEncode(Utils.getDeviceId(context)))).append(delimiter)
				.append(EncodingUtils.safeEncode(context.getResources().getString(R.string.str_parametro_config_ribalta)))
				.toString() + context.getResources().getString(R.string.str_tipo_xml);
		Utils.logError(context, " - Class CfgRequest: metodo buildRequest show - " + command + " - URL - " + url);
		return new CfgRequest(url, listener, errorListener);
	}
}
