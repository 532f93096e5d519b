/*
 * Parses an XML reply into a list of Anl rows, each built from a code element and a description
 * element. The constructor turns the string into a pull parser and passes it to readAnlList, which
 * walks the root list element and calls readAnl for each row, using readText and skip from
 * BaseResponse. Only the no-argument base constructor runs, so the inherited code and text stay
 * null for this type.
 */
package it.htg.ribalta.response;

import android.util.Xml;

import it.htg.ribalta.model.Anl;
import it.htg.ribalta.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AnlResponse extends BaseResponse {

    private static final String TAG =
            AnlResponse.class.getSimpleName();

    private static final String ANL_LIST_TAG = "L_1";
        private static final String ANL_TAG = "R_65535_0";
            private static final String ANL_CODE_TAG = "E_1";
            private static final String ANL_DESCRIPTION_TAG = "E_2";
   
    private ArrayList<Anl> anlList;

    /**
     * Null when the input was null or empty; otherwise holds the rows read before parsing stopped,
     * which can be a partial list if the XML breaks midway.
     */
    public ArrayList<Anl> getAnlList() {
        return anlList;
    }

    public AnlResponse(String xml) {
        super();
        DLog.i(TAG, "response " + xml);
        try {  
            if (xml != null && !xml.isEmpty()) {
                InputStream in = new ByteArrayInputStream(xml.getBytes());
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(in, null);
                // Moves past the prolog and whitespace to the first start tag, which readAnlList
                // then requires to be the root element.
                parser.nextTag();
                readAnlList(parser);
            }
        } catch (XmlPullParserException e) {
            DLog.e(TAG, "XmlPullParserException " + e.getMessage());
        } catch (IOException e) {
            DLog.e(TAG, "IOException " + e.getMessage());
        }
    }

    private void readAnlList(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Created before the root check, so a reply with another root name gives an empty list,
        // not null.
        anlList = new ArrayList<Anl>();
        parser.require(XmlPullParser.START_TAG, ns, ANL_LIST_TAG);
        // Ends on the root's end tag, because readAnl and skip each consume a child up to its own
        // end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(ANL_TAG)) {
                anlList.add(readAnl(parser)); 
            } else {
                skip(parser);
            }
        }  
    }

    private Anl readAnl(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, ANL_TAG);
        String  anlCode = null,
                anlDescription = null;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(ANL_CODE_TAG)) {
                anlCode = readText(parser, ANL_CODE_TAG);
            } else if (name.equals(ANL_DESCRIPTION_TAG)) {
                anlDescription = readText(parser, ANL_DESCRIPTION_TAG);
            } else {
                skip(parser);
            }
        }

        // A missing child leaves its field null, an empty one gives "", and a repeated one keeps
        // its last value.
        return new Anl(anlCode, anlDescription);
    }
}
