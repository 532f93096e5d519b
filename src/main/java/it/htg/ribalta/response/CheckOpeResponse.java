/*
 * Builds a list of CheckOpe from an XML reply. The constructor starts a pull parser, and
 * readCheckOpeList demands the L_1 root and loops over its children. readCheckOpe turns each
 * R_65535_0 record into a CheckOpe from its E_101 and E_102 values. Errors stop parsing and are
 * only logged.
 */
package it.htg.ribalta.response;

import android.util.Xml;

import it.htg.ribalta.model.CheckOpe;
import it.htg.ribalta.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CheckOpeResponse extends BaseResponse {

    private static final String TAG = CheckOpeResponse.class.getSimpleName();

    private static final String CheckOpe_LIST_TAG = "L_1";
    private static final String CheckOpe_TAG = "R_65535_0";
    private static final String CheckOpe_ID_TAG = "E_101";
    private static final String CheckOpe_CODE_TAG = "E_102";

    private ArrayList<CheckOpe> checkOpeList;

    public CheckOpeResponse(String _response){
        DLog.i(TAG, "response " + _response);
        // Guards against null and empty replies, for which checkOpeList is never created.
        if(_response!=null && !_response.isEmpty()){
            try {
                InputStream inputStream = new ByteArrayInputStream(_response.getBytes());
                XmlPullParser pullParser = Xml.newPullParser();
                // With namespaces off, getName returns the literal element name, which the plain
                // string comparisons below rely on.
                pullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                pullParser.setInput(inputStream,null);
                pullParser.nextTag();
                readCheckOpeList(pullParser);
            } catch (XmlPullParserException e) {
                DLog.e(TAG, "XmlPullParserException "+e.getMessage());
            } catch (IOException e) {
                DLog.e(TAG, "IOException "+e.getMessage());
            }
        }
    }

    public ArrayList<CheckOpe> getCheckOpeList() {
        return checkOpeList;
    }

    private void readCheckOpeList(XmlPullParser parser) throws XmlPullParserException, IOException {
        // A fresh list is created before require, so a mismatched root still yields an empty list
        // rather than null.
        checkOpeList = new ArrayList<CheckOpe>();
        parser.require(XmlPullParser.START_TAG, ns, CheckOpe_LIST_TAG);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String nome = parser.getName();
            if (nome.equals(CheckOpe_TAG)) {
                checkOpeList.add(readCheckOpe(parser));
            } else {
                skip(parser);
            }
        }
    }

    // Parses the contents of an entry.
    private CheckOpe readCheckOpe(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Requires the parser to sit on a record start tag, which readCheckOpeList guarantees by
        // checking the name first.
        parser.require(XmlPullParser.START_TAG, ns, CheckOpe_TAG);
        String id = null;
        String code = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String nome = parser.getName();
            if (nome.equals(CheckOpe_ID_TAG)) {
                id = readText(parser, CheckOpe_ID_TAG);
            } else if (nome.equals(CheckOpe_CODE_TAG)) {
            	code = readText(parser, CheckOpe_CODE_TAG);
            } else {
                skip(parser);
            }
        }
        // Either value may be null when its element was absent from the record.
        return new CheckOpe(id, code);
    }
}
