/*
 * Builds a GET request to shwl.aspx with two values, a code and a thickness, plus the device id,
 * and asks for an XML reply. buildRequest assembles the URL from SettingsManager names, and
 * StringRequest returns the reply as a String.
 */
package it.htg.ribalta.request;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import it.htg.ribalta.manager.SettingsManager;
import it.htg.ribalta.utils.DLog;
import it.htg.ribalta.utils.Utils;

import java.net.URLEncoder;

public class CheckSpeRequest extends StringRequest {
	
	private static final String TAG=CheckSpeRequest.class.getSimpleName();

	
	public CheckSpeRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, listener, errorListener);
		DLog.i(TAG, "url "+url);
	}
	

	
	public static CheckSpeRequest buildRequest(Context context,String baseUrl,String codice,String spessore,Response.Listener<String> listener,
			Response.ErrorListener errorListener){
		
		String url="";
		
		SettingsManager manager=SettingsManager.getInstance(context);
		
		url=String.format(baseUrl+"/shwl.aspx?database=%s&command=%s", manager.getDbchkgte(),manager.getCmdchkspe());
		url+=String.format("&params=%s", Utils.getDeviceId(context));
		// the parameters are separated by "§"
		url+="§";
		url+=URLEncoder.encode(codice);
		// A second separator splits the code from the thickness, which gives
		// params=<deviceId>§<codice>§<spessore>.
		url+="§";
		// The thickness is URL-encoded separately, in the same way as the code.
		url+=URLEncoder.encode(spessore);
		url+="&tipo=xml";
		
		
		return new CheckSpeRequest(url, listener, errorListener);
	}
	

}
