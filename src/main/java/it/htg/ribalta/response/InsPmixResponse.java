/*
 * Turns an XML response into a list of InsPmix entries: each R_65535_0 element under the L_1 root
 * yields one entry built from its E_101, E_102 and E_103 children. The constructor sets up a pull
 * parser and hands it to readInsPmixList, which calls readInsPmix per row. Both methods lean on
 * readText, skip and ns from BaseResponse. XML and I/O errors are logged and swallowed.
 */
package it.htg.ribalta.response;

import android.util.Xml;

import it.htg.ribalta.model.InsPmix;
import it.htg.ribalta.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class InsPmixResponse extends BaseResponse {
	private static final String TAG = InsPmixResponse.class.getSimpleName();

	// We don't use namespaces
	private static final String InsPmix_LIST_TAG = "L_1";
	private static final String InsPmix_TAG = "R_65535_0";
	private static final String InsPmix_ID_TAG = "E_101";
	private static final String InsPmix_CODE_TAG = "E_102";
	private static final String InsPmix_DESCRIPTION_TAG = "E_103";


	/**
	 * Remains null if the constructor got a null or empty string; a parse error after
	 * readInsPmixList starts leaves a partial, possibly empty, list.
	 */
	private ArrayList<InsPmix> insPmixList;

	public InsPmixResponse(String response) {
		DLog.i(TAG, "response " + response);
		if (response!=null && !response.isEmpty()) {
			try {
				InputStream in = new ByteArrayInputStream(response.getBytes());

				XmlPullParser parser = Xml.newPullParser();
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
				parser.setInput(in, null);
				// nextTag skips the prolog and whitespace to the first start tag; readInsPmixList
				// then requires it to be L_1 or throws.
				parser.nextTag();
				readInsPmixList(parser);
			} catch (XmlPullParserException e) {
				DLog.e(TAG, "XmlPullParserException "+e.getMessage());
			} catch (IOException e) {
				DLog.e(TAG, "IOException "+e.getMessage());
			} 
		}
	}

	public ArrayList<InsPmix> getInsPmixList() {
		return insPmixList;
	}

	private void readInsPmixList(XmlPullParser parser) throws XmlPullParserException, IOException {
		insPmixList = new ArrayList<InsPmix>();

		parser.require(XmlPullParser.START_TAG, ns, InsPmix_LIST_TAG);
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals(InsPmix_TAG)) {
				insPmixList.add(readInsPmix(parser));
			} else {
				skip(parser);
			}
		}
	}


	// Parses the contents of an entry.
	private InsPmix readInsPmix(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, InsPmix_TAG);
		String id = null;
		String code = null;
		String description = null;

		// Child order does not matter; an E_100 or any other unlisted element goes to skip, and an
		// absent field stays null.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals(InsPmix_ID_TAG)) {
				id = readText(parser, InsPmix_ID_TAG);
			} else if (name.equals(InsPmix_CODE_TAG)) {
				code = readText(parser, InsPmix_CODE_TAG);
			} else if (name.equals(InsPmix_DESCRIPTION_TAG)) {
				description = readText(parser, InsPmix_DESCRIPTION_TAG);
			} else {
				skip(parser);
			}
		}


		return new InsPmix(id, code, description);
	}


}
