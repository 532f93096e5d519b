/*
 * Parses an XML response string into a list of ChkOpeMag records, each holding an id and a code.
 * The constructor builds a pull parser over the string and calls readChkOpeMagList. That method
 * requires an L_1 root, hands every R_65535_0 child to readChkOpeMag and passes any other child to
 * the inherited skip. Parse and I/O failures are only logged, so the list returned by the getter
 * may be null, empty or partly filled.
 */
package it.htg.ribalta.response;

import android.util.Xml;

import it.htg.ribalta.model.ChkOpeMag;
import it.htg.ribalta.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChkOpeMagResponse extends BaseResponse {

	private static final String TAG = ChkOpeMagResponse.class.getSimpleName();

	private ArrayList<ChkOpeMag> chkOpeMagList;

	private static final String ChkOpeMag_LIST_TAG = "L_1";
	private static final String ChkOpeMag_TAG = "R_65535_0";

	private static final String ChkOpeMag_ID_TAG = "E_101";
	private static final String ChkOpeMag_CODE_TAG = "E_102";

	/**
	 * Stays null when the input is null or empty, or when parsing fails before the list is
	 * created.
	 */
	public ArrayList<ChkOpeMag> getChkOpeMagList() {
		return chkOpeMagList;
	}

	public ChkOpeMagResponse(String resp) {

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
			readChkOpeMagList(parser);

		} catch (XmlPullParserException e) {
			DLog.e(TAG, "XmlPullParserException " + e.getMessage());
		} catch (IOException e) {
			DLog.e(TAG, "IOException " + e.getMessage());
		}

	}

	private void readChkOpeMagList(XmlPullParser parser)
			throws XmlPullParserException, IOException {

		chkOpeMagList = new ArrayList<ChkOpeMag>();

		parser.require(XmlPullParser.START_TAG, ns, ChkOpeMag_LIST_TAG);

		// The loop ends at the first END_TAG returned by next(). That tag is the closing L_1 only
		// if each record read and each skip leaves the parser on the end tag of the child it
		// handled.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			if (parser.getName().equals(ChkOpeMag_TAG)) {
				chkOpeMagList.add(readChkOpeMag(parser));
			} else {
				skip(parser);
			}
		}
	}

	private ChkOpeMag readChkOpeMag(XmlPullParser parser)
			throws XmlPullParserException, IOException {

		String id = null;
		String code = null;

		parser.require(XmlPullParser.START_TAG, ns, ChkOpeMag_TAG);
		// Child order does not matter. A missing E_101 or E_102 leaves that field null, and a
		// repeated one keeps the value read last.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();
			if (name.equals(ChkOpeMag_ID_TAG)) {
				id = readText(parser, ChkOpeMag_ID_TAG);
			} else if (name.equals(ChkOpeMag_CODE_TAG)) {
				code = readText(parser, ChkOpeMag_CODE_TAG);
			} else {
				skip(parser);
			}
		}

		return new ChkOpeMag(id, code);
	}

}
