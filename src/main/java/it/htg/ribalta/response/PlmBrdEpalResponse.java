/*
 * Parses an XML response into PlmBrdEpal records, each holding the E_101 and E_102 values of one
 * R_65535_0 row under the L_1 root. The constructor drives a pull parser into readPlmBrdEpalList,
 * which logs every child tag name at debug level and builds rows with readPlmBrdEpal. Other
 * elements are passed to skip. Parser and I/O exceptions are caught and logged.
 */
package it.htg.ribalta.response;

import android.util.Xml;

import it.htg.ribalta.model.PlmBrdEpal;
import it.htg.ribalta.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PlmBrdEpalResponse extends BaseResponse {
	private static final String TAG = PlmBrdEpalResponse.class.getSimpleName();

	// We don't use namespaces
	private static final String PlmBrdEpal_LIST_TAG = "L_1";
	private static final String PlmBrdEpal_TAG = "R_65535_0";
	private static final String PlmBrdEpal_ID_TAG = "E_101";
	private static final String PlmBrdEpal_CODE_TAG = "E_102";

	/**
	 * Null for a null or empty response; for a malformed one it holds whatever rows were complete
	 * before the exception.
	 */
	private ArrayList<PlmBrdEpal> plmBrdEpalList;

	public PlmBrdEpalResponse(String response) {
		DLog.i(TAG, "response " + response);
		if (response!=null && !response.isEmpty()) {
			try {
				InputStream in = new ByteArrayInputStream(response.getBytes());

				XmlPullParser parser = Xml.newPullParser();
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
				parser.setInput(in, null);
				parser.nextTag();
				readPlmBrdEpalList(parser);
			} catch (XmlPullParserException e) {
				DLog.e(TAG, "XmlPullParserException "+e.getMessage());
			} catch (IOException e) {
				DLog.e(TAG, "IOException "+e.getMessage());
			} 
		}
	}

	public ArrayList<PlmBrdEpal> getPlmBrdEpalList() {
		return plmBrdEpalList;
	}

	private void readPlmBrdEpalList(XmlPullParser parser) throws XmlPullParserException, IOException {
		plmBrdEpalList = new ArrayList<PlmBrdEpal>();

		parser.require(XmlPullParser.START_TAG, ns, PlmBrdEpal_LIST_TAG);
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			// Runs before the tag check, so skipped elements are logged too.
			DLog.d(TAG, "readPlmBrdEpalList name "+ name);
			if (name.equals(PlmBrdEpal_TAG)) {
				plmBrdEpalList.add(readPlmBrdEpal(parser));
			} else {
				skip(parser);
			}
		}
	}

	// Parses the contents of an entry.
	private PlmBrdEpal readPlmBrdEpal(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, PlmBrdEpal_TAG);
		String id = null;
		String code = null;

		// A third value such as E_103 is not read here; it falls to skip along with any other
		// unknown child.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals(PlmBrdEpal_ID_TAG)) {
				id = readText(parser, PlmBrdEpal_ID_TAG);
			} else if (name.equals(PlmBrdEpal_CODE_TAG)) {
				code = readText(parser, PlmBrdEpal_CODE_TAG);
			} else {
				skip(parser);
			}
		}

		// Either argument is null when its tag was absent; with duplicates the last occurrence
		// wins.
		return new PlmBrdEpal(id, code);
	}
}
