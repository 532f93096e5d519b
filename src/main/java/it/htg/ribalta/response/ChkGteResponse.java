/*
 * Parses an XML reply into a list of ChkGte rows, each built from an id element and a code
 * element. The constructor hands the parser to readChkGteList, which walks the root list element
 * and passes each row to readChkGte, using readText and skip from BaseResponse. Only the
 * no-argument base constructor runs, so the inherited code and text stay null, even though E_101
 * and E_102 are the names the base reader uses.
 */
package it.htg.ribalta.response;

import android.util.Xml;

import it.htg.ribalta.model.ChkGte;
import it.htg.ribalta.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChkGteResponse extends BaseResponse {

    private static final String TAG =
    		ChkGteResponse.class.getSimpleName();

    private static final String ChkGte_LIST_TAG = "L_1";
        private static final String ChkGte_TAG = "R_65535_0";
            private static final String ChkGte_ID_TAG = "E_101";
            private static final String ChkGte_CODE_TAG = "E_102";
   
    private ArrayList<ChkGte> chkGteList;

    /**
     * Null for null or empty input; after a parse error it holds only the rows read before the
     * failure.
     */
    public ArrayList<ChkGte> getChkGteList() {
        return chkGteList;
    }

    public ChkGteResponse(String xml) {
        super();
        DLog.i(TAG, "response " + xml);
        try {  
            if (xml != null && !xml.isEmpty()) {
                InputStream in = new ByteArrayInputStream(xml.getBytes());
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(in, null);
                // Skips the prolog and whitespace to the root start tag that readChkGteList
                // requires.
                parser.nextTag();
                readChkGteList(parser);
            }
        } catch (XmlPullParserException e) {
            DLog.e(TAG, "XmlPullParserException " + e.getMessage());
        } catch (IOException e) {
            DLog.e(TAG, "IOException " + e.getMessage());
        }
    }

    private void readChkGteList(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Assigned before require, so a reply with a different root leaves an empty list instead
        // of null.
        chkGteList = new ArrayList<ChkGte>();
        parser.require(XmlPullParser.START_TAG, ns, ChkGte_LIST_TAG);
        // Ends on the root's end tag; every row or unknown child is consumed through its own end
        // tag first.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(ChkGte_TAG)) {
                chkGteList.add(readChkGte(parser)); 
            } else {
                skip(parser);
            }
        }  
    }

    private ChkGte readChkGte(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, ChkGte_TAG);
        String  id = null,
                code = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(ChkGte_ID_TAG)) {
                id = readText(parser, ChkGte_ID_TAG);
            } else if (name.equals(ChkGte_CODE_TAG)) {
                code = readText(parser, ChkGte_CODE_TAG);
            } else {
                skip(parser);
            }
        }

        // A missing id or code is null, an empty one is "", and if one repeats the last value
        // wins.
        return new ChkGte(id, code);
    }
}
