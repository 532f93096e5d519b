/*
 * Builds a GET request to shwl.aspx for an XML reply, carrying the device id and one code. Unlike
 * the other check requests, it reads its database from a different setting.
 */
package it.htg.ribalta.request;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import it.htg.ribalta.manager.SettingsManager;
import it.htg.ribalta.utils.DLog;
import it.htg.ribalta.utils.Utils;

import java.net.URLEncoder;

public class CheckOpeMagRequest extends StringRequest {
	
	private static final String TAG=CheckOpeMagRequest.class.getSimpleName();

	
	public CheckOpeMagRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, listener, errorListener);
		DLog.i(TAG, "url "+url);
	}
	

	
	public static CheckOpeMagRequest buildRequest(Context context,String baseUrl,String codice,Response.Listener<String> listener,
			Response.ErrorListener errorListener){
		
		String url="";
		
		SettingsManager manager=SettingsManager.getInstance(context);
		
		// The database comes from getDb, not getDbchkgte, so this request can target a separate
		// database from the other checks.
		url=String.format(baseUrl+"/shwl.aspx?database=%s&command=%s", manager.getDb(),manager.getCmdchkopemag());
		url+=String.format("&params=%s", Utils.getDeviceId(context));
		// the parameters are separated by "§"
		url+="§";
		// The code is encoded on its own, after the separator, so spaces in it become '+' and the
		// separator itself stays unencoded.
		url+=URLEncoder.encode(codice);
		url+="&tipo=xml";
		
		
		return new CheckOpeMagRequest(url, listener, errorListener);
	}
	

}
