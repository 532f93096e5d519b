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

	public static ConfermaLetturaRequest buildRequest(Context context, String indirizzo, String libro, String capbancoacc,
			String caplibretto, String tiporeparto, String cmovimento, String progcollo, String flag, String capbancadestinatario,
			String capmagazzinodestinazione, String numerodocumento, String dataemissione, String capbancapartenza,
			String capmagazzinopartenza, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		SettingsManager sp = SettingsManager.getInstance(context);
		String database = sp.getDb();
		String command = sp.getCmdwscoltrc();
		String url = new StringBuilder().append(String.format(indirizzo + "/shwl.aspx?database=%s&command=%s", database, command))
				.append(String.format("&params=%s",
						EncodingUtils.safeEncode(Utils.getDeviceId(context)) + delimiter
								+ EncodingUtils.safeEncode(libro) + delimiter
								+ EncodingUtils.safeEncode(capbancoacc) + delimiter
								+ EncodingUtils.safeEncode(caplibretto) + delimiter
								+ EncodingUtils.safeEncode(tiporeparto) + delimiter
								+ EncodingUtils.safeEncode(cmovimento) + delimiter
								+ EncodingUtils.safeEncode(progcollo) + delimiter
								+ EncodingUtils.safeEncode(flag) + delimiter
								+ EncodingUtils.safeEncode(capbancadestinatario) + delimiter
								+ EncodingUtils.safeEncode(capmagazzinodestinazione) + delimiter
								+ EncodingUtils.safeEncode(numerodocumento) + delimiter
								+ EncodingUtils.safeEncode(dataemissione) + delimiter
								+ EncodingUtils.safeEncode(capbancapartenza) + delimiter
								+ EncodingUtils.safeEncode(capmagazzinopartenza)))
				.toString() + context.getResources().getString(R.string.str_tipo_xml);
		Utils.logError(context, " - Class ConfermaLetturaRequest: metodo buildRequest show - " + command + " - URL - " + url);
		return new ConfermaLetturaRequest(url, listener, errorListener);
	}
}
