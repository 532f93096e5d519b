/*
 * Sends one batch of log entries to the server through Volley and hands the raw reply text to the
 * listener.
 */
package it.htg.ribalta.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import it.htg.ribalta.utils.DLog;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * POST of a batch of log events (JSON body) to the log URL (SettingsManager.getUrllog). The reply
 * is passed on as plain text, so any 2xx answer counts as delivered, even an empty one.
 */
public class WriteLogRequest extends JsonRequest<String> {

    private static final String TAG = WriteLogRequest.class.getSimpleName();

    public WriteLogRequest(String url, JSONObject body, Response.Listener<String> listener,
                           Response.ErrorListener errorListener) {
        // The JSON is serialized here, so later changes to body are not sent; a null body throws
        // before the request is created.
        super(Method.POST, url, body.toString(), listener, errorListener);
        DLog.i(TAG, "url " + url);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The reply is decoded as UTF-8 whatever charset the reply headers name; an empty body
        // gives an empty string.
        String text = new String(response.data, StandardCharsets.UTF_8);
        return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
    }
}
