/*
 * Converts an XML response into a list of Spe records, one per R_65535_0 row under the L_1 root,
 * with twenty-eight string fields per row read from children E_100 through E_127. The constructor
 * creates a pull parser and calls readSpeList, which calls readSpe for each row. Both depend on
 * readText, skip and ns from BaseResponse, and on every call leaving the parser on the closing tag
 * it consumed. Values are kept as raw strings with no conversion, and XML or I/O failures are
 * logged rather than thrown.
 */
package it.htg.ribalta.response;

import android.util.Xml;

import it.htg.ribalta.model.Spe;
import it.htg.ribalta.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SpeResponse extends BaseResponse {
	private static final String TAG = SpeResponse.class.getSimpleName();    

	// We don't use namespaces
	private static final String SPE_LIST_TAG = "L_1";
	private static final String SPE_TAG = "R_65535_0";
	/**
	 * Tags run consecutively from E_100 to E_127, one per Spe constructor argument in the same
	 * order; adding a field means a new constant, a local in readSpe, a branch and a constructor
	 * argument.
	 */
	private static final String SPE_ERROR_MESSAGE_TAG = "E_100";
	private static final String SPE_ORDER_CODE_TAG = "E_101";
	private static final String SPE_NUMBER_TAG = "E_102";
	private static final String SPE_DATE_TAG = "E_103";
	private static final String SPE_SENDER_REFERENCE_TAG = "E_104";
	private static final String SPE_PALLET_TAG = "E_105";
	private static final String SPE_PACKAGES_TAG = "E_106";
	private static final String SPE_WEIGHT_TAG = "E_107";
	private static final String SPE_COMPANY_NAME_TAG = "E_108";
	private static final String SPE_ADDRESS_TAG = "E_109";
	private static final String SPE_ZIPCODE_TAG = "E_110";
	private static final String SPE_PLACE_TAG = "E_111";
	private static final String SPE_DISTRICT_TAG = "E_112";
	private static final String SPE_TOTAL_PACKAGES_READ_FOR_DELIVERY_TAG = "E_113";
	private static final String SPE_TOTAL_PACKAGES_READ_OF_DELIVERY_TAG = "E_114";
	private static final String SPE_NOTE_TAG = "E_115";
	private static final String SPE_ID_UNIQUE_TAG = "E_116";
	private static final String SPE_BARCODE_COLLO_DA_SPUNTARE_TAG = "E_117";
	private static final String SPE_BARCODE_LETTO_TAG = "E_118";
	private static final String SPE_BARCODE_LETTERA_DI_VETTURA_TAG = "E_119";
	private static final String SPE_TRANSMISSION_INSTANT_TAG = "E_120";
	private static final String SPE_BRD_NAME_TAG = "E_121";
	private static final String SPE_TOTAL_PACKGAES_TO_READ_TAG = "E_122";
	private static final String SPE_TOTAL_PACKAGES_ISTANTE_CALL_TAG = "E_123";
	private static final String SPE_CODE_REQUEST_OPE_TAG = "E_124";
	private static final String SPE_GATE_TAG = "E_125";
	private static final String SPE_CODE_BRD_TAG = "E_126";
	private static final String SPE_NUMERO_EPAL_TAG = "E_127";

	/**
	 * Null if the response was null or empty; an empty list if the root is not L_1; a partial list
	 * if parsing fails midway.
	 */
	private ArrayList<Spe> speList;

	public SpeResponse(String response) {
		DLog.i(TAG, "response " + response);
		if (response!=null && !response.isEmpty()) {
			try {
				// Bytes come from the platform default charset; passing null as the encoding to
				// setInput makes the parser detect it itself.
				InputStream in = new ByteArrayInputStream(response.getBytes());

				XmlPullParser parser = Xml.newPullParser();
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
				parser.setInput(in, null);
				// Moves past the XML declaration and whitespace to the first start tag, which
				// readSpeList then requires to be L_1.
				parser.nextTag();
				readSpeList(parser);
			} catch (XmlPullParserException e) {
				DLog.e(TAG, "XmlPullParserException "+e.getMessage());
			} catch (IOException e) {
				DLog.e(TAG, "IOException "+e.getMessage());
			} 
		}
	}

	/**
	 * Returns the list itself, so changes made by the caller are seen by anything else holding
	 * this response.
	 */
	public ArrayList<Spe> getSpeList() {
		return speList;
	}

	private void readSpeList(XmlPullParser parser) throws XmlPullParserException, IOException {
		speList = new ArrayList<Spe>();

		// Throws if the current tag is not L_1 with namespace ns; the empty list created just
		// before survives that failure.
		parser.require(XmlPullParser.START_TAG, ns, SPE_LIST_TAG);
		// The loop ends at L_1's own end tag because readSpe and skip each consume a whole child
		// element; if one stopped early, this loop would end at that child's end tag instead.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals(SPE_TAG)) {
				speList.add(readSpe(parser));
			} else {
				skip(parser);
			}
		}
	}


	// Parses the contents of an Spe.
	private Spe readSpe(XmlPullParser parser) throws XmlPullParserException, IOException {
		// Every field starts null, so a row that lacks a tag passes null for that argument to Spe.
		parser.require(XmlPullParser.START_TAG, ns, SPE_TAG);
		String errorMessage = null;
		String orderCode = null;
		String number = null;
		String date = null;
		String senderReference = null;
		String pallet = null;
		String packages = null;
		String weight = null;
		String companyName = null;
		String address = null;
		String zipcode = null;
		String place = null;
		String district = null;
		String totalPackagesReadForDelivery = null;
		String totalPackagesReadOfDelivery = null;
		String note = null;
		String idUnique = null;
		String barcodeColloDaSpuntare = null;
		String barcodeLetto = null;
		String barcodeLetteraDiVettura = null;
		String transmissionInstant = null;
		String brdName = null;
		String totalPackagesToRead = null;
		String totalPackagesIstanteCall = null;
		String codeRequestOpe = null;
		String gate = null;
		String codeBrd = null;
		String numeroEpal = null;

		// Children may come in any order and are matched by name one at a time; a tag that appears
		// twice keeps its last value.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals(SPE_ERROR_MESSAGE_TAG)) {
				errorMessage = readText(parser, SPE_ERROR_MESSAGE_TAG);
			} else if (name.equals(SPE_ORDER_CODE_TAG)) {
				orderCode = readText(parser, SPE_ORDER_CODE_TAG);
			} else if (name.equals(SPE_NUMBER_TAG)) {
				number = readText(parser, SPE_NUMBER_TAG);
			} else if (name.equals(SPE_DATE_TAG)) {
				date = readText(parser, SPE_DATE_TAG);
			} else if (name.equals(SPE_SENDER_REFERENCE_TAG)) {
				senderReference = readText(parser, SPE_SENDER_REFERENCE_TAG);
			} else if (name.equals(SPE_PALLET_TAG)) {
				pallet = readText(parser, SPE_PALLET_TAG);
			} else if (name.equals(SPE_PACKAGES_TAG)) {
				packages = readText(parser, SPE_PACKAGES_TAG);
			} else if (name.equals(SPE_WEIGHT_TAG)) {
				weight = readText(parser, SPE_WEIGHT_TAG);
			} else if (name.equals(SPE_COMPANY_NAME_TAG)) {
				companyName = readText(parser, SPE_COMPANY_NAME_TAG);
			} else if (name.equals(SPE_ADDRESS_TAG)) {
				address = readText(parser, SPE_ADDRESS_TAG);
			} else if (name.equals(SPE_ZIPCODE_TAG)) {
				zipcode = readText(parser, SPE_ZIPCODE_TAG);
			} else if (name.equals(SPE_PLACE_TAG)) {
				place = readText(parser, SPE_PLACE_TAG);
			} else if (name.equals(SPE_DISTRICT_TAG)) {
				district = readText(parser, SPE_DISTRICT_TAG);
			}else if (name.equals(SPE_TOTAL_PACKAGES_READ_FOR_DELIVERY_TAG)) {
				totalPackagesReadForDelivery = readText(parser, SPE_TOTAL_PACKAGES_READ_FOR_DELIVERY_TAG);
			}else if (name.equals(SPE_TOTAL_PACKAGES_READ_OF_DELIVERY_TAG)) {
				totalPackagesReadOfDelivery = readText(parser, SPE_TOTAL_PACKAGES_READ_OF_DELIVERY_TAG);
			}else if (name.equals(SPE_NOTE_TAG)) {
				note = readText(parser, SPE_NOTE_TAG);
			}else if (name.equals(SPE_ID_UNIQUE_TAG)) {
				idUnique = readText(parser, SPE_ID_UNIQUE_TAG);
			}else if (name.equals(SPE_BARCODE_COLLO_DA_SPUNTARE_TAG)) {
				barcodeColloDaSpuntare = readText(parser, SPE_BARCODE_COLLO_DA_SPUNTARE_TAG);
			}else if (name.equals(SPE_BARCODE_LETTO_TAG)) {
				barcodeLetto = readText(parser, SPE_BARCODE_LETTO_TAG);
			}else if (name.equals(SPE_BARCODE_LETTERA_DI_VETTURA_TAG)) {
				barcodeLetteraDiVettura = readText(parser, SPE_BARCODE_LETTERA_DI_VETTURA_TAG);
			}else if (name.equals(SPE_TRANSMISSION_INSTANT_TAG)) {
				transmissionInstant = readText(parser, SPE_TRANSMISSION_INSTANT_TAG);
			}else if (name.equals(SPE_BRD_NAME_TAG)) {
				brdName = readText(parser, SPE_BRD_NAME_TAG);
			}else if (name.equals(SPE_TOTAL_PACKGAES_TO_READ_TAG)) {
				totalPackagesToRead = readText(parser, SPE_TOTAL_PACKGAES_TO_READ_TAG);
			}else if (name.equals(SPE_TOTAL_PACKAGES_ISTANTE_CALL_TAG)) {
				totalPackagesIstanteCall = readText(parser, SPE_TOTAL_PACKAGES_ISTANTE_CALL_TAG);
			}else if (name.equals(SPE_CODE_REQUEST_OPE_TAG)) {
				codeRequestOpe = readText(parser, SPE_CODE_REQUEST_OPE_TAG);
			}else if (name.equals(SPE_GATE_TAG)) {
				gate = readText(parser, SPE_GATE_TAG);
			}else if (name.equals(SPE_CODE_BRD_TAG)) {
				codeBrd = readText(parser, SPE_CODE_BRD_TAG);
			}else if (name.equals(SPE_NUMERO_EPAL_TAG)) {
				numeroEpal = readText(parser, SPE_NUMERO_EPAL_TAG);
			} else {
				skip(parser);
			}
		}
		// Arguments follow tag number order, E_100 first and E_127 last; for example a row with
		// only E_101 and E_127 yields an Spe with orderCode and numeroEpal set and the other
		// twenty-six null.
		return new Spe(errorMessage, orderCode, number, date, senderReference, pallet, packages,
				weight, companyName, address, zipcode, place, district, totalPackagesReadForDelivery,
				totalPackagesReadOfDelivery, note, idUnique, barcodeColloDaSpuntare, barcodeLetto,
				barcodeLetteraDiVettura, transmissionInstant, brdName, totalPackagesToRead,
				totalPackagesIstanteCall, codeRequestOpe, gate, codeBrd, numeroEpal);	
	}

}
