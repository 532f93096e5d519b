/*
 * Parses an XML reply into a list of CFREP rows, each built from an id element and a code element.
 * The constructor feeds the string to readCFREPList, which walks the root list element and passes
 * each row to readCFREP, using readText and skip from BaseResponse. Only the no-argument base
 * constructor runs, so the inherited code and text stay null, even though the rows use the same
 * E_101 and E_102 names.
 */
package it.htg.ribalta.response;

import android.util.Xml;

import it.htg.ribalta.model.CFREP;
import it.htg.ribalta.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CFREPResponse extends BaseResponse {

    private static final String TAG =
            CFREPResponse.class.getSimpleName();

    private static final String CFREP_LIST_TAG = "L_1";
        private static final String CFREP_TAG = "R_65535_0";
            private static final String CFREP_ID_TAG = "E_101";
            private static final String CFREP_CODE_TAG = "E_102";
   
    private ArrayList<CFREP> CFREPList;

    /**
     * Null for null or empty input; after a parse error it keeps the rows read so far.
     */
    public ArrayList<CFREP> getCFREPList() {
        return CFREPList;
    }

    public CFREPResponse(String xml) {
        super();
        DLog.i(TAG, "response " + xml);
        try {  
            if (xml != null && !xml.isEmpty()) {
                InputStream in = new ByteArrayInputStream(xml.getBytes());
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(in, null);
                // Positions the parser on the first start tag, the root that readCFREPList
                // requires.
                parser.nextTag();
                readCFREPList(parser);
            }
        } catch (XmlPullParserException e) {
            DLog.e(TAG, "XmlPullParserException " + e.getMessage());
        } catch (IOException e) {
            DLog.e(TAG, "IOException " + e.getMessage());
        }
    }

    private void readCFREPList(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Created before the root check, so a reply with a different root yields an empty list
        // rather than null.
        CFREPList = new ArrayList<CFREP>();
        parser.require(XmlPullParser.START_TAG, ns, CFREP_LIST_TAG);
        // Stops at the root's end tag, since readCFREP and skip each leave the parser on the end
        // tag of what they consumed.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(CFREP_TAG)) {
                CFREPList.add(readCFREP(parser)); 
            } else {
                skip(parser);
            }
        }  
    }

    private CFREP readCFREP(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, CFREP_TAG);
        String  id = null,
                code = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(CFREP_ID_TAG)) {
                id = readText(parser, CFREP_ID_TAG);
            } else if (name.equals(CFREP_CODE_TAG)) {
                code = readText(parser, CFREP_CODE_TAG);
            } else {
                skip(parser);
            }
        }

        // Absent children stay null, empty ones become "", and a repeated child keeps its last
        // value.
        return new CFREP(id, code);
    }
}
