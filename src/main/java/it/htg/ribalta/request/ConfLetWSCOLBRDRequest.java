/*
 * Builds the GET request that confirms a package reading with the cmdassimmcollo command on the
 * main database. The device id and twelve caller values go into params as one
 * section-sign-separated list. Every value is encoded on its own, and the list is formatted into
 * the URL as a single argument.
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

public class ConfLetWSCOLBRDRequest extends StringRequest {
	private static final String TAG = ConfLetWSCOLBRDRequest.class.getSimpleName();
	private static final String delimiter = "\u00a7";

	public ConfLetWSCOLBRDRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, listener, errorListener);
		DLog.i(TAG, "url " + url);
	}

	/**
	 * The arguments, after indirizzo, are written in the same order they take in params, so a new
	 * field must go in at the matching place in both.
	 */
	public static ConfLetWSCOLBRDRequest buildRequest(Context context, String indirizzo, String codiceOperatore, String istante,
			String segnacollo, String lunghezza, String larghezza, String altezza, String peso,
			String codiceOperazione, String autistaCode, String targa, String opemag, String brdCode,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		SettingsManager sp = SettingsManager.getInstance(context);
		String database = sp.getDb();
		String command = sp.getCmdassimmcollo();
		// Order: id, operator, istante, segnacollo, lunghezza, larghezza, altezza, peso,
		// operation, autista, targa, opemag, brdCode, which is 13 values and 12 delimiters. Here
		// the three sizes come before peso, the reverse of ConfermaLetturaRequest. The whole
		// params string is built before String.format, so the delimiters land inside the %s value.
		String url = new StringBuilder().append(String.format(indirizzo + "/shwl.aspx?database=%s&command=%s", database, command))
				.append(String.format("&params=%s",
						EncodingUtils.safeEncode(Utils.getDeviceId(context)) + delimiter
								+ EncodingUtils.safeEncode(codiceOperatore) + delimiter
								+ EncodingUtils.safeEncode(istante) + delimiter
								+ EncodingUtils.safeEncode(segnacollo) + delimiter
								+ EncodingUtils.safeEncode(lunghezza) + delimiter
								+ EncodingUtils.safeEncode(larghezza) + delimiter
								+ EncodingUtils.safeEncode(altezza) + delimiter
								+ EncodingUtils.safeEncode(peso) + delimiter
								+ EncodingUtils.safeEncode(codiceOperazione) + delimiter
								+ EncodingUtils.safeEncode(autistaCode) + delimiter
								+ EncodingUtils.safeEncode(targa) + delimiter
								+ EncodingUtils.safeEncode(opemag) + delimiter
								+ EncodingUtils.safeEncode(brdCode)))
				.toString() + context.getResources().getString(R.string.str_tipo_xml);
		Utils.logError(context, " - Class ConfLetWSCOLBRDRequest: metodo buildRequest show - " + command + " - URL - " + url);
		return new ConfLetWSCOLBRDRequest(url, listener, errorListener);
	}
}
