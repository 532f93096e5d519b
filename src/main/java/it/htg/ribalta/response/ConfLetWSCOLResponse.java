/*
 * Parses an XML response into a list of ConfLetWSCOL records, each holding twelve string values
 * read from elements E_101 through E_112. The constructor builds a namespace-unaware pull parser,
 * moves it to the root and calls readConfLetWSCOLList. That method requires L_1 and turns every
 * R_65535_0 child into a record via readConfLetWSCOL. readConfLetWSCOL keeps one local per
 * element, fills whichever appear, and passes all twelve to the ConfLetWSCOL constructor. Parser
 * exceptions are caught and logged in the constructor, which keeps whatever was read so far.
 */
package it.htg.ribalta.response;

import android.util.Xml;

import it.htg.ribalta.model.ConfLetWSCOL;
import it.htg.ribalta.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConfLetWSCOLResponse extends BaseResponse {

	private static final String TAG = ConfLetWSCOLResponse.class.getSimpleName();

	private ArrayList<ConfLetWSCOL> confLetWSCOLList;

	private static final String ConfLetWSCOL_LIST_TAG = "L_1";
	private static final String ConfLetWSCOL_TAG = "R_65535_0";

	private static final String ConfLetWSCOL_ID_TAG = "E_101";
	private static final String ConfLetWSCOL_COLLO_MSGERR_TAG = "E_102";
	private static final String ConfLetWSCOL_NUMSPE_TAG = "E_103";
	private static final String ConfLetWSCOL_COMMITTENTE_TAG = "E_104";
	private static final String ConfLetWSCOL_DESTINATARIO_TAG = "E_105";
	private static final String ConfLetWSCOL_DESTINAZIONE_TAG = "E_106";
	private static final String ConfLetWSCOL_SEDE_CON_GATE_TAG = "E_107";
	private static final String ConfLetWSCOL_TOTALI_COLLI_SPE_TAG = "E_108";
	private static final String ConfLetWSCOL_COLLI_LETTI_SPE_TAG = "E_109";
	private static final String ConfLetWSCOL_SPE_NUMBER_TAG = "E_110";
	private static final String ConfLetWSCOL_BRD_NUMBER_TAG = "E_111";
	private static final String ConfLetWSCOL_PESO_COL_TAG = "E_112";

	public ArrayList<ConfLetWSCOL> getConfLetWSCOLList() {
		return confLetWSCOLList;
	}

	public ConfLetWSCOLResponse(String resp) {

		// The whole response string is written to the log before any check.
		DLog.i(TAG, "response " + resp);

		// Returning here leaves confLetWSCOLList null, so callers must check it before iterating.
		if (resp == null || resp.isEmpty()) {
			return;
		}

		try {

			// Characters are encoded with the platform default charset, and setInput receives no
			// encoding, leaving detection to the parser.
			ByteArrayInputStream in = new ByteArrayInputStream(resp.getBytes());
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			parser.nextTag();
			readConfLetWSCOLList(parser);

		} catch (XmlPullParserException e) {
			DLog.e(TAG, "XmlPullParserException " + e.getMessage());
		} catch (IOException e) {
			DLog.e(TAG, "IOException " + e.getMessage());
		}

	}

	private void readConfLetWSCOLList(XmlPullParser parser)
			throws XmlPullParserException, IOException {

		confLetWSCOLList = new ArrayList<ConfLetWSCOL>();

		parser.require(XmlPullParser.START_TAG, ns, ConfLetWSCOL_LIST_TAG);

		// Whitespace and text between records make next() return non-start events, which the check
		// below ignores.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			if (parser.getName().equals(ConfLetWSCOL_TAG)) {
				confLetWSCOLList.add(readConfLetWSCOL(parser));
			} else {
				skip(parser);
			}
		}
	}

	private ConfLetWSCOL readConfLetWSCOL(XmlPullParser parser)
			throws XmlPullParserException, IOException {

		// Each local starts as null, so an element missing from the record reaches the model as
		// null.
		String id = null;
		String colloMsgErr = null;
		String numSpe = null;
		String committente = null;
		String destinatario = null;
		String destinazione = null;
		String sedeConGate = null;
		String totaliColliSpe = null;
		String colliLettiSpe = null;
		String speNumber = null;
		String brdNumber = null;
		String pesoCol = null;

		parser.require(XmlPullParser.START_TAG, ns, ConfLetWSCOL_TAG);
		// Tag order inside a record is free; for example, E_112 before E_101 still fills pesoCol
		// and id. If the same tag appears twice, the later value replaces the earlier one.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();
			if (name.equals(ConfLetWSCOL_ID_TAG)) {
				id = readText(parser, ConfLetWSCOL_ID_TAG);
			} else if (name.equals(ConfLetWSCOL_COLLO_MSGERR_TAG)) {
				colloMsgErr = readText(parser, ConfLetWSCOL_COLLO_MSGERR_TAG);
			} else if (name.equals(ConfLetWSCOL_NUMSPE_TAG)) {
				numSpe = readText(parser, ConfLetWSCOL_NUMSPE_TAG);
			} else if (name.equals(ConfLetWSCOL_COMMITTENTE_TAG)) {
				committente = readText(parser, ConfLetWSCOL_COMMITTENTE_TAG);
			} else if (name.equals(ConfLetWSCOL_DESTINATARIO_TAG)) {
				destinatario = readText(parser, ConfLetWSCOL_DESTINATARIO_TAG);
			} else if (name.equals(ConfLetWSCOL_DESTINAZIONE_TAG)) {
				destinazione =  readText(parser, ConfLetWSCOL_DESTINAZIONE_TAG);
			} else if (name.equals(ConfLetWSCOL_SEDE_CON_GATE_TAG)) {
				sedeConGate = readText(parser,
						ConfLetWSCOL_SEDE_CON_GATE_TAG);
			} else if (name.equals(ConfLetWSCOL_TOTALI_COLLI_SPE_TAG)) {
				totaliColliSpe = readText(parser,
						ConfLetWSCOL_TOTALI_COLLI_SPE_TAG);
			} else if (name.equals(ConfLetWSCOL_COLLI_LETTI_SPE_TAG)) {
				colliLettiSpe = readText(parser,
						ConfLetWSCOL_COLLI_LETTI_SPE_TAG);
			} else if (name.equals(ConfLetWSCOL_SPE_NUMBER_TAG)) {
				speNumber = readText(parser,
						ConfLetWSCOL_SPE_NUMBER_TAG);
			} else if (name.equals(ConfLetWSCOL_BRD_NUMBER_TAG)) {
				brdNumber =  readText(parser,
						ConfLetWSCOL_BRD_NUMBER_TAG);
			} else if (name.equals(ConfLetWSCOL_PESO_COL_TAG)) {
				pesoCol = readText(parser,
						ConfLetWSCOL_PESO_COL_TAG);
			} else {
				skip(parser);
			}
		}

		// The twelve values are passed positionally in E_101 to E_112 order. Because every
		// parameter is a String, reordering them here would compile yet silently shift the fields.
		return new ConfLetWSCOL(id, colloMsgErr, numSpe, committente,
				destinatario, destinazione, sedeConGate, totaliColliSpe,
				colliLettiSpe, speNumber, brdNumber, pesoCol);
	}

}
