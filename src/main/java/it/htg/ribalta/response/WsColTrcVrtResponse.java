/*
 * Parses an XML response into WsColTrcVrt records: each R_65535_0 row under the L_1 root gives one
 * record from its E_101, E_102 and E_103 children. The constructor runs a pull parser into
 * readWsColTrcVrtList, which debug-logs every child tag name and calls readColTrcVrt per row.
 * Unknown elements go to skip from BaseResponse. Exceptions from the parser or stream are logged,
 * and the constructor returns normally.
 */
package it.htg.ribalta.response;

import android.util.Xml;

import it.htg.ribalta.model.WsColTrcVrt;
import it.htg.ribalta.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WsColTrcVrtResponse extends BaseResponse{

	private static final String TAG = WsColTrcVrtResponse.class.getSimpleName();

	//We don't use namespaces
	private static final String WsColTrcVrt_LIST_TAG = "L_1";
	private static final String WsColTrcVrt_TAG = "R_65535_0";
	private static final String WsColTrcVrt_CODE_TAG = "E_101";
	private static final String WsColTrcVrt_MSGCONF_MSGERROR_TAG = "E_102";
	private static final String WsColTrcVrt_PESO_VIRTUALE_LETTO_TAG = "E_103";

	
	/**
	 * Stays null for a null or empty response; otherwise it is created before the root tag is
	 * checked, so after an error it may be empty or partly filled.
	 */
	private ArrayList<WsColTrcVrt> wsColTrcVrtList;

	public WsColTrcVrtResponse(String response) {
		DLog.i(TAG, "response " + response);
		if (response!=null && !response.isEmpty()) {
			try {
				InputStream in = new ByteArrayInputStream(response.getBytes());

				XmlPullParser parser = Xml.newPullParser();
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
				parser.setInput(in, null);
				// Positions the parser on the first start tag, which must be L_1 or
				// readWsColTrcVrtList throws.
				parser.nextTag();
				readWsColTrcVrtList(parser);
			} catch (XmlPullParserException e) {
				DLog.e(TAG, "XmlPullParserException "+e.getMessage());
			} catch (IOException e) {
				DLog.e(TAG, "IOException "+e.getMessage());
			} 
		}
	}

	public ArrayList<WsColTrcVrt> getWsColTrcVrtList() {
		return wsColTrcVrtList;
	}

	private void readWsColTrcVrtList(XmlPullParser parser) throws XmlPullParserException, IOException {
		wsColTrcVrtList = new ArrayList<WsColTrcVrt>();

		parser.require(XmlPullParser.START_TAG, ns, WsColTrcVrt_LIST_TAG);
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			DLog.d(TAG, "readWsColTrcVrtList name "+ name);
			if (name.equals(WsColTrcVrt_TAG)) {
				wsColTrcVrtList.add(readColTrcVrt(parser));
			} else {
				skip(parser);
			}
		}
	}

	private WsColTrcVrt readColTrcVrt(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, WsColTrcVrt_TAG);
		String code = null;
		String msgconfMsgerror = null;
		String pesoVirtualeLetto = null;
		
		// Stops at the row's own end tag, relying on readText and skip to consume each child up to
		// its closing tag; text between children is ignored.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals(WsColTrcVrt_CODE_TAG)) {
				code = readText(parser, WsColTrcVrt_CODE_TAG);
			} else if (name.equals(WsColTrcVrt_MSGCONF_MSGERROR_TAG)) {
				msgconfMsgerror = readText(parser, WsColTrcVrt_MSGCONF_MSGERROR_TAG);
			} else if (name.equals(WsColTrcVrt_PESO_VIRTUALE_LETTO_TAG)) {
				pesoVirtualeLetto = readText(parser, WsColTrcVrt_PESO_VIRTUALE_LETTO_TAG);
			} else {
				skip(parser);
			}
		}

		// For example, a row with E_101 and E_103 but no E_102 gives msgconfMsgerror null; a
		// repeated tag keeps its last value.
		return new WsColTrcVrt(code, msgconfMsgerror, pesoVirtualeLetto);
	}


}
