/*
 * Parses an XML reply into a list of ChkEnd rows, each built from an id element and a code
 * element. The constructor hands the parser to readChkEndList, which walks the root list element
 * and passes each row to readChkEnd, using readText and skip from BaseResponse. Only the
 * no-argument base constructor runs, so the inherited code and text stay null, even though E_101
 * and E_102 are the names the base reader uses.
 */
package it.htg.ribalta.response;

import android.util.Xml;

import it.htg.ribalta.model.ChkEnd;
import it.htg.ribalta.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChkEndResponse extends BaseResponse {

    private static final String TAG =
    		ChkEndResponse.class.getSimpleName();

    private static final String ChkEnd_LIST_TAG = "L_1";
        private static final String ChkEnd_TAG = "R_65535_0";
            private static final String ChkEnd_ID_TAG = "E_101";
            private static final String ChkEnd_CODE_TAG = "E_102";
   
    private ArrayList<ChkEnd> chkEndList;

    /**
     * Null for null or empty input; after a parse error it holds only the rows read before the
     * failure.
     */
    public ArrayList<ChkEnd> getChkEndList() {
        return chkEndList;
    }

    public ChkEndResponse(String xml) {
        super();
        DLog.i(TAG, "response " + xml);
        try {  
            if (xml != null && !xml.isEmpty()) {
                InputStream in = new ByteArrayInputStream(xml.getBytes());
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(in, null);
                // Skips the prolog and whitespace to the root start tag that readChkEndList
                // requires.
                parser.nextTag();
                readChkEndList(parser);
            }
        } catch (XmlPullParserException e) {
            DLog.e(TAG, "XmlPullParserException " + e.getMessage());
        } catch (IOException e) {
            DLog.e(TAG, "IOException " + e.getMessage());
        }
    }

    private void readChkEndList(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Assigned before require, so a reply with a different root leaves an empty list instead
        // of null.
        chkEndList = new ArrayList<ChkEnd>();
        parser.require(XmlPullParser.START_TAG, ns, ChkEnd_LIST_TAG);
        // Ends on the root's end tag; every row or unknown child is consumed through its own end
        // tag first.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(ChkEnd_TAG)) {
                chkEndList.add(readChkEnd(parser)); 
            } else {
                skip(parser);
            }
        }  
    }

    private ChkEnd readChkEnd(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, ChkEnd_TAG);
        String  id = null,
                code = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(ChkEnd_ID_TAG)) {
                id = readText(parser, ChkEnd_ID_TAG);
            } else if (name.equals(ChkEnd_CODE_TAG)) {
                code = readText(parser, ChkEnd_CODE_TAG);
            } else {
                skip(parser);
            }
        }

        // A missing id or code is null, an empty one is "", and if one repeats the last value
        // wins.
        return new ChkEnd(id, code);
    }
}
