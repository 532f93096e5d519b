/*
 * Reads an XML response into ConfermaLettura objects, each built from four strings in elements
 * E_101 to E_104 of an R_65535_0 record. The constructor moves a pull parser to the root.
 * readConfermaLetturaList then checks that the root is L_1, loops over its children and delegates
 * each record to readConfermaLettura, while other children go to skip. Parse failures never escape
 * the constructor; they are logged, and the list keeps what was built before the error.
 */
package it.htg.ribalta.response;

import android.util.Xml;

import it.htg.ribalta.model.ConfermaLettura;
import it.htg.ribalta.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConfermaLetturaResponse extends BaseResponse {

	private static final String TAG = ConfermaLetturaResponse.class
			.getSimpleName();

	private ArrayList<ConfermaLettura> confermaLetturaList;

	private static final String Confirm_LIST_TAG = "L_1";
	private static final String Confirm_TAG = "R_65535_0";

	private static final String Confirm_ID_TAG = "E_101";
	private static final String Confirm_BARCODE_LETTO_TAG = "E_102";
	private static final String Confirm_REGISTRAZIONE_TRACCIAMENTO_COLLO_TAG = "E_103";
	private static final String Confirm_REGISTRAZIONE_ESITO_SU_SPEDIZIONE_TAG = "E_104";

	/**
	 * May be null (input null or empty, or no root tag reached) or empty (root not L_1, or no
	 * records). It may also be partial after an error partway through the stream.
	 */
	public ArrayList<ConfermaLettura> getConfermaLetturaList() {
		return confermaLetturaList;
	}

	public ConfermaLetturaResponse(String resp) {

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
			readConfermaLetturaList(parser);

		} catch (XmlPullParserException e) {
			DLog.e(TAG, "XmlPullParserException " + e.getMessage());
		} catch (IOException e) {
			DLog.e(TAG, "IOException " + e.getMessage());
		}

	}

	private void readConfermaLetturaList(XmlPullParser parser)
			throws XmlPullParserException, IOException {

		confermaLetturaList = new ArrayList<ConfermaLettura>();

		parser.require(XmlPullParser.START_TAG, ns, Confirm_LIST_TAG);

		// Stops at the first END_TAG seen at this level. That tag is the closing L_1 only if
		// readConfermaLettura and skip each return positioned on the end tag of the child they
		// handled.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			if (parser.getName().equals(Confirm_TAG)) {
				confermaLetturaList.add(readConfermaLettura(parser));
			} else {
				skip(parser);
			}
		}
	}

	private ConfermaLettura readConfermaLettura(XmlPullParser parser)
			throws XmlPullParserException, IOException {

		String id = null;
		String barcodeLetto = null;
		String registrazioneTracciamentoCollo = null;
		String registrazioneEsitoSuSpedizione = null;

		parser.require(XmlPullParser.START_TAG, ns, Confirm_TAG);
		// No field is required: a record lacking E_103 or E_104 still yields an object, with
		// registrazioneTracciamentoCollo or registrazioneEsitoSuSpedizione set to null.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();
			if (name.equals(Confirm_ID_TAG)) {
				id = readText(parser, Confirm_ID_TAG);
			} else if (name.equals(Confirm_BARCODE_LETTO_TAG)) {
				barcodeLetto = readText(parser, Confirm_BARCODE_LETTO_TAG);
			} else if (name
					.equals(Confirm_REGISTRAZIONE_TRACCIAMENTO_COLLO_TAG)) {
				registrazioneTracciamentoCollo = readText(parser,
						Confirm_REGISTRAZIONE_TRACCIAMENTO_COLLO_TAG);
			} else if (name
					.equals(Confirm_REGISTRAZIONE_ESITO_SU_SPEDIZIONE_TAG)) {
				registrazioneEsitoSuSpedizione = readText(parser,
						Confirm_REGISTRAZIONE_ESITO_SU_SPEDIZIONE_TAG);
			} else {
				skip(parser);
			}
		}

		return new ConfermaLettura(id, barcodeLetto,
				registrazioneTracciamentoCollo, registrazioneEsitoSuSpedizione);
	}

}
