/*
 * Reads an XML reply into CheckOpeMag entries, each holding an id and a code. Parsing runs inside
 * the constructor: a pull parser is opened on the reply bytes, and readCheckOpeMagList verifies
 * the L_1 root. It then collects one entry per R_65535_0 child through readCheckOpeMag and skips
 * unknown elements with the BaseResponse helper. Because CheckOpeMag's toString is its code, each
 * entry displays as that code.
 */
package it.htg.ribalta.response;

import android.util.Xml;

import it.htg.ribalta.model.CheckOpeMag;
import it.htg.ribalta.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CheckOpeMagResponse extends BaseResponse {

    private static final String TAG = CheckOpeMagResponse.class.getSimpleName();

    private static final String CheckOpeMag_LIST_TAG = "L_1";
    private static final String CheckOpeMag_TAG = "R_65535_0";
    private static final String CheckOpeMag_ID_TAG = "E_101";
    private static final String CheckOpeMag_CODE_TAG = "E_102";

    private ArrayList<CheckOpeMag> checkOpeMagList;

    public CheckOpeMagResponse(String _response){
        // The full reply is logged before any checks, even when it is null.
        DLog.i(TAG, "response " + _response);
        if(_response!=null && !_response.isEmpty()){
            try {
                // getBytes uses the platform default charset, while the parser is told to detect
                // the encoding itself.
                InputStream inputStream = new ByteArrayInputStream(_response.getBytes());
                XmlPullParser pullParser = Xml.newPullParser();
                pullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                pullParser.setInput(inputStream,null);
                pullParser.nextTag();
                readCheckOpeMagList(pullParser);
            } catch (XmlPullParserException e) {
                DLog.e(TAG, "XmlPullParserException "+e.getMessage());
            } catch (IOException e) {
                DLog.e(TAG, "IOException "+e.getMessage());
            }
        }
    }

    /**
     * Stays null when the reply was empty or the parser failed before reaching
     * readCheckOpeMagList.
     */
    public ArrayList<CheckOpeMag> getCheckOpeMagList() {
        return checkOpeMagList;
    }

    private void readCheckOpeMagList(XmlPullParser parser) throws XmlPullParserException, IOException {
        checkOpeMagList = new ArrayList<CheckOpeMag>();
        // Throws when the first element is not L_1. The constructor catches the exception, and the
        // list stays empty.
        parser.require(XmlPullParser.START_TAG, ns, CheckOpeMag_LIST_TAG);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String nome = parser.getName();
            if (nome.equals(CheckOpeMag_TAG)) {
                checkOpeMagList.add(readCheckOpeMag(parser));
            } else {
                skip(parser);
            }
        }
    }

    // Parses the contents of an entry.
    private CheckOpeMag readCheckOpeMag(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, CheckOpeMag_TAG);
        String id = null;
        String code = null;
        // The order of E_101 and E_102 inside a record does not matter, and an element given twice
        // keeps its last value.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String nome = parser.getName();
            if (nome.equals(CheckOpeMag_ID_TAG)) {
                id = readText(parser, CheckOpeMag_ID_TAG);
            } else if (nome.equals(CheckOpeMag_CODE_TAG)) {
            	code = readText(parser, CheckOpeMag_CODE_TAG);
            } else {
                skip(parser);
            }
        }
        return new CheckOpeMag(id, code);
    }
}
