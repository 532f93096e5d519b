/*
 * Parses an XML response string into a list of InsBRD records, one per R_65535_0 row under an L_1
 * root. The constructor builds a pull parser over the string and calls readInsBRDList, which
 * creates the list and calls readInsBrd for each row. readInsBrd reads the E_100 to E_103 children
 * through readText and ns from BaseResponse and passes any other element to skip. Parse failures
 * are logged, not thrown, so callers see the outcome only through getInsBrdList.
 */
package it.htg.ribalta.response;

import android.util.Xml;

import it.htg.ribalta.model.InsBRD;
import it.htg.ribalta.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class InsBRDResponse extends BaseResponse {
	private static final String TAG = InsBRDResponse.class.getSimpleName();

	// We don't use namespaces
	private static final String InsBRD_LIST_TAG = "L_1";
	private static final String InsBRD_TAG = "R_65535_0";
	private static final String InsBRD_ID_TAG = "E_100";
	private static final String InsBRD_CODE_INT_BRD_TAG = "E_101";
	private static final String InsBRD_BRD_CODE_ID_TAG = "E_102";
	private static final String InsBRD_NUMERO_SPE_BRD_TAG = "E_103";


	/**
	 * Null when the response was null or empty; otherwise created before the root is checked, so a
	 * failed parse leaves it empty or holding the rows read before the error.
	 */
	private ArrayList<InsBRD> insBrdList;

	public InsBRDResponse(String response) {
		DLog.i(TAG, "response " + response);
		if (response!=null && !response.isEmpty()) {
			try {
				InputStream in = new ByteArrayInputStream(response.getBytes());

				XmlPullParser parser = Xml.newPullParser();
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
				// A null encoding lets the parser detect it from the bytes, which getBytes
				// produced with the platform default charset.
				parser.setInput(in, null);
				parser.nextTag();
				readInsBRDList(parser);
			} catch (XmlPullParserException e) {
				DLog.e(TAG, "XmlPullParserException "+e.getMessage());
			} catch (IOException e) {
				DLog.e(TAG, "IOException "+e.getMessage());
			} 
		}
	}

	public ArrayList<InsBRD> getInsBrdList() {
		return insBrdList;
	}

	private void readInsBRDList(XmlPullParser parser) throws XmlPullParserException, IOException {
		insBrdList = new ArrayList<InsBRD>();

		parser.require(XmlPullParser.START_TAG, ns, InsBRD_LIST_TAG);
		// Ending at the first END_TAG works only because readInsBrd and skip consume each child
		// element through its closing tag.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals(InsBRD_TAG)) {
				insBrdList.add(readInsBrd(parser));
			} else {
				skip(parser);
			}
		}
	}


	// Parses the contents of an entry.
	private InsBRD readInsBrd(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, InsBRD_TAG);
		String id = null;
		String codeIntBrd = null;
		String brdCode = null;
		String numeroSpeBrd = null;

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals(InsBRD_ID_TAG)) {
				id = readText(parser, InsBRD_ID_TAG);
			} else if (name.equals(InsBRD_CODE_INT_BRD_TAG)) {
				codeIntBrd = readText(parser, InsBRD_CODE_INT_BRD_TAG);
			} else if (name.equals(InsBRD_BRD_CODE_ID_TAG)) {
				brdCode = readText(parser, InsBRD_BRD_CODE_ID_TAG);
			} else if (name.equals(InsBRD_NUMERO_SPE_BRD_TAG)) {
				numeroSpeBrd = readText(parser, InsBRD_NUMERO_SPE_BRD_TAG);
			} else {
				skip(parser);
			}
		}


		// A child missing from the row leaves its field null; a repeated child keeps the last
		// value read.
		return new InsBRD(id, codeIntBrd, brdCode, numeroSpeBrd);
	}


}
