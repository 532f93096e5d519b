/*
 * Parses an XML reply into ChkEpal rows of seven text fields each, read from the elements E_101 to
 * E_107. The constructor hands the parser to readChkEpalList, which walks the root list element
 * and passes each row to readChkEpal, using readText and skip from BaseResponse. Only the
 * no-argument base constructor runs, so the inherited code and text stay null.
 */
package it.htg.ribalta.response;

import android.util.Xml;

import it.htg.ribalta.model.ChkEpal;
import it.htg.ribalta.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChkEpalResponse extends BaseResponse {

    private static final String TAG =
            ChkEpalResponse.class.getSimpleName();

    private static final String ChkEpal_LIST_TAG = "L_1";
        private static final String ChkEpal_TAG = "R_65535_0";
            private static final String ChkEpal_ID_TAG = "E_101";
            private static final String ChkEpal_CODE_TAG = "E_102";
            private static final String ChkEpal_DESCRIPTION_TAG = "E_103";
            private static final String ChkEpal_ERROR_TAG = "E_104";
            private static final String ChkEpal_SPEIDF_TAG = "E_105";
            private static final String ChkEpal_COMMITTENTE_TAG = "E_106";
            private static final String ChkEpal_NOTE_TAG = "E_107";
            
    private ArrayList<ChkEpal> chkEpalList;

    /**
     * Null when the input is null or empty; otherwise the rows read before parsing stopped, or an
     * empty list if the root name did not match.
     */
    public ArrayList<ChkEpal> getChkEpalList() {
        return chkEpalList;
    }

    public ChkEpalResponse(String xml) {
        super();
        DLog.i(TAG, "response " + xml);
        try {  
            if (xml != null && !xml.isEmpty()) {
                InputStream in = new ByteArrayInputStream(xml.getBytes());
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(in, null);
                // Places the parser on the root start tag that readChkEpalList requires.
                parser.nextTag();
                readChkEpalList(parser);
            }
        } catch (XmlPullParserException e) {
            DLog.e(TAG, "XmlPullParserException " + e.getMessage());
        } catch (IOException e) {
            DLog.e(TAG, "IOException " + e.getMessage());
        }
    }

    private void readChkEpalList(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Created before the root check, which is why a mismatched root gives an empty list.
        chkEpalList = new ArrayList<ChkEpal>();
        parser.require(XmlPullParser.START_TAG, ns, ChkEpal_LIST_TAG);
        // Stops on the root's end tag, because readChkEpal and skip each consume a child up to its
        // own end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(ChkEpal_TAG)) {
                chkEpalList.add(readChkEpal(parser)); 
            } else {
                skip(parser);
            }
        }  
    }

    private ChkEpal readChkEpal(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, ChkEpal_TAG);
        String  id = null,
                code = null,
                description = null,
                error = null,
                speidf = null,
                committente = null,
                note = null;
        // Any child outside E_101 to E_107 is skipped whole, with its nested elements.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(ChkEpal_ID_TAG)) {
                id = readText(parser, ChkEpal_ID_TAG);
            } else if (name.equals(ChkEpal_CODE_TAG)) {
                code = readText(parser, ChkEpal_CODE_TAG);
            } else if (name.equals(ChkEpal_DESCRIPTION_TAG)) {
                description = readText(parser, ChkEpal_DESCRIPTION_TAG);
            } else if (name.equals(ChkEpal_ERROR_TAG)) {
                error = readText(parser, ChkEpal_ERROR_TAG);
            } else if (name.equals(ChkEpal_SPEIDF_TAG)) {
                speidf = readText(parser, ChkEpal_SPEIDF_TAG);
            } else if (name.equals(ChkEpal_COMMITTENTE_TAG)) {
                committente = readText(parser, ChkEpal_COMMITTENTE_TAG);
            } else if (name.equals(ChkEpal_NOTE_TAG)) {
                note = readText(parser, ChkEpal_NOTE_TAG);
            } else {
                skip(parser);
            }
        }

        // Arguments follow element order E_101 to E_107; a missing element passes null, an empty
        // one "", and a repeated one its last value.
        return new ChkEpal(id, code, description, error, speidf, committente, note);
    }
}
