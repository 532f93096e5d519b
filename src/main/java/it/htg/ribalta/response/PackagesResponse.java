/*
 * Reads an XML response into a list of Packages, one per R_65535_0 row inside the L_1 root, taking
 * id, code and description from E_101, E_102 and E_103. Control runs from the constructor through
 * readPackagesList to readPackages, with the parser's position as the only shared state. Each
 * method must leave that position on the closing tag of the element it read. Errors are logged and
 * the partial result is kept.
 */
package it.htg.ribalta.response;

import android.util.Xml;

import it.htg.ribalta.model.Packages;
import it.htg.ribalta.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PackagesResponse extends BaseResponse {
	private static final String TAG = PackagesResponse.class.getSimpleName();

	// We don't use namespaces
	private static final String Packages_LIST_TAG = "L_1";
	private static final String Packages_TAG = "R_65535_0";
	private static final String Packages_ID_TAG = "E_101";
	private static final String Packages_CODE_TAG = "E_102";
	private static final String Packages_DESC_TAG = "E_103";

	/**
	 * Null until readPackagesList runs, so a null or empty response leaves the getter returning
	 * null rather than an empty list.
	 */
	private ArrayList<Packages> packagesList;

	public PackagesResponse(String response) {
		DLog.i(TAG, "response " + response);
		if (response!=null && !response.isEmpty()) {
			try {
				// getBytes uses the platform default charset, and the null encoding passed to
				// setInput below lets the parser detect it.
				InputStream in = new ByteArrayInputStream(response.getBytes());

				XmlPullParser parser = Xml.newPullParser();
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
				parser.setInput(in, null);
				parser.nextTag();
				readPackagesList(parser);
			} catch (XmlPullParserException e) {
				DLog.e(TAG, "XmlPullParserException "+e.getMessage());
			} catch (IOException e) {
				DLog.e(TAG, "IOException "+e.getMessage());
			} 
		}
	}

	public ArrayList<Packages> getPackagesList() {
		return packagesList;
	}

	private void readPackagesList(XmlPullParser parser) throws XmlPullParserException, IOException {
		packagesList = new ArrayList<Packages>();

		// Throws XmlPullParserException if the first tag is not L_1; the constructor catches it,
		// leaving packagesList empty.
		parser.require(XmlPullParser.START_TAG, ns, Packages_LIST_TAG);
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals(Packages_TAG)) {
				packagesList.add(readPackages(parser));
			} else {
				skip(parser);
			}
		}
	}


	// Parses the contents of an entry.
	private Packages readPackages(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, Packages_TAG);
		String id = null;
		String code = null;
		String description = null;

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals(Packages_ID_TAG)) {
				id = readText(parser, Packages_ID_TAG);
			} else if (name.equals(Packages_CODE_TAG)) {
				code = readText(parser, Packages_CODE_TAG);
			} else if (name.equals(Packages_DESC_TAG)) {
				description = readText(parser, Packages_DESC_TAG);
			} else {
				skip(parser);
			}
		}


		// For example, a row holding only E_102 gives a Packages with null id and description.
		return new Packages(id, code, description);
	}


}
