/*
 * Creates a GET request to shwl.aspx that sends the device id and a code and asks for XML. The
 * database and command names come from SettingsManager, and Volley delivers the reply text to the
 * listener.
 */
package it.htg.ribalta.request;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import it.htg.ribalta.manager.SettingsManager;
import it.htg.ribalta.utils.DLog;
import it.htg.ribalta.utils.Utils;

import java.net.URLEncoder;

public class CheckOpeRequest extends StringRequest {
	
	private static final String TAG=CheckOpeRequest.class.getSimpleName();

	
	public CheckOpeRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, listener, errorListener);
		DLog.i(TAG, "url "+url);
	}
	

	
	public static CheckOpeRequest buildRequest(Context context,String baseUrl,String codice,Response.Listener<String> listener,
			Response.ErrorListener errorListener){
		
		String url="";
		
		SettingsManager manager=SettingsManager.getInstance(context);
		
		// The command name is read fresh from SettingsManager on every build, so a changed setting
		// applies to the next request.
		url=String.format(baseUrl+"/shwl.aspx?database=%s&command=%s", manager.getDbchkgte(),manager.getCmdcheckope());
		url+=String.format("&params=%s", Utils.getDeviceId(context));
		// the parameters are separated by "§"
		url+="§";
		url+=URLEncoder.encode(codice);
		// tipo=xml comes after the params value, so it is its own query parameter and not part of
		// the params value.
		url+="&tipo=xml";
		
		
		return new CheckOpeRequest(url, listener, errorListener);
	}
	

}
