/*
 * Turns an XML response into a list of Collo entries, each pairing an id with the msgConfMsgError
 * value from the same record. The constructor creates a pull parser over the string and calls
 * readColloList. That method requires the L_1 root and logs each child tag name at debug level
 * before deciding whether it is an R_65535_0 record. readCollo then builds a Collo from E_101 and
 * E_102. Failures are logged and never thrown.
 */
package it.htg.ribalta.response;

import android.util.Xml;

import it.htg.ribalta.model.Collo;
import it.htg.ribalta.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ColloResponse extends BaseResponse {

	private static final String TAG = ColloResponse.class.getSimpleName();

	private ArrayList<Collo> colloList;

	private static final String COLLO_LIST_TAG = "L_1";
	private static final String COLLO_TAG = "R_65535_0";

	private static final String COLLO_CODE_TAG = "E_101";
	private static final String COLLO_MSGCONF_MSGERROR_TAG = "E_102";

	/**
	 * Returns null for null or empty input or when no root tag can be reached, and an empty list
	 * when the root is not L_1.
	 */
	public ArrayList<Collo> getColloList() {
		return colloList;
	}

	public ColloResponse(String resp) {

		DLog.i(TAG, "response " + resp);

		if (resp == null || resp.isEmpty()) {
			return;
		}

		try {

			ByteArrayInputStream in = new ByteArrayInputStream(resp.getBytes());
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			parser.nextTag();
			readColloList(parser);

		} catch (XmlPullParserException e) {
			DLog.e(TAG, "XmlPullParserException " + e.getMessage());
		} catch (IOException e) {
			DLog.e(TAG, "IOException " + e.getMessage());
		}

	}

	private void readColloList(XmlPullParser parser)
			throws XmlPullParserException, IOException {

		colloList = new ArrayList<Collo>();

		parser.require(XmlPullParser.START_TAG, ns, COLLO_LIST_TAG);

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();
			// Runs for every child start tag, including ones that are then skipped.
			DLog.d(TAG, "readColloList name " + name);
			if (name.equals(COLLO_TAG)) {
				colloList.add(readCollo(parser));
			} else {
				skip(parser);
			}
		}
	}

	private Collo readCollo(XmlPullParser parser) throws XmlPullParserException,
			IOException {

		String id = null;
		String msgConfMsgError = null;

		parser.require(XmlPullParser.START_TAG, ns, COLLO_TAG);
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();
			// E_101 feeds the Collo id, so a record without it produces a Collo whose id is null.
			if (name.equals(COLLO_CODE_TAG)) {
				id = readText(parser, COLLO_CODE_TAG);
			} else if (name.equals(COLLO_MSGCONF_MSGERROR_TAG)) {
				msgConfMsgError = readText(parser, COLLO_MSGCONF_MSGERROR_TAG);
			} else {
				skip(parser);
			}
		}

		return new Collo(id, msgConfMsgError);
	}

}
