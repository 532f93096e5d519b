/*
 * Parses an XML response into ChkSpe records, each built from the eight string values found in
 * elements E_101 through E_108 of an R_65535_0 element. The constructor prepares the parser and
 * reaches the root tag, and readChkSpeList requires that root to be L_1 before gathering records.
 * readChkSpe then fills its local fields and calls the ChkSpe constructor in a fixed order. All
 * values stay strings here, including the totals and peso, so no numeric conversion or validation
 * happens in this file. Errors are logged by the constructor and not rethrown.
 */
package it.htg.ribalta.response;

import android.util.Xml;

import it.htg.ribalta.model.ChkSpe;
import it.htg.ribalta.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChkSpeResponse extends BaseResponse {

	private static final String TAG = ChkSpeResponse.class.getSimpleName();

	private ArrayList<ChkSpe> chkSpeList;

	private static final String ChkSpe_LIST_TAG = "L_1";
	private static final String ChkSpe_TAG = "R_65535_0";

	private static final String ChkSpe_ID_TAG = "E_101";
	private static final String ChkSpe_RIFERIMENTO_TAG = "E_102";
	private static final String ChkSpe_COMMITTENTE_TAG = "E_103";
	private static final String ChkSpe_DESTINATARIO_TAG = "E_104";
	private static final String ChkSpe_TOTALI_COLLI_DA_LEGGERE_TAG = "E_105";
	private static final String ChkSpe_TOTALI_COLLI_LETTI_OGGI_TAG = "E_106";
	private static final String ChkSpe_CODICE_INT_SPE_VRT_TAG = "E_107";
	private static final String ChkSpe_PESO_TAG = "E_108";

	public ArrayList<ChkSpe> getChkSpeList() {
		return chkSpeList;
	}

	public ChkSpeResponse(String resp) {

		DLog.i(TAG, "response " + resp);

		if (resp == null || resp.isEmpty()) {
			return;
		}

		try {

			ByteArrayInputStream in = new ByteArrayInputStream(resp.getBytes());
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			// nextTag moves past leading whitespace to the first tag and throws on anything else.
			// A failure here leaves chkSpeList null, because the list is only created inside
			// readChkSpeList.
			parser.nextTag();
			readChkSpeList(parser);

		} catch (XmlPullParserException e) {
			DLog.e(TAG, "XmlPullParserException " + e.getMessage());
		} catch (IOException e) {
			DLog.e(TAG, "IOException " + e.getMessage());
		}

	}

	private void readChkSpeList(XmlPullParser parser)
			throws XmlPullParserException, IOException {

		chkSpeList = new ArrayList<ChkSpe>();

		parser.require(XmlPullParser.START_TAG, ns, ChkSpe_LIST_TAG);

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			// Only R_65535_0 children become records; every other start tag at this level goes to
			// skip.
			if (parser.getName().equals(ChkSpe_TAG)) {
				chkSpeList.add(readChkSpe(parser));
			} else {
				skip(parser);
			}
		}
	}

	private ChkSpe readChkSpe(XmlPullParser parser)
			throws XmlPullParserException, IOException {

		String id = null;
		String riferimento = null;
		String committente = null;
		String destinatario = null;
		String totaliColliDaLeggere = null;
		String totaliColliLettiOggi = null;
		String codiceIntSpeVrt = null;
		String peso = null;

		parser.require(XmlPullParser.START_TAG, ns, ChkSpe_TAG);
		// Fields are accepted in any order. A missing field stays null, and a repeated tag such as
		// a second E_108 overwrites the earlier value with the one read last.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();
			if (name.equals(ChkSpe_ID_TAG)) {
				id = readText(parser, ChkSpe_ID_TAG);
			} else if (name.equals(ChkSpe_RIFERIMENTO_TAG)) {
				riferimento = readText(parser, ChkSpe_RIFERIMENTO_TAG);
			} else if (name.equals(ChkSpe_COMMITTENTE_TAG)) {
				committente = readText(parser, ChkSpe_COMMITTENTE_TAG);
			} else if (name.equals(ChkSpe_DESTINATARIO_TAG)) {
				destinatario = readText(parser, ChkSpe_DESTINATARIO_TAG);
			} else if (name.equals(ChkSpe_TOTALI_COLLI_DA_LEGGERE_TAG)) {
				totaliColliDaLeggere = readText(parser,
						ChkSpe_TOTALI_COLLI_DA_LEGGERE_TAG);
			} else if (name.equals(ChkSpe_TOTALI_COLLI_LETTI_OGGI_TAG)) {
				totaliColliLettiOggi = readText(parser,
						ChkSpe_TOTALI_COLLI_LETTI_OGGI_TAG);
			} else if (name.equals(ChkSpe_CODICE_INT_SPE_VRT_TAG)) {
				codiceIntSpeVrt = readText(parser,
						ChkSpe_CODICE_INT_SPE_VRT_TAG);
			} else if (name.equals(ChkSpe_PESO_TAG)) {
				peso = readText(parser, ChkSpe_PESO_TAG);
			} else {
				skip(parser);
			}
		}

		// The argument order must match the ChkSpe constructor. Because all parameters are
		// Strings, swapping two of them would still compile without error.
		return new ChkSpe(id, riferimento, committente, destinatario,
				totaliColliDaLeggere, totaliColliLettiOggi, codiceIntSpeVrt,
				peso);
	}

}
