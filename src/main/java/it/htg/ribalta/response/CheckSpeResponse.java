/*
 * Converts an XML reply into CheckSpe results that carry id, code, description and error. The
 * constructor logs the reply and runs a pull parser. readCheckSpeList requires the L_1 root, calls
 * readCheckSpe for each R_65535_0 child and skips the rest. readCheckSpe fills the four fields
 * from E_101 to E_104. A caught XmlPullParserException or IOException is logged and leaves the
 * list as built so far.
 */
package it.htg.ribalta.response;

import android.util.Xml;

import it.htg.ribalta.model.CheckSpe;
import it.htg.ribalta.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CheckSpeResponse extends BaseResponse {

    private static final String TAG = CheckSpeResponse.class.getSimpleName();

    /**
     * These are the same element names as in the other check replies; only the four field tags
     * E_101 to E_104 are read here.
     */
    private static final String CheckSpe_LIST_TAG = "L_1";
    private static final String CheckSpe_TAG = "R_65535_0";
    private static final String CheckSpe_ID_TAG = "E_101";
    private static final String CheckSpe_CODE_TAG = "E_102";
    private static final String CheckSpe_DESCRIPTION_TAG = "E_103";
    private static final String CheckSpe_ERROR_TAG = "E_104";

    private ArrayList<CheckSpe> checkSpeList;

    public CheckSpeResponse(String _response){
        DLog.i(TAG, "response " + _response);
        if(_response!=null && !_response.isEmpty()){
            try {
                InputStream inputStream = new ByteArrayInputStream(_response.getBytes());
                XmlPullParser pullParser = Xml.newPullParser();
                pullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                pullParser.setInput(inputStream,null);
                // Moves to the root element. Text other than whitespace before it makes nextTag
                // throw, and the exception is logged.
                pullParser.nextTag();
                readCheckSpeList(pullParser);
            } catch (XmlPullParserException e) {
                DLog.e(TAG, "XmlPullParserException "+e.getMessage());
            } catch (IOException e) {
                DLog.e(TAG, "IOException "+e.getMessage());
            }
        }
    }

    /**
     * Returns null, an empty list or the parsed records, depending on how far parsing got. For
     * instance, a reply whose root is not L_1 gives an empty list.
     */
    public ArrayList<CheckSpe> getCheckSpeList() {
        return checkSpeList;
    }

    private void readCheckSpeList(XmlPullParser parser) throws XmlPullParserException, IOException {
        checkSpeList = new ArrayList<CheckSpe>();
        parser.require(XmlPullParser.START_TAG, ns, CheckSpe_LIST_TAG);
        // Whitespace and other non-tag events are ignored. The first end tag reached at this level
        // is the root's, and it ends the loop.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String nome = parser.getName();
            if (nome.equals(CheckSpe_TAG)) {
                checkSpeList.add(readCheckSpe(parser));
            } else {
                skip(parser);
            }
        }
    }

    // Parses the contents of an entry.
    private CheckSpe readCheckSpe(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, CheckSpe_TAG);
        String id = null;
        String code = null;
        String description = null;
        String error = null;
        // Unknown child elements are skipped, so extra fields in a record do not break parsing.
        // Absent fields stay null, which makes isOk false when E_101 is missing.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String nome = parser.getName();
            if (nome.equals(CheckSpe_ID_TAG)) {
                id = readText(parser, CheckSpe_ID_TAG);
            } else if (nome.equals(CheckSpe_CODE_TAG)) {
            	code = readText(parser, CheckSpe_CODE_TAG);
            } else if (nome.equals(CheckSpe_DESCRIPTION_TAG)) {
            	description = readText(parser, CheckSpe_DESCRIPTION_TAG);
            } else if (nome.equals(CheckSpe_ERROR_TAG)) {
            	error = readText(parser, CheckSpe_ERROR_TAG);
            } else {
                skip(parser);
            }
        }
        return new CheckSpe(id, code, description, error);
    }
}
