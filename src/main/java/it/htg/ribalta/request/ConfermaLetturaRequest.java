/*
 * Builds the GET request that confirms a reading with the cmdwscoltrc command on the main
 * database. It sends the device id and thirteen caller values as one section-sign-separated list
 * in params. Each value is encoded separately, and the str_tipo_xml suffix follows the last one.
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

public class ConfermaLetturaRequest extends StringRequest {
	private static final String TAG = ConfermaLetturaRequest.class.getSimpleName();
	private static final String delimiter = "\u00a7";

	public ConfermaLetturaRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, listener, errorListener);
		DLog.i(TAG, "url " + url);
	}

	/**
	 * The arguments after indirizzo follow the same order as the values in params. The operation
	 * code comes first here, while ConfLetWSCOLBRDRequest puts the operator first, so the two
	 * calls cannot share argument lists.
	 */
	public static ConfermaLetturaRequest buildRequest(Context context, String indirizzo, String codiceOperazione, String istante,
			String segnacollo, String codiceOperatore, String brdCodeInt, String peso, String lunghezza, String larghezza,
			String altezza, String anomalia, String esito, String pmix,
			String colliIdentici, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		SettingsManager sp = SettingsManager.getInstance(context);
		String database = sp.getDb();
		String command = sp.getCmdwscoltrc();
		// Order: id, operation, istante, segnacollo, operator, brdCodeInt, peso, lunghezza,
		// larghezza, altezza, anomalia, esito, pmix, colliIdentici, which is 14 values and 13
		// delimiters. Here peso comes before the three sizes, unlike the ConfLetWSCOLBRD list.
		String url = new StringBuilder().append(String.format(indirizzo + "/shwl.aspx?database=%s&command=%s", database, command))
				.append(String.format("&params=%s",
						EncodingUtils.safeEncode(Utils.getDeviceId(context)) + delimiter
								+ EncodingUtils.safeEncode(codiceOperazione) + delimiter
								+ EncodingUtils.safeEncode(istante) + delimiter
								+ EncodingUtils.safeEncode(segnacollo) + delimiter
								+ EncodingUtils.safeEncode(codiceOperatore) + delimiter
								+ EncodingUtils.safeEncode(brdCodeInt) + delimiter
								+ EncodingUtils.safeEncode(peso) + delimiter
								+ EncodingUtils.safeEncode(lunghezza) + delimiter
								+ EncodingUtils.safeEncode(larghezza) + delimiter
								+ EncodingUtils.safeEncode(altezza) + delimiter
								+ EncodingUtils.safeEncode(anomalia) + delimiter
								+ EncodingUtils.safeEncode(esito) + delimiter
								+ EncodingUtils.safeEncode(pmix) + delimiter
								+ EncodingUtils.safeEncode(colliIdentici)))
				.toString() + context.getResources().getString(R.string.str_tipo_xml);
		Utils.logError(context, " - Class ConfermaLetturaRequest: metodo buildRequest show - " + command + " - URL - " + url);
		return new ConfermaLetturaRequest(url, listener, errorListener);
	}
}
