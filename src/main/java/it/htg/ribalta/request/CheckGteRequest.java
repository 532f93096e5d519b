/*
 * Sends a GET to shwl.aspx for an XML reply, with the same database setting as the other check
 * requests but its own command name. The reply body reaches the listener as a String.
 */
package it.htg.ribalta.request;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import it.htg.ribalta.manager.SettingsManager;
import it.htg.ribalta.utils.DLog;
import it.htg.ribalta.utils.Utils;

import java.net.URLEncoder;

public class CheckGteRequest extends StringRequest {
	
	private static final String TAG=CheckGteRequest.class.getSimpleName();

	
	/**
	 * Logs the full URL at info level whenever a request is created, including through
	 * buildRequest.
	 */
	public CheckGteRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, listener, errorListener);
		DLog.i(TAG, "url "+url);
	}
	

	
	public static CheckGteRequest buildRequest(Context context,String baseUrl,String codice,Response.Listener<String> listener,
			Response.ErrorListener errorListener){
		
		String url="";
		
		SettingsManager manager=SettingsManager.getInstance(context);
		
		// baseUrl is joined before formatting, which gives
		// baseUrl/shwl.aspx?database=<db>&command=<cmd>.
		url=String.format(baseUrl+"/shwl.aspx?database=%s&command=%s", manager.getDbchkgte(),manager.getCmdchkgte());
		url+=String.format("&params=%s", Utils.getDeviceId(context));
		// the parameters are separated by "§"
		url+="§";
		url+=URLEncoder.encode(codice);
		url+="&tipo=xml";
		
		
		return new CheckGteRequest(url, listener, errorListener);
	}
	

}
