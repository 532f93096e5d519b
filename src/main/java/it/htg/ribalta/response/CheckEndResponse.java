/*
 * Parses an XML reply string into a list of CheckEnd entries when the object is built, and callers
 * then read getCheckEndList. The constructor feeds the text to a pull parser. readCheckEndList
 * walks the children of the root list element, and readCheckEnd collects two child texts for each
 * record. Unknown elements go to the inherited skip, and text is read through the inherited
 * readText with the inherited ns. Parse and I/O errors are only logged, which leaves the list null
 * or partly filled.
 */
package it.htg.ribalta.response;

import android.util.Xml;

import it.htg.ribalta.model.CheckEnd;
import it.htg.ribalta.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CheckEndResponse extends BaseResponse {

    private static final String TAG = CheckEndResponse.class.getSimpleName();

    // XML Tag
    private static final String CheckEnd_LIST_TAG = "L_1";
    private static final String CheckEnd_TAG = "R_65535_0";
    private static final String CheckEnd_ID_TAG = "E_101";
    private static final String CheckEnd_CODE_TAG = "E_102";

    private ArrayList<CheckEnd> checkEndList;

    public CheckEndResponse(String response) {
        DLog.i(TAG, "response " + response);

        // For null or empty input nothing is parsed and getCheckEndList returns null.
        if (response != null && !response.isEmpty()) {
            try {
                // The bytes use the platform default charset, and the null encoding passed to
                // setInput leaves the parser to detect one itself.
                InputStream in = new ByteArrayInputStream(response.getBytes());
                XmlPullParser xmlPullParser = Xml.newPullParser();
                xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                xmlPullParser.setInput(in, null);
                // Moves to the root element. readCheckEndList requires it to be the list tag, or
                // the parser throws XmlPullParserException.
                xmlPullParser.nextTag();
                readCheckEndList(xmlPullParser);
            } catch (XmlPullParserException e) {
                DLog.e(TAG, "XmlPullParserException " + e.getMessage());
            } catch (IOException e) {
                DLog.e(TAG, "IOException " + e.getMessage());
            }
        }
    }

    public ArrayList<CheckEnd> getCheckEndList() {
        return checkEndList;
    }

    private void readCheckEndList(XmlPullParser parser) throws XmlPullParserException, IOException {
        // The list is created before require runs, so a wrong root tag yields an empty list rather
        // than null.
        checkEndList = new ArrayList<CheckEnd>();
        parser.require(XmlPullParser.START_TAG, ns, CheckEnd_LIST_TAG);
        // Text and any other non-start events are passed over, and the loop ends at the first
        // END_TAG it reaches at this level.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(CheckEnd_TAG)) {
                checkEndList.add(readCheckEnd(parser));
            } else {
                skip(parser);
            }
        }
    }

    private CheckEnd readCheckEnd(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, CheckEnd_TAG);
        // Either value stays null when its tag is absent. A null id makes isOk false.
        String id = null;
        String code = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(CheckEnd_ID_TAG)) {
                // If a tag repeats inside one record, the last occurrence wins.
                id = readText(parser, CheckEnd_ID_TAG);
            } else if (name.equals(CheckEnd_CODE_TAG)) {
                code = readText(parser, CheckEnd_CODE_TAG);
            } else {
                skip(parser);
            }
        }
        return new CheckEnd(id, code);
    }

}
