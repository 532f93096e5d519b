/*
 * Reads an XML response into a list of ChkOpe objects, each carrying an id, a code and a desc
 * value. The constructor positions a namespace-unaware pull parser on the first tag.
 * readChkOpeList then checks that this tag is L_1, collects one ChkOpe per R_65535_0 child through
 * readChkOpe, and passes other children to skip. Any error ends parsing with a log entry instead
 * of an exception.
 */
package it.htg.ribalta.response;

import android.util.Xml;

import it.htg.ribalta.model.ChkOpe;
import it.htg.ribalta.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChkOpeResponse extends BaseResponse {

	private static final String TAG = ChkOpeResponse.class.getSimpleName();

	private ArrayList<ChkOpe> chkOpeList;

	private static final String ChkOpe_LIST_TAG = "L_1";
	private static final String ChkOpe_TAG = "R_65535_0";

	private static final String ChkOpe_ID_TAG = "E_101";
	private static final String ChkOpe_CODE_TAG = "E_102";
	private static final String ChkOpe_DESC_TAG = "E_103";

	public ArrayList<ChkOpe> getChkOpeList() {
		return chkOpeList;
	}

	public ChkOpeResponse(String resp) {

		DLog.i(TAG, "response " + resp);

		// A null or empty string leaves chkOpeList null, so getChkOpeList returns null rather than
		// an empty list.
		if (resp == null || resp.isEmpty()) {
			return;
		}

		try {

			ByteArrayInputStream in = new ByteArrayInputStream(resp.getBytes());
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			parser.nextTag();
			readChkOpeList(parser);

		} catch (XmlPullParserException e) {
			DLog.e(TAG, "XmlPullParserException " + e.getMessage());
		} catch (IOException e) {
			DLog.e(TAG, "IOException " + e.getMessage());
		}

	}

	private void readChkOpeList(XmlPullParser parser)
			throws XmlPullParserException, IOException {

		// The list is created before the root check, so a root other than L_1 leaves an empty list
		// rather than null.
		chkOpeList = new ArrayList<ChkOpe>();

		parser.require(XmlPullParser.START_TAG, ns, ChkOpe_LIST_TAG);

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			if (parser.getName().equals(ChkOpe_TAG)) {
				chkOpeList.add(readChkOpe(parser));
			} else {
				skip(parser);
			}
		}
	}

	private ChkOpe readChkOpe(XmlPullParser parser)
			throws XmlPullParserException, IOException {

		String id = null;
		String code = null;
		String desc = null;

		parser.require(XmlPullParser.START_TAG, ns, ChkOpe_TAG);
		// Text and other non-start events between fields are passed over. For example, a record
		// with only E_101 and E_103 gives a ChkOpe whose code is null.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();
			if (name.equals(ChkOpe_ID_TAG)) {
				id = readText(parser, ChkOpe_ID_TAG);
			} else if (name.equals(ChkOpe_CODE_TAG)) {
				code = readText(parser, ChkOpe_CODE_TAG);
			} else if (name.equals(ChkOpe_DESC_TAG)) {
				desc = readText(parser, ChkOpe_DESC_TAG);
			} else {
				skip(parser);
			}
		}

		return new ChkOpe(id, code, desc);
	}

}
