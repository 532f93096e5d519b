/*
 * Builds a GET request to shwl.aspx that asks for an XML reply. buildRequest takes the database
 * and command names from SettingsManager, adds the device id and the encoded code as params, and
 * StringRequest hands the reply body to the listener as a String.
 */
package it.htg.ribalta.request;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import it.htg.ribalta.manager.SettingsManager;
import it.htg.ribalta.utils.DLog;
import it.htg.ribalta.utils.Utils;

import java.net.URLEncoder;

public class CheckEpalRequest extends StringRequest {
	
	private static final String TAG=CheckEpalRequest.class.getSimpleName();

	
	public CheckEpalRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, listener, errorListener);
		DLog.i(TAG, "url "+url);
	}
	

	
	public static CheckEpalRequest buildRequest(Context context,String baseUrl,String codice,Response.Listener<String> listener,
			Response.ErrorListener errorListener){
		
		String url="";
		
		SettingsManager manager=SettingsManager.getInstance(context);
		
		url=String.format(baseUrl+"/shwl.aspx?database=%s&command=%s", manager.getDbchkgte(),manager.getCmdrepa());
		url+=String.format("&params=%s", Utils.getDeviceId(context));
		// the parameters are separated by "§"
		url+="§";
		// Only the code is URL-encoded, so a code like "AB 1" is sent as "AB+1", while the device
		// id and the separator go in as they are.
		url+=URLEncoder.encode(codice);
		url+="&tipo=xml";
		
		
		return new CheckEpalRequest(url, listener, errorListener);
	}
	

}
