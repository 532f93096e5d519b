/*
 * Converts an XML response string into ChkPmix objects, each carrying an id, a code and two
 * barcode values. The constructor creates the parser and moves it to the root tag, then hands
 * control to readChkPmixList. That method loops over the root's children and calls readChkPmix for
 * each R_65535_0 element, which maps E_101 through E_104 onto the four constructor arguments. The
 * parsed list is the only state and is exposed through getChkPmixList.
 */
package it.htg.ribalta.response;

import android.util.Xml;

import it.htg.ribalta.model.ChkPmix;
import it.htg.ribalta.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChkPmixResponse extends BaseResponse {

	private static final String TAG = ChkPmixResponse.class.getSimpleName();

	private ArrayList<ChkPmix> chkPmixList;

	private static final String ChkPmix_LIST_TAG = "L_1";
	private static final String ChkPmix_TAG = "R_65535_0";

	private static final String ChkPmix_ID_TAG = "E_101";
	private static final String ChkPmix_CODE_TAG = "E_102";
	private static final String ChkPmix_BARCODE_PMIX_TAG = "E_103";
	private static final String ChkPmix_BARCODE_COLLO_TAG = "E_104";

	public ArrayList<ChkPmix> getChkPmixList() {
		return chkPmixList;
	}

	public ChkPmixResponse(String resp) {

		DLog.i(TAG, "response " + resp);

		if (resp == null || resp.isEmpty()) {
			return;
		}

		try {

			// getBytes uses the platform default charset. Passing a null encoding to setInput
			// leaves the parser to work out the encoding from the byte stream.
			ByteArrayInputStream in = new ByteArrayInputStream(resp.getBytes());
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			parser.nextTag();
			readChkPmixList(parser);

		} catch (XmlPullParserException e) {
			DLog.e(TAG, "XmlPullParserException " + e.getMessage());
		} catch (IOException e) {
			DLog.e(TAG, "IOException " + e.getMessage());
		}

	}

	private void readChkPmixList(XmlPullParser parser)
			throws XmlPullParserException, IOException {

		chkPmixList = new ArrayList<ChkPmix>();

		// Throws XmlPullParserException when the root is not L_1; the constructor catches it, and
		// the list stays empty.
		parser.require(XmlPullParser.START_TAG, ns, ChkPmix_LIST_TAG);

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			if (parser.getName().equals(ChkPmix_TAG)) {
				chkPmixList.add(readChkPmix(parser));
			} else {
				skip(parser);
			}
		}
	}

	private ChkPmix readChkPmix(XmlPullParser parser)
			throws XmlPullParserException, IOException {

		String id = null;
		String code = null;
		String barcodePmix = null;
		String barcodeCollo = null;

		parser.require(XmlPullParser.START_TAG, ns, ChkPmix_TAG);
		// Each of the four fields is set only by its own tag, so absent barcode elements come
		// through to ChkPmix as null arguments.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();
			if (name.equals(ChkPmix_ID_TAG)) {
				id = readText(parser, ChkPmix_ID_TAG);
			} else if (name.equals(ChkPmix_CODE_TAG)) {
				code = readText(parser, ChkPmix_CODE_TAG);
			} else if (name.equals(ChkPmix_BARCODE_PMIX_TAG)) {
				barcodePmix = readText(parser, ChkPmix_BARCODE_PMIX_TAG);
			} else if (name.equals(ChkPmix_BARCODE_COLLO_TAG)) {
				barcodeCollo = readText(parser, ChkPmix_BARCODE_COLLO_TAG);
			} else {
				skip(parser);
			}
		}

		return new ChkPmix(id, code, barcodePmix, barcodeCollo);
	}

}
