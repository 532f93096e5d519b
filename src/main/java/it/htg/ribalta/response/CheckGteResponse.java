/*
 * Parses an XML reply into a list of CheckGte, each built from an id and a code. The constructor
 * feeds the string through a pull parser that does not process namespaces. readCheckGteList checks
 * for the L_1 root and reads each R_65535_0 child with readCheckGte, and other elements go to the
 * skip helper from BaseResponse. Failures are logged and swallowed rather than thrown.
 */
package it.htg.ribalta.response;

import android.util.Xml;

import it.htg.ribalta.model.CheckGte;
import it.htg.ribalta.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CheckGteResponse extends BaseResponse {

    private static final String TAG = CheckGteResponse.class.getSimpleName();

    private static final String CheckGte_LIST_TAG = "L_1";
    private static final String CheckGte_TAG = "R_65535_0";
    private static final String CheckGte_ID_TAG = "E_101";
    private static final String CheckGte_CODE_TAG = "E_102";

    private ArrayList<CheckGte> checkGteList;

    public CheckGteResponse(String _response){
        DLog.i(TAG, "response " + _response);
        // With no reply text nothing is parsed, and getCheckGteList returns null.
        if(_response!=null && !_response.isEmpty()){
            try {
                InputStream inputStream = new ByteArrayInputStream(_response.getBytes());
                XmlPullParser pullParser = Xml.newPullParser();
                pullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                pullParser.setInput(inputStream,null);
                // Positions the parser on the root element so that the require call in
                // readCheckGteList can check it.
                pullParser.nextTag();
                readCheckGteList(pullParser);
            } catch (XmlPullParserException e) {
                DLog.e(TAG, "XmlPullParserException "+e.getMessage());
            } catch (IOException e) {
                DLog.e(TAG, "IOException "+e.getMessage());
            }
        }
    }

    /**
     * The list may be null when there was no reply, empty when the root was wrong or there were no
     * records, or partial when an exception stopped parsing midway.
     */
    public ArrayList<CheckGte> getCheckGteList() {
        return checkGteList;
    }

    private void readCheckGteList(XmlPullParser parser) throws XmlPullParserException, IOException {
        checkGteList = new ArrayList<CheckGte>();
        parser.require(XmlPullParser.START_TAG, ns, CheckGte_LIST_TAG);
        // Non-tag events such as whitespace text are passed over. The loop ends at the root's
        // closing tag once each child has been consumed.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String nome = parser.getName();
            if (nome.equals(CheckGte_TAG)) {
                checkGteList.add(readCheckGte(parser));
            } else {
                skip(parser);
            }
        }
    }

    // Parses the contents of an entry.
    private CheckGte readCheckGte(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, CheckGte_TAG);
        String id = null;
        String code = null;
        // Only E_101 and E_102 are kept and any other child is skipped. A missing element leaves
        // null in the CheckGte.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String nome = parser.getName();
            if (nome.equals(CheckGte_ID_TAG)) {
                id = readText(parser, CheckGte_ID_TAG);
            } else if (nome.equals(CheckGte_CODE_TAG)) {
            	code = readText(parser, CheckGte_CODE_TAG);
            } else {
                skip(parser);
            }
        }
        return new CheckGte(id, code);
    }
}
